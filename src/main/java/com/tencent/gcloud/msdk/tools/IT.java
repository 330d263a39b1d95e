/*
 * Gathers helpers the plug-ins share. The config map is read lazily from the assets file on first
 * use and kept in a static field. getConfig, getDebugConfig, isDebug and isInConfigList all read
 * from that map, and MSDKLog's debug output depends on isDebug. queryBitmap downloads on its own
 * thread and answers on the main thread. onPluginRetCallback passes each plug-in result, in ret's
 * string form, to the native side together with its observer and sequence ids.
 */
package com.tencent.gcloud.msdk.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.syrotro.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.api.MSDKRet;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's shared tools: the config file assets/MSDKConfig.ini ("KEY = value" lines), manifest
 * meta-data, device facts, storage, image download, and the hand-over of each plug-in result to
 * the native core.
 */
public class IT {
    private static final String CONFIG_INI = "MSDKConfig.ini";
    /**
     * This is null until the first config() call. After that, even a failed read leaves a map
     * here, so the file is never read again.
     */
    private static Map<String, String> sConfig;

    /**
     * The method is synchronized so that concurrent first callers load the file once and all see
     * the same map.
     */
    private static synchronized Map<String, String> config() {
        if (sConfig != null) {
            return sConfig;
        }
        HashMap<String, String> config = new HashMap<>();
        // The config is read before any activity is handed to the SDK: from the running app.
        try (InputStream in = ((Context) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null)).getAssets().open(CONFIG_INI);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line splits at its first '='. For example, "MSDK_DEBUG = 1" gives key
                // MSDK_DEBUG and value 1, and "A=b=c" gives A and b=c. Lines with no '=' or
                // starting with it are skipped, and a repeated key keeps its last value.
                int eq = line.indexOf('=');
                if (eq > 0) {
                    config.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (Exception e) {
            // A missing file or a read error is only logged, and keys parsed before the failure
            // stay in the map.
            MSDKLog.e("read " + CONFIG_INI + " failed : " + e.getMessage());
        }
        sConfig = config;
        return config;
    }

    public static String getConfig(String key, String defValue) {
        String value = config().get(key);
        return value == null ? defValue : value;
    }

    public static boolean getConfig(String key, boolean defValue) {
        String value = config().get(key);
        // Absent or empty values take the default. Otherwise only "true" in any case, or "1", is
        // true, so "yes" and "0" are false.
        return value == null || value.isEmpty() ? defValue : "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /**
     * The debug switch of one channel: the config key <CHANNEL>_DEBUG.
     */
    public static boolean getDebugConfig(String channel, boolean defValue) {
        // For example, channel "facebook" reads FACEBOOK_DEBUG.
        return getConfig(channel.toUpperCase() + "_DEBUG", defValue);
    }

    public static boolean isDebug() {
        return getConfig("MSDK_DEBUG", false);
    }

    /**
     * Whether value is one of the comma-separated entries under listKey.
     */
    public static boolean isInConfigList(String value, String listKey) {
        // Entries are trimmed before comparing, so "a, b" contains "b"; value itself is compared
        // as given.
        for (String item : getConfig(listKey, "").split(",")) {
            if (item.trim().equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNonEmpty(String str) {
        return !isEmpty(str);
    }

    public static String getRetMsg(int retCode) {
        switch (retCode) {
            case 0: return "success";
            case 3: return "system error";
            case 7: return "not supported";
            case 11: return "invalid argument";
            case 15: return "not installed";
            case 17: return "not initialized";
            // Unlisted codes are spelled out, so 42 gives "error 42".
            default: return "error " + retCode;
        }
    }

    public static String getIMEI(Context context) {
        return MSDKDeviceInfo.getDeviceId(context);
    }

    public static String getAndroidId(Context context) {
        return MSDKDeviceInfo.getAndroidId(context);
    }

    public static boolean checkPermission(Context context, String permission) {
        // A null context counts as not granted instead of throwing.
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The SDK's folder sub under the app's external files (internal files when there are none),
     * created on demand; null when it can't be.
     */
    public static File getStoragePath(Context context, String sub) {
        File root = context.getExternalFilesDir(null);
        // With no external files directory, the internal files directory is used. For example, sub
        // "logs" gives <files root>/logs.
        File dir = new File(root != null ? root : context.getFilesDir(), sub);
        // mkdirs also creates missing parents. null means the folder neither existed nor could be
        // made.
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    /**
     * Downloads url on a worker thread; on the main thread, callback.onNotify gets {url: bitmap}
     * (empty when the data is no image), or callback.onResult gets the failure.
     */
    public static void queryBitmap(final MSDKInnerCallback<HashMap<String, Bitmap>> callback, final String url) {
        // The handler is bound to the main looper, so both callbacks run on the main thread
        // whichever thread called.
        final Handler main = new Handler(Looper.getMainLooper());
        // Each call starts a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, Bitmap> map = new HashMap<>();
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = conn.getInputStream()) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        // Data that does not decode to an image leaves the map empty, and that is
                        // still reported through onNotify, not as a failure.
                        if (bitmap != null) {
                            map.put(url, bitmap);
                        }
                    } finally {
                        // The connection is released whether decoding succeeded or threw.
                        conn.disconnect();
                    }
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // Failures carry retCode 3, which getRetMsg calls "system error", and
                            // thirdCode -1. The return below keeps onNotify from also firing.
                            callback.onResult(new MSDKRet(0, 3, -1, "download failed : " + e.getMessage()));
                        }
                    });
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onNotify(map);
                    }
                });
            }
        }).start();
    }

    public static String createSequenceId() {
        // Returns a random UUID string that differs on every call.
        return UUID.randomUUID().toString();
    }

    public static void reportPlugin(String version, String name, String thirdVersion, String seqID, String extJson) {
        // Only logged, and only while MSDK_DEBUG is on, since MSDKLog.d checks isDebug.
        MSDKLog.d("[ " + seqID + " ] plugin " + name + " " + version + " (third " + thirdVersion + ") " + extJson);
    }

    public static void reportLog(String name, String seqID, String json) {
        MSDKLog.d("[ " + seqID + " ] " + name + " : " + json);
    }

    /**
     * Hands a plug-in's result to the native core, which passes it on to the observer.
     */
    public static void onPluginRetCallback(int observerId, MSDKRet ret, String seqID) {
        // String.valueOf turns a null ret into the text "null" instead of throwing; otherwise
        // ret's own toString is sent.
        onPluginRetCallbackNative(observerId, String.valueOf(ret), seqID);
    }

    private static native void onPluginRetCallbackNative(int observerId, String retJson, String seqID);

    public static class Meta {
        public static String readFromAppLN(Context context, String key, String defValue) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle meta = info.metaData;
                // Any meta-data type is turned into text, so an integer 5 gives "5". A missing key
                // or no meta-data gives defValue.
                if (meta != null && meta.get(key) != null) {
                    return String.valueOf(meta.get(key));
                }
            } catch (PackageManager.NameNotFoundException e) {
                MSDKLog.e("read meta-data " + key + " failed : " + e.getMessage());
            }
            return defValue;
        }
    }
}
