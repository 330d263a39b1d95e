package com.tencent.tmgp.cod;

import android.content.Context;
import android.content.SharedPreferences;

/** Boolean flags of the permission gate, kept in the app's own preferences file. */
public class PreferencesUtils {
    private static final String PREFS_NAME = "game_permission_prefs";

    private SharedPreferences prefs(Context context) {
        // MODE_PRIVATE: only this app's uid can read the file.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public void putBoolean(Context context, String key, boolean value) {
        // apply writes to disk asynchronously, but a getBoolean right after already sees the new
        // value.
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
