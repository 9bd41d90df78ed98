/*
 * Drives the cart-to-payment path against the stub backend: a logged-in member with one address
 * and one cart item selects the cart, opens OrderPayment, turns off the pay_checked toggle, picks
 * WeChat and submits. The order is detected in the stub store's member orders, not on screen. The
 * test then checks the WeChat toast, the stored order status, that OrderPaymentSuccess was not
 * started and that the static payId was set. Each wait has a 10000 ms limit, and the steps depend
 * on each other's loaded data, so their order matters.
 */
package com.zalnetia.weile.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.OrderPayment;
import com.zalnetia.weile.activity.OrderPaymentSuccess;
import com.zalnetia.weile.activity.ShopCart;

import org.junit.Test;

import stub.backend.SpecialtyActions;
import stub.backend.Store;

/**
 * Paying an order on the order payment page (from the cart) through WeChat: the payment
 * stand-in answers unpaid, the page says so, the order stays unpaid and the success page is not
 * opened.
 */
public class OrderPaymentTest extends FundsTestBase {

	@Test
	public void weChatPaymentAnswersUnpaid() {
		Store.User me = login();
		SpecialtyActions shop = SpecialtyActions.of(store());
		final SpecialtyActions.Member member = shop.member(me.memberId);
		shop.addAddress(me.memberId, "王五", "13900003333", "350000", "350100", "350102", "五四路2号");
		shop.addToCart(me.memberId, "1002", "100201", 1);

		ShopCart cart = open(ShopCart.class);
		final ExpandableListView list = (ExpandableListView) cart.findViewById(R.id.shop_cart_list);
		await("the cart", new Condition() {
			@Override
			public boolean holds() {
				// The adapter is null until the cart loads, so it is checked before its group
				// count; one group is expected for the single item added.
				return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1;
			}
		}, 10000);
		// Select-all is tapped twice, and the pay tap that follows must open OrderPayment, so the
		// cart's item has to end up selected after both taps.
		click(cart, R.id.btn_select_all);
		click(cart, R.id.btn_select_all);
		final OrderPayment pay = tap(cart, R.id.pay_btn, OrderPayment.class);
		await("the address and freight", new Condition() {
			@Override
			public boolean holds() {
				// Both the address and the freight are read straight off the activity and its
				// adapter; submitting before both are filled would not reach the order call this
				// test expects.
				return pay.deliveryAddress != null && pay.orderAdapter.freight != null;
			}
		}, 10000);

		((CompoundButton) pay.findViewById(R.id.pay_checked)).setChecked(false);
		click(pay, R.id.rl_pay_weixing);
		click(pay, R.id.submit_order_form);
		await("the order placed", new Condition() {
			@Override
			public boolean holds() {
				return member.orders.size() == 1;
			}
		}, 10000);
		awaitToast("请检查微信是否已经下线，请重新登录微信后在执行相关支付操作");
		// The stub's status string for the placed order is compared literally; it has to stay what
		// it was when placed, since the payment was never confirmed.
		assertEquals("7", member.orders.get(0).status);
		Intent next = shadowOf(pay).getNextStartedActivity();
		// No started intent at all also passes; any started intent must not be the success page.
		assertTrue(next == null || !OrderPaymentSuccess.class.getName().equals(next.getComponent().getClassName()));
		// payId is static on OrderPayment, so it can be read after the flow and is set even though
		// the payment never completed.
		assertNotNull(OrderPayment.payId);
	}
}
