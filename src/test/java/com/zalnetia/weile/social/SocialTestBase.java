package com.zalnetia.weile.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.AppTestBase;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.AlbumImageFile;
import com.zalnetia.weile.activity.Chat_AlbumImage;
import com.zalnetia.weile.activity.FriendCircleTabBaseActivity;
import com.zalnetia.weile.entity.IM_Message;
import com.zalnetia.weile.im.IMConnectionManager;
import com.zalnetia.weile.im.IMService;
import com.zalnetia.weile.im.MessageDispatcher;
import com.zalnetia.weile.im.TextMessageBuilder;
import com.zalnetia.weile.utils.UserInfoManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;

import stub.backend.SocialActions;
import stub.backend.Store;

/**
 * What the friend-circle and chat tests share: members made in the backend stand-in, the app's
 * own phone login, screens reached through the intents they start, the chat server, and a
 * second member's phone ("Peer") that talks to the app over the chat server in the app's message
 * format.
 */
public abstract class SocialTestBase extends AppTestBase {

	private final List<Peer> peers = new ArrayList<Peer>();
	private ServiceController<IMService> imService;

	protected static SocialActions social() {
		return SocialActions.of(backend());
	}

	/** A registered member with this nick name (a fresh phone number each time). */
	protected static Store.User member(String nickName) {
		Store.User user = store().addUser(newPhone("139"), PASSWORD);
		user.nickName = nickName;
		return user;
	}

	/** The phone's content provider of the authority: every query answers the rows given. */
	protected static void provide(String authority, final java.util.function.Supplier<Cursor> rows) {
		ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return rows.get();
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}

