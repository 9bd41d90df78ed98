/*
 * Keeps request results in two SQLite files. One is for the logged-in member, under the user cache
 * directory, and one is for tourists, under the base cache directory; both hold one table with
 * type, key, content and time columns. Callers go through the singleton from getInstance. The save
 * helpers wrap their arguments into a RequestInfo whose title becomes the key, subtitle the
 * content and url the time, and the load methods map the columns back the same way. Content is
 * AES-encrypted on write and decrypted on read with one fixed key. Each database method opens its
 * file under one shared lock and closes it before returning.
 */
package com.zalnetia.weile.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.secret.AESCrypto;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存管理器
 * 
 */
public class CacheManager {
	// 缓存内容的加密密钥
	private static final String ENCRYPT_KEY = "YOUR_AES_KEY_16B";

	/**
	 * Lazily created by getInstance and reset by clearInstance, so the next getInstance rebuilds
	 * it against the current login state.
	 */
	private static CacheManager instance;
	/**
	 * Set only by initWeileDb, so it stays null when the instance was built while no one was
	 * logged in.
	 */
	private String weileDbPath = null;
	/**
	 * Set by initTouristDb and recomputed on every loadTouristByKey call.
	 */
	private String touristDbPath = null;
	/**
	 * The same table name is used in both the member and the tourist database files.
	 */
	private String tableName = "weile_cache";
	/**
	 * Column names used by both createTable and the queries; the time column receives
	 * RequestInfo.getUrl(), which the save helpers fill with the current date as a string.
	 */
	private final String typeColumn = "type";
	private final String keyColumn = "key";
	private final String contentColumn = "content";
	private final String timeColumn = "time";

	/**
	 * Field names inside each JSON object of the read-ad array stored under
	 * RequestType.ADList_Read: the ad id, its decrypted content and the time it was first
	 * recorded.
	 */
	private final String adIdKey = "AD_ID";
	private final String adContentKey = "AD_CONTENT";
	private final String adTimeKey = "AD_TIME";

	/**
	 * One ReentrantLock serialises every database open, read and write across both files. Each
	 * method takes it inside try and releases it in finally.
	 */
	private Lock lock;

	/**
	 * 初始化
	 */
	private CacheManager() {
		// 已登录时初始化会员缓存
		if (com.zalnetia.weile.utils.LoginUtil.hasLogin()) {
			// The member database is prepared only when a login exists at construction; the
			// tourist database is prepared every time.
			initWeileDb();
		}
		// 初始化游客的
		initTouristDb();
		// The lock is created after both init calls, which do not use it; the instance is only
		// handed out by getInstance once the constructor has finished.
		lock = new ReentrantLock();
	}

