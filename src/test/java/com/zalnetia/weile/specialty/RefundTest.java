/*
 * Drives refunds and returns for specialty orders: filing from the order detail or straight from a
 * list row's goods, refusal for an unpaid order, and the return path through the refund tab.
 * fillAndSubmit builds RefundmentApply from an intent, picks the refund option, types a reason and
 * submits. refundTab taps the 退款 tab and waits for that fragment's list to load. In the return
 * test, answerRefund moves the line to a new refundFlow; the order list is then opened anew and
 * the refund tab's right button starts the screen for that state.
 */
package com.zalnetia.weile.specialty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.RefundmentApply;
import com.zalnetia.weile.activity.RefundmentState;
import com.zalnetia.weile.activity.ReturnGoodApplyAffirm;
import com.zalnetia.weile.activity.ReturnGood_WeiLe_Help;
import com.zalnetia.weile.activity.ReturngoodFail;
import com.zalnetia.weile.activity.ReturngoodSuccess;
import com.zalnetia.weile.activity.ReturnGood_Help;
import com.zalnetia.weile.activity.SpecialOrderListActivity;
import com.zalnetia.weile.activity.ToBeShipOrderDetailActivity;
import com.zalnetia.weile.entity.GoodsListEntity;
import com.zalnetia.weile.entity.OrderList;
import com.zalnetia.weile.fragment.OrderListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.backend.SpecialtyActions;

/** Applying for a refund from the order detail, returning goods and the results; a refund of an unpaid order is refused. */
public class RefundTest extends SpecialtyTestBase {

	/**
	 * The intent must carry the goods to refund, either from the detail's flow or as a
	 * GoodsListEntity extra built by the caller.
	 */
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
		// 2 x 45 and 10 freight, on the row and on the detail
		assertEquals("¥100.00", text(row, R.id.list_total_price));
		// Clicking the child row by its flat position opens the order detail.
		list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		Intent detailIntent = nextStarted(orders, ToBeShipOrderDetailActivity.class);
		ToBeShipOrderDetailActivity detail = Robolectric.buildActivity(ToBeShipOrderDetailActivity.class, detailIntent)
				.setup().get();
		assertEquals("¥100.00", text(detail, R.id.tv_totalPrice));
		ListView goods = detail.findViewById(R.id.lv_order_detail);
		View goodsRow = goods.getAdapter().getView(goods.getHeaderViewsCount(), null, goods);
		// an unshipped order's goods take no additional comment
		assertEquals(View.GONE, goodsRow.findViewById(R.id.btn_additional_comment).getVisibility());
		// btn_refundment_request on the first goods row starts the refund path.
		goodsRow.findViewById(R.id.btn_refundment_request).performClick();

