package com.zalnetia.weile.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 居民身份证号校验 */
public class IdcardUtil {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	/**
	 * 18 位号码校验出生日期与末位校验码；15 位旧号码只校验出生日期
	 */
	public static boolean isIdcard(String id) {
		if (id == null) {
			return false;
		}
		id = id.trim().toUpperCase();
		if (id.matches("\\d{15}")) {
			return validDate("19" + id.substring(6, 12));
		}
		if (!id.matches("\\d{17}[0-9X]")) {
			return false;
		}
		if (!validDate(id.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CODES[sum % 11] == id.charAt(17);
	}

	private static boolean validDate(String yyyyMMdd) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		f.setLenient(false);
		try {
			Date d = f.parse(yyyyMMdd);
			return d.getTime() <= System.currentTimeMillis();
		} catch (ParseException e) {
			return false;
		}
	}
}
