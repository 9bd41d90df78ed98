package com.zalnetia.weile.im.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalnetia.weile.entity.IM_MessageListItem;
import com.zalnetia.weile.im.CachePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表: one row per conversation (a friend's or a discussion's id, i.e. the item's
 * sourceFromId) in table messageList of messageList.db, holding the latest message as JSON and
 * the number of unread messages. Each call opens and closes its own connection.
 */
public class MessageListDb {

	private static final String TABLE = "messageList";

	private static SQLiteDatabase openDatabase() {
		File file = new File(CachePaths.messageListDb());
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ "(sourceId varchar primary key, time varchar, unread integer, item varchar)");
		return db;
	}

	/**
	 * Stores the item as its conversation's latest message and adds count to the unread number
	 * (0 for a message the user sent).
	 */
	public static boolean addCount(IM_MessageListItem item, int count) {
		if (item == null || TextUtils.isEmpty(item.getSourceFromId())) {
			return false;
		}
		String sourceId = item.getSourceFromId();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openDatabase();
			int unread = 0;
			cursor = db.rawQuery("select unread from " + TABLE + " where sourceId = ?",
					new String[] { sourceId });
			boolean exists = cursor.moveToFirst();
			if (exists) {
				unread = cursor.getInt(0);
			}
			cursor.close();
			cursor = null;
			ContentValues values = new ContentValues();
			values.put("time", String.valueOf(item.getTime()));
			values.put("unread", unread + count);
			values.put("item", new Gson().toJson(item));
			if (exists) {
				return db.update(TABLE, values, "sourceId = ?", new String[] { sourceId }) > 0;
			}
			values.put("sourceId", sourceId);
			return db.insert(TABLE, null, values) != -1;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 设置会话的未读数
	 */
	public static boolean setCount(String sourceId, int count) {
		SQLiteDatabase db = null;
		try {
			db = openDatabase();
			ContentValues values = new ContentValues();
			values.put("unread", count);
			return db.update(TABLE, values, "sourceId = ?", new String[] { sourceId }) > 0;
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
	 * 会话的未读数, -1 when the conversation is not in the list.
	 */
	public static int getUnreadCount(String sourceId) {
		int count = -1;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openDatabase();
			cursor = db.rawQuery("select unread from " + TABLE + " where sourceId = ?",
					new String[] { sourceId });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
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
		return count;
	}

	/**
	 * 全部会话的未读数之和
	 */
	public static int getTotalCount() {
		int total = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openDatabase();
			cursor = db.rawQuery("select sum(unread) from " + TABLE, null);
			if (cursor.moveToFirst()) {
				total = cursor.getInt(0);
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
		return total;
	}

	/**
	 * 从消息列表删除该会话
	 */
	public static boolean deleteConversation(String sourceId) {
		SQLiteDatabase db = null;
		try {
			db = openDatabase();
			return db.delete(TABLE, "sourceId = ?", new String[] { sourceId }) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public static boolean deleteItem(String sourceId) {
		return deleteConversation(sourceId);
	}

	/**
	 * 全部会话, newest first, each with its unread number as count.
	 */
	public static List<IM_MessageListItem> loadAll() {
		List<IM_MessageListItem> items = new ArrayList<IM_MessageListItem>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openDatabase();
			cursor = db.rawQuery("select item, unread from " + TABLE + " order by cast(time as integer) desc", null);
			Gson gson = new Gson();
			while (cursor.moveToNext()) {
				IM_MessageListItem item = gson.fromJson(cursor.getString(0), IM_MessageListItem.class);
				if (item != null) {
					item.setCount(cursor.getInt(1));
					items.add(item);
				}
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
		return items;
	}
}
