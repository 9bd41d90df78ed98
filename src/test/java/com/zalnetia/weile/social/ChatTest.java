/*
 * Runs the app's chat end to end against the prosody server that ChatServer starts on loopback,
 * with Robolectric driving the screens. Most tests make two members in the backend store, befriend
 * them, open a Peer as the friend and log the other in, then connect chat and act on a screen.
 * Messages going out are checked as the peer receives them (JSON carrying code, sourceFromId and a
 * body with messageType and content), and messages coming in are checked through ChatHistoryDao or
 * the rows a list shows. The older ChatActivity tests start their connect and packet services by
 * hand, destroy them in finally blocks and disconnect the shared XmppConnectionManager connection
 * even when an assertion fails.
 */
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
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.ChatActivity;
import com.zalnetia.weile.activity.FriendCircleTabBaseActivity;
import com.zalnetia.weile.activity.FriendCircle_FriendDetail;
import com.zalnetia.weile.activity.IMChatActivity;
import com.zalnetia.weile.db.ChatDataStore;
import com.zalnetia.weile.entity.IM_ChatItem;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.im.IMConnectionManager;
import com.zalnetia.weile.im.IMService;
import com.zalnetia.weile.im.MessageDispatcher;
import com.zalnetia.weile.im.storage.ChatHistoryDao;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.receiver.ConnectChangeReceiver;
import com.zalnetia.weile.service.IMConnectService;
import com.zalnetia.weile.service.IMPacketReceiveService;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.XmppConnectionManager;
import com.zalnetia.weile.view.ExpressionView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import stub.backend.Store;

