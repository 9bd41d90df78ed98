package com.zalnetia.weile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalnetia.weile.AppTestBase;
import com.zalnetia.weile.utils.LoginUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.AccountActions;
import stub.backend.Store;

/**
 * What the account tests share: fresh phone numbers, screens opened and followed through the
 * intents they start, the clock run on (the login forms animate before they send), toasts.
 */
public abstract class AccountTestBase extends AppTestBase {

	protected static final String PASSWORD = "abc123";
	private static final AtomicInteger phones = new AtomicInteger(0);

	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static Store store() {
		return backend().getStore();
	}

	protected static AccountActions account() {
		return AccountActions.of(backend());
	}

	/** A phone number no test has used yet. */
	protected static String newPhone() {
		return String.format("137%08d", (System.nanoTime() / 1000 + phones.incrementAndGet()) % 100000000L);
	}

	/** Builds, starts and shows an activity. */
	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		settle(300);
		return controller.get();
	}

	protected <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(app(), type));
	}

	/** The screen started last (from the activity or the application), opened as the system would. */
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(app()).getNextStartedActivity();
		}
		assertNotNull("a screen was started from " + from.getClass().getSimpleName(), next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return open(expected, next);
	}

	/** Runs the main looper and moves the app's clock on (animations, timers, HTTP replies). */
	protected static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Runs the app until the condition holds; fails after the time. */
	protected static void await(String what, final Condition condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			assertTrue("timed out waiting for: " + what, System.currentTimeMillis() < end);
			settle(50);
		}
	}

	/** Waits for a toast with exactly this text. */
	protected static void awaitToast(final String text) {
		await("toast \"" + text + "\" (last: " + ShadowToast.getTextOfLatestToast() + ")", new Condition() {
			@Override
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000);
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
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

	/** The dialog shown last. */
	protected static Dialog lastDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("a dialog is shown", dialog);
		return dialog;
	}

	@After
	public void closeScreensAndLogOut() {
		for (ActivityController<?> c : controllers) {
			try {
				c.pause().stop().destroy();
			} catch (Exception ignored) {
				// already finished
			}
		}
		controllers.clear();
		LoginUtil.stopLogin();
		LoginUtil.setLoginType(LoginUtil.USER_TYPE_VISITER);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
