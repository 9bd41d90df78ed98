/*
 * Exercises the LeShop tab and the screens it opens, reading state straight from fragments and
 * adapters as well as from views. The helpers at the end find a fragment of a given class in the
 * support fragment manager, unwrap header-wrapped adapters, and poll adapter contents through
 * waitFor for up to 10 seconds, failing with the expected and shown values. The popup test reads
 * the list fragment's popup views by field name and clicks rows found by their text. Between steps
 * it resets the type or region through the fragment and waits for the full fuzhouShops() list
 * again, so each filter is checked against the unfiltered list.
 */
package com.zalnetia.weile.leshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.LeShopActivity;
import com.zalnetia.weile.activity.LeShopSearchResultActivity;
import com.zalnetia.weile.activity.leshop.LeShopAllCategorysActivity;
import com.zalnetia.weile.activity.leshop.LeShopChainDetailActivity;
import com.zalnetia.weile.activity.leshop.LeShopChainFragment;
import com.zalnetia.weile.activity.leshop.LeShopListFragment;
import com.zalnetia.weile.activity.leshop.LeShopTabBaseActivity;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.activity.location.LocationInfo;
import com.zalnetia.weile.adapter.ShopListAdapter;
import com.zalnetia.weile.adapter.leshop.LeShopChainAdapter;
import com.zalnetia.weile.adapter.leshop.LeShopItemAdapter;
import com.zalnetia.weile.entity.LeShopEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopItemGsonEntity;
import com.zalnetia.weile.utils.PageTool;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The LeShop tab (LeShopTabBaseActivity): the city's shops and the brands, all categories, the
 * type / area / sort / filter popups of the shop list, and searching from the tab's search bar.
 */
public class LeShopBrowseTest extends LeShopTestBase {

	// ---- The tab and the categories ----

