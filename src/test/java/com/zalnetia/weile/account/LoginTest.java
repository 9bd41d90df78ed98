/*
 * Exercises login from the Mine tab's prompt dialog and logout from the personal centre, against
 * the stub backend. openLoginPrompt opens the Mine tab as a visitor, keeps it in mine and returns
 * the dialog; submit fills the dialog's two fields and presses its login button. The success paths
 * then wait on LoginUtil's state and on the Mine tab switching between its visitor and member
 * panels. The refusal paths check that bad input, a wrong password and third-party login leave
 * LoginUtil logged out.
 */
package com.zalnetia.weile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.IndividualCenter;
import com.zalnetia.weile.activity.MessageBox;
import com.zalnetia.weile.activity.MineMainActivity;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.view.WeileDialogFactory;

import org.junit.Test;

import stub.backend.Store;

/** Logging in from the Mine tab's login prompt, and out from the personal centre. */
public class LoginTest extends AccountTestBase {

	/**
	 * The Mine tab the current test opened, set by openLoginPrompt or directly, and read by
	 * conditions that are polled later.
	 */
	private MineMainActivity mine;

	/** The Mine tab of a visitor, with its login prompt open. */
	private Dialog openLoginPrompt() {
		mine = open(MineMainActivity.class);
		// Asserting the visitor panel first makes the later checks that it is hidden prove a real
		// change.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_tourist).getVisibility());
		click(mine, R.id.btn_login);
		return lastDialog();
	}

	private static void submit(Dialog login, String phone, String password) {
		((TextView) login.findViewById(R.id.editText_username)).setText(phone);
		((TextView) login.findViewById(R.id.editText_password)).setText(password);
		login.findViewById(R.id.button_login).performClick();
	}

	@Test
	public void logsInFromTheMineTabAndShowsTheMember() {
		String phone = newPhone();
		Store.User user = store().addUser(phone, PASSWORD);
		user.nickName = "小乐";
		final Dialog login = openLoginPrompt();

		submit(login, phone, PASSWORD);
		// Waits up to 15 s for both the login flag and the closed dialog, since the answer arrives
		// asynchronously.
		await("logged in", new Condition() {
			@Override
			public boolean holds() {
				return LoginUtil.hasLogin() && !login.isShowing();
			}
		}, 15000);
		// The stored nickname may reach the Mine tab after the login flag is set, so it gets its
		// own wait.
		await("the Mine tab shows the member", new Condition() {
			@Override
			public boolean holds() {
				return "小乐".equals(text(mine, R.id.mine_tv_nickName));
			}
		}, 10000);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_user_center).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.rl_tourist).getVisibility());
		// The member id kept on the device must match the store's record, not just the name shown.
		assertEquals(user.memberId, UserInfoManager.getUserInfo().memberId);
	}

	@Test
	public void messageBoxAsksAVisitorToLogIn() {
		MessageBox box = tap(open(MineMainActivity.class), R.id.btn_notice, MessageBox.class);
		// The message box's prompt lives in the load view inside its pager; texts collects every
		// text under it, and that list is the failure message.
		View prompt = box.findViewById(R.id.vp_message_box).findViewById(R.id.loadView);
		assertTrue(texts(prompt).toString(), texts(prompt).contains("登录后查看您的消息"));
		assertEquals("登录", text(prompt, R.id.btn_login));
		prompt.findViewById(R.id.btn_login).performClick();
		assertTrue(lastDialog().isShowing());
		assertEquals(View.VISIBLE, lastDialog().findViewById(R.id.editText_username).getVisibility());
	}

	@Test
	public void wrongPasswordIsRefusedWithTheLoginFailMessage() {
		String phone = newPhone();
		store().addUser(phone, PASSWORD);
		Dialog login = openLoginPrompt();

		submit(login, phone, "wrong-pass");
		awaitToast(mine.getString(R.string.Login_Fail));
		assertFalse(LoginUtil.hasLogin());
		assertTrue("the prompt stays open", login.isShowing());
	}

	@Test
	public void emptyPasswordIsCaughtBeforeAnyRequest() {
		String phone = newPhone();
		store().addUser(phone, PASSWORD);
		Dialog login = openLoginPrompt();

		submit(login, phone, "");
		assertEquals("请输入正确的手机号和密码", lastToast());
		// A 1.5 s wait gives a request time to start; the login thread flag must still be false
		// and the toast unchanged afterwards.
		settle(1500);
		assertFalse("no login was started", LoginUtil.threadIsRun);
		assertFalse(LoginUtil.hasLogin());
		assertEquals("请输入正确的手机号和密码", lastToast());
	}

	@Test
	public void thirdPartyLoginSignsNobodyIn() {
		Dialog login = openLoginPrompt();
		login.findViewById(R.id.btn_login_qq).performClick();
		// The QQ button is given 2.5 s to fail; the test then expects the unavailable toast and
		// the login form shown again.
		settle(2500);
		assertEquals("QQ sign-in is not available", lastToast());
		assertFalse(LoginUtil.hasLogin());
		assertEquals("the form is shown again", View.VISIBLE, login.findViewById(R.id.ll_main).getVisibility());
	}

	@Test
	public void logsOutFromThePersonalCentre() {
		String phone = newPhone();
		registerAndLogin(phone, PASSWORD);
		mine = open(MineMainActivity.class);
		final IndividualCenter centre = tap(mine, R.id.rl_user_center, IndividualCenter.class);

		click(centre, R.id.btn_systemout);
		Dialog sheet = lastDialog();
		assertTrue(sheet instanceof WeileDialogFactory.WeileActionSheetDialog);
		ListView items = first(sheet.getWindow().getDecorView(), ListView.class, null);
		// "完全退出", "退出登录"
		items.performItemClick(null, 1, 1);
		await("logged out", new Condition() {
			@Override
			public boolean holds() {
				return centre.isFinishing() && LoginUtil.isVisitor();
			}
		}, 15000);
		assertFalse(LoginUtil.hasLogin());
		// After the centre finishes, the Mine tab gets time to refresh before its panels are
		// checked.
		settle(300);
		assertEquals("the Mine tab shows the visitor again", View.VISIBLE,
				mine.findViewById(R.id.rl_tourist).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.rl_user_center).getVisibility());
	}
}
