package com.zalnetia.weile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.SharePanelActivity;

import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.UserCityCacher;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;
import stub.backend.Store;

/**
 * Shared set-up of the app's tests: one backend stand-in for the whole run, and the app's own
 * server setting pointed at it before each test; screens opened and followed through the intents
 * they start, the looper and clock run on, and a look at the texts a screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabShadows.RealTabActivity.class, RealTabShadows.RealTabHost.class,
		RealTabShadows.RealTabSpec.class, RealTabShadows.RealLocalActivityManager.class,
		RealTabShadows.ParcellingInstrumentation.class })
public abstract class AppTestBase {

	protected static final String PASSWORD = "abc123";
	private static final AtomicInteger phones = new AtomicInteger(0);
	private static BackendServer backend;

	protected final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	protected static synchronized BackendServer backend() {
		if (backend == null) {
			backend = BackendServer.start(0);
			backend.setLogCalls(false);
		}
		return backend;
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static Store store() {
		return backend().getStore();
	}

	/** A phone number no test has used yet, after the prefix. */
	protected static String newPhone(String prefix) {
		return String.format(prefix + "%08d", (System.nanoTime() / 1000 + phones.incrementAndGet()) % 100000000L);
	}

	@Before
	public void pointAppAtBackend() {
		ServiceUrl.setServerUrl(backend().getBaseUrl(), "WeiLe");
	}

	/**
	 * Robolectric empties the main looper between tests, so animations (nineoldandroids) that an
	 * earlier test left running keep their place on this thread with no frame to come, and a new
	 * one started beside them waits for those frames: they are dropped.
	 */
	@Before
	public void dropAnimationsOfEarlierTests() {
		com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
	}

	/**
	 * Lets a TabActivity (MainTabActivity) start its tabs' activities under Robolectric: the
	 * platform's launch path (LocalActivityManager -> ActivityThread.startActivityNow) asks the
	 * package manager about SDK sandbox activities when this platform flag is on, which Robolectric's
	 * package manager cannot answer. The app has no sandbox activities, so the flag is turned off.
	 */
	@Before
	public void letTabsStartTheirActivities() {
		final com.android.sdksandbox.flags.FeatureFlags platform = org.robolectric.util.ReflectionHelpers
				.getStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS");
		if (platform instanceof com.android.sdksandbox.flags.CustomFeatureFlags) {
			return;
		}
		org.robolectric.util.ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class,
				"FEATURE_FLAGS", new com.android.sdksandbox.flags.CustomFeatureFlags(
						new java.util.function.BiPredicate<String, java.util.function.Predicate<com.android.sdksandbox.flags.FeatureFlags>>() {
							@Override
							public boolean test(String flag,
									java.util.function.Predicate<com.android.sdksandbox.flags.FeatureFlags> value) {
								return !com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT
										.equals(flag) && value.test(platform);
							}
						}));
	}

	/**
	 * Registers a member in the backend stand-in (an already registered phone is kept as it is) and
	 * logs the app in as that member the way its login screens do (LoginUtil.startLogin). Afterwards
	 * the app's saved state is as after a real login: session and key, last user name and password,
	 * user type "phone" and the member's info in UserInfoManager. Returns the member's memberId.
	 */
	protected static String registerAndLogin(String phone, String password) {
		Store.User user = store().userByPhone(phone);
		if (user == null) {
			user = store().addUser(phone, password);
		}
		Answer answer = new Answer();
		LoginUtil.threadIsRun = false;
		LoginUtil.startLogin(app(), phone, password, answer);
		boolean done = answer.await(15000);
		if (!done || answer.message.what != LoginUtil.Login_Sucess) {
			throw new AssertionError("login of " + phone + " failed (" + (done ? "message " + answer.message.what : "no answer") + ")");
		}
		return user.memberId;
	}

	/** The user's city 福州 (53) and a position there. */
	protected static void inFuzhou() {
		UserCityCacher.getCityCacher().setCityInfo(app(), "53", "福州市");
		UserCityCacher.getCityCacher().setRegionInfo(app(), null, null);
		freshFix();
	}

	/** A fix of 福州 city centre taken now (pages ask for the region of a fix at most 5 s old). */
	protected static void freshFix() {
		Location fix = new Location("gps");
		fix.setLatitude(26.08);
		fix.setLongitude(119.30);
		fix.setTime(System.currentTimeMillis());
		LocationHelper.getInstance().update(fix);
	}

	/**
	 * Builds, starts and shows an activity (closed after the test); as Android does, an intent with
	 * FLAG_ACTIVITY_CLEAR_TOP for a running activity of a launch mode other than standard goes to
	 * that one's onNewIntent.
	 */
	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		for (ActivityController<?> running : controllers) {
			if (intent != null && running.get().getClass() == type && !running.get().isFinishing()
					&& (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
					&& launchMode(type) != ActivityInfo.LAUNCH_MULTIPLE) {
				running.newIntent(intent);
				idle();
				return type.cast(running.get());
			}
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		shown(controller);
		return controller.get();
	}

	private static int launchMode(Class<? extends Activity> type) {
		try {
			return app().getPackageManager().getActivityInfo(new ComponentName(app(), type), 0).launchMode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(app(), type));
	}

	/** Starts the screen the intent names. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Intent intent) {
		try {
			return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** What follows a screen's start-up before the test goes on. */
	protected void shown(ActivityController<?> controller) {
		idle();
	}

	/** The screen the given one (or else the application) starts, opened, after waiting up to 10 s; fails when it started none. */
	protected <T extends Activity> T next(final Activity from, Class<T> expected) {
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				return shadowOf(from).peekNextStartedActivity() != null
						|| shadowOf(app()).peekNextStartedActivity() != null;
			}
		}, 10000);
		Intent intent = nextIntent(from);
		assertNotNull("a screen was started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return open(expected, intent);
	}

	/** The intent the screen (or the application) started last, or null. */
	protected static Intent nextIntent(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent != null ? intent : shadowOf(app()).getNextStartedActivity();
	}

	/**
	 * The share panel the screen started (the share stand-in's own screen; the screen pauses under
	 * it), opened: its list of platforms.
	 */
	protected ListView sharePanel(final Activity from) {
		await("the share panel started", new Condition() {
			@Override
			public boolean holds() {
				Intent started = shadowOf(app()).peekNextStartedActivity();
				return started != null && SharePanelActivity.class.getName().equals(started.getComponent().getClassName());
			}
		}, 10000);
		controllerOf(from).pause();
		return open(SharePanelActivity.class, nextIntent(from)).findViewById(android.R.id.list);
	}

	/** Picks the platform on the screen's share panel: the panel closes and the screen resumes. */
	protected void shareTo(Activity from, String platform) {
		ListView platforms = sharePanel(from);
		TextView row = first(platforms, TextView.class, platform);
		platforms.performItemClick(seen(row), platforms.getPositionForView(row), 0);
		backTo(from);
	}

	/** The screen on top of this one has finished: it is closed and this one resumes. */
	protected void backTo(Activity screen) {
		ActivityController<?> top = controllers.remove(controllers.size() - 1);
		assertTrue(top.get() + " closed", top.get().isFinishing());
		top.pause().stop().destroy();
		controllerOf(screen).resume();
		idle();
	}

	private ActivityController<?> controllerOf(Activity screen) {
		for (ActivityController<?> c : controllers) {
			if (c.get() == screen) {
				return c;
			}
		}
		throw new AssertionError(screen + " was not opened by open()");
	}

	/** Closes the screens of the test (the last first) and logs the app out, then lets a pending IM connect report. */
	@After
	public void closeScreensAndSettle() {
		closeScreens();
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					if ("rong-connect".equals(thread.getName()) && thread.isAlive()) {
						return false;
					}
				}
				return true;
			}
		}, 15000);
		idle();
	}

	protected void closeScreens() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			try {
				controllers.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished
			}
		}
		controllers.clear();
		LoginUtil.stopLogin();
		LoginUtil.setLoginType(LoginUtil.USER_TYPE_VISITER);
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One tick: the app's posted work and HTTP replies run, and its clock moves on 50 ms. */
	protected static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Runs the main looper and moves the app's clock on (animations, timers, HTTP replies). */
	protected static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step();
		}
	}

	/** Runs the app (its clock too) until the condition holds; fails after the time. */
	protected static void await(String what, Condition condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			assertTrue("timed out waiting for: " + what, System.currentTimeMillis() < end);
			settle(50);
		}
	}

	/** Waits for a toast with exactly this text. */
	protected static void awaitToast(final String text) {
		await("toast \"" + text + "\" (last: " + lastToast() + ")", new Condition() {
			@Override
			public boolean holds() {
				return text.equals(lastToast());
			}
		}, 10000);
	}

	protected static String text(Activity activity, int id) {
		return String.valueOf(((TextView) activity.findViewById(id)).getText());
	}

	protected static String text(View view, int id) {
		return String.valueOf(((TextView) view.findViewById(id)).getText());
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		settle(100);
	}

	/** Taps the view with the id and opens the screen that starts. */
	protected <T extends Activity> T tap(Activity from, int id, Class<T> expected) {
		click(from, id);
		return next(from, expected);
	}

	/** Taps the radio button; it alone of the radio buttons beside it is then checked. */
	protected static void tapRadio(Activity activity, int id) {
		click(activity, id);
		View tapped = activity.findViewById(id);
		ViewGroup parent = (ViewGroup) tapped.getParent();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof RadioButton) {
				assertEquals(child == tapped, ((RadioButton) child).isChecked());
			}
		}
	}

	/** The page or file the URL serves, as text. */
	protected static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/** Asserts that the view is on its window, at a size to tap, as a user sees it before tapping it. */
	protected static View seen(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		assertTrue(view + " at " + at[1] + ", " + view.getWidth() + "x" + view.getHeight(), view.isShown()
				&& view.getWidth() > 0 && view.getHeight() > 0 && at[1] + view.getHeight() <= view.getRootView().getHeight());
		return view;
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the last toast has this text; false after the time. */
	protected static boolean toastShown(final String text, long millis) {
		return waitFor(new Condition() {
			@Override
			public boolean holds() {
				return text.equals(lastToast());
			}
		}, millis);
	}

	/** Every text shown under the view. */
	protected static List<String> texts(View view) {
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

	/** The rows of a list without its header and footer views. */
	protected static int rows(android.widget.ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The texts of the list's rows (each row built through its adapter). */
	protected static List<String> rowTexts(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.add(TextUtils.join(" ", texts(row)));
		}
		return out;
	}

	protected static boolean anyContains(List<String> texts, String part) {
		for (String t : texts) {
			if (t.contains(part)) {
				return true;
			}
		}
		return false;
	}

	/** The first view under root (root too) of the type that shows the text (any text when null), or null. */
	public static <V extends View> V first(View root, Class<V> type, String text) {
		if (type.isInstance(root) && (text == null || text.equals(String.valueOf(((TextView) root).getText())))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				V found = first(group.getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A field of the object (private ones too), looked up along its class chain. */
	protected static Object field(Object target, String name) {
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

	/** Runs the main looper until the condition holds or the time runs out (HTTP replies arrive on it). */
	protected static boolean waitFor(Condition condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (condition.holds()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** A handler on the main looper that keeps (a copy of) the last message it gets. */
	protected static class Answer extends Handler {
		public Message message;

		public Answer() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			message = Message.obtain(msg);
		}

		/** Runs the main looper until a message came; false after the time. */
		public boolean await(long millis) {
			return waitFor(new Condition() {
				@Override
				public boolean holds() {
					return message != null;
				}
			}, millis);
		}
	}

	protected interface Condition {
		boolean holds();
	}
}
