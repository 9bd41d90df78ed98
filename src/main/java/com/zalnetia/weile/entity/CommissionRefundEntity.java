/*
 * Details of one commission refund, filled by Gson and read-only. Times are millisecond values
 * stored as strings that callers must parse, while money is a long and the state, level and isUp
 * codes are ints.
 */
package com.zalnetia.weile.entity;

/**
 * 一笔佣金返还的详情（由 Gson 解析）
 */
public class CommissionRefundEntity {
	private String merchantName;
	private String marketingName; // 营销活动名称
	private int state; // 0 未消费 1 已消费
	private String image; // 获得人头像
	private String shareMemberName; // 分享人
	private String shareTime; // 分享时间（毫秒）
	/**
	 * Levels run from 1 to 4, from ordinary up to gold, so a larger number means a higher level.
	 */
	private int shareLevel; // 分享人等级 1 普通 2 铜 3 银 4 金
	private String memberName; // 获得人
	private String addTime; // 获得时间（毫秒）
	private String useTime; // 使用时间（毫秒）
	private long money; // 佣金
	private int isUp; // 0 不显示 1 显示上级佣金

	public String getMerchantName() {
		return merchantName;
	}

	public String getMarketingName() {
		return marketingName;
	}

	public int getState() {
		return state;
	}

	public String getImage() {
		return image;
	}

	public String getShareMemberName() {
		return shareMemberName;
	}

	public String getShareTime() {
		return shareTime;
	}

	public int getShareLevel() {
		return shareLevel;
	}

	public String getMemberName() {
		return memberName;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getUseTime() {
		return useTime;
	}

	public long getMoney() {
		return money;
	}

	public int getIsUp() {
		return isUp;
	}

}
