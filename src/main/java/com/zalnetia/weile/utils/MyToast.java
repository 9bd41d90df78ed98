/*
 * Shows short toasts. It returns without showing anything when the context is null or, for the
 * text form, when the message is null, so callers need no checks of their own.
 */
package com.zalnetia.weile.utils;

import android.content.Context;
import android.widget.Toast;

/** 短提示 */
public class MyToast {

	public static void showToast(Context context, String msg) {
		if (context == null || msg == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
