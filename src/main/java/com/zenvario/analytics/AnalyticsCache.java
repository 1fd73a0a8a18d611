/*
 * Stores and reads string values in one private SharedPreferences file shared by the install and
 * launch analytics classes, whose key prefixes keep their entries apart.
 */
package com.zenvario.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public class AnalyticsCache {
	private static final String PREFERENCES_FILE = "AEAnalyticsCache";

	public static void saveToCache(Context context, String key, String value) {
		SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, value);
		// commit writes to disk synchronously before returning.
		editor.commit();
	}

	public static String getFromCache(Context context, String key) {
		// A missing key, or any exception such as a null context, yields the empty string.
		String s = "";
		try {
			SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
			s = sharedPref.getString(key, "");

		} catch (Exception ex) {
		}
		return s;
	}

}
