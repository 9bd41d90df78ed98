package com.zalnetia.weile.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import b.b.a.g_2;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class XmppConnectionManager {
	
	public static final int SucessAddFriend = 1;
	public static final int FailAddFriend = 2;
	public static final int FriendRequest = 0;
	public static final int DeletFriend = 3;
	public static final int NewChatMsg = 4;
	
	
	public static String chatUser = null;
	
	private static XmppConnectionManager xmppConnectionManager;
	private b.b.a.j connectionConfig;
	private static b.b.a.al connection;
	private static String  SERVERDOMAINNAME = "weile";
	private static String  IPADRESS = ServerConfig.DEFAULT_IM_IP;
	private static  String ServerRealmName = "@"+SERVERDOMAINNAME;
	private static int   Port = 5222;
	public final static String TESTNAME = ServerConfig.TEST_NAME;

	private XmppConnectionManager() {
	}

	/**
	 * XmppConnectionManager对外唯一接口 用来获取对象实例
	 */
	public static synchronized XmppConnectionManager getInstance() {
		if (xmppConnectionManager == null) {
			xmppConnectionManager = new XmppConnectionManager();
			xmppConnectionManager.init();
		}
		return xmppConnectionManager;
	}
	

	/**
	 * controller与外部的示意接口 用来获取与服务器的连接，未创建时进行配置和创建
	 */
	public synchronized b.b.a.al getConnection() {
		if (connection == null) {
			init();
		}

		return connection;
	}

	/** 服务器连接的建立 **/
	public b.b.a.al init() {

		
		g_2.a = false; 

		b.b.a.d.d.a();

		// Create a connection

		connectionConfig = new b.b.a.j(IPADRESS, Port);
		connectionConfig.e(false);
		connectionConfig.b("/system/etc/security/cacerts.bks");
		connectionConfig.d("changeit");
		connectionConfig.c("bks");

		connectionConfig.d(false); 
		connectionConfig.c(false); 
		connectionConfig.a(false);
		connectionConfig.a(b.b.a.k.disabled);
		connectionConfig.f(false);
		connectionConfig.g(true);

		b.b.a.z.a(b.b.a.ad.manual);
		connection = new b.b.a.al(connectionConfig);

		return connection;
	}


	

	/**
	 * 断开连接
	 */
	public void disconnect() {
		if (connection != null) {
			connection.m();
		}
	}

	/**
	 * 检查是否已连接并登录，否则发送重连广播
	 */
	public boolean isConnect() {
		boolean isConnected = false;
		if (connection != null) {
			if (connection.g()) {
				if (connection.h()) {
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

	public static void configure(b.b.a.d.d pm) {

		// Private Data Storage
		pm.a("query", "jabber:iq:private",
				new b.b.b.h());

		// Time
		try {
			pm.a("query", "jabber:iq:time",
					Class.forName("b.b.b.b.ap"));
		} catch (ClassNotFoundException ex) {
			LogUitl.LogW("TestClient",
					"Can't load class for org.jivesoftware.smackx.packet.Time");
		}

		// Roster Exchange
		pm.b("x", "jabber:x:roster",
				new b.b.b.c.l());

		// Message Events
		pm.b("x", "jabber:x:event",
				new b.b.b.c.i());

		// Chat State
		pm.b("active", "http://jabber.org/protocol/chatstates",
				new b.b.b.b.b_2());
		pm.b("composing", "http://jabber.org/protocol/chatstates",
				new b.b.b.b.b_2());
		pm.b("paused", "http://jabber.org/protocol/chatstates",
				new b.b.b.b.b_2());
		pm.b("inactive", "http://jabber.org/protocol/chatstates",
				new b.b.b.b.b_2());
		pm.b("gone", "http://jabber.org/protocol/chatstates",
				new b.b.b.b.b_2());

		// XHTML
		pm.b("html", "http://jabber.org/protocol/xhtml-im",
				new b.b.b.c.p());

		// Group Chat Invitations
		pm.b("x", "jabber:x:conference",
				new b.b.b.f());

		// Service Discovery # Items
		pm.a("query", "http://jabber.org/protocol/disco#items",
				new b.b.b.c.e());

		// Service Discovery # Info
		pm.a("query", "http://jabber.org/protocol/disco#info",
				new b.b.b.c.d());
		// Data Forms
		pm.b("x", "jabber:x:data", new b.b.b.c.a_2());
		// MUC User
		pm.b("x", "http://jabber.org/protocol/muc#user",
				new b.b.b.c.h());
		// MUC Admint
		pm.a("query", "http://jabber.org/protocol/muc#admin",
				new b.b.b.c.f());
		// MUC Owner
		pm.a("query", "http://jabber.org/protocol/muc#owner",
				new b.b.b.c.g());
		// Delayed Delivery
		pm.b("x", "jabber:x:delay",
				new b.b.b.c.b_2());
		// Version
		try {
			pm.a("query", "jabber:iq:version",
					Class.forName("b.b.b.b.ba"));
		} catch (ClassNotFoundException ex) {
		}
		// VCard
		pm.a("vCard", "vcard-temp",
				new b.b.b.c.n());
		// Offline Message Requests
		pm.a("offline", "http://jabber.org/protocol/offline",
				new b.b.b.b.ah());
		// Offline Message Indicator
		pm.b("offline", "http://jabber.org/protocol/offline",
				new b.b.b.b.ae());
		// Last Activity
		pm.a("query", "jabber:iq:last", new b.b.b.b.n());
		// User Search
		pm.a("query", "jabber:iq:search", new b.b.b.d.c());
		// SharedGroupsInfo
		pm.a("sharedgroup", "http://www.jivesoftware.org/protocol/sharedgroup",
				new b.b.b.b.al());
		// Extended Stanza Addressing
		pm.b("addresses", "http://jabber.org/protocol/address",
				new b.b.b.c.j());

		// FileTransfer
		pm.a("si", "http://jabber.org/protocol/si",
				new b.b.b.c.m_2());
		pm.a("query", "http://jabber.org/protocol/bytestreams",
				new b.b.b.a.a.b.a_2());

		pm.a("query", "jabber:iq:privacy",
				new b.b.a.d.c());

	}

	private static FriendEntity entryToFriendEntity(b.b.a.z roster,
			String uid, b.b.a.ae entry) {
		FriendEntity friendEntity = new FriendEntity();

		// 获取好友所在的所有分组名列表
		Collection<b.b.a.af> gs = entry.c();
		b.b.a.c.n presence = roster.e(uid);

		String gid = "";

		friendEntity.setUser_id(uid);

		if (!gs.isEmpty()) {
			for (Iterator<?> iter = gs.iterator(); iter.hasNext();) {

				b.b.a.af group = (b.b.a.af) iter
						.next();

				if (group.a() == null
						|| group.a().trim()
						.equals("")) {
					continue;
				} else {
					gid = group.a();
				}
			}
		}

		friendEntity.setGroupName(gid);

		FriendEntity friend = UserInfoManager.getFriendEntityByUid(uid);
		if (friend != null) {
			if (friend.getUser_remark_name() != null
					&& !friend.getUser_remark_name().equals("")) {
				friendEntity.setUser_remark_name(friend
						.getUser_remark_name());
			}
		}

		if (entry.b() != null) {
			friendEntity.setUser_remark_name(entry.b());
		}

		if (presence.e() == b.b.a.c.p.available) {
			friendEntity.setAvailable(true);
		} else {
			friendEntity.setAvailable(false);
		}
		if (getInstance().getConnection() != null) {
			b.b.b.b.aq vcard = getUserInformation(uid);

			if (vcard.d() != null) {
				friendEntity
				.setUser_image_url(vcard.d());
			}

			String user_name = vcard.b();
			if (user_name != null && !user_name.equals("")) {
				friendEntity.setUser_name(vcard.b());
			}

			String user_detail = vcard.a("signature");

			if (user_detail != null) {
				friendEntity.setUser_detail(user_detail);
			}

			String sex = vcard.a("sex");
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

	public static FriendEntity updateEntryToFriendEntity(b.b.a.z roster,
			String uid) {
		FriendEntity friendEntity = null;
		if (roster != null) {
			b.b.a.ae entry = roster.b(uid);
			if (entry != null) {
				entry.e();
				if (entry.d() != b.b.a.c.y.none) {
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
			b.b.a.z roster) {
		HashMap<String, HashMap<String, FriendEntity>> list = new HashMap<String, HashMap<String, FriendEntity>>();
		HashMap<String, FriendEntity> mFriendList = new HashMap<String, FriendEntity>();
		HashMap<String, FriendEntity> mBlackList = new HashMap<String, FriendEntity>();
		if (roster != null) {

			Collection<b.b.a.ae> entries = roster.c();

			
			for (b.b.a.ae entry : entries) {

				b.b.a.c.x status = entry.e();
				b.b.a.c.y type = entry.d();

				if (status == null && type == b.b.a.c.y.to) {
					continue;
				} else {

					boolean isfrom = false;
					if (type == b.b.a.c.y.from && status != null
							&& status.equals(b.b.a.c.x.a)) {
						isfrom = true;
					}
					//类型空的时候按好友处理
					if (type == b.b.a.c.y.none) {
					}
					if (status != null && !isfrom) {
						continue;
					}
				}

				String uid = entry.a();
				FriendEntity friendEntity = new FriendEntity();
				friendEntity = entryToFriendEntity(roster, uid, entry);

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

	public static String getImageCacheName() {
		String name = UserConfig.getUserId()
				+ "_"
				+ new SimpleDateFormat("MMdd_hhmmss").format(new Date(System
						.currentTimeMillis())) + ".jpg";
		return name;
	}

	public static String getMediaCachePath() {
		String path = XmppConnectionManager.getFilePath() + "/"
				+ UserConfig.getUserId() + "/mediacache";
		return path;
	}

	public static String getMediaCacheName() {
		String name = UserConfig.getUserId()
				+ "_"
				+ new SimpleDateFormat("MMdd_HHmmss").format(new Date(System
						.currentTimeMillis())) + ".mp3";
		return name;
	}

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

	public static void setPresence(int status) {
		if (getInstance().getConnection() == null) {
			return;
		}
		switch (status) {
		case 0:{
			b.b.a.c.n presence = new b.b.a.c.n(b.b.a.c.p.available);
			getInstance().getConnection().a((b.b.a.c.l) presence);
		}
		break;
		case 1:{
			b.b.a.c.n presence = new b.b.a.c.n(b.b.a.c.p.available);
			presence.a(b.b.a.c.o.chat);
			getInstance().getConnection().a((b.b.a.c.l) presence);
		}
		break;
		case 2:{
			b.b.a.c.n presence = new b.b.a.c.n(b.b.a.c.p.available);
			presence.a(b.b.a.c.o.dnd);
			getInstance().getConnection().a((b.b.a.c.l) presence);
		}
		break;
		case 3:{
			b.b.a.c.n presence = new b.b.a.c.n(b.b.a.c.p.available);
			presence.a(b.b.a.c.o.away);
			getInstance().getConnection().a((b.b.a.c.l) presence);
		}
		break;
		case 4:{
			Iterator<?> iter = getInstance().getConnection().s().c()
					.iterator();
			while (iter.hasNext()) {
				b.b.a.ae esem = (b.b.a.ae) iter.next();
				b.b.a.c.n offlinePresence = new b.b.a.c.n(
						b.b.a.c.p.unavailable);
				offlinePresence.h("ID_NOT_AVAILABLE");
				offlinePresence.j(getInstance().getConnection().e());
				offlinePresence.i(esem.a());
				getInstance().getConnection().a((b.b.a.c.l) offlinePresence);
			}
			b.b.a.c.n offlinePresence = new b.b.a.c.n(b.b.a.c.p.unavailable);
			offlinePresence.h("ID_NOT_AVAILABLE");
			offlinePresence.j(getInstance().getConnection().e());
			offlinePresence.i(b.b.a.g.i.d(getInstance().getConnection().e()));
			getInstance().getConnection().a((b.b.a.c.l) offlinePresence);
		}
		break;
		case 5:{
			b.b.a.c.n offlinePresence = new b.b.a.c.n(b.b.a.c.p.unavailable);
			getInstance().getConnection().a((b.b.a.c.l) offlinePresence);
		}

		}
	}

	public static void nogressFriendRequest(String user, String msg) {
		b.b.a.c.n response = new b.b.a.c.n(b.b.a.c.p.unsubscribed);
		response.i(user + ServerRealmName);
		getInstance().getConnection().a((b.b.a.c.l) response);
	}

	public static void agressFriendRequest(String user) {
		b.b.a.c.n response = new b.b.a.c.n(b.b.a.c.p.subscribed);
		response.i(user + ServerRealmName);
		getInstance().getConnection().a((b.b.a.c.l) response);
	}
	public static void agressFriendRequest(String user,int process) {
		b.b.a.c.n response = new b.b.a.c.n(b.b.a.c.p.subscribed);
		response.i(user + ServerRealmName);
		response.a(process);
		getInstance().getConnection().a((b.b.a.c.l) response);
	}

	public static boolean removeUserGroup(b.b.a.z roster, String user,
			String nickName, String groupName) {
		try {
			roster.a(user, nickName, new String[] { groupName });
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean addUserGroup(b.b.a.z roster, String user,
			String nickName, String groupName) {
		try {
			roster.a(user, nickName, new String[] { groupName });
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean removeUser(b.b.a.z roster, String user,
			String nickName) {

		try {
			roster.a((b.b.a.ae) null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	public static boolean removeUser(b.b.a.z roster, String user) {
		try {
			// 删除用户
			roster.a(roster.b(user));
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
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean addUserWithHint(b.b.a.z roster, String user,
			String nickname, String hint) {
		try {
			if (hint != null) {
				roster.a(
						user + ServerRealmName, nickname,
						null, hint);
			} else {
				roster.a(
						user + ServerRealmName, nickname,
						null);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean addGroup(b.b.a.z roster, String groupName) {
		try {
			roster.a(groupName);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static List<b.b.a.af> getGroups(b.b.a.z roster) {
		List<b.b.a.af> groups = new ArrayList<b.b.a.af>();

		Iterator<?> rostGroups = roster.d().iterator();

		while (rostGroups.hasNext()) {
			b.b.a.af temp = (b.b.a.af) rostGroups.next();
			groups.add(temp);
		}

		return groups;
	}

	public static List<b.b.a.ae> getEntriesByGroup(b.b.a.z roster, String gid) {
		List<b.b.a.ae> entryList = new ArrayList<b.b.a.ae>();
		b.b.a.af group = roster.d(gid);
		Iterator<?> jiterator = group.c().iterator();
		while (jiterator.hasNext()) {
			b.b.a.ae entry = (b.b.a.ae) jiterator.next();
			entryList.add(entry);
		}

		return entryList;
	}

	public static boolean getUserOnlineStatue(b.b.a.z roster, String uid) {

		b.b.a.c.n presence = roster.e(uid);
		if (presence.e() == b.b.a.c.p.available) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean changePassword(String newPassword) {
		try {
			getInstance().getConnection().j().a(newPassword);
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

	public static int createUser(Context context, b.b.a.al connection,
			String uid, String email) {
		int result = 0;

		b.b.a.c.u reg = new b.b.a.c.u();
		reg.a(b.b.a.c.e.b);
		reg.i(connection
				.b());
		reg.c(uid);
		reg.d(email);
		reg.a("android", "geolo_createUser_android");

		b.b.a.p collector = connection
				.a(new b.b.a.b.a_2(
						new b.b.a.b.c(
								reg.n()),
								new b.b.a.b.d(
										b.b.a.c.d.class)));
		connection.a(reg);
		b.b.a.c.d response = (b.b.a.c.d) collector
				.a(b.b.a.ak.b());
		collector.a();

		if (response == null) {
			LogUitl.LogE("xmppMainRegiter", "No response from server.");
			result = 3;
		} else if (response.f() == b.b.a.c.e.d) {
			if (response.q().toString().equalsIgnoreCase("conflict(409)")) {
				LogUitl.LogE("xmppMainRegiter", "IQ.Type.ERROR: "
						+ response.q().toString());
				result = 4;
			} else {
				LogUitl.LogE("xmppMainRegiter", "IQ.Type.ERROR: "
						+ response.q().toString());
				result = 5;
			}
		} else if (response.f() == b.b.a.c.e.c) {
			result = 1;
		}

		return result;
	}

	public static boolean isMobileNumber(String userNumber) {
		if (TextUtils.isEmpty(userNumber)
				|| userNumber.length() != 11) {
			return false;
		}
		Pattern p = Pattern.compile("1+[3,4,5,7,8]+[0-9]{9}");
		Matcher m = p.matcher(userNumber);
		return m.matches();
	}

	public static int searchUser(String user) {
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
				b.b.b.d.d search = new b.b.b.d.d(getInstance().getConnection());

				b.b.b.b_2 searchForm = search.a("search."
						+ SERVERDOMAINNAME).d();

				searchForm.a("Username", true);
				searchForm.a("search", user);

				if (search.a(searchForm, "search."
						+ SERVERDOMAINNAME).a().hasNext()) {
					result = 1;
				}
			}

		} catch (Exception e) {
			if (e instanceof b.b.a.am) {
				result = 3;// exception
			}
		}
		return result;
	}

	public static b.b.b.b.aq getUserInformation(String uid) {

		b.b.b.b.aq vcard = new b.b.b.b.aq();
		try {
			if (getInstance().getConnection() != null) {
				if (getInstance().getConnection().g()) {
					b.b.a.d.d.a()
					.a("vCard", "vcard-temp",
							new b.b.b.c.n());
					vcard.a(getInstance().getConnection(), uid);

				}
			}

		} catch (Exception e) {
		}
		return vcard;

	}

	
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
					if (str.indexOf("type=\"error\"") >= 0) result = 0; 
					else if (str.indexOf("priority") >= 0 || str.indexOf("id=\"") >= 0) 
						result = 1; 
				} 
			}
 		}catch(Exception ex){ 
 			result = -1; 
 		} 
 		return (short)result; 
	} 

	public static void deleteAccount() {
		try {

			b.b.a.c.n offlinePresence = new b.b.a.c.n(
					b.b.a.c.p.unavailable);
			getInstance().getConnection().a((b.b.a.c.l) offlinePresence);
			getInstance().getConnection().m();
		} catch (Exception e) {
			if (getInstance().getConnection() != null) {
				getInstance().getConnection().m();
			}
		}
	}

	public static Bitmap getUserImage(b.b.a.al connection, String xmppAddress) {
		Bitmap bitmap = null;
		try {
			b.b.b.b.aq vcard = new b.b.b.b.aq();
			vcard.a(connection, xmppAddress);
			if (vcard == null || vcard.c() == null) {
				return null;
			}

			bitmap = BitmapFactory.decodeByteArray(vcard.c(), 0,
					vcard.c().length);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static String getUserMsgTableName(String userId) {
		userId = "n" + userId.split("@")[0];
		return userId;
	}

	public static ChatDataStore creatMsgList()
	{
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
			if(ChatDataStore.columnExists(mDB,"FriendsRquest","hint"))
			{
				mDB = SQLiteDatabase.openOrCreateDatabase(db, null);
				cds = new ChatDataStore(mDB);
			}else
			{
				if(ChatDataStore.tableExists(mDB,"FriendsRquest"))
				{
					mDB = SQLiteDatabase.openOrCreateDatabase(db, null);
					String sql = "alter table FriendsRquest add column hint varchar(256)";
					mDB.execSQL(sql);
				}
				mDB = SQLiteDatabase.openOrCreateDatabase(db, null);
				cds = new ChatDataStore(mDB);
			}	
		}
		return cds;
	}
	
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
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ tName
				+ "(chatID integer primary key,name varchar,date long," +
				"text varchar,isComMeg integer,type integer,recordName varchar," +
				"bitmap varchar,duration integer)";
		mDB.execSQL(sql);
	}
	
	
	public static void creatMsgListDB(SQLiteDatabase mDB)
	{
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
	
	public static void creatUserFile()
	{
		creatAppFile();
		//创建用户的缓存文件夹
		File userFile = new File(XmppConnectionManager.getFilePath() + "/"
				+ UserConfig.getUserId());
		if (!userFile.exists()) {
			userFile.mkdirs();
		}
	}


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
	
	public static b.b.a.c.n getOfflineRequest() {
		return new OfflinePresence(b.b.a.c.p.available, null, 0,
				b.b.a.c.o.available);
	}

	public static String getServerRealmName() {
		if (ServerRealmName==null||SERVERDOMAINNAME==null) {
			SERVERDOMAINNAME = getServerDomainname();
			ServerRealmName = "@"+SERVERDOMAINNAME;
			return ServerRealmName;
		}else{
			ServerRealmName = "@"+SERVERDOMAINNAME;
			return ServerRealmName;

		}


	}


	public static void receiveOffLineMessage(b.b.a.c.f offmsg,Context context) {

		String jid = offmsg.p().substring(0,
				offmsg.p().indexOf("/"));
		UserMsgListEntity msgListEntity = null;
		if (offmsg.j() == null) {
			msgListEntity = new UserMsgListEntity(jid, offmsg.e(),
					offmsg.c(), false);
			msgListEntity.setUser_msg_type(0);
		} else {
			if (offmsg.j().equals("mp3")) {
				msgListEntity = new UserMsgListEntity(jid, "语音消息",
						offmsg.c(), false);

				msgListEntity.setUser_msg_type(2);
			} else if (offmsg.j().equals("location")) {
				msgListEntity = new UserMsgListEntity(jid, "[位置消息]",
						offmsg.c(), false);

				msgListEntity.setUser_msg_type(3);
			} else {
				msgListEntity = new UserMsgListEntity(jid, "[图片]",
						offmsg.c(), false);

				msgListEntity.setUser_msg_type(1);
			}
		}
		saveMsgToDB(context,msgListEntity,offmsg);
		ChatDataStore cds;
		cds = creatMsgList();
		UserMsgListEntity uml = UserInfoManager.getUserMsgbyName(msgListEntity.getUser_id());
		if (uml != null) {
			uml.updata(msgListEntity.getUser_msg(),
					offmsg.c());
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

	public static ChatMsgEntity saveMsgToDB(Context context,UserMsgListEntity msgEntity,b.b.a.c.f offmsg) {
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
				Bitmap imageBitmap = ImageUtil.stringtobimap(offmsg
						.f());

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

					String downVoicFileCache = XmppConnectionManager
							.getFilePath()
							+ "/"
							+ UserConfig.getUserId()
							+ "/mediacache" + "/ydh_"
							+ new SimpleDateFormat("yyyyMMdd_hhmmss")
					.format(new Date(System.currentTimeMillis()))
					+ ".mp3";

					ImageUtil.decoderBase64File(
							offmsg.f(),
							downVoicFileCache);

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
						offmsg.f(), true);

				cds.insertChatMsg(cme,
						msgEntity.getUser_id());
				
			}
		}
		return cme;
	}
}
