/*
 * Wraps one Smack XMPP connection for the app and adds static helpers for presence, roster,
 * registration, search and vCards, plus local chat storage. getInstance creates the single manager
 * and calls init, which configures TLS and manual subscription handling and builds, but does not
 * open, the XMPPConnection kept in a static field that every helper reaches through
 * getInstance().getConnection(). Roster entries become FriendEntity objects that merge roster
 * data, locally cached remark names and vCard fields. The storage half derives every path from
 * getFilePath() plus the user id and manages chatMsg.db, with one table per contact, and
 * msgList.db, with the MessageList and FriendsRquest tables. receiveOffLineMessage ties both
 * halves together: it stores an incoming message and then updates the message list.
 */
package com.zalnetia.weile.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.provider.PrivacyProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.GroupChatInvitation;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.LastActivity;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.packet.SharedGroupsInfo;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.provider.MessageEventProvider;
import org.jivesoftware.smackx.provider.MultipleAddressesProvider;
import org.jivesoftware.smackx.provider.RosterExchangeProvider;
import org.jivesoftware.smackx.provider.StreamInitiationProvider;
import org.jivesoftware.smackx.provider.VCardProvider;
import org.jivesoftware.smackx.provider.XHTMLExtensionProvider;
import org.jivesoftware.smackx.search.UserSearch;
import org.jivesoftware.smackx.search.UserSearchManager;

