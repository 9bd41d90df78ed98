/*
 * Drives the friend tab's message page end to end: members and a friendship are set up through
 * social(), the app logs in and joins the chat server, and a Peer phone plus a pushed notice
 * deliver messages that the page and MessageListDb must count as unread. Opening a chat or a
 * notice clears its unread count, and the notice must also appear in the MessageBox system list.
 * The other tests check the system page's link handling and that the system box pages through
 * older notices stored directly in MessageBoxDb.
 */
package com.zalnetia.weile.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FriendCircleTabBaseActivity;
import com.zalnetia.weile.activity.FriendCircle_Find_Trend_UserTrend;
import com.zalnetia.weile.activity.IMChatActivity;
import com.zalnetia.weile.activity.MessageBox;
import com.zalnetia.weile.activity.MineMainActivity;
import com.zalnetia.weile.activity.SystemMessageActivity;
import com.zalnetia.weile.entity.IM_MessageBoxEntity;
import com.zalnetia.weile.im.storage.MessageBoxDb;
import com.zalnetia.weile.im.storage.MessageListDb;
import com.zalnetia.weile.utils.UserInfoManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import stub.backend.Json;
import stub.backend.Store;

/** The message page of the friend tab, with unread counts, chats and system messages. */
public class MessagesTest extends SocialTestBase {

	@Test
	public void messagesArriveWithUnreadCountsAndOpen() throws Exception {
		// The chat server must be set before the Peer asks the backend for its chat account and
		// before connectChat waits for the app's connection.
		useChatServer();
		final Store.User me = member("收信人");
		final Store.User friend = member("寄信人");
		social().befriend(me.memberId, friend.memberId);
		// The friend's phone connects and signs in to the chat server before the app logs in.
		Peer peer = peer(friend);
		login(me);
		connectChat();

		// a chat message and a system notice arrive while the message page is open
		FriendCircleTabBaseActivity tab = open(FriendCircleTabBaseActivity.class, null);
		final ListView list = (ListView) tab.findViewById(R.id.message_list);
		// Message type "1" is text; true makes the Peer send it as a message between friends.
		peer.send(me.memberId, "1", "在吗", true);
		String link = backend().getBaseUrl() + "/files/notice.html";
		// The notice is addressed from "system", the key its unread count is kept under; the
		// nested content holds the row text and the page the notice opens.
		Map<String, Object> notice = Json.obj("code", "01111201", "time", System.currentTimeMillis(), "sourceFromId",
				"system", "sourceToId", me.memberId, "body", Json.obj("callbackUrl", "", "messageType", 1, "content",
						Json.obj("content", "系统维护通知", "linkUrl", link)));
		social().chat().push(me.memberId, notice);
		assertTrue(rowsShow(list, 10000, "在吗", "系统维护通知"));
		assertEquals(1, MessageListDb.getUnreadCount(friend.memberId));
		assertEquals(1, MessageListDb.getUnreadCount("system"));
		// Two conversations in total, one from the friend and one from "system", each with one
		// unread message.
		assertEquals(2, MessageListDb.getTotalCount());
		// Only a lower bound is checked, since this counter comes from the user info rather than
		// MessageListDb.
		assertTrue(UserInfoManager.getUserInfo().noReadMsg_num >= 2);
		// The chat row shows its unread count, 1, among its texts.
		assertTrue(Ui.allTexts(Ui.row(list, "在吗")).contains("1"));
		// the message came before the friend list: once the friend page fetches it, the row names the friend
		tab.findViewById(R.id.btn_friend).performClick();
		pullFriends(tab);
		tab.findViewById(R.id.btn_message).performClick();
		// On failure the message lists the row texts actually shown.
		assertTrue(Ui.rowTexts(list).toString(), rowsShow(list, 10000, "寄信人"));

		// opening the chat reads it
		Ui.tapRow(list, "在吗");
		// Opening the chat screen marks the friend's message as read, so the count drops from 1 to
		// 0.
		next(tab, IMChatActivity.class);
		assertEquals(0, MessageListDb.getUnreadCount(friend.memberId));

		// the notice opens its page
		Ui.tapRow(list, "系统维护通知");
		SystemMessageActivity system = next(tab, SystemMessageActivity.class);
		WebView web = first(system.getWindow().getDecorView(), WebView.class, null);
		// The system page loads the linkUrl from the notice's content.
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		assertEquals(0, MessageListDb.getUnreadCount("system"));

		// the notice is kept in the message box too: the Mine tab's notice button, the box's 系统消息 page
		MessageBox box = tap(open(MineMainActivity.class), R.id.btn_notice, MessageBox.class);
		box.findViewById(R.id.tab_system_message).performClick();
		ListView kept = null;
		for (Fragment f : box.getSupportFragmentManager().getFragments()) {
			// The box holds more than one list fragment; listType 1 is its system list.
			if ((Integer) field(f, "listType") == 1) {
				kept = ((PullToRefreshListView) f.getView().findViewById(R.id.list)).getRefreshableView();
			}
		}
		assertTrue(rowsShow(kept, 5000, "系统维护通知"));
	}

	@Test
	public void aTaggedLinkOnTheSystemMessagePageOpensItsScreen() {
		String page = backend().getBaseUrl() + "/files/notice.html";
		SystemMessageActivity system = open(SystemMessageActivity.class, new Intent(app(), SystemMessageActivity.class)
				.putExtra("mMessageContent", "{\"linkUrl\":\"" + page + "\"}"));
		WebView web = first(system.getWindow().getDecorView(), WebView.class, null);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// a tapped link that asks for the app's screen opens it
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, page));
		// The __weile__href query carries a class name and its parameters; true means the page
		// opened that screen itself, with each paramList entry as an extra (memberid 1001 here).
		assertTrue(client.shouldOverrideUrlLoading(web, page + "?__weile__href={\"className\":\""
				+ FriendCircle_Find_Trend_UserTrend.class.getName() + "\",\"paramList\":{\"memberid\":\"1001\"}}"));
		assertEquals("1001", nextIntent(system).getStringExtra("memberid"));
		// a plain link still loads in the page
		assertTrue(client.shouldOverrideUrlLoading(web, page + "?next=1"));
		assertEquals(page + "?next=1", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void theSystemBoxPullsUpItsNextPage() {
		// Notices get times 1000 to 21000 ms, one more than the 20 the box shows first.
		for (int i = 1; i <= 21; i++) {
			IM_MessageBoxEntity notice = new IM_MessageBoxEntity();
			notice.setTime(String.valueOf(1000L * i));
			notice.setContent("{\"content\":\"通知" + i + "\"}");
			MessageBoxDb.saveMessage(MessageBoxDb.BoxType.System, notice);
		}
		Fragment system = null;
		for (Fragment f : open(MessageBox.class).getSupportFragmentManager().getFragments()) {
			// The last fragment with listType 1 is kept, or null if there is none.
			system = (Integer) field(f, "listType") == 1 ? f : system;
		}
		PullToRefreshListView list = (PullToRefreshListView) system.getView().findViewById(R.id.list);
		// Pulling from the end asks for the next, older page; idle lets the load finish.
		list.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_END);
		list.setRefreshing(false);
		idle();
		// the 20 newest, then the oldest one, each once
		assertEquals(21, ((List<?>) field(system, "messages")).size());
	}
}
