/*
 * One card or coupon in the user's card pack, filled through setters. cardStyle picks the coupon
 * or card layout, and cardType is read against that style, so the same type number means a
 * different kind depending on cardStyle.
 */
package com.zalnetia.weile.entity;

/**
 * 我的卡包中的一张卡或券
 */
public class CardPackEntity {
	private int cardId; // 卡/券ID
	private int cardMemberId; // 用户持有记录ID
	private String cardName;
	private String cardValue; // 面额文字
	private int cardStyle; // 0 券样式 1 卡样式
	/**
	 * For example, cardStyle 1 with cardType 1 is a vip card, while cardStyle 0 with cardType 1 is
	 * a discount coupon.
	 */
	private int cardType; // 卡：0 普通卡 1 vip卡；券：0 现金券 1 优惠券
	private String no; // 卡号/券号
	private String logoUrl;
	private int state; // 状态

	public void setCardId(int cardId) {
		this.cardId = cardId;
	}

	public int getCardMemberId() {
		return cardMemberId;
	}

	public void setCardMemberId(int cardMemberId) {
		this.cardMemberId = cardMemberId;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getCardValue() {
		return cardValue;
	}

	public void setCardValue(String cardValue) {
		this.cardValue = cardValue;
	}

	public int getCardStyle() {
		return cardStyle;
	}

	public void setCardStyle(int cardStyle) {
		this.cardStyle = cardStyle;
	}

	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
