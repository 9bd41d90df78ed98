/*
 * Joins numbered address parts into one place name and turns a numeric region code into an int id.
 * The join is static, while the parse method is reached through a shared instance that get()
 * creates on first use.
 */
package com.zalnetia.weile.utils;

import java.util.Map;
import java.util.TreeMap;

/** 地址与区县编码 */
public class RegionUtils {

	private static RegionUtils instance;

	public static synchronized RegionUtils get() {
		if (instance == null) {
			instance = new RegionUtils();
		}
		return instance;
	}

	/** 省(1)、市(2)、区县(3) 按顺序连成地址，市与省同名时不重复 */
	public static String getAddressName(Map<Integer, String> parts) {
		if (parts == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		String last = null;
		// Copying the parts into a TreeMap walks them by ascending key, so keys 1, 2 and 3 come
		// out as province, city and district whatever order the caller's map uses.
		for (Map.Entry<Integer, String> e : new TreeMap<Integer, String>(parts).entrySet()) {
			String v = e.getValue();
			// A part is skipped only when it equals the part just appended: {1:"A", 2:"A", 3:"B"}
			// gives "AB", but {1:"A", 2:"B", 3:"A"} gives "ABA".
			if (v == null || v.length() == 0 || v.equals(last)) {
				continue;
			}
			sb.append(v);
			last = v;
		}
		return sb.toString();
	}

	/** 行政区编码（adCode，六位数字）转为区县 id；不是数字时为 0 */
	public int parseRegionId(String adCode, String township) {
		if (adCode == null) {
			return 0;
		}
		try {
			// Surrounding spaces are trimmed, so " 110105 " gives 110105; an empty or non-numeric
			// code falls to the catch and gives 0.
			return Integer.parseInt(adCode.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
