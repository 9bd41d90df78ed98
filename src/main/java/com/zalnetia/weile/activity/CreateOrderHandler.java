/*
 * Reads and writes SpecialOrderConfirmation's fields directly from handleMessage. Each reply is
 * dispatched on msg.what.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zalnetia.weile.entity.OrderEntity_test;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.utils.MyToast;

/**
 * SpecialOrderConfirmation 提交订单的应答（SpecialUrlUtils.CreateGoodsOrderServiceCart）：
 * 18 订单已创建，扣掉购物车数目后转到付款页并关闭本页；22 带服务端提示；19 请求失败。
 * 每个应答都让确认按钮重新可点。
 */
class CreateOrderHandler extends Handler {

	private final SpecialOrderConfirmation activity;

	CreateOrderHandler(SpecialOrderConfirmation activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// This comes before the switch, so an unknown code or the early return for a null order
		// still re-enables the button.
		activity.confirmButton.setClickable(true);
		switch (msg.what) {
		case 18:
			if (msg.obj == null) {
				MyToast.showToast(activity, "创建订单请求失败");
				return;
			}
			// The cart count is updated first. The payment page gets the seller list, the created
			// order, the address and the total, and is started for result with request code 1.
			activity.updateCartNumber();
			Intent intent = new Intent(activity, OrderPayment.class);
			intent.putExtra("SellersList", activity.goodsAdapter.list);
			intent.putExtra("OrderEntity_test", (OrderEntity_test) msg.obj);
			intent.putExtra("DeliveryAddressEntity", activity.address);
			intent.putExtra("totalPrice", activity.totalPrice);
			activity.startActivityForResult(intent, 1);
			break;
		case 22:
			MyToast.showToast(activity, (String) msg.obj);
			break;
		case 19:
			// Uses the server's text when obj is a YDHData that carries a message; anything else
			// gets the generic network error.
			if (msg.obj instanceof YDHData && ((YDHData) msg.obj).getMsg() != null) {
				MyToast.showToast(activity, ((YDHData) msg.obj).getMsg());
			} else {
				MyToast.showToast(activity, "网络异常，提交订单失败");
			}
			break;
		default:
			break;
		}
	}
}
