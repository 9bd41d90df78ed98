/*
 * A bean holding the address of one points-product image.
 */
package com.zalnetia.weile.entity;

/**
 * 积分商品的一张图片（由 fastjson 解析）
 */
public class IntegralImages {
	private String url; // 图片地址

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
