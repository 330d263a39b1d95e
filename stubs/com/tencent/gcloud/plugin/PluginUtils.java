// Stand-in for the SDK's native-library loader, which the SDK looks up by name (not to be had
// here): it loads the library when the device has it, and leaves it unloaded otherwise, as the
// libraries behind it (the SDK's native core) can't be had here.
package com.tencent.gcloud.plugin;

import android.util.Log;

public class PluginUtils {
    private static final String TAG = "PluginUtils";

    public static void loadLibrary(String name) {
        try {
            System.loadLibrary(name);
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "no native library " + name);
        }
    }
}
