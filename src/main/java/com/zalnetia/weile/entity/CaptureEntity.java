/*
 * Read-only pairing of the decoded QR text with the bitmap it came from, both fixed at
 * construction.
 */
package com.zalnetia.weile.entity;

import android.graphics.Bitmap;

/**
 * 一次二维码识别的结果
 */
public class CaptureEntity {
	private String result; // 扫描出的文本
	private Bitmap bitmap; // 被扫描的图片

	public CaptureEntity(String result, Bitmap bitmap) {
		this.result = result;
		this.bitmap = bitmap;
	}

	public String getResult() {
		return result;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

}
