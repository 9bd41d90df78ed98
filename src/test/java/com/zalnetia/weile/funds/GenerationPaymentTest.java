package com.zalnetia.weile.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.GenerationPaymentDetail;
import com.zalnetia.weile.activity.MineMainActivity;
import com.zalnetia.weile.activity.OrderPayment;
import com.zalnetia.weile.activity.SpecialOrderListActivity;
import com.zalnetia.weile.fragment.OrderListFragment;

import org.junit.Test;

import stub.backend.SpecialtyActions;
import stub.backend.Store;

/**
 * An unpaid specialty order, tapped in "my orders" of the Mine tab,
 * opens its payment page (代付) with the order number and the amount to pay.
 */
public class GenerationPaymentTest extends FundsTestBase {

	@Test
	public void anUnpaidOrderOpensItsPaymentPage() {
		Store.User me = login();
		SpecialtyActions shop = SpecialtyActions.of(store());
		shop.addAddress(me.memberId, "王五", "13900003333", "350000", "350100", "350102", "五四路2号");
		SpecialtyActions.Order order = shop.placeOrder(me.memberId, "1002", "100201", 1);

		SpecialOrderListActivity orders = tap(open(MineMainActivity.class), R.id.rl_order_specialty, SpecialOrderListActivity.class);
		OrderListFragment all = null;
		for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
			if (f instanceof OrderListFragment && all == null) {
				all = (OrderListFragment) f;
			}
		}
		final ExpandableListView list = ((PullToRefreshExpandableListView) all.getView()
				.findViewById(R.id.lv_special_order_recyclerview)).getRefreshableView();
		await("the unpaid order", new Condition() {
			@Override
			public boolean holds() {
				return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1;
			}
		}, 10000);
		list.expandGroup(0);
		int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		list.performItemClick(null, position, 0);

		GenerationPaymentDetail detail = next(orders, GenerationPaymentDetail.class);
		awaitText(detail, R.id.generation_tv_orderid, "微乐订单号：" + order.orderId);
		assertTrue(text(detail, R.id.tv_price), text(detail, R.id.tv_price).startsWith("总金额：¥"));
		// the seller's rows: its good, then the summary with the count of goods
		assertTrue(anyContains(rowTexts((ExpandableListView) detail.findViewById(R.id.lv_order_detail)), "共1件商品"));
		assertEquals("1", order.status);
		// below the list, its pay button is there to tap and opens the order's payment
		Button pay = detail.findViewById(R.id.btn_remind_delivery);
		assertTrue(pay.isShown() && pay.getHeight() > 0 && "立即付款".contentEquals(pay.getText()));
		tap(detail, R.id.btn_remind_delivery, OrderPayment.class);
	}
}
