/*
 * Covers confirming and paying for specialty goods on OrderPayment, reached from ShopCart.
 * confirmFromCart, payByAlipay and memberWithABalance are static so other tests can reuse them.
 * confirmFromCart waits for one seller group in the cart, chooses everything, presses pay and
 * builds OrderPayment from the intent the cart started. Each test puts an address and cart lines
 * in the backend, waits for the screen's address and freight replies, and submits. It then checks
 * the created order, the member's cart, the balance or the voucher in the backend.
 */
package com.zalnetia.weile.specialty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.OrderPayment;
import com.zalnetia.weile.activity.ShopCart;
import com.zalnetia.weile.utils.UserInfoManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.backend.CardPackActions;
import stub.backend.LeShopActions;
import stub.backend.SpecialtyActions;
import stub.backend.Store;

/**
 * Buying from the cart: confirm with an address and freight, pay (unpaid, or from
 * the balance less the seller's voucher).
 */
public class OrderConfirmTest extends SpecialtyTestBase {

	/** The cart's "提交订单" with everything chosen: the confirmation screen it opens. */
	static OrderPayment confirmFromCart() {
		final ShopCart cart = Robolectric.buildActivity(ShopCart.class).setup().get();
		final ExpandableListView list = cart.findViewById(R.id.shop_cart_list);
		// One group means the single seller's goods are loaded before anything is pressed.
		assertTrue(waitFor(() -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getGroupCount() == 1, 10000));
		// Pressed twice, as in ShopCartTest, to end with every row chosen.
		cart.findViewById(R.id.btn_select_all).performClick();
		cart.findViewById(R.id.btn_select_all).performClick();
		cart.findViewById(R.id.pay_btn).performClick();
		// The intent the cart started carries the chosen goods, and building OrderPayment from it
		// is how the screen receives them.
		Intent confirm = nextStarted(cart, OrderPayment.class);
		return Robolectric.buildActivity(OrderPayment.class, confirm).setup().get();
	}

	/** Alipay alone (no account balance): the way to reach the payment stand-in. */
	static void payByAlipay(OrderPayment confirm) {
		((CompoundButton) confirm.findViewById(R.id.pay_checked)).setChecked(false);
		// A positive height shows the Alipay row is laid out once the balance box is off, so the
		// click lands on a visible row.
		assertTrue(confirm.findViewById(R.id.rl_pay_alipay).getHeight() > 0);
		confirm.findViewById(R.id.rl_pay_alipay).performClick();
		confirm.findViewById(R.id.submit_order_form).performClick();
	}

	@Test
	public void confirmWithAddressAndFreightThenPaymentAnswersUnpaid() {
		String memberId = registerAndLogin("13700000041", "123456");
		final SpecialtyActions.Member member = shop().member(memberId);
		shop().addAddress(memberId, "王五", "13900003333", "350000", "350100", "350102", "五四路2号");
		shop().addToCart(memberId, "1002", "100201", 2);

		final OrderPayment confirm = confirmFromCart();
		// the default address is taken and the seller's freight asked for: 2 x 39.90 is below 99
		assertTrue(waitFor(() -> confirm.deliveryAddress != null && confirm.orderAdapter.freight != null, 10000));
		// Read only after both the default address and the freight reply have arrived; the 0.001
		// delta absorbs double rounding.
		assertEquals(12.0, confirm.orderAdapter.sellers.get(0).getDeliverFee(), 0.001);
		// one pay block: the one whose choice is charged
		assertEquals(1, ((ViewGroup) confirm.findViewById(R.id.pay_ll)).getChildCount());

		payByAlipay(confirm);
		assertTrue(waitFor(() -> member.orders.size() == 1, 10000));
		SpecialtyActions.Order order = member.orders.get(0);
		assertEquals("王五", order.address.persName);
		assertEquals(12.0, order.deliverFee, 0.001);
		// The ordered lines leave the cart when the order is created, even though the payment then
		// fails.
		assertTrue(member.cart.isEmpty());
		// the payment is started ("paying", still in the unpaid list), and the payment stand-in
		// takes no money
		assertTrue(toastShown("支付失败", 10000));
		assertEquals("7", order.status);
	}

	/** A member with 100 yuan and no password asked up to 100, an address and 2 x 39.90 in the cart. */
	static Store.User memberWithABalance(String phone) {
		String memberId = registerAndLogin(phone, "123456");
		Store.User user = store().userById(memberId);
		// The balance and the 100 yuan limit go both into the stored profile and into
		// UserInfoManager's in-memory user info, so the backend and the screen agree. passwordBind
		// = 1 marks a payment password as set.
		LeShopActions.setBalance(user, 100);
		user.profile.put("littleLimitOpen", "1");
		user.profile.put("littleLimitValue", "100");
		UserInfoManager.getUserInfo().passwordBind = 1;
		UserInfoManager.getUserInfo().littleLimitEntity.setLittleLimitOpen(true);
		UserInfoManager.getUserInfo().littleLimitEntity.setLittleLimitValue(100);
		shop().addAddress(memberId, "王五", "13900003333", "350000", "350100", "350102", "五四路2号");
		shop().addToCart(memberId, "1002", "100201", 2);
		return user;
	}

