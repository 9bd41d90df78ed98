/*
 * Walks the friend circle's secondary pages against trends and comments set up through
 * social().trends(): the feed header's new-message count, my trends with the comments for me and
 * my own comments, and a friend's trends reached either from a feed avatar or from a chat's friend
 * detail. It checks that comments and replies sent from a trend's detail reach the backend with
 * the right parent, and that a report records trend, member and text. Deleting a trend must end
 * its progress dialog whether the server accepts or refuses, and a refused comment deletion must
 * show a toast. loggedOut and last are helpers shared by the tests.
 */
package com.zalnetia.weile.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.ChatActivity;
import com.zalnetia.weile.activity.FriendCircle_Find_Trend;
import com.zalnetia.weile.activity.FriendCircle_Find_Trend_MyTrend;
import com.zalnetia.weile.activity.FriendCircle_Find_Trend_MyTrend_CommentForMe;
import com.zalnetia.weile.activity.FriendCircle_Find_Trend_MyTrend_MyComment;
import com.zalnetia.weile.activity.FriendCircle_Find_Trend_NewMessage;
import com.zalnetia.weile.activity.FriendCircle_Find_Trend_UserTrend;
import com.zalnetia.weile.activity.DetailSingleTrend;
import com.zalnetia.weile.activity.FriendDetail;
import com.zalnetia.weile.activity.SingleUserTrendsActivity;
import com.zalnetia.weile.activity.TrendReportActivity;
import com.zalnetia.weile.entity.FriendsTrendEntity;
import com.zalnetia.weile.system.SystemVal;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.XmppConnectionManager;
import com.zalnetia.weile.view.FriendCircle_Trend_TrendDetailListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.backend.Codes;
import stub.backend.Reply;
import stub.backend.Store;
import stub.backend.TrendActions;

/** The friend circle's other pages: my trends, comments for me, new messages, a friend's trends. */
public class MyTrendsTest extends SocialTestBase {

	@Test
	public void myTrendsCommentsForMeNewMessagesAndAFriendsTrends() throws Exception {
		Store.User me = member("写动态的人");
		Store.User friend = member("来评论的人");
		social().befriend(me.memberId, friend.memberId);
		TrendActions.Trend mine = social().trends().post(me.memberId, "我的第一条动态", 0);
		TrendActions.Trend theirs = social().trends().post(friend.memberId, "朋友的动态", 1);
		// The friend's comment on my trend feeds the new-message count and my comments-for-me
		// page; my comment on the friend's trend feeds my own comments page.
		social().trends().comment(friend.memberId, mine.id, "写得真好");
		social().trends().comment(me.memberId, theirs.id, "我来点个赞");
		login(me);

		// Opens the find page, taps its friend-trends row and takes the feed screen that tap
		// starts.
		final FriendCircle_Find_Trend trends = fromTab(R.id.btn_find, R.id.rl_friend_trends, FriendCircle_Find_Trend.class);
		final ListView list = ((PullToRefreshListView) trends.findViewById(R.id.xListView)).getRefreshableView();
		assertTrue(rowsShow(list, 5000, "朋友的动态", "我的第一条动态"));

		// new messages: the header counts the unread comment, its page lists it
		final View newMessages = trends.findViewById(R.id.lay_newMessageCount);
		// One unread message, the friend's comment on my trend.
		assertTrue(shows(newMessages, 5000, "你有1条新消息"));
		newMessages.performClick();
		final FriendCircle_Find_Trend_NewMessage unread = next(trends, FriendCircle_Find_Trend_NewMessage.class);
		assertTrue(shows(unread, 5000, "写得真好"));

		// my trends, and the comments for me
		trends.findViewById(R.id.user_avatar).performClick();
		final FriendCircle_Find_Trend_MyTrend my = next(trends, FriendCircle_Find_Trend_MyTrend.class);
		assertTrue(shows(my, 5000, "我的第一条动态"));
		// Both buttons sit on my trends page, so the same page is clicked again after the first
		// screen opens.
		my.findViewById(R.id.commenttome).performClick();
		final FriendCircle_Find_Trend_MyTrend_CommentForMe forMe = next(my, FriendCircle_Find_Trend_MyTrend_CommentForMe.class);
		assertTrue(shows(forMe, 5000, "写得真好"));
		// and my own comments
		my.findViewById(R.id.mycomment).performClick();
		final FriendCircle_Find_Trend_MyTrend_MyComment myComments = next(my, FriendCircle_Find_Trend_MyTrend_MyComment.class);
		assertTrue(shows(myComments, 5000, "我来点个赞"));

		// a friend's trends, from the avatar on the friend's trend
		Ui.row(list, "朋友的动态").findViewById(R.id.iv_icon_special).performClick();
		final FriendCircle_Find_Trend_UserTrend his = next(trends, FriendCircle_Find_Trend_UserTrend.class);
		assertTrue(shows(his, 5000, "朋友的动态"));
		// a row's 评论 opens the page's comment bar, with its input
		ListView hisList = ((PullToRefreshListView) his.findViewById(R.id.xListView)).getRefreshableView();
		Ui.row(hisList, "朋友的动态").findViewById(R.id.feed_item_layout_commentcount).performClick();
		View bar = his.findViewById(R.id.rl_bottom);
		// The bar must be both shown and hold the text input the comment is typed into.
		assertTrue(bar.isShown() && bar.findViewById(R.id.et_sendmessage) != null);
	}

