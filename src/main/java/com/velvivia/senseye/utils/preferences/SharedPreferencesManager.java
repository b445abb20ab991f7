/*
 * Static helpers that read and write the default SharedPreferences of the given context and keep
 * no state of their own. Setters write synchronously with commit and return its success flag, and
 * a null value removes the key instead of storing it. Readers fall back to null or to a default
 * the caller gives when the key is absent.
 */
package com.velvivia.senseye.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesManager {

	public static final String IS_FIRST_APPEARANCE = "IS_FIRST_APPEARANCE";
	public static final String VERSION_NAME = "versionName";
	public static final String TOKEN = "token";

	public static boolean setStringValue(Context context, String key,
			String value) {

		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		if (value != null) {
			editor.putString(key, value);
		} else {
			editor.remove(key);
		}
		// commit blocks until the write is stored and reports success, unlike apply.
		return editor.commit();
	}

	public static String getStringValue(Context context, String key) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(key, null);
	}

	public static String getStringValue(Context context, String key,
			String defaultValue) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(key, defaultValue);
	}

	public static boolean setBooleanValue(Context context, String key,
			Boolean value) {

		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		if (value != null) {
			editor.putBoolean(key, value);
		} else {
			editor.remove(key);
		}
		return editor.commit();
	}

	public static boolean getBooleanValue(Context context, String key,
			boolean defaultValue) {

		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(key, defaultValue);
	}

	public static boolean existsKey(Context context, String key) {

		return PreferenceManager.getDefaultSharedPreferences(context).contains(
				key);
	}

	/**
	 * Returns null when no token has been stored, because the two-argument reader defaults to
	 * null.
	 */
	public static String getAuthToken(Context context) {
		return SharedPreferencesManager.getStringValue(context, TOKEN);
	}

}
