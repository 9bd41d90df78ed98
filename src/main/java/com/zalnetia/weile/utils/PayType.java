/*
 * Maps a payment result code to the text shown to the user. A code without a case, such as 7000,
 * reads "支付失败(7000)".
 */
package com.zalnetia.weile.utils;

/** 支付结果码的提示文字（支付宝客户端的 resultStatus 及其他失败码） */
public class PayType {

	public static String getName(int code) {
		switch (code) {
		case 9000:
			return "支付成功";
		case 8000:
			return "支付结果确认中";
		case 4000:
			return "支付失败";
		case 5000:
			return "重复请求";
		case 6001:
			return "用户取消了支付";
		case 6002:
			return "网络连接出错";
		case 6004:
			return "支付结果未知，请查询订单状态";
		default:
			return "支付失败(" + code + ")";
		}
	}
}
