package com.rallaria.pandora.srp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    /**
     * The recorder's own preferences, kept across starts (the record button's place).
     */
    public static SharedPreferences getGlobalCachePreference(Context context) {
        // Same file whatever context is passed; MODE_PRIVATE keeps it to this app.
        return context.getApplicationContext().getSharedPreferences("psr_global_cache", Context.MODE_PRIVATE);
    }
}
