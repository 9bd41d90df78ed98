/*
 * Each test logs in a fresh member, opens a screen and follows the intents it fires. The two
 * lottery tests read the URL the draw page loads and fetch that page over HTTP. They also check
 * that the URL tags a page sends through WebViewUrlTagUtil.decodeUrl open screens and return the
 * session only for the app's own server pages. The shake test registers a game in the backend and
 * feeds accelerometer events to ShakeActivity. It then follows the won coupon into the card pack
 * tab of the MainTabActivity opened at its start.
 */
package com.zalnetia.weile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.DatyForLotteryActivity;
import com.zalnetia.weile.activity.IntegralParadiseActivity;
import com.zalnetia.weile.activity.LeShopDetailActivity;
import com.zalnetia.weile.activity.MainTabActivity;
import com.zalnetia.weile.activity.MyCardPackActivity;
import com.zalnetia.weile.activity.ShakeActivity;
import com.zalnetia.weile.activity.SignInActivity;
import com.zalnetia.weile.activity.UserFeedBack;
import com.zalnetia.weile.base.BaseWebViewActivity;
import com.zalnetia.weile.entity.CardPack_Entity;
import com.zalnetia.weile.entity.MarketGameEntity;
import com.zalnetia.weile.net.AppConfig;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.ShakeDetector;
import com.zalnetia.weile.utils.WebViewUrlTagUtil;
import com.zalnetia.weile.utils.system.SharePrefs;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** The lottery page and the merchant shake game, whose prize lands in the card pack. */
public class LotteryShakeTest extends HomeTestBase {

	@Test
	public void lotteryOpensTheDrawPageOfTheMemberSession() throws Exception {
		// The member must be logged in first, because the URL checked below must carry this
		// member's session id.
		login();
		// the web pages' root follows the server setting, as at the real start (port 8080)
		AppConfig.BASE_URL = AppConfig.serviceRoot;
		IntegralParadiseActivity paradise = open(IntegralParadiseActivity.class);
		paradise.findViewById(R.id.rl_draw).performClick();
		DatyForLotteryActivity lottery = next(paradise, DatyForLotteryActivity.class);
		WebView page = (WebView) lottery.findViewById(R.id.webView);
		String url = shadowOf(page).getLastLoadedUrl();
		// startsWith pins the root, the page path and the session, and leaves any later query
		// parameters free.
		assertTrue(url, url.startsWith(AppConfig.serviceRoot + "webapp/choujiang.html?session="
				+ DeviceConfig.getSessionId()));
		// A real HTTP request to the loaded URL, so the server under serviceRoot must answer it
		// with status 200.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		// The "\\A" delimiter makes the Scanner return the whole stream as one token; an empty
		// body makes next() throw, failing the test.
		String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(html, html.contains("act=lotteryDraw"));
		// the page's "go and sign in" link calls the app through its JavaScript bridge
		lottery.gotoGainIntegral(3);
		// Only the target screen of the bridge call is checked, by its component class name.
		Intent next = nextIntent(lottery);
		assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
		// its feedback word, wired by the layout, opens the feedback screen
		View idea = lottery.findViewById(R.id.tv_mine_idea);
		// The view must be shown with a non-zero size, not just VISIBLE, since performClick would
		// fire even on a view that takes no space.
		assertTrue("feedback shown", idea.isShown() && idea.getWidth() > 0 && idea.getHeight() > 0);
		tap(lottery, R.id.tv_mine_idea, UserFeedBack.class);
	}

	@Test
	public void onlyTheAppsOwnPagesGetTheSessionAndOpenScreens() throws Exception {
		login();
		IntegralParadiseActivity paradise = open(IntegralParadiseActivity.class);
		paradise.findViewById(R.id.rl_draw).performClick();
		DatyForLotteryActivity lottery = next(paradise, DatyForLotteryActivity.class);
		// the lottery's explanation, a page of the app's server
		BaseWebViewActivity explain = tap(lottery, R.id.tv_explain, BaseWebViewActivity.class);
		// BaseWebViewActivity wraps its WebView in a PullToRefreshWebView, so the inner view is
		// taken to read the URL its shadow last loaded.
		WebView page = ((PullToRefreshWebView) explain.findViewById(R.id.webView)).getRefreshableView();
		// The explanation's own URL is used as the base, so the tags below look as if an app
		// server page sent them.
		String own = shadowOf(page).getLastLoadedUrl();
		// The href tag carries JSON with a class name and a paramList; here it asks for
		// LeShopDetailActivity with merchantId 1001, which the next intent must carry as an extra.
		WebViewUrlTagUtil.decodeUrl(explain, page, own + "?__weile__href={\"className\":\""
				+ LeShopDetailActivity.class.getName() + "\",\"paramList\":{\"merchantId\":\"1001\"}}");
		assertEquals("1001", nextIntent(explain).getStringExtra("merchantId"));
		// For an app page, the getUserInfo answer the view loads back must include the member's
		// session id.
		WebViewUrlTagUtil.decodeUrl(explain, page, own + "?__weile__getUserInfo={\"login\":true}");
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl()
				.contains(DeviceConfig.getSessionId()));

