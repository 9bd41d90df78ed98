package com.zalnetia.weile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** 位图读取、保存与圆角 */
public class BitmapUtil {

	/** 读资源图片（RGB_565 节省内存） */
	public static Bitmap getBitMapFromResources(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(context.getResources(), resId, opt);
	}

	private static int sampleSize(BitmapFactory.Options opt, int reqWidth, int reqHeight) {
		int size = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return size;
		}
		while (opt.outWidth / (size * 2) >= reqWidth && opt.outHeight / (size * 2) >= reqHeight) {
			size *= 2;
		}
		return size;
	}

	/** 从文件读出不小于 width x height 的缩小图，读不到返回 null */
	public static Bitmap getBitmapFromDisk(String path, int width, int height) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		opt.inSampleSize = sampleSize(opt, width, height);
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opt);
	}

	/** 把图片缩到宽高都不超过 1000 像素后读出 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		if (path == null || !new File(path).exists()) {
			throw new IOException("no image file: " + path);
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int size = 1;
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
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (recycle) {
				bitmap.recycle();
			}
		}
	}

	/** 圆角图片，圆角半径为短边的 1/10 */
	public static Bitmap toRoundCorner(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, w, h);
		float r = Math.min(w, h) / 10f;
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), r, r, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return out;
	}
}
