package com.zalnetia.weile.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zalnetia.weile.entity.SpecialOrderCountEntity;

/**
 * 我的店铺: shows the order counts ShopInfoCallback hands over (what 1, obj the counts) on each
 * order entry; an entry without orders shows no count. A failed load (what 2) keeps what is shown.
 */
class ShopHandler extends Handler {

	private final ShopMyShop activity;

	ShopHandler(ShopMyShop activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 1 || !(msg.obj instanceof SpecialOrderCountEntity)) {
			return;
		}
		SpecialOrderCountEntity counts = (SpecialOrderCountEntity) msg.obj;
		showCount(activity.pendingPayCount, counts.createOrderStatus);
		showCount(activity.paymentInCount, counts.payedingOrderStatus);
		showCount(activity.toBeShipCount, counts.payedOrderStatus);
		showCount(activity.uponReceiptCount, counts.sendOrderStatus);
		showCount(activity.completedCount, counts.commentOrderStatus);
		showCount(activity.refundCount, counts.drawbackStatus);
	}

	private static void showCount(TextView view, int count) {
		if (view == null) {
			return;
		}
		if (count > 0) {
			view.setText(String.valueOf(count));
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}
}
