/*
 * One card or coupon in the card-pack list, parsed by Gson from a cards array and read through
 * getters. Only pinying and isSelect can change after parsing: pinying is a public field and
 * isSelect has a setter.
 */
package com.zalnetia.weile.entity;

/**
 * 卡包列表中的一张卡或券（由 Gson 从 cards 数组解析）
 */
public class CardPack_Entity {
	/** 商家名称拼音，按首字母排序时使用 */
	public String pinying;

	private String memberMcardId; // 用户会员卡ID
	private String memberCouponId; // 用户优惠券ID
	private String memberCashCouponId; // 用户现金券ID
	private String merchantId;
	private String merchantName;
	private String merchantType; // 2 连锁 3 多店通用
	private String logoUrl;
	private String cardName;
	private String cardValue; // 面额
	private String amount; // 余额
	private String no; // 卡号/券号
	/**
	 * Stored as a string, so the unusable check compares text against "3", "4" and "5".
	 */
	private String state; // 3、4、5 为不可用状态
	private String reviewState; // 0 未评价
	private String expireTime; // 过期时间
	private String isLend;
	private String isBorrow;
	/**
	 * Nothing here clears the flag on other items, so a single-selection list must reset the
	 * previously selected item itself.
	 */
	private boolean isSelect; // 列表中是否被选中

	public String getMemberMcardId() {
		return memberMcardId;
	}

	public String getMemberCouponId() {
		return memberCouponId;
	}

	public String getMemberCashCouponId() {
		return memberCashCouponId;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getMerchantType() {
		return merchantType;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getCardName() {
		return cardName;
	}

	public String getCardValue() {
		return cardValue;
	}

	public String getAmount() {
		return amount;
	}

	public String getNo() {
		return no;
	}

	public String getState() {
		return state;
	}

	public String getReviewState() {
		return reviewState;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public String getIsLend() {
		return isLend;
	}

	public String getIsBorrow() {
		return isBorrow;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

}
