package com.rallaria.pandora.srp.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The recorder's settings by numeric key, as the game sets them (quality 100001, sound 100008,
 * cover size 100016/100017, orientation 100022, frame rate 100025, ...); unset keys give the
 * caller's default.
 */
public class UserSettings {
    private static final ConcurrentHashMap<Integer, Object> sValues = new ConcurrentHashMap<>();

    public static boolean getBoolean(int key, boolean defValue) {
        Object value = sValues.get(key);
        // A value stored with the other type reads as the default. After setInt(k, 1),
        // getBoolean(k, false) is false.
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    public static int getInt(int key, int defValue) {
        Object value = sValues.get(key);
        return value instanceof Integer ? (Integer) value : defValue;
    }

    public static void setBoolean(int key, boolean value) {
        // Values are boxed, and a later set for the same key replaces the earlier one.
        sValues.put(key, value);
    }

    public static void setInt(int key, int value) {
        sValues.put(key, value);
    }
}
