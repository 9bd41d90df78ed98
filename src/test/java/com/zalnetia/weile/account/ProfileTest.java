/*
 * Checks that the Mine tab and the profile screen show the stored nickname. The nickname and
 * signature editors must hand their values back to the profile screen. Submitting, or saving from
 * the back prompt, must write those values to the stub store and to UserInfoManager. openProfile
 * seeds a member, logs in and walks Mine tab, personal centre and profile. returnResult delivers
 * an editor's result to the screen that started it, as the system would. Further tests cover
 * unsaved picker choices prompting on back, a submit answered after the profile is left, and the
 * nickname length check.
 */
package com.zalnetia.weile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.PopupWindow;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.EditUserNickName;
import com.zalnetia.weile.activity.EditUserSign;
import com.zalnetia.weile.activity.IndividualCenter;
import com.zalnetia.weile.activity.MineMainActivity;
import com.zalnetia.weile.activity.UserMessageMoreSet;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.utils.UserInfoManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.backend.Store;

/** The Mine tab shows the member; the personal centre edits nickname and signature. */
public class ProfileTest extends AccountTestBase {

	/**
	 * Sets the nickname in the store before logging in, so the login carries it to the Mine tab
	 * and the profile screen, where both are asserted.
	 */
	private UserMessageMoreSet openProfile(String phone, String nickName) {
		Store.User user = store().addUser(phone, PASSWORD);
		user.nickName = nickName;
		registerAndLogin(phone, PASSWORD);
		MineMainActivity mine = open(MineMainActivity.class);
		assertEquals(nickName, text(mine, R.id.mine_tv_nickName));
		IndividualCenter centre = tap(mine, R.id.rl_user_center, IndividualCenter.class);
		UserMessageMoreSet profile = tap(centre, R.id.rl_myInfo, UserMessageMoreSet.class);
		assertEquals(nickName, text(profile, R.id.tv_nickname));
		return profile;
	}

	/** Hands the editor's result back to the screen that started it, as the system does. */
	private static void returnResult(Activity from, Activity editor) {
		// Takes the intent the profile started the editor with, so receiveResult can match it to
		// the pending request; the editor's result code and data are passed on unchanged.
		Intent started = shadowOf(from).peekNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		settle(100);
	}

	@Test
	public void editsNicknameAndSignatureAndSubmitsThem() {
		String phone = newPhone();
		UserMessageMoreSet profile = openProfile(phone, "旧昵称");

		EditUserNickName nick = tap(profile, R.id.nickname_container, EditUserNickName.class);
		assertEquals("旧昵称", text(nick, R.id.edit_nick));
		type(nick, R.id.edit_nick, "新昵称");
		click(nick, R.id.tv_nick_save);
		// Checks that the editor itself set RESULT_OK before its result is handed back.
		assertEquals(Activity.RESULT_OK, shadowOf(nick).getResultCode());
		returnResult(profile, nick);

		EditUserSign sign = tap(profile, R.id.signature_container, EditUserSign.class);
		type(sign, R.id.edit_sign, "天天开心");
		click(sign, R.id.tv_sign_save);
		returnResult(profile, sign);
		// Both edits must show on the profile screen before anything is sent.
		assertEquals("新昵称", text(profile, R.id.tv_nickname));
		assertEquals("天天开心", text(profile, R.id.tv_signature));

		click(profile, R.id.submit_btn);
		final Store.User user = store().userByPhone(phone);
		// Waits up to 10 s until the name read back into UserInfoManager is the new one, then
		// checks the store's fields and the signature kept on the device.
		await("the profile is saved and read back", new Condition() {
			@Override
			public boolean holds() {
				return "新昵称".equals(UserInfoManager.getUserInfo().user_name);
			}
		}, 10000);
		assertEquals("新昵称", user.nickName);
		assertEquals("天天开心", user.signature);
		assertEquals("天天开心", UserInfoManager.getUserInfo().user_signature);
	}

