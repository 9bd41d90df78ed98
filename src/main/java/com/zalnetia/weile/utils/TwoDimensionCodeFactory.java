/*
 * Encodes text as a QR code with ZXing and turns the module matrix into a black-on-white ARGB
 * bitmap. A null text, a non-positive size or an encoding error gives null.
 */
package com.zalnetia.weile.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/** 二维码图片 */
public class TwoDimensionCodeFactory {

	/** 生成 width x height 的二维码（UTF-8），失败返回 null */
	public static Bitmap createDimensionCode(String content, int width, int height) {
		if (content == null || width <= 0 || height <= 0) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// Uses a one-module quiet zone, narrower than the library default.
			hints.put(EncodeHintType.MARGIN, 1);
			// The writer scales the code into the requested size, so the matrix is at least width
			// by height.
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			return toBitmap(matrix);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	static Bitmap toBitmap(BitMatrix matrix) {
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Pixels are filled row by row at index y * w + x, so with w = 200 the module at
				// (3, 2) lands at 403.
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		// setPixels copies the filled array in one call rather than setting each pixel.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
