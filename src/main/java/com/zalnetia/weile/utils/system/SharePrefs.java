/*
 * Reads and writes typed values in one private preferences file. Every call goes through prefs,
 * which remembers the application context of the last non-null context it was given. Later calls,
 * including the overloads without a context, can then pass null. A null call before any context
 * was seen throws.
 */
package com.zalnetia.weile.utils.system;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/** SharedPreferences 读写 */
public class SharePrefs {

	public static final String PREFS_NAME = "weile_prefs";

	/** 最近一次调用带来的应用 Context，供不带 Context 的 set 使用 */
	private static Context appContext;

	private static SharedPreferences prefs(Context context) {
		if (context != null) {
			// Stores the application context rather than the caller, so the static field does not
			// keep an Activity alive.
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
		if (appContext == null) {
			throw new IllegalStateException("SharePrefs used before any Context was given");
		}
		return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String get(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static boolean get(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static int get(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static long get(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	public static void set(Context context, String key, String value) {
		// commit writes synchronously and blocks the caller until the file is saved.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void set(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void set(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void set(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	/**
	 * Relies on a context remembered from an earlier call; before any call it throws.
	 */
	public static void set(String key, boolean value) {
		set((Context) null, key, value);
	}

	public static void set(String key, int value) {
		set((Context) null, key, value);
	}

	public static Set<String> getList(Context context, String key) {
		// An absent key gives null, not an empty set.
		Set<String> set = prefs(context).getStringSet(key, null);
		// 返回副本，调用方可直接修改后再 setList
		return set == null ? null : new HashSet<String>(set);
	}

	public static void setList(Context context, String key, Set<String> values) {
		prefs(context).edit().putStringSet(key, values).commit();
	}
}
