/*
 * Forwards the app-close event to the offer-wall SDK instance obtained for the given context.
 */
package com.zalnetia.weile.utils;

import android.content.Context;

import com.ralvatro.offer.sdk.YjfSDK;

/** 积分墙 */
public class OfferwallUtil {

	/** 应用退出时通知积分墙 SDK */
	public static void clean(Context context) {
		YjfSDK.getInstance(context, null).recordAppClose();
	}
}
