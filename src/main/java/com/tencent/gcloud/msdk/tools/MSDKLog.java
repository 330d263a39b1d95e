package com.tencent.gcloud.msdk.tools;

import android.util.Log;

/**
 * Log of the SDK's Java plug-ins; debug lines only when the config's MSDK_DEBUG is on.
 */
public class MSDKLog {
    private static final String TAG = "MSDK";

    public static void d(String msg) {
        // Checks the config on every call, and the first call loads MSDKConfig.ini. i, w and e log
        // whatever the switch says.
        if (IT.isDebug()) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        // String.valueOf makes a null message log as "null" instead of reaching Log.e as null.
        Log.e(TAG, String.valueOf(msg));
    }
}
