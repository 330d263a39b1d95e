/*
 * Collects device, network, screen and app details as strings for the rest of the SDK, reading
 * them from Android system services, Build fields, procfs/sysfs files and shared preferences. Most
 * getters first look in the shared deviceInfoMap and fill it on a miss, so later calls in the same
 * process get the first stored value. Getters for sensitive values (APN, device id, Android ID,
 * brand, model, manufacturer) first ask MSDKSensitive whether collection is allowed and return
 * "disable" when it is not. APN, device id and Android ID also pass a per-key check that combines
 * a code-level switch with a deny list read through IT.getConfig.
 */
package com.tencent.gcloud.msdk.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.tencent.gcloud.msdk.api.sensitive.MSDKSensitive;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Holds only static members, so every caller shares the same cache and display metrics.
 */
public class MSDKDeviceInfo {
    //常量定义
    private static final String NETWORK_NONE        = "No Network";
    /**
     * Returned for a connected mobile network whose subtype is not in the switch of
     * getNetworkState and whose subtype name is not one of the three 3G names checked there.
     */
    private static final String NETWORK_MOBILE      = "5G";
    private static final String NETWORK_WIFI        = "WIFI";
    private static final String NETWORK_4G           = "4G";
    private static final String NETWORK_3G           = "3G";
    private static final String NETWORK_2G           = "2G";

    /**
     * Keys into deviceInfoMap; each getter reads and writes only its own key.
     */
    private static final String KEY_IMSI            = "imsi";
    private static final String KEY_ANDROID_ID      = "android_id";
    private static final String KEY_APN_PROXY       = "apn_proxy";
    private static final String KEY_XID             = "xid";
    private static final String KEY_SCREEN_DPI      = "screen_dpi";
    private static final String KEY_TOTAL_ROM       = "rom_info";
    private static final String KEY_APP_VERSION     = "app_version";
    private static final String KEY_SCREEN_RESOLUTION = "screen_resolution";
    private static final String KEY_PACKAGE_NAME    = "package_name";
    private static final String KEY_DEVICE_ID       = "device_id";
    private static final String KEY_BRAND           = "brand";
    private static final String KEY_MODEL           = "model";
    private static final String KEY_MANUFACTURER    = "manufacturer";
    /**
     * Returned instead of a value when a sensitive-collection gate is closed, so callers can tell
     * a refusal from an empty result.
     */
    private static final  String DISABLE            = "disable";

    /**
     * getXid accepts a stored value only when it has exactly this many characters.
     */
    private static final int XID_VALID_LENGTH       = 64;
    private static final String EMPTY               = "";

    /**
     * Captured from the current Activity's resources on first need and then reused by both
     * getScreenDPI and getScreenResolution.
     */
    private static volatile DisplayMetrics mCurDisplayMetrics = null;

    //用来缓存常驻内存的一些值，例如androidid
    private static final ConcurrentMap<String, String> deviceInfoMap = new ConcurrentHashMap<String, String>();

    private static final String MSDK_DENIED_COLLECT_LIST = "MSDK_DENIED_COLLECT_LIST";

    /**
     * Returns false when key appears in the comma-separated list stored under
     * MSDK_DENIED_COLLECT_LIST, compared trimmed and case-insensitively; e.g. a list "Imei, Apn"
     * with key "apn" gives false. An empty list splits to one empty item, so any non-empty key
     * gives true.
     */
    private static boolean getPermissionINIConfig(String key) {
        String allKey = IT.getConfig(MSDK_DENIED_COLLECT_LIST,"");
        String []keyList = allKey.split(",");
        for(String item:keyList){
            if(item.trim().equalsIgnoreCase(key)){
                return false;
            }
        }
        return true;
    }

    /**
     * The code-level value from MSDKSensitive decides first: "false" in any case blocks
     * collection. If that value passes the IT.isEmpty check, the config deny list decides. Any
     * other value allows collection without consulting the list.
     */
    public static boolean getPermissionCollectSensitive(String key) {
        if("false".equalsIgnoreCase(MSDKSensitive.getCollectSensitiveInfo(key))){
            MSDKLog.d(key+"collection code switch is off!");
            return false;
        }
        if(IT.isEmpty(MSDKSensitive.getCollectSensitiveInfo(key))){
            if(!getPermissionINIConfig(key)){
                MSDKLog.d(key+"collection Config switch is off!");
                return false;
            }
        }
        return true;
    }

