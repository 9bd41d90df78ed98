package com.zalnetia.weile.im.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalnetia.weile.entity.IM_ChatItem;
import com.zalnetia.weile.im.CachePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 单聊聊天记录: the current user's chat messages with each friend, kept in table chatHistory of
 * chatMsg.db. Each row holds the friend id, the message time and the message itself as JSON.
 * Each call opens and closes its own connection.
 */
public class ChatHistoryDao {

	private static final String TABLE = "chatHistory";

	private static SQLiteDatabase openDatabase() {
		File file = new File(CachePaths.chatMsgDb());
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ "(id integer primary key autoincrement, friendId varchar, time varchar, item varchar)");
		return db;
	}

	/**
	 * 保存一条和某人的聊天记录
	 */
	public static boolean insertMessage(IM_ChatItem item, String friendId) {
		if (item == null || TextUtils.isEmpty(friendId)) {
			return false;
		}
		SQLiteDatabase db = null;
		try {
			db = openDatabase();
			ContentValues values = new ContentValues();
			values.put("friendId", friendId);
			values.put("time", String.valueOf(item.getTime()));
			values.put("item", new Gson().toJson(item));
			return db.insert(TABLE, null, values) != -1;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public static boolean saveChatItem(IM_ChatItem item, String friendId) {
		return insertMessage(item, friendId);
	}

	/**
	 * 分页读取聊天记录. Page 1 holds the newest pageSize messages; each page is returned oldest
	 * first, so an older page can be put in front of the one shown.
	 */
	public static List<IM_ChatItem> loadHistory(String friendId, int pageSize, int pageIndex) {
		List<IM_ChatItem> list = new ArrayList<IM_ChatItem>();
		if (TextUtils.isEmpty(friendId) || pageSize <= 0 || pageIndex <= 0) {
			return list;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openDatabase();
			cursor = db.rawQuery("select item from " + TABLE
					+ " where friendId = ? order by id desc limit ? offset ?", new String[] {
					friendId, String.valueOf(pageSize), String.valueOf((pageIndex - 1) * pageSize) });
			Gson gson = new Gson();
			while (cursor.moveToNext()) {
				list.add(gson.fromJson(cursor.getString(0), IM_ChatItem.class));
			}
			Collections.reverse(list);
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
	 * 删除和某人的一条聊天记录 (matched by its time); true when a row was removed.
	 */
	public static boolean deleteMessage(Object time, String friendId) {
		SQLiteDatabase db = null;
		try {
			db = openDatabase();
			return db.delete(TABLE, "friendId = ? and time = ?",
					new String[] { friendId, String.valueOf(time) }) > 0;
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
	 * 删除和某人的全部聊天记录
	 */
	public static boolean deleteHistory(String friendId) {
		SQLiteDatabase db = null;
		try {
			db = openDatabase();
			db.delete(TABLE, "friendId = ?", new String[] { friendId });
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
}