		// a page of another site, as a home page banner opens it
		Intent intent = new Intent(app(), BaseWebViewActivity.class);
		intent.putExtra("url", "http://ads.example/page.html");
		BaseWebViewActivity other = open(intent);
		page = ((PullToRefreshWebView) other.findViewById(R.id.webView)).getRefreshableView();
		WebViewUrlTagUtil.decodeUrl(other, page, "http://ads.example/page.html?__weile__href={\"className\":\""
				+ LeShopDetailActivity.class.getName() + "\",\"paramList\":{\"merchantId\":\"1001\"}}");
		// The same href tag from a foreign host starts no screen at all.
		assertNull(shadowOf(other).getNextStartedActivity());
		WebViewUrlTagUtil.decodeUrl(other, page, "http://ads.example/page.html?__weile__getUserInfo={\"login\":true}");
		// The foreign page's getUserInfo call gets only an empty object through the JavaScript
		// callback, so the session never leaves the app.
		assertEquals("javascript:__weile__setUserInfo({})", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void shakingWinsTheGameCouponIntoTheCardPack() throws Exception {
		login();
		MainTabActivity main = open(MainTabActivity.class);
		// The backend game uses ids 77, 1003 and 7003, and the entity built below must use the
		// same ids, because the win is looked up in the backend by coupon 7003.
		home().addMarketingGame(77, "1003", 1, 1, "7003", "50元代金券");
		SharePrefs.set(app(), "isFirstShake", false);
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		// The shadow sensor manager starts with no accelerometer, so one is added before
		// ShakeActivity opens and can find it.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);

		// the game as the shop detail screen hands it over
		MarketGameEntity game = new MarketGameEntity();
		game.setMerchantMarketingId(77);
		game.setMarketingPluginId(1);
		game.setMerchantId("1003");
		game.setGameNumLimit(1);
		MarketGameEntity.Coupons coupon = new MarketGameEntity.Coupons();
		coupon.setCouponId("7003");
		coupon.setName("50元代金券");
		List<MarketGameEntity.Coupons> coupons = new ArrayList<MarketGameEntity.Coupons>();
		coupons.add(coupon);
		game.setCoupons(coupons);
		Intent intent = new Intent(app(), ShakeActivity.class);
		Bundle extras = new Bundle();
		// The game reaches the screen as a Serializable extra under the key marketGameEntity.
		extras.putSerializable("marketGameEntity", game);
		intent.putExtras(extras);
		final ShakeActivity shake = open(intent);

		// Seven identical strong readings, 30 on x beside 9.8 on z. After each one the main looper
		// clock runs 400 ms so that posted work executes.
		for (int i = 0; i < 7; i++) {
			SensorEvent event = SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 30f, 5f, 9.8f }).build();
			shadowOf(sensors).sendSensorEventToListeners(event);
			later(400);
			Thread.sleep(ShakeDetector.SHAKE_INTERVAL + 20); // the detector counts shakes apart in wall time
		}
		// One more second of looper time lets delayed work after the last shake run before the
		// backend is polled.
		later(1000);
		await("coupon won", new Condition() {
			@Override
			public boolean holds() {
				// The win is confirmed in the backend by member id, not only on screen.
				return home().wonCoupons(member.memberId).contains("7003");
			}
		});
		await("red bag opened", new Condition() {
			@Override
			public boolean holds() {
				return shake.findViewById(R.id.redbag_open).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("50元代金券", text(shake, R.id.iv_result));

		// 进入卡包: the running main tabs show the card pack, which lists the prize among the cash coupons
		MyCardPackActivity.merchantId = null;
		MyCardPackActivity.merchantType = null;
		shake.findViewById(R.id.btn_enter_cardbag).performClick();
		// assertSame shows that the button brings back the running tabs instead of starting a new
		// MainTabActivity.
		assertSame(main, next(shake, MainTabActivity.class));
		assertEquals("tab_cardpack", main.getTabHost().getCurrentTabTag());
		final MyCardPackActivity tab = (MyCardPackActivity) main.getLocalActivityManager().getActivity("tab_cardpack");
		await("prize in the card pack", new Condition() {
			@Override
			public boolean holds() {
				// Reads the private cardFragment of the tab and its cards list through field(),
				// and polls until a card with the prize name appears.
				for (Object card : (List<?>) field(field(tab, "cardFragment"), "cards")) {
					if ("50元代金券".equals(((CardPack_Entity) card).getCardName())) {
						return true;
					}
				}
				return false;
			}
		});
	}
}
