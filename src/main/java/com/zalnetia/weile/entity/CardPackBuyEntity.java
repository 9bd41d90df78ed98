/*
 * Carries the order data for buying a card, coupon or package from the purchase screen to the
 * payment screen. The caller fills it through setters, and being Serializable lets it travel as an
 * Intent extra. Prices are kept as strings, so any arithmetic on them happens in the callers.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

/**
 * 购买卡券时提交订单用的数据，经 Intent 传给支付页
 */
@SuppressWarnings("serial")
public class CardPackBuyEntity implements Serializable {
	private String title; // 标题（商家名称）
	private String shopId;
	private String shopName;
	private String cardId; // 卡/券/套餐ID
	private String usercardId; // 用户持有记录ID
	private String cardName;
	/**
	 * The count is an int, while the prices beside it are strings.
	 */
	private int count; // 购买数量
	private String price; // 单价
	private String normalPrice; // 原价（面额）
	/**
	 * Set apart from price and count and never derived here, so a caller that changes count must
	 * also set this total.
	 */
	private String totlePrice; // 总价
	private String youhuiPrice; // 优惠金额
	private String cardUseNum; // 卡内余额

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getUsercardId() {
		return usercardId;
	}

	public void setUsercardId(String usercardId) {
		this.usercardId = usercardId;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNormalPrice() {
		return normalPrice;
	}

	public void setNormalPrice(String normalPrice) {
		this.normalPrice = normalPrice;
	}

	public String getTotlePrice() {
		return totlePrice;
	}

	public void setTotlePrice(String totlePrice) {
		this.totlePrice = totlePrice;
	}

	public void setYouhuiPrice(String youhuiPrice) {
		this.youhuiPrice = youhuiPrice;
	}

	public void setCardUseNum(String cardUseNum) {
		this.cardUseNum = cardUseNum;
	}

}