/**
 * Chat over the chat server (prosody): the connection after login and after a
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
		// login alone is not asserted to connect; connectChat comes between it and this check.
		assertTrue(IMConnectionManager.isConnected());

		// the network goes: the server is gone, the connection with it
		ChatServer.get().stop();
		// ChatServer.stop destroys the prosody process and waits for it to exit, so the client's
		// socket drops as on a network loss; this waits up to 10 s for the app to notice.
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return !IMConnectionManager.isConnected();
			}
		}, 10000));

		// the network comes back: the change receiver connects again
		ChatServer.get().start();
		// The server is started first because ChatServer.start returns only once its port accepts
		// connections. The receiver is then called directly with a CONNECTIVITY_ACTION intent, so
		// the reconnection awaited next comes from its onReceive.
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
		// The friend is made after the reconnection, and connectChat is called again before the
		// peer writes.
		peer.send(me.memberId, "1", "又连上了", true);
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				// Any stored row for the friend shows that the message came in over the new
				// connection.
				return !ChatHistoryDao.loadHistory(friend.memberId, 10, 1).isEmpty();
			}
		}, 10000));
	}

	@Test
	public void closingTheConnectionDoesNotConnectAgain() throws Exception {
		login(member("下线者"));
		connectChat();
		// as logging out and a new token do: the connection is closed, and no new one comes up
		IMConnectionManager.closeConnection();
		// Gives any reconnection logic three seconds to act before the started services are
		// inspected.
		settle(3000);
		Intent started;
		// The loop empties the shadow's queue of started services, so an IMService start anywhere
		// in it fails the test.
		while ((started = shadowOf(app()).getNextStartedService()) != null) {
			assertFalse(IMService.class.getName().equals(started.getComponent().getClassName()));
		}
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
		sendText(chat, "你好呀");
		// next waits up to the given milliseconds and gives null when nothing arrives, which
		// anEmptyMessageIsNotSent relies on.
		JSONObject got = peer.next(10000);
		assertNotNull(got);
		assertEquals("10110103", got.getString("code"));
		assertEquals(me.memberId, got.getString("sourceFromId"));
		assertEquals("1", got.getJSONObject("body").getString("messageType"));
		assertEquals("你好呀", got.getJSONObject("body").getJSONObject("content").getString("msg"));
		// The pull-to-refresh wrapper holds the ListView whose adapter rows are checked.
		final ListView list = ((PullToRefreshListView) chat.findViewById(R.id.listview)).getRefreshableView();
		assertTrue(rowsShow(list, 5000, "你好呀"));

		// a reply from the friend shows in the open chat
		peer.send(me.memberId, "1", "收到了", true);
		assertTrue(rowsShow(list, 10000, "收到了"));

		// a big expression goes out as type 2
		settle(2100);
		chat.findViewById(R.id.chatting_face).performClick();
		ExpressionView expressions = (ExpressionView) chat.findViewById(R.id.expression_view);
		((RadioButton) expressions.findViewById(R.id.rb_big)).setChecked(true);
		settle(200);
		GridView grid = first(expressions, GridView.class, null);
		assertNotNull("the big expressions", grid);
		// The click goes to position 0 with a freshly made item view and id 0, as the grid's own
		// listener would receive it.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		got = peer.next(10000);
		assertNotNull(got);
		assertEquals("2", got.getJSONObject("body").getString("messageType"));

		// a picture taken with the camera: uploaded, then sent as type 3 with its address
		settle(2100);
		chat.openCamera();
		// No camera runs, so the test writes the picture itself to camera_temp.jpg in the user
		// image cache, where the app reads it, and then hands back RESULT_OK with no data intent.
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		writePicture(new File(CachePaths.userImageCacheDir(), "camera_temp.jpg"));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		got = peer.next(15000);
		assertNotNull(got);
		assertEquals("3", got.getJSONObject("body").getString("messageType"));
		String url = got.getJSONObject("body").getJSONObject("content").getString("imgUrl");
		// The address must point at the test backend, which shows the picture was uploaded before
		// the message went out.
		assertTrue(url, url.startsWith(backend().getBaseUrl()));

		// a location
		settle(2100);
		// The send is started before a position exists; the position given next is the one that
		// goes out, latitude first, as the text 30.25,120.16 shows.
		chat.startLocationSend();
		devicePosition(30.25, 120.16);
		got = peer.next(15000);
		assertNotNull(got);
		assertEquals("5", got.getJSONObject("body").getString("messageType"));
		assertTrue(got.getJSONObject("body").getJSONObject("content").getString("msg").startsWith("30.25,120.16"));

		// the history is kept: the next chat screen shows it again
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				// Five rows are expected: the text, the reply, the expression, the picture and the
				// location.
				return ChatHistoryDao.loadHistory(friend.memberId, 10, 1).size() >= 5;
			}
		}, 5000));
		IMChatActivity again = openChatWith(friend);
		final ListView list2 = ((PullToRefreshListView) again.findViewById(R.id.listview)).getRefreshableView();
		// A second screen for the same friend must show the earlier text and reply from stored
		// history.
		assertTrue(rowsShow(list2, 5000, "你好呀", "收到了"));
	}

	@Test
	public void aPictureFromTheAlbumReachesTheFriend() throws Exception {
		Store.User me = member("翻相册的人");
		Store.User friend = member("等照片的人");
		social().befriend(me.memberId, friend.memberId);
		Peer peer = peer(friend);
		login(me);
		connectChat();
		// Puts c.jpg under the cache directory's DCIM folder, for the album picker to find.
		TrendsTest.album(new File(app().getCacheDir(), "DCIM/c.jpg"));
		IMChatActivity chat = openChatWith(friend);

		// the picks stay for the chat, which uploads them as it shows again and sends each as type 3
		pickFromAlbum(chat);
		// Per the comment above, the upload and send happen as the chat shows again, so resume is
		// what triggers them.
		resume(chat);
		JSONObject got = peer.next(15000);
		assertNotNull(got);
		assertEquals("3", got.getJSONObject("body").getString("messageType"));
		String url = got.getJSONObject("body").getJSONObject("content").getString("imgUrl");
		// Fetching the sent address must give a non-empty body, so the uploaded file is really
		// served.
		assertTrue(fetch(url).length() > 0);
	}

	@Test
	public void aPlaceAndAPictureFromAFriendShowWhole() throws Exception {
		Store.User me = member("看图人");
		Store.User friend = member("发图人");
		social().befriend(me.memberId, friend.memberId);
		Peer peer = peer(friend);
		login(me);
		connectChat();
		IMChatActivity chat = openChatWith(friend);
		final ListView list = ((PullToRefreshListView) chat.findViewById(R.id.listview)).getRefreshableView();

		// the place shows its whole name
		peer.send(me.memberId, "5", "30.25,120.16,西湖公园", true);
		assertTrue(rowsShow(list, 10000, "西湖公园"));

		// the picture (its Base64 thumbnail, as the app sends it) shows instead of the placeholder
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		// The 64 by 48 blue bitmap is encoded with ImageUtil.bitmaptoString, as the app encodes
		// its own thumbnails.
		peer.send(me.memberId, "3", ImageUtil.bitmaptoString(picture, 1), true);
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return list.getAdapter().getCount() == 3; // the list's header, the place, the picture
			}
		}, 10000));
		// Position 2 is the picture's row, after the header at 0 and the place at 1.
		View row = list.getAdapter().getView(2, null, list);
		Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.left_iv_sendImage)).getDrawable()).getBitmap();
		assertEquals(180, shown.getWidth()); // the row's thumbnail of the kept file (the placeholder is 16 px)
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
		// Three spaces count as an empty message.
		sendText(chat, "   ");
		assertEquals("不能发送空消息", lastToast());
		// A 1.5 s window with nothing at the peer, plus an empty history, shows nothing was sent
		// or stored.
		assertNull(peer.next(1500));
		assertTrue(ChatHistoryDao.loadHistory(friend.memberId, 10, 1).isEmpty());
	}

	@Test
	public void aMessageToAnOfflineMemberIsKeptForLater() throws Exception {
		final Store.User me = member("晚归人");
		Store.User friend = member("早起人");
		social().befriend(me.memberId, friend.memberId);
		// Gives the member a chat account before any login, so prosody's offline storage, enabled
		// in ChatServer's configuration, has a recipient to keep the friend's message for.
		social().chat().account(me.memberId);
		// the friend writes while the member is not signed in anywhere
		Peer peer = peer(friend);
		peer.send(me.memberId, "1", "你不在的时候我来过", true);
		// Gives the server time to store the message before the member signs in.
		settle(500);

		login(me);
		connectChat();
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				List<IM_ChatItem> history = ChatHistoryDao.loadHistory(friend.memberId, 10, 1);
				// The kept message must be the first row loaded for the friend.
				return !history.isEmpty() && history.get(0).getContent().contains("你不在的时候我来过");
			}
		}, 10000));
	}

	@Test
	public void chatOnTheXmppChatScreen() throws Exception {
		final Store.User me = member("旧版聊天");
		Store.User friend = member("旧版好友");
		social().befriend(me.memberId, friend.memberId);
		Peer peer = peer(friend);
		final BlockingQueue<Message> plain = new LinkedBlockingQueue<Message>();
		peer.connection().addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				// Only messages with a cDate property are queued; this is how the test tells the
				// older screen's messages apart, and the friend's answer below sets it too.
				if (((Message) packet).getProperty("cDate") != null) {
					plain.add((Message) packet);
				}
			}
		}, new PacketTypeFilter(Message.class));
		login(me);

		// the chat screen as BaseActivity.openChat opens it: the friend's JID and name
		Intent intent = new Intent(app(), ChatActivity.class);
		// The older screen takes a full chat address: the member id followed by the server's realm
		// name.
		intent.putExtra("user_id", friend.memberId + XmppConnectionManager.getServerRealmName());
		intent.putExtra("user_name", friend.nickName);
		ChatActivity chat = open(ChatActivity.class, intent);
		// the connect service it starts signs the shared chat connection in, then starts the packet listener
		Intent started = shadowOf(app()).getNextStartedService();
		// Other services may have been started first, so the queue is read until
		// IMConnectService's intent turns up.
		while (started != null && !IMConnectService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app()).getNextStartedService();
		}
		assertNotNull(started);
		// The service is built from the recorded intent and given onStartCommand with flags 0 and
		// start id 1.
		ServiceController<IMConnectService> connect = Robolectric.buildService(IMConnectService.class, started).create().startCommand(0, 1);
		ServiceController<IMPacketReceiveService> receive = null;
		try {
			assertTrue(waitFor(new Condition() {
				@Override
				public boolean holds() {
					// signed in, and the screen has taken the connection (its NetWorkSwitch broadcast comes after)
					return XmppConnectionManager.getInstance().getConnection().isAuthenticated()
							&& field(chat, "chatSession") != null;
				}
			}, 15000));
			// The packet listener is started only after sign-in and after the screen holds its
			// chat session.
			receive = Robolectric.buildService(IMPacketReceiveService.class).create().startCommand(0, 1);
			idle();

			((EditText) chat.findViewById(R.id.ChatInputText)).setText("老地方见");
			chat.findViewById(R.id.SendMsgButton).performClick();
			final ListView list = (ListView) chat.findViewById(R.id.ChatList);
			assertTrue(rowsShow(list, 10000, "老地方见"));
			Message got = plain.poll(10, TimeUnit.SECONDS);
			assertNotNull(got);
			assertEquals("老地方见", got.getBody());

			// the friend's answer is stored and shown in the open chat
			Message answer = new Message(me.memberId + "@" + ChatServer.DOMAIN, Message.Type.chat);
			answer.setBody("好的");
			answer.setProperty("cDate", String.valueOf(System.currentTimeMillis()));
			peer.connection().sendPacket(answer);
			assertTrue(rowsShow(list, 10000, "好的"));

			// a picture from the camera goes out as a "png" with its data
			chat.openCamera();
			Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
			// The older screen reads its camera picture from XmppConnectionManager's image cache
			// path, not from CachePaths.
			writePicture(new File(XmppConnectionManager.getImageCachePath(), "camera_temp.jpg"));
			shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
			got = null;
			long end = System.currentTimeMillis() + 10000;
			// Robolectric runs the test on the main looper, so one long blocking poll would stop
			// the work the send needs; idle and short polls alternate until the 10 s end.
			while (got == null && System.currentTimeMillis() < end) {
				idle();
				got = plain.poll(50, TimeUnit.MILLISECONDS);
			}
			assertNotNull(got);
			assertEquals("png", got.getProperty("myType"));
			assertTrue(String.valueOf(got.getProperty("data")).length() > 0);
		} finally {
			// receive stays null when the sign-in wait failed before the listener was started.
			if (receive != null) {
				receive.destroy();
			}
			connect.destroy();
			XmppConnectionManager.getInstance().disconnect();
		}
	}

	@Test
	public void aMessageAfterThePacketServiceStartsAgainIsStoredOnce() throws Exception {
		Store.User me = member("再开者");
		Store.User friend = member("只说一次");
		social().befriend(me.memberId, friend.memberId);
		Peer peer = peer(friend);
		login(me);
		ServiceController<IMConnectService> connect = Robolectric.buildService(IMConnectService.class,
				new Intent(app(), IMConnectService.class)).create().startCommand(0, 1);
		try {
			assertTrue(waitFor(new Condition() {
				@Override
				public boolean holds() {
					return XmppConnectionManager.getInstance().getConnection().isAuthenticated();
				}
			}, 15000));
			// the packet listener service is stopped, then started again
			Robolectric.buildService(IMPacketReceiveService.class).create().startCommand(0, 1).destroy();
			ServiceController<IMPacketReceiveService> receive = Robolectric.buildService(IMPacketReceiveService.class).create().startCommand(0, 1);

			Message message = new Message(me.memberId + "@" + ChatServer.DOMAIN, Message.Type.chat);
			message.setBody("只说一遍");
			peer.connection().sendPacket(message);
			final String from = friend.memberId + "@" + ChatServer.DOMAIN;
			assertTrue(waitFor(new Condition() {
				@Override
				public boolean holds() {
					return stored(from) > 0;
				}
			}, 10000));
			// After the first copy is stored, 500 ms more give any duplicate time to arrive before
			// the count must be exactly 1.
			settle(500);
			assertEquals(1, stored(from));
			receive.destroy();
		} finally {
			connect.destroy();
			XmppConnectionManager.getInstance().disconnect();
		}
	}

	@Test
	public void aRejectedTokenIsFetchedAgainOnceTheServerAnswers() throws Exception {
		login(member("换票者"));
		connectChat();
		IMConnectionManager.closeConnection();
		// the chat server no longer takes the saved token, and the app's server is out of reach
		UserInfoManager.getUserInfo().token = "expired";
		ServiceUrl.setServerUrl("http://127.0.0.1:1", "WeiLe");
		assertFalse(IMConnectionManager.isConnected());
		settle(1000);
		// the server answers again: the next check fetches a new token and connects
		pointAppAtBackend();
		assertTrue(waitFor(IMConnectionManager::isConnected, 15000));
	}

	@Test
	public void aMessageWithoutABodyDoesNotStopTheMessagesAfterIt() throws Exception {
		Store.User me = member("收信人");
		final Store.User friend = member("寄信人");
		social().befriend(me.memberId, friend.memberId);
		Peer peer = peer(friend);
		login(me);
		connectChat();
		Message bare = new Message(me.memberId + "@" + ChatServer.DOMAIN, Message.Type.chat);
		// The encrypted JSON has code and sourceFromId but no body object; the properties make it
		// look like a private message from the friend.
		bare.setBody(MessageDispatcher.encryptMessage("{\"code\":\"10110103\",\"sourceFromId\":\"" + friend.memberId + "\"}", me.memberId));
		bare.setProperty("rongType", "PRIVATE");
		bare.setProperty("targetId", friend.memberId);
		peer.connection().sendPacket(bare);
		peer.send(me.memberId, "1", "后面这条", true);
		// The test passes only if the normal message sent after the bare one still reaches the
		// history.
		assertTrue(waitFor(() -> !ChatHistoryDao.loadHistory(friend.memberId, 10, 1).isEmpty(), 10000));
	}

	private static int stored(String from) {
		// Opens the chat store for that address, counts its messages and closes it; each waitFor
		// poll opens and closes a new store.
		ChatDataStore store = XmppConnectionManager.creatChatDB(from);
		int count = store.getMessages(from).size();
		store.close();
		return count;
	}

	/** The friend tab's list (pulled to fetch it), the friend's page, then its "send a message" row. */
	private IMChatActivity openChatWith(final Store.User friend) {
		FriendCircleTabBaseActivity tab = open(FriendCircleTabBaseActivity.class, null);
		// The friend button switches the tab to its friend list before the list is pulled to load
		// it.
		tab.findViewById(R.id.btn_friend).performClick();
		final ListView list = pullFriends(tab);
		assertTrue(rowsShow(list, 5000, friend.nickName));
		Ui.row(list, friend.nickName).findViewById(R.id.friend_layout_main).performClick();
		final FriendCircle_FriendDetail detail = next(tab, FriendCircle_FriendDetail.class);
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				// the row shows from the start; its chat listener comes with the loaded friend
				return friend.nickName.equals(text(detail, R.id.tv_remark_name));
			}
		}, 5000));
		// The friend's page must show the friend's name first, since the send row's chat listener
		// is set up with the loaded friend.
		detail.findViewById(R.id.rl_send).performClick();
		IMChatActivity chat = next(detail, IMChatActivity.class);
		settle(300);
		return chat;
	}

	static void writePicture(File file) throws Exception {
		file.getParentFile().mkdirs();
		// A 64 by 48 solid blue JPEG at quality 90; parent directories are made first because the
		// cache folder may not exist yet.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}
}
