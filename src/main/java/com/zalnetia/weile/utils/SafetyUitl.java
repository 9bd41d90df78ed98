/*
 * Parses numeric strings with surrounding whitespace trimmed. On null or unparsable input it
 * returns a default (0 unless one is given) and does not throw.
 */
package com.zalnetia.weile.utils;

/** 安全的数字转换：解析失败时返回默认值 */
public class SafetyUitl {

	public static int tryInt(String value) {
		return tryInt(value, 0);
	}

	public static int tryInt(String value, int defValue) {
		if (value == null) {
			return defValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			// Decimal text falls back to double parsing and is truncated toward zero: "3.9" gives
			// 3 and "-2.5" gives -2. Values beyond int range are clamped to Integer.MAX_VALUE or
			// MIN_VALUE by the cast.
			try {
				return (int) Double.parseDouble(value.trim());
			} catch (NumberFormatException e2) {
				return defValue;
			}
		}
	}

	public static long tryLong(String value) {
		if (value == null) {
			return 0L;
		}
		try {
			// There is no decimal fallback here, unlike tryInt, so "3.0" gives 0.
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	/**
	 * Same result as tryLong.
	 */
	public static long trylong(String value) {
		return tryLong(value);
	}

	public static double trydouble(String value) {
		return trydouble(value, 0d);
	}

	public static double trydouble(String value, double defValue) {
		if (value == null) {
			return defValue;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}
}
