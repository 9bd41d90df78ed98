package com.zalnetia.weile.leshop;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalnetia.weile.AppTestBase;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.UserCityCacher;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.backend.LeShopActions;

/**
 * What the LeShop tests share: a visitor session made the way the app makes it at start, the
 * user's city 福州 (53, where the stand-in's shops are) and a position in it, screens started from
 * the intents the app itself fires, and a look at the texts a screen shows.
 */
public abstract class LeShopTestBase extends AppTestBase {

	/** 福州 city centre, near the stand-in's shops. */
	static final double LAT = 26.0800, LNG = 119.3000;

	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static LeShopActions leshop() {
		return LeShopActions.of(backend().getStore());
	}

	@Before
	public void visitorInFuzhou() {
		backend().setLogCalls(Boolean.getBoolean("leshop.log"));
		final int[] result = { -1 };
		LoginUtil.threadIsRun = false;
		DeviceConfig.sessionId = "";
		LoginUtil.startTerminalLogin(app(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				result[0] = msg.what;
			}
		});
		assertTrue("visitor session", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return result[0] != -1;
			}
		}, 15000) && !TextUtils.isEmpty(DeviceConfig.getSessionId()));
		UserCityCacher.getCityCacher().setCityInfo(app(), "53", "福州市");
		UserCityCacher.getCityCacher().setRegionInfo(app(), null, null);
		Location fix = new Location("gps");
		fix.setLatitude(LAT);
		fix.setLongitude(LNG);
		fix.setTime(System.currentTimeMillis());
		LocationHelper.getInstance().update(fix);
	}

	@After
	public void closeScreens() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			// leaving a screen finishes it (some screens clear their "already open" flags there)
			try {
				if (!controllers.get(i).get().isFinishing()) {
					controllers.get(i).get().finish();
				}
			} catch (RuntimeException e) {
				// already gone
			}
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
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(app()).getNextStartedActivity();
		}
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		assertTrue("started " + intent.getComponent().getClassName(),
				expected.getName().equals(intent.getComponent().getClassName()));
		return start(intent);
	}

	static boolean printTexts(android.app.Activity a) {
		System.out.println("screen texts: " + texts(a.getWindow().getDecorView()));
		return false;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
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

	/** The view with this text under root, or null. */
	static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = withText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Names of the stand-in's shops in 福州, optionally only those whose name contains part. */
	static List<String> fuzhouShops() {
		List<String> out = new ArrayList<String>();
		for (LeShopActions.Shop s : leshop().shops()) {
			if ("53".equals(s.cityId)) {
				out.add(s.name);
			}
		}
		return out;
	}
	/** Opens the tab and taps the shop's row, as a user does. */
	com.zalnetia.weile.activity.LeShopDetailActivity openFromTab(String shopName) {
		com.zalnetia.weile.activity.leshop.LeShopTabBaseActivity tab = start(com.zalnetia.weile.activity.leshop.LeShopTabBaseActivity.class);
		com.zalnetia.weile.adapter.leshop.LeShopItemAdapter shops = LeShopBrowseTest.shopAdapter(tab);
		LeShopBrowseTest.waitForCount(shops, fuzhouShops().size());
		int index = LeShopBrowseTest.names(shops.getItems()).indexOf(shopName);
		View row = shops.getView(index, null, LeShopBrowseTest.shopList(tab));
		row.findViewById(com.zalnetia.weile.R.id.layout_shop).performClick();
		final com.zalnetia.weile.activity.LeShopDetailActivity detail = next(tab, com.zalnetia.weile.activity.LeShopDetailActivity.class);
		final String expected = shopName;
		assertTrue("detail shown", waitFor(new Condition() {
			@Override
			public boolean holds() {
				// (tv_name is also in the nearby shops' rows, so the page's texts are searched)
				return texts(detail.getWindow().getDecorView()).contains(expected);
			}
		}, 10000) || printTexts(detail));
		return detail;
	}

}
