package com.zalnetia.weile.entity;

/**
 * 会员卡背景模板（由 Gson 解析）
 */
public class CardTemp {
	private String id; // 模板ID
	private String url; // 模板图片地址

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

}
