/*
 * Two order tallies for a merchant, filled by Gson and exposed only through getters.
 */
package com.zalnetia.weile.entity;

/**
 * 商家卡券订单数量（由 Gson 解析）
 */
public class CardPackOrderCount {
	private int createCount; // 已创建（未支付）的订单数
	private int paymentCount; // 已支付的订单数

	public int getCreateCount() {
		return createCount;
	}

	public int getPaymentCount() {
		return paymentCount;
	}

}
