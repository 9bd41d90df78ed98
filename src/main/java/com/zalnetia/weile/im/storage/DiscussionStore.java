/*
 * Keeps the user's discussion list as a whole. saveDiscussionList swaps the stored rows for a new
 * list. getDiscussionList and loadAll read the list back as items parsed from JSON, and
 * deleteDiscussion drops one group. Each call works through its own StoreTable connection.
 */
package com.zalnetia.weile.im.storage;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalnetia.weile.entity.IM_DiscussionItem;

import java.util.HashMap;
import java.util.List;

/**
 * 讨论组列表: the user's discussion groups, one row per groupId in table discussionList of
 * userList.db, each stored as JSON.
 */
public class DiscussionStore {

	private static final StoreTable DB = new StoreTable("userList.db", "discussionList", "groupId",
			"groupId varchar primary key, item varchar");

	/**
	 * 保存讨论组列表, replacing the stored one.
	 */
	public static boolean saveDiscussionList(final List<IM_DiscussionItem> items) {
		// A null list answers false without opening the database, and an exception inside the work
		// also gives false through with().
		return items != null && DB.with(false, new StoreTable.Work<Boolean>() {
			Boolean run(SQLiteDatabase db) {
				// Clearing and refilling in one transaction means a failure midway rolls back to
				// the old list instead of leaving it empty.
				db.beginTransaction();
				try {
					db.delete(DB.table, null, null);
					for (IM_DiscussionItem item : items) {
						if (item != null && !TextUtils.isEmpty(item.getGroupId())) {
							db.insert(DB.table, null, DB.values(item.getGroupId(), null, item));
						}
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				return true;
			}
		});
	}

	/**
	 * 读取讨论组列表; empty when none is stored.
	 */
	public static List<IM_DiscussionItem> getDiscussionList() {
		return DB.list(IM_DiscussionItem.class, "select item from discussionList");
	}

	/**
	 * 讨论组列表，以groupId为键
	 */
	public static HashMap<String, IM_DiscussionItem> loadAll() {
		HashMap<String, IM_DiscussionItem> map = new HashMap<String, IM_DiscussionItem>();
		for (IM_DiscussionItem item : getDiscussionList()) {
			map.put(item.getGroupId(), item);
		}
		return map;
	}

	/**
	 * 删除一个讨论组
	 */
	public static boolean deleteDiscussion(IM_DiscussionItem item) {
		return item != null && !TextUtils.isEmpty(item.getGroupId())
				&& DB.delete(item.getGroupId(), null) > 0;
	}
}
