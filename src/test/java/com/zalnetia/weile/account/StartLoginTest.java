package com.zalnetia.weile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zalnetia.weile.activity.LogoActivity;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.LoginUtil;

import org.junit.Test;

import stub.backend.Store;

/**
 * The splash screen logs the saved member in again; when the saved password no
 * longer works it falls back to the visitor (terminal) login.
 */
public class StartLoginTest extends AccountTestBase {

	/** The app restarts: its old session is gone and the splash screen runs. */
	private String restart() {
		final String old = DeviceConfig.getSessionId();
		store().endSession(old);
		open(LogoActivity.class);
		await("a new session", new Condition() {
			@Override
			public boolean holds() {
				String now = DeviceConfig.getSessionId();
				return now != null && !now.equals(old) && store().session(now) != null && !LoginUtil.threadIsRun;
			}
		}, 15000);
		settle(500);
		return DeviceConfig.getSessionId();
	}

	@Test
	public void savedMemberIsLoggedInAgainAtStart() {
		String phone = newPhone();
		registerAndLogin(phone, PASSWORD);
		Store.Session session = store().session(restart());
		assertNotNull(session.user);
		assertEquals(phone, session.user.phone);
		assertEquals(LoginUtil.USER_TYPE_PHONE, LoginUtil.getLoginType());
	}

	@Test
	public void changedPasswordFallsBackToTheVisitorLogin() {
		String phone = newPhone();
		registerAndLogin(phone, PASSWORD);
		store().userByPhone(phone).passwordMd5 = Store.toMd5("changedElsewhere");
		final String[] session = { null };
		// the phone login is refused, then the terminal login gives a visitor session
		await("a visitor session", new Condition() {
			@Override
			public boolean holds() {
				if (session[0] == null) {
					session[0] = restart();
				}
				Store.Session s = store().session(DeviceConfig.getSessionId());
				return s != null && s.user == null && LoginUtil.isVisitor();
			}
		}, 20000);
		assertNull(store().session(DeviceConfig.getSessionId()).user);
	}
}
