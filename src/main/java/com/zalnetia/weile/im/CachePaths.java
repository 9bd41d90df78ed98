/*
 * Builds the file-system locations for cached data. The base folder is the external storage root
 * when storage is mounted, and the app's internal cache folder otherwise. Under it sits a per-user
 * folder named by Base64-encoding the last user name, which holds the database, image and voice
 * paths. Several getters create their folder as a side effect, but userCacheDir and the database
 * getters only build strings. createNomedia and the private delete helpers clear folders whose
 * names end in "=" and plant a .nomedia marker.
 */
package com.zalnetia.weile.im;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.FileUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.Base64;

import java.io.File;
import java.io.IOException;

public class CachePaths {

	/**
	 * True only when sqlite_master lists a table with the trimmed name. A null name, an empty
	 * cursor or any exception from the query gives false.
	 */
	public static boolean tableExists(SQLiteDatabase db, String tablename) {
		if (tablename == null) {
			return false;
		} else {
			try {
				Cursor rs = db
						.rawQuery(
								"select count(*) as c from sqlite_master where type ='table' and name =?",
								new String[] { tablename.trim() });
				if (rs.moveToNext()) {
					int count = rs.getInt(0);
					if (count > 0)
						return true;
				}
			} catch (Exception e) {

			}
		}
		return false;
	}