	/**
	 * 在数组中查找AD_ID对应的下标
	 * 
	 * @param adIds
	 *            广告JSON数组
	 * @return 下标，不存在返回-1
	 */
	private int indexOfAdId(JSONArray adIds, String adId) {
		// Linear scan that returns the first match. A JSONException, for example an element
		// without AD_ID, ends the scan and yields -1, which callers treat as "append".
		try {
			for (int i = 0; i < adIds.length(); i++) {
				JSONObject jsonObject = adIds.getJSONObject(i);
				if (jsonObject.getString(adIdKey).equals(adId)) {
					return i;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}


	/**
	 * 将单条广告的key和content构建为只含一项的广告JSON数组，存入content
	 * 
	 * @param values
	 * @return
	 */
	private ContentValues buildAdValues(ContentValues values) {
		// Used when no ADList_Read row exists yet. The incoming content was already encrypted by
		// saveWeile, so it is decrypted before being embedded and the whole array is encrypted
		// again.
		ContentValues adValue = null;
		try {
			adValue = new ContentValues();
			adValue.putAll(values);
			// 最后结果是一个JSONArray，其中每一项都是如下的内容
			JSONArray resAdIdAry = new JSONArray();
			JSONObject resAdIdObj = new JSONObject();
			resAdIdObj.put(adIdKey, adValue.getAsString(keyColumn));
			resAdIdObj.put(
					adContentKey,
					AESCrypto.decrypt(ENCRYPT_KEY,
							adValue.getAsString(contentColumn)));
			// The first-seen time is stamped now; mergeAdValues keeps this value when the same ad
			// is saved again later.
			resAdIdObj.put(adTimeKey, DateUtil.getCurrentDate());
			resAdIdAry.put(resAdIdObj);
			adValue.put(contentColumn, encryptContent(resAdIdAry.toString()));
			// The ad id now lives inside the JSON, so the key column is dropped and the inserted
			// row has no key.
			adValue.remove(keyColumn);

		} catch (JSONException e) {
			e.printStackTrace();
			// A null result makes saveWeile skip the insert and return false.
			return null;
		}
		return adValue;
	}

	/**
	 * 合并广播值
	 * 
	 * @param values
	 * @param cursor
	 * @return
	 */
	private ContentValues mergeAdValues(ContentValues values, Cursor cursor) {
		// Merges one ad into the existing single ADList_Read row that the cursor points at. For
		// example, old [{a, t1}] plus key "b" gives [{a, t1}, {b, now}], while key "a" again gives
		// [{a with new content, t1}].
		ContentValues adValue = null;
		try {
			adValue = new ContentValues();
			adValue.putAll(values);
			// 如果含有历史记录就，更新历史记录，否则，就增加历史记录
			// 首先，得到adValue中的AD_ID的值
			String newAdId = adValue.getAsString(keyColumn);
			// The stored content is the encrypted JSON array, so it is decrypted before parsing; a
			// value that is not a JSON array throws JSONException and the method returns null.
			String oldAdValue = AESCrypto
					.decrypt(ENCRYPT_KEY,
							cursor.getString(cursor
									.getColumnIndex(contentColumn)));
			// 老JSON数组
			JSONArray oldAdJsonAry = new JSONArray(oldAdValue);
			int indexOfOldJsonAry = indexOfAdId(oldAdJsonAry, newAdId);

			// 构建新的一项
			JSONObject newAdIdValue = new JSONObject();
			newAdIdValue.put(adIdKey, newAdId);
			newAdIdValue.put(
					adContentKey,
					AESCrypto.decrypt(ENCRYPT_KEY,
							adValue.getAsString(contentColumn)));
			newAdIdValue.put(adTimeKey, DateUtil.getCurrentDate());
			// For an existing id the original AD_TIME replaces the fresh one, so an ad's time
			// reflects when it was first recorded.
			if (indexOfOldJsonAry != -1) {
				// 旧的存在其中，则更新，保留原来的时间
				newAdIdValue.put(adTimeKey, oldAdJsonAry.getJSONObject(indexOfOldJsonAry).getString(adTimeKey));
				oldAdJsonAry.put(indexOfOldJsonAry, newAdIdValue);
			} else {
				// 直接放在后面
				oldAdJsonAry.put(newAdIdValue);
			}

			// 将旧的更新为新的JSON数组
			adValue.put(contentColumn, encryptContent(oldAdJsonAry.toString()));
			LogUitl.SystemOut(oldAdJsonAry.toString());
			// 移除Key
			adValue.remove(keyColumn);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return adValue;
	}

	/**
	 * 获取缓存实例
	 * 
	 * @return
	 */
	public static synchronized CacheManager getInstance() {
		// Synchronized so that concurrent first calls construct only one instance.
		if (instance == null)
			instance = new CacheManager();
		return instance;
	}

	/**
	 * 加密内容
	 * 
	 * @param content
	 * @return
	 */
	private String encryptContent(String content) {
		// Null content stays null, so saving a RequestInfo without a subtitle never writes an
		// encrypted empty value.
		if (content != null)
			return AESCrypto.encrypt(ENCRYPT_KEY, content);
		return null;
	}

	/**
	 * 创建表
	 * 
	 * @param db
	 */
	private void createTable(SQLiteDatabase db, String infocenter) {
		// IF NOT EXISTS makes repeated calls harmless. CID is an integer primary key, so SQLite
		// assigns row ids itself and no uniqueness is enforced on type or key.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "("
				+ "CID integer primary key," + typeColumn + " varchar,"
				+ keyColumn + " varchar," + contentColumn + " varchar,"
				+ timeColumn + " varchar)");
	}

	/**
	 * 判断表是否存在
	 * 
	 * @param db
	 *            database
	 * @param tableName
	 *            表名称
	 * @return
	 */
	private boolean tableExists(SQLiteDatabase db, String tableName) {
		// Counts sqlite_master entries of type table with the trimmed name. Any exception, as the
		// catch notes, leaves the result false, so callers then run createTable, which is
		// idempotent.
		boolean isExist = false;
		try {
			if (tableName != null) {
				String sql = "select count(*) as c from sqlite_master where type ='table' and name =?";
				Cursor cursor = db.rawQuery(sql, new String[] { tableName.trim() });
				if (cursor.moveToNext()) {
					if (cursor.getInt(0) > 0) {
						isExist = true;
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			// 查询失败视为不存在
		}
		return isExist;
	}

	/**
	 * 清除本实例
	 */
	public static void clearInstance() {
		// Only drops the reference; open files are not touched because no method keeps a database
		// open between calls.
		if (instance != null)
			instance = null;
	}

	/**
	 * 初始化游客数据库
	 */
	private void initTouristDb() {
		// The database handle is opened here only to ensure the table exists and is closed at the
		// end.
		SQLiteDatabase database = null;// 打开数据库
		CachePaths.ensureUserCacheDir();
		touristDbPath = CachePaths.baseCacheDir() + "/tourists.db";
		File dbFile = new File(touristDbPath);
		// 文件不存在，则创建，并且创建表
		if (!dbFile.exists()) {
			try {
				// If createNewFile throws, database stays null, nothing is opened and only a log
				// line records the failure.
				dbFile.createNewFile();
				// 创建数据库
				database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				// 创建表
				createTable(database, DeviceConfig.getLastUserName());

			} catch (IOException e) {
				e.printStackTrace();
				// 出错
				LogUitl.LogV("appcache", "创建缓存文件失败，没有读写SD卡的权限");
			}
		} else {
			// 检查本地数据库是否有缓存表，没有将其创建，有的，什么也不做
			database = SQLiteDatabase
					.openOrCreateDatabase(dbFile, null);
			// 不存在，表，则创建
			if (!tableExists(database, tableName)) {
				createTable(database, DeviceConfig.getLastUserName());
			}
		}
		if (database != null)
			database.close();
	}

	/**
	 * 初始化已登录用户数据库
	 */
	private void initWeileDb() {
		// Same steps as initTouristDb but for the per-user directory and file; it is also called
		// by loadByType to recreate a missing table.
		SQLiteDatabase database = null;// 打开数据库
		CachePaths.ensureUserCacheDir();
		weileDbPath = CachePaths.userCacheDir() + "/weile_c.db";
		File dbFile = new File(weileDbPath);
		// 文件不存在，则创建，并且创建表
		if (!dbFile.exists()) {
			try {
				dbFile.createNewFile();
				// 创建数据库
				database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				// 创建表
				createTable(database, DeviceConfig.getLastUserName());

			} catch (IOException e) {
				e.printStackTrace();
				// 出错
				LogUitl.LogV("appcache", "创建缓存文件失败，没有读写SD卡的权限");
			}
		} else {
			// 检查本地数据库是否有缓存表，没有将其创建，有的，什么也不做
			database = SQLiteDatabase
					.openOrCreateDatabase(dbFile, null);
			// 不存在，表，则创建
			if (!tableExists(database, tableName)) {
				createTable(database, DeviceConfig.getLastUserName());
			}
		}
		if (database != null)
			database.close();
	}

	/**
	 * 从已读广告列表缓存中移除给定的广告ID
	 * 
	 * @param readAdIds
	 */
	public void removeReadAds(ArrayList<String> readAdIds) {
		// Duplicate ids in the input collapse into one map entry, and the map gives constant-time
		// membership checks while filtering.
		if (readAdIds != null) {
			HashMap<String, String> readAdIdMap = new HashMap<String, String>();
			for (int i = 0; i < readAdIds.size(); i++) {
				readAdIdMap.put(readAdIds.get(i), readAdIds.get(i));
			}
			// 读取已缓存的广告列表
			RequestInfo adListInfo = CacheManager.getInstance().loadByType(
					RequestType.ADList_Read);
			// loadByType returns the decrypted content, which is the JSON array of read-ad objects
			// built by buildAdValues and mergeAdValues.
			String oldAdStr = null;
			JSONArray oldAdJsonAry = null;
			JSONArray newAdJsonAry = null;
			if (adListInfo != null) {
				try {
					oldAdStr = adListInfo.getSubtitle();
					oldAdJsonAry = new JSONArray(oldAdStr);
					// 拿到旧的之后，循环和处理
					newAdJsonAry = new JSONArray();
					for (int i = 0; i < oldAdJsonAry.length(); i++) {
						JSONObject adObj = oldAdJsonAry.getJSONObject(i);
						if (!readAdIdMap.containsKey(adObj
								.getString(adIdKey))) {
							newAdJsonAry.put(oldAdJsonAry.getJSONObject(i));
						}
					}
					// 保存缓存
					CacheManager.getInstance().saveWithKey(
							RequestType.ADList_Read, newAdJsonAry.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 判断缓存是否过期
	 * 
	 * @return
	 */
	public boolean isExpired(long currTimeStamp) {
		// The threshold is 240 hours in milliseconds, 864,000,000. A stamp 11 days old gives
		// 950,400,000 and counts as expired, a 9-day-old one does not, and a future stamp gives a
		// negative interval and also counts as expired.
		long timeInterval = DateUtil.getCurrentDate() - currTimeStamp;
		// 时间异常或超过10天视为过期
		if (timeInterval < 0 || (timeInterval > 240 * 60 * 60L * 1000))
			return true;
		return false;
	}

	/**
	 * 保存请求信息
	 * 
	 * @param requestInfo
	 * @return true表示保存成功，false表示保存失败
	 */
	public boolean saveWeile(RequestInfo requestInfo) {
		// 当当前用户没有登录时候，直接返回
		if (!com.zalnetia.weile.utils.LoginUtil.hasLogin() || requestInfo == null) {
			// Tourists cannot write here; their data goes through saveTourist or saveTouristByKey
			// instead.
			return false;
		}

		// Each property that is non-null maps to one column: type name to type, title to key,
		// encrypted subtitle to content, url to time. Absent properties are left out of the
		// update.
		SQLiteDatabase database = null;
		try {
			lock.lock();
			database = SQLiteDatabase.openOrCreateDatabase(new File(
					weileDbPath), null);// 打开数据库
			if (database != null && !database.isDbLockedByOtherThreads()) {
				ContentValues values = new ContentValues();
				if (requestInfo.getType() != null) {
					values.put(typeColumn, requestInfo.getType().name());
				}
				if (requestInfo.getTitle() != null) {
					values.put(keyColumn, requestInfo.getTitle());
				}
				if (requestInfo.getSubtitle() != null) {
					values.put(contentColumn,
							encryptContent(requestInfo.getSubtitle()));
				}
				if (requestInfo.getUrl() != null) {
					values.put(timeColumn, requestInfo.getUrl());
				}

				// 详情类缓存按type和key两个字段更新
				if (requestInfo.getType() == RequestType.ADDetail
						|| requestInfo.getType() == RequestType.LeShopDetail || requestInfo.getType() == RequestType.SpecialDetail) {
					// Detail types keep one row per type and key pair, so many details of the same
					// type can coexist.
					Cursor cursor = database.rawQuery("select * from "
							+ tableName + " where type =? and key =?",
							new String[] { requestInfo.getType().name(),
									requestInfo.getTitle() });
					if (cursor.moveToFirst()) {
						database.update(tableName, values, "type=? and key =?",
								new String[] { requestInfo.getType().name(),
										requestInfo.getTitle() });
						database.close();
						cursor.close();
						return true;
					} else {
						long c = database.insert(tableName, null, values);
						cursor.close();
						database.close();
						if (c != -1) {
							return true;
						}
					}
				} else if (requestInfo.getType() == RequestType.ADList_Read) {
					// 已读广告列表：存在该记录则合并，否则新建
					Cursor cursor = database.rawQuery("select * from "
							+ tableName + " where type=?",
							new String[] { requestInfo.getType().name() });
					// 如果存在，合并这2个记录
					if (cursor.moveToFirst()) {
						// 合并2个内容
						if (values.containsKey(keyColumn)) {
							values = mergeAdValues(values, cursor);
						}
						if (values != null) {
							database.update(tableName, values, "type=?",
									new String[] { requestInfo.getType().name() });
							database.close();
							cursor.close();
							return true;
						}
					} else {
						values = buildAdValues(values);
						if (values != null) {
							long c = database.insert(tableName, null, values);
							database.close();
							cursor.close();
							if (c != -1) {
								return true;
							}
						}
					}
				} else {
					// All other types keep one row per type, which each save replaces.
					Cursor cursor = database.rawQuery("select * from "
							+ tableName + " where type=?",
							new String[] { requestInfo.getType().name() });
					// 存在，更新内容，不存在，添加记录
					if (cursor.moveToFirst()) {
						database.update(tableName, values, "type=?",
								new String[] { requestInfo.getType().name() });
						database.close();
						cursor.close();
						return true;
					} else {
						long c = database.insert(tableName, null, values);
						database.close();
						cursor.close();
						if (c != -1) {
							return true;
						}
					}
				}
				database.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A null type fails at getType().name() in the queries and ends here, returning false.
			return false;
		} finally {
			if (database != null && database.isOpen()) {
				database.close();
			}
			// The finally block closes any handle left open by an early return and always releases
			// the lock.
			lock.unlock();
		}
		return false;
	}

	/**
	 * 删除某一类型的缓存
	 * 
	 * @param requestType
	 * @return true表示删除成功，false表示删除失败
	 */
	public boolean removeByType(RequestType requestType) {
		// Deletes the type from both files, tourist first, and adds the two counts. res is true
		// only when exactly one row was removed in total, so zero or two or more deleted rows give
		// false.
		boolean res = false;
		if (com.zalnetia.weile.utils.LoginUtil.hasLogin() && requestType != null) {
			SQLiteDatabase database = null;// 打开数据库
			try {
				lock.lock();
				// 游客缓存（如游客购物车）也按类型删除
				database = SQLiteDatabase.openOrCreateDatabase(new File(
						touristDbPath), null);
				int touristCount = database.delete(tableName, "type=?",
						new String[] { requestType.name() });
				database.close();
				database = SQLiteDatabase.openOrCreateDatabase(new File(
						weileDbPath), null);
				if (database != null) {
					int count = touristCount + database.delete(tableName, "type=?",
							new String[] { requestType.name() });
					if (count == 1) {
						res = true;
					} else {
						res = false;
					}
					database.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				res = false;
			} finally {
				if (database != null && database.isOpen()) {
					database.close();
				}
				lock.unlock();
			}
		}
		return res;
	}

	/**
	 * 按类型保存内容
	 * 
	 * @param requestType 请求类型
	 * @param content 存储的内容，String类型
	 * @return true表示保存成功，false表示保存失败
	 */
	public boolean saveWithKey(RequestType requestType, String content) {
		// The current date goes into the url property, so it lands in the time column of the row.
		if (com.zalnetia.weile.utils.LoginUtil.hasLogin()) {
			RequestInfo requestInfo = new RequestInfo();
			requestInfo.setType(requestType);
			requestInfo.setSubtitle(content);
			requestInfo.setUrl(DateUtil.getCurrentDate() + "");
			return saveWeile(requestInfo);
		}
		return false;
	}

	/**
	 * 使用KEY, content 来进行存储
	 * 
	 * @param requestType 请求类型
	 * @param content 存储的内容，String
	 * @param key 存储的key，String类型
	 * @return true表示保存成功，false表示保存失败
	 */
	public boolean saveWithKeyContent(RequestType requestType, String content,
			String key) {
		// With a key set, detail types are matched on type and key, and ADList_Read merges this
		// key as an ad id.
		if (com.zalnetia.weile.utils.LoginUtil.hasLogin()) {
			RequestInfo requestInfo = new RequestInfo();
			requestInfo.setType(requestType);
			requestInfo.setTitle(key);
			requestInfo.setSubtitle(content);
			requestInfo.setUrl(DateUtil.getCurrentDate() + "");
			return saveWeile(requestInfo);
		}
		return false;
	}

	/**
	 * 根据请求类型读取缓存
	 * 
	 * @param requestType
	 * @return 返回RequestInfo的内容
	 */
	public RequestInfo loadByType(RequestType requestType) {
		// Returns the first row of the type with its content decrypted, or null when not logged
		// in, when the type is null, when the file is locked, or when there is no row.
		if (com.zalnetia.weile.utils.LoginUtil.hasLogin() && requestType != null) {
			SQLiteDatabase database = null;// 打开数据库
			try {
				lock.lock();
				database = SQLiteDatabase.openOrCreateDatabase(new File(
						weileDbPath), null);
				if (database != null) {
					// 检查是否已经锁定，锁定就不用在使用
					if (database.isDbLockedByOtherThreads()) {
						return null;
					}
					Cursor cursor = database.rawQuery("select * from "
							+ tableName + " where type=?",
							new String[] { requestType.name() });
					if (cursor.moveToFirst()) {
						RequestInfo requestInfo = new RequestInfo();
						requestInfo.setType(requestType);
						requestInfo.setTitle(cursor.getString(cursor
								.getColumnIndex(keyColumn)));
						requestInfo.setSubtitle(AESCrypto.decrypt(
								ENCRYPT_KEY, cursor.getString(cursor
										.getColumnIndex(contentColumn))));
						requestInfo.setUrl(cursor.getString(cursor
								.getColumnIndex(timeColumn)));
						database.close();
						cursor.close();
						return requestInfo;
					}
					cursor.close();
				}
			} catch (Exception e) {
				// A missing table is detected by the exception text; initWeileDb then recreates
				// the table so that later calls can succeed, while this call still returns null.
				if (e.toString().contains(
						"android.database.sqlite.SQLiteException: no such table")) {
					initWeileDb();
				}
				e.printStackTrace();
			} finally {
				if (database != null && database.isOpen()) {
					database.close();
				}
				lock.unlock();
			}
		}
		return null;
	}

	/**
	 * 根据类型和key读取游客缓存
	 * 
	 * @param requestType 请求类型
	 * @return 返回RequestInfo的内容
	 */
	public RequestInfo loadTouristByKey(RequestType requestType, String key) {
		// Works without a login. Any failure while opening or querying reinitialises the tourist
		// database before null is returned.
		try {
			if (requestType != null && key != null) {
				// The path is rebuilt from the base cache directory before use, so it does not
				// depend on the constructor having set it.
				touristDbPath = CachePaths.baseCacheDir() + "/tourists.db";
				SQLiteDatabase database = null;// 打开数据库
				try {
					lock.lock();
					database = SQLiteDatabase.openOrCreateDatabase(new File(
							touristDbPath), null);
					if (database != null) {
						// 检查是否已经锁定，锁定就不用在使用
						if (database.isDbLockedByOtherThreads()) {
							return null;
						}
						// 使用 KEY TYPE
						Cursor cursor = database.rawQuery("select * from "
								+ tableName + " where type =? and key =?",
								new String[] { requestType.name(), key });
						if (cursor.moveToFirst()) {
							RequestInfo requestInfo = new RequestInfo();
							requestInfo.setType(requestType);
							requestInfo.setTitle(cursor.getString(cursor
									.getColumnIndex(keyColumn)));
							requestInfo.setSubtitle(AESCrypto.decrypt(
									ENCRYPT_KEY, cursor.getString(cursor
											.getColumnIndex(contentColumn))));
							requestInfo.setUrl(cursor.getString(cursor
									.getColumnIndex(timeColumn)));
							database.close();
							cursor.close();
							return requestInfo;
						}
						cursor.close();
					}
				} catch (Exception e) {
					initTouristDb();
					e.printStackTrace();
				} finally {
					if (database != null && database.isOpen()) {
						database.close();
					}
					lock.unlock();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 删除已登录用户的缓存数据库文件
	 * 
	 * @return
	 */
	public boolean deleteWeileDbFile() {
		// Returns File.delete's result, and false when the member path was never initialised.
		if (weileDbPath != null) {
			File file = new File(weileDbPath);
			return file.delete();
		}
		return false;
	}

	/**
	 * 按类型保存游客状态下的缓存
	 * 
	 * @param requestInfo
	 * @return true表示保存成功，false表示保存失败
	 */
	public boolean saveTourist(RequestInfo requestInfo) {
		// Rows are matched by type alone, so saving the same type with a different key replaces
		// the single row, including its key column.
		if (requestInfo == null) {
			return false;
		}

		SQLiteDatabase database = null;
		try {
			lock.lock();
			database = SQLiteDatabase.openOrCreateDatabase(new File(
					touristDbPath), null);// 打开数据库
			if (database != null && !database.isDbLockedByOtherThreads()) {
				ContentValues values = new ContentValues();
				if (requestInfo.getType() != null) {
					values.put(typeColumn, requestInfo.getType().name());
				}
				if (requestInfo.getTitle() != null) {
					values.put(keyColumn, requestInfo.getTitle());
				}
				if (requestInfo.getSubtitle() != null) {
					values.put(contentColumn,
							encryptContent(requestInfo.getSubtitle()));
				}
				if (requestInfo.getUrl() != null) {
					values.put(timeColumn, requestInfo.getUrl());
				}
				Cursor cursor = database.rawQuery("select * from " + tableName
						+ " where type=?", new String[] { requestInfo.getType().name() });
				if (cursor.moveToFirst()) {
					database.update(tableName, values, "type=?",
							new String[] { requestInfo.getType().name() });
					database.close();
					cursor.close();
					return true;
				} else {
					long c = database.insert(tableName, null, values);
					database.close();
					cursor.close();
					if (c == -1) {
						database.close();
						return false;
					}
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (database != null && database.isOpen()) {
				database.close();
			}
			lock.unlock();
		}
		return false;

	}

	/**
	 * 保存游客缓存，类型、内容和key
	 * 
	 * @param requestType
	 * @param content
	 * @param key
	 * @return
	 */
	public boolean saveTouristWithKeyContent(RequestType requestType,
			String content, String key) {
		// Goes through saveTourist, so only the latest key per type remains; loadTouristByKey
		// finds a row only for that key.
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.setType(requestType);
		requestInfo.setTitle(key);
		requestInfo.setSubtitle(content);
		requestInfo.setUrl(DateUtil.getCurrentDate() + "");
		return saveTourist(requestInfo);
	}

	/**
	 * 根据类型和key读取已登录用户缓存
	 * 
	 * @param requestType 请求类型
	 * @return 返回RequestInfo的内容
	 */
	public RequestInfo loadWeileByKey(RequestType requestType, String key) {
		// The login check comes first; new File(weileDbPath) is built only after it.
		if (com.zalnetia.weile.utils.LoginUtil.hasLogin() && requestType != null && key != null) {
			File dbFile = new File(weileDbPath);
			SQLiteDatabase database = null;
			try {
				lock.lock();
				database = SQLiteDatabase.openOrCreateDatabase(dbFile,
						null);
				if (database != null) {
					// 检查是否已经锁定，锁定就不用在使用
					if (database.isDbLockedByOtherThreads()) {
						return null;
					}
					// 使用 KEY TYPE 来获取
					Cursor cursor = database.rawQuery("select * from "
							+ tableName
							+ " where type =? and key =?", new String[] {
							requestType.name(), key });
					if (cursor.moveToFirst()) {
						RequestInfo requestInfo = new RequestInfo();
						requestInfo.setType(requestType);
						requestInfo.setTitle(cursor.getString(cursor
								.getColumnIndex(keyColumn)));
						requestInfo.setSubtitle(AESCrypto
								.decrypt(
										ENCRYPT_KEY,
										cursor.getString(cursor
												.getColumnIndex(contentColumn))));
						requestInfo.setUrl(cursor.getString(cursor
								.getColumnIndex(timeColumn)));
						database.close();
						cursor.close();
						return requestInfo;
					}
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (database != null && database.isOpen()) {
					database.close();
				}
				lock.unlock();
			}

		}
		return null;
	}

	/**
	 * 删除游客缓存数据库文件
	 * 
	 * @return
	 */
	public boolean deleteTouristDbFile() {
		// Returns File.delete's result, and false when touristDbPath was never set.
		if (touristDbPath != null) {
			File file = new File(touristDbPath);
			return file.delete();
		}
		return false;
	}

	/**
	 * 按类型和key保存游客状态下的缓存，适用于单个请求不同参数的情况
	 * 
	 * @param requestInfo
	 * @return true表示保存成功，false表示保存失败
	 */
	public boolean saveTouristByKey(RequestInfo requestInfo) {
		// Unlike saveTourist, rows are matched on type and key, so one type can hold a separate
		// row for each key.
		if (requestInfo == null) {
			return false;
		}

		SQLiteDatabase database = null;
		try {
			lock.lock();
			database = SQLiteDatabase.openOrCreateDatabase(new File(
					touristDbPath), null);// 打开数据库
			if (database != null && !database.isDbLockedByOtherThreads()) {
				ContentValues values = new ContentValues();
				if (requestInfo.getType() != null) {
					values.put(typeColumn, requestInfo.getType().name());
				}
				if (requestInfo.getTitle() != null) {
					values.put(keyColumn, requestInfo.getTitle());
				}
				if (requestInfo.getSubtitle() != null) {
					values.put(contentColumn,
							encryptContent(requestInfo.getSubtitle()));
				}
				if (requestInfo.getUrl() != null) {
					values.put(timeColumn, requestInfo.getUrl());
				}
				// Both selection arguments must be non-null strings; a null type or title throws
				// and the method returns false.
				Cursor cursor = database.rawQuery("select * from " + tableName
						+ " where type=? and key=? ", new String[] {
						requestInfo.getType().name(), requestInfo.getTitle() });
				if (cursor.moveToFirst()) {
					database.update(tableName, values, "type=? and key=? ",
							new String[] { requestInfo.getType().name(),
									requestInfo.getTitle() });
					database.close();
					cursor.close();
					return true;
				} else {
					long c = database.insert(tableName, null, values);
					database.close();
					cursor.close();
					if (c == -1) {
						database.close();
						return false;
					}
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (database != null && database.isOpen()) {
				database.close();
			}
			lock.unlock();
		}
		return false;
	}

	/**
	 * 删除某一类型的所有缓存
	 * 
	 * @param requestType
	 * @return
	 */
	public boolean removeAllOfType(RequestType requestType) {
		// Only the member file is affected. As in removeByType, res is true only when exactly one
		// row was deleted.
		boolean res = false;
		if (com.zalnetia.weile.utils.LoginUtil.hasLogin() && requestType != null) {
			SQLiteDatabase database = null;
			try {
				lock.lock();
				database = SQLiteDatabase.openOrCreateDatabase(new File(
						weileDbPath), null);
				if (database != null) {
					int count = database.delete(tableName, "type=?",
							new String[] { requestType.name() });
					if (count == 1) {
						res = true;
					} else {
						res = false;
					}
					database.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				res = false;
			} finally {
				if (database != null && database.isOpen()) {
					database.close();
				}
				lock.unlock();
			}
		}
		return res;
	}

	/**
	 * 按缓存键读取会员缓存，没有则返回null
	 */
	public CacheEntry get(CacheKey key) {
		// A null key gives null without touching the database; otherwise the result of loadByType
		// is wrapped, keeping null for a miss.
		return key == null ? null : toEntry(loadByType(key.toRequestType()));
	}

	/**
	 * 按缓存类型读取会员缓存，没有则返回null
	 */
	public CacheEntry get(CacheType type) {
		// The CacheType name must match a RequestType constant; otherwise valueOf throws
		// IllegalArgumentException to the caller.
		return type == null ? null : toEntry(loadByType(RequestType.valueOf(type.name())));
	}

	public CacheEntry getCache(CacheKey key) {
		return get(key);
	}

	/**
	 * 保存会员缓存，同 saveWeile
	 */
	public boolean save(RequestInfo info) {
		return saveWeile(info);
	}

	/**
	 * Keeps null as null, so a cache miss from loadByType stays a null CacheEntry.
	 */
	private CacheEntry toEntry(RequestInfo info) {
		return info == null ? null : new CacheEntry(info);
	}
}
