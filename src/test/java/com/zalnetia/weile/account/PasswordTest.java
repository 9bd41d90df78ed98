/*
 * Covers both password paths against the stub backend. A forgotten password is reset through the
 * login prompt's forgot-password screen with a code the store records per phone. A member's
 * password is changed in the personal centre with the old one. Each success checks the store's MD5
 * of the new password and the plain copy saved in SharePrefs under LastTimeUserPSW. Each refusal
 * checks its toast and that the stored hash is still that of PASSWORD.
 */
package com.zalnetia.weile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.IndividualCenter;
import com.zalnetia.weile.activity.MineMainActivity;
import com.zalnetia.weile.activity.ModifyPasswordActivity;
import com.zalnetia.weile.activity.ResetPasswordActivity;
import com.zalnetia.weile.utils.system.SharePrefs;

import org.junit.Test;

import stub.backend.Store;

/**
 * A forgotten password is reset with a code sent to the phone (login prompt, "forgot
 * password"); a logged-in member changes it in the personal centre.
 */
public class PasswordTest extends AccountTestBase {

	private ResetPasswordActivity openReset() {
		return fromLoginPrompt(R.id.find_password, ResetPasswordActivity.class);
	}

	/**
	 * Puts the same value in both password fields, so a mismatch check on the screen never fires.
	 */
	private static void fillReset(ResetPasswordActivity reset, String code, String password) {
		type(reset, R.id.edit_findpassword_code, code);
		type(reset, R.id.edit_resetnew_password, password);
		type(reset, R.id.edit_resetagainnew_password, password);
	}

	@Test
	public void resetsTheForgottenPasswordWithTheSentCode() {
		final String phone = newPhone();
		Store.User user = store().addUser(phone, PASSWORD);
		final ResetPasswordActivity reset = openReset();
		type(reset, R.id.edit_findpassword_phone, phone);
		click(reset, R.id.get_regist_code);
		awaitToast(reset.getString(R.string.register_tip15));
		// Reads the code the backend generated from the store, as the phone would receive it.
		String code = store().lastCode(phone);
		assertNotNull(code);

		fillReset(reset, code, "newpass1");
		click(reset, R.id.reset_password_sure);
		awaitToast("修改密码成功");
		// The store keeps only an MD5 hash, so the expectation is hashed the same way; the app
		// also keeps the plain new password for its next login.
		assertEquals(Store.toMd5("newpass1"), user.passwordMd5);
		assertEquals("newpass1", SharePrefs.get(reset, "LastTimeUserPSW", ""));
		// the new password logs in
		registerAndLogin(phone, "newpass1");
	}

	@Test
	public void wrongCodeIsRefusedAndThePasswordKept() {
		String phone = newPhone();
		Store.User user = store().addUser(phone, PASSWORD);
		ResetPasswordActivity reset = openReset();
		type(reset, R.id.edit_findpassword_phone, phone);
		click(reset, R.id.get_regist_code);
		awaitToast(reset.getString(R.string.register_tip15));
		// Picks a code that surely differs from the one sent: 000000, or 111111 if 000000 was the
		// code sent.
		String wrong = "000000".equals(store().lastCode(phone)) ? "111111" : "000000";

		fillReset(reset, wrong, "newpass1");
		click(reset, R.id.reset_password_sure);
		awaitToast("您输入的验证码不正确,请重新输入");
		// The hash still matches PASSWORD, so the refused code changed nothing.
		assertEquals(Store.toMd5(PASSWORD), user.passwordMd5);
	}

	@Test
	public void unknownPhoneAndEmptyCodeAreRefused() {
		ResetPasswordActivity reset = openReset();
		String stranger = newPhone();
		type(reset, R.id.edit_findpassword_phone, stranger);
		click(reset, R.id.get_regist_code);
		// Asking for a code for a phone the store does not know is refused by the backend with its
		// own message.
		awaitToast("您输入的手机号码不存在");

		// empty code: caught before any request
		String phone = newPhone();
		// A known phone is entered so that only the empty code can cause the refusal.
		Store.User user = store().addUser(phone, PASSWORD);
		type(reset, R.id.edit_findpassword_phone, phone);
		fillReset(reset, "", "newpass1");
		click(reset, R.id.reset_password_sure);
		assertEquals("请输入验证码", lastToast());
		// The wait gives any request that slipped through time to change the store before the hash
		// is checked.
		settle(300);
		assertEquals(Store.toMd5(PASSWORD), user.passwordMd5);
	}

	private ModifyPasswordActivity openChange(String phone) {
		registerAndLogin(phone, PASSWORD);
		IndividualCenter centre = tap(open(MineMainActivity.class), R.id.rl_user_center, IndividualCenter.class);
		return tap(centre, R.id.rl_loginPsw, ModifyPasswordActivity.class);
	}

	private static void fillChange(ModifyPasswordActivity change, String old, String password) {
		type(change, R.id.inputText_oldpass, old);
		type(change, R.id.inputText_newpassword, password);
		type(change, R.id.inputText_cofpassword, password);
	}

	@Test
	public void changesThePasswordInThePersonalCentre() {
		String phone = newPhone();
		ModifyPasswordActivity change = openChange(phone);
		fillChange(change, PASSWORD, "changed9");
		click(change, R.id.change_password_sure);
		awaitToast("密码修改成功");
		assertEquals(Store.toMd5("changed9"), store().userByPhone(phone).passwordMd5);
		assertEquals("changed9", SharePrefs.get(change, "LastTimeUserPSW", ""));
	}

	@Test
	public void wrongOldPasswordIsRefusedWithTheBackendsMessage() {
		String phone = newPhone();
		ModifyPasswordActivity change = openChange(phone);
		// The backend's own message is shown, and the screen stays open for another try.
		fillChange(change, "notmine1", "changed9");
		click(change, R.id.change_password_sure);
		awaitToast("原密码错误");
		assertEquals(Store.toMd5(PASSWORD), store().userByPhone(phone).passwordMd5);
		assertFalse(change.isFinishing());

		// a short new password is caught before any request
		fillChange(change, PASSWORD, "abc");
		// A three-character new password is refused by the screen's own check with register_tip7,
		// and the stored hash stays that of PASSWORD.
		click(change, R.id.change_password_sure);
		assertEquals(change.getString(R.string.register_tip7), lastToast());
		assertEquals(Store.toMd5(PASSWORD), store().userByPhone(phone).passwordMd5);
	}
}
