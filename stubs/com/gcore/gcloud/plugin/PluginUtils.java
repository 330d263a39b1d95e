// Stand-in for the SDK's native-library loader under its other name, which the PIX platform looks
// up (not to be had here): it loads as the com.tencent one does.
package com.gcore.gcloud.plugin;

public class PluginUtils {
    public static void loadLibrary(String name) {
        com.tencent.gcloud.plugin.PluginUtils.loadLibrary(name);
    }
}
