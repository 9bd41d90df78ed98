package com.zalnetia.weile.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.zalnetia.weile.AppTestBase;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FundsManagement;
import com.zalnetia.weile.activity.MineBankCard;
import com.zalnetia.weile.view.WheelView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.backend.FundsActions;
import stub.backend.Store;

/**
 * What the funds tests share: a fresh logged-in member, screens opened and followed through the
 * intents they start, the looper run while the backend stand-in answers, toasts and dialogs.
 */
public abstract class FundsTestBase extends AppTestBase {

	protected static FundsActions funds() {
		return FundsActions.of(backend());
	}

	protected static String newPhone() {
		return newPhone("136");
	}

	/** Registers a new member, logs the app in as him and returns him. */
	protected static Store.User login() {
		String phone = newPhone();
		registerAndLogin(phone, PASSWORD);
		return store().userByPhone(phone);
	}

	@Override
	protected void shown(ActivityController<?> controller) {
		settle(300);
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

	/** Waits until the view shows the text. */
	protected static void awaitText(final Activity activity, final int id, final String text) {
		await("\"" + text + "\" shown", new Condition() {
			@Override
			public boolean holds() {
				return text.equals(text(activity, id));
			}
		}, 10000);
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
		final MineBankCard card = tap(money, clickId, MineBankCard.class);
		await("the card page loaded", new Condition() {
			@Override
			public boolean holds() {
				return card.findViewById(R.id.btn_add).getVisibility() == View.VISIBLE;
			}
		}, 10000);
		return card;
	}
}
