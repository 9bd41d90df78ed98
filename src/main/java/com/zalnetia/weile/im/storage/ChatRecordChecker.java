package com.zalnetia.weile.im.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalnetia.weile.entity.IM_DiscussionMsgItem;
import com.zalnetia.weile.im.CachePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 讨论组聊天记录, kept in table discussionMsg of discussionMsg.db: the discussion id, the message
 * time and the message as JSON. Each call opens and closes its own connection.
 */
public class ChatRecordChecker {

	private static final String TABLE = "discussionMsg";

	private static SQLiteDatabase openDatabase() {
		File file = new File(CachePaths.discussionMsgDb());
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ "(id integer primary key autoincrement, discussionId varchar, time varchar, item varchar)");
		return db;
	}

	/**
	 * 保存一条讨论组消息
	 */
	public static boolean saveMessage(IM_DiscussionMsgItem item) {
		if (item == null || TextUtils.isEmpty(item.getDiscussionId())) {
			return false;
		}
		SQLiteDatabase db = null;
		try {
			db = openDatabase();
			ContentValues values = new ContentValues();
			values.put("discussionId", item.getDiscussionId());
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

	/**
	 * 分页读取讨论组消息: page 1 is the newest pageSize messages, each page oldest first.
	 */
	public static List<IM_DiscussionMsgItem> queryMessages(String discussionId, int pageSize,
			int pageIndex) {
		List<IM_DiscussionMsgItem> list = new ArrayList<IM_DiscussionMsgItem>();
		if (TextUtils.isEmpty(discussionId) || pageSize <= 0 || pageIndex <= 0) {
			return list;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openDatabase();
			cursor = db.rawQuery("select item from " + TABLE
					+ " where discussionId = ? order by id desc limit ? offset ?", new String[] {
					discussionId, String.valueOf(pageSize),
					String.valueOf((pageIndex - 1) * pageSize) });
			Gson gson = new Gson();
			while (cursor.moveToNext()) {
				list.add(gson.fromJson(cursor.getString(0), IM_DiscussionMsgItem.class));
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
	 * 该讨论组是否有聊天记录
	 */
	public static boolean hasChatRecord(String discussionId) {
		if (TextUtils.isEmpty(discussionId)) {
			return false;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openDatabase();
			cursor = db.rawQuery("select id from " + TABLE + " where discussionId = ? limit 1",
					new String[] { discussionId });
			return cursor.moveToFirst();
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
	 * 删除讨论组的一条消息 (matched by its time); true when a row was removed.
	 */
	public static boolean deleteRecord(Object time, String discussionId) {
		SQLiteDatabase db = null;
		try {
			db = openDatabase();
			return db.delete(TABLE, "discussionId = ? and time = ?",
					new String[] { discussionId, String.valueOf(time) }) > 0;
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
