package com.zalnetia.weile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.LoginUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.backend.BackendServer;
import stub.backend.Store;

/**
 * Shared set-up of the app's tests: one backend stand-in for the whole run, and the app's own
 * server setting pointed at it before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabShadows.RealTabActivity.class, RealTabShadows.RealTabHost.class,
		RealTabShadows.RealTabSpec.class })
public abstract class AppTestBase {

	private static BackendServer backend;

	protected static synchronized BackendServer backend() {
		if (backend == null) {
			backend = BackendServer.start(0);
			backend.setLogCalls(false);
		}
		return backend;
	}

	@Before
	public void pointAppAtBackend() {
		ServiceUrl.setServerUrl(backend().getBaseUrl(), "WeiLe");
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
		Store store = backend().getStore();
		Store.User user = store.userByPhone(phone);
		if (user == null) {
			user = store.addUser(phone, password);
		}
		final int[] result = { -1 };
		LoginUtil.threadIsRun = false;
		LoginUtil.startLogin(RuntimeEnvironment.getApplication(), phone, password, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				result[0] = msg.what;
			}
		});
		boolean done = waitFor(new Condition() {
			@Override
			public boolean holds() {
				return result[0] != -1;
			}
		}, 15000);
		if (!done || result[0] != LoginUtil.Login_Sucess) {
			throw new AssertionError("login of " + phone + " failed (" + (done ? "message " + result[0] : "no answer") + ")");
		}
		return user.memberId;
	}

	/** Lets a pending IM connect report within this test, not in the next one's set-up. */
	@After
	public void settleImConnect() {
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
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds or the time runs out (HTTP replies arrive on it). */
	protected static boolean waitFor(Condition condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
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

	protected interface Condition {
		boolean holds();
	}
}
