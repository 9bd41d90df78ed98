/*
 * Holds one line of an order, combining server data that Gson writes into the private fields with
 * public fields that other code fills afterwards, such as the seller's uuid, name and delivery
 * fee, the copied operate time and the user's review. Most private fields have only getters;
 * setUnit and setRefundAmount are the only setters, so unit and refundAmount are the parsed values
 * callers may override. The class is Serializable so a whole order item can travel in an Intent.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

/**
 * 订单中的一件商品（由 Gson 随订单解析，经 Intent 传递）
 */
@SuppressWarnings("serial")
public class GoodsListEntity implements Serializable {
	/** 商家客服账号 */
	public String uuid;
	/** 商家名称 */
	public String sellerName;
	/** 运费 */
	public double deliverFee;
	/** 订单的操作时间（由订单列表抄写过来） */
	public String operateTime;
	/** 评价等级 3 好评 2 中评 1 差评 */
	public int commentType;
	/** 用户填写的评价内容 */
	public String userCommentText;

	private String gid; // 商品ID
	private String orderItemId; // 订单项ID
	private String productItemId; // 规格ID
	private String providerId; // 供应商ID
	private String icon;
	private String desc; // 商品描述
	private String itemdesc; // 规格描述
	private String unit; // 单位
	private double price; // 单价
	/**
	 * The quantity is text while price and totlePrice are numbers, so num must be converted before
	 * any arithmetic with them.
	 */
	private String num; // 数量
	private double totlePrice; // 总价
	/**
	 * isComment and isRefundFee are strings, so comparisons must be made against text such as "0",
	 * not numbers.
	 */
	private String isComment; // 0 未评价
	private int refundStatus; // 0 未退款
	private int refundFlow; // 退款流程状态
	private double refundAmount; // 可退金额
	private String refundPrice; // 申请退款的金额（元的文本）
	private String outRefundAmount; // 退到现金账户的金额
	private String sysRefundAmount; // 退到微乐账户的金额
	private String isRefundFee; // 是否退运费
	private String sellerMessage; // 卖家留言
	private String address; // 退货地址
	private String name; // 退货联系人
	private String phone; // 退货联系电话

	public String getGid() {
		return gid;
	}

	public String getOrderItemId() {
		return orderItemId;
	}

	public String getProductItemId() {
		return productItemId;
	}

	public String getProviderId() {
		return providerId;
	}

	public String getIcon() {
		return icon;
	}

	public String getDesc() {
		return desc;
	}

	public String getItemdesc() {
		return itemdesc;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getPrice() {
		return price;
	}

	public String getNum() {
		return num;
	}

	public double getTotlePrice() {
		return totlePrice;
	}

	public String getIsComment() {
		return isComment;
	}

	public int getRefundStatus() {
		return refundStatus;
	}

	public int getRefundFlow() {
		return refundFlow;
	}

	public double getRefundAmount() {
		return refundAmount;
	}

	public String getRefundPrice() {
		return refundPrice;
	}

	public void setRefundAmount(double refundAmount) {
		this.refundAmount = refundAmount;
	}

	public String getOutRefundAmount() {
		return outRefundAmount;
	}

	public String getSysRefundAmount() {
		return sysRefundAmount;
	}

	public String getIsRefundFee() {
		return isRefundFee;
	}

	public String getSellerMessage() {
		return sellerMessage;
	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

}
