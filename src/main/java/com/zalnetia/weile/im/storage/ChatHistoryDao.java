package com.zalnetia.weile.im.storage;

import android.text.TextUtils;

import com.zalnetia.weile.entity.IM_ChatItem;

import java.util.List;

/**
 * 单聊聊天记录: the current user's chat messages with each friend, kept in table chatHistory of
 * chatMsg.db. Each row holds the friend id, the message time and the message itself as JSON.
 */
public class ChatHistoryDao {

	private static final StoreTable DB = new StoreTable("chatMsg.db", "chatHistory", "friendId",
			"id integer primary key autoincrement, friendId varchar, time varchar, item varchar");

	/**
	 * 保存一条和某人的聊天记录
	 */
	public static boolean insertMessage(IM_ChatItem item, String friendId) {
		return item != null && !TextUtils.isEmpty(friendId)
				&& DB.insert(DB.values(friendId, item.getTime(), item));
	}

	public static boolean saveChatItem(IM_ChatItem item, String friendId) {
		return insertMessage(item, friendId);
	}

	/**
	 * 分页读取聊天记录. Page 1 holds the newest pageSize messages; each page is returned oldest
	 * first, so an older page can be put in front of the one shown.
	 */
	public static List<IM_ChatItem> loadHistory(String friendId, int pageSize, int pageIndex) {
		return DB.page(IM_ChatItem.class, friendId, pageSize, pageIndex);
	}

	/**
	 * 删除和某人的一条聊天记录 (matched by its time); true when a row was removed.
	 */
	public static boolean deleteMessage(Object time, String friendId) {
		return DB.delete(friendId, time) > 0;
	}

	/**
	 * 删除和某人的全部聊天记录
	 */
	public static boolean deleteHistory(String friendId) {
		return DB.delete(friendId, null) >= 0;
	}
}
