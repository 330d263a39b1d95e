/*
 * Application entry point that keeps a static reference to the application context. On API 28 and
 * later it gives WebView a separate data directory suffix in every process other than the main
 * one, because WebView does not allow one data directory to be shared across processes. The
 * process name comes from matching the current pid against ActivityManager's list of running app
 * processes.
 */
package com.tencent.tmgp.cod;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import java.util.List;

public class CODMApplication extends MultiDexApplication {

    private static final String TAG = "CODM" ;
    /**
     * Set in onCreate, so getContextInstance returns null until the application has been created.
     */
    private static Context mContext = null;
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.i(TAG, "attachBaseContext begin");

        String packageName = getPackageName();
        if (Build.VERSION.SDK_INT >= 28) {
            String processName = getProcessName(this);
            // The main process carries the package name and keeps the default directory; a process
            // named, for example, pkg:remote gets the suffix pkg:remote.
            if (processName != null && !packageName.equals(processName)) {
                Log.i(TAG, "WebView setDataDirectorySuffix :" + processName);
                WebView.setDataDirectorySuffix(processName);
            }
        }
        Log.i(TAG, "attachBaseContext end");
    }
    /**
     * Returns null when the context is null, when the process list is unavailable, or when no
     * entry matches this pid.
     */
    public String getProcessName(Context context) {
        if (context == null) return null;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) return null;
        for (ActivityManager.RunningAppProcessInfo proInfo : processes) {
            if (proInfo.pid == android.os.Process.myPid()) {
                return proInfo.processName;
            }
        }
        return null;
    }

    public static Context getContextInstance() {
        return mContext;
    }
}
