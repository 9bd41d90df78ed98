package com.zalnetia.weile.cardpack;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.AppTestBase;
import com.zalnetia.weile.activity.CardPack_CardDetail;
import com.zalnetia.weile.activity.MyCardPackActivity;
import com.zalnetia.weile.entity.CardPack_Entity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.backend.CardPackActions;

/**
 * What the card pack tests share: a member of their own, logged in the way the app logs in (every
 * member starts with the stand-in's starter cards), screens started from the intents the app itself
 * fires, and a look at what a screen shows.
 */
public abstract class CardPackTestBase extends AppTestBase {

	private static int nextPhone = 0;

	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	protected String memberId;
	protected String phone;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static CardPackActions cardpack() {
		return CardPackActions.of(backend().getStore());
	}

	/** A fresh phone number for each member the tests register. */
	static synchronized String newPhone() {
		nextPhone++;
		return "1390" + (System.currentTimeMillis() % 10000) + String.format("%03d", nextPhone);
	}

	@Before
	public void loginMember() {
		// the tab's merchant filter is static; no filter to begin with
		MyCardPackActivity.merchantId = null;
		MyCardPackActivity.merchantType = null;
		phone = newPhone();
		memberId = registerAndLogin(phone, "abc123");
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

	/** The card pack tab, as MainTabActivity starts it. */
	MyCardPackActivity openTab() {
		Intent intent = new Intent(app(), MyCardPackActivity.class);
		intent.putExtra("isTabActivity", true);
		return start(intent);
	}

	static List<String> names(List<CardPack_Entity> cards) {
		List<String> out = new ArrayList<String>();
		for (CardPack_Entity c : cards) {
			out.add(c.getCardName());
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	static List<CardPack_Entity> list(Object fragment, String field) {
		return (List<CardPack_Entity>) field(fragment, field);
	}

	/** Waits until the card list (a fragment's list field) holds a card of that name. */
	static boolean waitForCard(final Object fragment, final String field, final String name) {
		return waitFor(new Condition() {
			@Override
			public boolean holds() {
				return names(list(fragment, field)).contains(name);
			}
		}, 10000);
	}

	/** Taps the row of the card in a card pack page (its pull-to-refresh list; row 0 is the header). */
	static void tapRow(Object fragment, String listField, String cardsField, String name) {
		int index = names(list(fragment, cardsField)).indexOf(name);
		PullToRefreshListView list = (PullToRefreshListView) field(fragment, listField);
		list.getRefreshableView().performItemClick(null, index + 1, 0);
	}

	/** The member card's detail, reached by tapping its row in the tab's member-card page. */
	CardPack_CardDetail openMemberCard() {
		MyCardPackActivity tab = openTab();
		Object members = field(tab, "memberFragment");
		assertTrue(waitForCard(members, "cards", "小肥羊储值会员卡"));
		tapRow(members, "listView", "cards", "小肥羊储值会员卡");
		CardPack_CardDetail detail = next(tab, CardPack_CardDetail.class);
		assertTrue("detail shown", waitForText(detail, "小肥羊储值会员卡"));
		return detail;
	}

	/** Waits for the screen the given one starts next (after an answer from the stand-in), then starts it. */
	<T extends Activity> T waitForNext(final Activity from, Class<T> expected) {
		final Intent[] intent = { null };
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				intent[0] = shadowOf(from).peekNextStartedActivity();
				return intent[0] != null;
			}
		}, 10000);
		return next(from, expected);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the screen shows a text containing part. */
	static boolean waitForText(final Activity screen, final String part) {
		return waitFor(new Condition() {
			@Override
			public boolean holds() {
				return anyContains(texts(screen.getWindow().getDecorView()), part);
			}
		}, 10000);
	}

	static boolean waitForToast(final String part) {
		return waitFor(new Condition() {
			@Override
			public boolean holds() {
				String toast = ShadowToast.getTextOfLatestToast();
				return toast != null && toast.contains(part);
			}
		}, 10000);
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

	/** The texts of an adapter's rows (each row built through the adapter). */
	static List<String> rowTexts(android.widget.Adapter adapter, ViewGroup parent) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, parent);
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

	/** A field of the object (private ones too), looked up along its class chain. */
	static Object field(Object target, String name) {
		Class<?> c = target.getClass();
		while (c != null) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name + " in " + target.getClass());
	}
}
