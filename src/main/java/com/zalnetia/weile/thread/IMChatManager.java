/*
 * Processes incoming chat messages on one background thread that the constructor starts. Callers
 * pass messages to startOperate, which puts them on a bounded queue. The worker takes each
 * message, builds a conversation-list entry, saves it, and updates the conversation map and stack
 * that UserInfoManager shares. It then either broadcasts the saved message to a chat screen open
 * for the same sender, or raises an unread-count broadcast and, when hints are enabled, a status
 * bar notification. stopThread ends the loop by clearing the flag and interrupting the worker.
 */
package com.zalnetia.weile.thread;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.ChatActivity;
import com.zalnetia.weile.db.DataHelper;
import com.zalnetia.weile.entity.ChatMsgEntity;
import com.zalnetia.weile.entity.UserMsgListEntity;
import com.zalnetia.weile.service.ChatNotifier;
import com.zalnetia.weile.system.SystemVal;
import com.zalnetia.weile.utils.CollectionManager;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.XmppConnectionManager;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.jivesoftware.smack.packet.Message;

public class IMChatManager {
	private Context context;
	private Thread thread;
	private BlockingQueue<Message> bq;
	boolean isNowChatting = false;
	/**
	 * These values are compared against XmppConnectionManager.messageType to choose the preview
	 * text and the user_msg_type code: image gives 1, sound 2 and location 3, while plain text,
	 * whose type is null, gives 0.
	 */
	private static final String MsgType_Image = "png";
	private static final String MsgType_Sound = "mp3";
	private static final String MsgType_Location = "location";
	/**
	 * Volatile so the worker sees the write from stopThread; the loop rechecks it after each
	 * message or interrupt.
	 */
	private volatile boolean flag = true;
	private NotificationManager notificationManager;

