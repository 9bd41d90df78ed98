/*
 * Turns an Android Bitmap into the one-byte-per-pixel grey array that zxing decodes. Every value
 * is computed once in the constructor; getRow and getMatrix only read that array.
 */
package com.zalnetia.weile.Zxing.decoding;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * A picture as zxing reads it: the grey level of every pixel.
 */
public class BitmapLuminanceSource extends LuminanceSource {

	private final byte[] luminances;

	public BitmapLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		luminances = new byte[width * height];
		// The three weights add up to 1024, so shifting right by 10 divides that back out: a white
		// pixel gives (255*1024)>>10 = 255.
		for (int i = 0; i < pixels.length; i++) {
			int r = (pixels[i] >> 16) & 0xff;
			int g = (pixels[i] >> 8) & 0xff;
			int b = pixels[i] & 0xff;
			// 0.299 R + 0.587 G + 0.114 B
			luminances[i] = (byte) ((r * 306 + g * 601 + b * 117) >> 10);
		}
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		int width = getWidth();
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		// Rows lie end to end, so row y starts at y*width: with width 4, y 2 copies entries 8 to
		// 11.
		System.arraycopy(luminances, y * width, row, 0, width);
		return row;
	}

	@Override
	public byte[] getMatrix() {
		return luminances;
	}
}
