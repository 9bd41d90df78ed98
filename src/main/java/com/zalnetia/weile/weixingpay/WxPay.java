/* Stand-in for the WeChat pay client (com.tencent.mm.sdk): this build has no WeChat client, so a
 * payment never succeeds. WxPay answers at once with the broadcast the app listens for
 * ("com.zalnetia.weile.WEI_XING_PAY", pay_code "-1" = WeChat unavailable); the order stays unpaid. */
package com.zalnetia.weile.weixingpay;

import android.content.Context;
import android.content.Intent;

import com.zalnetia.weile.utils.LogUitl;

public class WxPay {

	public static final String ACTION_PAY_RESULT = "com.zalnetia.weile.WEI_XING_PAY";

	public WxPay(Context context, PayOrder order) {
		LogUitl.SystemOut("微信支付不可用，订单 " + (order == null ? "" : order.getOutTradeNo()) + " 未付款");
		Intent result = new Intent(ACTION_PAY_RESULT);
		result.putExtra("pay_code", "-1");
		context.sendBroadcast(result);
	}
}
