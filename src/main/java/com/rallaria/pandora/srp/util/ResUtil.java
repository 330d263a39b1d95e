/*
 * Resolves resource ids by name at run time in the app's own package; getIdentifier returns 0 when
 * no resource matches.
 */
package com.rallaria.pandora.srp.util;

import android.content.Context;

/**
 * The recorder's resources, found by name.
 */
public class ResUtil {
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /**
     * With a missing name the id is 0, and getString then throws Resources.NotFoundException
     * instead of returning null.
     */
    public static String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
