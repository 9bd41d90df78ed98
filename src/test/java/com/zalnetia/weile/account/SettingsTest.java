package com.zalnetia.weile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.widget.CheckBox;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.AboutSystem;
import com.zalnetia.weile.activity.MainTabActivity;
import com.zalnetia.weile.activity.MineMainActivity;
import com.zalnetia.weile.activity.MoreSettingActivity;
import com.zalnetia.weile.activity.SettingCenterActivity;
import com.zalnetia.weile.service.DownLoadService;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.system.SharePrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.backend.Store;

/** The settings the Mine tab's settings button opens, and the about page. */
public class SettingsTest extends AccountTestBase {

	private SettingCenterActivity openSettings() {
		return tap(open(MineMainActivity.class), R.id.btn_setting, SettingCenterActivity.class);
	}

	@Test
	public void switchesMessageHintsAndKeepsTheChoice() {
		SettingCenterActivity settings = openSettings();
		CheckBox hint = (CheckBox) settings.findViewById(R.id.notification_checked);
		// The current state is read rather than assumed, so the test holds whichever way earlier
		// tests left the switch.
		boolean before = DeviceConfig.isHintEnabled();
		assertEquals(before, hint.isChecked());

		hint.performClick();
		assertEquals(!before, DeviceConfig.isHintEnabled());
		// SharePrefs is read with the old value as its default, so the assert fails if nothing was
		// written under IsHint.
		assertEquals(!before, SharePrefs.get(settings, "IsHint", before));

		CheckBox friends = (CheckBox) settings.findViewById(R.id.friendcirclemsg_checked);
		boolean friendsBefore = DeviceConfig.isFriendCircleHintEnabled();
		friends.performClick();
		assertEquals(!friendsBefore, DeviceConfig.isFriendCircleHintEnabled());
		// Tapping both switches again puts them back as they were, so later tests see the original
		// settings.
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
		// Read at once: with no member logged in, clearing chats is refused before any request.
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
		// Confirming the exit finishes the main tab as well, not just the screen it was tapped on.
		assertTrue(main.isFinishing());
	}

	/** FileProvider keeps the folders of the first app it served; each test has its own app folder. */
	private static void forgetProviderFolders() {
		// sCache is a static map of FileProvider; emptying it makes the provider read its folders
		// again for this test's app.
		ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
	}

	@Test
	public void aDownloadedUpdateOpensTheInstaller() {
		forgetProviderFolders();
		// The backend serves these three bytes at files/weile.apk, and downloadUrl below points
		// the update at that file.
		store().putFile("files/weile.apk", new byte[] { 1, 2, 3 });
		Store.Version version = store().version();
		int code = version.versionCode;
		String url = version.downloadUrl;
		// A versionCode of 999 makes the check offer an update. The old code and URL are put back
		// in finally, because version() hands out the store's own object.
		version.versionCode = 999;
		version.downloadUrl = backend().getBaseUrl() + "/WeiLe/files/weile.apk";
		StrictMode.enableDeathOnFileUriExposure(); // as Android 7.0 and later do for an app that targets them
		try {
			SettingCenterActivity settings = openSettings();
			click(settings, R.id.rl_check_for_updates);
			await("the update offered", new Condition() {
				@Override
				public boolean holds() {
					AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
					return offer != null && offer.isShowing();
				}
			}, 10000);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			await("the installer opened", new Condition() {
				@Override
				public boolean holds() {
					// peek leaves the intent queued, so getNextStartedActivity below still returns
					// it.
					return shadowOf(app()).peekNextStartedActivity() != null;
				}
			}, 10000);
			Intent installer = shadowOf(app()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, installer.getAction());
			assertEquals("content", installer.getData().getScheme());
			assertEquals("weile.apk", installer.getData().getLastPathSegment());
			assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		} finally {
			StrictMode.disableDeathOnFileUriExposure();
			version.versionCode = code;
			version.downloadUrl = url;
		}
	}

	@Test
	public void theFinishedDownloadsNotificationOpensTheInstaller() {
		forgetProviderFolders();
		// The service is expected to post its finished notification when it is created with
		// progress at 100. progress is static, so finally resets it to 0.
		DownLoadService.progress = 100;
		StrictMode.enableDeathOnFileUriExposure(); // as Android 7.0 and later do for an app that targets them
		try {
			Robolectric.buildService(DownLoadService.class).create();
			Notification done = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
					.getNotification(2);
			// getSavedIntent reads the intent inside the PendingIntent without sending it.
			Intent installer = shadowOf(done.contentIntent).getSavedIntent();
			assertEquals("content", installer.getData().getScheme());
			assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		} finally {
			StrictMode.disableDeathOnFileUriExposure();
			DownLoadService.progress = 0;
		}
	}
}