	public IMChatManager(Context context,
			NotificationManager notificationManager) {
		this.context = context;
		this.notificationManager = notificationManager;
		// With a capacity of 10, startOperate blocks the caller once ten messages are waiting
		// unprocessed.
		bq = new ArrayBlockingQueue<Message>(10);
		thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * 添加一个任务
	 * 
	 * @param message
	 */
	public void startOperate(Message message) {
		try {
			// put blocks while the queue is full; if the caller is interrupted while waiting, the
			// message is dropped after the stack trace is printed.
			bq.put(message);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private Runnable runnable = new Runnable() {

		public void run() {
			while (flag) {
				try {
					if (bq == null)
						bq = new ArrayBlockingQueue<Message>(10);
					// take blocks until a message arrives; the interrupt from stopThread breaks it
					// out so the loop can see the cleared flag.
					Message message = bq.take();
					if (message != null) {
						// Messages with a null body or the literal text "null" are skipped
						// entirely, with no save, broadcast or notification.
						if ((message.getBody() != null)
								&& (!message.getBody().equals("null"))) {
							// Strips the resource part of the sender, so "a@host/phone" becomes
							// "a@host" and each contact maps to a single list entry.
							String uid = message.getFrom().split("/")[0];
							UserMsgListEntity umle = null;
							String myMsgType = XmppConnectionManager.messageType(message);
							if (myMsgType == null) {
								umle = new UserMsgListEntity(uid,
										message.getBody(),
										XmppConnectionManager.messageDate(message), false);
								umle.setUser_msg_type(0);
							} else {
								if (myMsgType.equals(MsgType_Image)) {
									umle = new UserMsgListEntity(uid,
											"[图片]",
											XmppConnectionManager.messageDate(message), false);
									umle.setUser_msg_type(1);
								} else if (myMsgType.equals(MsgType_Sound)) {
									umle = new UserMsgListEntity(uid,
											"[语音]",
											XmppConnectionManager.messageDate(message), false);
									umle.setUser_msg_type(2);
								} else if (myMsgType.equals(MsgType_Location)) {
									umle = new UserMsgListEntity(uid,
											"[位置]",
											XmppConnectionManager.messageDate(message), false);
									umle.setUser_msg_type(3);
								}
							}
							// Saves the message and returns the entity that is later broadcast to
							// an open chat screen.
							ChatMsgEntity cme = XmppConnectionManager.saveMsgToDB(context,umle,message);
							UserMsgListEntity user = UserInfoManager
									.getUserMsgbyName(umle.getUser_id());
							DataHelper MsgdbHelper = XmppConnectionManager
									.creatMsgList();
							// An existing entry is updated and moved to the top of the stack; a
							// new sender gets an entry with one unread message, which is put into
							// the map and the stack and then saved.
							if (user != null) {
								// While any chat screen is open, whichever user it shows, the
								// unread count is reset to 0 through updata2 and updateMsg2;
								// otherwise updata and updateMsg are used.
								if (UserInfoManager.getUserInfo().ischatting) {
									umle.setNew_msg_num(0);
									user.updata2(umle.getUser_msg(), XmppConnectionManager.messageDate(message), false);
									user.setNew_msg_num(0);
									MsgdbHelper.updateMsg2(user);
								} else {
									user.updata(umle.getUser_msg(), XmppConnectionManager.messageDate(message));
									MsgdbHelper.updateMsg(user);
								}

								// Set after the database update, so the in-memory entry carries
								// the current time as its list date.
								user
										.setUser_msg_date(DateUtil
												.getCurrentTimeForLong());
								UserInfoManager.getUserInfo().userMsgDataList_stack
										.addElementToTop(user);
								UserInfoManager.getUserInfo().userMsgDataList_map
										.put(umle.getUser_id(), user);
							} else {
								umle.setNew_msg_num(1);
								umle
										.setUser_msg_date(DateUtil
												.getCurrentTimeForLong());
								UserInfoManager.getUserInfo().userMsgDataList_map
										.put(umle.getUser_id(), umle);
								UserInfoManager.getUserInfo().userMsgDataList_stack
										.addElementToTop(umle);
								MsgdbHelper.SaveMsg(umle);
							}
							// Hands the whole map to CollectionManager with the MsgList type after
							// every message.
							CollectionManager.collectinMap(
									UserInfoManager.getUserInfo().userMsgDataList_map,
									CollectionManager.CollectionType.MsgList);
							// A helper is obtained from creatMsgList for each message and closed
							// here before the next one.
							MsgdbHelper.Close();
							// The chat screen is refreshed only when it is open for this same
							// sender; every other case goes through sendNotification.
							if (UserInfoManager.getUserInfo().ischatting) {
								if (UserInfoManager.getUserInfo().current_chatUser
										.equals(umle.getUser_id())) {
									//更新聊天页面消息内容
									Intent intent = new Intent();
									intent
											.setAction("com.zalnetia.weile.UpdateChattingMsg");
									intent.setPackage(context.getPackageName());
									intent.putExtra("content",cme);
									context.sendBroadcast(intent);

								} else {
									sendNotification(umle);
								}
							} else {
								sendNotification(umle);
							}
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Increments the shared unread total and broadcasts it to the message list, then builds a
	 * notification only when SystemVal.getIsHint() is true. The title prefers the friend's remark
	 * name, then the user name; non-friends and blank names fall back to
	 * StringUtils.getUidAndHide.
	 */
	private void sendNotification(UserMsgListEntity cd) {
		UserInfoManager.getUserInfo().noReadMsg_num++;
		// 发送广播消息列表页面消息数目
		Intent intent = new Intent();
		intent.setAction("com.zalnetia.weile.UpdateNoReadChatMsgNum");
		intent.putExtra("type", 1);
		context.sendBroadcast(intent);
		// 发送手机状态栏消息通知
		if (SystemVal.getIsHint()) {
			String userName_str;
			if(UserInfoManager.judegeUserIsFriend(cd.getUser_id()))
			{
				// 通知栏上的顶部文字
				if (UserInfoManager.getFriendEntityByUid(cd.getUser_id())
						.getUser_remark_name() == null) {
					userName_str = UserInfoManager.getFriendEntityByUid(
							cd.getUser_id()).getUser_name();
				} else {
					userName_str = UserInfoManager.getFriendEntityByUid(
							cd.getUser_id()).getUser_remark_name();
				}
			}
			else 
				userName_str = StringUtils.getUidAndHide(cd.getUser_id());
			if (userName_str == null || userName_str.trim().equals(""))
				userName_str = StringUtils.getUidAndHide(cd.getUser_id());
			Intent chatIntent = new Intent(context, ChatActivity.class);
			chatIntent.setAction(Intent.ACTION_MAIN);
			chatIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			chatIntent.putExtra("user_name", userName_str);
			chatIntent.putExtra("user_id", cd.getUser_id());
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
			// replaced with those of the latest sender.
			PendingIntent pi = PendingIntent.getActivity(context, 0, chatIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification(R.drawable.v89_news,
					"来自 " + userName_str + " 的消息", System
							.currentTimeMillis());
			// A custom sound file in the app's file directory is used when it exists; otherwise
			// the default system sound is used.
			if (new File(XmppConnectionManager.getFilePath() + "/classic2.mp3")
					.exists()) {
				notification.sound = Uri.fromFile(new File(XmppConnectionManager
						.getFilePath()
						+ "/classic2.mp3"));
			} else
				notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.icon = R.drawable.logo;
			// Assigned rather than ORed, so FLAG_AUTO_CANCEL is the only flag set.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(context, "来自   " + userName_str
					+ "   的消息", cd.getUser_msg(), pi);
			// A single fixed id means each new message replaces the previous notification instead
			// of adding another.
			notificationManager.notify(ChatNotifier.NOTIFICATION_ID, notification);
		}
	}

	/**
	 * 结束线程
	 */
	public void stopThread() {
		// Clearing the queue drops messages not yet taken; a message already being handled still
		// finishes before the flag is checked.
		flag = false;
		if (bq != null)
			bq.clear();
		thread.interrupt();
	}
}
