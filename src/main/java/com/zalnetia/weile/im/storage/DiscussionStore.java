package com.zalnetia.weile.im.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalnetia.weile.entity.IM_DiscussionItem;
import com.zalnetia.weile.im.CachePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 讨论组列表: the user's discussion groups, one row per groupId in table discussionList of
 * userList.db, each stored as JSON. Each call opens and closes its own connection.
 */
public class DiscussionStore {

	private static final String TABLE = "discussionList";

	private static SQLiteDatabase openDatabase() {
		File file = new File(CachePaths.userListDb());
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ "(groupId varchar primary key, item varchar)");
		return db;
	}

	/**
	 * 保存讨论组列表, replacing the stored one.
	 */
	public static boolean saveDiscussionList(List<IM_DiscussionItem> items) {
		if (items == null) {
			return false;
		}
		SQLiteDatabase db = null;
		try {
			db = openDatabase();
			db.beginTransaction();
			try {
				db.delete(TABLE, null, null);
				Gson gson = new Gson();
				for (IM_DiscussionItem item : items) {
					if (item == null || TextUtils.isEmpty(item.getGroupId())) {
						continue;
					}
					ContentValues values = new ContentValues();
					values.put("groupId", item.getGroupId());
					values.put("item", gson.toJson(item));
					db.insert(TABLE, null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 读取讨论组列表; empty when none is stored.
	 */
	public static List<IM_DiscussionItem> getDiscussionList() {
		List<IM_DiscussionItem> list = new ArrayList<IM_DiscussionItem>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openDatabase();
			cursor = db.rawQuery("select item from " + TABLE, null);
			Gson gson = new Gson();
			while (cursor.moveToNext()) {
				list.add(gson.fromJson(cursor.getString(0), IM_DiscussionItem.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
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
		if (item == null || TextUtils.isEmpty(item.getGroupId())) {
			return false;
		}
		SQLiteDatabase db = null;
		try {
			db = openDatabase();
			return db.delete(TABLE, "groupId = ?", new String[] { item.getGroupId() }) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
