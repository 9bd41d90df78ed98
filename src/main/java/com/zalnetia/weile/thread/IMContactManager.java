/*
 * Handles XMPP subscription presences on one background thread that the constructor starts.
 * startOperate stores the roster and queues the presence. The worker reads the presence type and
 * the sender's roster entry type, then does one of several things: accepts a request
 * automatically, records a pending request, lowers the request prompt count, or removes a friend.
 * Results reach the UI through broadcasts and, for new requests when hints are on, a status bar
 * notification. stopThread stops the loop by clearing the flag, emptying the queue and
 * interrupting the worker.
 */
package com.zalnetia.weile.thread;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.AddFriend;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.FriendEntity;
import com.zalnetia.weile.entity.IM_Friend;
import com.zalnetia.weile.entity.FriendRequestEntity;
import com.zalnetia.weile.system.SystemVal;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.XmppConnectionManager;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.VCard;

public class IMContactManager {
	private Context context;
	private Thread thread;
	private BlockingQueue<Presence> bq;
	private volatile boolean flag = true;
	private NotificationManager notificationManager;
	private Roster roster;

	public IMContactManager(Context context,
			NotificationManager notificationManager) {
		this.context = context;
		this.notificationManager = notificationManager;
		bq = new ArrayBlockingQueue<Presence>(10);
		thread = new Thread(runnable);
		thread.start();

	}

