package com.tencent.gcloud.msdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

/**
 * The SDK's switches kept in the app's preferences ("msdk_sp").
 */
public class FileUtils {
    private static final String MSDK_SP = "msdk_sp";

    private static SharedPreferences preferences() {
        // The store is private to the app and shared by every caller of this class.
        return MSDKPlatform.getActivity().getApplicationContext().getSharedPreferences(MSDK_SP, Context.MODE_PRIVATE);
    }

    public static boolean getSharePreferenceBooleanByKey(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    /**
     * Stores value under key: in the background when async, else before returning.
     */
    public static void setSharePreference(String key, boolean value, boolean async) {
        SharedPreferences.Editor editor = preferences().edit().putBoolean(key, value);
        // Either way the new value is seen by getSharePreferenceBooleanByKey at once. apply writes
        // to disk in the background, while commit blocks until the write ends.
        if (async) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
