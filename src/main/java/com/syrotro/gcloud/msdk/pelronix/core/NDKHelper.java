/*
 * Loads the MSDKPIXCore native library and holds a flag through which native readiness is
 * reported. loadSO tries a plugin loader found by reflection and falls back to System.loadLibrary
 * when that lookup or call throws.
 */
package com.syrotro.gcloud.msdk.pelronix.core;

import java.lang.reflect.Method;

public class NDKHelper {
    private static boolean cppReady = false;

    public synchronized static void setReady() {
        cppReady = true;
    }

    public synchronized static boolean isCppReady() {
        return cppReady;
    }

    /**
     * 加载so
     */
    public static void loadSO() {
        synchronized (NDKHelper.class) {
            loadPluginByReflection("MSDKPIXCore");
        }
    }

    /**
     * Exceptions from either attempt are printed, not rethrown, so callers get no failure signal
     * from them.
     */
    private static void loadPluginByReflection(String lib) {
        try {
            Class<?> clPlu = Class.forName("com.gcore.gcloud.plugin.PluginUtils");
            Method method = clPlu.getDeclaredMethod("loadLibrary", String.class);
            method.invoke(clPlu, lib);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                System.loadLibrary(lib);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
