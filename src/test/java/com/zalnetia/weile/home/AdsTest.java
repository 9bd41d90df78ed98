/*
 * Drives the paid-ad flows against the stub backend: the four-ad list, the detail screen, the
 * ten-second read reward, answering the ad's question, a failed submit and a retry, related
 * specialties, web ads and sharing. Each reward is checked in three places: the ad's status bits
 * from home().adStatus (masked with 1 after reading, 2 after answering, 4 after sharing),
 * LeShopActions.balance, and the income popup on screen. Private state is read by reflection:
 * answerDialog and its view in AdDetailFragment, and displayedAds in the list. adList, openAd and
 * tapAd are the common path, and each test starts with adList, which logs in.
 */
package com.zalnetia.weile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.AboutSpecialty;
import com.zalnetia.weile.activity.FleeAdListActivity;
import com.zalnetia.weile.activity.FleeAdWebActivity;
import com.zalnetia.weile.activity.TestAdShowDetailActivity;
import com.zalnetia.weile.entity.ADEntity;
import com.zalnetia.weile.fragment.AdDetailFragment;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.view.AnswerDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import stub.backend.LeShopActions;

/** The ads for money, their detail or web page, the reading reward, answering a question and sharing an ad. */
public class AdsTest extends HomeTestBase {

	/** The ad list, as the Home tab's "money" entry opens it for a logged-in member. */
	FleeAdListActivity adList() {
		login();
		final FleeAdListActivity list = open(FleeAdListActivity.class);
		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.mlv_adList)).getRefreshableView();
		await("ads listed", new Condition() {
			@Override
			public boolean holds() {
				// The stub serves four ads, and every test relies on all of them being listed
				// before it taps a row.
				return rows(rows) == 4;
			}
		});
		return list;
	}

	/** Taps the row of the ad with this title and opens the detail screen it starts. */
	TestAdShowDetailActivity openAd(FleeAdListActivity list, String title) {
		tapAd(list, title);
		final TestAdShowDetailActivity detail = next(list, TestAdShowDetailActivity.class);
		await("detail loaded", new Condition() {
			@Override
			public boolean holds() {
				// fragmentMap is null until the detail screen builds it and is keyed by ad id, so
				// both the map and the loaded detail are checked.
				AdDetailFragment f = detail.fragmentMap == null ? null : detail.fragmentMap.get(detail.adId);
				return f != null && f.getAdDetail() != null;
			}
		});
		return detail;
	}

	/** Taps the row of the ad with this title. */
	static void tapAd(FleeAdListActivity list, String title) {
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.mlv_adList)).getRefreshableView();
		List<String> texts = rowTexts(rows);
		// The loop keeps the last matching row, not the first; if no row contains the title, the
		// assertion fails and prints all row texts.
		int index = -1;
		for (int i = 0; i < texts.size(); i++) {
			if (texts.get(i).contains(title)) {
				index = i;
			}
		}
		assertTrue(texts.toString(), index >= 0);
		// A fresh row view is built from the adapter and clicked, which works only because the
		// adapter sets the click handler inside getView.
		rows.getAdapter().getView(index, null, rows).performClick();
	}

	@Test
	public void readingAnAdForTenSecondsEarnsTheReward() {
		FleeAdListActivity list = adList();
		TestAdShowDetailActivity detail = openAd(list, "春季新品发布");
		assertEquals("1001", detail.adId);
		List<String> shown = texts(detail.fragmentMap.get("1001").getView());
		assertTrue(shown.toString(), shown.contains("春季新品发布"));
		// The read bit must start clear, so the reward cannot come from an earlier read.
		assertEquals(0, home().adStatus(member.memberId, "1001") & 1);
		// Time is advanced 10.5 s, just past the ten-second reading time.
		later(10500);
		await("read rewarded", new Condition() {
			@Override
			public boolean holds() {
				return (home().adStatus(member.memberId, "1001") & 1) == 1;
			}
		});
		// A new member's balance goes from 0 to 0.1 after the read.
		assertEquals(0.1, LeShopActions.balance(member), 0.001);
		awaitReward();
	}

	@Test
	public void answeringTheAdQuestionRightEarnsTheAnswerReward() {
		FleeAdListActivity list = adList();
		TestAdShowDetailActivity detail = openAd(list, "万达影城观影季");
		final AdDetailFragment fragment = detail.fragmentMap.get("1003");
		final View root = fragment.getView();
		root.findViewById(R.id.btn_answer).performClick();
		// A one-element array lets the anonymous Condition hand back the popup view it found.
		final View[] dialog = new View[1];
		await("question shown", new Condition() {
			@Override
			public boolean holds() {
				dialog[0] = answerPopup(fragment);
				return dialog[0] != null && ((ViewGroup) dialog[0].findViewById(R.id.ll_answer_main)).getChildCount() > 0;
			}
		});
		LinearLayout options = (LinearLayout) dialog[0].findViewById(R.id.ll_answer_main);
		// Every option whose texts contain the branch name is clicked.
		for (int i = 0; i < options.getChildCount(); i++) {
			if (texts(options.getChildAt(i)).contains("万达影城(仓山店)")) {
				options.getChildAt(i).performClick();
			}
		}
		dialog[0].findViewById(R.id.btn_submit).performClick();
		await("answer recorded", new Condition() {
			@Override
			public boolean holds() {
				return (home().adStatus(member.memberId, "1003") & 2) == 2;
			}
		});
		// The balance is 0.2 once the answer bit is set.
		assertEquals(0.2, LeShopActions.balance(member), 0.001);
	}

	@Test
	public void anAnswerWhoseSubmitFailsClosesAndCanBeGivenAgain() {
		FleeAdListActivity list = adList();
		TestAdShowDetailActivity detail = openAd(list, "万达影城观影季");
		final AdDetailFragment fragment = detail.fragmentMap.get("1003");
		final View button = fragment.getView().findViewById(R.id.btn_answer);
		button.performClick();
		await("question shown", new Condition() {
			@Override
			public boolean holds() {
				View dialog = answerPopup(fragment);
				return dialog != null && ((ViewGroup) dialog.findViewById(R.id.ll_answer_main)).getChildCount() > 0;
			}
		});
		choose(answerPopup(fragment), "万达影城(仓山店)");
		// With the server unreachable the submit fails, and the popup is expected to close anyway.
		ServiceUrl.setServerUrl("http://127.0.0.1:1", "WeiLe"); // nothing listens there
		answerPopup(fragment).findViewById(R.id.btn_submit).performClick();
		// The same dialog object is kept so it can be checked again after the retry.
		final AnswerDialog answer = (AnswerDialog) field(fragment, "answerDialog");
		await("popup closed", new Condition() {
			@Override
			public boolean holds() {
				return !answer.isShowing();
			}
		});

		// Points the app back at the stub backend, so the second submit can reach it.
		pointAppAtBackend();
		button.performClick();
		assertTrue(answer.isShowing());
		// Reopened after the failure, the popup must show its main part again, not a left-over
		// failed state.
		assertEquals(View.VISIBLE, answerPopup(fragment).findViewById(R.id.ll_mian).getVisibility());
		choose(answerPopup(fragment), "万达影城(仓山店)");
		answerPopup(fragment).findViewById(R.id.btn_submit).performClick();
		await("answer recorded", new Condition() {
			@Override
			public boolean holds() {
				return (home().adStatus(member.memberId, "1003") & 2) == 2;
			}
		});
		assertEquals(0.2, LeShopActions.balance(member), 0.001);
	}

	/** Taps the option of the answer popup that shows this text. */
	static void choose(View dialog, String option) {
		LinearLayout options = (LinearLayout) dialog.findViewById(R.id.ll_answer_main);
		for (int i = 0; i < options.getChildCount(); i++) {
			if (texts(options.getChildAt(i)).contains(option)) {
				options.getChildAt(i).performClick();
			}
		}
	}

	@Test
	public void anAdsRelatedSpecialtiesLeadThroughMoreToTheirList() {
		FleeAdListActivity list = adList();
		TestAdShowDetailActivity detail = openAd(list, "春季新品发布");
		final LinearLayout related = (LinearLayout) detail.fragmentMap.get("1001").getView()
				.findViewById(R.id.ll_aboutSpecialty);
		// three of the ad's four goods, then the "more" row
		await("related goods shown", new Condition() {
			@Override
			public boolean holds() {
				return related.getChildCount() == 4;
			}
		});
		assertTrue(texts(related.getChildAt(0)).contains("福建安溪铁观音"));
		assertTrue(anyContains(texts(related.getChildAt(3)), "更多"));
		related.getChildAt(3).performClick();
		AboutSpecialty more = next(detail, AboutSpecialty.class);
		assertEquals("相关特产", text(more, R.id.title_text));
		ListView rows = (ListView) more.findViewById(R.id.listview);
		List<String> shown = rowTexts(rows);
		assertEquals(4, shown.size());
		// Row 1 must show both the name and the price.
		assertTrue(shown.toString(), shown.get(1).contains("新疆阿克苏苹果") && shown.get(1).contains("¥39.9"));
		rows.getAdapter().getView(1, null, rows).performClick();
		// The tapped specialty's id goes out as the started intent's type.
		assertEquals("1002", nextIntent(more).getType());
	}

	@Test
	public void aWebAdOpensItsPageWhichRewardsTheReading() throws Exception {
		FleeAdListActivity list = adList();
		tapAd(list, "微乐商城周年庆");
		FleeAdWebActivity web = next(list, FleeAdWebActivity.class);
		assertEquals("广告详情", text(web, R.id.tv_title));
		String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		// For the app's own site, the URL gets the session, auth key and member phone appended
		// after the ad id.
		assertTrue(url, url.endsWith("/webapp/ad/1004.html?adId=1004&session=" + DeviceConfig.getSessionId()
				+ "&key=" + DeviceConfig.getAuthKey() + "&phone=" + member.phone));
		// the stand-in serves the page; its script calls the app's bridge once the ad is read
		String html = fetch(url);
		assertTrue(html, html.contains("Android.hintReaderFinish(q.adId)"));
		// Calls the bridge method directly, as the page's script would once reading is done.
		web.hintReaderFinish("1004");
		await("read rewarded", new Condition() {
			@Override
			public boolean holds() {
				return (home().adStatus(member.memberId, "1004") & 1) == 1;
			}
		});
		assertEquals(0.1, LeShopActions.balance(member), 0.001);
		awaitReward();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aWebAdOfAnotherSiteOpensWithoutTheSession() {
		FleeAdListActivity list = adList();
		for (ADEntity ad : (List<ADEntity>) field(list, "displayedAds")) {
			if ("1004".equals(ad.getAd_id())) {
				// The ad's URL is changed in the list's private data before the tap, so the next
				// screen loads whatever the list holds.
				ad.setUrl("http://ads.example/1004.html?adId=1004");
			}
		}
		tapAd(list, "微乐商城周年庆");
		FleeAdWebActivity web = next(list, FleeAdWebActivity.class);
		// A URL on another host is loaded exactly as given, with no session, key or phone added.
		assertEquals("http://ads.example/1004.html?adId=1004",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void sharingAnAdEarnsItsShareRewardOnce() {
		FleeAdListActivity list = adList();
		TestAdShowDetailActivity detail = openAd(list, "小肥羊火锅周年庆");
		final View share = detail.fragmentMap.get("1002").getView().findViewById(R.id.btn_share);
		seen(share).performClick();
		shareTo(detail, "微信朋友圈");
		await("share rewarded", new Condition() {
			@Override
			public boolean holds() {
				PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
				return popup != null && popup.isShowing() && anyContains(texts(popup.getContentView()), "收益 +0.3");
			}
		});
		// Bit 4 is the share flag; masking with 4 gives 4 only when it is set.
		assertEquals(4, home().adStatus(member.memberId, "1002") & 4);
		assertEquals(0.3, LeShopActions.balance(member), 0.001);

		// opened again, the ad shows its share as done: no second reward to share for
		tapAd(list, "小肥羊火锅周年庆");
		final TestAdShowDetailActivity again = next(list, TestAdShowDetailActivity.class);
		await("share shown as done", new Condition() {
			@Override
			public boolean holds() {
				AdDetailFragment f = again.fragmentMap == null ? null : again.fragmentMap.get("1002");
				// The share counts as done only when the detail reports isShare 1 and the share
				// button is no longer clickable.
				return f != null && f.getAdDetail() != null && f.getAdDetail().getIsShare() == 1
						&& !f.getView().findViewById(R.id.btn_share).isClickable();
			}
		});
		// The balance stays at 0.3, so a second visit pays no second share reward.
		assertEquals(0.3, LeShopActions.balance(member), 0.001);
	}

	@Test
	public void anAdWithoutItsOwnLinkSharesTheSiteLinkWithTheMember() {
		FleeAdListActivity list = adList();
		TestAdShowDetailActivity detail = openAd(list, "小肥羊火锅周年庆");
		seen(detail.fragmentMap.get("1002").getView().findViewById(R.id.btn_share)).performClick();
		shareTo(detail, "微信好友");
		List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("OnekeyShare");
		// The last OnekeyShare log line is the share just made.
		String shared = shares.get(shares.size() - 1).msg;
		// The site link with the member id sits between pipe separators in that log line.
		assertTrue(shared, shared.contains("| http://m.sharehost.example/?memberId=" + member.memberId + " |"));
	}

	/** Waits for the popup that tells the reading's income (the app adds it to the balance read at login first). */
	static void awaitReward() {
		await("reward shown", new Condition() {
			@Override
			public boolean holds() {
				PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
				// The popup must be showing and contain the 0.1 income text; a popup that has
				// already closed does not count.
				return popup != null && popup.isShowing() && anyContains(texts(popup.getContentView()), "收益 +0.1");
			}
		});
	}

	/** The content of the fragment's answer popup (AnswerDialog), or null before it is made. */
	static View answerPopup(AdDetailFragment fragment) {
		try {
			// answerDialog is private to the fragment, so it is read by reflection; it is null
			// until the answer button first builds it.
			java.lang.reflect.Field f = AdDetailFragment.class.getDeclaredField("answerDialog");
			f.setAccessible(true);
			Object dialog = f.get(fragment);
			if (dialog == null) {
				return null;
			}
			// The view field is looked up on the dialog's runtime class, so it must be declared on
			// that class itself, not on a superclass.
			java.lang.reflect.Field v = dialog.getClass().getDeclaredField("view");
			v.setAccessible(true);
			return (View) v.get(dialog);
		} catch (Exception e) {
			// Any reflection failure becomes an AssertionError, so the test fails instead of going
			// on without the popup.
			throw new AssertionError(e);
		}
	}
}
