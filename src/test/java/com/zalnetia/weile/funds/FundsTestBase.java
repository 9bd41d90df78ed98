package com.zalnetia.weile.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnetia.weile.AppTestBase;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FundsManagement;
import com.zalnetia.weile.activity.MineBankCard;
import com.zalnetia.weile.view.WheelView;
import com.zalnetia.weile.utils.LoginUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.FundsActions;
import stub.backend.Store;

/**
 * What the funds tests share: a fresh logged-in member, screens opened and followed through the
 * intents they start, the looper run while the backend stand-in answers, toasts and dialogs.
 */
public abstract class FundsTestBase extends AppTestBase {

	protected static final String PASSWORD = "abc123";
	private static final AtomicInteger phones = new AtomicInteger(0);

	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static Store store() {
		return backend().getStore();
	}

	protected static FundsActions funds() {
		return FundsActions.of(backend());
	}

	protected static String newPhone() {
		return String.format("136%08d", (System.nanoTime() / 1000 + phones.incrementAndGet()) % 100000000L);
	}

	/** Registers a new member, logs the app in as him and returns him. */
	protected static Store.User login() {
		String phone = newPhone();
		registerAndLogin(phone, PASSWORD);
		return store().userByPhone(phone);
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		settle(300);
		return controller.get();
	}

	protected <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(app(), type));
	}

	/** The screen the activity started last, opened as the system would. */
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("a screen was started from " + from.getClass().getSimpleName(), next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return open(expected, next);
	}

	/** Waits until the activity starts a screen, and opens it. */
	protected <T extends Activity> T awaitScreen(final Activity from, Class<T> expected) {
		final Intent[] next = new Intent[1];
		await("a screen started from " + from.getClass().getSimpleName(), new Condition() {
			@Override
			public boolean holds() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		}, 10000);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return open(expected, next[0]);
	}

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

	protected static void await(String what, Condition condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			assertTrue("timed out waiting for: " + what, System.currentTimeMillis() < end);
			settle(50);
		}
	}

	protected static void awaitToast(final String text) {
		await("toast \"" + text + "\" (last: " + ShadowToast.getTextOfLatestToast() + ")", new Condition() {
			@Override
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000);
	}

	/** Waits until the view shows the text. */
	protected static void awaitText(final Activity activity, final int id, final String text) {
		await("\"" + text + "\" shown", new Condition() {
			@Override
			public boolean holds() {
				return text.equals(text(activity, id));
			}
		}, 10000);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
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

	/** Presses "确定" on the alert dialog shown last. */
	protected static void confirmDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("a dialog asks", dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(100);
	}

	/** A valid identity number (福州, 1990-03-07) and one whose check digit is wrong. */
	protected static final String ID_NUMBER = "350102199003071234";
	protected static final String BAD_ID_NUMBER = "350102199003071235";

	/**
	 * Fills the bank card form of MineBankCard (opened on the add form) and commits it: name,
	 * identity number, card number, branch, and 福建省 福州市 from the address picker.
	 */
	protected static void fillAndCommitCard(MineBankCard card, String name, String idNumber, String cardNo) {
		click(card, R.id.btn_add);
		type(card, R.id.et_name, name);
		type(card, R.id.et_idcard, idNumber);
		type(card, R.id.ed_mine_bankcard_cardnum, cardNo);
		type(card, R.id.ed_mine_bankcard_cardsubbranch, "福州五一支行");
		click(card, R.id.rl_mine_bankcard_cardprovince);
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertNotNull("the address picker", popup);
		View picker = popup.getContentView();
		// the provinces in id order: 北京, 天津, 福建省 ...; its first city is 福州市
		((WheelView) picker.findViewById(R.id.wheel_province)).setCurrentItem(2);
		picker.findViewById(R.id.btn_submit).performClick();
		assertEquals("福建省 福州市", text(card, R.id.tv_mine_bankcard_cardprovince));
		click(card, R.id.btn_commit);
	}

	/** Opens MineBankCard from "my money" as the Mine tab reaches it, waiting for it to load. */
	protected MineBankCard openBankCard(FundsManagement money, int clickId) {
		click(money, clickId);
		final MineBankCard card = follow(money, MineBankCard.class);
		await("the card page loaded", new Condition() {
			@Override
			public boolean holds() {
				return card.findViewById(R.id.btn_add).getVisibility() == View.VISIBLE;
			}
		}, 10000);
		return card;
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
