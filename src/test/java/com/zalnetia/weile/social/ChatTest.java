package com.zalnetia.weile.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FriendCircleTabBaseActivity;
import com.zalnetia.weile.activity.FriendCircle_FriendDetail;
import com.zalnetia.weile.activity.IMChatActivity;
import com.zalnetia.weile.entity.IM_ChatItem;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.im.IMConnectionManager;
import com.zalnetia.weile.im.storage.ChatHistoryDao;
import com.zalnetia.weile.receiver.ConnectChangeReceiver;
import com.zalnetia.weile.view.ExpressionView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Store;

/**
 * Chat jobs 1 and 2, over the chat server (prosody): the connection after login and after a
 * network change, and a chat with a friend opened from the friend's page.
 */
public class ChatTest extends SocialTestBase {

	@Before
	public void chatServer() {
		useChatServer();
	}

	@Test
	public void connectsAfterLoginAndAgainAfterANetworkChange() throws Exception {
		Store.User me = member("连线者");
		login(me);
		connectChat();
		assertTrue(IMConnectionManager.isConnected());

		// the network goes: the server is gone, the connection with it
		ChatServer.get().stop();
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return !IMConnectionManager.isConnected();
			}
		}, 10000));

		// the network comes back: the change receiver connects again
		ChatServer.get().start();
		new ConnectChangeReceiver().onReceive(app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return IMConnectionManager.isConnected();
			}
		}, 15000));

		// and messages flow again
		Store.User friend = member("老友");
		social().befriend(me.memberId, friend.memberId);
		Peer peer = peer(friend);
		connectChat();
		peer.send(me.memberId, "1", "又连上了", true);
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return !ChatHistoryDao.loadHistory(friend.memberId, 10, 1).isEmpty();
			}
		}, 10000));
	}

	@Test
	public void chatWithAFriendFromTheFriendsPage() throws Exception {
		final Store.User me = member("聊天者");
		final Store.User friend = member("好朋友");
		social().befriend(me.memberId, friend.memberId);
		Peer peer = peer(friend);
		login(me);
		connectChat();

		IMChatActivity chat = openChatWith(friend);

		// text
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好呀");
		chat.findViewById(R.id.btn_send).performClick();
		JSONObject got = peer.next(10000);
		assertNotNull(got);
		assertEquals("10110103", got.getString("code"));
		assertEquals(me.memberId, got.getString("sourceFromId"));
		assertEquals("1", got.getJSONObject("body").getString("messageType"));
		assertEquals("你好呀", got.getJSONObject("body").getJSONObject("content").getString("msg"));
		final ListView list = ((PullToRefreshListView) chat.findViewById(R.id.listview)).getRefreshableView();
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return Ui.rowTexts(list).contains("你好呀");
			}
		}, 5000));

		// a reply from the friend shows in the open chat
		peer.send(me.memberId, "1", "收到了", true);
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return Ui.rowTexts(list).contains("收到了");
			}
		}, 10000));

		// a big expression goes out as type 2
		settle(2100);
		chat.findViewById(R.id.chatting_face).performClick();
		ExpressionView expressions = (ExpressionView) chat.findViewById(R.id.expression_view);
		((RadioButton) expressions.findViewById(R.id.rb_big)).setChecked(true);
		settle(200);
		GridView grid = Ui.gridIn(expressions);
		assertNotNull("the big expressions", grid);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		got = peer.next(10000);
		assertNotNull(got);
		assertEquals("2", got.getJSONObject("body").getString("messageType"));

		// a picture taken with the camera: uploaded, then sent as type 3 with its address
		settle(2100);
		chat.openCamera();
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		writePicture(new File(CachePaths.userImageCacheDir(), "camera_temp.jpg"));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		got = peer.next(15000);
		assertNotNull(got);
		assertEquals("3", got.getJSONObject("body").getString("messageType"));
		String url = got.getJSONObject("body").getJSONObject("content").getString("imgUrl");
		assertTrue(url, url.startsWith(backend().getBaseUrl()));

		// a location
		settle(2100);
		chat.startLocationSend();
		devicePosition(30.25, 120.16);
		got = peer.next(15000);
		assertNotNull(got);
		assertEquals("5", got.getJSONObject("body").getString("messageType"));
		assertTrue(got.getJSONObject("body").getJSONObject("content").getString("msg").startsWith("30.25,120.16"));

		// the history is kept: the next chat screen shows it again
		List<IM_ChatItem> history = ChatHistoryDao.loadHistory(friend.memberId, 10, 1);
		assertTrue(history.size() >= 5);
		IMChatActivity again = openChatWith(friend);
		final ListView list2 = ((PullToRefreshListView) again.findViewById(R.id.listview)).getRefreshableView();
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return Ui.rowTexts(list2).contains("你好呀") && Ui.rowTexts(list2).contains("收到了");
			}
		}, 5000));
	}

	@Test
	public void anEmptyMessageIsNotSent() throws Exception {
		Store.User me = member("沉默者");
		Store.User friend = member("等消息的人");
		social().befriend(me.memberId, friend.memberId);
		Peer peer = peer(friend);
		login(me);
		connectChat();
		IMChatActivity chat = openChatWith(friend);
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("   ");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
		assertNull(peer.next(1500));
		assertTrue(ChatHistoryDao.loadHistory(friend.memberId, 10, 1).isEmpty());
	}

	@Test
	public void aMessageToAnOfflineMemberIsKeptForLater() throws Exception {
		final Store.User me = member("晚归人");
		Store.User friend = member("早起人");
		social().befriend(me.memberId, friend.memberId);
		social().chat().account(me.memberId);
		// the friend writes while the member is not signed in anywhere
		Peer peer = peer(friend);
		peer.send(me.memberId, "1", "你不在的时候我来过", true);
		settle(500);

		login(me);
		connectChat();
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				List<IM_ChatItem> history = ChatHistoryDao.loadHistory(friend.memberId, 10, 1);
				return !history.isEmpty() && history.get(0).getContent().contains("你不在的时候我来过");
			}
		}, 10000));
	}

	/** The friend tab's list (pulled to fetch it), the friend's page, then its "send a message" row. */
	private IMChatActivity openChatWith(final Store.User friend) {
		FriendCircleTabBaseActivity tab = open(FriendCircleTabBaseActivity.class, null);
		tab.findViewById(R.id.btn_friend).performClick();
		final ListView list = ((PullToRefreshListView) tab.findViewById(R.id.friends_range_list)).getRefreshableView();
		((PullToRefreshListView) tab.findViewById(R.id.friends_range_list)).setRefreshing(false);
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return Ui.rowTexts(list).contains(friend.nickName);
			}
		}, 5000));
		Ui.row(list, friend.nickName).findViewById(R.id.friend_layout_main).performClick();
		final FriendCircle_FriendDetail detail = follow(tab, FriendCircle_FriendDetail.class);
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return detail.findViewById(R.id.rl_send).getVisibility() == android.view.View.VISIBLE;
			}
		}, 5000));
		detail.findViewById(R.id.rl_send).performClick();
		IMChatActivity chat = follow(detail, IMChatActivity.class);
		settle(300);
		return chat;
	}

	static void writePicture(File file) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}
}
