/*
 * Mutable holder of three string fields, each with a plain getter and setter; nothing is validated
 * or converted, so total_fee keeps whatever text was set.
 */
package com.zalnetia.weile.weixingpay;

/***
 * 微信支付需要用到的实体类
 *
 */
public class WXPayEntity {

	private String out_trade_no;
	private String bodyContent;
	private String total_fee;

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getBodyContent() {
		return bodyContent;
	}

	public void setBodyContent(String bodyContent) {
		this.bodyContent = bodyContent;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}

}
