/*
 * Checks that 查看物流 on a shipped order starts Logistics with a URL ending in the order id, that its
 * WebView loads that URL, and that the backend page at it names the carrier and waybill.
 */
package com.zalnetia.weile.specialty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.Logistics;
import com.zalnetia.weile.activity.SpecialOrderListActivity;


import org.junit.Test;
import org.robolectric.Robolectric;

import stub.backend.SpecialtyActions;

/** The logistics of a shipped order. */
public class OrderLogisticsTest extends SpecialtyTestBase {

	@Test
	public void aShippedOrderShowsItsLogistics() throws Exception {
		String memberId = registerAndLogin("13700000071", "123456");
		shop().addAddress(memberId, "孙七", "13900005555", "350000", "350100", "350102", "东街口4号");
		SpecialtyActions.Order order = shop().placeOrder(memberId, "1004", "100401", 1);
		shop().markPaid(order.orderId);
		shop().ship(order.orderId, "中通快递", "ZT2000002");

		SpecialOrderListActivity orders = SpecialOrderListTest.openOrders();
		ExpandableListView list = SpecialOrderListTest.allOrders(orders, 1);
		// "查看物流" on the shipped order
		SpecialOrderListTest.tapOrderButton(list, 0, R.id.btn_left, false);
		Intent intent = nextStarted(orders, Logistics.class);
		// The URL travels in the intent's type field, not in its data.
		String url = intent.getType();
		assertTrue(url.endsWith("/logistics/" + order.orderId));

		Logistics page = Robolectric.buildActivity(Logistics.class, intent).setup().get();
		WebView web = page.findViewById(R.id.webView);
		// Robolectric's shadow records the WebView's last loaded URL without fetching it; fetch
		// below gets the page from the backend.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// the stand-in serves the page the order names
		assertTrue(fetch(url).contains("中通快递 ZT2000002"));
	}
}
