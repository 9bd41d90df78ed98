/*
 * A plain mutable holder: each setter stores its argument unchanged with no checks, so a field
 * stays null until it is set.
 */
package com.zalnetia.weile.weixingpay;

/**
 * 微信支付的订单：商品描述、商户订单号、金额（分，文本）。WxPay 据此发起支付。
 */
public class PayOrder {

	private String body;
	private String outTradeNo;
	/**
	 * Kept as text, so no arithmetic or range check happens here.
	 */
	private String totalFee;

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}
}
