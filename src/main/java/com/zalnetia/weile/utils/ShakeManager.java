/*
 * Wraps the system vibrator for a fixed 500 ms buzz. After recycle, vibrator() does nothing.
 */
package com.zalnetia.weile.utils;

import android.content.Context;
import android.os.Vibrator;

/** 摇中时的振动 */
public class ShakeManager {

	/** 振动时长（毫秒） */
	public static final long VIBRATE_MILLIS = 500;

	private Vibrator vibrator;

	public ShakeManager(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void vibrator() {
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_MILLIS);
		}
	}

	/** 停止振动并释放 */
	public void recycle() {
		if (vibrator != null) {
			vibrator.cancel();
			// Nulling the field turns later vibrator() and recycle() calls into no-ops.
			vibrator = null;
		}
	}
}