import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.cache.CacheEntry;
import com.zalnetia.weile.cache.CacheKey;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.config.ServerConfig;
import com.zalnetia.weile.db.ChatDataStore;
import com.zalnetia.weile.entity.ChatMsgEntity;
import com.zalnetia.weile.entity.FriendEntity;
import com.zalnetia.weile.entity.UserMsgListEntity;
import com.zalnetia.weile.system.UserConfig;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XmppConnectionManager {
	
	public static final int SucessAddFriend = 1;
	public static final int FailAddFriend = 2;
	public static final int FriendRequest = 0;
	public static final int DeletFriend = 3;
	public static final int NewChatMsg = 4;
	
	
	public static String chatUser = null;
	
	/**
	 * Created lazily by getInstance under the class lock and never reset, so at most one manager
	 * exists per process.
	 */
	private static XmppConnectionManager xmppConnectionManager;
	private ConnectionConfiguration connectionConfig;
	/**
	 * Static and shared by the instance methods and every static helper; init assigns a new object
	 * each time it runs and does not disconnect the previous one.
	 */
	private static XMPPConnection connection;
	/**
	 * The server host, domain and port start from built-in values, and the setters below replace
	 * them; init reads them only when it builds the connection.
	 */
	private static String  SERVERDOMAINNAME = "weile";
	private static String  IPADRESS = ServerConfig.DEFAULT_IM_IP;
	/**
	 * Appended to bare user ids to form JIDs, so "alice" becomes "alice@weile";
	 * setServerDomainname and getServerRealmName keep it in step with the domain.
	 */
	private static  String ServerRealmName = "@"+SERVERDOMAINNAME;
	/**
	 * Starts at 5222, the standard XMPP client port, so getProt reads the cached config only if
	 * this becomes 0.
	 */
	private static int   Port = 5222;
	public final static String TESTNAME = ServerConfig.TEST_NAME;

	/**
	 * Private, so the only instance comes from getInstance.
	 */
	private XmppConnectionManager() {
	}

	/**
	 * XmppConnectionManager对外唯一接口 用来获取对象实例
	 */
	public static synchronized XmppConnectionManager getInstance() {
		// On the first call the manager is created and init builds the connection object; this
		// class never calls connect() or login().
		if (xmppConnectionManager == null) {
			xmppConnectionManager = new XmppConnectionManager();
			xmppConnectionManager.init();
		}
		return xmppConnectionManager;
	}
	

	/**
	 * controller与外部的示意接口 用来获取与服务器的连接，未创建时进行配置和创建
	 */
	public synchronized XMPPConnection getConnection() {
		// Synchronized on the manager; nothing in this class sets connection back to null, so
		// after the first init this returns the same object each time.
		if (connection == null) {
			init();
		}

		return connection;
	}

	/** 服务器连接的建立 **/
	public XMPPConnection init() {

		
		// Turns off Smack's packet debugging for every connection created afterwards.
		Connection.DEBUG_ENABLED = false; 

		// Only ensures the provider registry exists; configure(pm) is a separate static step that
		// registers the extension parsers.
		ProviderManager.getInstance();

		// Create a connection

		connectionConfig = new ConnectionConfiguration(IPADRESS, Port, SERVERDOMAINNAME);
		// Together with the following settings, the server certificate must match the domain, must
		// not be expired or self-signed, and must chain to a CA in the platform's BKS store.
		connectionConfig.setNotMatchingDomainCheckEnabled(true);
		connectionConfig.setTruststorePath("/system/etc/security/cacerts.bks");
		connectionConfig.setTruststorePassword("changeit");
		connectionConfig.setTruststoreType("bks");

		connectionConfig.setExpiredCertificatesCheckEnabled(true); 
		connectionConfig.setSelfSignedCertificateEnabled(false); 
		connectionConfig.setVerifyChainEnabled(true);
		// With SecurityMode.enabled, TLS is negotiated when the server offers it, but a server
		// without TLS is still accepted.
		connectionConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		connectionConfig.setCompressionEnabled(false);
		connectionConfig.setSASLAuthenticationEnabled(true);

		// A static, library-wide setting, made before the connection exists: incoming subscribe
		// requests are not answered automatically, and the app replies through agressFriendRequest
		// or nogressFriendRequest.
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
		// The socket is not opened here; the returned object starts disconnected.
		connection = new XMPPConnection(connectionConfig);

		return connection;
	}


	

	/**
	 * 断开连接
	 */
	public void disconnect() {
		// The object stays in the field, so getConnection keeps returning this same, now
		// disconnected, connection.
		if (connection != null) {
			connection.disconnect();
		}
	}

	/**
	 * 检查是否已连接并登录，否则发送重连广播
	 */
	public boolean isConnect() {
		boolean isConnected = false;
		// A null connection returns false without a broadcast; the ReconnectIM broadcast is sent
		// only for an existing connection that is either not connected or connected but not
		// authenticated.
		if (connection != null) {
			if (connection.isConnected()) {
				if (connection.isAuthenticated()) {
					isConnected = true;
				} else {
					Intent intent = new Intent("com.zalnetia.weile.ReconnectIM");
					WeiLeApplication.instance.sendBroadcast(intent);
				}
			} else {
				Intent intent = new Intent("com.zalnetia.weile.ReconnectIM");
				WeiLeApplication.instance.sendBroadcast(intent);
			}
		}
		return isConnected;
	}

	/**
	 * 消息默认设置，将各种包的解析器进行注册
	 */

	public static void configure(ProviderManager pm) {

		// Private Data Storage
		pm.addIQProvider("query", "jabber:iq:private",
				new PrivateDataManager.PrivateDataIQProvider());

		// Time
		try {
			// Registered by Class rather than by instance, so Smack builds the packet
			// reflectively; if the class is missing, a warning is logged and registration
			// continues.
			pm.addIQProvider("query", "jabber:iq:time",
					Class.forName("org.jivesoftware.smackx.packet.Time"));
		} catch (ClassNotFoundException ex) {
			LogUitl.LogW("TestClient",
					"Can't load class for org.jivesoftware.smackx.packet.Time");
		}

		// Roster Exchange
		pm.addExtensionProvider("x", "jabber:x:roster",
				new RosterExchangeProvider());

		// Message Events
		pm.addExtensionProvider("x", "jabber:x:event",
				new MessageEventProvider());

		// Chat State
		pm.addExtensionProvider("active", "http://jabber.org/protocol/chatstates",
				new ChatStateExtension.Provider());
		// Each chat-state element shares one namespace, and providers are keyed by element name
		// plus namespace, so all five states must be registered separately.
		pm.addExtensionProvider("composing", "http://jabber.org/protocol/chatstates",
				new ChatStateExtension.Provider());
		pm.addExtensionProvider("paused", "http://jabber.org/protocol/chatstates",
				new ChatStateExtension.Provider());
		pm.addExtensionProvider("inactive", "http://jabber.org/protocol/chatstates",
				new ChatStateExtension.Provider());
		pm.addExtensionProvider("gone", "http://jabber.org/protocol/chatstates",
				new ChatStateExtension.Provider());

		// XHTML
		pm.addExtensionProvider("html", "http://jabber.org/protocol/xhtml-im",
				new XHTMLExtensionProvider());

		// Group Chat Invitations
		pm.addExtensionProvider("x", "jabber:x:conference",
				new GroupChatInvitation.Provider());

		// Service Discovery # Items
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#items",
				new DiscoverItemsProvider());

		// Service Discovery # Info
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#info",
				new DiscoverInfoProvider());
		// Data Forms
		pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());
		// MUC User
		pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user",
				new MUCUserProvider());
		// MUC Admint
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin",
				new MUCAdminProvider());
		// MUC Owner
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner",
				new MUCOwnerProvider());
		// Delayed Delivery
		pm.addExtensionProvider("x", "jabber:x:delay",
				new DelayInformationProvider());
		// Version
		try {
			// A missing Version class is ignored without logging, unlike Time above.
			pm.addIQProvider("query", "jabber:iq:version",
					Class.forName("org.jivesoftware.smackx.packet.Version"));
		} catch (ClassNotFoundException ex) {
		}
		// VCard
		pm.addIQProvider("vCard", "vcard-temp",
				new VCardProvider());
		// Offline Message Requests
		pm.addIQProvider("offline", "http://jabber.org/protocol/offline",
				new OfflineMessageRequest.Provider());
		// Offline Message Indicator
		pm.addExtensionProvider("offline", "http://jabber.org/protocol/offline",
				new OfflineMessageInfo.Provider());
		// Last Activity
		pm.addIQProvider("query", "jabber:iq:last", new LastActivity.Provider());
		// User Search
		pm.addIQProvider("query", "jabber:iq:search", new UserSearch.Provider());
		// SharedGroupsInfo
		pm.addIQProvider("sharedgroup", "http://www.jivesoftware.org/protocol/sharedgroup",
				new SharedGroupsInfo.Provider());
		// Extended Stanza Addressing
		pm.addExtensionProvider("addresses", "http://jabber.org/protocol/address",
				new MultipleAddressesProvider());

		// FileTransfer
		pm.addIQProvider("si", "http://jabber.org/protocol/si",
				new StreamInitiationProvider());
		// Stream initiation and SOCKS5 bytestream parsers are both needed before a file transfer
		// negotiation can be parsed.
		pm.addIQProvider("query", "http://jabber.org/protocol/bytestreams",
				new BytestreamsProvider());

		pm.addIQProvider("query", "jabber:iq:privacy",
				new PrivacyProvider());

	}

	/**
	 * Builds a friend record from the group, remark name, presence and vCard fields, loading the
	 * vCard over the network for each call.
	 */
	private static FriendEntity entryToFriendEntity(Roster roster,
			String uid, RosterEntry entry) {
		FriendEntity friendEntity = new FriendEntity();

		// 获取好友所在的所有分组名列表
		Collection<RosterGroup> gs = entry.getGroups();
		Presence presence = roster.getPresence(uid);

		String gid = "";

		friendEntity.setUser_id(uid);

		// gid ends up as the last non-blank group name in iteration order, so an entry in several
		// groups keeps only one; without groups it stays "", which getAllFriends compares against
		// "block".
		if (!gs.isEmpty()) {
			for (Iterator<?> iter = gs.iterator(); iter.hasNext();) {

				RosterGroup group = (RosterGroup) iter
						.next();

				if (group.getName() == null
						|| group.getName().trim()
						.equals("")) {
					continue;
				} else {
					gid = group.getName();
				}
			}
		}

		friendEntity.setGroupName(gid);

		// The locally cached remark is applied first and then overwritten by any non-null roster
		// name, even an empty one.
		FriendEntity friend = UserInfoManager.getFriendEntityByUid(uid);
		if (friend != null) {
			if (friend.getUser_remark_name() != null
					&& !friend.getUser_remark_name().equals("")) {
				friendEntity.setUser_remark_name(friend
						.getUser_remark_name());
			}
		}

		if (entry.getName() != null) {
			friendEntity.setUser_remark_name(entry.getName());
		}

		// Only Presence.Type.available counts as online; modes such as away or dnd are not looked
		// at.
		if (presence.getType() == Presence.Type.available) {
			friendEntity.setAvailable(true);
		} else {
			friendEntity.setAvailable(false);
		}
		// getConnection builds a connection when none exists, so this branch runs;
		// getUserInformation returns an empty VCard when it is not connected or loading fails,
		// which leaves these fields unset.
		if (getInstance().getConnection() != null) {
			VCard vcard = getUserInformation(uid);

			// The avatar hash, not an image URL, is what gets stored in the image URL field.
			if (vcard.getAvatarHash() != null) {
				friendEntity
				.setUser_image_url(vcard.getAvatarHash());
			}

			String user_name = vcard.getNickName();
			if (user_name != null && !user_name.equals("")) {
				friendEntity.setUser_name(vcard.getNickName());
			}

			String user_detail = vcard.getField("signature");

			if (user_detail != null) {
				friendEntity.setUser_detail(user_detail);
			}

			// An empty or missing sex field leaves the default; a non-numeric value such as "m"
			// falls back to 0.
			String sex = vcard.getField("sex");
			if (!TextUtils.isEmpty(sex)) {
				try {
					friendEntity.setSex(Integer.valueOf(sex));
				} catch (Exception e) {
					e.printStackTrace();
					friendEntity.setSex(0);
				}
			}
		}
		return friendEntity;
	}

	/**
	 * Returns null when the roster is null, the user has no entry, or the subscription type is
	 * none; otherwise it returns a fully populated entity.
	 */
	public static FriendEntity updateEntryToFriendEntity(Roster roster,
			String uid) {
		FriendEntity friendEntity = null;
		if (roster != null) {
			RosterEntry entry = roster.getEntry(uid);
			if (entry != null) {
				entry.getStatus();
				if (entry.getType() != RosterPacket.ItemType.none) {
					friendEntity = new FriendEntity();
					friendEntity = entryToFriendEntity(roster, uid, entry);
				}
			}
		}
		return friendEntity;
	}





	/**
	 * 对外公开的一个接口 用来获取好友列表
	 */
	public static HashMap<String, HashMap<String, FriendEntity>> getAllFriends(
			Roster roster) {
		// With a null roster the outer map stays empty, so a caller's get("friend") returns null
		// rather than an empty map.
		HashMap<String, HashMap<String, FriendEntity>> list = new HashMap<String, HashMap<String, FriendEntity>>();
		HashMap<String, FriendEntity> mFriendList = new HashMap<String, FriendEntity>();
		HashMap<String, FriendEntity> mBlackList = new HashMap<String, FriendEntity>();
		if (roster != null) {

			Collection<RosterEntry> entries = roster.getEntries();

			
			for (RosterEntry entry : entries) {

				RosterPacket.ItemStatus status = entry.getStatus();
				RosterPacket.ItemType type = entry.getType();

				// Kept entries: no pending status and a type other than to, for example both or
				// none; or type from with SUBSCRIPTION_PENDING. A to entry with no status is
				// skipped, and any other pending entry is skipped by the check below.
				if (status == null && type == RosterPacket.ItemType.to) {
					continue;
				} else {

					boolean isfrom = false;
					if (type == RosterPacket.ItemType.from && status != null
							&& status.equals(RosterPacket.ItemStatus.SUBSCRIPTION_PENDING)) {
						isfrom = true;
					}
					//类型空的时候按好友处理
					if (type == RosterPacket.ItemType.none) {
					}
					if (status != null && !isfrom) {
						continue;
					}
				}

				String uid = entry.getUser();
				FriendEntity friendEntity = new FriendEntity();
				friendEntity = entryToFriendEntity(roster, uid, entry);

				// The group name must be exactly "block"; keys are full user JIDs, so a duplicate
				// id overwrites the earlier record.
				if (friendEntity.getGroupName().equals("block")) {
					mBlackList.put(friendEntity.getUser_id(), friendEntity);
				} else {
					mFriendList.put(friendEntity.getUser_id(), friendEntity);
				}

			}
			list.put("friend", mFriendList);
			list.put("black", mBlackList);
		}

		return list;
	}

	/**
	 * Every storage path below derives from this root, so a change in mount state between calls
	 * moves reads and writes between external storage and the cache directory.
	 */
	public static String getFilePath() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().getPath()
					+ "/com.zalnetia";
		} else {
			return WeiLeApplication.instance
					.getCacheDir().getAbsolutePath()
					+ "/com.zalnetia";
		}
	}

	/**
	 * Example: for user 123, type 0 gives root/123/imagecache, type 1 gives root/123/image_down,
	 * and any other value leaves root/123.
	 */
	public static String getImagePath(int type) {
		String path = XmppConnectionManager.getFilePath() + "/"
				+ UserConfig.getUserId();
		switch (type) {
		case 0:
			path += "/imagecache";
			break;
		case 1:
			path += "/image_down";
			break;
		}

		return path;
	}

	public static String getImageCachePath() {
		return getImagePath(0);
	}

	/**
	 * The name is the user id plus month, day and time down to milliseconds, with a .jpg suffix;
	 * two calls within the same millisecond produce the same name.
	 */
	public static String getImageCacheName() {
		String name = UserConfig.getUserId()
				+ "_"
				+ new SimpleDateFormat("MMdd_HHmmss_SSS").format(new Date(System
						.currentTimeMillis())) + ".jpg";
		return name;
	}

	public static String getMediaCachePath() {
		String path = XmppConnectionManager.getFilePath() + "/"
				+ UserConfig.getUserId() + "/mediacache";
		return path;
	}

	/**
	 * Resolution is one second only, so two recordings made within the same second get the same
	 * file name.
	 */
	public static String getMediaCacheName() {
		String name = UserConfig.getUserId()
				+ "_"
				+ new SimpleDateFormat("MMdd_HHmmss").format(new Date(System
						.currentTimeMillis())) + ".mp3";
		return name;
	}

	/**
	 * Because IPADRESS starts as DEFAULT_IM_IP and setIPAdress rejects empty values, the cached
	 * "imIP" config is read only when that default is null; a missing key throws JSONException and
	 * falls through to the default.
	 */
	public static String getIPAdress(){
		if (XmppConnectionManager.IPADRESS != null) {
			return XmppConnectionManager.IPADRESS;
		}
		CacheEntry entry = CacheManager.getInstance().getCache(CacheKey.ConfigList);
		if (entry != null && !TextUtils.isEmpty(entry.getContent())) {
			try {
				JSONObject obj = new JSONObject(entry.getContent());
				XmppConnectionManager.IPADRESS = obj.getString("imIP");
				if (!TextUtils.isEmpty(XmppConnectionManager.IPADRESS)) {
					return XmppConnectionManager.IPADRESS;
				} else {
					XmppConnectionManager.IPADRESS = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return ServerConfig.DEFAULT_IM_IP;
	}
	/**
	 * The fallback mirrors getIPAdress, using the "imDomain" key and the literal "weile"; it does
	 * not update ServerRealmName, which getServerRealmName rebuilds itself.
	 */
	public static String getServerDomainname(){
		if (XmppConnectionManager.SERVERDOMAINNAME!=null) {
			return XmppConnectionManager.SERVERDOMAINNAME;
		}
		CacheEntry entry = CacheManager.getInstance().getCache(CacheKey.ConfigList);
		if (entry != null && !TextUtils.isEmpty(entry.getContent())) {
			try {
				JSONObject obj = new JSONObject(entry.getContent());
				XmppConnectionManager.SERVERDOMAINNAME = obj.getString("imDomain");
				if (!TextUtils.isEmpty(XmppConnectionManager.SERVERDOMAINNAME)) {
					return XmppConnectionManager.SERVERDOMAINNAME;
				} else {
					XmppConnectionManager.SERVERDOMAINNAME = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "weile";
	}

	/**
	 * Codes: 0 available, 1 chat, 2 dnd, 3 away, 4 unavailable sent to each roster contact and
	 * then to the user's own bare JID, 5 a single untargeted unavailable; any other value sends
	 * nothing.
	 */
	public static void setPresence(int status) {
		if (getInstance().getConnection() == null) {
			return;
		}
		switch (status) {
		case 0:{
			Presence presence = new Presence(Presence.Type.available);
			getInstance().getConnection().sendPacket((Packet) presence);
		}
		break;
		case 1:{
			Presence presence = new Presence(Presence.Type.available);
			presence.setMode(Presence.Mode.chat);
			getInstance().getConnection().sendPacket((Packet) presence);
		}
		break;
		case 2:{
			Presence presence = new Presence(Presence.Type.available);
			presence.setMode(Presence.Mode.dnd);
			getInstance().getConnection().sendPacket((Packet) presence);
		}
		break;
		case 3:{
			Presence presence = new Presence(Presence.Type.available);
			presence.setMode(Presence.Mode.away);
			getInstance().getConnection().sendPacket((Packet) presence);
		}
		break;
		case 4:{
			Iterator<?> iter = getInstance().getConnection().getRoster().getEntries()
					.iterator();
			while (iter.hasNext()) {
				RosterEntry esem = (RosterEntry) iter.next();
				Presence offlinePresence = new Presence(
						Presence.Type.unavailable);
				// Every offline presence reuses this fixed packet id instead of a generated one.
				offlinePresence.setPacketID("ID_NOT_AVAILABLE");
				offlinePresence.setFrom(getInstance().getConnection().getUser());
				offlinePresence.setTo(esem.getUser());
				getInstance().getConnection().sendPacket((Packet) offlinePresence);
			}
			Presence offlinePresence = new Presence(Presence.Type.unavailable);
			offlinePresence.setPacketID("ID_NOT_AVAILABLE");
			offlinePresence.setFrom(getInstance().getConnection().getUser());
			offlinePresence.setTo(org.jivesoftware.smack.util.StringUtils.parseBareAddress(getInstance().getConnection().getUser()));
			getInstance().getConnection().sendPacket((Packet) offlinePresence);
		}
		break;
		case 5:{
			Presence offlinePresence = new Presence(Presence.Type.unavailable);
			getInstance().getConnection().sendPacket((Packet) offlinePresence);
		}

		}
	}

	/**
	 * user is a bare name, and the realm is appended; sending unsubscribed refuses the request or
	 * cancels the contact's existing subscription.
	 */
	public static void nogressFriendRequest(String user, String msg) {
		Presence response = new Presence(Presence.Type.unsubscribed);
		response.setTo(user + ServerRealmName);
		getInstance().getConnection().sendPacket((Packet) response);
	}

	public static void agressFriendRequest(String user) {
		Presence response = new Presence(Presence.Type.subscribed);
		response.setTo(user + ServerRealmName);
		getInstance().getConnection().sendPacket((Packet) response);
	}
	/**
	 * The same subscribed reply as above, with process also written into the presence priority.
	 */
	public static void agressFriendRequest(String user,int process) {
		Presence response = new Presence(Presence.Type.subscribed);
		response.setTo(user + ServerRealmName);
		response.setPriority(process);
		getInstance().getConnection().sendPacket((Packet) response);
	}

	/**
	 * A missing group or entry raises an exception inside the try, so the method returns false
	 * instead of throwing.
	 */
	public static boolean removeUserGroup(Roster roster, String user,
			String nickName, String groupName) {
		try {
			roster.getGroup(groupName).removeEntry(roster.getEntry(user));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Unlike addUserWithHint, user is passed through unchanged, so it must already be a full JID.
	 */
	public static boolean addUserGroup(Roster roster, String user,
			String nickName, String groupName) {
		try {
			roster.createEntry(user, nickName, new String[] { groupName });
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean removeUser(Roster roster, String user,
			String nickName) {

		try {
			roster.removeEntry(roster.getEntry(user));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * The roster removal runs first; if it throws, the contact's chat table in chatMsg.db is left
	 * in place and the method returns false.
	 */
	public static boolean removeUser(Roster roster, String user) {
		try {
			// 删除用户
			roster.removeEntry(roster.getEntry(user));
			String path = getFilePath() + "/"
					+ UserConfig.getUserId() + "/chatMsg.db";
			File f = new File(path);
			if (f.exists()) {
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path,
						null);
				ChatDataStore cds = new ChatDataStore(db);
				if (ChatDataStore.tableExists(db,
						XmppConnectionManager.getUserMsgTableName(user))) {
					cds.dropUserMsgTable(user);
				}
				db.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Smack's createEntry already sends a subscribe presence; when a hint is given, a second
	 * subscribe follows that carries the hint as its status text, with priority 0 and no mode.
	 */
	public static boolean addUserWithHint(Roster roster, String user,
			String nickname, String hint) {
		try {
			if (hint != null) {
				roster.createEntry(
						user + ServerRealmName, nickname,
						null);
				// 验证消息随一个订阅请求发出 (status 为验证消息)
				Presence verify = new Presence(Presence.Type.subscribe, hint, 0, null);
				verify.setTo(user + ServerRealmName);
				getInstance().getConnection().sendPacket(verify);
			} else {
				roster.createEntry(
						user + ServerRealmName, nickname,
						null);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Any exception from Smack is printed and reported as false.
	 */
	public static boolean addGroup(Roster roster, String groupName) {
		try {
			roster.createGroup(groupName);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static List<RosterGroup> getGroups(Roster roster) {
		List<RosterGroup> groups = new ArrayList<RosterGroup>();

		Iterator<?> rostGroups = roster.getGroups().iterator();

		while (rostGroups.hasNext()) {
			RosterGroup temp = (RosterGroup) rostGroups.next();
			groups.add(temp);
		}

		return groups;
	}

	/**
	 * An unknown gid makes roster.getGroup return null, and the resulting exception reaches the
	 * caller, because this helper has no try block.
	 */
	public static List<RosterEntry> getEntriesByGroup(Roster roster, String gid) {
		List<RosterEntry> entryList = new ArrayList<RosterEntry>();
		RosterGroup group = roster.getGroup(gid);
		Iterator<?> jiterator = group.getEntries().iterator();
		while (jiterator.hasNext()) {
			RosterEntry entry = (RosterEntry) jiterator.next();
			entryList.add(entry);
		}

		return entryList;
	}

	/**
	 * Returns true only for Type.available, whatever the presence mode.
	 */
	public static boolean getUserOnlineStatue(Roster roster, String uid) {

		Presence presence = roster.getPresence(uid);
		if (presence.getType() == Presence.Type.available) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Changes the password on the server only; any exception, including one caused by no
	 * connection, returns false.
	 */
	public static boolean changePassword(String newPassword) {
		try {
			getInstance().getConnection().getAccountManager().changePassword(newPassword);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/*
	 * 0:原密码错误 1：密码长度过短 2：前后输入密码不一致 3：修改成功
	 */
	public static int checkPasswordAndChange(String oldPW, String newPW,
			String newPWConfirm) {
		// Only validates and sends nothing. Checks run in order, so a wrong old password paired
		// with a too-short new one returns 0. The length limit counts characters, with at least 6
		// required, and 3 means every check passed.
		if (!oldPW.equals(UserInfoManager.getUserInfo().user_password)) {
			return 0;
		}
		if (newPW.length() < 6) {
			return 1;
		}
		if (!newPW.equals(newPWConfirm)) {
			return 2;
		}
		return 3;
	}

	/**
	 * Performs in-band registration, with email sent as the password. Results: 1 success, 3 no
	 * reply within the reply timeout, 4 username conflict, 5 any other error, and 0 for a reply of
	 * another IQ type.
	 */
	public static int createUser(Context context, XMPPConnection connection,
			String uid, String email) {
		int result = 0;

		Registration reg = new Registration();
		reg.setType(IQ.Type.SET);
		reg.setTo(connection
				.getServiceName());
		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("username", uid);
		attributes.put("password", email);
		attributes.put("android", "geolo_createUser_android");
		reg.setAttributes(attributes);

		// The collector is created before sending so that a fast reply matching this packet id
		// cannot be missed; cancel below unregisters it.
		PacketCollector collector = connection
				.createPacketCollector(new AndFilter(
						new PacketIDFilter(
								reg.getPacketID()),
								new PacketTypeFilter(
										IQ.class)));
		connection.sendPacket(reg);
		IQ response = (IQ) collector
				.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();

		if (response == null) {
			LogUitl.LogE("xmppMainRegiter", "No response from server.");
			result = 3;
		} else if (response.getType() == IQ.Type.ERROR) {
			// Matches the error text of a 409 conflict, meaning the username is already
			// registered.
			if (response.getError().toString().equalsIgnoreCase("conflict(409)")) {
				LogUitl.LogE("xmppMainRegiter", "IQ.Type.ERROR: "
						+ response.getError().toString());
				result = 4;
			} else {
				LogUitl.LogE("xmppMainRegiter", "IQ.Type.ERROR: "
						+ response.getError().toString());
				result = 5;
			}
		} else if (response.getType() == IQ.Type.RESULT) {
			result = 1;
		}

		return result;
	}

	public static boolean isMobileNumber(String userNumber) {
		return StringUtils.isMobileNumber(userNumber);
	}

	public static int searchUser(String user) {
		// Checks run in order: the user's own id first, then mobile-number format, then the server
		// search; an exception, such as from a null user or no connection, gives 3.
		int result = 0;// 0:未找到 1:找到 2:自己 3:XMPP异常 5:非手机号
		try {
			if(user.equals(UserConfig.getUserId()))
			{
				result = 2;
			}
			else if(!isMobileNumber(user))
			{
				result = 5;
			}else
			{
				UserSearchManager search = new UserSearchManager(getInstance().getConnection());

				// The search service is addressed as "search." plus the domain, and any returned
				// row counts as found.
				Form searchForm = search.getSearchForm("search."
						+ SERVERDOMAINNAME).createAnswerForm();

				searchForm.setAnswer("Username", true);
				searchForm.setAnswer("search", user);

				if (search.getSearchResults(searchForm, "search."
						+ SERVERDOMAINNAME).getRows().hasNext()) {
					result = 1;
				}
			}

		} catch (Exception e) {
			result = 3;// exception
		}
		return result;
	}

	/**
	 * Always returns a VCard, empty when it is not connected or loading fails; the vCard provider
	 * is registered again on each call.
	 */
	public static VCard getUserInformation(String uid) {

		VCard vcard = new VCard();
		try {
			if (getInstance().getConnection() != null) {
				if (getInstance().getConnection().isConnected()) {
					ProviderManager.getInstance()
					.addIQProvider("vCard", "vcard-temp",
							new VCardProvider());
					vcard.load(getInstance().getConnection(), uid);

				}
			}

		} catch (Exception e) {
		}
		return vcard;

	}

	
	/**
	 * Reads only the first line of the URL's response: type="unavailable" gives 2, type="error"
	 * gives 0, priority or id=" gives 1, and anything else 0. Any exception, including a null line
	 * from an empty response, gives -1.
	 */
	public static short IsUserOnLine(String url) { 
		int result = 0; 
		try{
			URL uc = new URL(url); 
			URLConnection c = uc.openConnection();
			if (c != null) { 
				BufferedReader buf = new BufferedReader(new InputStreamReader( c.getInputStream())); 
				if (buf != null) { 
					String str = buf.readLine(); 
					buf.close(); 
					if (str.indexOf("type=\"unavailable\"") >= 0) result = 2; 
					else if (str.indexOf("type=\"error\"") >= 0) result = 0; 
					else if (str.indexOf("priority") >= 0 || str.indexOf("id=\"") >= 0) 
						result = 1; 
				} 
			}
 		}catch(Exception ex){ 
 			result = -1; 
 		} 
 		return (short)result; 
	} 

	/**
	 * Sends an unavailable presence and then disconnects; if sending throws, it still disconnects
	 * when a connection exists.
	 */
	public static void deleteAccount() {
		try {

			Presence offlinePresence = new Presence(
					Presence.Type.unavailable);
			getInstance().getConnection().sendPacket((Packet) offlinePresence);
			getInstance().getConnection().disconnect();
		} catch (Exception e) {
			if (getInstance().getConnection() != null) {
				getInstance().getConnection().disconnect();
			}
		}
	}

	/**
	 * Returns null when the vCard has no avatar, when loading fails, or when the bytes do not
	 * decode as an image.
	 */
	public static Bitmap getUserImage(XMPPConnection connection, String xmppAddress) {
		Bitmap bitmap = null;
		try {
			VCard vcard = new VCard();
			vcard.load(connection, xmppAddress);
			if (vcard == null || vcard.getAvatar() == null) {
				return null;
			}

			bitmap = BitmapFactory.decodeByteArray(vcard.getAvatar(), 0,
					vcard.getAvatar().length);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Keeps the part before "@" and prefixes "n", so "123@weile/res" becomes "n123"; an unquoted
	 * SQLite identifier cannot start with a digit. Ids with the same local part on different
	 * domains share one table.
	 */
	public static String getUserMsgTableName(String userId) {
		userId = "n" + userId.split("@")[0];
		return userId;
	}

	/**
	 * Creates both tables when the file is new and returns null if the file cannot be created; the
	 * caller owns the returned store and must close it.
	 */
	public static ChatDataStore creatMsgList()
	{
		creatUserFile();
		ChatDataStore cds = null;
		String dbStr = XmppConnectionManager.getFilePath() + "/"
				+ UserConfig.getUserId()+"/msgList.db";
		File db = new File(dbStr);
		if (!db.exists()) {
			try {
				db.createNewFile();
				SQLiteDatabase mDB = SQLiteDatabase.openOrCreateDatabase(db, null);
				creatMsgListDB(mDB);
				cds = new ChatDataStore(mDB);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			SQLiteDatabase mDB = SQLiteDatabase.openOrCreateDatabase(db, null);		
			// Migration for older files: if FriendsRquest exists without the hint column, the
			// column is added; a file without that table is opened as is and gets no tables.
			if(ChatDataStore.columnExists(mDB,"FriendsRquest","hint"))
			{
				cds = new ChatDataStore(mDB);
			}else
			{
				if(ChatDataStore.tableExists(mDB,"FriendsRquest"))
				{
					String sql = "alter table FriendsRquest add column hint varchar(256)";
					mDB.execSQL(sql);
				}
				cds = new ChatDataStore(mDB);
			}	
		}
		return cds;
	}
	
	/**
	 * tableName is a contact id, converted by getUserMsgTableName; that contact's table is created
	 * when missing, and the caller must close the returned store.
	 */
	public static ChatDataStore creatChatDB(String tableName)
	{
		creatUserFile();
		ChatDataStore cds = null;
		String dbStr = XmppConnectionManager.getFilePath() + "/"
				+ UserConfig.getUserId()+"/chatMsg.db";
		File db = new File(dbStr);
		if (!db.exists()) {
			try {
				db.createNewFile();
				SQLiteDatabase mDB = SQLiteDatabase.openOrCreateDatabase(db, null);
				creatDB(mDB,tableName);
				cds = new ChatDataStore(mDB);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			SQLiteDatabase mDB = SQLiteDatabase.openOrCreateDatabase(db, null);
			if(ChatDataStore.tableExists(mDB,getUserMsgTableName(tableName)))
			{
				cds = new ChatDataStore(mDB);
			}else
			{
				creatDB(mDB,tableName);
				cds = new ChatDataStore(mDB); 
				
			}
			
		}
		return cds;
	}
	
	public static void creatDB(SQLiteDatabase mDB,String tableName)
	{
		String tName  = getUserMsgTableName(tableName);
		// chatID is an integer primary key, so SQLite assigns it automatically when an insert
		// omits it.
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ tName
				+ "(chatID integer primary key,name varchar,date long," +
				"text varchar,isComMeg integer,type integer,recordName varchar," +
				"bitmap varchar,duration integer)";
		mDB.execSQL(sql);
	}
	
	
	public static void creatMsgListDB(SQLiteDatabase mDB)
	{
		// MessageList has no key, so duplicate rows for one user are not prevented at the database
		// level.
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ "MessageList"
				+ "(user_name varchar,"
				+ "user_msg varchar,"
				+ "user_msg_type integer,"
				+ "new_msg_num integer,"
				+ "user_msg_date long,"
				+ "is_send integer)";
		mDB.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS "
				+ "FriendsRquest"
				+ "(request_id integer primary key,"
				+ "user_name varchar,"
				+ "request_time long,"
				+ "status integer,"
				+ "hint varchar)";
		mDB.execSQL(sql);
	}
	
	public static void creatAppFile()
	{
		File appFile = new File(XmppConnectionManager.getFilePath());
		if (!appFile.exists()) {
			appFile.mkdirs();
		}
	}
	
	/**
	 * These folders sit under the shared CACHE_DIR, not under the per-user folder.
	 */
	public static void creatCacheFile()
	{
		File userInfoFile = new File(
				XmppConnectionManager.getFilePath());
		if (!userInfoFile.exists()) {
			userInfoFile.mkdirs();
		}
		userInfoFile = new File(XmppConnectionManager.getFilePath()
				+ "/" + UserConfig.CACHE_DIR);
		if (!userInfoFile.exists()) {
			userInfoFile.mkdirs();
		}

		File imagecaceFile = new File(XmppConnectionManager.getFilePath() + "/"
				+ UserConfig.CACHE_DIR + "/imagecache");
		File musicFile = new File(XmppConnectionManager.getFilePath() + "/"
				+ UserConfig.CACHE_DIR + "/mediacache");
		if (!imagecaceFile.exists()) {
			imagecaceFile.mkdirs();
		}
		if (!musicFile.exists()) {
			musicFile.mkdirs();
		}					
	}
	
	/**
	 * The order matters because the cache paths below contain the user folder; mkdirs creates any
	 * missing parents and does nothing for folders that already exist.
	 */
	public static void creatUserFile()
	{
		creatAppFile();
		//创建用户的缓存文件夹
		File userFile = new File(XmppConnectionManager.getFilePath() + "/"
				+ UserConfig.getUserId());
		if (!userFile.exists()) {
			userFile.mkdirs();
		}
		// the user's picture and voice folders of the chat
		new File(getImageCachePath()).mkdirs();
		new File(getMediaCachePath()).mkdirs();
	}


	/**
	 * Only the first 30 running services are examined, and the name must match a fully qualified
	 * class name exactly.
	 */
	public static boolean serviceIsRun(Context mc, String servicename) {
		ActivityManager am = (ActivityManager) mc
				.getSystemService(Context.ACTIVITY_SERVICE);
		ArrayList<ActivityManager.RunningServiceInfo> services = (ArrayList<ActivityManager.RunningServiceInfo>) am
				.getRunningServices(30);
		boolean isRun = false;
		for (int i = 0; i < services.size(); ++i) {
			if (services.get(i).service.getClassName().toString()
					.equals(servicename)) {
				isRun = true;
				break;
			}
		}
		return isRun;
	}
	
	/**
	 * Port starts at 5222 and setProt ignores 0, so the cached "imPort" is read only if Port is 0.
	 */
	public static int getProt()
	{
		if (XmppConnectionManager.Port!=0) {
			return XmppConnectionManager.Port;
		}
		CacheEntry entry = CacheManager.getInstance().getCache(CacheKey.ConfigList);
		if (entry != null && !TextUtils.isEmpty(entry.getContent())) {
			try {
				JSONObject obj = new JSONObject(entry.getContent());
				XmppConnectionManager.Port = obj.getInt("imPort");
				if (XmppConnectionManager.Port!=0) {
					return XmppConnectionManager.Port;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return 5222;
	}

	/**
	 * The setters ignore empty or zero values, and init reads the fields, so a new server takes
	 * effect on the next init.
	 */
	public static void setIPAdress(String address){
		if (!TextUtils.isEmpty(address)) {
			XmppConnectionManager.IPADRESS = address;
		}
	}
	public static void setServerDomainname(String domain){
		if (!TextUtils.isEmpty(domain)) {
			XmppConnectionManager.SERVERDOMAINNAME = domain;
			XmppConnectionManager.ServerRealmName = "@"+ domain;
		}
	}
	public static void setProt(int port){
		if (port!=0) {
			XmppConnectionManager.Port = port;
		}
	}
	

	/**
	 * 删除聊天记录数据库和消息列表数据库
	 * 
	 * @return 是否删除成功
	 */
	public static boolean delDB()
	{
		String dbStr = XmppConnectionManager.getFilePath() + "/"
				+ UserConfig.getUserId()+"/chatMsg.db";
		File db = new File(dbStr);
		if (db.exists()) {
			if(!db.delete())
			{
				return false;
			}
		}
		dbStr = XmppConnectionManager.getFilePath() + "/"
				+ UserConfig.getUserId()+"/msgList.db";
		db = new File(dbStr);
		if (db.exists()) {
			return db.delete();
		}
		return true;
	}
	
	/**
	 * Builds an OfflinePresence of type available, with no status, priority 0 and mode available.
	 */
	public static Presence getOfflineRequest() {
		return new OfflinePresence(Presence.Type.available, null, 0,
				Presence.Mode.available);
	}

	public static String getServerRealmName() {
		// If either field is null, the domain is resolved through getServerDomainname; either way
		// the result is rebuilt as "@" plus the domain, for example "@weile".
		if (ServerRealmName==null||SERVERDOMAINNAME==null) {
			SERVERDOMAINNAME = getServerDomainname();
			ServerRealmName = "@"+SERVERDOMAINNAME;
			return ServerRealmName;
		}else{
			ServerRealmName = "@"+SERVERDOMAINNAME;
			return ServerRealmName;

		}


	}


	/** 消息的附件类型 (packet property "myType": png, mp3, location), null for text. */
	public static String messageType(Message message) {
		Object type = message.getProperty("myType");
		return type == null ? null : String.valueOf(type);
	}

	/** 消息的发送时间 (packet property "cDate", ms); the time it arrived when it has none. */
	public static long messageDate(Message message) {
		Object date = message.getProperty("cDate");
		try {
			// String.valueOf lets the property arrive as a Long or as text; a value such as "abc"
			// falls back to the current time.
			return date == null ? System.currentTimeMillis() : Long.parseLong(String.valueOf(date));
		} catch (NumberFormatException e) {
			return System.currentTimeMillis();
		}
	}

	/** 消息的附件 (packet property "data": Base64 of a picture or a voice, or a location text). */
	public static String messageData(Message message) {
		Object data = message.getProperty("data");
		return data == null ? null : String.valueOf(data);
	}

	public static void receiveOffLineMessage(Message offmsg,Context context) {

		// getFrom must contain a resource; without "/", indexOf returns -1 and substring throws.
		String jid = offmsg.getFrom().substring(0,
				offmsg.getFrom().indexOf("/"));
		UserMsgListEntity msgListEntity = null;
		// Mapping: no type means text (0), "mp3" is voice (2) and "location" is location (3); any
		// other type, such as png, is treated as an image (1). Each non-text message is stored
		// with a placeholder summary.
		if (messageType(offmsg) == null) {
			msgListEntity = new UserMsgListEntity(jid, offmsg.getBody(),
					messageDate(offmsg), false);
			msgListEntity.setUser_msg_type(0);
		} else {
			if (messageType(offmsg).equals("mp3")) {
				msgListEntity = new UserMsgListEntity(jid, "语音消息",
						messageDate(offmsg), false);

				msgListEntity.setUser_msg_type(2);
			} else if (messageType(offmsg).equals("location")) {
				msgListEntity = new UserMsgListEntity(jid, "[位置消息]",
						messageDate(offmsg), false);

				msgListEntity.setUser_msg_type(3);
			} else {
				msgListEntity = new UserMsgListEntity(jid, "[图片]",
						messageDate(offmsg), false);

				msgListEntity.setUser_msg_type(1);
			}
		}
		// The chat row is stored before the list is updated, so a failure in the list update still
		// leaves the message in chatMsg.db.
		saveMsgToDB(context,msgListEntity,offmsg);
		ChatDataStore cds;
		// creatMsgList returns null if msgList.db cannot be created, and the calls below would
		// then throw.
		cds = creatMsgList();
		UserMsgListEntity uml = UserInfoManager.getUserMsgbyName(msgListEntity.getUser_id());
		// A contact already in the list gets the new text and date, written back to the database;
		// a new contact is added to the in-memory map and inserted.
		if (uml != null) {
			uml.updata(msgListEntity.getUser_msg(),
					messageDate(offmsg));
			cds.updateMsgList(uml);
			CollectionManager
			.collectinMap(
					UserInfoManager.getUserInfo().userMsgDataList_map,
					CollectionManager.CollectionType.MsgList);
		} else {
			UserInfoManager.getUserInfo().userMsgDataList_map.put(
					msgListEntity.getUser_id(), msgListEntity);
			cds.insertMsgList(msgListEntity);
		}

		cds.close();
	}

	/**
	 * Stores one message in the sender's table and returns the entity it built. Image and voice
	 * payloads are decoded from Base64 into files, and only the file path goes into the database.
	 */
	public static ChatMsgEntity saveMsgToDB(Context context,UserMsgListEntity msgEntity,Message offmsg) {
		ChatDataStore cds = creatChatDB(msgEntity
				.getUser_id());
		ChatMsgEntity cme = new ChatMsgEntity();
		if (msgEntity.getUser_msg_type() == 0) {
			cme.setTextData(
					msgEntity.getUser_id(),
					msgEntity.getUser_msg_date(),
					msgEntity.getUser_msg(), true);

			cds.insertChatMsg(cme,
					msgEntity.getUser_id());
			

		} else {
			if (msgEntity.getUser_msg_type() == 1) {
				// If decoding fails, imageBitmap is null and no image is written, but the row is
				// still inserted with the planned path.
				Bitmap imageBitmap = ImageUtil.stringtobimap(messageData(offmsg));

				String imagePath = XmppConnectionManager
						.getImageCachePath()
						+ "/"
						+ XmppConnectionManager
						.getImageCacheName();

				FileOutputStream fOut = null;
				try {

					fOut = new FileOutputStream(imagePath);

					BufferedOutputStream bos = new BufferedOutputStream(
							fOut);
					if (imageBitmap != null) {
						imageBitmap.compress(
								Bitmap.CompressFormat.JPEG, 100,
								bos);

						bos.flush();

						bos.close();
					}
					fOut.close();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				cme.setImageData(
						msgEntity.getUser_id(),
						msgEntity.getUser_msg_date(), imagePath,
						true);

				cds.insertChatMsg(cme,
						msgEntity.getUser_id());
				
			} else if (msgEntity.getUser_msg_type() == 2) {
				try {

					// This voice file name has millisecond resolution and a "ydh_" prefix, unlike
					// getMediaCacheName.
					String downVoicFileCache = XmppConnectionManager
							.getFilePath()
							+ "/"
							+ UserConfig.getUserId()
							+ "/mediacache" + "/ydh_"
							+ new SimpleDateFormat("yyyyMMdd_HHmmss_SSS")
					.format(new Date(System.currentTimeMillis()))
					+ ".mp3";

					ImageUtil.decoderBase64File(
							messageData(offmsg),
							downVoicFileCache);

					// Any exception while decoding or measuring the duration skips the insert, so
					// the voice message is not stored.
					int durance = VoiceUtil.getDuration(
							context, downVoicFileCache);

					cme.setSoundData(
							msgEntity.getUser_id(),
							msgEntity.getUser_msg_date(),
							downVoicFileCache, durance,
							true);

					cds.insertChatMsg(cme,
							msgEntity.getUser_id());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msgEntity.getUser_msg_type() == 3) {
				cme.setLocationData(
						msgEntity.getUser_id(),
						msgEntity.getUser_msg_date(),
						messageData(offmsg), true);

				cds.insertChatMsg(cme,
						msgEntity.getUser_id());
				
			}
		}
		// Closes the per-contact database that creatChatDB opened at the start of this method.
		cds.close();
		return cme;
	}
}
