package com.zalnetia.weile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.zalnetia.weile.AppTestBase;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.LeShopDetailActivity;
import com.zalnetia.weile.activity.LogoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** LogoActivity's routing of weile:// links, as a browser opens them. */
public class DeepLinkTest extends AppTestBase {

	/**
	 * The intent names LogoActivity explicitly, so the test does not depend on intent-filter
	 * resolution. The activity sees the same action and URI a browser link carries.
	 */
	private static Intent link(String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.setClass(app(), LogoActivity.class);
		return intent;
	}

	@Test
	public void shopDetailLinkOpensTheShopAndEndsTheSplash() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class,
				link("weile://open?type=leshopDetail&shopId=1001")).create().get();

		assertTrue(logo.isFinishing());
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LeShopDetailActivity.class.getName(), next.getComponent().getClassName());
		// The link's shopId query value is passed on as the "merchantId" extra, so "1001" in the
		// URI becomes "1001" here.
		assertEquals("1001", next.getStringExtra("merchantId"));
		// the shop page goes back to the home page, not to the browser
		assertTrue(next.getBooleanExtra("fromBrowser", false));
	}

	@Test
	public void otherLinksShowTheSplash() {
		// Each entry changes one thing from the routed link: the type value, the scheme, or the
		// query left out.
		String[] notRouted = { "weile://open?type=news&shopId=1001", // another type
				"http://open?type=leshopDetail&shopId=1001", // another scheme
				"weile://open" }; // no type
		for (String uri : notRouted) {
			LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, link(uri)).create().get();
			assertFalse(uri, logo.isFinishing());
			assertNotNull(uri, logo.findViewById(R.id.login_logo));
			// For each link the splash stays up with its logo view, and no activity is started.
			assertNull(uri, shadowOf(logo).getNextStartedActivity());
		}
	}

	@Test
	public void splashBroughtToFrontAgainEndsAtOnce() {
		Intent again = new Intent(Intent.ACTION_MAIN);
		again.setClass(app(), LogoActivity.class);
		again.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, again).create().get();

		assertTrue(logo.isFinishing());
		// The logo view is missing, so the splash finishes before it lays out its screen.
		assertNull(logo.findViewById(R.id.login_logo));
	}
}
