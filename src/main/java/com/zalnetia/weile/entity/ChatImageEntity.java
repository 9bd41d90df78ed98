/*
 * Pairs a chat image's remote address with its local file path, so the viewer screen that receives
 * it as a Serializable extra can show either one.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

/**
 * 聊天中的一张图片，经 Intent 传给图片浏览页
 */
@SuppressWarnings("serial")
public class ChatImageEntity implements Serializable {
	private String imgUrl; // 网络图片地址
	private String savePath; // 本地保存路径

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

}
