/*
 * Reads and writes string and int values in one private SharedPreferences file, and writes a
 * version stamp to a file named by the caller.
 */
package app.sdk;

import android.content.Context;
import android.util.Log;

public final class UnipayPrefs {
	public static String getPrefString(Context context, String key) {
		if (context == null) {
			Log.e("CTISPTools","context is null，make sure that the initialized activity is not empty");
			// A missing key also reads as "" through the default below.
			return "";
		}
		return context.getSharedPreferences("CentauriUnipay",
				Context.MODE_PRIVATE).getString(key, "");
	}

	public static void putPrefString(Context context, String key, String value) {
		if (context == null) {
			Log.e("CTISPTools","context is null，make sure that the initialized activity is not empty");
			return;
		}
		// apply updates memory at once and writes to disk asynchronously, reporting no failure.
		context.getSharedPreferences("CentauriUnipay", Context.MODE_PRIVATE)
				.edit().putString(key, value).apply();
	}
	
	/**
	 * The int methods have no null-context check; a missing key reads as 0.
	 */
	public static int getPrefInt(Context context, String key) {
		return context.getSharedPreferences("CentauriUnipay",
				Context.MODE_PRIVATE).getInt(key, 0);
	}

	public static void putPrefInt(Context context, String key, int value) {
		context.getSharedPreferences("CentauriUnipay", Context.MODE_PRIVATE)
				.edit().putInt(key, value).apply();
	}
	
	
	/**
	 * Stores a fixed version string under key in the preferences file named sdkName, not the
	 * shared file above.
	 */
	public static void saveVersion(Context context,String sdkName,String key){
		context.getSharedPreferences(sdkName, Context.MODE_PRIVATE).edit().putString(key, "4.06.151").apply();
	}
}
