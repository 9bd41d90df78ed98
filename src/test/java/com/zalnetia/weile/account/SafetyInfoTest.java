/*
 * Logs a member in, taps the sign-in screen's rules link, and checks the rules page's title, the
 * URL its WebView loaded and that page's body fetched from the backend. AppConfig.BASE_URL points
 * at serviceRoot only while the screen opens, and the finally block restores it for later tests.
 */
package com.zalnetia.weile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.SafeGuardInfoActivity;
import com.zalnetia.weile.activity.SignInActivity;
import com.zalnetia.weile.net.AppConfig;
import com.zalnetia.weile.view.pullToRefresh.PullToRefreshWebView;


import org.junit.Test;

import stub.backend.AccountActions;

/** The rules page the sign-in screen's "rules" link opens. */
public class SafetyInfoTest extends AccountTestBase {

	@Test
	public void signInRulesOpenTheRulesPageTheBackendServes() throws Exception {
		registerAndLogin(newPhone(), PASSWORD);
		// the web pages' root is a copy of the service root (setServerUrl leaves it as it was)
		String webRoot = AppConfig.BASE_URL;
		AppConfig.BASE_URL = AppConfig.serviceRoot;
		SafeGuardInfoActivity rules;
		try {
			rules = tap(open(SignInActivity.class), R.id.tv_mine_idea, SafeGuardInfoActivity.class);
		} finally {
			AppConfig.BASE_URL = webRoot;
		}
		assertEquals("规则", text(rules, R.id.tv_title));
		WebView web = ((PullToRefreshWebView) rules.findViewById(R.id.webView)).getRefreshableView();
		String url = shadowOf(web).getLastLoadedUrl();
		// The loaded URL must be serviceRoot plus RULES_PAGE, which shows the page was built from
		// the swapped root.
		assertEquals(AppConfig.serviceRoot + AccountActions.RULES_PAGE, url);

		assertTrue(fetch(url).contains("每月可补签三次"));
		click(rules, R.id.back_button);
		assertTrue(rules.isFinishing());
	}
}
