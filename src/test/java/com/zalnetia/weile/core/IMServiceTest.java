package com.zalnetia.weile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zalnetia.weile.AppTestBase;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.AnimalGuideActivity;
import com.zalnetia.weile.activity.LogoActivity;
import com.zalnetia.weile.im.IMConnectionManager;
import com.zalnetia.weile.im.IMService;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.UserInfoManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import io.rong.imlib.RongIMClient;

/** The IM service that the splash starts for a signed-in user, with no chat server to reach. */
public class IMServiceTest extends AppTestBase {

	@Test
	public void startsWithoutAChatServerAndTheAppGoesOn() {
		Application app = app();
		LoginUtil.setLoginType(LoginUtil.USER_TYPE_PHONE);
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();

		// "skip" on the splash: the IM service is started, then the guide follows a second later
		logo.findViewById(R.id.btn_pass).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Intent service = shadowOf(app).getNextStartedService();
		assertNotNull(service);
		assertEquals(IMService.class.getName(), service.getComponent().getClassName());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(AnimalGuideActivity.class.getName(), next.getComponent().getClassName());

		// the service runs as the system would run it; with no chat server it waits, it does not stop
		ServiceController<IMService> controller = Robolectric.buildService(IMService.class, service);
		IMService running = controller.create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(shadowOf(running).isStoppedBySelf());
		controller.destroy();
		idle();
	}

	@Test
	public void aDropReportedWhileASignedInUserHasNoChatTokenLeavesTheStatusListenerStanding() {
		LoginUtil.setLoginType(LoginUtil.USER_TYPE_PHONE);
		UserInfoManager.getUserInfo().token = "";
		IMConnectionManager.getInstance();
		// the client reports a drop as it does, on the listener the manager registered
		RongIMClient.ConnectionStatusListener listener = ReflectionHelpers.getStaticField(RongIMClient.class,
				"connectionStatusListener");
		listener.onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
		assertFalse(IMConnectionManager.isConnected());
	}
}