	@Test
	public void savingFromTheBackPromptSavesAndCloses() {
		String phone = newPhone();
		UserMessageMoreSet profile = openProfile(phone, "旧昵称");
		EditUserNickName nick = tap(profile, R.id.nickname_container, EditUserNickName.class);
		type(nick, R.id.edit_nick, "改过的名");
		click(nick, R.id.tv_nick_save);
		returnResult(profile, nick);

		click(profile, R.id.edit_mess_back);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		// The positive button saves; the screen must then report success and finish.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast("保存资料成功");
		assertTrue(profile.isFinishing());
		assertEquals("改过的名", store().userByPhone(phone).nickName);
	}

	@Test
	public void aPickedBirthdayIsOfferedForSavingOnTheWayBack() {
		UserMessageMoreSet profile = openProfile(newPhone(), "旧昵称");
		click(profile, R.id.birthday_container);
		// The birthday picker is a private popup read by field name; pressing its OK button
		// accepts a date, which counts as an unsaved change.
		PopupWindow picker = (PopupWindow) field(profile, "birthdayPopup");
		picker.getContentView().findViewById(R.id.btn_ok).performClick();

		click(profile, R.id.edit_mess_back);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt != null && prompt.isShowing());
		// The pending change makes back show the save prompt instead of finishing the screen.
		assertFalse(profile.isFinishing());
	}

	@Test
	public void aPickedLocationIsOfferedForSavingOnBack() {
		UserMessageMoreSet profile = openProfile(newPhone(), "旧昵称");
		click(profile, R.id.location_container);
		PopupWindow picker = (PopupWindow) field(profile, "locationPopup");
		picker.getContentView().findViewById(R.id.btn_submit).performClick();

		// Here back comes through onBackPressed rather than the title-bar button, so both routes
		// to the prompt are covered.
		profile.onBackPressed();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt != null && prompt.isShowing());
		assertFalse(profile.isFinishing());
	}

	@Test
	public void aSubmitAnsweredAfterTheProfileIsLeftLeavesItsCodeTableAlone() {
		String phone = newPhone();
		UserMessageMoreSet profile = openProfile(phone, "旧昵称");
		// Industry is stored as a code that the profile shows through the code table file, so that
		// file's modification time is the evidence checked at the end.
		store().userByPhone(phone).profile.put("industry", "1"); // a coded field, shown from the code table
		File codes = new File(CachePaths.baseCacheDir() + "/info_code.db");
		long written = codes.lastModified();
		// Counting toasts now lets the wait below spot the one that reports the refetched profile.
		final int toasts = shadowOf(app()).getShownToasts().size();
		profile.findViewById(R.id.submit_btn).performClick();
		// Finishing straight after the click makes the submit's answer arrive after the profile is
		// gone.
		profile.finish();
		// Returns to the activity opened just before the profile, the second-to-last controller.
		backTo((Activity) controllers.get(controllers.size() - 2).get());
		await("the refetched profile reported", new Condition() {
			@Override
			public boolean holds() {
				return shadowOf(app()).getShownToasts().size() > toasts;
			}
		}, 10000);
		settle(500);
		// An unchanged modification time shows the late answer did not rewrite the code table
		// file.
		assertEquals(written, codes.lastModified());
	}

	@Test
	public void tooShortNicknameIsRefusedOnTheSpot() {
		String phone = newPhone();
		UserMessageMoreSet profile = openProfile(phone, "旧昵称");
		EditUserNickName nick = tap(profile, R.id.nickname_container, EditUserNickName.class);
		type(nick, R.id.edit_nick, "a");
		click(nick, R.id.tv_nick_save);
		// A one-letter nickname is refused with register_tip10; the editor stays open and the
		// store keeps the old name.
		assertEquals(nick.getString(R.string.register_tip10), lastToast());
		assertFalse(nick.isFinishing());
		assertEquals("旧昵称", store().userByPhone(phone).nickName);
	}
}
