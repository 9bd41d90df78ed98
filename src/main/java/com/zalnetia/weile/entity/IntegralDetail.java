/*
 * A bean for one block of a points-product detail whose content is read as text or as an image
 * address depending on type.
 */
package com.zalnetia.weile.entity;

/**
 * 积分商品详情中的一段（文字或图片）
 */
public class IntegralDetail {
	private String type; // "text" 为文字，否则 content 为图片地址
	/**
	 * Holds either the text itself or the image address, depending on type.
	 */
	private String content;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
