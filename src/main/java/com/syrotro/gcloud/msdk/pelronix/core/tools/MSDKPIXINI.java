/*
 * Reads the SDK's switches through the config reader, each with a default when its key is absent.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import com.tencent.gcloud.msdk.tools.IT;

/**
 * The SDK's switches, read from the same config file as the plug-ins' (assets/MSDKConfig.ini).
 */
public class MSDKPIXINI {
    public static boolean isDebug() {
        return IT.isDebug();
    }

    public static boolean isClose() {
        return IT.getConfig("MSDK_CLOSE_LOG", false);
    }

    public static boolean isUseXLog() {
        return IT.getConfig("MSDK_USE_XLOG", false);
    }

    public static int getGameID() {
        try {
            // An absent key gives "0", so 0; a non-numeric or out-of-range value such as "12ab"
            // also yields 0 through the catch.
            return Integer.parseInt(IT.getConfig("MSDK_GAME_ID", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getValue(String key, String defValue) {
        return IT.getConfig(key, defValue);
    }
}
