/*
 * Shows a confirm dialog as soon as it is constructed and acts by type when the user confirms.
 * Depending on type, it clears local chat stores or image caches, sends a friend or blacklist
 * request, sends an XMPP greeting, or sends a plain message code to the caller's Handler.
 * Background work runs on new threads and reports back through that Handler or a toast. Which
 * constructor was used decides whether order types are remapped, and only type 9 sends anything on
 * cancel.
 */
package com.zalnetia.weile.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.entity.FriendEntity;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.im.IMRequestHelper;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.system.FileUtil;

import org.jivesoftware.smack.Connection;

import java.util.List;

/**
 * 确认对话框：构造时即显示，按"确定"后按类型做事或给调用方的 Handler 发消息。
 * <ul>
 * <li>1 清空聊天记录，完成后发 1；2 清除缓存，完成后发 0；15 确认退出，发 0</li>
 * <li>3/5 删除好友，4/6 加入黑名单，7/8 移出黑名单（对象为 id 或 list 中 position 处的好友），结果以提示显示</li>
 * <li>9 保存资料：确定发 7，取消发 8；10、11 发 5；12 删除优惠券，发 907；20 发 3</li>
 * <li>订单（无标题的构造）：17 取消订单发 11，16 确认收货发 12，18 付款发 13，21 申请退单发 14，22 取消退单发 15</li>
 * <li>其他类型（及带标题的构造中的 21）发送与类型相同的消息号</li>
 * <li>TYPE_SEND_GREET 经 XMPP 向 id 对应的用户发一条打招呼消息</li>
 * </ul>
 */
public class UIDailogTipUitl {

	public static final int TYPE_SEND_GREET = 100;
	/** 打招呼消息的内容 */
	public static final String GREET_TEXT = "你好，很高兴认识你！";

	private final Context context;
	private final int type;
	private final Handler handler;
	/**
	 * True only for the constructor that takes a title. Order types 16 to 22 are remapped only
	 * when this is false.
	 */
	private final boolean titled;
	/**
	 * Friend user id for the friend actions and the greeting. When it is null, those types do
	 * nothing on confirm.
	 */
	private String targetId;
	/**
	 * Null when showing the dialog failed, which also makes setTitleSpace a no-op.
	 */
	private AlertDialog dialog;

	public UIDailogTipUitl(Context context, String msg, int type, Handler handler) {
		this(context, "提示", msg, type, handler, false);
	}

	public UIDailogTipUitl(Context context, String title, String msg, int type, Handler handler) {
		this(context, title, msg, type, handler, true);
	}

	public UIDailogTipUitl(Context context, String msg, int type, Handler handler, String id) {
		this(context, "提示", msg, type, handler, false, id);
	}

	public UIDailogTipUitl(Context context, String msg, int type, Handler handler, List<FriendEntity> list,
			int position) {
		// An out-of-range position or a null entry gives a null id rather than throwing.
		this(context, "提示", msg, type, handler, false, idAt(list, position));
	}

	private UIDailogTipUitl(Context context, String title, String msg, int type, Handler handler, boolean titled) {
		this(context, title, msg, type, handler, titled, null);
	}

	private UIDailogTipUitl(Context context, String title, String msg, int type, Handler handler, boolean titled,
			String id) {
		this.context = context;
		this.type = type;
		this.handler = handler;
		this.titled = titled;
		this.targetId = id;
		// The dialog is shown from inside the constructor, so construction must happen on the UI
		// thread.
		show(title, msg);
	}

	private static String idAt(List<FriendEntity> list, int position) {
		if (list == null || position < 0 || position >= list.size() || list.get(position) == null) {
			return null;
		}
		return list.get(position).getUser_id();
	}

