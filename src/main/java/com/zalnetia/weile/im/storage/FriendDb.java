/*
 * Keeps a local SQLite cache of two member lists, friendList and blocklist, which share one column
 * layout and one database file. Every public method opens its own connection through openDatabase,
 * maps the ListKind to a table name, checks the table with CachePaths.tableExists, and closes the
 * connection before returning, so no open handle is shared between calls. Writes go through
 * saveFriend or saveFriendList, which ask isFriend whether the memberId is already stored and then
 * call updateFriend or insertFriend. Of the write methods, only insertFriend creates a missing
 * table. Reads rebuild IM_Friend objects either as a list or as a map keyed by memberId.
 */
package com.zalnetia.weile.im.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalnetia.weile.entity.IM_Friend;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.utils.system.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendDb {
	// 表的类型
	public enum ListKind {
		/**
		 * In every method, FriendList selects the friendList table and BlockList selects
		 * blocklist; insertFriend also maps them to createTables types 1 and 2.
		 */
		FriendList, BlockList
	}
	/**
	 * 拿到操作者本身数据库
	 */
	public static SQLiteDatabase openDatabase() {
		SQLiteDatabase db = null;
		// The file path comes from CachePaths.userListDb(), so that path decides which stored
		// lists are read and written.
		File file = new File(CachePaths.userListDb());
		// Returns null when the file neither exists nor can be created by FileUtil.createFile;
		// openOrCreateDatabase sets up the SQLite file on first open.
		if (file.exists() || FileUtil.createFile(file)) {
			db = SQLiteDatabase.openOrCreateDatabase(file, null);
		}
		return db;
	}

	/**
	 * 查询好友表
	 * @param listKind
	 */
	public static List<IM_Friend> getFriendList(ListKind listKind) {
		SQLiteDatabase db = openDatabase();
		String tableName = null;
		if (listKind == ListKind.FriendList) {
			tableName = "friendList";
		} else {
			tableName = "blocklist";
		}
		// 判断有没有这个表，有则取出数据返回，没有或表为空则返回null
		if (!CachePaths.tableExists(db, tableName)) {
			// A missing table yields null rather than an empty list, which is the same result an
			// empty table gives at the moveToFirst check below.
			db.close();
			return null;
		} else {
			if (db != null) {
				Cursor cursor = null;
				List<IM_Friend> contactList = new ArrayList<IM_Friend>();
				// With select * the columns come back in creation order (id, memberId,
				// memberNickname, ...), so index 1 in the loop condition is memberId.
				String sql = "select * from " + tableName;
				cursor = db.rawQuery(sql, null);
				try {
					// For an empty table moveToFirst fails and null is returned; the finally block
					// still closes the connection and the cursor.
					if (!cursor.moveToFirst()) {
						return null;
					}
					// 第1列为memberId
					while (!cursor.isAfterLast()
							&& (cursor.getString(1) != null)) {
						// A row gets here only if its memberId is not NULL; the first row where it
						// is NULL ends the loop, so rows after it are not returned even if they
						// have a memberId.
						IM_Friend contactEntity = new IM_Friend();
						contactEntity.setMemberId(cursor.getString(cursor.getColumnIndex("memberId")));
						contactEntity.setMemberNickname(cursor.getString(cursor.getColumnIndex("memberNickname")));
						contactEntity.setMemberGender(cursor.getInt(cursor.getColumnIndex("memberGender")));
						contactEntity.setMemberSignature(cursor.getString(cursor.getColumnIndex("memberSignature")));
						contactEntity.setMemberHeadImgUrl(cursor.getString(cursor.getColumnIndex("memberHeadImgUrl")));
						contactEntity.setMemberRemarkname(cursor.getString(cursor.getColumnIndex("memberRemarkname")));
						contactEntity.setMemberMobilePhone(cursor.getString(cursor.getColumnIndex("memberMobilePhone")));
						contactEntity.setMemberVersion(cursor.getString(cursor.getColumnIndex("memberVersion")));
						contactEntity.setIsNotifacation(cursor.getInt(cursor.getColumnIndex("isNotifacation")));
						// Moving the cursor before the add is harmless because every value has
						// already been copied into contactEntity.
						cursor.moveToNext();
						contactList.add(contactEntity);
					}
					return contactList;
				} catch (Exception e) {
					// After any exception the stack trace is printed and control falls through to
					// the null return below, once finally has closed the connection.
					e.printStackTrace();
				} finally {
					db.close();
					if (cursor != null && !cursor.isClosed())
						cursor.close();
				}
			}
			return null;
		}
	}

	/**
	 * 好友表的结构
	 * @param db
	 * @param type
	 * @param isClose
	 */
	public static boolean createTables(SQLiteDatabase db, int type, boolean isClose) {
		// Returns false only for a null db. For any other type than 0, 1 or 2 it creates no table
		// but still returns true.
		if (db != null) {
			boolean createFriendList = false;
			boolean createBlocklist = false;
			if (type == 0) {// 0:两张表都要
				createFriendList = true;
				createBlocklist = true;
			} else if (type == 1) {// 1:我关注的人
				createFriendList = true;
			} else if (type == 2) {// 2:拉黑的人
				createBlocklist = true;
			}

			// 关注列表
			if (createFriendList) {
				// IF NOT EXISTS makes repeated calls harmless. id is an integer primary key, so
				// SQLite assigns it when an insert leaves it out.
				String createSql = "CREATE TABLE IF NOT EXISTS friendList(id integer primary key,memberId varchar,memberNickname varchar,memberGender integer,memberSignature varchar,memberHeadImgUrl varchar,memberRemarkname varchar,memberMobilePhone varchar,memberVersion varchar,isNotifacation integer)";
				db.execSQL(createSql);
			}

			// 黑名单
			if (createBlocklist) {
				// Same columns as friendList, so the read and write code handles either kind with
				// one set of column names.
				String createSql = "CREATE TABLE IF NOT EXISTS blocklist(id integer primary key,memberId varchar,memberNickname varchar,memberGender integer,memberSignature varchar,memberHeadImgUrl varchar,memberRemarkname varchar,memberMobilePhone varchar,memberVersion varchar,isNotifacation integer)";
				db.execSQL(createSql);
			}

			// insertFriend passes false because it keeps writing on the same connection right
			// after creating the table.
			if (isClose) {
				db.close();
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 保存某个好友的信息
	 * @param contactEntity
	 * @param tableKind
	 */
	public static boolean saveFriend(IM_Friend contactEntity, ListKind tableKind) {
		boolean isSuccess = false;
		// Acts as an upsert. If memberId "a1" is already in the chosen table the row is updated;
		// otherwise a new row is inserted. An empty memberId makes isFriend false, so it always
		// leads to an insert.
		if (isFriend(contactEntity.getMemberId(), tableKind)) {
			isSuccess = updateFriend(contactEntity, tableKind);
		} else {
			isSuccess = insertFriend(contactEntity, tableKind);
		}
		return isSuccess;
	}

	/**
	 * 本地表内是否有这个人的信息
	 * @param targetContactId
	 * @param tableKind
	 */
	public static boolean isFriend(String targetContactId, ListKind tableKind) {
		// Returns early for a null or empty id, so no connection is opened.
		if (TextUtils.isEmpty(targetContactId))
			return false;
		SQLiteDatabase db = openDatabase();
		String tableName = null;
		if (tableKind == ListKind.FriendList) {
			tableName = "friendList";
		} else {
			tableName = "blocklist";
		}

		// A missing table means the member is not stored.
		if (!CachePaths.tableExists(db, tableName)) {
			if (db != null)
				db.close();
			return false;
		}
		Cursor cursor = null;
		if (db != null) {
			// The id is bound as a query argument. Any matching row makes the result true; the
			// selected column itself is never read.
			cursor = db.rawQuery("select memberNickname from " + tableName + " where memberId = ?",
					new String[]{targetContactId});

			try {
				if (cursor.moveToFirst()) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
				if (cursor != null)
					cursor.close();
			}
		}

		return false;
	}

	/**
	 * 保存好友列表
	 * @param contactEntityList
	 * @param tableKind
	 */
	public static boolean saveFriendList(List<IM_Friend> contactEntityList,
										 ListKind tableKind) {
		boolean isSuccess = false;
		try {
			if (contactEntityList != null) {
				if (contactEntityList.size() > 0) {
					// Each item does its own isFriend check and then an update or insert. Each of
					// those calls opens and closes a connection, so a list of N items costs 2N
					// opens.
					for (int i = 0; i < contactEntityList.size(); i++) {
						IM_Friend contactEntity = contactEntityList.get(i);
						if (isFriend(contactEntity.getMemberId(), tableKind)) {
							isSuccess = updateFriend(contactEntity, tableKind);
						} else {
							isSuccess = insertFriend(contactEntity, tableKind);
						}
					}
					// After the loop the result is true whatever the individual updates and
					// inserts returned; only a thrown exception makes it false, and a null or
					// empty list leaves it false.
					isSuccess = true;
				}
			}
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * 查询好友表，以memberId为键
	 * @param listKind
	 */
	public static HashMap<String, IM_Friend> getFriendMap(ListKind listKind) {
		// Reads with the same rules as getFriendList: null for a missing or empty table, and the
		// scan stops at the first NULL memberId.
		SQLiteDatabase db = openDatabase();
		String tableName = null;
		if (listKind == ListKind.FriendList) {
			tableName = "friendList";
		} else {
			tableName = "blocklist";
		}

		if (!CachePaths.tableExists(db, tableName)) {
			db.close();
			return null;
		} else {
			if (db != null) {
				Cursor cursor = null;
				HashMap<String, IM_Friend> map = new HashMap<String, IM_Friend>();
				String sql = "select * from " + tableName;
				cursor = db.rawQuery(sql, null);
				try {
					if (!cursor.moveToFirst()) {
						return null;
					}
					// 第1列为memberId
					while (!cursor.isAfterLast()
							&& (cursor.getString(1) != null)) {
						IM_Friend contactEntity = new IM_Friend();
						contactEntity.setMemberId(cursor.getString(cursor.getColumnIndex("memberId")));
						contactEntity.setMemberNickname(cursor.getString(cursor.getColumnIndex("memberNickname")));
						contactEntity.setMemberGender(cursor.getInt(cursor.getColumnIndex("memberGender")));
						contactEntity.setMemberSignature(cursor.getString(cursor.getColumnIndex("memberSignature")));
						contactEntity.setMemberHeadImgUrl(cursor.getString(cursor.getColumnIndex("memberHeadImgUrl")));
						contactEntity.setMemberRemarkname(cursor.getString(cursor.getColumnIndex("memberRemarkname")));
						contactEntity.setMemberMobilePhone(cursor.getString(cursor.getColumnIndex("memberMobilePhone")));
						contactEntity.setMemberVersion(cursor.getString(cursor.getColumnIndex("memberVersion")));
						contactEntity.setIsNotifacation(cursor.getInt(cursor.getColumnIndex("isNotifacation")));
						cursor.moveToNext();
						// If two rows share a memberId, the later row replaces the earlier entry
						// in the map.
						map.put(contactEntity.getMemberId(), contactEntity);
					}
					return map;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.close();
					if (cursor != null && !cursor.isClosed())
						cursor.close();
				}
			}
			return null;
		}
	}

	/**
	 * 插入一个好友人
	 * @param contactEntity
	 * @param listKind
	 */
	public static boolean insertFriend(IM_Friend contactEntity, ListKind listKind) {
		if (contactEntity == null)
			return false;
		SQLiteDatabase db = openDatabase();
		String tableName = null;
		if (listKind == ListKind.FriendList) {
			tableName = "friendList";
		} else {
			tableName = "blocklist";
		}

		// 1 and 2 are the createTables codes for friendList and blocklist, so only the table for
		// this kind gets created.
		int type = 0;
		if (listKind == ListKind.FriendList) {
			type = 1;
		} else {
			type = 2;
		}

		// A missing table is created here on the same connection. createTables fails only for a
		// null db, so in every other case the insert goes ahead.
		if (!CachePaths.tableExists(db, tableName)
				&& !createTables(db, type, false)) {
			db.close();
			return false;
		} else {
			if (db != null) {
				try {
					ContentValues values = new ContentValues();
					// memberId is always stored, even when empty. The other text fields are stored
					// only when non-empty, so an empty field leaves its column NULL. Gender and
					// isNotifacation are always written.
					values.put("memberId", contactEntity.getMemberId());
					if (!TextUtils.isEmpty(contactEntity.getMemberNickname())) {
						values.put("memberNickname",
								contactEntity.getMemberNickname());
					}
					values.put("memberGender", contactEntity.getMemberGender());
					if (!TextUtils.isEmpty(contactEntity.getMemberSignature())) {
						values.put("memberSignature",
								contactEntity.getMemberSignature());
					}
					if (!TextUtils.isEmpty(contactEntity.getMemberHeadImgUrl())) {
						values.put("memberHeadImgUrl",
								contactEntity.getMemberHeadImgUrl());
					}
					if (!TextUtils.isEmpty(contactEntity.getMemberVersion())) {
						values.put("memberVersion",
								contactEntity.getMemberVersion());
					}
					if (!TextUtils.isEmpty(contactEntity.getMemberRemarkname())) {
						values.put("memberRemarkname",
								contactEntity.getMemberRemarkname());
					}
					if (!TextUtils.isEmpty(contactEntity.getMemberMobilePhone())) {
						values.put("memberMobilePhone",
								contactEntity.getMemberMobilePhone());
					}
					values.put("isNotifacation",
							contactEntity.getIsNotifacation());
					// insert returns the new row id, or -1 on error, so any other value means the
					// row was written.
					Long temp = db.insert(tableName, null, values);
					if (temp != -1) {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.close();
				}
			}
			return false;
		}
	}

	/**
	 * 删除好友
	 * @param contactEntity
	 * @param tableKind
	 */
	public static boolean deleteFriend(IM_Friend contactEntity, ListKind tableKind) {
		if (contactEntity == null)
			return false;
		SQLiteDatabase db = openDatabase();

		String tableName = null;
		if (tableKind == ListKind.FriendList) {
			tableName = "friendList";
		} else {
			tableName = "blocklist";
		}

		// A missing table counts as a successful delete, because there is nothing to remove.
		if (!CachePaths.tableExists(db, tableName)) {
			db.close();
			return true;
		} else {
			if (db != null) {
				// Removes every row with this memberId. r is how many were removed, so 0 matches
				// gives false and 2 matches gives true.
				int r = db.delete(tableName, "memberId = ?",
						new String[]{contactEntity.getMemberId()});
				db.close();
				return r == 0 ? false : true;
			}
		}

		return false;
	}

	/**
	 * 更新本地好友里的数据
	 * @param contactEntity
	 * @param tableKind
	 */
	public static boolean updateFriend(IM_Friend contactEntity, ListKind tableKind) {
		SQLiteDatabase db = openDatabase();

		String tableName = null;
		if (tableKind == ListKind.FriendList) {
			tableName = "friendList";
		} else {
			tableName = "blocklist";
		}

		// Unlike insertFriend, this method never creates the table, so a missing table returns
		// false.
		if (!CachePaths.tableExists(db, tableName)) {
			db.close();
			return false;
		} else {
			if (db != null) {
				try {
					ContentValues values = new ContentValues();
					// Empty text fields are left out of values, so the update keeps the stored
					// value instead of clearing it. Gender and isNotifacation are always
					// overwritten.
					if (!TextUtils.isEmpty(contactEntity.getMemberNickname())) {
						values.put("memberNickname", contactEntity.getMemberNickname());
					}
					values.put("memberGender", contactEntity.getMemberGender());
					if (!TextUtils.isEmpty(contactEntity.getMemberSignature())) {
						values.put("memberSignature", contactEntity.getMemberSignature());
					}
					if (!TextUtils.isEmpty(contactEntity.getMemberHeadImgUrl())) {
						values.put("memberHeadImgUrl", contactEntity.getMemberHeadImgUrl());
					}
					if (!TextUtils.isEmpty(contactEntity.getMemberVersion())) {
						values.put("memberVersion", contactEntity.getMemberVersion());
					}
					if (!TextUtils.isEmpty(contactEntity.getMemberRemarkname())) {
						values.put("memberRemarkname", contactEntity.getMemberRemarkname());
					}
					if (!TextUtils.isEmpty(contactEntity.getMemberMobilePhone())) {
						values.put("memberMobilePhone", contactEntity.getMemberMobilePhone());
					}
					values.put("isNotifacation", contactEntity.getIsNotifacation());
					// Updates every row with this memberId. r is the number of rows changed, and
					// it is 0 when no row matches, which gives false.
					int r = db.update(tableName, values, "memberId = ?", new String[]{contactEntity.getMemberId()});
					if (r != 0) {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.close();
				}
			}
			return false;
		}
	}

}
