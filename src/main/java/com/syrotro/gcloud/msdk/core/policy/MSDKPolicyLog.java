/*
 * Logs to Logcat under one fixed tag for all policy screens, with no level filtering.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.util.Log;

/**
 * Log of the policy screens.
 */
public class MSDKPolicyLog {
    private static final String TAG = "MSDKPolicy";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
