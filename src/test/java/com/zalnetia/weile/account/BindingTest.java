/*
 * Drives inviter and phone binding end to end against the stub backend. Each inviter test
 * registers and logs in a fresh member, then walks from the Mine tab through the personal centre
 * to the binding screen. The tests check both what the screen shows and what the store then holds.
 * The success path waits for the result alert and follows its button to the lottery screen. The
 * failure paths check toasts raised before any request, the backend's refusals, and the toasts and
 * dialogs left when the server cannot be reached.
 */
package com.zalnetia.weile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.DatyForLotteryActivity;
import com.zalnetia.weile.activity.IndividualCenter;
import com.zalnetia.weile.activity.MineMainActivity;
import com.zalnetia.weile.activity.user.UserInviterBindActivity;
import com.zalnetia.weile.activity.user.UserPhoneBindActivity;
import com.zalnetia.weile.net.ServiceUrl;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.backend.Store;

/** Binding an inviter from the personal centre's account bindings. */
public class BindingTest extends AccountTestBase {

	/**
	 * The personal centre that openInviterBinding passed through, kept as a field so it outlives
	 * that helper.
	 */
	private IndividualCenter centre;

	private UserInviterBindActivity openInviterBinding(String phone) {
		registerAndLogin(phone, PASSWORD);
		centre = tap(open(MineMainActivity.class), R.id.rl_user_center, IndividualCenter.class);
		// Pins the starting state that registerAndLogin leaves a new member in: no inviter yet,
		// phone already bound.
		assertEquals(centre.getString(R.string.user_bind_status_not),
				text(centre, R.id.status_bind_inviter));
		assertEquals(centre.getString(R.string.user_bind_status_yes),
				text(centre, R.id.status_bind_phone));
		return tap(centre, R.id.layout_bind_inviter, UserInviterBindActivity.class);
	}

	@Test
	public void bindsAnInviterAndGoesOnToTheLottery() {
		String inviterPhone = newPhone();
		store().addUser(inviterPhone, PASSWORD);
		String phone = newPhone();
		UserInviterBindActivity bind = openInviterBinding(phone);

		type(bind, R.id.editText_recommend_num, inviterPhone);
		click(bind, R.id.regist_next);
		// The bind answer arrives asynchronously, so the test polls up to 10 s for the alert
		// instead of asserting right after the click.
		await("the result is shown", new Condition() {
			@Override
			public boolean holds() {
				AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
				return tip != null && tip.isShowing();
			}
		}, 10000);
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("绑定邀请人成功，快去参加幸运抽奖吧", shadowOf(tip).getMessage().toString());
		// The store records the inviter by phone number on the new member's record.
		assertEquals(inviterPhone, store().userByPhone(phone).recommendTelephone);

		tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(200);
		Intent next = shadowOf(bind).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(DatyForLotteryActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(bind.isFinishing());
	}

	@Test
	public void unknownInviterIsRefusedAndEmptyCaughtBeforeAnyRequest() {
		String phone = newPhone();
		UserInviterBindActivity bind = openInviterBinding(phone);

		// With the field empty, the screen refuses on the spot with the register_tip3 toast.
		click(bind, R.id.regist_next);
		assertEquals(bind.getString(R.string.register_tip3), lastToast());

		type(bind, R.id.editText_recommend_num, newPhone());
		click(bind, R.id.regist_next);
		awaitToast("邀请人不存在，请确认后重新输入");
		Store.User user = store().userByPhone(phone);
		// A member with no inviter holds an empty string, not null, and neither refusal changes
		// it.
		assertEquals("", user.recommendTelephone);

		// oneself is no inviter
		type(bind, R.id.editText_recommend_num, phone);
		click(bind, R.id.regist_next);
		awaitToast("不能绑定自己为邀请人");
		assertEquals("", user.recommendTelephone);
	}

	/** No answer from the server: the bindings say they failed and take their waiting dialogs down. */
	@Test
	public void bindingsThatGetNoAnswerSayTheyFailed() {
		UserInviterBindActivity bind = openInviterBinding(newPhone());
		type(bind, R.id.editText_recommend_num, newPhone());
		// Nothing listens on port 1 of loopback, so the connection fails at once and the failure
		// branch runs; the setting stays changed for the rest of this test.
		ServiceUrl.setServerUrl("http://127.0.0.1:1", "WeiLe"); // nothing listens there
		click(bind, R.id.regist_next);
		awaitToast("绑定邀请人失败，请重试！");
		// The waiting dialog, read from the activity's private field, must be down once the
		// failure toast shows.
		assertFalse(((ProgressDialog) field(bind, "progressDialog")).isShowing());

		UserPhoneBindActivity phone = open(UserPhoneBindActivity.class);
		type(phone, R.id.editText_phone, newPhone());
		type(phone, R.id.editText_input_code, "1234");
		click(phone, R.id.regist_next);
		awaitToast("绑定手机号失败，请重试！");
		// On failure the phone screen drops its loadDialog reference altogether.
		assertNull(phone.loadDialog);
	}

	/** Skipping the phone binding of the login flow, the inviter page's 跳过 is worded and closes it. */
	@Test
	public void inviterPageOfTheLoginFlowIsSkipped() {
		// Skipping on the phone binding screen leads to the inviter screen, whose own skip must be
		// laid out with a height, not merely present.
		UserInviterBindActivity bind = tap(open(UserPhoneBindActivity.class), R.id.text_jump_this,
				UserInviterBindActivity.class);
		View skip = bind.findViewById(R.id.text_jump_this);
		assertTrue(skip.isShown() && skip.getHeight() > 0);
		assertEquals("跳过", text(bind, R.id.text_jump_this));
		click(bind, R.id.text_jump_this);
		assertTrue(bind.isFinishing());
	}
}