	private void show(String title, String msg) {
		try {
			dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							onConfirm();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							onCancel();
						}
					}).create();
			dialog.show();
		} catch (RuntimeException e) {
			// 页面已关闭，不能显示窗口
			LogUitl.LogE("UIDailogTipUitl", "show failed: " + e.getMessage());
			dialog = null;
		}
	}

	/** 正文的行距：add 为额外间距（像素），mult 为倍数 */
	public void setTitleSpace(float add, int mult) {
		if (dialog == null) {
			return;
		}
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		if (message != null) {
			// mult is an int widened to float, so only whole multipliers are possible: (4, 1) adds
			// 4 px to normal spacing.
			message.setLineSpacing(add, mult);
		}
	}

	private void send(int what) {
		// Without a Handler, message-only types still close the dialog but notify no one.
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	private void onCancel() {
		if (type == 9) {
			send(8);
		}
	}

	private void onConfirm() {
		// Types with one fixed meaning are handled first and return, so they never reach the
		// fallback send.
		switch (type) {
		case 1:
			clearChatRecords();
			return;
		case 2:
			clearCache();
			return;
		case 3:
		case 5:
			friendAction(3);
			return;
		case 4:
		case 6:
			friendAction(4);
			return;
		case 7:
		case 8:
			friendAction(8);
			return;
		case 9:
			send(7);
			return;
		case 10:
		case 11:
			send(5);
			return;
		case 12:
			send(907);
			return;
		case 15:
			send(0);
			return;
		case 20:
			send(3);
			return;
		case TYPE_SEND_GREET:
			sendGreet();
			return;
		default:
			break;
		}
		// Order codes are remapped only for untitled dialogs. An untitled 17 sends 11, while a
		// titled 17 falls through and sends 17.
		if (!titled) {
			switch (type) {
			case 16:
				send(12);
				return;
			case 17:
				send(11);
				return;
			case 18:
				send(13);
				return;
			case 21:
				send(14);
				return;
			case 22:
				send(15);
				return;
			default:
				break;
			}
		}
		// Any unmatched type, such as 14, is sent as its own code.
		send(type);
	}

	/** 删除本地的会话与聊天记录库，清空内存中的会话列表 */
	private void clearChatRecords() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Message 1 is sent only after the message databases are cleared and the in-memory
				// sessions and unread count are reset.
				CachePaths.clearMessageDbs();
				UserInformation info = UserInfoManager.getUserInfo();
				info.userMsgDataList_map.clear();
				info.userMsgDataList_stack.clearAll();
				info.noReadMsg_num = 0;
				send(1);
			}
		}).start();
	}

	/** 清除图片的内存与磁盘缓存 */
	private void clearCache() {
		// The image loader's cache is cleared on the calling thread and the cache directory on a
		// worker thread. Message 0 is sent after the delete returns.
		ImageLoaderHelper.clearCache();
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileUtil.delele(CachePaths.imageCacheDir());
				send(0);
			}
		}).start();
	}

	/** action：3 删除好友，4 加入黑名单，8 移出黑名单 */
	private void friendAction(int action) {
		if (targetId == null) {
			return;
		}
		// Results arrive on a main-looper Handler that shows a toast. 701, 603 and 605 are success
		// codes. Any other code shows msg.obj if it is a String, and a generic failure text
		// otherwise.
		final Handler result = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				String text;
				switch (msg.what) {
				case 701:
					text = "删除成功";
					break;
				case 603:
					text = "已加入黑名单";
					break;
				case 605:
					text = "已移出黑名单";
					break;
				default:
					text = msg.obj instanceof String ? (String) msg.obj : "操作失败";
					break;
				}
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		};
		String memberId = UserInfoManager.getUserInfo().memberId;
		// Any action other than 3 or 4 removes from the blacklist, so 8 is simply the remaining
		// case.
		if (action == 3) {
			IMRequestHelper.deleteFriend(memberId, targetId, result);
		} else if (action == 4) {
			IMRequestHelper.addToBlackList(memberId, targetId, result);
		} else {
			IMRequestHelper.removeFromBlackList(memberId, targetId, result);
		}
	}

	/** 经 XMPP 给 targetId 发打招呼消息 */
	private void sendGreet() {
		if (targetId == null) {
			return;
		}
		// The JID is the target id with the server realm name appended.
		final String jid = targetId + XmppConnectionManager.getServerRealmName();
		final Handler result = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				try {
					Connection connection = XmppConnectionManager.getInstance().getConnection();
					// Any exception while getting the connection, creating the chat or sending the
					// message counts as a failed greeting.
					connection.getChatManager().createChat(jid, null).sendMessage(GREET_TEXT);
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
					ok = false;
				}
				final boolean sent = ok;
				// The toast is posted to the main looper because the send ran on a worker thread.
				result.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, sent ? "打招呼成功" : "打招呼失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}
}
