/*
 * Runs a started, unbound service whose job is to keep the headset receiver registered. onCreate
 * builds a filter from the receiver's action list and registers it to deliver on a dedicated
 * background HandlerThread. onDestroy unregisters the receiver and quits that thread's looper, so
 * broadcasts update AudioSetStatus off the main thread only while the service lives.
 */
package com.tencent.tmgp.headphonedetectlib;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

public class HeadsetMonitorService extends Service
{
    HeadsetStatusChangeEventReceiver headsetStateReceiver;
    Handler mHandler;

    @Override
    public void onCreate()
    {
        try
        {
            TMALogger.i("[HeadsetMonitorService.onCreate]");

            headsetStateReceiver = new HeadsetStatusChangeEventReceiver(); // BroadcastReceiver
            // register Intent filter for listening headset
            // plug/unplug.

            IntentFilter actionStateChangeFilter = new IntentFilter();         // IntentFilter
            for(String action : HeadsetStatusChangeEventReceiver.HEADPHONE_ACTIONS) {
                actionStateChangeFilter.addAction(action);
            }

            // The thread must be started before getLooper can return its looper; the Handler built
            // on that looper is what moves onReceive calls off the main thread.
            HandlerThread handlerThread = new HandlerThread("HeadSetDetector", android.os.Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            Looper looper = handlerThread.getLooper();
            mHandler = new Handler(looper);
            // Receive broadcasts on the background handler thread.
            this.registerReceiver(headsetStateReceiver, actionStateChangeFilter,null, mHandler);
        }
        catch (Exception e){
            TMALogger.e("[HeadsetMonitorService.onCreate]FAILED! Exception occur." + e.getMessage() );
        }
    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        TMALogger.i("[HeadsetMonitorService.onStartCommand]");
        // START_NOT_STICKY means that if the process is killed, the system does not recreate the
        // service until it is started again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        TMALogger.i("[HeadsetMonitorService.onDestroy]");
        this.unregisterReceiver(headsetStateReceiver);
        if (mHandler != null) {
            Looper looper = mHandler.getLooper();
            if (looper != null) {
                looper.quit();
            }
            mHandler = null;
        }
    }
}
