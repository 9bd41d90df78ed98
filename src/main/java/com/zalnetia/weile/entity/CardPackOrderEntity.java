/*
 * One card or coupon order, parsed by Gson from an orders array and passed between screens as a
 * Serializable Intent extra. Most fields are read-only; only cardValue and price have setters, so
 * a screen can overwrite those two displayed values after parsing. Money-like fields are strings,
 * while state, source, quantity and complaintState are ints, so the payload must supply numbers
 * for those.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

/**
 * 卡券订单（由 Gson 从 orders 数组解析，经 Intent 传递）
 */
@SuppressWarnings("serial")
public class CardPackOrderEntity implements Serializable {
	private String orderId; // 订单号
	/**
	 * Three different codes all mean in progress, so a check for an active order has to test 1, 3
	 * and 4 rather than a single value.
	 */
	private int state; // 1、3、4 交易中 2 已取消 5 交易完成
	private int source; // 订单来源
	/**
	 * Unlike state, type is a string, so it is compared as text, e.g. "1" rather than 1.
	 */
	private String type; // 1 计次 2 面值
	private String merchantId;
	private String merchantName;
	private String merchantType;
	private String cardId;
	private String cardName;
	private String cardValue; // 面额
	private String comboName; // 套餐名称
	private String memberCardNo; // 充值的会员卡卡号
	private String description;
	private String effectiveDate;
	private String price; // 单价
	private int quantity; // 数量
	/**
	 * Its meaning follows type: a number of uses when type is "1", and a face value when type is
	 * "2".
	 */
	private String amount; // 计次值/面值
	private String createTime;
	private String finishTime;
	/**
	 * A string flag where only "1" marks that sysPrice holds an amount already paid.
	 */
	private String isEnableSyspay; // 是否使用了乐币支付 1 是
	private String sysPrice; // 已支付的乐币
	private String outerpayId; // 第三方交易号
	private String outerpayType; // 第三方支付类型
	private String vouchersId; // 代金券ID
	private String vouchersMoney; // 代金券面值
	private String vouchersName;
	private String complaintId; // 投诉ID
	private int complaintState; // 投诉状态

	public String getOrderId() {
		return orderId;
	}

	public int getState() {
		return state;
	}

	public int getSource() {
		return source;
	}

	public String getType() {
		return type;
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

	public String getCardId() {
		return cardId;
	}

	public String getCardName() {
		return cardName;
	}

	public String getCardValue() {
		return cardValue;
	}

	public void setCardValue(String cardValue) {
		this.cardValue = cardValue;
	}

	public String getComboName() {
		return comboName;
	}

	public String getMemberCardNo() {
		return memberCardNo;
	}

	public String getDescription() {
		return description;
	}

	public String getEffectiveDate() {
		return effectiveDate;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getAmount() {
		return amount;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public String getIsEnableSyspay() {
		return isEnableSyspay;
	}

	public String getSysPrice() {
		return sysPrice;
	}

	public String getOuterpayId() {
		return outerpayId;
	}

	public String getOuterpayType() {
		return outerpayType;
	}

	public String getVouchersId() {
		return vouchersId;
	}

	public String getVouchersMoney() {
		return vouchersMoney;
	}

	public String getVouchersName() {
		return vouchersName;
	}

	public String getComplaintId() {
		return complaintId;
	}

	public int getComplaintState() {
		return complaintState;
	}

}
