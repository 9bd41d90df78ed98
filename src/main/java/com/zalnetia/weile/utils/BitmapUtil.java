/*
 * Loads bitmaps from resources and files, saves them as JPEG and rounds their corners. Sampled
 * decoding, file writing and corner drawing are handed to ImageUtil.
 */
package com.zalnetia.weile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

/** 位图读取、保存与圆角 */
public class BitmapUtil {

	/** 读资源图片（RGB_565 节省内存） */
	public static Bitmap getBitMapFromResources(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel and has no alpha channel, so transparent areas of the
		// resource lose their transparency.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(context.getResources(), resId, opt);
	}

	/** 从文件读出不小于 width x height 的缩小图，读不到返回 null */
	public static Bitmap getBitmapFromDisk(String path, int width, int height) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return ImageUtil.decodeSampled(path, width, height);
	}

	/** 把图片缩到宽高都不超过 1000 像素后读出 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		if (path == null || !new File(path).exists()) {
			throw new IOException("no image file: " + path);
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// This first decode fills only outWidth and outHeight and loads no pixels, so the sample
		// size can be chosen before memory is spent.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int size = 1;
		// Doubles the sample size until both sides fit within 1000. A 3000x2000 image tries 1 and
		// 2, stops at 4, and decodes as 750x500.
		while (opt.outWidth / size > 1000 || opt.outHeight / size > 1000) {
			size *= 2;
		}
		opt.inSampleSize = size;
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opt);
	}

	/** 保存为 JPEG，不回收位图 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		return saveBitmap(bitmap, path, false);
	}

	/** 保存为 JPEG；recycle 为 true 时保存后回收位图 */
	public static boolean saveBitmap(Bitmap bitmap, String path, boolean recycle) {
		if (bitmap == null || path == null) {
			return false;
		}
		boolean saved = ImageUtil.write(bitmap, path, Bitmap.CompressFormat.JPEG, 100);
		// The bitmap is recycled after the write whether or not the save succeeded, so with
		// recycle true the caller must not use the bitmap again.
		if (recycle) {
			bitmap.recycle();
		}
		return saved;
	}

	/** 圆角图片，圆角半径为短边的 1/10 */
	public static Bitmap toRoundCorner(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// A 200x100 bitmap gets a corner radius of 100 / 10 = 10 pixels.
		return ImageUtil.roundCorner(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f);
	}
}
