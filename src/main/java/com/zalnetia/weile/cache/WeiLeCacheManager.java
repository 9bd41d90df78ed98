/*
 * Keeps a per-user cache and a guest-mode cache of string payloads in two SQLite files. Each file
 * holds one table whose rows are found by a type name and an optional key, and the content column
 * is AES-encrypted on write and decrypted on read. A lazily created singleton builds the files:
 * the per-user one only when the shared preference "IsNormalUser" is true, and the guest one every
 * time. Each row-level method takes the shared ReentrantLock, opens its file by path, runs one
 * query or write, and closes the database in a finally block. Detail types are upserted by type
 * and key, other types by type alone, and the read-ad type keeps a JSON array that is merged on
 * each add.
 */
package com.zalnetia.weile.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.system.SystemVal;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.XmppConnectionManager;
import com.zalnetia.weile.utils.secret.AESCrypto;
import com.zalnetia.weile.utils.system.SharePrefs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiLeCacheManager {
	/**
	 * The only key passed to encryptJSON and to every AESCrypto.decrypt call here, so stored rows
	 * can be read back only with this same value.
	 */
	private static final String AESC_KEY = "YOUR_CACHE_AES_KEY";

	// 已读广告的保存时间,10天
	private static final long AlreadyReadAdSaveTime = 10 * 24 * 60 * 60 * 1000l;
	/**
	 * Set by getInstance and cleared by closedCache, so the next getInstance builds a new manager
	 * that rereads IsNormalUser and the file paths.
	 */
	private static WeiLeCacheManager cacheManager;
	/**
	 * Path of the per-user database, set by creatCacheDB or tabIsExist(String); it stays null when
	 * the constructor ran for a guest.
	 */
	private String CachePath = null;
	/**
	 * Path of the guest database, set by creatTouristsCacheDB and set again on each
	 * touristsFindCache call.
	 */
	private String TouristsCachePath = null;
	/**
	 * Both database files use this one table name.
	 */
	private String TableName = "weile_cache";

	/**
	 * The type column holds CacheType.name(), and the time column holds milliseconds written as a
	 * decimal string.
	 */
	private final String CACHE_TYPE = "type";
	private final String CACHE_KEY = "key";
	private final String CACHE_CONTENT = "content";
	private final String CACHE_TIME = "time";

	/**
	 * Field names of each element in the JSON array stored under CacheType.ADList_Read.
	 */
	private final String AD_ID = "AD_ID";
	private final String AD_CONTENT = "AD_CONTENT";
	private final String AD_TIME = "AD_TIME";
	// DB操作进程锁
	private Lock lock;

	/**
	 * The per-user file is created only for a normal user; the guest file is always created. The
	 * creation methods do not take the lock, so building it last is enough.
	 */
	private WeiLeCacheManager() {
		if (SharePrefs.get(WeiLeApplication.weiLeCtx, "IsNormalUser", false)) {
			creatCacheDB();
		}
		creatTouristsCacheDB();
		lock = new ReentrantLock();
	}

	/**
	 * Synchronized so two threads cannot each build a manager with its own lock, which would let
	 * them use the same file at the same time.
	 */
	public static synchronized WeiLeCacheManager getInstance() {
		if (cacheManager == null) {
			cacheManager = new WeiLeCacheManager();
		}
		return cacheManager;
	}

	/**
	 * 创建游客模式缓存库文件
	 */
	private void creatTouristsCacheDB() {
		XmppConnectionManager.creatUserFile();
		TouristsCachePath = XmppConnectionManager.getFilePath()
				+ "/tourists.db";
		File chatCacheDB_path = new File(TouristsCachePath);
		SQLiteDatabase sd = null;
		// A new file is created empty and then given the table. An existing file is only opened
		// and gets the table if it is missing, so its rows are kept.
		if (!chatCacheDB_path.exists()) {
			try {
				chatCacheDB_path.createNewFile();
				sd = SQLiteDatabase
						.openOrCreateDatabase(chatCacheDB_path, null);
				creatDBTable(sd, SystemVal.getUuid());
			} catch (IOException e) {
				e.printStackTrace();
				LogUitl.LogV("weile",
						"创建缓存文件失败，没有读写SD卡的权限");
			}
		} else {
			sd = SQLiteDatabase.openOrCreateDatabase(chatCacheDB_path, null);
			if (!tabIsExist(sd, TableName))
				creatDBTable(sd, SystemVal.getUuid());
		}
		// The handle is closed at once; later calls reopen the file by path.
		if (sd != null) {
			sd.close();
		}
	}

	private void creatCacheDB() {
		XmppConnectionManager.creatUserFile();
		// The file is named weile_c.db and sits in a folder named by SystemVal.getUuid() under the
		// shared file path.
		CachePath = XmppConnectionManager.getFilePath() + "/"
				+ SystemVal.getUuid() + "/weile_c.db";

		File chatCacheDB_path = new File(CachePath);
		SQLiteDatabase sd = null;
		if (!chatCacheDB_path.exists()) {
			try {
				chatCacheDB_path.createNewFile();
				sd = SQLiteDatabase
						.openOrCreateDatabase(chatCacheDB_path, null);
				creatDBTable(sd, SystemVal.getUuid());
			} catch (IOException e) {
				e.printStackTrace();
				LogUitl.LogV("weile",
						"创建缓存文件失败，没有读写SD卡的权限");
			}
		} else {
			sd = SQLiteDatabase.openOrCreateDatabase(chatCacheDB_path, null);
			if (!tabIsExist(sd, TableName))
				creatDBTable(sd, SystemVal.getUuid());
		}

		if (sd != null)
			sd.close();
	}

	private void creatDBTable(SQLiteDatabase sd, String chatUserName) {
		// CID is an integer primary key and so becomes the rowid. IF NOT EXISTS makes repeat calls
		// harmless on a file that already has the table.
		sd.execSQL("CREATE TABLE IF NOT EXISTS " + TableName + "( "
				+ "CID integer primary key," + CACHE_TYPE + " varchar,"
				+ CACHE_KEY + " varchar," + CACHE_CONTENT + " varchar,"
				+ CACHE_TIME + " varchar" + ")");
	}

	/**
	 * Recomputes CachePath, then returns false without creating anything when the file is absent.
	 * Otherwise it counts sqlite_master rows for the trimmed name, and any exception also gives
	 * false.
	 */
	private boolean tabIsExist(String tabName) {
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		SQLiteDatabase sd = null;
		try {
			XmppConnectionManager.creatUserFile();
			CachePath = XmppConnectionManager.getFilePath() + "/"
					+ SystemVal.getUuid() + "/weile_c.db";
			File chatCacheDB_path = new File(CachePath);
			if (!chatCacheDB_path.exists()) {
				return result;
			}
			sd = SQLiteDatabase.openOrCreateDatabase(chatCacheDB_path, null);
			String sql = "select count(*) as c from sqlite_master where type ='table' and name ='"
					+ tabName.trim() + "' ";
			Cursor cursor = sd.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			if (sd != null) {
				sd.close();
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Works on a database the caller opened and leaves it open, because the caller still closes
	 * it.
	 */
	private boolean tabIsExist(SQLiteDatabase sqlit, String tabName) {
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name ='"
					+ tabName.trim() + "' ";
			Cursor cursor = sqlit.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * 根据缓存类型添加缓存，此方法不可用于详情,只能用于附带用户登录信息的缓存, data缓存内容
	 * 
	 * @param type
	 * @param data
	 */
	public boolean addCache(CacheType type, String data) {
		// No key is set. For types other than details and ADList_Read the row is found by type
		// alone, and for ADList_Read a keyless call replaces the whole stored array. Guests get
		// false without the database being touched.
		boolean result = false;
		if (SharePrefs.get(WeiLeApplication.weiLeCtx, "IsNormalUser", false)) {
			CacheEntity entity = new CacheEntity();
			entity.setType(type);
			entity.setContent(data);
			entity.setTime("" + DateUtil.getCurrentTimeForLong());
			result = addCache(entity);
		}
		return result;
	}

	/**
	 * 缓存详情方法 type对应缓存类型
	 * 
	 * @param type
	 * @param data
	 *            缓存内容
	 * @param key
	 *            缓存查找依据
	 */
	public boolean addCache(CacheType type, String data, String key) {
		// For detail types the key chooses the row. For ADList_Read it becomes the AD_ID of the
		// entry merged into the array.
		boolean result = false;
		if (SharePrefs.get(WeiLeApplication.weiLeCtx, "IsNormalUser", false)) {
			CacheEntity entity = new CacheEntity();
			entity.setType(type);
			entity.setKey(key);
			entity.setContent(data);
			entity.setTime("" + DateUtil.getCurrentTimeForLong());
			result = addCache(entity);
		}
		return result;
	}

	/**
	 * 缓存游客模式数据，该方法不验证登录方式（即使游客登录模式，仍可以使用该方法）
	 * 
	 * @param type
	 * @param data
	 *            缓存数据
	 * @param key
	 *            查找依据
	 * @return
	 */
	public boolean touristsCache(CacheType type, String data, String key) {
		// Does not check the preference. touristsAddCache matches on type alone, so a second call
		// with another key overwrites the same row and stores the new key.
		CacheEntity entity = new CacheEntity();
		entity.setType(type);
		entity.setKey(key);
		entity.setContent(data);
		entity.setTime("" + DateUtil.getCurrentTimeForLong());
		return touristsAddCache(entity);
	}

	/**
	 * 删除某类缓存数据
	 * 
	 * @param type
	 * @return
	 */
	public boolean touristsDeletCache(CacheType type) {
		// Returns false at once for guests. Otherwise it deletes every row of the type in the
		// guest file. The result is true only when exactly one row was removed, so zero or several
		// rows both give false.
		if (!SharePrefs.get(WeiLeApplication.weiLeCtx, "IsNormalUser", false))
			return false;
		boolean result = false;
		SQLiteDatabase sd = null;
		if (type != null) {
			try {
				lock.lock();
				sd = SQLiteDatabase.openOrCreateDatabase(new File(
						TouristsCachePath), null);
				if (sd != null) {
					int count = sd.delete(TableName, CACHE_TYPE + "=?",
							new String[] { type.name() });
					if (count == 1) {
						result = true;
					}
					sd.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (sd != null && sd.isOpen()) {
					sd.close();
				}
				lock.unlock();
			}
		}

		return result;
	}

	/**
	 * 根据类型和key查找游客模式缓存
	 * 
	 * @param type
	 * @param key
	 *            详情依据id
	 * @return
	 */
	public CacheEntity touristsFindCache(CacheType type, String key) {
		// TouristsCachePath is rebuilt from the current file path before the file is opened.
		CacheEntity entity = null;
		SQLiteDatabase sd = null;
		if (type != null && key != null) {
			TouristsCachePath = XmppConnectionManager.getFilePath()
					+ "/tourists.db";
			File cachePath = new File(TouristsCachePath);
			try {
				lock.lock();
				sd = SQLiteDatabase.openOrCreateDatabase(cachePath, null);
				// If another thread holds the database, no query runs and null is returned.
				if (sd != null && !sd.isDbLockedByOtherThreads()) {
					String sql = "select * from " + TableName + " where "
							+ CACHE_TYPE + " =? and " + CACHE_KEY + " =?";
					Cursor cursor = sd
							.rawQuery(
									sql,
									new String[] { type.name(), key });
					// Only the first matching row is read, and its content is decrypted with the
					// same key used on write.
					if (cursor.moveToFirst()) {
						entity = new CacheEntity();
						entity.setType(type);
						entity.setKey((cursor.getString(cursor
								.getColumnIndex(CACHE_KEY))));
						entity.setContent(AESCrypto.decrypt(AESC_KEY, (cursor
								.getString(cursor.getColumnIndex(CACHE_CONTENT)))));
						entity.setTime((cursor.getString(cursor
								.getColumnIndex(CACHE_TIME))));
						sd.close();
					}
					cursor.close();
				}
			} catch (Exception e) {
				// On any failure the guest file and table are recreated if missing, and this call
				// still returns null.
				creatTouristsCacheDB();
				e.printStackTrace();
			} finally {
				if (sd != null && sd.isOpen()) {
					sd.close();
				}
				lock.unlock();
			}
		}
		return entity;
	}

	/**
	 * 
	 * 添加缓存数据
	 * 
	 * @param cache
	 */
	public boolean addCache(CacheEntity cache) {
		// Stops for guests, then takes the lock, opens the per-user file and builds the column
		// values. It then branches on type: details upsert by type and key, ADList_Read merges
		// into a JSON array, and all others upsert by type. An early return still runs the finally
		// block, which unlocks.
		if (!SharePrefs.get(WeiLeApplication.weiLeCtx, "IsNormalUser", false))
			return false;
		if (cache != null) {
			SQLiteDatabase sd = null;
			try {
				lock.lock();
				sd = SQLiteDatabase
						.openOrCreateDatabase(new File(CachePath),
								null);
				if (sd == null)
					return false;
				if (sd.isDbLockedByOtherThreads())
					return false;

				ContentValues values = new ContentValues();
				// Null fields are left out. An update then keeps the stored column, and an insert
				// leaves it NULL.
				if (cache.getType() != null) {
					values.put(CACHE_TYPE, cache.getType().name());
				}
				if (cache.getKey() != null) {
					values.put(CACHE_KEY, cache.getKey());
				}
				if (cache.getContent() != null) {
					// Content is encrypted before the type branch; the ADList_Read helpers decrypt
					// it again before building JSON.
					String encryptJSON = encryptJSON(cache.getContent());
					values.put(CACHE_CONTENT, encryptJSON);
				}
				if (cache.getTime() != null) {
					values.put(CACHE_TIME, cache.getTime());
				}

				// Example: ADDetail with key "42" updates the row whose type is ADDetail and key
				// is "42" if it exists, and inserts it otherwise, so each detail key keeps its own
				// row.
				if (cache.getType() == CacheType.ADDetail
						|| cache.getType() == CacheType.LeShopDetail
						|| cache.getType() == CacheType.SpecialDetail) {
					// 缓存详情,按type和key查找，存在则修改，否则插入
					String sql = "select * from " + TableName + " where "
							+ CACHE_TYPE + " =? and " + CACHE_KEY + " =?";
					Cursor cursor = sd
							.rawQuery(
									sql,
									new String[] { cache.getType().name(),
											cache.getKey() });
					if (!cursor.moveToFirst()) {
						// insert returns -1 on failure, and the method then goes on to return
						// false.
						long id = sd.insert(TableName, null, values);
						cursor.close();
						sd.close();
						if (id != -1)
							return true;
					} else {
						sd.update(TableName, values, CACHE_TYPE + "=? and "
								+ CACHE_KEY + " =?", new String[] {
								cache.getType().name(), cache.getKey() });
						sd.close();
						cursor.close();
						return true;
					}
				} else if (cache.getType() == CacheType.ADList_Read) {
					// 已读广告列表
					String sql = "select * from " + TableName + " where "
							+ CACHE_TYPE + "=?";
					Cursor cursor = sd.rawQuery(sql,
							new String[] { cache.getType().name() });
					if (!cursor.moveToFirst()) {
						// No row yet: the array starts with one entry built from this ad.
						values = createReadAdListData(values);
						if (values != null) {
							long id = sd.insert(TableName, null, values);
							sd.close();
							cursor.close();
							if (id != -1)
								return true;
						}
					} else {
						// The key is present only when the caller set one. A keyless call, such as
						// removeOverdueReadAd4Id, writes its content unchanged, replacing the
						// whole stored array.
						if (values.containsKey("key")) {
							values = updateReadAdListData(values, cursor);
						}

						// A null here means JSON parsing failed; the method falls through and
						// returns false.
						if (values != null) {
							sd.update(TableName, values, CACHE_TYPE + "=?",
									new String[] { cache.getType().name() });
							sd.close();
							cursor.close();
							return true;
						}
					}
				} else {
					// 其他缓存数据
					String sql = "select * from " + TableName + " where "
							+ CACHE_TYPE + "=?";
					Cursor cursor = sd.rawQuery(sql,
							new String[] { cache.getType().name() });
					if (!cursor.moveToFirst()) {
						// insert data
						long id = sd.insert(TableName, null, values);
						cursor.close();
						sd.close();
						if (id != -1)
							return true;
					} else {
						sd.update(TableName, values, CACHE_TYPE + "=?",
								new String[] { cache.getType().name() });
						sd.close();
						cursor.close();
						return true;
					}
				}
				// Reached when a read-ad helper returned null or an insert failed.
				sd.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (sd != null && sd.isOpen()) {
					sd.close();
				}
				lock.unlock();
			}
		}
		return false;
	}

	/**
	 * Guest-mode version of the generic branch. It does not check the preference and keeps one row
	 * per type whatever the key.
	 */
	public boolean touristsAddCache(CacheEntity cache) {
		if (cache != null) {
			SQLiteDatabase sd = null;
			try {
				lock.lock();
				sd = SQLiteDatabase.openOrCreateDatabase(new File(
						TouristsCachePath), null);
				// A database held by another thread skips the write and returns false.
				if (sd != null && !sd.isDbLockedByOtherThreads()) {
					ContentValues values = new ContentValues();
					if (cache.getType() != null) {
						values.put(CACHE_TYPE, cache.getType().name());
					}
					if (cache.getKey() != null) {
						values.put(CACHE_KEY, cache.getKey());
					}
					if (cache.getContent() != null) {
						String encryptJSON = encryptJSON(cache.getContent());
						values.put(CACHE_CONTENT, encryptJSON);
					}
					if (cache.getTime() != null) {
						values.put(CACHE_TIME, cache.getTime());
					}

					// 其他缓存数据
					String sql = "select * from " + TableName + " where "
							+ CACHE_TYPE + "=?";
					Cursor cursor = sd.rawQuery(sql,
							new String[] { cache.getType().name() });
					if (!cursor.moveToFirst()) {
						// insert data
						long id = sd.insert(TableName, null, values);
						sd.close();
						cursor.close();
						if (id != -1)
							return true;
					} else {
						sd.update(TableName, values, CACHE_TYPE + "=?",
								new String[] { cache.getType().name() });
						sd.close();
						cursor.close();
						return true;
					}
					sd.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (sd != null && sd.isOpen()) {
					sd.close();
				}
				lock.unlock();
			}
		}
		return false;
	}

	/**
	 * 向已读广告集缓存列表添加数据
	 */
	private ContentValues updateReadAdListData(ContentValues values,
			Cursor cursor) {
		// Needs a cursor already moved to the stored row. It works on a copy, so the caller's
		// values are untouched, and it returns null when either JSON string fails to parse.
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.putAll(values);
			// 进入此函数，contentValues不同保存的类型都是ADList_Read类型
			String addAdId = contentValues.getAsString(CACHE_KEY);
			// The stored array is decrypted here, and the new ad content, already encrypted by
			// addCache, is decrypted below, so the array holds plain text before it is encrypted
			// as a whole.
			String oldReadList = AESCrypto.decrypt(
					AESC_KEY,
					(cursor.getString(cursor
							.getColumnIndex(CACHE_CONTENT))));

			// json数据添加
			JSONArray array = new JSONArray(oldReadList);

			int isExist = IsExist(array, addAdId);

			JSONObject obj = new JSONObject();
			obj.put(AD_ID, addAdId);
			obj.put(AD_CONTENT,
					AESCrypto.decrypt(
					AESC_KEY, contentValues.getAsString(CACHE_CONTENT)));
			obj.put(AD_TIME, DateUtil.getCurrentTimeForLong());

			// Example: stored [{AD_ID:"7",AD_TIME:1000}] and key "7" replaces that entry but keeps
			// time 1000. Key "8" appends a new entry with the current time, giving two entries.
			if (isExist != -1) {
				// 如果存在,替换其Content值，保留原来的time
				String ad_time = array.getJSONObject(isExist).getString(AD_TIME);
				obj.put(AD_TIME, ad_time);
				array.put(isExist, obj);
			} else {
				// 不存在，追加到列表末尾
				array.put(obj);
			}
			contentValues.put(CACHE_CONTENT, encryptJSON(array.toString()));
			LogUitl.SystemOut(array.toString());
			// The key is removed so the update leaves the row's key column as it was; the ad ids
			// live only inside the JSON.
			contentValues.remove(CACHE_KEY);
			return contentValues;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Linear scan that returns the index of the first entry whose AD_ID equals AdId. It returns -1
	 * when there is no match or an element fails to parse, and a null AdId never matches.
	 */
	private int IsExist(JSONArray array, String AdId) {
		try {
			for (int i = 0; i < array.length(); i++) {
				String ad_id = array.getJSONObject(i).getString(AD_ID);
				if (ad_id.equals(AdId)) {
					// 已包含该条数据
					return i;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 创建列表json数据,将原来的key字段当做json数据里面的id字段，将content字段当做json数据缓存内容
	 * 
	 * @param values
	 * @return
	 */
	private ContentValues createReadAdListData(ContentValues values) {
		// Builds a one-entry array from the key and the decrypted content, stamped with the
		// current time, and removes the key as the update path does. It returns null on
		// JSONException.
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.putAll(values);

			// json数据添加
			JSONArray array = new JSONArray();
			JSONObject obj = new JSONObject();
			obj.put(AD_ID, contentValues.getAsString(CACHE_KEY));
			obj.put(AD_CONTENT,
					AESCrypto.decrypt(
					AESC_KEY, contentValues.getAsString(CACHE_CONTENT)));
			obj.put(AD_TIME, DateUtil.getCurrentTimeForLong());
			array.put(obj);

			contentValues.put(CACHE_CONTENT, encryptJSON(array.toString()));
			contentValues.remove(CACHE_KEY);
			return contentValues;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 判断已读广告集合中的某条数据是否已过期
	 * 
	 * @param key_time
	 * @return 过期返回true,否则false
	 */
	public boolean readAdIsOverdue(long key_time) {
		// The limit is 10*24*60*60*1000 = 864,000,000 ms. An entry stored 900,000,000 ms ago is
		// overdue, and so is any time in the future, which gives a negative difference. Exactly
		// 864,000,000 ms is not overdue.
		long currentTime = DateUtil.getCurrentTimeForLong();
		long column = currentTime - key_time;
		if (column < 0 || column > AlreadyReadAdSaveTime) {
			return true;
		}
		return false;
	}

	/**
	 * 删除已读广告缓存中已经失效的广告
	 * 
	 * @param list
	 */
	public void removeOverdueReadAd4Id(ArrayList<String> list) {
		// A null list does nothing. An empty list rewrites the same array, and for guests
		// findCache returns null, so nothing changes.
		if (list == null) {
			return;
		}
		// The map acts as a set of the ids to drop; duplicate ids collapse into one entry.
		HashMap<String, String> temp_map = new HashMap<String, String>();
		for (int i = 0; i < list.size(); i++) {
			temp_map.put(list.get(i), list.get(i));
		}
		CacheEntity entity = WeiLeCacheManager.getInstance().findCache(
				CacheType.ADList_Read);
		if (entity != null) {
			try {
				JSONArray newArray = new JSONArray();
				JSONArray array = new JSONArray(entity.getContent());
				for (int i = 0; i < array.length(); i++) {
					String id = array.getJSONObject(i).getString(AD_ID);
					if (!temp_map.containsKey(id)) {
						newArray.put(array.getJSONObject(i));
					}
				}
				// Written back without a key, so addCache stores this filtered array as the whole
				// content instead of merging it.
				addCache(CacheType.ADList_Read, newArray.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据缓存类型查找缓存
	 * 
	 * @param type
	 * @return
	 */
	public CacheEntity findCache(CacheType type) {
		// Returns null for guests, for a null type, when the database is held by another thread,
		// or when no row has the type. Otherwise it reads only the first row of that type.
		if (!SharePrefs.get(WeiLeApplication.weiLeCtx, "IsNormalUser", false))
			return null;
		CacheEntity entity = null;
		SQLiteDatabase sd = null;
		if (type != null) {
			try {
				lock.lock();
				sd = SQLiteDatabase.openOrCreateDatabase(new File(
						CachePath), null);
				if (sd != null && !sd.isDbLockedByOtherThreads()) {
					String sql = "select * from " + TableName + " where "
							+ CACHE_TYPE + "=?";
					Cursor cursor = sd.rawQuery(sql,
							new String[] { type.name() });
					if (cursor.moveToFirst()) {
						entity = new CacheEntity();
						entity.setType(type);
						entity.setKey((cursor.getString(cursor
								.getColumnIndex(CACHE_KEY))));
						entity.setContent(AESCrypto.decrypt(AESC_KEY, (cursor
								.getString(cursor.getColumnIndex(CACHE_CONTENT)))));
						entity.setTime((cursor.getString(cursor
								.getColumnIndex(CACHE_TIME))));
						sd.close();
					}
					cursor.close();
				}
			} catch (Exception e) {
				// A missing table rebuilds the per-user file and table, but this call still
				// returns null; a later call can then read and write.
				if (e.toString()
						.contains(
								"android.database.sqlite.SQLiteException: no such table")) {
					// 重建数据库
					creatCacheDB();
				}
				e.printStackTrace();
			} finally {
				if (sd != null && sd.isOpen()) {
					sd.close();
				}
				lock.unlock();
			}
		}
		return entity;
	}

	/**
	 * 查找缓存,type为详情,key为详情缓存依据
	 * 
	 * @param type
	 * @param key
	 * @return
	 */
	public CacheEntity findCache(CacheType type, String key) {
		// Same lookup as touristsFindCache but on the per-user file, and a failure does not
		// rebuild anything.
		if (!SharePrefs.get(WeiLeApplication.weiLeCtx, "IsNormalUser", false))
			return null;
		CacheEntity entity = null;
		SQLiteDatabase sd = null;
		if (type != null && key != null) {
			File cachePath = new File(CachePath);
			try {
				lock.lock();
				sd = SQLiteDatabase.openOrCreateDatabase(cachePath, null);
				if (sd != null && !sd.isDbLockedByOtherThreads()) {
					String sql = "select * from " + TableName + " where "
							+ CACHE_TYPE + " =? and " + CACHE_KEY + " =?";
					Cursor cursor = sd
							.rawQuery(
									sql,
									new String[] { type.name(), key });
					if (cursor.moveToFirst()) {
						entity = new CacheEntity();
						entity.setType(type);
						entity.setKey((cursor.getString(cursor
								.getColumnIndex(CACHE_KEY))));
						entity.setContent(AESCrypto.decrypt(AESC_KEY, (cursor
								.getString(cursor.getColumnIndex(CACHE_CONTENT)))));
						entity.setTime((cursor.getString(cursor
								.getColumnIndex(CACHE_TIME))));
						sd.close();
					}
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (sd != null && sd.isOpen()) {
					sd.close();
				}
				lock.unlock();
			}
		}
		return entity;
	}

	/**
	 * 更新缓存数据
	 * 
	 * @param cache
	 */
	public boolean updataCache(CacheEntity cache) {
		// Updates every row of the type and ignores the key, so for detail types all keys get the
		// same values. It returns true even when no row matched, and a null type fails inside the
		// try and gives false.
		if (!SharePrefs.get(WeiLeApplication.weiLeCtx, "IsNormalUser", false))
			return false;
		boolean result = false;
		SQLiteDatabase sd = null;
		if (cache != null) {
			try {
				lock.lock();
				sd = SQLiteDatabase
						.openOrCreateDatabase(new File(CachePath),
								null);
				if (sd != null && !sd.isDbLockedByOtherThreads()) {
					ContentValues values = new ContentValues();
					if (cache.getType() != null) {
						values.put(CACHE_TYPE, cache.getType().name());
					}
					if (cache.getKey() != null) {
						values.put(CACHE_KEY, cache.getKey());
					}
					if (cache.getContent() != null) {
						String encryptJSON = encryptJSON(cache.getContent());
						values.put(CACHE_CONTENT, encryptJSON);
					}
					if (cache.getTime() != null) {
						values.put(CACHE_TIME, cache.getTime());
					}
					sd.update(TableName, values, CACHE_TYPE + "=?",
							new String[] { cache.getType().name() });
					sd.close();
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (sd != null && sd.isOpen()) {
					sd.close();
				}
				lock.unlock();

			}
		}
		return result;
	}

	/**
	 * 删除某类缓存数据
	 * 
	 * @param type
	 * @return
	 */
	public boolean deletCache(CacheType type) {
		// Deletes every row of the type in the per-user file. It returns true only when exactly
		// one row went, so zero or several rows give false.
		if (!SharePrefs.get(WeiLeApplication.weiLeCtx, "IsNormalUser", false))
			return false;
		boolean result = false;
		SQLiteDatabase sd = null;
		if (type != null) {
			try {
				lock.lock();
				sd = SQLiteDatabase.openOrCreateDatabase(
						new File(CachePath), null);
				if (sd != null) {
					int count = sd.delete(TableName, CACHE_TYPE + "=?",
							new String[] { type.name() });
					if (count == 1) {
						result = true;
					}
					sd.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (sd != null && sd.isOpen()) {
					sd.close();
				}
				lock.unlock();
			}
		}

		return result;
	}

	/**
	 * 删除数据操作
	 * <p>
	 * 删除指定类型且key匹配的缓存记录
	 * 
	 * @param type
	 * @param key
	 *            详情依据id
	 * @return
	 */
	public boolean deletCache(CacheType type, String key) {
		// Deletes only rows matching both type and key, with the same exactly-one-row rule for the
		// result.
		if (!SharePrefs.get(WeiLeApplication.weiLeCtx, "IsNormalUser", false))
			return false;
		boolean result = false;
		SQLiteDatabase sd = null;
		if (type != null) {
			try {
				lock.lock();
				sd = SQLiteDatabase.openOrCreateDatabase(
						new File(CachePath), null);
				if (sd != null) {
					int count = sd.delete(TableName, CACHE_TYPE + "=? and "
							+ CACHE_KEY + "=?", new String[] { type.name(),
							key });
					if (count == 1) {
						result = true;
					}
					sd.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (sd != null && sd.isOpen()) {
					sd.close();
				}
				lock.unlock();
			}
		}

		return result;
	}

	/**
	 * 清除缓存
	 */
	public boolean cleanCache() {
		// Deletes the file without taking the lock. For guests CachePath is null, so the result is
		// false; it is also false when the file is already gone.
		boolean result = false;
		if (CachePath != null) {
			File cachePath = new File(CachePath);
			result = cachePath.delete();
		}
		return result;
	}

	/**
	 * 清除游客模式缓存
	 * 
	 * @return
	 */
	public boolean cleanTouristsCachePath() {
		// Same as cleanCache for the guest file; the next touristsFindCache failure recreates it.
		boolean result = false;
		if (TouristsCachePath != null) {
			File cachePath = new File(TouristsCachePath);
			result = cachePath.delete();
		}
		return result;
	}
	/**
	 * 加密
	 * 
	 * @return
	 */
	private String encryptJSON(String target) {
		// A null target gives null, which addCache never reaches because it skips null content.
		// Despite the name, any string is encrypted, not only JSON.
		String content = null;
		if (target != null) {
			content = AESCrypto.encrypt(AESC_KEY, target);
		}
		return content;
	}

	/**
	 * Only drops the reference; each method closes its own database, so there is nothing else to
	 * release. The next getInstance runs the constructor again.
	 */
	public static void closedCache() {
		if (cacheManager != null) {
			cacheManager = null;
		}
	}
}
