/*
 * Keeps process-wide device facts in static fields. The Build values are fixed at class load. The
 * string fields start at "-1" and are filled by initHardware, from a DeviceInfoCollector when one
 * is given or from DeviceInfoUtils otherwise. isEmulator matches the Build strings against known
 * emulator patterns and caches the verdict. GCloudLogNode reads SDK_INT to decide tag truncation.
 */
package com.jalnovel.gcloud.gem.utils;

import android.content.Context;
import android.os.Build;

import com.jalnovel.gcloud.gem.api.DeviceInfoUtils;

public final class Hardware {


    // Hardware static properties
    public static final int SDK_INT = Build.VERSION.SDK_INT;
    public static final String manufacturer = Build.MANUFACTURER;
    public static final String fingerprint = Build.FINGERPRINT;
    public static final String brand = Build.BRAND;
    public static final String model = Build.MODEL;
    public static final String device = Build.DEVICE;
    public static final String product = Build.PRODUCT;

    /**
     * "-1" remains whenever initHardware returns early or fails before reaching a field.
     */
    public static String screenResolution = "-1";
    public static String maxCpuFreq = "-1";
    public static String cpuModel = "-1";
    public static String numberOfCores = "-1";
    public static String cpuInfo = "-1";
    public static String totalMemory = "-1";
    public static String totalExternalStorage = "-1";


    /**
     * A null context returns at once and leaves every field unchanged.
     */
    public static void initHardware(Context context, DeviceInfoCollector deviceInfoCollector) {
        if (null == context) {
            Logger.d("Hardware init context is null");
            return;
        }

        try {
            Logger.d("Hardware init getScreenResolution");
            screenResolution = DeviceInfoUtils.getScreenResolution();

            // Values come from the collector, so maxCpuFreq is its already divided cpuFreq, e.g.
            // "2400". A failed lookup shows as "0" or an empty cpuModel.
            if(deviceInfoCollector != null){// device info collected via MinoMex
                Logger.d("Hardware init getMaxCpuFreq");
                maxCpuFreq = String.valueOf(deviceInfoCollector.cpuFreq);

                Logger.d("Hardware init CpuModel");
                cpuModel = deviceInfoCollector.cpuName;

                Logger.d("Hardware init getNumberOfCores");
                numberOfCores = String.valueOf(deviceInfoCollector.cpuCore);

                Logger.d("Hardware init getTotalMemory");
                totalMemory = String.valueOf(deviceInfoCollector.totalMem);

                Logger.d("Hardware init getTotalExternalStorage");
                totalExternalStorage = String.valueOf(deviceInfoCollector.totalSpace);
            }else{
                Logger.d("Hardware init getMaxCpuFreq");
                maxCpuFreq = DeviceInfoUtils.getMaxCpuFreq();

                Logger.d("Hardware init CpuModel");
                // Takes the CPU model from the "Hardware" entry of the CPU info map.
                cpuModel = (String) DeviceInfoUtils.getCpuInfo().get("Hardware");

                Logger.d("Hardware init getNumberOfCores");
                numberOfCores = String.valueOf(DeviceInfoUtils.getNumberOfCores());

                Logger.d("Hardware init getTotalMemory");
                totalMemory = String.valueOf(DeviceInfoUtils.getTotalMemory(context));

                Logger.d("Hardware init getTotalExternalStorage");
                totalExternalStorage = String.valueOf(DeviceInfoUtils.getTotalExternalStorage());
            }
        } catch (Throwable e) {
            // Fields assigned before the failure keep their new values; the rest stay as they
            // were.
            Logger.w("Hardware init error:" + e.getMessage());
        }
    }

    /**
     * -1 means not yet computed, 0 means not an emulator, 1 means emulator.
     */
    private static int cachedEmulatorState = -1;

    public static boolean isEmulator() {

        if (-1 != cachedEmulatorState) {
            return 1 == cachedEmulatorState;
        }

        try {
            int res;
            // The do-while(false) works as a breakable block: the first matching check sets res to
            // 1 and breaks. Only when none match does res become 0.
            do {
                // For example, a fingerprint beginning "generic/sdk" ends the search here with res
                // 1.
                if (fingerprint.startsWith("generic")) {
                    res = 1;
                    break;
                }
                if (fingerprint.toLowerCase().contains("vbox")) {
                    res = 1;
                    break;
                }
                if (fingerprint.toLowerCase().contains("test-keys")) {
                    res = 1;
                    break;
                }
                if (model.contains("google_sdk")) {
                    res = 1;
                    break;
                }
                if (model.contains("Emulator")) {
                    res = 1;
                    break;
                }
                if (model.contains("Android SDK built for x86")) {
                    res = 1;
                    break;
                }
                if (manufacturer.contains("Genymotion")) {
                    res = 1;
                    break;
                }
                // Brand and device must both start with "generic"; either one alone is not enough.
                if (brand.startsWith("generic") && device.startsWith("generic")) {
                    res = 1;
                    break;
                }
                if ("google_sdk".equals(product)) {
                    res = 1;
                    break;
                }
                if ("sdk_gphone_x86".equals(product)) {
                    res = 1;
                    break;
                }

                if ("x86_64".equals(device)) {
                    res = 1;
                    break;
                }

                res = 0;
            } while (false);
            // Cached only on this path. If a check throws, false is returned uncached and the
            // checks run again on the next call.
            cachedEmulatorState = res;
            Logger.d("res:" + (res == 1) + ", FINGERPRINT:" + fingerprint + ", MODEL:" + model
                    + ", MANUFACTURER:" + manufacturer + ", BRAND:" + brand + ", DEVICE:" + device
                    + ", PRODUCT:" + product);
            return 1 == res;
        } catch (Exception e) {
            return false;
        }
    }

}
