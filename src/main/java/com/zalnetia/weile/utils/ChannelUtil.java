/*
 * Reads the UMENG_CHANNEL meta-data from the app's manifest and compares it with a wanted channel
 * name, ignoring case.
 */
package com.zalnetia.weile.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** 渠道号：读取清单 meta-data "UMENG_CHANNEL" */
public class ChannelUtil {

	public static final String CHANNEL_KEY = "UMENG_CHANNEL";

	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null && meta.get(CHANNEL_KEY) != null) {
				// String.valueOf also handles meta-data values that the manifest stores as numbers
				// rather than as strings.
				return String.valueOf(meta.get(CHANNEL_KEY));
			}
		} catch (Exception e) {
			LogUitl.LogE("ChannelUtil", "channel unavailable: " + e.getMessage());
		}
		// A missing key or any failed lookup gives the empty string, so isWantedChannel matches
		// only a wanted channel that is itself empty.
		return "";
	}

	public static boolean isWantedChannel(Context context, String channel) {
		return channel != null && channel.equalsIgnoreCase(getChannel(context));
	}
}
