/*
 * Sends info, error and verbose messages to the Android log under one fixed tag, so the library's
 * output can be filtered together.
 */
package com.tencent.tmgp.headphonedetectlib;

import android.util.Log;

/** Log wrapper of the headset detection library. */
public class TMALogger {
    private static final String TAG = "HeadphoneDetect";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
