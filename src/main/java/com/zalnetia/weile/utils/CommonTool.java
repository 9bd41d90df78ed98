/*
 * Sets TextView text safely and formats distances and popularity counts for display.
 */
package com.zalnetia.weile.utils;

import android.widget.TextView;

/** 常用显示工具 */
public class CommonTool {

	/** 设置文字，null 显示为空 */
	public static void setTextViewContent(TextView view, CharSequence content) {
		if (view == null) {
			return;
		}
		view.setText(content == null ? "" : content);
	}

	/** 距离（米）显示为 "500m" 或 "1.2km"；不是数字时原样返回 */
	public static String getDistanceString(String distance) {
		if (distance == null) {
			return "";
		}
		try {
			double meters = Double.parseDouble(distance.trim());
			if (meters < 1000) {
				// Under 1000 meters the value is rounded to whole meters, so 499.6 becomes "500m".
				// From 1000 up it is divided by 1000 and rounded to one place by PriceUtil, so
				// 1234 becomes about 1.2 followed by km.
				return (int) Math.round(meters) + "m";
			}
			return PriceUtil.round(meters / 1000, 1) + "km";
		} catch (NumberFormatException e) {
			return distance;
		}
	}

	/** 热度：一万以上显示为 "1.2万" */
	public static String getHotString(String hot) {
		if (hot == null) {
			return "0";
		}
		try {
			long value = Long.parseLong(hot.trim());
			if (value >= 10000) {
				// From 10000 up, the count is divided by 10000 and rounded to one place by
				// PriceUtil, so 12345 becomes about 1.2 followed by 万.
				return PriceUtil.round(value / 10000.0, 1) + "万";
			}
			return String.valueOf(value);
		} catch (NumberFormatException e) {
			return hot;
		}
	}
}