	@Test
	public void aMemberWithABalancePaysFromIt() {
		Store.User user = memberWithABalance("13700000043");
		final SpecialtyActions.Member member = shop().member(user.memberId);

		final OrderPayment confirm = confirmFromCart();
		// discountPrice reaching 100 yuan shows the balance reply has arrived before the submit.
		assertTrue(waitFor(() -> confirm.deliveryAddress != null && confirm.orderAdapter.freight != null
				&& confirm.discountPrice.getDoubleYuanPrice() == 100, 10000));
		confirm.findViewById(R.id.submit_order_form).performClick();
		// Status "2" follows paying from the balance: 2 x 39.90 + 12 = 91.80, leaving 8.20 of the
		// 100.
		assertTrue(waitFor(() -> member.orders.size() == 1 && "2".equals(member.orders.get(0).status), 10000));
		// 2 x 39.90 and 12 of freight
		assertEquals(100 - 91.8, LeShopActions.balance(user), 0.001);
	}

	@Test
	public void theSellersVoucherIsTakenOffItsGoodsAndUsed() {
		Store.User user = memberWithABalance("13700000044");
		final SpecialtyActions.Member member = shop().member(user.memberId);
		long now = System.currentTimeMillis();
		// The voucher runs from one minute ago (now - 60000 ms) to one day ahead (now + 86400000
		// ms), so it is in force when the screen asks for vouchers.
		CardPackActions.Voucher voucher = CardPackActions.of(store()).voucher(user.memberId, "特产10元抵用券", 10000, 0, 3,
				now - 60000, now + 86400000);

		final OrderPayment confirm = confirmFromCart();
		// vochersSelectIndex 0 means the screen itself picked the seller's first voucher.
		assertTrue(waitFor(() -> confirm.deliveryAddress != null && confirm.orderAdapter.freight != null
				&& confirm.orderAdapter.sellers.get(0).vochersSelectIndex == 0
				&& confirm.discountPrice.getDoubleYuanPrice() == 100, 10000));
		List<String> rows = rowTexts(confirm.orderListView);
		// rows.toString() is the failure message, so a mismatch prints every row; 79.80 - 10 + 12
		// = 81.80.
		assertTrue(rows.toString(), anyContains(rows, "特产10元抵用券") && anyContains(rows, "总计：¥81.80"));
		confirm.findViewById(R.id.submit_order_form).performClick();
		assertTrue(waitFor(() -> member.orders.size() == 1 && "2".equals(member.orders.get(0).status), 10000));
		// 2 x 39.90 less 10, and 12 of freight
		assertEquals(100 - 81.8, LeShopActions.balance(user), 0.001);
		// status() reads the voucher's state after the order has been paid with it.
		assertEquals(2, voucher.status());
	}

	@Test
	public void confirmingWithoutAnAddressIsRefused() {
		String memberId = registerAndLogin("13700000042", "123456");
		final SpecialtyActions.Member member = shop().member(memberId);
		shop().addToCart(memberId, "1005", "100501", 1);

		final OrderPayment confirm = confirmFromCart();
		payByAlipay(confirm);
		// Without an address, nothing is created: there is no order, and the cart still holds its
		// one line.
		assertTrue(toastShown("请选择收货地址", 10000));
		assertTrue(member.orders.isEmpty());
		assertEquals(1, member.cart.size());
	}

	/** An order created for a member without a payment password asks for one, and 提交订单 can be tapped again. */
	@Test
	public void withoutAPaymentPasswordSubmitCanBeTappedAgain() {
		Store.User user = memberWithABalance("13700000045");
		// Undoes the passwordBind = 1 that memberWithABalance set, keeping the rest of its balance
		// setup.
		UserInfoManager.getUserInfo().passwordBind = 0;
		final SpecialtyActions.Member member = shop().member(user.memberId);

		final OrderPayment confirm = confirmFromCart();
		assertTrue(waitFor(() -> confirm.deliveryAddress != null && confirm.orderAdapter.freight != null
				&& confirm.discountPrice.getDoubleYuanPrice() == 100, 10000));
		confirm.findViewById(R.id.submit_order_form).performClick();
		assertTrue(waitFor(() -> member.orders.size() == 1, 10000));
		// The check here is the submit button turning clickable again after the order came back,
		// not a payment.
		assertTrue(waitFor(() -> confirm.findViewById(R.id.submit_order_form).isClickable(), 10000));
	}

	@Test
	public void theBuyersMessageReachesTheOrder() {
		String memberId = registerAndLogin(newPhone("137"), "123456");
		final SpecialtyActions.Member member = shop().member(memberId);
		shop().addAddress(memberId, "王五", "13900003333", "350000", "350100", "350102", "五四路2号");
		shop().addToCart(memberId, "1002", "100201", 2);

		final OrderPayment confirm = confirmFromCart();
		assertTrue(waitFor(() -> confirm.deliveryAddress != null && confirm.orderAdapter.freight != null, 10000));
		// the seller's summary row, after its one goods row, takes the buyer's message
		ExpandableListView list = confirm.orderListView;
		// Child 1 of group 0 is the summary row that follows the seller's single goods row.
		View summary = list.getExpandableListAdapter().getChildView(0, 1, true, null, list);
		((EditText) summary.findViewById(R.id.tv_buyers_message)).setText("请周末送货");
		payByAlipay(confirm);
		assertTrue(waitFor(() -> member.orders.size() == 1, 10000));
		assertEquals("请周末送货", member.orders.get(0).message);
	}
}
