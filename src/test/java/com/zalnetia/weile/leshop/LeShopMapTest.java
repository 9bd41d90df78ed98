/*
 * Robolectric tests of the two map pages: LeShopMapActivity, reached from the buffet's address on
 * its detail page, and LeShopAllMapActivity, which is handed a list of shops. The route test polls
 * the private walkRouteResult and driveRouteResult fields until both are set, then checks that the
 * first paths have steps and that the walk step list has one row per step. The all-shops tests
 * compare marker counts with the backend's shops, and check that clicking an info window opens
 * that shop's detail page.
 */
package com.zalnetia.weile.leshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.WalkRouteResult;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.LeShopAllMapActivity;
import com.zalnetia.weile.activity.LeShopDetailActivity;
import com.zalnetia.weile.activity.LeShopMapActivity;
import com.zalnetia.weile.activity.leshop.LeShopListFragment;
import com.zalnetia.weile.activity.leshop.LeShopTabBaseActivity;
import com.zalnetia.weile.entity.leshop.gson.LeShopItemGsonEntity;

import java.util.ArrayList;

import org.junit.Test;

/**
 * The shop's map, opened from its address on the detail page: the drive and walk routes from the
 * user's position to the shop, which have steps; and all shops of a list on one map, which the
 * LeShop tab's map button opens.
 */
public class LeShopMapTest extends LeShopTestBase {

	@Test
	public void theAddressOpensRoutesWithSteps() throws Exception {
		LeShopDetailActivity detail = openFromTab(LeShopDetailTest.BUFFET);
		detail.findViewById(R.id.rl_address).performClick();
		final LeShopMapActivity map = next(detail, LeShopMapActivity.class);
		assertTrue("routes found", waitFor(new Condition() {
			@Override
			public boolean holds() {
				// Reading a field can throw while the activity is still setting up; any exception
				// counts as not ready, so polling goes on.
				try {
					return field(map, "walkRouteResult") != null
							&& field(map, "driveRouteResult") != null;
				} catch (Exception e) {
					return false;
				}
			}
		}, 10000));
		DriveRouteResult drive = (DriveRouteResult) field(map, "driveRouteResult");
		// Only the first drive path is checked for steps.
		assertTrue(drive.getPaths().get(0).getSteps().size() > 0);

		// Choosing walk must fill lv_walk_path with one row per step of the first walk path.
		map.findViewById(R.id.rb_walk).performClick();
		idle();
		WalkRouteResult walk = (WalkRouteResult) field(map, "walkRouteResult");
		int steps = walk.getPaths().get(0).getSteps().size();
		assertTrue(steps > 0);
		ListView stepList = (ListView) map.findViewById(R.id.lv_walk_path);
		assertEquals(steps, stepList.getAdapter().getCount());
	}

	@Test
	public void allShopsOfAListGoOnOneMap() {
		// Builds one entity per backend shop, carrying its id, name and coordinates as strings.
		ArrayList<LeShopItemGsonEntity> list = new ArrayList<LeShopItemGsonEntity>();
		for (stub.backend.LeShopActions.Shop s : leshop().shops()) {
			LeShopItemGsonEntity item = new LeShopItemGsonEntity();
			item.setMerchantId(s.merchantId);
			item.setName(s.name);
			item.setLat(String.valueOf(s.lat));
			item.setLng(String.valueOf(s.lng));
			list.add(item);
		}
		// The added entity has no lat or lng and must get no marker, so the marker count equals
		// the backend's shop count, not the list's size.
		LeShopItemGsonEntity noPlace = new LeShopItemGsonEntity();
		noPlace.setName("无坐标");
		list.add(noPlace);
		android.content.Intent intent = new android.content.Intent(app(), LeShopAllMapActivity.class);
		intent.putExtra("list_allLeShop", list);
		LeShopAllMapActivity map = open(intent);
		assertEquals(leshop().shops().size(), map.getMarkers().size());
		// The first marker must belong to the first shop, so markers have to keep the list's
		// order.
		map.onInfoWindowClick(map.getMarkers().get(0));
		LeShopDetailActivity detail = next(map, LeShopDetailActivity.class);
		assertEquals(leshop().shops().get(0).merchantId, detail.getIntent().getStringExtra("merchantId"));
	}

	@Test
	public void theTabsMapButtonShowsItsShopsOnOneMap() {
		LeShopTabBaseActivity tab = open(LeShopTabBaseActivity.class);
		// Waits until the tab lists all Fuzhou shops before tapping, so the map is handed the full
		// list.
		LeShopBrowseTest.waitForCount(LeShopBrowseTest.shopAdapter(tab), fuzhouShops().size());
		LeShopBrowseTest.fragment(tab, LeShopListFragment.class).getView().findViewById(R.id.btn_allLeShopLocation).performClick();
		LeShopAllMapActivity map = next(tab, LeShopAllMapActivity.class);
		assertEquals(fuzhouShops().size(), map.getMarkers().size());
	}
}
