/*
 * Holds the two strings a card or coupon encodes, one for the barcode and one for the QR code.
 * Each is set and read on its own.
 */
package com.zalnetia.weile.entity;

/**
 * 卡券的条形码/二维码内容
 */
public class CodeEntity {
	private String barCodeKey; // 条形码内容
	private String qrCodeKey; // 二维码内容

	public String getBarCodeKey() {
		return barCodeKey;
	}

	public void setBarCodeKey(String barCodeKey) {
		this.barCodeKey = barCodeKey;
	}

	public String getQrCodeKey() {
		return qrCodeKey;
	}

	public void setQrCodeKey(String qrCodeKey) {
		this.qrCodeKey = qrCodeKey;
	}

}
