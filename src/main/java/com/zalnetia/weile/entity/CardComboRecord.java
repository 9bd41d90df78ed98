/*
 * Read-only record of one recharge order. Gson fills the private fields by name from each orders
 * item, so renaming a field stops that key from being parsed. Amounts and times stay as text, and
 * state is an int code.
 */
package com.zalnetia.weile.entity;

/**
 * 会员卡充值记录（由 Gson 从 orders 数组解析）
 */
public class CardComboRecord {
	private String orderId;
	private String comboName;
	private String price;
	private String rechargeAmount;
	private int state;
	private String createTime;
	private String finishTime;

	public String getOrderId() {
		return orderId;
	}

	public String getComboName() {
		return comboName;
	}

	public String getPrice() {
		return price;
	}

	public String getRechargeAmount() {
		return rechargeAmount;
	}

	public int getState() {
		return state;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getFinishTime() {
		return finishTime;
	}

}
