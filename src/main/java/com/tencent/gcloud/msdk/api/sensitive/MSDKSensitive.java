package com.tencent.gcloud.msdk.api.sensitive;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Switches for collecting device facts: a master switch, off until the player agrees to the policy,
 * and one switch per fact ("" when the game set none, so the config's list decides).
 */
public class MSDKSensitive {
    /**
     * false until set, so readers see collection as not allowed by default.
     */
    private static volatile boolean sCouldCollect = false;
    private static final ConcurrentHashMap<String, String> sSwitches = new ConcurrentHashMap<>();

    public static boolean getCouldCollectSensitiveInfo() {
        return sCouldCollect;
    }

    public static void setCouldCollectSensitiveInfo(boolean could) {
        sCouldCollect = could;
    }

    public static String getCollectSensitiveInfo(String key) {
        // An unset key gives "", and a set one gives "true" or "false". ConcurrentHashMap takes no
        // null key, so key must not be null here or in the setter.
        String value = sSwitches.get(key);
        return value == null ? "" : value;
    }

    public static void setCollectSensitiveInfo(String key, boolean collect) {
        sSwitches.put(key, String.valueOf(collect));
    }
}
