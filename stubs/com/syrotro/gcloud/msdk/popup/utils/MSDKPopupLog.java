// Stand-in for the login SDK's popup library (loaded by name, not to be had here): its log switch.
package com.syrotro.gcloud.msdk.popup.utils;

public class MSDKPopupLog {
    public static boolean debug;

    public static void setDebugEnable(boolean enable) {
        debug = enable;
    }
}
