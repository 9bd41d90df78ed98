/*
 * Covers the cart: adding from a goods detail, changing a count, the total, deleting, refusing a
 * zero count, paying under a decimal-comma locale, and paying for one seller's goods while
 * another's stay. Tests check the backend member's cart once waitFor sees the change, and wait for
 * the cart adapter's seller groups before pressing anything.
 */
package com.zalnetia.weile.specialty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.OrderPayment;
import com.zalnetia.weile.activity.ShopCart;
import com.zalnetia.weile.activity.SpecialtyInformationActivity;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.backend.SpecialtyActions;

/** The cart: add from the detail, change the count, the total, remove. */
public class ShopCartTest extends SpecialtyTestBase {

	@Test
	public void addChangeCountTotalAndRemove() {
		final String memberId = registerAndLogin("13700000021", "123456");
		final SpecialtyActions.Member member = shop().member(memberId);
		SpecialtyInformationActivity detail = openDetail("1002");
		detail.findViewById(R.id.btn_addToShopCart).performClick();
		// Adding from the detail stores one line with count 1 in the backend.
		assertTrue(waitFor(() -> member.cart.size() == 1, 10000));
		assertEquals(1, member.cart.get(0).count);

		detail.findViewById(R.id.shopping_img_cart).performClick();
		nextStarted(detail, ShopCart.class);
		// ShopCart is built without the started intent; it loads the member's cart itself, as the
		// wait for one group shows.
		final ShopCart cart = Robolectric.buildActivity(ShopCart.class).setup().get();
		final ExpandableListView list = cart.findViewById(R.id.shop_cart_list);
		assertTrue(waitFor(() -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getGroupCount() == 1, 10000));

		// "+" on the apple: two boxes, stored by the stand-in
		View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		// iv_add on the apple's row raises its stored count to 2.
		row.findViewById(R.id.iv_add).performClick();
		assertTrue(waitFor(() -> member.cart.get(0).count == 2, 10000));

		// everything chosen: 2 x 39.90
		cart.findViewById(R.id.btn_select_all).performClick();
		cart.findViewById(R.id.btn_select_all).performClick();
		// 79.80 is 2 x 39.90.
		assertEquals("¥79.80", text(cart, R.id.totalprice_text));

		// btn_delete removes the chosen lines, here all of them, leaving the backend cart empty.
		cart.findViewById(R.id.btn_delete).performClick();
		assertTrue(waitFor(() -> member.cart.isEmpty(), 10000));
	}

	@Test
	public void aCountBelowOneIsRefused() {
		final String memberId = registerAndLogin("13700000022", "123456");
		// the tea comes in two sizes and none is chosen on the detail page: the count is 0
		SpecialtyInformationActivity detail = openDetail("1001");
		detail.findViewById(R.id.btn_addToShopCart).performClick();
		assertTrue(toastShown("购买数量不能小于1", 10000));
		assertTrue(shop().member(memberId).cart.isEmpty());
	}

	@Test
	public void payOnADeviceWithADecimalComma() {
		Locale before = Locale.getDefault();
		// The German locale writes decimals with a comma. The test passes if pay still starts
		// OrderPayment, and finally restores the old locale for later tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			String memberId = registerAndLogin("13700000023", "123456");
			shop().addToCart(memberId, "1002", "100201", 1);
			final ShopCart cart = Robolectric.buildActivity(ShopCart.class).setup().get();
			final ExpandableListView list = cart.findViewById(R.id.shop_cart_list);
			assertTrue(waitFor(() -> list.getExpandableListAdapter() != null
					&& list.getExpandableListAdapter().getGroupCount() == 1, 10000));
			cart.findViewById(R.id.pay_btn).performClick();
			nextStarted(cart, OrderPayment.class);
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void payingForSomeGoodsKeepsTheOthersInTheCart() {
		String memberId = registerAndLogin(newPhone("137"), "123456");
		shop().addToCart(memberId, "1002", "100201", 1);
		shop().addToCart(memberId, "1004", "100401", 1);
		final ShopCart cart = Robolectric.buildActivity(ShopCart.class).setup().get();
		final ExpandableListView list = cart.findViewById(R.id.shop_cart_list);
		assertTrue(waitFor(() -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getGroupCount() == 2, 10000));
		// the first seller's goods left out: only the other seller's go to the order, and both stay in the cart
		list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.cb_isBuy).performClick();
		cart.findViewById(R.id.pay_btn).performClick();
		// The SellersList extra holds one seller, while each cart group keeps its one line.
		assertEquals(1, ((List<?>) nextStarted(cart, OrderPayment.class).getSerializableExtra("SellersList")).size());
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
	}
}
