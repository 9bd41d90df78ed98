package com.zalnetia.weile.im.storage;

import android.text.TextUtils;

import com.zalnetia.weile.entity.IM_DiscussionMsgItem;

import java.util.List;

/**
 * 讨论组聊天记录, kept in table discussionMsg of discussionMsg.db: the discussion id, the message
 * time and the message as JSON.
 */
public class ChatRecordChecker {

	private static final StoreTable DB = new StoreTable("discussionMsg.db", "discussionMsg",
			"discussionId",
			"id integer primary key autoincrement, discussionId varchar, time varchar, item varchar");

	/**
	 * 保存一条讨论组消息
	 */
	public static boolean saveMessage(IM_DiscussionMsgItem item) {
		return item != null && !TextUtils.isEmpty(item.getDiscussionId())
				&& DB.insert(DB.values(item.getDiscussionId(), item.getTime(), item));
	}

	/**
	 * 分页读取讨论组消息: page 1 is the newest pageSize messages, each page oldest first.
	 */
	public static List<IM_DiscussionMsgItem> queryMessages(String discussionId, int pageSize,
			int pageIndex) {
		return DB.page(IM_DiscussionMsgItem.class, discussionId, pageSize, pageIndex);
	}

	/**
	 * 该讨论组是否有聊天记录
	 */
	public static boolean hasChatRecord(String discussionId) {
		return !TextUtils.isEmpty(discussionId) && DB.queryInt(0,
				"select count(*) from discussionMsg where discussionId = ?", discussionId) > 0;
	}

	/**
	 * 删除讨论组的一条消息 (matched by its time); true when a row was removed.
	 */
	public static boolean deleteRecord(Object time, String discussionId) {
		return DB.delete(discussionId, time) > 0;
	}
}
