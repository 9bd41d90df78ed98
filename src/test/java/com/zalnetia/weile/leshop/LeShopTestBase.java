package com.zalnetia.weile.leshop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zalnetia.weile.AppTestBase;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.LoginUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import stub.backend.LeShopActions;

/**
 * What the LeShop tests share: a visitor session made the way the app makes it at start, the
 * user's city 福州 (53, where the stand-in's shops are) and a position in it, screens started from
 * the intents the app itself fires, and a look at the texts a screen shows.
 */
public abstract class LeShopTestBase extends AppTestBase {

	static LeShopActions leshop() {
		return LeShopActions.of(store());
	}

	@Before
	public void visitorInFuzhou() {
		backend().setLogCalls(Boolean.getBoolean("leshop.log"));
		Answer answer = new Answer();
		LoginUtil.threadIsRun = false;
		DeviceConfig.sessionId = "";
		LoginUtil.startTerminalLogin(app(), answer);
		assertTrue("visitor session", answer.await(15000) && !TextUtils.isEmpty(DeviceConfig.getSessionId()));
		inFuzhou();
	}

	/** Leaving a screen finishes it (some screens clear their "already open" flags there). */
	@Override
	protected void closeScreens() {
		for (ActivityController<?> c : controllers) {
			try {
				if (!c.get().isFinishing()) {
					c.get().finish();
				}
			} catch (RuntimeException e) {
				// already gone
			}
		}
		super.closeScreens();
	}

	static boolean printTexts(android.app.Activity a) {
		System.out.println("screen texts: " + texts(a.getWindow().getDecorView()));
		return false;
	}

	/** The popup view's content is drawn on an opaque colour of its own, so its words stand out from the list under it. */
	static View onItsOwnBackground(View popup) {
		android.graphics.drawable.Drawable bg = ((android.view.ViewGroup) popup).getChildAt(0).getBackground();
		assertTrue(popup + " has no background of its own", bg instanceof android.graphics.drawable.ColorDrawable
				&& ((android.graphics.drawable.ColorDrawable) bg).getAlpha() == 255);
		return popup;
	}

	/** Names of the stand-in's shops in 福州, optionally only those whose name contains part. */
	static List<String> fuzhouShops() {
		List<String> out = new ArrayList<String>();
		for (LeShopActions.Shop s : leshop().shops()) {
			if ("53".equals(s.cityId)) {
				out.add(s.name);
			}
		}
		return out;
	}
	/** The view comes to show a decoded served picture, not its fail image. */
	public static void awaitServedPicture(final ImageView view, int failImage) {
		await("a picture", () -> view.getDrawable() instanceof BitmapDrawable, 10000);
		assertFalse(((BitmapDrawable) view.getDrawable()).getBitmap()
				.sameAs(((BitmapDrawable) view.getResources().getDrawable(failImage, null)).getBitmap()));
	}

	/** Opens the tab and taps the shop's row, as a user does. */
	com.zalnetia.weile.activity.LeShopDetailActivity openFromTab(String shopName) {
		com.zalnetia.weile.activity.leshop.LeShopTabBaseActivity tab = open(com.zalnetia.weile.activity.leshop.LeShopTabBaseActivity.class);
		com.zalnetia.weile.adapter.leshop.LeShopItemAdapter shops = LeShopBrowseTest.shopAdapter(tab);
		LeShopBrowseTest.waitForCount(shops, fuzhouShops().size());
		int index = LeShopBrowseTest.names(shops.getItems()).indexOf(shopName);
		View row = shops.getView(index, null, LeShopBrowseTest.shopList(tab));
		row.findViewById(com.zalnetia.weile.R.id.layout_shop).performClick();
		final com.zalnetia.weile.activity.LeShopDetailActivity detail = next(tab, com.zalnetia.weile.activity.LeShopDetailActivity.class);
		final String expected = shopName;
		assertTrue("detail shown", waitFor(new Condition() {
			@Override
			public boolean holds() {
				// (tv_name is also in the nearby shops' rows, so the page's texts are searched)
				return texts(detail.getWindow().getDecorView()).contains(expected);
			}
		}, 10000) || printTexts(detail));
		// a first visit's guide lies over the page until it is tapped
		View guide = (View) field(field(detail, "guidePage"), "guideView");
		if (guide != null) {
			seen(guide).performClick();
		}
		return detail;
	}

}
