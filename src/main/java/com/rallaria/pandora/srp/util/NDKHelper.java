package com.rallaria.pandora.srp.util;

import android.app.Activity;

import com.rallaria.pandora.srp.util.log.LogUtil;

/**
 * Loads the native screen recorder (libnsr) and tells it where the app keeps its files.
 */
public class NDKHelper {
    private static final String TAG = "PSR NDKHelper";
    private static boolean sLoaded;

    static {
        // Runs once, when the class is first used. A missing library is logged rather than thrown
        // and leaves checkSOLoaded false.
        try {
            System.loadLibrary("nsr");
            sLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            LogUtil.e(TAG, "load nsr failed", e);
        }
    }

    public NDKHelper(Activity activity) {
    }

    public static boolean checkSOLoaded() {
        return sLoaded;
    }

    /**
     * Call only when checkSOLoaded is true; without the library, this throws UnsatisfiedLinkError.
     */
    public native void nativeSetSystemPath(Activity activity, String fileDir, String extFileDir);
}
