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
}
