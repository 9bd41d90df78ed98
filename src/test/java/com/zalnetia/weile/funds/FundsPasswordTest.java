package com.zalnetia.weile.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FundsPasswordFind1Activity;
import com.zalnetia.weile.activity.FundsPasswordModifyActivity;
import com.zalnetia.weile.activity.FundsPasswordPageActivity;
import com.zalnetia.weile.activity.FundsPasswordSettingActivity;
import com.zalnetia.weile.activity.IndividualCenter;
import com.zalnetia.weile.activity.MineMainActivity;

import org.junit.Test;

import stub.backend.Store;

/**
 * The funds (trade) password, from the personal centre of the Mine tab: set with a code sent
 * to the phone, changed (a wrong old password is refused), found again with a new code.
 */
public class FundsPasswordTest extends FundsTestBase {

	private Store.User me;

	private void awaitCode(final Activity screen, int getCodeId) {
		click(screen, getCodeId);
		await("a code sent to " + me.phone, new Condition() {
			@Override
			public boolean holds() {
				return store().lastCode(me.phone) != null;
			}
		}, 10000);
	}

	/** Fills a setting form (the password twice, a code sent to the phone), sends it and opens the password page. */
	private FundsPasswordPageActivity setWithCode(Activity form, String password) {
		type(form, R.id.edit_setbusinesspsd, password);
		type(form, R.id.edit_setbusinesspsd2, password);
		awaitCode(form, R.id.btn_getcode);
		type(form, R.id.edit_setbusinesspsd_code, store().lastCode(me.phone));
		click(form, R.id.btn_sure);
		return awaitScreen(form, FundsPasswordPageActivity.class);
	}

	@Test
	public void setChangeAndFindTheFundsPassword() {
		me = login();
		IndividualCenter centre = tap(open(MineMainActivity.class), R.id.rl_user_center, IndividualCenter.class);

		// no funds password yet: the setting page
		FundsPasswordSettingActivity setting = tap(centre, R.id.rl_tradePsw, FundsPasswordSettingActivity.class);
		FundsPasswordPageActivity page = setWithCode(setting, "pay123456");
		assertEquals("pay123456", me.profile.get("payPassword"));
		assertEquals(1, me.profile.get("passwordBind"));

		// set: the personal centre now opens the password page
		tap(centre, R.id.rl_tradePsw, FundsPasswordPageActivity.class);

		// change it: a wrong old password is refused
		FundsPasswordModifyActivity modify = tap(page, R.id.modify_businesspsw_container, FundsPasswordModifyActivity.class);
		type(modify, R.id.edit_modifybusinesspsw_new, "newpay789");
		type(modify, R.id.edit_modifybusinesspsw_new2, "newpay789");
		awaitCode(modify, R.id.get_modifybusinesspsw_code);
		type(modify, R.id.edit_modifybusinesspsw_code, store().lastCode(me.phone));
		type(modify, R.id.edit_modifybusinesspsw, "notmine1");
		click(modify, R.id.modifybusinesspsw_sure);
		awaitToast("旧密码错误");
		assertEquals("pay123456", me.profile.get("payPassword"));
		assertFalse(modify.isFinishing());

		type(modify, R.id.edit_modifybusinesspsw, "pay123456");
		click(modify, R.id.modifybusinesspsw_sure);
		awaitToast("交易密码修改成功");
		assertEquals("newpay789", me.profile.get("payPassword"));

		// forgotten: found again with a new code
		FundsPasswordFind1Activity find = tap(page, R.id.find_businesspsw_container, FundsPasswordFind1Activity.class);
		setWithCode(find, "found4567");
		assertEquals("found4567", me.profile.get("payPassword"));
	}
}