	/**
	 * Resolves dir through encodedPath. Returns true only when the folder was missing and mkdirs
	 * was called, and false when it already existed.
	 */
	public static boolean ensureDir(String dir) {
		String dirpath = encodedPath(dir);
		if (!TextUtils.isEmpty(dirpath)) {
			File cacheDir = new File(dirpath);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
				return true;
			}
		}
		return false;
	}

	public static String searchDeliveryDb() {
		return userCacheDir() + "/searchDelivery.db";
	}

	public static String searchLeShopDb() {
		return userCacheDir() + "/searchLeShop.db";
	}

	public static boolean ensureUserCacheDir() {

		String dirpath = encodedPath(DeviceConfig.getLastUserName());
		if (!TextUtils.isEmpty(dirpath)) {
			File cacheDir = new File(dirpath);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
				return true;
			}
		}
		return false;
	}

	/**
	 * name must be non-null because getBytes is called on it. Each call goes through baseCacheDir,
	 * so it also creates the base folder and follows the current storage state.
	 */
	public static String encodedPath(String name) {
		String newname = Base64.encode(name.getBytes());
		return baseCacheDir() + "/" + newname;
	}

	public static void ensureCacheDir() {
		File cacheDir = new File(baseCacheDir());
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * Storage state is checked on every call, so the folder can switch between external storage
	 * and the internal cache if storage is mounted or removed between calls. The folder is created
	 * before returning.
	 */
	public static String logoImageDir() {
		String dir;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			dir = Environment.getExternalStorageDirectory().getPath()
					+ "/com.zalnetia/logoImage";
		} else {
			dir = WeiLeApplication.instance.getCacheDir().getAbsolutePath()
					+ "/com.zalnetia/logoImage";
		}
		File cacheDir = new File(dir);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return dir;
	}

	public static String baseCacheDir() {
		String dir;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// Unlike logoImageDir and imageCacheDir, this base is the storage root itself with no
			// app subfolder. Per-user folders and statistics.db therefore sit directly in it.
			dir = Environment.getExternalStorageDirectory().getPath() + "";
		} else {
			dir = WeiLeApplication.instance.getCacheDir().getAbsolutePath()
					+ "";
		}
		File cacheDir = new File(dir);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return dir;
	}

	public static String imageCacheDir() {
		String dir;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			dir = Environment.getExternalStorageDirectory().getPath()
					+ "/com.zalnetia/imageCache";
		} else {
			dir = WeiLeApplication.instance.getCacheDir().getAbsolutePath()
					+ "/com.zalnetia/imageCache";
		}
		File cacheDir = new File(dir);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return dir;
	}

	/**
	 * Only builds the path and does not create the folder. Writers should call ensureUserCacheDir
	 * first, or use userImageCacheDir or voiceCacheDir, whose mkdirs also creates this parent.
	 */
	public static String userCacheDir() {
		return encodedPath(DeviceConfig.getLastUserName());
	}

	public static String userListDb() {
		return userCacheDir() + "/userList.db";
	}

	public static String statisticsDb() {
		return baseCacheDir() + "/statistics.db";
	}

	/**
	 * Runs its body only while the .nomedia marker is absent. It deletes base-folder entries
	 * ending in "=", creates nomedia.txt and renames it to .nomedia, so later calls skip the
	 * cleanup.
	 */
	public static void createNomedia() {

		String nomediatxtPath;
		String nomediaPath;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			String dir = Environment.getExternalStorageDirectory().getPath();
			nomediatxtPath = dir + "/com.zalnetia/nomedia.txt";
			nomediaPath = dir + "/com.zalnetia";
		} else {
			nomediatxtPath = WeiLeApplication.instance.getCacheDir()
					.getAbsolutePath() + "/com.zalnetia/nomedia.txt";
			nomediaPath = WeiLeApplication.instance.getCacheDir()
					.getAbsolutePath() + "";
		}
		File afile = new File(nomediatxtPath);
		File bfile = new File(nomediaPath + "/.nomedia");
		if (!bfile.exists()) {
			try {
				deleteEncodedFiles(baseCacheDir());

				afile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (afile.renameTo(bfile)) {
				LogUitl.SystemOut("nomedia文件创建成功");
			}
		}

	}

	// 删除目录下名称以 "=" 结尾(Base64 编码)的子目录
	private static Boolean deleteEncodedFiles(String path) {
		// Returns the result of the last matching deletion and stops at the first failure. It
		// stays false when the folder cannot be listed or no name ends in "=".
		boolean ret = false;
		File cacheDir = new File(path);
		File[] fileslist = cacheDir.listFiles();
		if (fileslist != null && fileslist.length > 0) {
			for (int i = 0; i < fileslist.length; i++) {
				if (fileslist[i].getName().endsWith("=")) {
					ret = deleteRecursive(fileslist[i].getAbsolutePath());
					if (!ret) {
						break;
					}
				}

			}
		}
		return ret;
	}

	/**
	 * Deletes the chat, message-list and discussion files in that order, counting a missing file
	 * as deleted. The first failed delete stops the chain: if message list fails, the result is
	 * false and the discussion file is left.
	 */
	public static boolean deleteMessageDbs() {
		boolean ret = false;
		File chatMsgFile = new File(chatMsgDb());
		if (!chatMsgFile.exists() || chatMsgFile.delete()) {
			File messageListFile = new File(messageListDb());
			if (!messageListFile.exists() || messageListFile.delete()) {
				File discussionMsgFile = new File(discussionMsgDb());
				ret = discussionMsgFile.exists() ? discussionMsgFile.delete() : true;
			}
		}
		return ret;
	}

	public static String chatMsgDb() {
		return userCacheDir() + "/chatMsg.db";
	}

	public static String messageListDb() {
		return userCacheDir() + "/messageList.db";
	}

	public static String discussionMsgDb() {
		return userCacheDir() + "/discussionMsg.db";
	}

	public static String messageBoxDb() {
		return userCacheDir() + "/messagebox.db";
	}

	public static void clearMessageDbs() {
		FileUtils.deleteFile(new File(messageListDb()));
		FileUtils.deleteFile(new File(discussionMsgDb()));
		FileUtils.deleteFile(new File(chatMsgDb()));
	}

	private static boolean deleteFile(String fileName) {
		boolean ret = false;
		File file = new File(fileName);
		if (file.isFile() && file.exists()) {
			ret = file.delete();
		}
		return ret;
	}

	/**
	 * Works depth-first: children go first, the walk stops at the first failure, and the folder
	 * itself is deleted only when every child was removed. A missing path or a plain file returns
	 * false.
	 */
	private static boolean deleteRecursive(String sPath) {
		boolean ret = false;
		String sPath1;
		if (!sPath.endsWith(File.separator)) {
			sPath1 = sPath + File.separator;
		} else {
			sPath1 = sPath;
		}
		File file = new File(sPath1);
		if (!file.exists() || !file.isDirectory()) {
			return ret;
		}
		ret = true;
		File[] files = file.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				ret = deleteFile(files[i].getAbsolutePath());
				if (!ret) {
					break;
				}
			} else {
				ret = deleteRecursive(files[i].getAbsolutePath());
				if (!ret) {
					break;
				}
			}
		}

		if (ret) {
			ret = file.delete();
		}

		return ret;
	}

	/**
	 * url "a1" with lastUserName "u" gives "a1_u.jpg", so one url maps to one name per user.
	 */
	public static String imageFileName(String url) {
		return url + "_" + DeviceConfig.lastUserName + ".jpg";
	}

	public static String buildImageName(String url) {
		return url + "_" + DateUtil.getCurrentDate() + ".jpg";
	}

	public static String userImageCacheDir() {
		String userImageCacheDir = userCacheDir() + "/imageCache";
		File cacheDir = new File(userImageCacheDir);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return userImageCacheDir;
	}

	public static String voiceCacheDir() {
		String userCacheDir = userCacheDir() + "/voiceCache";
		File cacheDir = new File(userCacheDir);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return userCacheDir;
	}

	public static String timestamp() {
		return DateUtil.getCurrentDate() + "";
	}

	public static String newImageFileName() {
		return "weile_" + DateUtil.getCurrentDate() + ".jpg";
	}

	public static String voiceFilePath() {
		return voiceCacheDir() + "/" + timestamp();
	}

	/**
	 * Stable per url and user, unlike imageCachePath, which gets a new name per date value from
	 * buildImageName.
	 */
	public static String imagePath(String url) {
		return userImageCacheDir() + "/" + imageFileName(url);
	}

	public static String imageCachePath(String url) {
		return userImageCacheDir() + "/" + buildImageName(url);
	}

}
