/*
 * Robolectric tests that open the delivery-shop list from the LeShop tab, check which shop names
 * its adapter shows before and after a type filter, and check that a row's shop area starts the
 * shop with merchant id 1006. A second test places an order through LeShopMenuUrlUtils for a
 * freshly registered member, checks the backend record, then waits for it on the menu-order page.
 * The names and waitForNames helpers read the adapter's items as LeShopItemGsonEntity names and
 * poll until the exact ordered list matches, since the backend answers asynchronously.
 */
package com.zalnetia.weile.leshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.DeliveryShopListActivity;
import com.zalnetia.weile.activity.LeShopMenuOrderActivity;
import com.zalnetia.weile.activity.leshop.LeShopTabBaseActivity;
import com.zalnetia.weile.adapter.leshop.DeliveryShopAdapter;
import com.zalnetia.weile.utils.PageTool;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stub.backend.LeShopActions;

/**
 * Delivery shops ("送货上门", opened by PageTool as the home tab does): the city's delivering shops,
 * narrowed by delivery type; a row opens the shop's menu to order. And the member's shop orders.
 */
public class LeShopDeliveryTest extends LeShopTestBase {

	/**
	 * Collects the shown names in adapter order and skips null items; the cast assumes every
	 * non-null item is a LeShopItemGsonEntity.
	 */
	static List<String> names(DeliveryShopAdapter adapter) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item != null) {
				out.add(((com.zalnetia.weile.entity.leshop.gson.LeShopItemGsonEntity) item).getName());
			}
		}
		return out;
	}

	/**
	 * Polls for up to 10000 ms until the names equal the given ones exactly, in order and count;
	 * with no names given it waits for an empty list. The failure message is built before waiting,
	 * so its "shown" part reports the names at the start, not at timeout.
	 */
	static void waitForNames(final DeliveryShopAdapter adapter, final String... names) {
		final List<String> want = java.util.Arrays.asList(names);
		assertTrue("expected " + want + ", shown " + names(adapter), waitFor(new Condition() {
			@Override
			public boolean holds() {
				return names(adapter).equals(want);
			}
		}, 10000));
	}

	@Test
	public void deliveryShopsNarrowByTypeAndOpenTheirMenu() throws Exception {
		LeShopTabBaseActivity tab = open(LeShopTabBaseActivity.class);
		PageTool.gotoDeleveryShopListPage(tab);
		DeliveryShopListActivity delivery = next(tab, DeliveryShopListActivity.class);
		DeliveryShopAdapter shops = delivery.shopAdapter;
		// The unfiltered list holds both delivering shops in this order; this first wait also
		// covers the adapter's initial load.
		waitForNames(shops, "小肥羊火锅(五一店)", "沙县小吃(鼓楼店)");

		// Tapping the type bar shows the popup kept in the private field typePopup; idle runs the
		// main looper so the popup exists before it is read.
		delivery.findViewById(R.id.rl_type).performClick();
		idle();
		final ListView types = (ListView) onItsOwnBackground((View) field(delivery, "typePopup")).findViewById(R.id.lv_type);
		// A count of 3 is one header row plus two types, so position 1 below is the first real
		// type.
		assertTrue("types loaded", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return types.getAdapter() != null && types.getAdapter().getCount() == 3; // header + 2 types
			}
		}, 10000));
		// Picking the first type fills lv_sub_type, whose 甜品 row is found by its text rather than
		// by a fixed index.
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		ListView subTypes = (ListView) ((View) field(delivery, "typePopup")).findViewById(R.id.lv_sub_type);
		int sweets = LeShopBrowseTest.position(subTypes, "甜品");
		subTypes.performItemClick(subTypes.getAdapter().getView(sweets, null, subTypes), sweets, sweets);
		// Neither shop falls under that subtype, so the list must become empty.
		waitForNames(shops);
		// setTypeFilter(0) clears the filter from code, and both shops must come back in their
		// original order.
		delivery.setTypeFilter(0);
		waitForNames(shops, "小肥羊火锅(五一店)", "沙县小吃(鼓楼店)");

		// Builds row 1, the second name above, with the pull-to-refresh list's inner ListView as
		// parent; its layout_shop area is what opens the shop.
		View row = shops.getView(1, null, (ListView) ((com.handmark.pulltorefresh.library.PullToRefreshListView) delivery
				.findViewById(R.id.lv_leShopList)).getRefreshableView());
		row.findViewById(R.id.layout_shop).performClick();
		idle();
		assertTrue(shopStarted(delivery));
	}

	/** The row opens the shop: its detail page, from which the menu is reached. */
	static boolean shopStarted(DeliveryShopListActivity delivery) {
		// Reading the next started intent from the shadow also removes it from the queue; no
		// started activity gives false.
		android.content.Intent intent = org.robolectric.Shadows.shadowOf(delivery).getNextStartedActivity();
		return intent != null && "1006".equals(intent.getStringExtra("merchantId"));
	}

	@Test
	public void theMemberSeesTheirShopOrders() throws Exception {
		// The returned member id is what the stored order must carry.
		String memberId = registerAndLogin("13700006006", "abc123");
		// an order placed by the member at the snack shop, paid at delivery
		Answer answer = new Answer();
		// Merchant 1006, contact, address, phone and time come first, then three comma lists read
		// in parallel, two entries each; answer.message.obj is read below as the new order's id.
		com.zalnetia.weile.utils.LeShopMenuUrlUtils.addMerchantMenuOrder(answer, "1006", "张三", "杨桥路1号", "13700006006",
				"2030-01-01 12:00", 1, "", "20201,20203", "2,1", "6.00,8.00", "", 0, null, null);
		assertTrue(answer.await(10000));
		LeShopActions.Order order = leshop().order(String.valueOf(answer.message.obj));
		// The backend record is checked before any page opens, so a failure here concerns the
		// request, not the UI.
		assertEquals("1", order.status);
		assertEquals(memberId, order.memberId);

		LeShopMenuOrderActivity orders = open(LeShopMenuOrderActivity.class);
		final View root = orders.getWindow().getDecorView();
		// The order list loads asynchronously; the shop's name appearing shows it arrived, and
		// only then is the status label checked, with all texts in the failure message.
		assertTrue("order listed", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return anyContains(texts(root), "沙县小吃(鼓楼店)");
			}
		}, 10000));
		assertTrue(texts(root).toString(), anyContains(texts(root), "等待确认"));
	}
}
