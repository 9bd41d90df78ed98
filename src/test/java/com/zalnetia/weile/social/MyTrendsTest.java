package com.zalnetia.weile.social;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FriendCircleTabBaseActivity;
import com.zalnetia.weile.activity.FriendCircle_Find_Trend;
import com.zalnetia.weile.activity.FriendCircle_Find_Trend_MyTrend;
import com.zalnetia.weile.activity.FriendCircle_Find_Trend_MyTrend_CommentForMe;
import com.zalnetia.weile.activity.FriendCircle_Find_Trend_NewMessage;
import com.zalnetia.weile.activity.FriendCircle_Find_Trend_UserTrend;

import org.junit.Test;

import stub.backend.Store;
import stub.backend.TrendActions;

/** Job 3 of the friend circle, the other pages: my trends, comments for me, new messages, a friend's trends. */
public class MyTrendsTest extends SocialTestBase {

	@Test
	public void myTrendsCommentsForMeNewMessagesAndAFriendsTrends() throws Exception {
		Store.User me = member("写动态的人");
		Store.User friend = member("来评论的人");
		social().befriend(me.memberId, friend.memberId);
		TrendActions.Trend mine = social().trends().post(me.memberId, "我的第一条动态", 0);
		social().trends().post(friend.memberId, "朋友的动态", 1);
		social().trends().comment(friend.memberId, mine.id, "写得真好");
		login(me);

		FriendCircleTabBaseActivity tab = open(FriendCircleTabBaseActivity.class, null);
		tab.findViewById(R.id.btn_find).performClick();
		idle();
		tab.findViewById(R.id.rl_friend_trends).performClick();
		final FriendCircle_Find_Trend trends = follow(tab, FriendCircle_Find_Trend.class);
		final ListView list = ((PullToRefreshListView) trends.findViewById(R.id.xListView)).getRefreshableView();
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return Ui.rowTexts(list).contains("朋友的动态") && Ui.rowTexts(list).contains("我的第一条动态");
			}
		}, 5000));

		// new messages: the header counts the unread comment, its page lists it
		final View newMessages = trends.findViewById(R.id.lay_newMessageCount);
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return Ui.allTexts(newMessages).contains("你有1条新消息");
			}
		}, 5000));
		newMessages.performClick();
		final FriendCircle_Find_Trend_NewMessage unread = follow(trends, FriendCircle_Find_Trend_NewMessage.class);
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return Ui.allTexts(unread.getWindow().getDecorView()).contains("写得真好");
			}
		}, 5000));

		// my trends, and the comments for me
		trends.findViewById(R.id.user_avatar).performClick();
		final FriendCircle_Find_Trend_MyTrend my = follow(trends, FriendCircle_Find_Trend_MyTrend.class);
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return Ui.allTexts(my.getWindow().getDecorView()).contains("我的第一条动态");
			}
		}, 5000));
		my.findViewById(R.id.commenttome).performClick();
		final FriendCircle_Find_Trend_MyTrend_CommentForMe forMe = follow(my, FriendCircle_Find_Trend_MyTrend_CommentForMe.class);
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return Ui.allTexts(forMe.getWindow().getDecorView()).contains("写得真好");
			}
		}, 5000));

		// a friend's trends, from the avatar on the friend's trend
		Ui.row(list, "朋友的动态").findViewById(R.id.iv_icon_special).performClick();
		final FriendCircle_Find_Trend_UserTrend his = follow(trends, FriendCircle_Find_Trend_UserTrend.class);
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return Ui.allTexts(his.getWindow().getDecorView()).contains("朋友的动态");
			}
		}, 5000));
	}
}