    public static String getAPN() {
        //如果敏感信息收集总开关关闭
        if(!MSDKSensitive.getCouldCollectSensitiveInfo()){
            MSDKLog.d("Sensitive information collection master switch is off!");
            return DISABLE;
        }
        //top risk check
        if(!getPermissionCollectSensitive("Apn")){
            return DISABLE;
        }

        // Builds after Android 9 (API 28) get an empty string, after the gates have already
        // passed.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
            MSDKLog.d("os not support");
            return "";
        }
        Activity activity = MSDKPlatform.getActivity();
        // With no Activity the result is "3G" alone, without the "#" separator used below.
        if(activity == null) {
            return NETWORK_3G;
        }
        StringBuilder apn = new StringBuilder();
        final ConcurrentMap<String, String> sMap = MSDKDeviceInfo.deviceInfoMap;
        if (sMap.containsKey(KEY_IMSI)) {
            apn.append(sMap.get(KEY_IMSI));
        } else {
            try {
                // Double-checked under the map lock so only one thread stores the initial value.
                // The value stored for the imsi key here is EMPTY, so the result takes the form
                // "#WIFI" or "#4G".
                synchronized (sMap) {
                    if (!sMap.containsKey(KEY_IMSI)) {
                        apn.append(EMPTY);
                        sMap.put(KEY_IMSI, apn.toString());
                    } else {
                        apn.append(sMap.get(KEY_IMSI));
                    }
                }
            } catch (Exception e) {
                MSDKLog.e(e.getMessage());
            }
        }
        apn.append("#").append(getNetworkState());
        return apn.toString();
    }

    /**
     * Tests run in order and the first match wins: no Activity gives "3G"; a missing permission,
     * no ConnectivityManager or no available active network gives "No Network"; Wi-Fi connected or
     * connecting gives "WIFI"; otherwise a connected mobile network is classed by subtype.
     */
    public static String getNetworkState() {
        Activity activity = MSDKPlatform.getActivity();
        if (activity == null) {
            return NETWORK_3G;
        }

        if( !IT.checkPermission(activity, "android.permission.ACCESS_NETWORK_STATE")) {
            return NETWORK_NONE;
        }

        ConnectivityManager connectivity =(ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return NETWORK_NONE;
        }

        NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
        if (activeNetInfo== null || !activeNetInfo.isAvailable()) {
            return NETWORK_NONE;
        }

        NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(wifiInfo!=null){
            NetworkInfo.State state = wifiInfo.getState();
            // Wi-Fi is checked before mobile, so a device with both connected reports "WIFI".
            if(state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)){
                return NETWORK_WIFI;
            }
        }

        NetworkInfo gprsInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if(gprsInfo!=null){
            NetworkInfo.State state = gprsInfo.getState();
            String subType = gprsInfo.getSubtypeName();
            if(state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)){
                // The numeric subtype comes from the active network, while the subtype name used
                // in the default branch comes from the mobile network info.
                int subTypeNumber = activeNetInfo.getSubtype();
                switch (subTypeNumber) {
                    case TelephonyManager.NETWORK_TYPE_UMTS:        // 3G
                    case TelephonyManager.NETWORK_TYPE_HSDPA:       // 3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:      // 3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:      // 3G
                    case TelephonyManager.NETWORK_TYPE_HSUPA:       // 3G
                    case TelephonyManager.NETWORK_TYPE_HSPA:        // 3G
                    case TelephonyManager.NETWORK_TYPE_EHRPD:       // 3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:      // 3G
                    case TelephonyManager.NETWORK_TYPE_HSPAP:       // 3G
                        return NETWORK_3G ;
                    case TelephonyManager.NETWORK_TYPE_LTE:         //4g
                        return NETWORK_4G;
                    case TelephonyManager.NETWORK_TYPE_GPRS:        // 2G
                    case TelephonyManager.NETWORK_TYPE_EDGE:        // 2G
                    case TelephonyManager.NETWORK_TYPE_CDMA:        // 2G
                    case TelephonyManager.NETWORK_TYPE_IDEN:        // 2G
                    case TelephonyManager.NETWORK_TYPE_1xRTT:       // 2G
                        return NETWORK_2G;
                    default:
                        // Subtypes not listed above fall here; e.g. a subtype named "WCDMA" gives
                        // "3G", while a name outside the three listed gives "5G".
                        if (subType.equalsIgnoreCase("TD-SCDMA")  || subType.equalsIgnoreCase("WCDMA") || subType.equalsIgnoreCase("CDMA2000")) {
                            return NETWORK_3G;
                        } else {
                            return NETWORK_MOBILE;
                        }
                }

            }
        }
        return NETWORK_NONE;
    }

    /**
     * Reads the proxy column of the first row of the preferred-APN content provider. A null proxy
     * is cached as EMPTY but returned as null on that call, so the first call gives null and later
     * calls give "". A null cursor, an empty cursor or an exception returns null without caching,
     * so the query is retried next time.
     */
    public static String getApnProxy(Context context) {
        Cursor cursor = null;
        final ConcurrentMap<String, String> sMap = deviceInfoMap;
        if (sMap.containsKey(KEY_APN_PROXY)) {
            return sMap.get(KEY_APN_PROXY);
        } else {
            try {
                cursor = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
                if (cursor == null) {
                    return null;
                }
                cursor.moveToFirst();
                if (cursor.isAfterLast()) {
                    return null;
                } else {
                    String proxy = cursor.getString(cursor.getColumnIndex(APN_PROP_PROXY));
                    sMap.put(KEY_APN_PROXY, proxy == null ? EMPTY : proxy);
                    return proxy;
                }
            } catch (Exception e) {
                MSDKLog.e(e.getMessage());
                return null;
            } finally {
                // Closed in finally so every return path inside the try releases the cursor.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

    }

    /**
     * Returns total RAM in bytes as a string, or "" if the file is empty or any step throws.
     * Nothing is cached, so each call rereads the file.
     */
    public static String getRAMInfo() {
        String memory = "";
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192);
            String line = bufferedReader.readLine();
            if (line == null) {
                bufferedReader.close();
                return memory;
            }
            // Takes the second whitespace-separated token of the first line, a kB count, and
            // shifts left by 10 to multiply by 1024; e.g. "MemTotal: 3915640 kB" gives 4009615360.
            long ramTotal = (((long) Integer.valueOf(line.split("\\s+")[1]) << 10));
            bufferedReader.close();
            memory = String.valueOf(ramTotal);
        } catch (Exception e) {

        }
        return memory;
    }

    private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    private static final String APN_PROP_PROXY = "proxy";

    /**
     * Returns the total byte size of the data partition, cached after the first call. This method
     * has no try block, so a failure in StatFs reaches the caller.
     */
    public static String getROMInfo() {
        final ConcurrentMap<String, String> sMap = deviceInfoMap;
        if (sMap.containsKey(KEY_TOTAL_ROM)) {
            return sMap.get(KEY_TOTAL_ROM);
        } else {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            // Block size times block count; e.g. 4096-byte blocks times 1000000 blocks gives
            // "4096000000".
            String totalRom =  String.valueOf(blockSize * stat.getBlockCount());
            sMap.put(KEY_TOTAL_ROM, totalRom);
            return totalRom;
        }
    }

    /**
     * Each line of cpu0's time_in_state file is a frequency and the time spent at it. The result
     * is the highest frequency with nonzero time, divided by 1000, or "-1" if the file cannot be
     * read or no line qualifies. Lines that do not split into exactly two fields are skipped.
     */
    public static String getCpuInfo() {
        final int kThousand = 1000;
        int maxRate = -1;

        try{
            RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state", "r");
            boolean done = false;

            while(!done)
            {
                String line = reader.readLine();

                if(null == line)
                {
                    done = true;
                    break;
                }

                String parts[] = line.split("\\s+");
                if(2 != parts.length)
                {
                    continue;
                }
                if(Integer.parseInt(parts[1]) > 0){
                    // Integer division truncates; e.g. "1804800 523" gives 1804.
                    int freq = Integer.parseInt(parts[0]) / kThousand;
                    if(freq > maxRate){
                        maxRate = freq;
                    }
                }
            }
            reader.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return String.valueOf(maxRate);

    }

    /**
     * Returns the display's density value, not cached dots per inch, and returns 0 when no
     * Activity or Resources are available. If the cached string fails to parse, it falls through
     * and recomputes from the display metrics.
     */
    public static float getScreenDPI() {

        final ConcurrentMap<String, String> sMap = deviceInfoMap;
        if (sMap.containsKey(KEY_SCREEN_DPI)) {
            try {
                return Float.parseFloat(sMap.get(KEY_SCREEN_DPI));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        if (mCurDisplayMetrics == null) {
            if (MSDKPlatform.getActivity() == null || MSDKPlatform.getActivity().getResources() == null) {
                return 0;
            }
            mCurDisplayMetrics = MSDKPlatform.getActivity().getResources().getDisplayMetrics();
        }
        // Written on every call that reaches this point, replacing any earlier cached string.
        deviceInfoMap.put(KEY_SCREEN_DPI, String.valueOf(mCurDisplayMetrics.density));
        return mCurDisplayMetrics.density;
    }

    public static String getAppVersion() {
        final ConcurrentMap<String, String> sMap = deviceInfoMap;
        if (sMap.containsKey(KEY_APP_VERSION)) {
            return sMap.get(KEY_APP_VERSION);
        } else {
            try {
                Activity context = MSDKPlatform.getActivity();
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String appVersion = null;
                if (pinfo.versionCode > 0) {
                    appVersion = pinfo.versionName + "." + pinfo.versionCode;
                } else {
                    appVersion = pinfo.versionName;
                }
                // A null version is cached as EMPTY but returned as null on this call.
                sMap.put(KEY_APP_VERSION, appVersion == null ? EMPTY : appVersion);
                return appVersion;
            } catch (Exception e) {
                MSDKLog.e(e.getMessage());
                return EMPTY;
            }
        }
    }

    /**
     * Formats as width*height in pixels, e.g. "1080*2340", and caches it. With no Activity it
     * returns EMPTY uncached.
     */
    public static String getScreenResolution() {
        final ConcurrentMap<String, String> sMap = deviceInfoMap;
        if (sMap.containsKey(KEY_SCREEN_RESOLUTION)) {
            return sMap.get(KEY_SCREEN_RESOLUTION);
        } else {
            if(MSDKPlatform.getActivity() == null || MSDKPlatform.getActivity().getResources() == null) {
                return EMPTY;
            }

            if (mCurDisplayMetrics == null) {
                mCurDisplayMetrics = MSDKPlatform.getActivity().getResources().getDisplayMetrics();
            }
            String resolution = mCurDisplayMetrics.widthPixels + "*" + mCurDisplayMetrics.heightPixels;
            sMap.put(KEY_SCREEN_RESOLUTION, resolution);
            return resolution;
        }
    }

    /**
     * A null context always gives EMPTY, even when a name is already cached.
     */
    public static String getPackageName(Context context) {
        if ( context == null ) {
            return EMPTY;
        } else {
            final ConcurrentMap<String, String> sMap = deviceInfoMap;
            if (sMap.containsKey(KEY_PACKAGE_NAME)) {
                return sMap.get(KEY_PACKAGE_NAME);
            }

            String packageName = context.getPackageName();
            if(packageName != null) {
                sMap.put(KEY_PACKAGE_NAME, packageName);
            }
            return context.getPackageName();
        }
    }

    /**
     * Double-checked under the map lock so Build.BRAND is read and stored once; getModel and
     * getManufacturer follow the same pattern with their own keys.
     */
    public static String getBrand() {
        if(!MSDKSensitive.getCouldCollectSensitiveInfo()){
            return DISABLE;
        }
        final ConcurrentMap<String, String> sMap = deviceInfoMap;
        if (!sMap.containsKey(KEY_BRAND)) {
            synchronized (sMap) {
                if (!sMap.containsKey(KEY_BRAND)) {
                    String brand = Build.BRAND;
                    sMap.put(KEY_BRAND, brand == null ? EMPTY : brand);
                }
            }
        }
        return sMap.get(KEY_BRAND);
    }

    public static String getModel() {
        if(!MSDKSensitive.getCouldCollectSensitiveInfo()){
            return DISABLE;
        }
        final ConcurrentMap<String, String> sMap = deviceInfoMap;
        if (!sMap.containsKey(KEY_MODEL)) {
            synchronized (sMap) {
                if (!sMap.containsKey(KEY_MODEL)) {
                    String model = Build.MODEL;
                    sMap.put(KEY_MODEL, model == null ? EMPTY : model);
                }
            }
        }
        return sMap.get(KEY_MODEL);
    }

    public static String getManufacturer() {
        if(!MSDKSensitive.getCouldCollectSensitiveInfo()){
            return DISABLE;
        }
        final ConcurrentMap<String, String> sMap = deviceInfoMap;
        if (!sMap.containsKey(KEY_MANUFACTURER)) {
            synchronized (sMap) {
                if (!sMap.containsKey(KEY_MANUFACTURER)) {
                    String manufacturer = Build.MANUFACTURER;
                    sMap.put(KEY_MANUFACTURER, manufacturer == null ? EMPTY : manufacturer);
                }
            }
        }
        return sMap.get(KEY_MANUFACTURER);
    }

    /**
     * After the gates and the Android 9 check, only the cached device id is returned; no shown
     * line queries the device or stores a value under this key, and a cache miss gives EMPTY.
     */
    public static String getDeviceId(Context context) {
        //如果敏感信息收集总开关关闭
        if(!MSDKSensitive.getCouldCollectSensitiveInfo()){
            MSDKLog.d("Sensitive information collection master switch is off!");
            return DISABLE;
        }
        //top risk check
        if(!getPermissionCollectSensitive("Imei")){
            return DISABLE;
        }

        //not supported above Android 9
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
            MSDKLog.d("os not support");
            return "";
        }
        final ConcurrentMap<String, String> sMap = deviceInfoMap;
        if (sMap.containsKey(KEY_DEVICE_ID)) {
            return sMap.get(KEY_DEVICE_ID);
        } else {
            return EMPTY;
        }
    }

    /**
     * Gated by the master switch and the "AndroidID" key check. A cached value is returned at
     * once; otherwise the value is read from secure settings under the map lock and stored, with
     * null stored as EMPTY.
     */
    public static String getAndroidId(Context context) {
        //如果敏感信息收集总开关关闭
        if(!MSDKSensitive.getCouldCollectSensitiveInfo()){
            MSDKLog.d("Sensitive information collection master switch is off!");
            return DISABLE;
        }
        //top risk check
        if(!getPermissionCollectSensitive("AndroidID")){
            return DISABLE;
        }
        final ConcurrentMap<String, String> sMap = deviceInfoMap;

        //读map
        if (sMap.containsKey(KEY_ANDROID_ID)) {
            return sMap.get(KEY_ANDROID_ID);
        }
        //写map
        if(context!=null) {
            try {
                synchronized (sMap) {
                    if (!sMap.containsKey(KEY_ANDROID_ID)) {
                        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        sMap.put(KEY_ANDROID_ID, androidID == null ? EMPTY : androidID);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //after write map，read map again
        String androidId = MSDKDeviceInfo.deviceInfoMap.get(KEY_ANDROID_ID);
        MSDKLog.d("androidId is : " + androidId);
        return (androidId == null) ? EMPTY : androidId;
    }

    /**
     * appName is passed as a package name; a NameNotFoundException leaves packageInfo null and
     * gives false.
     */
    public static boolean isAppInstalled(Context context, String appName) {
        if (null == context || null == appName) {
            return false;
        }

        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(appName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            MSDKLog.d("catch NameNotFoundException : " + e.getMessage());
        }

        return packageInfo != null;

    }

    /**
     * Logs the call and returns an empty string whatever httpHead holds.
     */
    public static String getXForwardedFor(String httpHead) {
        MSDKLog.d("MSDKDeviceInfo.getXForwardedFor called ");
        return "";
    }



    /**
     * Looks up the "XID" string in the "tgpa" preferences of the current Activity. Only a value of
     * exactly 64 characters is cached and returned. Anything else, or an exception such as a
     * missing Activity, gives "" without caching, so the preferences are read again next call.
     */
    public static String getXid() {
        MSDKLog.d("Start getting xid");

        final ConcurrentMap<String, String> sMap = deviceInfoMap;
        if (sMap.containsKey(KEY_XID)) {
            return sMap.get(KEY_XID);
        } else {
            try {
                SharedPreferences sp = MSDKPlatform.getActivity().getSharedPreferences("tgpa", Context.MODE_PRIVATE);
                String xid = sp.getString("XID", EMPTY);
                if (xid != null && xid.length() == XID_VALID_LENGTH) {
                    sMap.put(KEY_XID, xid);
                    MSDKLog.d("Get xid success:" + xid);
                    return xid;
                }
            } catch (Exception e) {
                MSDKLog.e(e.getMessage());
            }
            return "";
        }
    }

    /**
     * Returns an empty string whatever channelExtra holds.
     */
    public static String getChannelExtra(String channelExtra) {
        return "";
    }
}
