package com.zalnetia.weile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalnetia.weile.R;

/** 评分星星 */
public class ImageUtility {

	public static final int STAR_COUNT = 5;

	/**
	 * 在 layout 里排出五颗星：整数部分为满星，小数部分不少于 0.5 时加半星，其余为空星
	 */
	public static void composeStarViewHalf(Context context, LinearLayout layout, float star,
			int fullRes, int emptyRes, int halfRes) {
		if (layout == null) {
			return;
		}
		layout.removeAllViews();
		int full = (int) Math.floor(Math.max(0, Math.min(STAR_COUNT, star)));
		boolean half = full < STAR_COUNT && star - full >= 0.5f;
		for (int i = 0; i < STAR_COUNT; i++) {
			ImageView iv = new ImageView(context);
			if (i < full) {
				iv.setImageResource(fullRes);
			} else if (i == full && half) {
				iv.setImageResource(halfRes);
			} else {
				iv.setImageResource(emptyRes);
			}
			layout.addView(iv);
		}
	}

	/** 在一个 ImageView 上画出 star 颗满星、其余空星（共五颗） */
	public static void commentStarSmall(ImageView imageView, int star) {
		if (imageView == null) {
			return;
		}
		Context context = imageView.getContext();
		Bitmap full = BitmapFactory.decodeResource(context.getResources(), R.drawable.leshang_star_full);
		Bitmap empty = BitmapFactory.decodeResource(context.getResources(), R.drawable.leshang_star_empty);
		if (full == null || empty == null) {
			return;
		}
		int w = full.getWidth();
		Bitmap out = Bitmap.createBitmap(w * STAR_COUNT, full.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		for (int i = 0; i < STAR_COUNT; i++) {
			canvas.drawBitmap(i < star ? full : empty, i * w, 0, null);
		}
		imageView.setImageBitmap(out);
	}
}
