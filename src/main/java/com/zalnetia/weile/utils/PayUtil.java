/*
 * Payment entry points that report the outcome at once without opening any payment app. payOrder
 * answers through the caller's handler, just as a real result would, and payUnionPayOrder only
 * shows a toast.
 */
package com.zalnetia.weile.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zalnetia.weile.entity.PayOrderEntity;

/**
 * 第三方支付入口。本构建没有支付宝、银联客户端，支付一律不成功：
 * 支付宝支付给 Handler 回 4000（支付失败），银联支付只提示不可用，订单保持未付款。
 */
public class PayUtil {

	/** 支付宝：结果以 resultStatus 作为消息号发给 handler（9000 为成功） */
	public static void payOrder(Activity activity, PayOrderEntity order, final Handler handler) {
		// A null order logs an empty order number. The handler is dereferenced below, so it must
		// not be null.
		LogUitl.SystemOut("支付宝支付不可用，订单 " + (order == null ? "" : order.getOut_trade_no()) + " 未付款");
		// what is 4000, so PayType.getName(msg.what) yields "支付失败", and obj carries the reason
		// text.
		Message msg = handler.obtainMessage(4000, "支付宝支付不可用");
		handler.sendMessage(msg);
	}

	/** 银联：tn 为银联交易流水号 */
	public static void payUnionPayOrder(Activity activity, String tn) {
		LogUitl.SystemOut("银联支付不可用，交易 " + tn + " 未付款");
		Toast.makeText(activity, "银联支付不可用", Toast.LENGTH_SHORT).show();
	}
}
