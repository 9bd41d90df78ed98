/*
 * Drives the register screen reached from the Mine tab's login prompt, then checks the backend
 * store and the app's login state. A registration asks for an SMS code, fills phone, code,
 * password and the agreement box, and submits. requestCode must run before store().lastCode is
 * read, because it waits for the request's success toast. Other tests cover a wrong code, a code
 * never asked for, empty fields caught before any request, and the agreement link.
 */
package com.zalnetia.weile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.RegistActivity;
import com.zalnetia.weile.activity.RegistCategoryActivity;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.UserInfoManager;

import org.junit.Test;

import stub.backend.Store;

/** A visitor registers from the Mine tab's login prompt with the code the backend sends. */
public class RegisterTest extends AccountTestBase {

	/** Mine tab, login prompt, "register": the register screen. */
	private RegistActivity openRegister() {
		return fromLoginPrompt(R.id.regist, RegistActivity.class);
	}

	/**
	 * Every fill also ticks agree_contract, so a refused submit comes from the field under test
	 * and not from the agreement.
	 */
	private static void fill(RegistActivity regist, String phone, String code, String password) {
		type(regist, R.id.editText_phone, phone);
		type(regist, R.id.editText_num, code);
		type(regist, R.id.editText_passd, password);
		((CheckBox) regist.findViewById(R.id.agree_contract)).setChecked(true);
	}

	/**
	 * Waiting for the success toast means the backend has recorded a code before the caller reads
	 * it from the store.
	 */
	private static void requestCode(RegistActivity regist, String phone) {
		type(regist, R.id.editText_phone, phone);
		click(regist, R.id.tv_get_sms);
		awaitToast("获取短信验证码请求成功");
	}

	@Test
	public void registersWithTheSentCodeAndIsLoggedIn() {
		final RegistActivity regist = openRegister();
		String phone = newPhone();
		requestCode(regist, phone);
		// The store keeps the last code sent to each phone; null here would mean no code was sent.
		String code = store().lastCode(phone);
		assertNotNull("the stand-in sent a code", code);

		fill(regist, phone, code, PASSWORD);
		click(regist, R.id.regist_next);
		// Both must hold within 15000 ms: the screen finishing and LoginUtil reporting a login.
		await("registered and logged in", new Condition() {
			@Override
			public boolean holds() {
				return regist.isFinishing() && LoginUtil.hasLogin();
			}
		}, 15000);

		Store.User user = store().userByPhone(phone);
		assertNotNull("the member exists in the backend", user);
		// The backend keeps the MD5 of the password, so it is compared with Store.toMd5 of the one
		// typed.
		assertEquals(Store.toMd5(PASSWORD), user.passwordMd5);
		assertEquals(user.memberId, UserInfoManager.getUserInfo().memberId);
		assertEquals(phone, LoginUtil.getPhoneNum());
	}

	@Test
	public void wrongCodeIsRefusedWithTheBackendsMessage() {
		RegistActivity regist = openRegister();
		String phone = newPhone();
		requestCode(regist, phone);
		// Picks a code that surely differs from the sent one: 111111 if the sent code happens to
		// be 000000, otherwise 000000.
		String wrong = "000000".equals(store().lastCode(phone)) ? "111111" : "000000";

		fill(regist, phone, wrong, PASSWORD);
		click(regist, R.id.regist_next);
		awaitToast("验证码错误");
		// A refused code creates no member and leaves the screen open.
		assertNull(store().userByPhone(phone));
		assertFalse(regist.isFinishing());
	}

	@Test
	public void aMadeUpCodeForAPhoneThatAskedForNoneIsRefused() {
		RegistActivity regist = openRegister();
		String phone = newPhone();
		// No code was requested for this phone, so the store has nothing for 123456 to match.
		fill(regist, phone, "123456", PASSWORD);
		click(regist, R.id.regist_next);
		awaitToast("验证码错误");
		assertNull(store().userByPhone(phone));
	}

	@Test
	public void emptyFieldsAreCaughtBeforeAnyRequest() {
		RegistActivity regist = openRegister();
		String phone = newPhone();

		// no phone: no code is asked for
		click(regist, R.id.tv_get_sms);
		// The toast is read at once, with no wait, so the empty-phone check happens on the screen
		// itself.
		assertEquals(regist.getString(R.string.register_tip22), lastToast());

		// no password: nothing is registered
		fill(regist, phone, "123456", "");
		click(regist, R.id.regist_next);
		assertEquals(regist.getString(R.string.register_tip6), lastToast());
		// settle(300) gives any request that did go out time to reach the store before the null
		// checks below.
		settle(300);
		assertNull(store().userByPhone(phone));
		// A null code also shows that the earlier tap with no phone sent no request.
		assertNull(store().lastCode(phone));
		assertTrue(!regist.isFinishing());
	}

	@Test
	public void agreementLinkOpensTheAgreement() {
		RegistActivity regist = openRegister();
		TextView info = (TextView) regist.findViewById(R.id.agree_contract_info);
		// The agreement text must carry exactly one ClickableSpan; calling its onClick does what
		// tapping the link does.
		ClickableSpan[] links = ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class);
		assertEquals(1, links.length);
		links[0].onClick(info);
		RegistCategoryActivity agreement = next(regist, RegistCategoryActivity.class);
		click(agreement, R.id.back_button);
		assertTrue(agreement.isFinishing());
	}
}
