/*
 * Drives the specialty order list under Robolectric against the stub backend. Each test seeds
 * orders for a newly registered member through the shop and card-pack helpers, opens the list,
 * waits for its groups, taps an order's buttons or rows, then checks the order status, voucher or
 * balance the backend holds. openOrders, allOrders and tapOrderButton are static and
 * package-visible so other tests can reuse them. Every wait polls for up to 10000 ms because
 * replies arrive asynchronously, and allOrders is called again after each change, since the group
 * count it waits for is the count the list should show next.
 */
package com.zalnetia.weile.specialty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.OrderPayment;
import com.zalnetia.weile.activity.SpecialOrderListActivity;
import com.zalnetia.weile.activity.ToBeShipOrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.CardPackActions;
import stub.backend.LeShopActions;
import stub.backend.SpecialtyActions;
import stub.backend.Store;

/** The orders by state, opened from the Mine tab; cancel and confirm receipt. */
public class SpecialOrderListTest extends SpecialtyTestBase {

	/** The order list as the Mine tab opens it; its first tab ("全部") loads at once. */
	static SpecialOrderListActivity openOrders() {
		// The intent carries only FLAG_ACTIVITY_CLEAR_TOP, with no component or extras;
		// buildActivity supplies the class.
		Intent intent = new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return Robolectric.buildActivity(SpecialOrderListActivity.class, intent).setup().get();
	}

	/**
	 * Returns the list inside the pull-to-refresh wrapper once its adapter exists and holds
	 * exactly the given number of groups. A caller expecting 2 groups while 3 are loaded gets a
	 * failed assertion after 10000 ms rather than a pass.
	 */
	static ExpandableListView allOrders(SpecialOrderListActivity orders, final int groups) {
		final ExpandableListView list = ((PullToRefreshExpandableListView) orders
				.findViewById(R.id.lv_special_order_recyclerview)).getRefreshableView();
		assertTrue(waitFor(() -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getGroupCount() == groups, 10000));
		return list;
	}

	/** Taps a button of an order's goods row, and "确认" on the dialog it may open. */
	static void tapOrderButton(ExpandableListView list, int group, int button, boolean confirm) {
		// The goods row (child 0 of the group) is built fresh from the adapter rather than taken
		// from the laid-out children, so the group need not be expanded; the click listeners that
		// getChildView binds are what get exercised.
		View row = list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
		row.findViewById(button).performClick();
		if (confirm) {
			// Only the latest dialog is used, so confirm should be true just when this button
			// opens one; with false, no dialog is looked at.
			Dialog dialog = ShadowDialog.getLatestDialog();
			first(dialog.getWindow().getDecorView(), android.widget.Button.class, "确认").performClick();
		}
	}

	@Test
	public void ordersByStateCancelAndConfirmReceipt() {
		String memberId = registerAndLogin("13700000061", "123456");
		SpecialtyActions shop = shop();
		shop.addAddress(memberId, "赵六", "13900004444", "350000", "350100", "350102", "八一七路3号");
		final SpecialtyActions.Order unpaid = shop.placeOrder(memberId, "1005", "100501", 1);
		long now = System.currentTimeMillis();
		// The voucher's validity runs from one minute ago (now - 60000) to one day ahead (now +
		// 86400000), so it is valid when the list loads.
		unpaid.voucher = CardPackActions.of(store()).voucher(memberId, "特产10元抵用券", 10000, 0, 3, now - 60000,
				now + 86400000);
		// The voucher starts out used, so the final check can show that cancelling the order sets
		// its status to 1.
		CardPackActions.Voucher.use(unpaid.voucher);
		final SpecialtyActions.Order shipped = shop.placeOrder(memberId, "1001", "100101", 1);
		// Paid and then shipped, this order is the one awaiting receipt, which the toReceive badge
		// counts.
		shop.markPaid(shipped.orderId);
		shop.ship(shipped.orderId, "顺丰快递", "SF1000001");

		SpecialOrderListActivity orders = openOrders();
		final TextView toPay = orders.findViewById(R.id.special_payment_number);
		final TextView toReceive = orders.findViewById(R.id.special_for_goods_number);
		// The badges read one order to pay (unpaid) and one to receive (shipped).
		assertTrue(waitFor(() -> "1".equals(toPay.getText().toString()) && "1".equals(toReceive.getText().toString()), 10000));
		// the state tabs with their badges sit above the list
		assertTrue(toPay.isShown() && toPay.getHeight() > 0 && orders.findViewById(R.id.tabs).getHeight() > 0);
		// newest first: the shipped order, then the unpaid one
		ExpandableListView list = allOrders(orders, 2);
		// a seller's header row holds no order buttons; the order's goods row does
		assertNull(list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.btn_right));

