package com.zalnetia.weile.im.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.zalnetia.weile.entity.IM_MessageBoxEntity;
import com.zalnetia.weile.im.CachePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息盒子: messages kept on the device in table messageBox of messagebox.db, each row holding its
 * box, its time and the message as JSON.
 */
public class MessageBoxDb {

	private static final String TABLE = "messageBox";

	/** 每页条数 */
	private static final int PAGE_SIZE = 20;

	public enum BoxType {
		/** 系统消息 */
		System
	}

	/**
	 * 分页读取某个消息盒子, newest first; page 1 is the first page. Empty when nothing is stored.
	 */
	public static List<IM_MessageBoxEntity> loadMessages(BoxType type, int page) {
		List<IM_MessageBoxEntity> list = new ArrayList<IM_MessageBoxEntity>();
		File file = new File(CachePaths.messageBoxDb());
		if (type == null || page <= 0 || !file.exists()) {
			return list;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(file, null);
			if (!CachePaths.tableExists(db, TABLE)) {
				return list;
			}
			cursor = db.rawQuery("select item from " + TABLE
					+ " where boxType = ? order by time desc limit ? offset ?", new String[] {
					type.name(), String.valueOf(PAGE_SIZE), String.valueOf((page - 1) * PAGE_SIZE) });
			Gson gson = new Gson();
			while (cursor.moveToNext()) {
				list.add(gson.fromJson(cursor.getString(0), IM_MessageBoxEntity.class));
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
}
