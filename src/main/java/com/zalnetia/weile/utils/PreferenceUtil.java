/*
 * Reads and writes single values in the private weile_preference file. Each call fetches the
 * SharedPreferences again, and writes use commit, which writes to disk synchronously before
 * returning.
 */
package com.zalnetia.weile.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** 杂项开关的 SharedPreferences（文件 weile_preference） */
public class PreferenceUtil {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("weile_preference", Context.MODE_PRIVATE);
	}

	/** 没有存过时为 false */
	public static boolean getBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		// defValue is returned when the key was never stored, including null when null is passed.
		return prefs(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}
}
