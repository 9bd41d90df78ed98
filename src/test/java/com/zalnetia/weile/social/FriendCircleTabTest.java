/*
 * Tests the friend-circle tab screen, a ViewPager of three pages (message, friend, find) switched
 * by its buttons. Backend state is seeded through SocialActions before login, and each test opens
 * the tab and follows taps into the next screens. The trend test opens the tab twice and expects
 * the second instance to know the trend the first one saw. The other tests cover the page buttons,
 * the news web page and its links, and the fan counts with the direct-fan list.
 */
package com.zalnetia.weile.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FriendCircleTabBaseActivity;
import com.zalnetia.weile.activity.FriendCircle_Fan;
import com.zalnetia.weile.activity.FriendCircle_Fan_DirectFans2;
import com.zalnetia.weile.activity.FriendCircle_Find_Trend;
import com.zalnetia.weile.activity.NewsHtml5Activity;
import com.zalnetia.weile.net.AppConfig;

import java.net.URL;

import org.junit.Test;

import stub.backend.SocialActions;
import stub.backend.Store;

/** The friend circle tab with its three pages and the find page's new-trend prompt. */
public class FriendCircleTabTest extends SocialTestBase {

	@Test
	public void findPagePromptsAFriendsNewTrendAndOpensTheTrends() {
		Store.User me = member("阿明");
		Store.User friend = member("阿红");
		social().befriend(me.memberId, friend.memberId);
		// The test expects this trend only to be remembered on the first visit, with no prompt
		// shown.
		social().trends().post(friend.memberId, "第一条", 1);
		login(me);

		// first visit: the latest trend is only remembered
		FriendCircleTabBaseActivity tab = open(FriendCircleTabBaseActivity.class, null);
		ViewPager pager = (ViewPager) tab.findViewById(R.id.viewpager);
		// Three pages; the find button selects index 2, friend 1 and message 0.
		assertEquals(3, pager.getAdapter().getCount());
		tab.findViewById(R.id.btn_find).performClick();
		assertEquals(2, pager.getCurrentItem());
		settle(500);
		// The menu button is hidden on the find page; tabButtonsMoveThePages checks it is visible
		// on the friend page.
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.btn_menu).getVisibility());

		// the friend posts again: the next visit shows the prompt
		social().trends().post(friend.memberId, "新动态来了", 1);
		// A new tab instance: the prompt depends on the remembered latest trend surviving from the
		// first instance.
		tab = open(FriendCircleTabBaseActivity.class, null);
		tab.findViewById(R.id.btn_find).performClick();
		final TextView prompt = (TextView) tab.findViewById(R.id.msg_Trend_prompt);
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return prompt.getVisibility() == View.VISIBLE;
			}
		}, 5000));
		// the page's entries are seen
		for (int id : new int[] { R.id.rl_friend_trends, R.id.rl_nearby_friend, R.id.rl_news }) {
			// isShown and a positive height require each entry to be laid out and visible, not
			// merely present in the view tree.
			assertTrue(tab.findViewById(id).isShown() && tab.findViewById(id).getHeight() > 0);
		}

		// the trends row clears it and opens the trends, newest first
		tab.findViewById(R.id.rl_friend_trends).performClick();
		// The prompt is cleared by the tap itself, before the trends screen is taken.
		assertEquals(View.GONE, prompt.getVisibility());
		FriendCircle_Find_Trend trends = next(tab, FriendCircle_Find_Trend.class);
		final ListView list = ((PullToRefreshListView) trends.findViewById(R.id.xListView)).getRefreshableView();
		assertTrue(rowsShow(list, 5000, "新动态来了"));
		// The older trend still appears below the newer one, so the list holds all trends and not
		// just the new one.
		assertTrue(Ui.rowTexts(list).contains("第一条"));
	}

	@Test
	public void tabButtonsMoveThePages() {
		login(member("阿亮"));
		FriendCircleTabBaseActivity tab = open(FriendCircleTabBaseActivity.class, null);
		ViewPager pager = (ViewPager) tab.findViewById(R.id.viewpager);
		tab.findViewById(R.id.btn_friend).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.btn_menu).getVisibility());
		tab.findViewById(R.id.btn_message).performClick();
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void newsRowShowsTheNewsListWhoseLinksShowTheirItems() throws Exception {
		login(member("阿新"));
		FriendCircleTabBaseActivity tab = open(FriendCircleTabBaseActivity.class, null);
		tab.findViewById(R.id.btn_find).performClick();
		tab.findViewById(R.id.rl_news).performClick();
		NewsHtml5Activity news = next(tab, NewsHtml5Activity.class);
		WebView web = ((PullToRefreshWebView) news.findViewById(R.id.webView)).getRefreshableView();
		String url = shadowOf(web).getLastLoadedUrl();
		// The news page loads the service root joined with the news-list path.
		assertEquals(AppConfig.serviceRoot + SocialActions.NEWS_LIST, url);
		String list = fetch(url);
		// Column 1 of each NEWS entry must appear in the list; column 0 becomes the newsId in the
		// item links below.
		assertTrue(list.contains(SocialActions.NEWS[0][1]) && list.contains(SocialActions.NEWS[1][1]));

		// tapping the second item's link loads its page, which shows that item
		String link = "detail.html?newsId=" + SocialActions.NEWS[1][0];
		assertTrue(list.contains("href=\"" + link + "\""));
		// The relative link is resolved against the list's URL, as a browser would resolve it.
		String item = new URL(new URL(url), link).toString();
		// Called directly, as a tapped link would call it; the last loaded URL then shows the
		// client loaded the item in the same web view.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, item);
		assertEquals(item, shadowOf(web).getLastLoadedUrl());
		String page = fetch(item);
		// The item page holds its own column-2 text and not the first item's column-1 text, so it
		// shows one item and not the list.
		assertTrue(page.contains(SocialActions.NEWS[1][2]) && !page.contains(SocialActions.NEWS[0][1]));
	}

	@Test
	public void fansRowCountsTheFansAndListsTheDirectOnes() {
		Store.User me = member("阿宝");
		Store.User fan = member("粉丝甲");
		// A recommendTelephone equal to my phone makes this member a direct fan.
		fan.recommendTelephone = me.phone;
		member("粉丝乙").recommendTelephone = fan.phone; // a fan of my fan: indirect
		login(me);
		final FriendCircle_Fan fans = fromTab(R.id.btn_friend, R.id.fans_layout, FriendCircle_Fan.class);
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				// One direct fan and one related fan, the second counted through the first.
				return "1人".equals(((TextView) fans.findViewById(R.id.tv_direct_nums)).getText().toString())
						&& "1人".equals(((TextView) fans.findViewById(R.id.tv_relate_fan_nums)).getText().toString());
			}
		}, 5000));

		fans.findViewById(R.id.rl_direct_fan).performClick();
		FriendCircle_Fan_DirectFans2 direct = next(fans, FriendCircle_Fan_DirectFans2.class);
		// The list is read through the screen's refreshListView field by name.
		ListView list = ((PullToRefreshListView) field(direct, "refreshListView")).getRefreshableView();
		assertTrue(rowsShow(list, 5000, "粉丝甲", "我的直接粉丝1人"));
		// The indirect fan is counted on the previous screen but not listed here.
		assertTrue(!Ui.rowTexts(list).contains("粉丝乙"));
	}

	@Test
	public void directFansOfAMemberWithNoneShowTheListNotTheLoadingView() {
		login(member("阿单"));
		FriendCircle_Fan_DirectFans2 direct = open(FriendCircle_Fan_DirectFans2.class, null);
		final View list = (View) field(direct, "refreshListView");
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return list.getVisibility() == View.VISIBLE;
			}
		}, 5000));
	}
}
