package com.syrotro.gcloud.msdk.pelronix.core.log;

import android.util.Log;

/**
 * The SDK's Java log while its native logger is not up; each line carries the game id and the
 * call's sequence id.
 */
public class MSDKPIXLogger {
    private static final String TAG = "MSDKPIX";
    /**
     * 0 until setGameID runs, so early lines start "[0]".
     */
    private static int sGameID;

    public static void setGameID(int gameID) {
        sGameID = gameID;
    }

    private static String line(String seqId, String msg) {
        // A null seqId or msg prints as "null".
        return "[" + sGameID + "][" + seqId + "] " + msg;
    }

    public static void d(String seqId, String msg) {
        Log.d(TAG, line(seqId, msg));
    }

    public static void i(String seqId, String msg) {
        Log.i(TAG, line(seqId, msg));
    }

    public static void w(String seqId, String msg) {
        Log.w(TAG, line(seqId, msg));
    }

    public static void e(String seqId, String msg) {
        Log.e(TAG, line(seqId, msg));
    }
}