		// the first refund shows the help page first
		Intent help = nextStarted(detail, ReturnGood_Help.class);
		ReturnGood_Help helpPage = Robolectric.buildActivity(ReturnGood_Help.class, help).setup().get();
		helpPage.findViewById(R.id.btn_refund_next).performClick();
		RefundmentApply apply = fillAndSubmit(nextStarted(helpPage, RefundmentApply.class));
		assertTrue(waitFor(() -> order.lines.get(0).refundFlow == 1, 10000));
		assertEquals("9", order.status);
		// 90 is 2 x 45: of the 100 paid, the 10 of freight is not part of the line's refund.
		assertEquals(90.0, order.lines.get(0).refundAmount, 0.001);
		// the stand-in's answer reaches the screen after the state changed there
		assertTrue(waitFor(() -> shadowOf(apply).peekNextStartedActivity() != null, 10000));
		// The peek only looked at the intent without taking it, so nextStarted can still take the
		// RefundmentState intent.
		nextStarted(apply, RefundmentState.class);
	}

	@Test
	public void aRefundOfAnUnpaidOrderIsRefused() {
		String memberId = registerAndLogin("13700000082", "123456");
		shop().addAddress(memberId, "吴九", "13900007777", "350000", "350100", "350102", "南门兜6号");
		final SpecialtyActions.Order order = shop().placeOrder(memberId, "1006", "100601", 1);

		SpecialOrderListActivity orders = SpecialOrderListTest.openOrders();
		ExpandableListView list = SpecialOrderListTest.allOrders(orders, 1);
		// The goods are taken from the list's first group and handed over in a hand-built intent,
		// skipping the detail page.
		GoodsListEntity goods = ((OrderList) list.getExpandableListAdapter().getGroup(0)).getGoodsList().get(0);
		fillAndSubmit(new Intent().putExtra("GoodsListEntity", goods));
		assertTrue(toastShown("订单未付款，不能申请退款", 10000));
		// Nothing moved: refundFlow stays 0 and the status stays "1", as placed.
		assertEquals(0, order.lines.get(0).refundFlow);
		assertEquals("1", order.status);
	}

	@Test
	public void theRefundTabListsARefundAfterAnOrderWasCancelledInTheList() {
		String memberId = registerAndLogin("13700000084", "123456");
		shop().addAddress(memberId, "王十一", "13900009999", "350000", "350100", "350102", "南门兜8号");
		final SpecialtyActions.Order refunded = shop().placeOrder(memberId, "1006", "100601", 1);
		shop().markPaid(refunded.orderId);
		// A second, unpaid order. The list shows it as group 0 and the paid one as group 1, which
		// is why the refund uses group 1 and the cancel uses group 0.
		shop().placeOrder(memberId, "1005", "100501", 1);
		SpecialOrderListActivity orders = SpecialOrderListTest.openOrders();
		ExpandableListView list = SpecialOrderListTest.allOrders(orders, 2);
		fillAndSubmit(new Intent().putExtra("GoodsListEntity",
				((OrderList) list.getExpandableListAdapter().getGroup(1)).getGoodsList().get(0)));
		assertTrue(waitFor(() -> "9".equals(refunded.status), 10000));
		// the unpaid order is cancelled in the list, which marks the lists for a reload
		SpecialOrderListTest.tapOrderButton(list, 0, R.id.btn_left, true);
		// Only the refunded order remains once the cancel has reached the backend.
		assertTrue(waitFor(() -> shop().member(memberId).orders.size() == 1, 10000));

		// opened anew: the badge counts the refund and its tab lists it
		orders = SpecialOrderListTest.openOrders();
		final TextView badge = orders.findViewById(R.id.special_refund_number);
		assertTrue(waitFor(() -> "1".equals(badge.getText().toString()), 10000));
		// refundTab waits for exactly one group in tab 5.
		ExpandableListView refunds = refundTab(orders, 1);
		// The group's tv_orderTotlePrice field shows the refund's status text.
		assertEquals("等待确认", text(refunds.getExpandableListAdapter().getGroupView(0, true, null, refunds),
				R.id.tv_orderTotlePrice));
	}

	/** The refund tab (5) of the order list, its orders loaded. */
	static ExpandableListView refundTab(SpecialOrderListActivity orders, final int groups) {
		// first finds the first TextView under the tabs whose text is 退款.
		first(orders.findViewById(R.id.tabs), TextView.class, "退款").performClick();
		// A one-slot array lets the lambda hand the list out, since a lambda can only capture
		// effectively final locals.
		final ExpandableListView[] list = new ExpandableListView[1];
		assertTrue(waitFor(() -> {
			// Every poll scans all fragments, because the position-5 fragment and its view may
			// appear only after the tab click; the last match wins.
			for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
				if (f instanceof OrderListFragment && f.getArguments().getInt("position") == 5 && f.getView() != null) {
					list[0] = ((PullToRefreshExpandableListView) f.getView()
							.findViewById(R.id.lv_special_order_recyclerview)).getRefreshableView();
				}
			}
			// Done when the list exists, has an adapter and shows the expected number of groups.
			return list[0] != null && list[0].getExpandableListAdapter() != null
					&& list[0].getExpandableListAdapter().getGroupCount() == groups;
		}, 10000));
		return list[0];
	}

	@Test
	public void returnGoodsTheSellerAgreedToThenAskWeiLeWhenRefused() {
		String memberId = registerAndLogin("13700000083", "123456");
		shop().addAddress(memberId, "郑十", "13900008888", "350000", "350100", "350102", "南门兜7号");
		final SpecialtyActions.Order order = shop().placeOrder(memberId, "1006", "100601", 1);
		shop().markPaid(order.orderId);
		shop().ship(order.orderId, "中通快递", "ZT2000003");
		SpecialOrderListActivity orders = SpecialOrderListTest.openOrders();
		GoodsListEntity goods = ((OrderList) SpecialOrderListTest.allOrders(orders, 1).getExpandableListAdapter()
				.getGroup(0)).getGoodsList().get(0);
		fillAndSubmit(new Intent().putExtra("GoodsListEntity", goods));
		final SpecialtyActions.OrderLine line = order.lines.get(0);
		// refundFlow 1 is the state right after an application, as in the paid-order test.
		assertTrue(waitFor(() -> line.refundFlow == 1, 10000));

		// the seller agrees to a return: "去退货" opens the return form
		shop().answerRefund(line.orderItemId, 4);
		// The order list is reopened so it loads the line's new state; the refund row's right
		// button then starts the return form.
		orders = SpecialOrderListTest.openOrders();
		SpecialOrderListTest.tapOrderButton(refundTab(orders, 1), 0, R.id.btn_right, false);
		ReturnGoodApplyAffirm form = Robolectric.buildActivity(ReturnGoodApplyAffirm.class,
				nextStarted(orders, ReturnGoodApplyAffirm.class)).setup().get();
		// Tapping the company field brings up the company search on the same form.
		form.findViewById(R.id.Logistics_Company).performClick();
		// the member taps the search box and types
		View search = form.findViewById(R.id.search_key);
		search.requestFocus();
		shadowOf(form).setCurrentFocus(search); // Robolectric keeps the activity's focus apart
		((EditText) search).setText("中通");
		ListView companies = form.findViewById(R.id.search_friends_listview);
		// Typing 中通 narrows the companies to one.
		assertEquals(1, companies.getAdapter().getCount());
		companies.performItemClick(companies.getAdapter().getView(0, null, companies), 0, 0);
		// idle runs the pending main-thread work, so the pick is written back into the company
		// field.
		idle();
		assertEquals("中通快递", ((TextView) form.findViewById(R.id.Logistics_Company)).getText().toString());
		((EditText) form.findViewById(R.id.numberlogistics)).setText("ZT9000001");
		form.findViewById(R.id.submission_information).performClick();
		assertTrue(waitFor(() -> line.refundFlow == 5, 10000));
		// The line stores the company's code, zhongtong, while the field shows its name, 中通快递.
		assertEquals("zhongtong", line.returnCompany);
		assertEquals("ZT9000001", line.returnEmsCode);

		// the seller refuses the returned goods: the result page lets the member ask WeiLe for help
		shop().answerRefund(line.orderItemId, 6);
		orders = SpecialOrderListTest.openOrders();
		// After answerRefund with 6, the same button starts ReturngoodFail.
		SpecialOrderListTest.tapOrderButton(refundTab(orders, 1), 0, R.id.btn_right, false);
		ReturngoodFail fail = Robolectric.buildActivity(ReturngoodFail.class,
				nextStarted(orders, ReturngoodFail.class)).setup().get();
		fail.findViewById(R.id.wl_help).performClick();
		ReturnGood_WeiLe_Help help = Robolectric.buildActivity(ReturnGood_WeiLe_Help.class,
				nextStarted(fail, ReturnGood_WeiLe_Help.class)).setup().get();
		((EditText) help.findViewById(R.id.et_weile_problen_cotent)).setText("卖家收到退货后拒绝退款");
		help.findViewById(R.id.btn_commit_weile).performClick();
		// refundFlow 7 and the help text stored on the line show the request reached the backend.
		assertTrue(waitFor(() -> line.refundFlow == 7, 10000));
		assertEquals("卖家收到退货后拒绝退款", line.helpMessage);

		// WeiLe refunds: the result page shows the success
		shop().answerRefund(line.orderItemId, 8);
		orders = SpecialOrderListTest.openOrders();
		SpecialOrderListTest.tapOrderButton(refundTab(orders, 1), 0, R.id.btn_right, false);
		ReturngoodSuccess success = Robolectric.buildActivity(ReturngoodSuccess.class,
				nextStarted(orders, ReturngoodSuccess.class)).setup().get();
		// The order number shown is the part of orderItemId before the first underscore.
		assertEquals("订单号：" + line.orderItemId.split("_")[0], text(success, R.id.tv_order_number));
		// paid outside, the refund went back there
		assertEquals("退款金额：45元", text(success, R.id.refund_total_money));
		// All 45 goes to the cash account and 0.0 to the WeiLe account.
		assertEquals("微乐账户：0.0元    现金账户：45.0元", text(success, R.id.tv_refund_leb));
	}
}
