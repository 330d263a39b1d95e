package app.util;

import android.content.Context;

import com.centauri.api.StringBuilders;
import com.centauri.comm.CTILog;

/**
 * SharedPreferences 帮助类
 */
public final class SharedPrefsUtils {
    private static final String sSharedPrefsFile = "CentauriHTTPSP";

    /**
     * Each method reads this into a local once and checks it for null.
     */
    public static Context appContext;

    /**
     * Each tag is a fixed prefix followed by the class-load time in milliseconds, so tags differ
     * between process runs.
     */
    public static String acpModelTag = StringBuilders.of("ACP_MODEL").append(System.currentTimeMillis()).toString();

    public static String alModelTag = StringBuilders.of("AL_MODEL").append(System.currentTimeMillis()).toString();

    public static String flModelTag = StringBuilders.of("FL_MODEL").append(System.currentTimeMillis()).toString();

    public static String slModelTag = StringBuilders.of("SL_MODEL").append(System.currentTimeMillis()).toString();

    public static String tlModelTag = StringBuilders.of("TL_MODEL").append(System.currentTimeMillis()).toString();

    public static String getString(String key) {
        Context context = appContext;
        if(context == null) {
            CTILog.e("SPUtils", "http-core, getString context null!");
            return "";
        } else {
            return context.getSharedPreferences(sSharedPrefsFile, Context.MODE_PRIVATE).getString(key, "");
        }
    }

    /**
     * Unlike getString, this returns null for a missing key, but it still returns an empty string
     * when the context is unset.
     */
    public static String getStringOrNull(String key) {
        Context context = appContext;
        if(context == null) {
            CTILog.e("SPUtils", "http-core, getString context null!");
            return "";
        } else {
            return context.getSharedPreferences(sSharedPrefsFile, Context.MODE_PRIVATE).getString(key, null);
        }
    }

    public static void putString(String key, String value) {
        Context context = appContext;
        if(context == null){
            CTILog.e("SPUtils", "http-core, putString context null!");
        } else {
            // apply() updates the in-memory values at once and writes to disk asynchronously.
            context.getSharedPreferences(sSharedPrefsFile, Context.MODE_PRIVATE).edit().putString(key, value).apply();
        }
    }
}
