/*
 * Scales a bitmap to fit inside a box while keeping its aspect ratio, and can recycle the source.
 */
package com.zalnetia.weile.utils;

import android.graphics.Bitmap;

/** 位图缩放 */
public class BitmapUtils {

	/** 缩放到不超过 maxWidth x maxHeight，保持比例；recycle 为 true 时回收原图 */
	public static Bitmap scaleBitmap(Bitmap src, int maxWidth, int maxHeight, boolean recycle) {
		if (src == null) {
			return null;
		}
		// The smaller ratio wins so that both sides fit: 400x200 into a 100x100 box gives a scale
		// of 0.25 and an output of 100x50.
		float scale = Math.min((float) maxWidth / src.getWidth(), (float) maxHeight / src.getHeight());
		int w = Math.max(1, Math.round(src.getWidth() * scale));
		int h = Math.max(1, Math.round(src.getHeight() * scale));
		Bitmap out = Bitmap.createScaledBitmap(src, w, h, true);
		// createScaledBitmap can return the source itself when the size does not change, so the
		// source is recycled only when a new bitmap was made.
		if (recycle && out != src) {
			src.recycle();
		}
		return out;
	}
}
