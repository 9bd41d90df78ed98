/*
 * Draws a Code 128 barcode. Code128Writer encodes the text into a bit matrix of the requested
 * size, and TwoDimensionCodeFactory turns that matrix into a Bitmap.
 */
package com.zalnetia.weile.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.Code128Writer;

/** 一维码（Code 128）图片 */
public class OneCodeUtil {

	/** 生成 width x height 的条形码，内容为空或无法编码时返回 null */
	public static Bitmap createOneCode(String content, int width, int height, Context context) {
		// Empty or null input returns null before encoding, the same result callers get for text
		// that cannot be encoded.
		if (content == null || content.length() == 0) {
			return null;
		}
		try {
			// 内容含 Code 128 不能编码的字符时抛 IllegalArgumentException
			return TwoDimensionCodeFactory.toBitmap(
					new Code128Writer().encode(content, BarcodeFormat.CODE_128, width, height));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}
}
