package com.zalnetia.weile.activity;

import com.zalnetia.weile.db.ChatDataStore;
import com.zalnetia.weile.entity.UserMsgListEntity;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.XmppConnectionManager;
import com.zalnetia.weile.view.SimpleListDialog;

/**
 * The long-press menu of a conversation in the message list: 0 删除消息 (the entry), 1 删除聊天记录
 * (the entry and its chat history), 2 清空消息 (every entry). Unread counts of removed entries are
 * taken off the total, and the list is shown again.
 */
class ItemMenuListener implements SimpleListDialog.onSimpleListItemClickListener {

	private final ChatMessageListActivity activity;
	private final int position;

	ItemMenuListener(ChatMessageListActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onItemClick(int which) {
		if (position < 0 || position >= activity.msgManager.getStackSize()) {
			return;
		}
		UserMsgListEntity entity = activity.msgManager.get(position);
		String uid = entity.getUser_id();
		ChatDataStore msgList = XmppConnectionManager.creatMsgList();
		switch (which) {
		case 0:
			dropUnread(entity);
			msgList.DelUserMsgListItem(uid);
			break;
		case 1:
			dropUnread(entity);
			msgList.DelUserMsgListItem(uid);
			ChatDataStore chat = XmppConnectionManager.creatChatDB(uid);
			chat.dropUserMsgTable(uid);
			chat.close();
			break;
		case 2:
			for (UserMsgListEntity each : UserInfoManager.getUserInfo().getUserMsgList()) {
				dropUnread(each);
			}
			msgList.DelUserMsgList();
			break;
		default:
			break;
		}
		msgList.close();
		activity.userMsgs = UserInfoManager.getUserInfo().getUserMsgList();
		activity.refreshList(activity.userMsgs, false);
	}

	private static void dropUnread(UserMsgListEntity entity) {
		int left = UserInfoManager.getUserInfo().noReadMsg_num - entity.getNew_msg_num();
		UserInfoManager.getUserInfo().noReadMsg_num = left < 0 ? 0 : left;
	}
}
