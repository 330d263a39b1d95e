/*
 * Sends log messages to native code once NDKHelper reports it ready, and to MSDKPIXLogger before
 * that. The close-log switch silences every level. The debug switch also gates d and i, while e
 * and w are written whenever logging is not closed. The setters store each switch in Java and push
 * it to native code only if native code is ready at that moment.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import com.syrotro.gcloud.msdk.pelronix.core.NDKHelper;
import com.syrotro.gcloud.msdk.pelronix.core.log.MSDKPIXLogger;

public class MSDKLog {
    private static final String TAG = "MSDKPIX";
    /**
     * These integers are the level values passed to native code.
     */
    public static final int DEBUG_LEVEL = 1;
    public static final int INFO_LEVEL = 2;
    public static final int WARN_LEVEL = 3;
    public static final int ERROR_LEVEL = 4;
    public static final int NONE_LEVEL = 5;


    static int level = ERROR_LEVEL;
    static Boolean isDebug = false; // 控制是否打印Log
    static Boolean isCloseLog = false; // 当正式上线前，开启此功能会关闭所有的客户端日志打印出来

    public static boolean getIsDebug() {
        return isDebug;
    }

    public static boolean getIsCloseLog() {
        return isCloseLog;
    }

    /**
     * A value set before native code is ready stays only on the Java side; this method does not
     * send it to native code later.
     */
    public static void setIsCloseLog(boolean mIsCloseLog) {
        isCloseLog = mIsCloseLog;
        if (NDKHelper.isCppReady()) {
            nativeSetIsCloseLog(mIsCloseLog);
        }
    }

    public static void setIsDebug(boolean mIsDebug) {
        isDebug = mIsDebug;
        if (NDKHelper.isCppReady()) {
            nativeSetIsDebug(mIsDebug);
        }
    }

    public static void setIsUseXLog(boolean mIsUseXlog) {
        if (NDKHelper.isCppReady()) {
            nativeUseXLog(mIsUseXlog);
        }
    }

    public static void setGameID(int gameID) {
        if (NDKHelper.isCppReady()) {
            nativeSetGameID(gameID);
        }
    }


    /**
     * Example: with logging open and native code ready, e("s1", "boom") reaches nativeXLog with
     * level 4; before native code is ready it goes to MSDKPIXLogger.e instead.
     */
    public static void e(String seqId, String msg) {
        if (getIsCloseLog()) {
            return;
        }

        if (NDKHelper.isCppReady()) {
            nativeXLog(ERROR_LEVEL, seqId, msg);
        } else {
            MSDKPIXLogger.e(seqId, msg);
        }
    }

    public static void w(String seqId, String msg) {
        if (getIsCloseLog()) {
            return;
        }

        if (NDKHelper.isCppReady()) {
            nativeXLog(WARN_LEVEL, seqId, msg);
        } else {
            MSDKPIXLogger.w(seqId, msg);
        }
    }

    public static void i(String seqId, String msg) {
        if (getIsCloseLog()) {
            return;
        }

        // With isDebug false, i and d drop the message even when logging is open.
        if(getIsDebug()) {
            if (NDKHelper.isCppReady()) {
                nativeXLog(INFO_LEVEL, seqId, msg);
            } else {
                MSDKPIXLogger.i(seqId, msg);
            }
        }

    }

    public static void d(String seqId, String msg) {
        if (getIsCloseLog()) {
            return;
        }

        if(getIsDebug()) {
            if (NDKHelper.isCppReady()) {
                nativeXLog(DEBUG_LEVEL, seqId, msg);
            } else {
                MSDKPIXLogger.d(seqId, msg);
            }
        }

    }

    @SuppressWarnings("unused")
    public static void logging(long level, String seqID, String file, double line, String function, String logMessage) {
        if (getIsCloseLog()) {
            return;
        }

        if(seqID == null || seqID.isEmpty()) {
            seqID = "";
        }

        if(file == null || file.isEmpty()) {
            file = "";
        }

        if(function == null || function.isEmpty()) {
            function = "";
        }

        if(logMessage == null || logMessage.isEmpty()) {
            logMessage = "";
        }

        nativeXLog((int)level, seqID, file, (int)line, function, logMessage);
    }

    /**
     * Fills in the source location from the current thread's stack. When the stack has fewer than
     * five frames, the location stays "Unknown.java", -1 and "UnknownFunction".
     */
    private static void nativeXLog(int level, String seqId, String logMessage) {
        try {
            if(seqId == null || seqId.isEmpty()) {
                seqId = "";
            }

            if(logMessage == null || logMessage.isEmpty()) {
                logMessage = "";
            }

            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            StackTraceElement stackTraceElement = null;
            String file = "Unknown.java";
            int line = -1;
            String function = "UnknownFunction";

            if(stackTraceElements.length >= 5) {
                // Index 4 is taken as the code that called e, w, i or d; the frames below it are
                // the stack walk itself, this method and the level wrapper.
                stackTraceElement = stackTraceElements[4];
                file = stackTraceElement.getFileName();
                line = stackTraceElement.getLineNumber();
                function = stackTraceElement.getMethodName();
                if(function == null) function = "UnknownFunction";
                if(file == null) file = "Unknown.java";
            }

            // An Exception from the stack lookup or from this call is swallowed below, and the
            // message is then lost.
            nativeXLog(level, seqId, file, line, function, logMessage);
        } catch (Exception e) {

        }
    }

    private static native void nativeXLog(int level, String seqId, String fileName, int line, String functioName, String logMessage);
    private static native void nativeSetIsCloseLog(boolean isCloseLog);
    private static native void nativeSetIsDebug(boolean isDebug);
    private static native void nativeUseXLog(boolean isUseXLog);
    private static native void nativeSetGameID(int gameID);
}
