package com.zalnetia.weile.im.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zalnetia.weile.entity.IM_MessageListItem;

import java.util.List;

/**
 * 消息列表: one row per conversation (a friend's or a discussion's id, i.e. the item's
 * sourceFromId) in table messageList of messageList.db, holding the latest message as JSON and
 * the number of unread messages.
 */
public class MessageListDb {

	private static final StoreTable DB = new StoreTable("messageList.db", "messageList", "sourceId",
			"sourceId varchar primary key, time varchar, unread integer, item varchar") {
		/** loadAll's rows: the item with its unread number as count */
		Object row(Cursor cursor, Class<?> type) {
			IM_MessageListItem item = (IM_MessageListItem) super.row(cursor, type);
			if (item != null) {
				item.setCount(cursor.getInt(1));
			}
			return item;
		}
	};

	/**
	 * Stores the item as its conversation's latest message and adds count to the unread number
	 * (0 for a message the user sent).
	 */
	public static boolean addCount(IM_MessageListItem item, int count) {
		if (item == null || TextUtils.isEmpty(item.getSourceFromId())) {
			return false;
		}
		String sourceId = item.getSourceFromId();
		int unread = DB.queryInt(Integer.MIN_VALUE,
				"select unread from messageList where sourceId = ?", sourceId);
		boolean exists = unread != Integer.MIN_VALUE;
		ContentValues values = DB.values(sourceId, item.getTime(), item);
		values.put("unread", (exists ? unread : 0) + count);
		return exists ? DB.update(values, sourceId) > 0 : DB.insert(values);
	}

	/**
	 * 设置会话的未读数
	 */
	public static boolean setCount(String sourceId, int count) {
		ContentValues values = new ContentValues();
		values.put("unread", count);
		return DB.update(values, sourceId) > 0;
	}

	/**
	 * 会话的未读数, -1 when the conversation is not in the list.
	 */
	public static int getUnreadCount(String sourceId) {
		return DB.queryInt(-1, "select unread from messageList where sourceId = ?", sourceId);
	}

	/**
	 * 全部会话的未读数之和
	 */
	public static int getTotalCount() {
		return DB.queryInt(0, "select sum(unread) from messageList");
	}

	/**
	 * 从消息列表删除该会话
	 */
	public static boolean deleteConversation(String sourceId) {
		return DB.delete(sourceId, null) > 0;
	}

	public static boolean deleteItem(String sourceId) {
		return deleteConversation(sourceId);
	}

	/**
	 * 全部会话, newest first, each with its unread number as count.
	 */
	public static List<IM_MessageListItem> loadAll() {
		return DB.list(IM_MessageListItem.class,
				"select item, unread from messageList order by cast(time as integer) desc");
	}
}