	@Test
	public void aFriendsTrendsCommentReplyAndReport() throws Exception {
		final Store.User me = member("看动态的人");
		final Store.User friend = member("爬山的人");
		social().befriend(me.memberId, friend.memberId);
		final TrendActions.Trend trend = social().trends().post(friend.memberId, "周末去爬山", 1);
		final TrendActions.Comment his = social().trends().comment(friend.memberId, trend.id, "谁一起去");
		login(me);

		// the chat screen with the friend (as BaseActivity.openChat opens it), its friend-detail button,
		// then the friend's page and its trends row
		ChatActivity chat = open(ChatActivity.class, new Intent(app(), ChatActivity.class)
				.putExtra("user_id", friend.memberId + XmppConnectionManager.getServerRealmName())
				.putExtra("user_name", friend.nickName));
		chat.findViewById(R.id.friend_detail).performClick();
		final FriendDetail detail = next(chat, FriendDetail.class);
		assertTrue(shows(detail, 5000, friend.nickName));
		detail.findViewById(R.id.friend_detail_trends).performClick();
		SingleUserTrendsActivity page = next(detail, SingleUserTrendsActivity.class);
		final ListView list = (ListView) page.findViewById(R.id.trends_list);
		assertTrue(rowsShow(list, 5000, "周末去爬山"));

		// the trend's detail: a comment, then a reply to the friend's comment
		Ui.row(list, "周末去爬山").findViewById(R.id.tv_content).performClick();
		final DetailSingleTrend single = next(page, DetailSingleTrend.class);
		final ListView comments = (ListView) single.findViewById(R.id.lv_single_trend_detail);
		// The friend's comment is already listed when the detail opens, so no wait is needed.
		assertTrue(Ui.rowTexts(comments).contains("谁一起去"));
		((EditText) single.findViewById(R.id.et_reply)).setText("我去");
		single.findViewById(R.id.btn_send).performClick();
		assertTrue(rowsShow(comments, 5000, "我去"));
		// A plain comment on the trend: it names the trend and has no parent comment.
		TrendActions.Comment mine = last(me.memberId);
		assertEquals(trend.id, mine.trendId);
		assertEquals("我去", mine.content);
		assertTrue(mine.parent == null);

		int at = Ui.position(comments, "谁一起去");
		// The long click is sent straight to the list's listener, with a row view built from the
		// adapter and the position also given as the id.
		comments.getOnItemLongClickListener().onItemLongClick(comments, comments.getAdapter().getView(at, null, comments), at, at);
		// Choosing 回复 makes the next send a reply to the friend's comment.
		Ui.tapInDialog("回复");
		((EditText) single.findViewById(R.id.et_reply)).setText("算我一个");
		single.findViewById(R.id.btn_send).performClick();
		// The reply is sent asynchronously, so the test waits until it is my latest comment.
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return "算我一个".equals(last(me.memberId).content);
			}
		}, 5000));
		// The reply's parent is the very comment object the friend made.
		assertTrue(last(me.memberId).parent == his);

		// reporting the trend from the detail's menu
		single.findViewById(R.id.btn_more).performClick();
		// The popup item with this id opens the report screen, as the next line checks.
		Ui.tapInPopup(R.id.btn_pop_add_friend);
		TrendReportActivity report = next(single, TrendReportActivity.class);
		((EditText) report.findViewById(R.id.et_reply)).setText("广告");
		report.findViewById(R.id.btn_send).performClick();
		// The report reaches the backend asynchronously.
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return !social().trends().reports().isEmpty();
			}
		}, 5000));
		TrendActions.Report r = social().trends().reports().get(0);
		assertEquals(trend.id, r.trendId);
		assertEquals(me.memberId, r.memberId);
		assertEquals("广告", r.content);
	}

	@Test
	public void tappingARowOfAFriendsTrendsOpensItsDetail() throws Exception {
		Store.User me = member("翻动态的人");
		Store.User friend = member("去海边的人");
		social().befriend(me.memberId, friend.memberId);
		social().trends().post(friend.memberId, "去海边看日出", 1);
		// Clears a session left from an earlier test so the page asks as this member; the finally
		// clears it again for the next test.
		loggedOut();
		login(me);

		try {
			// the friend's page as FriendDetail opens it; a tap on the row (not on its text) opens the trend
			SingleUserTrendsActivity page = open(SingleUserTrendsActivity.class, new Intent(app(), SingleUserTrendsActivity.class)
					.putExtra("userDomain_id", friend.memberId + XmppConnectionManager.getServerRealmName())
					.putExtra("user_name", friend.nickName)
					.putExtra("user_headimage", ""));
			ListView list = (ListView) page.findViewById(R.id.trends_list);
			assertTrue(rowsShow(list, 5000, "去海边看日出"));
			// Unlike the chat-screen test, the tap is on the row itself rather than on its text.
			Ui.tapRow(list, "去海边看日出");
			DetailSingleTrend single = next(page, DetailSingleTrend.class);
			assertTrue(shows(single, 5000, "去海边看日出"));
		} finally {
			loggedOut();
		}
	}

	@Test
	public void deletingMyTrendInItsDetailListEndsTheProgressEitherWay() throws Exception {
		Store.User me = member("删动态的人");
		final TrendActions.Trend mine = social().trends().post(me.memberId, "不想要了", 0);
		login(me);
		// A bare activity hosts the detail list view outside any app screen.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FriendCircle_Trend_TrendDetailListView detail = new FriendCircle_Trend_TrendDetailListView(host);
		FriendsTrendEntity entity = new FriendsTrendEntity();
		// The trend's id and my member id make it my own trend, so its delete button is visible.
		entity.setId(mine.id);
		entity.setMemberId(Long.parseLong(me.memberId));
		entity.setContent(mine.content);
		detail.initHead(entity, new RelativeLayout(host));
		View delete = (View) field(detail, "lay_delete");
		assertEquals(View.VISIBLE, delete.getVisibility());

		// deleted: the progress goes away
		delete.performClick();
		// The progress dialog appears as soon as delete is tapped.
		assertTrue(DialogUitl.isDialogShow());
		assertTrue(waitFor(() -> !DialogUitl.isDialogShow(), 5000));
		// The trend is gone from the backend after a successful delete.
		for (TrendActions.Trend t : social().trends().trends()) {
			assertTrue(t.id != mine.id);
		}
		// already gone, so refused: the progress goes away too
		delete.performClick();
		// The second request fails because the trend no longer exists, yet the dialog must still
		// close.
		assertTrue(DialogUitl.isDialogShow());
		assertTrue(waitFor(() -> !DialogUitl.isDialogShow(), 5000));
	}

	@Test
	public void aCommentThatCannotBeDeletedOnAFriendsTrendsSaysSo() throws Exception {
		Store.User me = member("删评论的人");
		Store.User friend = member("下雨天的人");
		social().befriend(me.memberId, friend.memberId);
		TrendActions.Trend theirs = social().trends().post(friend.memberId, "今天下雨", 1);
		social().trends().comment(me.memberId, theirs.id, "记得带伞");
		login(me);
		// The friend's trends page opened directly, with the member id and nick name it reads.
		FriendCircle_Find_Trend_UserTrend his = open(FriendCircle_Find_Trend_UserTrend.class,
				new Intent(app(), FriendCircle_Find_Trend_UserTrend.class).putExtra("memberid", friend.memberId)
						.putExtra("user_name", friend.nickName));
		ListView list = ((PullToRefreshListView) his.findViewById(R.id.xListView)).getRefreshableView();
		// My comment shows inside the friend's trend row.
		assertTrue(rowsShow(list, 5000, "今天下雨", "记得带伞"));

		// the server refuses the deletion of my comment
		backend().register("removeComment", r -> Reply.error(Codes.FAILED, "删除失败"));
		try {
			ListView comments = (ListView) Ui.row(list, "今天下雨").findViewById(R.id.comment_listview);
			Ui.row(comments, "记得带伞").findViewById(R.id.comment_item).performClick();
			// The dialog's first item is taken as the one that deletes the comment.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			assertTrue(toastShown("删除评论失败", 5000));
		} finally {
			backend().register("removeComment", social().trends());
		}
	}

	/**
	 * The friend's page asks with the session and key that SystemVal keeps for the process (only
	 * logging out clears them): cleared as logging out does, so each test asks as its own member.
	 */
	private static void loggedOut() {
		// These fields live for the whole process, so clearing both is what forces a new session.
		SystemVal.sessionID = "";
		SystemVal.authKey = "";
	}

	/** The member's latest comment in the backend stand-in. */
	private static TrendActions.Comment last(String memberId) {
		// Scans every comment in list order and keeps the member's last one; null when the member
		// has none.
		TrendActions.Comment found = null;
		for (TrendActions.Comment c : social().trends().comments()) {
			if (c.memberId.equals(memberId)) {
				found = c;
			}
		}
		return found;
	}
}
