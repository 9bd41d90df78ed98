package com.zalnetia.weile.specialty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.RefundmentApply;
import com.zalnetia.weile.activity.RefundmentState;
import com.zalnetia.weile.activity.ReturnGood_Help;
import com.zalnetia.weile.activity.SpecialOrderListActivity;
import com.zalnetia.weile.activity.ToBeShipOrderDetailActivity;
import com.zalnetia.weile.entity.GoodsListEntity;
import com.zalnetia.weile.entity.OrderList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.backend.SpecialtyActions;

/** Issue 9, job 3: applying for a refund from the order detail; a refund of an unpaid order is refused. */
public class RefundTest extends SpecialtyTestBase {

	static RefundmentApply fillAndSubmit(Intent apply) {
		RefundmentApply screen = Robolectric.buildActivity(RefundmentApply.class, apply).setup().get();
		screen.findViewById(R.id.rb_refund).performClick();
		((EditText) screen.findViewById(R.id.ed_reason)).setText("不想要了");
		screen.findViewById(R.id.btn_submit).performClick();
		return screen;
	}

	@Test
	public void refundOfAPaidOrderFromItsDetail() {
		String memberId = registerAndLogin("13700000081", "123456");
		shop().addAddress(memberId, "周八", "13900006666", "350000", "350100", "350102", "南门兜5号");
		final SpecialtyActions.Order order = shop().placeOrder(memberId, "1006", "100601", 2);
		shop().markPaid(order.orderId);

		SpecialOrderListActivity orders = SpecialOrderListTest.openOrders();
		ExpandableListView list = SpecialOrderListTest.allOrders(orders, 1);
		View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		Intent detailIntent = nextStarted(orders, ToBeShipOrderDetailActivity.class);
		ToBeShipOrderDetailActivity detail = Robolectric.buildActivity(ToBeShipOrderDetailActivity.class, detailIntent)
				.setup().get();
		ListView goods = detail.findViewById(R.id.lv_order_detail);
		View goodsRow = goods.getAdapter().getView(goods.getHeaderViewsCount(), null, goods);
		goodsRow.findViewById(R.id.btn_refundment_request).performClick();

		// the first refund shows the help page first
		Intent help = nextStarted(detail, ReturnGood_Help.class);
		ReturnGood_Help helpPage = Robolectric.buildActivity(ReturnGood_Help.class, help).setup().get();
		helpPage.findViewById(R.id.btn_refund_next).performClick();
		RefundmentApply apply = fillAndSubmit(nextStarted(helpPage, RefundmentApply.class));
		assertTrue(waitFor(() -> order.lines.get(0).refundFlow == 1, 10000));
		assertEquals("9", order.status);
		assertEquals(90.0, order.lines.get(0).refundAmount, 0.001);
		nextStarted(apply, RefundmentState.class);
	}

	@Test
	public void aRefundOfAnUnpaidOrderIsRefused() {
		String memberId = registerAndLogin("13700000082", "123456");
		shop().addAddress(memberId, "吴九", "13900007777", "350000", "350100", "350102", "南门兜6号");
		final SpecialtyActions.Order order = shop().placeOrder(memberId, "1006", "100601", 1);

		SpecialOrderListActivity orders = SpecialOrderListTest.openOrders();
		ExpandableListView list = SpecialOrderListTest.allOrders(orders, 1);
		GoodsListEntity goods = ((OrderList) list.getExpandableListAdapter().getGroup(0)).getGoodsList().get(0);
		fillAndSubmit(new Intent().putExtra("GoodsListEntity", goods));
		assertTrue(waitFor(() -> "订单未付款，不能申请退款".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(0, order.lines.get(0).refundFlow);
		assertEquals("1", order.status);
	}
}
