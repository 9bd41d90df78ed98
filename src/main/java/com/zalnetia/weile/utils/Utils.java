/*
 * Returns the current time formatted as MM-dd HH:mm through DateUtil.
 */
package com.zalnetia.weile.utils;

import android.content.Context;

/** 杂项 */
public class Utils {

	/** 当前时间 MM-dd HH:mm，用作"最后刷新"时间 */
	public static String getTime(Context context) {
		return DateUtil.getCurrentDate("MM-dd HH:mm");
	}
}
