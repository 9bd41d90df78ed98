package com.zalnetia.weile.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.AppTestBase;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.IntegralParadiseActivity;
import com.zalnetia.weile.activity.IntegralShopActivity;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.fragment.IntegralRecorderFragment;
import com.zalnetia.weile.fragment.IntegralShopFragment;
import com.zalnetia.weile.utils.UserCityCacher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	/** The member of the current test. */
	protected Store.User member;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static HomeActions home() {
		return HomeActions.of(backend().getStore());
	}

	@Before
	public void inFuzhou() {
		UserCityCacher.getCityCacher().setCityInfo(app(), "53", "福州市");
		UserCityCacher.getCityCacher().setRegionInfo(app(), null, null);
		Location fix = new Location("gps");
		fix.setLatitude(26.08);
		fix.setLongitude(119.30);
		fix.setTime(System.currentTimeMillis());
		LocationHelper.getInstance().update(fix);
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
			} while (backend().getStore().userByPhone(phone) != null);
		}
		registerAndLogin(phone, "123456");
		member = backend().getStore().userByPhone(phone);
		return member;
	}

	@After
	public void closeScreens() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			try {
				controllers.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished
			}
		}
		controllers.clear();
	}

	/** Starts the screen the intent names, through its whole start-up. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T start(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
			controllers.add(controller);
			controller.windowFocusChanged(true);
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	<T extends Activity> T start(Class<T> cls) {
		return start(new Intent(app(), cls));
	}

	/** The screen the given one started last, now started itself; fails when it started none. */
	<T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = nextIntent(from);
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		assertTrue("started " + intent.getComponent().getClassName(),
				expected.getName().equals(intent.getComponent().getClassName()));
		return start(intent);
	}

	/** The intent the screen (or the application) started last, or null. */
	static Intent nextIntent(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(app()).getNextStartedActivity();
		}
		return intent;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run on, e.g. past a count-down. */
	static void later(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Waits (up to 10 s) until the condition holds, failing with the message otherwise. */
	static void await(String what, Condition condition) {
		assertTrue(what, waitFor(condition, 10000));
	}

	/** Every text shown under the view. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The texts of the list's rows (each row built through its adapter). */
	static List<String> rowTexts(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.add(TextUtils.join(" ", texts(row)));
		}
		return out;
	}

	static boolean anyContains(List<String> texts, String part) {
		for (String t : texts) {
			if (t.contains(part)) {
				return true;
			}
		}
		return false;
	}

	static String text(Activity a, int id) {
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}

	/** The points shop as the paradise's shop row opens it, its goods page loaded. */
	IntegralShopActivity openShop() {
		final IntegralParadiseActivity paradise = start(IntegralParadiseActivity.class);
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

	/** The goods' page asks for the region of a fix at most 5 s old. */
	static void freshFix() {
		Location fix = new Location("gps");
		fix.setLatitude(26.08);
		fix.setLongitude(119.30);
		fix.setTime(System.currentTimeMillis());
		LocationHelper.getInstance().update(fix);
	}
}
