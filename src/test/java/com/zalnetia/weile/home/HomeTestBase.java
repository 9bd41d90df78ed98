package com.zalnetia.weile.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.AppTestBase;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.IntegralParadiseActivity;
import com.zalnetia.weile.activity.IntegralShopActivity;
import com.zalnetia.weile.fragment.IntegralRecorderFragment;
import com.zalnetia.weile.fragment.IntegralShopFragment;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stub.backend.HomeActions;
import stub.backend.Store;

/**
 * What the Home tab tests share: a member logged in the way the login screens do it, the city
 * 福州 (53) and a position there, screens started from the intents the app fires, and a look at
 * the texts a screen shows.
 */
public abstract class HomeTestBase extends AppTestBase {

	private static int nextPhone = 0;

	/** The member of the current test. */
	protected Store.User member;

	static HomeActions home() {
		return HomeActions.of(store());
	}

	@Before
	public void memberInFuzhou() {
		inFuzhou();
		// screens' static flags start as at a fresh start of the app (each test is one)
		IntegralShopFragment.shouldRefresh = false;
		IntegralRecorderFragment.pendingRefresh.clear();
		// the coin sound the ad screens play after a reward
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
				org.robolectric.shadows.util.DataSource.toDataSource(
						com.zalnetia.weile.im.CachePaths.baseCacheDir() + "/coin.mp3"),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Registers a new member (a fresh phone each time) and logs the app in as that member. */
	protected Store.User login() {
		String phone;
		synchronized (HomeTestBase.class) {
			do {
				phone = String.format("1380500%04d", ++nextPhone % 10000);
			} while (store().userByPhone(phone) != null);
		}
		registerAndLogin(phone, "123456");
		member = store().userByPhone(phone);
		return member;
	}

	@Override
	protected void shown(ActivityController<?> controller) {
		controller.windowFocusChanged(true);
		idle();
	}

	/** Lets the main looper's clock run on, e.g. past a count-down. */
	static void later(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Waits (up to 10 s) until the condition holds, failing with the message otherwise. */
	static void await(String what, Condition condition) {
		assertTrue(what, waitFor(condition, 10000));
	}

	/** The points shop as the paradise's shop row opens it, its goods page loaded. */
	IntegralShopActivity openShop() {
		final IntegralParadiseActivity paradise = open(IntegralParadiseActivity.class);
		await("balance shown", new Condition() {
			@Override
			public boolean holds() {
				return text(paradise, R.id.tv_integral).equals(String.valueOf(HomeActions.score(member)));
			}
		});
		freshFix();
		paradise.findViewById(R.id.rl_integral).performClick();
		IntegralShopActivity shop = next(paradise, IntegralShopActivity.class);
		final ListView goods = list(shop, 0);
		await("goods listed", new Condition() {
			@Override
			public boolean holds() {
				// a fix older than 5 s makes the page ask the location providers; they answer here
				reportFix();
				return goods != null && goods.getAdapter() != null && goods.getAdapter().getCount() >= 3;
			}
		});
		return shop;
	}

	/** The list of the shop's page (0 goods, 1 phone credit). */
	static ListView list(FragmentActivity activity, int page) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if ((f instanceof IntegralShopFragment || f instanceof IntegralRecorderFragment)
					&& f.getArguments().getInt("pager") == page && f.getView() != null) {
				return ((PullToRefreshListView) f.getView().findViewById(R.id.refreshView)).getRefreshableView();
			}
		}
		return null;
	}

	/** The device's position as the location providers report it. */
	static void reportFix() {
		android.location.LocationManager manager = (android.location.LocationManager) app()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		for (String provider : manager.getProviders(true)) {
			Location fix = new Location(provider);
			fix.setLatitude(26.08);
			fix.setLongitude(119.30);
			fix.setTime(System.currentTimeMillis());
			shadowOf(manager).simulateLocation(fix);
		}
	}
}
