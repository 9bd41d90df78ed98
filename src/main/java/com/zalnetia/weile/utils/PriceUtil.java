/*
 * Decimal helpers for prices. Each converts its inputs through their shortest decimal text
 * (Double.toString or Float.toString) before doing BigDecimal math, so 0.1 is treated as exactly
 * 0.1 rather than its binary approximation.
 */
package com.zalnetia.weile.utils;

import java.math.BigDecimal;

/** 价格计算（用 BigDecimal 避免浮点误差） */
public class PriceUtil {

	/** 四舍五入保留 scale 位小数 */
	public static double round(double value, int scale) {
		// Example: round(2.675, 2) gives 2.68, because "2.675" rounds half up; new
		// BigDecimal(2.675) would start from 2.67499… and give 2.67.
		return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** 四舍五入并固定显示 scale 位小数，如 round2(3, 2) = "3.00" */
	public static String round2(double value, int scale) {
		return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	public static float roundFloat(float value, int scale) {
		return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	public static double mul(double a, double b) {
		// Example: mul(0.1, 3) is 0.3, whereas 0.1 * 3 in double arithmetic is
		// 0.30000000000000004.
		return new BigDecimal(Double.toString(a)).multiply(new BigDecimal(Double.toString(b))).doubleValue();
	}

	public static BigDecimal mul(String a, String b) {
		// Inputs are trimmed. A null string throws NullPointerException, and non-numeric text
		// throws NumberFormatException.
		return new BigDecimal(a.trim()).multiply(new BigDecimal(b.trim()));
	}

	public static BigDecimal add(BigDecimal a, BigDecimal b) {
		// Null counts as absent: add(null, b) is b, and add(null, null) is null.
		if (a == null) {
			return b;
		}
		return b == null ? a : a.add(b);
	}
}
