/*
 * Holds one coupon sent in a chat as a plain mutable bean. Each field is written through its
 * setter and read through its getter. Nothing is checked or defaulted beyond Java's 0 for the int
 * fields and null for the rest.
 */
package com.zalnetia.weile.entity;

import java.util.List;

/**
 * 聊天中赠送的卡券信息
 */
public class ImCardMsg {
	private int couponId; // 券ID
	private String couponName;
	private String couponTypeName; // 券类型名称
	private String description;
	private String rule; // 使用规则
	/**
	 * Merchant fields are plain ints, so an unset id or type reads as 0 rather than null.
	 */
	private int merchantId;
	private int merchantType;
	private String cardValue; // 面额
	private String cardType;
	/**
	 * The setter keeps the list reference it is given, so the caller and this bean share one list
	 * and later changes on either side show in both.
	 */
	private List<String> imageInfo; // 图文详情

	public int getCouponId() {
		return couponId;
	}

	public void setCouponId(int couponId) {
		this.couponId = couponId;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getCouponTypeName() {
		return couponTypeName;
	}

	public void setCouponTypeName(String couponTypeName) {
		this.couponTypeName = couponTypeName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public int getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(int merchantId) {
		this.merchantId = merchantId;
	}

	public int getMerchantType() {
		return merchantType;
	}

	public void setMerchantType(int merchantType) {
		this.merchantType = merchantType;
	}

	public void setCardValue(String cardValue) {
		this.cardValue = cardValue;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public List<String> getImageInfo() {
		return imageInfo;
	}

	/**
	 * Stores the reference as is; passing null makes getImageInfo return null.
	 */
	public void setImageInfo(List<String> imageInfo) {
		this.imageInfo = imageInfo;
	}

}
