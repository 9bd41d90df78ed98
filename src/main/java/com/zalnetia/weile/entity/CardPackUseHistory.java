/*
 * One consumption record of a card or coupon, filled by Gson and read-only. Every field, including
 * the amounts and flags, is kept as a string.
 */
package com.zalnetia.weile.entity;

/**
 * 卡券的一条消费记录（由 Gson 解析）
 */
public class CardPackUseHistory {
	private String id;
	private String createTime;
	private String approvalTime; // 确认时间
	/**
	 * Money amounts are in 厘, a thousandth of a yuan, so 12500 reads as 12.5 yuan. For count-based
	 * cards the same field holds a number of uses instead.
	 */
	private String consumeAmount; // 卡内消费金额（厘）或次数
	private String consumeAmountCash; // 现金消费金额（厘）
	private String useMerchantName; // 交易门店
	private String integral; // 获得积分
	private String isMenu; // 1 点菜消费
	private String menuMessage;
	private String approvalState;
	private String approvalResult; // 1 已确认
	private String reviewState; // 0 未评价 1 已评价

	public String getId() {
		return id;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getApprovalTime() {
		return approvalTime;
	}

	public String getConsumeAmount() {
		return consumeAmount;
	}

	public String getConsumeAmountCash() {
		return consumeAmountCash;
	}

	public String getUseMerchantName() {
		return useMerchantName;
	}

	public String getIntegral() {
		return integral;
	}

	public String getIsMenu() {
		return isMenu;
	}

	public String getMenuMessage() {
		return menuMessage;
	}

	public String getApprovalState() {
		return approvalState;
	}

	public String getApprovalResult() {
		return approvalResult;
	}

	public String getReviewState() {
		return reviewState;
	}

}
