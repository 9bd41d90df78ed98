package com.zalnetia.weile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.AboutSystem;
import com.zalnetia.weile.activity.MainTabActivity;
import com.zalnetia.weile.activity.MineMainActivity;
import com.zalnetia.weile.activity.MoreSettingActivity;
import com.zalnetia.weile.activity.SettingCenterActivity;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.system.SharePrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings the Mine tab's settings button opens, and the about page. */
public class SettingsTest extends AccountTestBase {

	private SettingCenterActivity openSettings() {
		return tap(open(MineMainActivity.class), R.id.btn_setting, SettingCenterActivity.class);
	}

	@Test
	public void switchesMessageHintsAndKeepsTheChoice() {
		SettingCenterActivity settings = openSettings();
		CheckBox hint = (CheckBox) settings.findViewById(R.id.notification_checked);
		boolean before = DeviceConfig.isHintEnabled();
		assertEquals(before, hint.isChecked());

		hint.performClick();
		assertEquals(!before, DeviceConfig.isHintEnabled());
		assertEquals(!before, SharePrefs.get(settings, "IsHint", before));

		CheckBox friends = (CheckBox) settings.findViewById(R.id.friendcirclemsg_checked);
		boolean friendsBefore = DeviceConfig.isFriendCircleHintEnabled();
		friends.performClick();
		assertEquals(!friendsBefore, DeviceConfig.isFriendCircleHintEnabled());
		hint.performClick();
		friends.performClick();
	}

	@Test
	public void clearsTheCacheAfterConfirming() {
		SettingCenterActivity settings = openSettings();
		click(settings, R.id.rl_clear_cache);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast("清除缓存成功！");
	}

	@Test
	public void clearingChatsNeedsALoginAndAboutShowsTheVersion() {
		SettingCenterActivity settings = openSettings();
		click(settings, R.id.rl_clear_chatlog);
		assertEquals("您还未登陆", lastToast());

		AboutSystem about = tap(settings, R.id.rl_weile_about, AboutSystem.class);
		String version = text(about, R.id.tv_version_name);
		assertTrue(version, version.startsWith("微乐"));
		click(about, R.id.ib_back_button);
		assertTrue(about.isFinishing());
		assertFalse(settings.isFinishing());
	}

	@Test
	public void confirmingTheExitWhileLoggedOutClosesTheApp() {
		MainTabActivity main = open(MainTabActivity.class);
		MoreSettingActivity more = open(MoreSettingActivity.class);
		click(more, R.id.bt_weile_exit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(more.isFinishing());
		assertTrue(main.isFinishing());
	}
}