	@Test
	public void tabListsTheCityShopsThenTheBrands() {
		LeShopTabBaseActivity tab = open(LeShopTabBaseActivity.class);
		final LeShopItemAdapter shops = shopAdapter(tab);
		// The count is awaited first; the next line then compares the names in order, so a
		// reordered list fails even at the right size.
		assertTrue("shops shown", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return shops.getCount() == fuzhouShops().size();
			}
		}, 10000));
		assertEquals(fuzhouShops(), names(shops.getItems()));
		List<String> rows = rowTexts(shopList(tab));
		assertTrue(rows.toString(), anyContains(rows, "巴贝拉自助餐厅"));
		awaitServedPicture((ImageView) shops.getView(0, null, shopList(tab)).findViewById(R.id.iv_icon_shop),
				R.drawable.img_les_list);

		// idle() runs the work posted by the click, so the chain fragment and its view exist
		// before brandAdapter looks them up; without it fragment() could throw or getView() could
		// return null.
		tab.findViewById(R.id.btn_chain).performClick();
		idle();
		final ListAdapter brands = brandAdapter(tab);
		assertTrue("brands shown", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return brands.getCount() == 2;
			}
		}, 10000));
		// Each brand row is built with no convertView and all its texts are gathered, so a brand
		// name counts wherever it sits in the row.
		List<String> brandRows = new ArrayList<String>();
		ListView brandList = ((PullToRefreshListView) fragment(tab, LeShopChainFragment.class).getView()
				.findViewById(R.id.lv_leShopList)).getRefreshableView();
		for (int i = 0; i < brands.getCount(); i++) {
			brandRows.addAll(texts(brands.getView(i, null, brandList)));
		}
		assertTrue(brandRows.toString(), brandRows.contains("小肥羊") && brandRows.contains("万达影城"));
	}

	@Test
	public void aPullWithoutANetworkEndsAndKeepsTheShops() {
		LeShopTabBaseActivity tab = open(LeShopTabBaseActivity.class);
		LeShopItemAdapter shops = shopAdapter(tab);
		waitForCount(shops, fuzhouShops().size());
		final PullToRefreshListView pull = (PullToRefreshListView) fragment(tab, LeShopListFragment.class).getView()
				.findViewById(R.id.lv_leShopList);
		// The first load's indicator must end first; otherwise the refresh started below could
		// merge with it and the end of that load could pass for the end of the refresh.
		await("the first load ended", () -> !pull.isRefreshing(), 10000);
		// Clearing the active network in the shadow ConnectivityManager makes the pull run with no
		// connection; it must end within 5 s, and the adapter must still hold the same names in
		// the same order.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pull.setRefreshing(false);
		await("the refresh ended", () -> !pull.isRefreshing(), 5000);
		assertEquals(fuzhouShops(), names(shops.getItems()));
	}

	@Test
	public void brandRowOpensTheBrandWithItsShops() {
		LeShopTabBaseActivity tab = open(LeShopTabBaseActivity.class);
		tab.findViewById(R.id.btn_chain).performClick();
		idle();
		ListAdapter brands = brandAdapter(tab);
		waitForCount(brands, 2);
		ListView brandList = ((PullToRefreshListView) fragment(tab, LeShopChainFragment.class).getView()
				.findViewById(R.id.lv_leShopList)).getRefreshableView();
		// Every row is checked, and for a matching brand the inner layout_shop view is clicked
		// rather than the row itself.
		for (int i = 0; i < brands.getCount(); i++) {
			View row = brands.getView(i, null, brandList);
			if (texts(row).contains("小肥羊")) {
				row.findViewById(R.id.layout_shop).performClick();
			}
		}
		final LeShopChainDetailActivity brand = next(tab, LeShopChainDetailActivity.class);
		waitForNames(brand.adapter, "小肥羊火锅(五一店)", "小肥羊火锅(仓山店)");
		assertTrue("brand shown", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return "小肥羊".equals(text(brand, R.id.tv_title))
						&& "火锅连锁品牌".equals(text(brand, R.id.tv_le_shop_summary));
			}
		}, 10000));
		// The brand detail starts with 全部分类 as its type label, that is, with no type filter.
		assertEquals("全部分类", text(brand, R.id.tv_type));
	}

	@Test
	public void allCategoriesShowTheServerTypes() {
		LeShopTabBaseActivity tab = open(LeShopTabBaseActivity.class);
		// Group views are built with isExpanded true and no convertView; their texts are gathered
		// across all 5 groups, and the test then checks for three of the names.
		PageTool.gotoDisplayAllTypes(tab);
		LeShopAllCategorysActivity all = next(tab, LeShopAllCategorysActivity.class);
		final ExpandableListView groups = (ExpandableListView) all.findViewById(R.id.elv_types);
		assertTrue("categories shown", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return groups.getExpandableListAdapter() != null
						&& groups.getExpandableListAdapter().getGroupCount() == 5;
			}
		}, 10000));
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 5; i++) {
			shown.addAll(texts(groups.getExpandableListAdapter().getGroupView(i, true, null, groups)));
		}
		assertTrue(shown.toString(), shown.contains("连锁/联盟商家") && shown.contains("美食") && shown.contains("丽人"));
	}

	// ---- The shop list's popups; filters narrow what the stand-in returns ----

	@Test
	public void typeAreaAndFilterPopupsNarrowTheList() throws Exception {
		LeShopTabBaseActivity tab = open(LeShopTabBaseActivity.class);
		LeShopListFragment fragment = fragment(tab, LeShopListFragment.class);
		final LeShopItemAdapter shops = shopAdapter(tab);
		waitForCount(shops, fuzhouShops().size());

		// type: 美食 > 火锅
		fragment.getView().findViewById(R.id.rl_type).performClick();
		idle();
		final ListView types = (ListView) onItsOwnBackground((View) field(fragment, "typePopup")).findViewById(R.id.lv_type);
		assertTrue("types loaded", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return types.getAdapter().getCount() == 4; // header + 3 types
			}
		}, 10000));
		// performItemClick takes the row view, its position and an id; here the position doubles
		// as the id. Position 1 is the first type after the list's header row.
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		ListView subTypes = (ListView) ((View) field(fragment, "typePopup")).findViewById(R.id.lv_sub_type);
		int hotpot = position(subTypes, "火锅");
		subTypes.performItemClick(subTypes.getAdapter().getView(hotpot, null, subTypes), hotpot, hotpot);
		waitForNames(shops, "小肥羊火锅(五一店)", "小肥羊火锅(仓山店)");

		// back to all types, then area: 仓山区
		fragment.setTypeFilter(0, "全部分类");
		waitForCount(shops, fuzhouShops().size());
		fragment.getView().findViewById(R.id.rl_area).performClick();
		idle();
		ListView areas = (ListView) onItsOwnBackground((View) field(fragment, "areaPopup")).findViewById(R.id.lv_area);
		int cangshan = position(areas, "仓山区");
		areas.performItemClick(areas.getAdapter().getView(cangshan, null, areas), cangshan, cangshan);
		waitForNames(shops, "小肥羊火锅(仓山店)", "万达影城(仓山店)");

		// whole city again, then the filter panel (its options and 确定 seen on the tab): within 1km,
		// then also with a member card
		fragment.setCityRegion("53", null);
		waitForCount(shops, fuzhouShops().size());
		// The filter panel is the fragment's searchPopup view. slidIn waits for its animation to
		// finish before seen() checks that its options are within the window.
		final View filter = (View) field(fragment, "searchPopup");
		fragment.getView().findViewById(R.id.rl_search).performClick();
		slidIn(filter);
		TextView oneKm = (TextView) seen(filter.findViewById(R.id.tv_distance_1km));
		assertEquals("1km内", String.valueOf(oneKm.getText()));
		oneKm.performClick();
		seen(filter.findViewById(R.id.tb_submit)).performClick();
		waitForNames(shops, "小肥羊火锅(五一店)", "沙县小吃(鼓楼店)");
		fragment.getView().findViewById(R.id.rl_search).performClick();
		slidIn(filter);
		// The 1km option is not clicked again here. The expected single shop, one of the two from
		// the 1km step, therefore relies on the panel keeping that choice when the member-card
		// toggle is added.
		filter.findViewById(R.id.tb_hascard).performClick();
		seen(filter.findViewById(R.id.tb_submit)).performClick();
		waitForNames(shops, "小肥羊火锅(五一店)");
	}

	@Test
	public void sortPopupOrdersTheList() throws Exception {
		LeShopTabBaseActivity tab = open(LeShopTabBaseActivity.class);
		LeShopListFragment fragment = fragment(tab, LeShopListFragment.class);
		final LeShopItemAdapter shops = shopAdapter(tab);
		waitForCount(shops, fuzhouShops().size());
		fragment.getView().findViewById(R.id.rl_sort).performClick();
		idle();
		// The sort popup's list reuses the id lv_area. The test chooses the 销量最高 row and waits
		// until 沙县小吃(鼓楼店) is first.
		ListView modes = (ListView) onItsOwnBackground((View) field(fragment, "sortPopup")).findViewById(R.id.lv_area);
		int best = position(modes, "销量最高");
		modes.performItemClick(modes.getAdapter().getView(best, null, modes), best, best);
		assertTrue("sorted by sales", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return shops.getCount() > 0 && "沙县小吃(鼓楼店)".equals(shops.getItems().get(0).getName());
			}
		}, 10000));
	}

	// ---- Search from the tab's search bar ----

	@Test
	public void searchFromTheTabOpensTheListPageWhichFindsTheMatchingShops() {
		LeShopTabBaseActivity tab = open(LeShopTabBaseActivity.class);
		waitForCount(shopAdapter(tab), fuzhouShops().size());
		tab.findViewById(R.id.btn_searchLeShop).performClick();
		idle();
		((EditText) tab.findViewById(R.id.et_search)).setText("火锅");
		// With text entered, bt_search_cancel starts the search; the empty-search test below shows
		// the same button reading 取消 when there is no text. The results open in LeShopActivity,
		// whose adapter is unwrapped by adapterOf.
		tab.findViewById(R.id.bt_search_cancel).performClick();
		idle();
		LeShopActivity results = next(tab, LeShopActivity.class);
		waitForNames((LeShopItemAdapter) adapterOf((PullToRefreshListView) results.findViewById(R.id.lv_leShopList)),
				"小肥羊火锅(五一店)", "小肥羊火锅(仓山店)");
	}

	@Test
	public void anEmptySearchStartsNothing() {
		LeShopTabBaseActivity tab = open(LeShopTabBaseActivity.class);
		waitForCount(shopAdapter(tab), fuzhouShops().size());
		tab.findViewById(R.id.btn_searchLeShop).performClick();
		idle();
		EditText edit = (EditText) tab.findViewById(R.id.et_search);
		// Trimming blanks leaves the field empty. The button then reads 取消, and clicking it starts
		// no activity and hides the search bar.
		edit.setText("   ".trim());
		assertEquals("取消", String.valueOf(((android.widget.Button) tab.findViewById(R.id.bt_search_cancel)).getText()));
		tab.findViewById(R.id.bt_search_cancel).performClick();
		idle();
		assertNull(shadowOf(tab).getNextStartedActivity());
		assertTrue(tab.findViewById(R.id.rl_search_bar).getVisibility() != View.VISIBLE);
	}

	/** The search results, opened before any position is known, locate first and then list the keyword's shops. */
	@Test
	public void searchResultsWithNoPositionYetLocateThenList() {
		// Replaces the LocationHelper singleton's locationInfo with a fresh LocationInfo through
		// reflection, so the results screen opens with no position. The wait allows 20 s because
		// locating runs before listing.
		org.robolectric.util.ReflectionHelpers.setField(LocationHelper.getInstance(), "locationInfo", new LocationInfo());
		LeShopSearchResultActivity results = open(new Intent(app(), LeShopSearchResultActivity.class).putExtra("keyWord", "火锅"));
		final ShopListAdapter adapter = (ShopListAdapter) field(results, "adapter");
		await("the keyword's shops listed", () -> adapter.getCount() > 0, 20000);
		// Each listed shop must contain the keyword; the wait above ensures the list is not empty,
		// so this loop checks at least one shop.
		for (LeShopEntity shop : adapter.getShopList()) {
			assertTrue(shop.getName(), shop.getName().contains("火锅"));
		}
	}

	// ---- helpers ----

	static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> cls) {
		// Returns the first fragment that is an instance of cls, subclasses included. Null entries
		// are skipped because isInstance(null) is false, and finding none throws an AssertionError
		// naming the class.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	public static ListAdapter adapterOf(PullToRefreshListView list) {
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		// A ListView wraps its adapter in HeaderViewListAdapter when it has header or footer
		// views. Unwrapping lets callers cast to the app's adapter types and count rows without
		// the header.
		if (adapter instanceof android.widget.HeaderViewListAdapter) {
			adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter;
	}

	static ListView shopList(LeShopTabBaseActivity tab) {
		return ((PullToRefreshListView) fragment(tab, LeShopListFragment.class).getView()
				.findViewById(R.id.lv_leShopList)).getRefreshableView();
	}

	static LeShopItemAdapter shopAdapter(LeShopTabBaseActivity tab) {
		// Reads the fragment's leShopAdapter field directly instead of going through the ListView,
		// so no header unwrapping is needed.
		return fragment(tab, LeShopListFragment.class).leShopAdapter;
	}

	static ListAdapter brandAdapter(LeShopTabBaseActivity tab) {
		return (LeShopChainAdapter) adapterOf((PullToRefreshListView) fragment(tab, LeShopChainFragment.class).getView()
				.findViewById(R.id.lv_leShopList));
	}

	/**
	 * A null item list gives an empty list, so a poll made before the first load compares against
	 * [] instead of throwing.
	 */
	public static List<String> names(List<LeShopItemGsonEntity> items) {
		List<String> out = new ArrayList<String>();
		if (items != null) {
			for (LeShopItemGsonEntity item : items) {
				out.add(item.getName());
			}
		}
		return out;
	}

	static void waitForCount(final ListAdapter adapter, final int count) {
		assertTrue("expected " + count + " rows, have " + adapter.getCount(), waitFor(new Condition() {
			@Override
			public boolean holds() {
				return adapter.getCount() == count;
			}
		}, 10000));
	}

	static void waitForNames(final LeShopItemAdapter adapter, String... expected) {
		final List<String> want = java.util.Arrays.asList(expected);
		boolean ok = waitFor(new Condition() {
			@Override
			public boolean holds() {
				// Both the names from getItems() and getCount() must match. For example, expecting
				// two names needs getItems() to hold exactly those two, in order, and getCount()
				// to return 2.
				return names(adapter.getItems()).equals(want) && adapter.getCount() == want.size();
			}
		}, 10000);
		assertTrue("expected " + want + ", shown " + names(adapter.getItems()), ok);
	}

	/** Waits for the popup's slide-in to end (its frames come as the app's clock moves on). */
	static void slidIn(final View popup) {
		// Both the vertical offset and the alpha must reach their end values, so a popup still
		// fading at its final position does not yet count.
		await("the popup slid in", () -> popup.getTranslationY() == 0 && popup.getAlpha() == 1f, 10000);
	}

	static int position(ListView list, String text) {
		// Matches a row whose texts include one equal to text, not merely containing it. It
		// returns the first such position, and the failure message lists all row texts.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError(text + " not in " + rowTexts(list));
	}
}
