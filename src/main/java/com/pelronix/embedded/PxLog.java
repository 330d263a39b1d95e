/*
 * Filters log text and routes what passes. A message passes only if Java logging is on and both
 * its group bit and its level bit are set in two static masks. It then goes to every registered
 * listener, or to the Android log on the main thread when no listener is registered. The switch
 * methods forward each toggle to the native side and mirror it in the matching mask. Debug, Log,
 * Warn and Error are shortcuts for the Java group.
 */
package com.pelronix.embedded;

import android.util.Log;

import com.pelronix.embedded.Native.PxEmbedNative;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PxLog {

    /**
     * Tag that the default output passes to the Android log.
     */
    private static String                         gStrLogTag = "[PelroNix Embedded Java]";
    private static boolean                        gBeOpenJavaLog = true;
    /**
     * Bit mask indexed by group ordinal; starting at -1 sets every bit, so all groups pass until
     * one is switched off.
     */
    private static int                            gIntSwitchGroup = -1;
    /**
     * Bit mask indexed by level ordinal, starting with every bit set, the same as the group mask.
     */
    private static int                            gIntSwitchType = -1;
    /**
     * Copy-on-write list, so iterating it needs no lock while listeners are added or removed.
     */
    private static List<IPxLogListener>      gArrayLogListener = new CopyOnWriteArrayList<IPxLogListener>();

    private static void DefaultOutPutLog( final EPxLogGroupType emGroupType, final EPxLogLevelType emLogLevel, final String text )
    {
        // Composed once and captured, so the main-thread call prints exactly the same text.
        final String log = "["+emGroupType.toString()+"]["+emLogLevel.toString()+"] "+text;

        if( PxEmbedNative.IsInMainThread() ) {
            switch( emLogLevel ){
                case EPxLogLevelDebug:Log.d(gStrLogTag, log); break;
                case EPxLogLevelWarn:Log.w(gStrLogTag, log ); break;
                case EPxLogLevelError:Log.e(gStrLogTag, log ); break;
                default:Log.i(gStrLogTag, log ); break;
            }
        }else{

            // Off the main thread, the same level switch is handed to the native main-thread call
            // instead of logging directly.
            PxEmbedNative.CallInMainThread(new PxEmbedNative.PxMainCall() {
                @Override
                public void CallInMainUI() throws IOException {

                    switch( emLogLevel ){
                        case EPxLogLevelDebug:Log.d(gStrLogTag, log ); break;
                        case EPxLogLevelWarn:Log.w(gStrLogTag, log ); break;
                        case EPxLogLevelError:Log.e(gStrLogTag, log ); break;
                        default:Log.i(gStrLogTag, log ); break;
                    }
                }
            });
        }
    }

    private static void CallLogListener( EPxLogGroupType emGroupType, EPxLogLevelType emLogLevel, String text )
    {
        // Listeners are called in the order they were added, on the caller's thread; a listener
        // added or removed meanwhile, here or on another thread, takes effect from the next log.
        for( IPxLogListener pxLogListener:gArrayLogListener ){

            pxLogListener.LogOutPut(emGroupType, emLogLevel, text );
        }
    }

    public static IPxLogListener AddLogListener( IPxLogListener pxLogListener )
    {
        gArrayLogListener.add( pxLogListener );
        // Returns its argument so the caller can keep it for a later RemoveLogListener.
        return pxLogListener;
    }

    public static void RemoveLogListener( IPxLogListener pxLogListener )
    {
        gArrayLogListener.remove( pxLogListener );
    }

    public static void EnableJniLog(boolean beEnable)
    {
        PxEmbedNative.EnableJniLog( beEnable );
    }

    public static void EnableJniLogToJava(boolean beEnable)
    {
        PxEmbedNative.EnableJniLogToJava( beEnable );
    }

    public static void SwitchJniLogGroup( EPxLogGroupType emGroupType, boolean swicth )
    {
        PxEmbedNative.SwitchJniLogGroup( emGroupType, swicth );

        if( swicth ){
            // Example: group ordinal 2 sets bit value 4; switching it off clears that bit with ~4.
            gIntSwitchGroup |= 1 << emGroupType.ordinal();
        }else{
            gIntSwitchGroup &= ~(1 << emGroupType.ordinal());
        }
    }

    public static void SwitchJniLogType( EPxLogLevelType emLogLevel, boolean swicth )
    {
        PxEmbedNative.SwitchJniLogType( emLogLevel, swicth);

        if( swicth ){
            gIntSwitchType |= 1 << emLogLevel.ordinal();
        }else{
            gIntSwitchType &= ~(1 << emLogLevel.ordinal());
        }
    }

    public static boolean OutPutLog( EPxLogGroupType emGroupType, EPxLogLevelType emLogLevel, String text )
    {
        if( !gBeOpenJavaLog )return false;
        // A cleared bit leaves 0 after the mask, which stops the message here.
        if( (gIntSwitchGroup & (1 << emGroupType.ordinal())) <=0 )return false;
        if( (gIntSwitchType & (1 << emLogLevel.ordinal())) <=0 )return false;

        // Any registered listener replaces the default output, so the Android log is not written
        // while listeners exist.
        if( gArrayLogListener.size()>0 ){

            CallLogListener(emGroupType, emLogLevel, text);
        }else{

            DefaultOutPutLog(emGroupType, emLogLevel, text);
        }

        // True means the message passed the filters and was handed on.
        return true;
    }

    public static void Debug(String text)
    {
        OutPutLog(EPxLogGroupType.EPxLogGroupJava, EPxLogLevelType.EPxLogLevelDebug, text );
    }

    public static void Log(String text)
    {
        OutPutLog(EPxLogGroupType.EPxLogGroupJava, EPxLogLevelType.EPxLogLevelLog, text );
    }

    public static void Warn(String text)
    {
        OutPutLog(EPxLogGroupType.EPxLogGroupJava, EPxLogLevelType.EPxLogLevelWarn, text );
    }

    public static void Error(String text)
    {
        OutPutLog(EPxLogGroupType.EPxLogGroupJava, EPxLogLevelType.EPxLogLevelError, text );
    }

    public static void EnableJavaLog(boolean beEnable)
    {
        // Affects only the Java-side filter; JNI logging is switched separately through
        // EnableJniLog.
        gBeOpenJavaLog = beEnable;
    }

}