	/**
	 * 添加一个任务
	 * 
	 * @param presence
	 */
	public void startOperate(Presence presence, final Roster roster) {
		// The roster is stored, and a presence queued, only when the roster is non-null.
		// The worker reads whichever roster was stored last.
		if (roster != null) {
			this.roster = roster;
			try {
				// Blocks while ten presences are already waiting.
				bq.put(presence);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private Runnable runnable = new Runnable() {
		public void run() {
			while (flag) {
				try {
					if (bq == null)
						bq = new ArrayBlockingQueue<Presence>(10);
						// take blocks until a presence arrives or stopThread interrupts the
						// thread.
						Presence presence = bq.take();
						String type = presence.getType().toString();
						String entryType = "";
						// entryType stays empty when the sender has no roster entry. An empty type
						// sends a subscribe to the pending-request branch and makes the other two
						// handlers do nothing.
						RosterEntry  rosterEntry = roster.getEntry(presence.getFrom());
						if(rosterEntry!=null)
							entryType = rosterEntry.getType().toString();
						// Any other presence type, such as available, is taken off the queue and
						// ignored.
						if ("subscribe".equals(type)) {// 添加好友时,收到的类型
							LogUitl.SystemOut("收到============================subscribe=========="+entryType);
							receiveFriendRequest(presence,entryType);
						} else if ("subscribed".equals(type)) { // 同意添加好友时返回是subscribed类型
							LogUitl.SystemOut("收到============================subscribed====================="+entryType);
							receiveAgreeFriendRequest(presence,entryType);
						} else if ("unsubscribed".equals(type)) {// 拒绝添加好友时的消息
							receiveUnAgreeFriendRequest(presence,entryType);
						}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * A request from a roster entry of type "to" is accepted at once. The request is approved, the
	 * sender's vCard supplies the nickname and avatar hash for a new friend entry, and the request
	 * status becomes 1. Any other request is stored with status 0 and its verify message, and the
	 * prompt count is raised unless AddFriend is the current activity.
	 */
	private void receiveFriendRequest(Presence presence,String entryType) {
		System.out.println( presence.getFrom().split("@")[0] + "    " + entryType);
		// 保存到我的好友列表中
		if ("to".equals(entryType)) {
				try {
					// Passes only the part before '@', so "bob@host/res" gives "bob".
					XmppConnectionManager.agressFriendRequest(presence
							.getFrom().split("@")[0]);
					String uid = presence.getFrom().split("/")[0];
					VCard vcard = XmppConnectionManager.getUserInformation(uid);
					String avatar = vcard.getAvatarHash();
					// The key is the full from address, resource included, unlike the bare uid
					// used for the vCard lookup.
					UserInfoManager.getUserInfo().friendList_map.put(presence
							.getFrom(), new IM_Friend(presence.getFrom(),
							vcard.getNickName(), avatar, null, true));
					UserInfoManager.updateFriendRequestStatus(
									presence.getFrom(), 1,
									presence.getStatus(),
											DateUtil.getCurrentTimeForLong());
					friendRequestListNotify();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		else if(presence.getFrom()!= null){
			LogUitl.SystemOut("收到========验证消息"+presence.getStatus());
			// A user viewing AddFriend gets only the list refresh below, with no count increase or
			// notification.
			if(!(WeiLeApplication.weiLeCtx.activityManager.currentActivity()instanceof AddFriend)){
				friendRequestNumsNotify();
			}
			FriendRequestEntity fre = new FriendRequestEntity(presence
					.getFrom(), DateUtil.getCurrentTimeForLong(),
					0);
			fre.setVerifyMsg(presence.getStatus());
			UserInfoManager.addFriendRequest(fre);
			friendRequestListNotify();
		}
	}
	// 发送广播更新好友请求列表
	private void friendRequestListNotify(){
		Intent intent = new Intent();
		intent.setAction("com.zalnetia.weile.UpdateFriendRequsetList");
		context.sendBroadcast(intent);
	}
	
	// 发送广播更新好友请求提示数目，并发送状态栏通知
	private void friendRequestNumsNotify(){
		// A negative count is left unchanged rather than incremented; a count of 0 becomes 1.
		if (UserInfoManager.getUserInfo().friendPromptNum >= 0)
			UserInfoManager.getUserInfo().friendPromptNum++;
		Intent intent = new Intent();
		intent.setAction("com.zalnetia.weile.UpdateFriendRequsetPrompt");
		intent.putExtra("type", 1);
		context.sendBroadcast(intent);
		if (SystemVal.getIsHint()) {
			// Opens AddFriend when tapped; request code 0 with FLAG_UPDATE_CURRENT reuses the same
			// PendingIntent.
			PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(
					context, AddFriend.class),
					PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification(R.drawable.v89_news,
					"好友请求", System.currentTimeMillis());
			if (new File(XmppConnectionManager.getFilePath() + "/system.wav")
					.exists()) {
				notification.sound = Uri.fromFile(new File(XmppConnectionManager
						.getFilePath()
						+ "/system.wav"));
			} else
				notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.setLatestEventInfo(context, "微乐消息", "好友请求", pi);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// The fixed id 1 means repeated requests replace a single notification.
			notificationManager.notify(1, notification);
		}
	}

	/**
	 * Only a "both" entry, a mutual subscription, lowers the prompt count, clamped at 0: a count
	 * of 0 drops to -1 and is reset to 0. A "to" entry does nothing.
	 */
	private void receiveAgreeFriendRequest(Presence presence,String entryType) {
		System.out.println( presence.getFrom().split("@")[0] + "    " + entryType);
		// 减少好友请求提示数目
		if (("both").equals(entryType)) {
				UserInfoManager.getUserInfo().friendPromptNum--;
				if (UserInfoManager.getUserInfo().friendPromptNum <= 0)
					UserInfoManager.getUserInfo().friendPromptNum = 0;			
		}
		
		else if(("to").equals(entryType)){
			
		}
	}
	/**
	 * With entry type "none", the request status becomes 2, the friend is removed, and the bare
	 * uid is broadcast with Type 2 to the request list. With "to", the friend is only removed.
	 */
	private void receiveUnAgreeFriendRequest(Presence presence,String entryType){
		if(("none").equals(entryType)){
			String uid = presence.getFrom().split("/")[0];
			UserInfoManager.updateFriendRequestStatus(uid, 2,
						DateUtil.getCurrentTimeForLong());		
			//处理删除好友
			UserInfoManager.removeUserByFriendList(uid);
			Intent intent = new Intent();
			intent.setAction("com.zalnetia.weile.UpdateFriendRequsetList");
			intent.setPackage(context.getPackageName());
			intent.putExtra("Type",2);
			intent.putExtra("user_name", uid); // 发送好友id
			context.sendBroadcast(intent);
		}
		else if("to".equals(entryType)){
			//处理删除好友
			UserInfoManager.removeUserByFriendList(presence.getFrom().split("/")[0]);
		}
	}

	/**
	 * 结束线程
	 */
	public void stopThread() {
		// Clearing the queue discards waiting presences; the interrupt wakes a worker blocked in
		// take so it can see the cleared flag.
		flag = false;
		if (bq != null)
			bq.clear();
		if (thread != null)
			thread.interrupt();
	}
}
