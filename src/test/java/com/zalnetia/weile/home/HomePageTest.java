package com.zalnetia.weile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.DeliveryShopListActivity;
import com.zalnetia.weile.activity.GetMoneyActivity;
import com.zalnetia.weile.activity.HomePageActity;
import com.zalnetia.weile.activity.IntegralParadiseActivity;
import com.zalnetia.weile.activity.LeShopActivity;
import com.zalnetia.weile.activity.MainTabActivity;
import com.zalnetia.weile.activity.LeShopDetailActivity;
import com.zalnetia.weile.activity.allpeoplemarketing.TaskList;
import com.zalnetia.weile.activity.leshop.LeShopChainDetailActivity;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.adapter.leshop.LeShopItemAdapter;
import com.zalnetia.weile.leshop.LeShopBrowseTest;
import com.zalnetia.weile.leshop.LeShopTestBase;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The home page of the Home tab, loaded from the backend stand-in. */
public class HomePageTest extends HomeTestBase {

	/** The Home tab's page (the first tab of MainTabActivity), started as the tab starts it. */
	HomePageActity homeTab() {
		HomePageActity page = open(HomePageActity.class);
		// MainTabBaseActivity.onCheckedChanged calls initData when the tab is selected again
		try {
			java.lang.reflect.Method initData = com.zalnetia.weile.activity.BaseNomarlActivity.class
					.getDeclaredMethod("initData");
			initData.setAccessible(true);
			initData.invoke(page);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		idle();
		return page;
	}

	@Test
	public void homePageShowsTheCityTilesAndRecommendedShops() {
		final HomePageActity page = homeTab();
		final ListView shops = (ListView) page.findViewById(R.id.list_recommend);
		await("recommended shops", new Condition() {
			@Override
			public boolean holds() {
				return shops.getAdapter() != null && shops.getAdapter().getCount() > 0;
			}
		});
		// the city's shops, hottest first, and the activity tile the stand-in keeps for 福州
		assertTrue(rowTexts(shops).get(0), rowTexts(shops).get(0).contains("万达影城(仓山店)"));
		assertTrue(rowTexts(shops).toString(), anyContains(rowTexts(shops), "巴贝拉自助餐厅"));
		// a row names the card its shop sells and shows the shop's served icon
		assertTrue(rowTexts(shops).toString(), anyContains(rowTexts(shops), "小肥羊储值会员卡"));
		LeShopTestBase.awaitServedPicture((ImageView) shops.getAdapter().getView(0, null, shops)
				.findViewById(R.id.iv_icon_shop), R.drawable.pic_default_home_shop);
		assertEquals("福州美食节", text(page, R.id.title_left));
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_recommend_shops).getVisibility());
		assertEquals("福州市", text(page, R.id.city_text));
		// the tile links to its shop
		page.findViewById(R.id.layout_left).performClick();
		assertEquals("1003", next(page, LeShopDetailActivity.class).getIntent().getStringExtra("merchantId"));
	}

	@Test
	public void chainSlotsShowTheCitysBrandsAndOpenOne() {
		final HomePageActity page = homeTab();
		final View chains = page.findViewById(R.id.main_ChainView);
		await("chain slots shown", new Condition() {
			@Override
			public boolean holds() {
				return chains.getVisibility() == View.VISIBLE;
			}
		});
		idle();
		assertEquals("更多2家商家", text(page, R.id.tv_chainNum));
		assertTrue(texts(chains).toString(), texts(chains).containsAll(java.util.Arrays.asList("小肥羊", "万达影城")));
		View slot = first(chains, android.widget.TextView.class, "小肥羊");
		View first = (View) slot.getParent();
		assertTrue("slot shown", first.isShown() && first.getWidth() > 0 && first.getHeight() > 0);
		first.performClick();
		assertEquals("9001", next(page, LeShopChainDetailActivity.class).getIntent().getStringExtra("chainMerchantId"));
	}

	@Test
	public void aFixWhoseCityIsUnknownAsksNoCitySwitch() {
		homeTab();
		// no geocoder answers here, so the fix of 福州 resolves no city
		assertEquals("", LocationHelper.getInstance().getLocationInfo().getCityId());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(anyContains(texts(dialog.getWindow().getDecorView()), "是否切换"));
		}
	}

	/** The search bar shows in the Home tab's window, and the back key leaves search mode after a search. */
	@Test
	public void searchFromTheHomeTabListsTheShopsFound() {
		login();
		// a phone's windows are in touch mode, as a user's taps keep them
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		MainTabActivity main = open(MainTabActivity.class);
		HomePageActity page = (HomePageActity) main.getLocalActivityManager().getActivity("tab_main");
		click(page, R.id.iv_search);
		inWindow(page.findViewById(R.id.et_search));
		inWindow(page.findViewById(R.id.bt_search_cancel));
		assertEquals("取消", text(page, R.id.bt_search_cancel));
		type(page, R.id.et_search, "火锅");
		assertEquals("搜索", text(page, R.id.bt_search_cancel));
		inWindow(page.findViewById(R.id.bt_search_cancel)).performClick();
		LeShopActivity found = next(page, LeShopActivity.class);
		final LeShopItemAdapter shops = (LeShopItemAdapter) LeShopBrowseTest
				.adapterOf((PullToRefreshListView) found.findViewById(R.id.lv_leShopList));
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				return shops.getCount() > 0;
			}
		}, 10000);
		assertEquals("[小肥羊火锅(五一店), 小肥羊火锅(仓山店)]", LeShopBrowseTest.names(shops.getItems()).toString());
		// back on the Home tab, search mode again; the back key reaches the tab's page and leaves it
		click(page, R.id.iv_search);
		inWindow(page.findViewById(R.id.et_search));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.INVISIBLE, page.findViewById(R.id.rl_search_bar).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_title).getVisibility());
	}

	/** The view shows a part of itself, not clipped away by its window or a parent. */
	static View inWindow(View view) {
		assertTrue(view + " not in the window", view.isShown() && view.getHeight() > 0
				&& view.getGlobalVisibleRect(new android.graphics.Rect()));
		return view;
	}

	@Test
	public void pointsEntryNeedsLoginThenOpensPointsParadise() {
		login();
		HomePageActity page = homeTab();
		page.findViewById(R.id.cb_luck).performClick();
		next(page, IntegralParadiseActivity.class);
	}

	@Test
	public void deliveryEntryOpensTheDeliveryShops() {
		tap(homeTab(), R.id.ll_longtimeCustom, DeliveryShopListActivity.class);
	}

	@Test
	public void earningEntryShowsTheChannelsEntriesAndOpensTheTasks() {
		// this channel ("other") earns by ads but not by the offer wall
		String setting = store().config().get("qzsy");
		store().putConfig("qzsy", "{\"other\":{\"xzrjzq\":\"0\",\"kggzq\":\"1\"}}");
		try {
			login();
			HomePageActity page = homeTab();
			page.findViewById(R.id.cb_task).performClick();
			final GetMoneyActivity money = next(page, GetMoneyActivity.class);
			assertEquals("去赚收益", text(money, R.id.title_text));
			await("the entries set from the configuration", new Condition() {
				@Override
				public boolean holds() {
					return money.findViewById(R.id.rl_downloadApp).getVisibility() == View.GONE;
				}
			});
			assertEquals(View.VISIBLE, money.findViewById(R.id.rl_showAd).getVisibility());
			money.findViewById(R.id.rl_allpeoplecommission).performClick();
			next(money, TaskList.class);
		} finally {
			store().putConfig("qzsy", setting);
		}
	}

	@Test
	public void aMemberIsInvitedToTheShopCouponOnce() {
		home().setInvitation("1003", "巴贝拉自助餐厅", "C9", "10元代金券", 1000, "满50可用");
		try {
			login();
			homeTab();
			await("invitation shown", new Condition() {
				@Override
				public boolean holds() {
					android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
					return d != null && d.isShowing() && d.findViewById(R.id.text_shop_name) != null
							&& "巴贝拉自助餐厅".equals(String.valueOf(((android.widget.TextView) d
									.findViewById(R.id.text_shop_name)).getText()));
				}
			});
			assertEquals("10元代金券", String.valueOf(((android.widget.TextView) org.robolectric.shadows.ShadowDialog
					.getLatestDialog().findViewById(R.id.text_coupn_name)).getText()));
		} finally {
			home().clearInvitation();
		}
	}
}
