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
 * Job 5: the funds (trade) password, from the personal centre of the Mine tab: set with a code sent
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

	@Test
	public void setChangeAndFindTheFundsPassword() {
		me = login();
		MineMainActivity mine = open(MineMainActivity.class);
		click(mine, R.id.rl_user_center);
		IndividualCenter centre = follow(mine, IndividualCenter.class);

		// no funds password yet: the setting page
		click(centre, R.id.rl_tradePsw);
		FundsPasswordSettingActivity setting = follow(centre, FundsPasswordSettingActivity.class);
		type(setting, R.id.edit_setbusinesspsd, "pay123456");
		type(setting, R.id.edit_setbusinesspsd2, "pay123456");
		awaitCode(setting, R.id.btn_getcode);
		type(setting, R.id.edit_setbusinesspsd_code, store().lastCode(me.phone));
		click(setting, R.id.btn_sure);
		FundsPasswordPageActivity page = awaitScreen(setting, FundsPasswordPageActivity.class);
		assertEquals("pay123456", me.profile.get("payPassword"));
		assertEquals(1, me.profile.get("passwordBind"));

		// set: the personal centre now opens the password page
		click(centre, R.id.rl_tradePsw);
		follow(centre, FundsPasswordPageActivity.class);

		// change it: a wrong old password is refused
		click(page, R.id.modify_businesspsw_container);
		FundsPasswordModifyActivity modify = follow(page, FundsPasswordModifyActivity.class);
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
		click(page, R.id.find_businesspsw_container);
		FundsPasswordFind1Activity find = follow(page, FundsPasswordFind1Activity.class);
		type(find, R.id.edit_setbusinesspsd, "found4567");
		type(find, R.id.edit_setbusinesspsd2, "found4567");
		awaitCode(find, R.id.btn_getcode);
		type(find, R.id.edit_setbusinesspsd_code, store().lastCode(me.phone));
		click(find, R.id.btn_sure);
		awaitScreen(find, FundsPasswordPageActivity.class);
		assertEquals("found4567", me.profile.get("payPassword"));
	}
}