	/** Points the backend at the test chat server (prosody), starting it if needed. */
	protected static void useChatServer() {
		ChatServer server = ChatServer.get();
		try {
			server.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (!social().chat().hasServer()) {
			social().chat().setServer(ChatServer.HOST, server.port(), ChatServer.DOMAIN);
		}
	}

	/** Logs the member in the way the login screen does (LoginUtil.startLogin) and waits for it. */
	protected void login(Store.User user) {
		registerAndLogin(user.phone, PASSWORD);
		assertTrue(user.memberId.equals(UserInfoManager.getUserInfo().memberId));
	}

	/** After login: waits for the chat connection and runs the IM service it starts, as the system would. */
	protected void connectChat() {
		assertTrue("chat connected", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return IMConnectionManager.isConnected();
			}
		}, 15000));
		Intent started;
		Intent service = null;
		while ((started = shadowOf(app()).getNextStartedService()) != null) {
			if (IMService.class.getName().equals(started.getComponent().getClassName())) {
				service = started;
			}
		}
		if (imService == null) {
			imService = Robolectric.buildService(IMService.class, service == null ? new Intent(app(), IMService.class) : service);
			imService.create().startCommand(0, 1);
		}
		idle();
	}

	/** The activity goes to the background and comes back (as after a screen it started). */
	protected void resume(Activity activity) {
		for (ActivityController<?> c : controllers) {
			if (c.get() == activity) {
				c.pause().resume();
				idle();
				return;
			}
		}
	}

	/** Runs the main looper for the given time (HTTP replies and chat callbacks arrive on it). */
	protected static void settle(long millis) {
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				return false;
			}
		}, millis);
	}

	/** The friend tab's page (the button with the id), then the screen its row (the view with the id) opens. */
	protected <T extends Activity> T fromTab(int page, int row, Class<T> screen) {
		FriendCircleTabBaseActivity tab = open(FriendCircleTabBaseActivity.class, null);
		tab.findViewById(page).performClick();
		idle();
		tab.findViewById(row).performClick();
		return next(tab, screen);
	}

	/** Pulls the friend tab's friend list (it fetches the list again); its list. */
	protected static ListView pullFriends(Activity tab) {
		PullToRefreshListView pull = (PullToRefreshListView) tab.findViewById(R.id.friends_range_list);
		pull.setRefreshing(false);
		return pull.getRefreshableView();
	}

	/** Types the text into the chat screen's input and sends it. */
	protected static void sendText(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	/** In the chat: the more button, 相册, the album's folder of one picture, the picture, 发送(1); the folder screen. */
	protected AlbumImageFile pickFromAlbum(Activity chat) {
		seen(chat.findViewById(R.id.chatting_type_btn)).performClick();
		idle();
		View album = first(chat.findViewById(R.id.chat_utils), TextView.class, "相册");
		seen(((View) album.getParent()).findViewById(R.id.chat_util_btn)).performClick();
		AlbumImageFile folders = next(chat, AlbumImageFile.class);
		Ui.tapRow((GridView) folders.findViewById(R.id.fileGridView), "1");
		Chat_AlbumImage pictures = next(folders, Chat_AlbumImage.class);
		final GridView cells = (GridView) pictures.findViewById(R.id.album_grid);
		assertTrue(waitFor(() -> cells.getChildCount() > 0 && cells.getChildAt(0).getHeight() > 0, 5000));
		cells.getChildAt(0).findViewById(R.id.image_view).performClick();
		assertEquals("发送(1)", text(pictures, R.id.btn_ok));
		seen(pictures.findViewById(R.id.btn_ok)).performClick();
		idle();
		return folders;
	}

	/** Waits until the rows of the list show all the texts; false after the time. */
	protected static boolean rowsShow(final AdapterView<?> list, long millis, final String... texts) {
		return waitFor(new Condition() {
			@Override
			public boolean holds() {
				return Ui.rowTexts(list).containsAll(Arrays.asList(texts));
			}
		}, millis);
	}

	/** Waits until the view shows the text; false after the time. */
	protected static boolean shows(final View view, long millis, final String text) {
		return waitFor(new Condition() {
			@Override
			public boolean holds() {
				return Ui.allTexts(view).contains(text);
			}
		}, millis);
	}

	protected static boolean shows(Activity screen, long millis, String text) {
		return shows(screen.getWindow().getDecorView(), millis, text);
	}

	/** The device's position: the location providers are on and report this fix. */
	protected static void devicePosition(double lat, double lng) {
		android.location.LocationManager manager = (android.location.LocationManager) app()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		for (String provider : new String[] { android.location.LocationManager.GPS_PROVIDER,
				android.location.LocationManager.NETWORK_PROVIDER }) {
			shadowOf(manager).setProviderEnabled(provider, true);
			android.location.Location fix = new android.location.Location(provider);
			fix.setLatitude(lat);
			fix.setLongitude(lng);
			fix.setAccuracy(10);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
			shadowOf(manager).simulateLocation(fix);
		}
		idle();
	}

	protected Peer peer(Store.User user) throws Exception {
		Peer peer = new Peer(user);
		peers.add(peer);
		return peer;
	}

	@Override
	protected void closeScreens() {
		super.closeScreens();
		if (imService != null) {
			try {
				imService.destroy();
			} catch (Exception ignored) {
			}
			imService = null;
		}
		for (Peer peer : peers) {
			peer.close();
		}
		peers.clear();
		IMConnectionManager.closeConnection();
		idle();
	}

	/**
	 * Another member's phone on the chat server: signs in with the account the backend hands out
	 * and sends and reads messages as the app does (an IM_Message, encrypted for the receiver).
	 */
	protected static class Peer {
		public final Store.User user;
		private final XMPPConnection connection;
		private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();

		Peer(Store.User user) throws Exception {
			this.user = user;
			URI token = new URI(social().chat().token(user.memberId));
			String[] account = token.getUserInfo().split(":", 2);
			ConnectionConfiguration config = new ConnectionConfiguration(token.getHost(), token.getPort(),
					token.getPath().substring(1));
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			config.setReconnectionAllowed(false);
			config.setRosterLoadedAtLogin(false);
			connection = new XMPPConnection(config);
			connection.connect();
			connection.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					org.jivesoftware.smack.packet.Message m = (org.jivesoftware.smack.packet.Message) packet;
					if (m.getBody() == null) {
						return;
					}
					String key = m.getType() == org.jivesoftware.smack.packet.Message.Type.groupchat
							? org.jivesoftware.smack.util.StringUtils.parseName(m.getFrom()) : Peer.this.user.memberId;
					try {
						String text = MessageDispatcher.decryptMessage(m.getBody(), key);
						if (text != null) {
							received.add(new JSONObject(text));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
			connection.login(account[0], account[1], "peer");
		}

		/** Sends a chat message of the given type ("1" text ... "5" location) to the member. */
		public void send(String toMemberId, String messageType, String msg, boolean friend) throws Exception {
			IM_Message message = new IM_Message();
			message.setTime(String.valueOf(System.currentTimeMillis()));
			message.setSourceFromId(user.memberId);
			message.setSourceToId(toMemberId);
			message.setCode(friend ? "10110103" : "10110101");
			message.setMessageType(messageType);
			message.setMsg(msg);
			org.jivesoftware.smack.packet.Message packet = new org.jivesoftware.smack.packet.Message(
					toMemberId + "@" + ChatServer.DOMAIN, org.jivesoftware.smack.packet.Message.Type.chat);
			packet.setBody(TextMessageBuilder.buildTextMessage(message, toMemberId).getContent());
			packet.setProperty("rongType", "PRIVATE");
			packet.setProperty("targetId", user.memberId);
			connection.sendPacket(packet);
		}

		/** The next message this phone received (decrypted), or null after the time. */
		public JSONObject next(long millis) throws InterruptedException {
			long end = System.currentTimeMillis() + millis;
			while (System.currentTimeMillis() < end) {
				idle();
				JSONObject json = received.poll(50, TimeUnit.MILLISECONDS);
				if (json != null) {
					return json;
				}
			}
			return null;
		}

		/** Joins the room of a discussion group, as the member's phone does after syncing its groups. */
		public void joinGroup(String groupId) throws Exception {
			org.jivesoftware.smackx.muc.DiscussionHistory history = new org.jivesoftware.smackx.muc.DiscussionHistory();
			history.setMaxStanzas(0);
			new org.jivesoftware.smackx.muc.MultiUserChat(connection, groupId + "@conference." + ChatServer.DOMAIN)
					.join(user.memberId, null, history, 10000);
		}

		/** Sends a text to a discussion group (encrypted with the group's key, as the app does). */
		public void sendGroup(String groupId, String msg) throws Exception {
			IM_Message message = new IM_Message();
			message.setTime(String.valueOf(System.currentTimeMillis()));
			message.setSourceFromId(user.memberId);
			message.setSourceToId(groupId);
			message.setCode("30110001");
			message.setMessageType("1");
			message.setMsg(msg);
			org.jivesoftware.smack.packet.Message packet = new org.jivesoftware.smack.packet.Message(
					groupId + "@conference." + ChatServer.DOMAIN, org.jivesoftware.smack.packet.Message.Type.groupchat);
			packet.setBody(TextMessageBuilder.buildTextMessage(message, groupId).getContent());
			packet.setProperty("rongType", "GROUP");
			connection.sendPacket(packet);
		}

		public XMPPConnection connection() {
			return connection;
		}

		void close() {
			try {
				connection.disconnect();
			} catch (Exception ignored) {
			}
		}
	}
}
