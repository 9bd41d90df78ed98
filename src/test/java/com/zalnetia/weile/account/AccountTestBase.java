package com.zalnetia.weile.account;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;

import com.zalnetia.weile.AppTestBase;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.MineMainActivity;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.AccountActions;

/**
 * What the account tests share: fresh phone numbers, the clock run on after a screen opens (the
 * login forms animate before they send), toasts and dialogs.
 */
public abstract class AccountTestBase extends AppTestBase {

	protected static AccountActions account() {
		return AccountActions.of(backend());
	}

	/** A phone number no test has used yet. */
	protected static String newPhone() {
		return newPhone("137");
	}

	/** The Mine tab's login prompt, then the screen its link (the view with the id) opens. */
	protected <T extends Activity> T fromLoginPrompt(int id, Class<T> screen) {
		MineMainActivity mine = open(MineMainActivity.class);
		click(mine, R.id.btn_login);
		lastDialog().findViewById(id).performClick();
		settle(100);
		return next(mine, screen);
	}

	@Override
	protected void shown(ActivityController<?> controller) {
		settle(300);
	}

	/** The dialog shown last. */
	protected static Dialog lastDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("a dialog is shown", dialog);
		return dialog;
	}
}