		// received: the order moves on to the "待评价" list
		tapOrderButton(list, 0, R.id.btn_right, true);
		// The backend's own order object is polled, so this proves the confirmation reached the
		// server, not just the screen.
		assertTrue(waitFor(() -> "6".equals(shipped.status), 10000));
		final TextView toComment = orders.findViewById(R.id.special_completed_number);
		assertTrue(waitFor(() -> "1".equals(toComment.getText().toString()) && "0".equals(toReceive.getText().toString()), 10000));

		// the list drops the received order; the unpaid one left is cancelled, its voucher given back
		list = allOrders(orders, 1);
		// btn_left on the remaining unpaid order is the cancel, confirmed on its dialog.
		tapOrderButton(list, 0, R.id.btn_left, true);
		// Cancelling removes the order from the member's orders, so only the shipped one stays.
		assertTrue(waitFor(() -> shop().member(memberId).orders.size() == 1, 10000));
		assertEquals(shipped.orderId, shop().member(memberId).orders.get(0).orderId);
		assertEquals(1, unpaid.voucher.status());
	}

	/**
	 * The member starts with a balance of 100, as the last assertion shows: paying 81.80 leaves
	 * 18.20.
	 */
	@Test
	public void anUnpaidOrderWithAVoucherIsPaidFromTheListForWhatItShows() {
		Store.User user = OrderConfirmTest.memberWithABalance("13700000062");
		final SpecialtyActions.Order order = shop().placeOrder(user.memberId, "1002", "100201", 2);
		long now = System.currentTimeMillis();
		order.voucher = CardPackActions.of(store()).voucher(user.memberId, "特产10元抵用券", 10000, 0, 3, now - 60000,
				now + 86400000);
		CardPackActions.Voucher.use(order.voucher);

		SpecialOrderListActivity orders = openOrders();
		// No dialog is expected here; btn_right on an unpaid order starts OrderPayment directly.
		tapOrderButton(allOrders(orders, 1), 0, R.id.btn_right, false);
		final OrderPayment pay = Robolectric.buildActivity(OrderPayment.class, nextStarted(orders, OrderPayment.class))
				.setup().get();
		// 2 x 39.90 less 10, and 12 of freight
		await("the order's voucher and total", () -> anyContains(rowTexts(pay.orderListView), "特产10元抵用券")
				&& anyContains(rowTexts(pay.orderListView), "总计：¥81.80") && pay.discountPrice.getDoubleYuanPrice() == 100,
				10000);
		pay.findViewById(R.id.submit_order_form).performClick();
		// Status "2" is read straight from the backend's order after submitting.
		assertTrue(waitFor(() -> "2".equals(order.status), 10000));
		// 100 - 81.8 = 18.2, compared with a 0.001 tolerance because the amounts are doubles.
		assertEquals(100 - 81.8, LeShopActions.balance(user), 0.001);
	}

	@Test
	public void receiptConfirmedInAnOrdersDetailIsThatOrders() {
		String memberId = registerAndLogin("13700000063", "123456");
		SpecialtyActions shop = shop();
		shop.addAddress(memberId, "赵六", "13900004444", "350000", "350100", "350102", "八一七路3号");
		final SpecialtyActions.Order older = shop.placeOrder(memberId, "1001", "100101", 1);
		shop.markPaid(older.orderId);
		shop.ship(older.orderId, "顺丰快递", "SF1000002");
		final SpecialtyActions.Order newer = shop.placeOrder(memberId, "1002", "100201", 1);
		shop.markPaid(newer.orderId);
		shop.ship(newer.orderId, "顺丰快递", "SF1000003");

		// newest first: the older order's goods row opens its detail
		SpecialOrderListActivity orders = openOrders();
		ExpandableListView list = allOrders(orders, 2);
		// Expanding group 1 is needed before getFlatListPosition, because a child of a collapsed
		// group has no flat list position.
		list.expandGroup(1);
		// The item click passes a null view; the list maps the flat position back to group 1,
		// child 0, which is the older order since the newest comes first.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		ToBeShipOrderDetailActivity detail = Robolectric.buildActivity(ToBeShipOrderDetailActivity.class,
				nextStarted(orders, ToBeShipOrderDetailActivity.class)).setup().get();
		// Whatever its id says, this button followed by the 确认 dialog confirms receipt of the
		// order the detail was opened for.
		detail.findViewById(R.id.btn_remind_delivery).performClick();
		first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.Button.class, "确认").performClick();
		assertTrue(waitFor(() -> "6".equals(older.status), 10000));
		// The newer order staying at "4" shows the detail acted only on the order it was opened
		// with.
		assertEquals("4", newer.status);
	}
}
