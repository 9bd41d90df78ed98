/*
 * Stores and reads chat data in SQLite through one shared `SQLiteDatabase` handle. It covers
 * per-contact chat tables, whose names come from `XmppConnectionManager.getUserMsgTableName`, the
 * `MessageList` conversation summaries and the `FriendsRquest` friend requests. The delete methods
 * for `MessageList` and `FriendsRquest` also update the matching in-memory maps held by
 * `UserInfoManager.getUserInfo()`, so the table and the map change together. Columns are read by
 * position, so each table's column order must match the indexes used here. The static helpers
 * check whether a table or a column exists.
 */
package com.zalnetia.weile.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalnetia.weile.entity.ChatMsgEntity;
import com.zalnetia.weile.entity.FriendRequestEntity;
import com.zalnetia.weile.entity.UserMsgListEntity;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.XmppConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataHelper {
	/**
	 * Used by every method. The caller opens it and passes it in; Close() closes it for the
	 * caller.
	 */
	private SQLiteDatabase db;

	public DataHelper(SQLiteDatabase db) {
		this.db = db;
	}

	public void Close() {
		db.close();
	}

	/**
	 * 保存一条和某人的聊天记录
	 */
	public Long SaveUserInfo(ChatMsgEntity chat, String chatUserName) {
		ContentValues values = new ContentValues();
		values.put("name", chat.getName());
		values.put("date", chat.getDate());
		values.put("text", chat.getText());
		// Stored as 1 or 0. FindInfo turns 0 back into false and any other value into true.
		if (chat.getIsComMeg()) {
			values.put("isComMeg", 1);
		} else {
			values.put("isComMeg", 0);
		}
		values.put("type", chat.getMsgType());
		values.put("recordName", chat.getRecordName());
		// The bitmap is put only when it is non-null, so otherwise the column is left out of the
		// insert.
		if (chat.getBitmap() != null) {
			values.put("bitmap", chat.getBitmap());
		}
		values.put("duration", chat.getDuration());
		// Each contact has its own table, named from chatUserName. SQLiteDatabase.insert returns
		// the new row ID, or -1 on failure.
		Long uid = db.insert(
				XmppConnectionManager.getUserMsgTableName(chatUserName), null,
				values);
		return uid;
	}

	/**
	 * 删除一条和某人的聊天记录
	 */
	public boolean delInfo(ChatMsgEntity chat, String chatUserName) {
		// Rows match on name plus the date written as a string. The return value is the number of
		// rows removed.
		int id = db.delete(
				XmppConnectionManager.getUserMsgTableName(chatUserName),
				"name=? and date=?",
				new String[] { chat.getName(), String.valueOf(chat.getDate()) });
		// Any positive count gives true; for example, two matching rows deleted gives 2 and so
		// true. Zero gives false.
		if (id != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 查找和某人的聊天记录
	 */
	public ArrayList<ChatMsgEntity> FindInfo(String chatUserName) {
		Cursor cursor = db.query(
				XmppConnectionManager.getUserMsgTableName(chatUserName), null,
				null, null, null, null, null);
		 // On an empty table moveToFirst fails and the cursor is already after the last row, so
		 // the loop is skipped and an empty list is returned.
		 cursor.moveToFirst();
		ArrayList<ChatMsgEntity> chatlist = new ArrayList<ChatMsgEntity>();
		// Reading stops at the first row whose column 1 is null, even if more rows follow.
		while (!cursor.isAfterLast() && (cursor.getString(1) != null)) {
			 ChatMsgEntity cm = new ChatMsgEntity();
			 int type = cursor.getInt(5);
			boolean isComMSG;
			if (cursor.getInt(4) == 0) {
				isComMSG = false;
			} else {
				isComMSG = true;
			}
			// The type picks the setter and its columns. Types 0 and 3 take column 3, type 1 takes
			// column 7, and type 2 takes column 6 plus the int in column 8.
			switch (type) {
			case 0:
				cm.setTextData(cursor.getString(1), cursor.getLong(2),
						cursor.getString(3), isComMSG);
				break;
			case 1:
				cm.setImageData(cursor.getString(1), cursor.getLong(2),
						cursor.getString(7), isComMSG);
				break;
			case 2:
				cm.setSoundData(cursor.getString(1), cursor.getLong(2),
						cursor.getString(6), cursor.getInt(8), isComMSG);
				break;
			case 3:
				cm.setLocationData(cursor.getString(1), cursor.getLong(2),
						cursor.getString(3), isComMSG);
				break;
			// For any other type cm is left unset but is still added to the list.
			default:
				break;
			}
			cursor.moveToNext();
			chatlist.add(cm);
		}
		cursor.close();
		return chatlist;

	}

	/**
	 * 保存一条信息
	 */
	public Long SaveMsg(UserMsgListEntity umle) {
		ContentValues values = new ContentValues();
		values.put("user_name", umle.getUser_id());
		values.put("user_msg", umle.getUser_msg());
		values.put("user_msg_type", umle.getUser_msg_type());
		values.put("new_msg_num", umle.getNew_msg_num());
		// The date is the time of saving, not a value taken from the entity.
		values.put("user_msg_date", DateUtil.getCurrentTimeForLong());
		if (umle.isSend()) {
			values.put("is_send", 1);
		} else {
			values.put("is_send", 0);
		}
		return db.insert("MessageList", null, values);
	}

	/**
	 * 更新信息数目
	 */
	public void updateMsgNum(String userName, int num) {
		ContentValues values = new ContentValues();
		values.put("new_msg_num", num);
		// Every row with this user_name gets the new count.
		db.update("MessageList", values, "user_name = ?",
				new String[] { userName });
	}

	/**
	 * 更新一条信息
	 */
	public void updateMsg(UserMsgListEntity user) {
		ContentValues values = new ContentValues();
		values.put("new_msg_num", user.getNew_msg_num());
		values.put("user_msg", user.getUser_msg());
		values.put("user_msg_type", user.getUser_msg_type());
		// Takes the entity's own date. updateMsg2 instead stamps the current time and leaves
		// new_msg_num unchanged.
		values.put("user_msg_date", user.getUser_msg_date());
		if (user.isSend()) {
			values.put("is_send", 1);
		} else {
			values.put("is_send", 0);
		}
		db.update("MessageList", values, "user_name = ?",
				new String[] { user.getUser_id() });
	}

	/**
	 * 更新一条信息，未读数不变
	 */
	public void updateMsg2(UserMsgListEntity user) {
		ContentValues values = new ContentValues();
		values.put("user_msg", user.getUser_msg());
		values.put("user_msg_type", user.getUser_msg_type());
		values.put("user_msg_date", DateUtil.getCurrentTimeForLong());
		if (user.isSend()) {
			values.put("is_send", 1);
		} else {
			values.put("is_send", 0);
		}
		db.update("MessageList", values, "user_name = ?",
				new String[] { user.getUser_id() });
	}

	/**
	 * 删除一条信息并从信息列表删除
	 */
	public int DelUserMsgListItem(String userID) {
		int id = db.delete("MessageList", "user_name=?", new String[] { userID });
		// Removes the key from the shared in-memory list whatever the delete count was, so the map
		// matches the table afterwards.
		UserInfoManager.getUserInfo().userMsgDataList_map.remove(userID);
		return id;
	}

	/**
	 * 删除所有信息并从信息列表删除
	 */
	public boolean DelUserMsgList() {
		// Walks the keys of the in-memory map, not the table, so rows whose user_name is not in
		// the map are not deleted.
		Iterator<Map.Entry<String, UserMsgListEntity>> iter = UserInfoManager
				.getUserInfo().userMsgDataList_map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, UserMsgListEntity> entry = iter
					.next();
			String key = entry.getKey();
			int id =db.delete("MessageList", "user_name=?",
					new String[] { key });
			// At the first key with no row, the map is cleared and false is returned; rows for
			// keys not yet reached stay in the table.
			if (id == 0) {
				UserInfoManager.getUserInfo().userMsgDataList_map.clear();
				return false;
			}
		}
		UserInfoManager.getUserInfo().userMsgDataList_map.clear();
		return true;
	}

	/**
	 * 查找某人的信息列表是否存在
	 */
	public boolean queryMsgListByUserName(String userName) {
		 Cursor cursor= db.query("MessageList", null, "user_name=?", new
		 String[] {userName}, null, null, null);
		// moveToFirst succeeds exactly when at least one row matches.
		if (cursor.moveToFirst()) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}

	}

	/**
	 * 查找信息列表
	 */
	@SuppressWarnings("static-access")
	public HashMap<String, UserMsgListEntity> SearchMsgList() {
		HashMap<String, UserMsgListEntity> map = new HashMap<String, UserMsgListEntity>();
		try {
			Cursor cursor = db.query("MessageList", null, null, null,
					null, null, "user_msg_date");
			cursor.moveToFirst();
			while (!cursor.isAfterLast() && (cursor.getString(0) != null)) {
				UserMsgListEntity umle;
				// Column 5 equal to 0 means not sent. The constructor takes columns 0, 1, 4, 2, 3
				// in that order.
				if (cursor.getInt(5) == 0) {
					umle = new UserMsgListEntity(cursor.getString(0),
							cursor.getString(1), cursor.getLong(4),
							cursor.getInt(2), cursor.getInt(3), false);
				} else {
					umle = new UserMsgListEntity(cursor.getString(0),
							cursor.getString(1), cursor.getLong(4),
							cursor.getInt(2), cursor.getInt(3), true);
				}
				cursor.moveToNext();
				map.put(umle.getUser_id(), umle);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 查找加好友请求列表
	 */
	@SuppressWarnings("static-access")
	public HashMap<String, FriendRequestEntity> SearchFriendRequestList() {
		HashMap<String, FriendRequestEntity> requestList = new HashMap<String, FriendRequestEntity>();
		try {
			Cursor cursor = db.query("FriendsRquest", null, null, null,
					null, null, "request_time");
			cursor.moveToFirst();
			while (!cursor.isAfterLast() && (cursor.getString(0) != null)) {
				FriendRequestEntity fre = new FriendRequestEntity(
						cursor.getString(1), cursor.getLong(2),
						cursor.getInt(3));
				// The hint column is found by name, but its value is read from position 4.
				// Databases without that column get "" instead.
				if (cursor.getColumnIndex("hint")!=-1) {
					fre.setVerifyMsg(cursor.getString(4));
				}else {
					// 没有 hint 字段时为空数值
					fre.setVerifyMsg("");
				}
				cursor.moveToNext();
				// Keyed by user name. With ascending request_time, the latest request for a user
				// wins.
				requestList.put(fre.getUser_name(), fre);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestList;
	}

	/**
	 * 保存加好友请求列表
	 */
	public Long SaveFriendRequest(FriendRequestEntity fre) {
		ContentValues values = new ContentValues();
		values.put("user_name", fre.getUser_name());
		// 记录 当前最新的请求时间
		values.put("request_time", fre.getRequest_time());
		values.put("status", fre.getStatus());
		values.put("hint", fre.getVerifyMsg());
		return db.insert("FriendsRquest", null, values);
	}

	/**
	 * 删除一条加好友请求列表
	 */
	public int DelFriendRequest(String uid) {
		int id = db.delete("FriendsRquest", "user_name" + "=?",
				new String[] { uid });
		// Keeps UserInfoManager's request map in step with the table, as DelUserMsgListItem does
		// for messages.
		UserInfoManager.getUserInfo().friendRequestList_map.remove(uid);
		return id;
	}

	/**
	 * 更新加好友请求状态
	 */
	public void updateStatus(String user_name, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		// 更新当前最新的请求时间：为了处理 列表中按时间顺序排列
		values.put("request_time", DateUtil.getCurrentTimeForLong());
		db.update("FriendsRquest", values, "user_name = ?",
				new String[] { user_name });
	}

	/**
	 * 更新好友包括验证信息，状态 ，及请求时间
	 */
	public void updateStatus(String user_name, int status, String verifyMsg,
			long request_time) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		// 更新当前最新的请求时间：为了处理 列表中按时间顺序排列
		values.put("request_time", DateUtil.getCurrentTimeForLong());
		values.put("hint", verifyMsg);
		db.update("FriendsRquest", values, "user_name = ?",
				new String[] { user_name });
	}

	/**
	 * 删除所有加好友请求列表
	 */
	public boolean DelAllFriendRequest() {
		// Same walk as DelUserMsgList. It stops at the first key with no row, and it clears the
		// map on both exits.
		Iterator<Map.Entry<String, FriendRequestEntity>> iter = UserInfoManager
				.getUserInfo().friendRequestList_map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, FriendRequestEntity> entry = iter.next();
			String key = entry.getKey();
			int id = db.delete("FriendsRquest", "user_name=?",
					new String[] { key });
			if (id == 0) {
				UserInfoManager.getUserInfo().friendRequestList_map.clear();
				return false;
			}
		}
		UserInfoManager.getUserInfo().friendRequestList_map.clear();
		return true;
	}

	/**
	 * 删除联系人和自己的聊天记录
	 */
	public void deletUserMsgTable(String chatUserName) {
		// The table must exist; if it does not, execSQL throws SQLException. tabIsExist can check
		// this first.
		db.execSQL(" DROP TABLE "
				+ XmppConnectionManager.getUserMsgTableName(chatUserName));
	}
	
	
	/**
	 * 判断数据库表是否存在
	 */
	public static boolean tabIsExist(SQLiteDatabase sqlit, String tabName) {
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		try {
			// count(*) always yields exactly one row, 0 or 1 for a name, so only the count has to
			// be checked.
			String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
			// The name is trimmed, so " chat_a " is looked up as "chat_a".
			Cursor cursor = sqlit.rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();

		} catch (Exception e) {

		}
		// Stays false for a null name, a zero count or any exception, since exceptions are
		// swallowed.
		return result;
	}
	
	  /**
     * 判断某张表字段是否存在
     * @param tableName 表名
     * @param columnName 字段名
     */
    public static boolean checkColumnExist(SQLiteDatabase db,  String tableName , String columnName) {
    	 boolean result = false;
    	 Cursor cursor = null;
    	 try{
    	   // LIMIT 0 returns no rows, but the cursor still carries the column names. A missing
    	   // table throws, which is caught, and the result stays false.
    	   cursor= db.rawQuery( "SELECT * FROM " + tableName + " LIMIT 0" , null );
    	   result = ( cursor != null && cursor.getColumnIndex(columnName ) != -1 );
    	 } catch (Exception e){
    	 } finally{
    		 // Runs on both success and failure, so the cursor is never left open.
    		 if (cursor != null && !cursor.isClosed()) {
    			 cursor.close();
             }
    	 }
    	 return result;
    }
}
