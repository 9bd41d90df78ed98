/*
 * Copies the bundled express database out of the app's raw resources into the app's private
 * databases directory the first time it is needed, then opens it from there. The constructor sets
 * the static databaseDir, and getDatabase joins it with express.db before passing the path to
 * openOrCopyDatabase. Each getDatabase call opens a new handle and replaces the stored one.
 */
package com.zalnetia.weile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalnetia.weile.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 将原始数据库复制到指定目录下
 * 
 */
public class ExpressDatabaseHelper {
	private Context context;
	private SQLiteDatabase database;
	private final int bufferSize = 8192;
	/**
	 * Static, and overwritten by every constructor call with the path of the app's private
	 * databases directory.
	 */
	public static String databaseDir;

	public ExpressDatabaseHelper(Context context) {
		this.context = context;
		databaseDir = context.getApplicationContext().getDir("databases", Context.MODE_PRIVATE)
				.getPath();
	}

	/**
	 * 复制指定的原始文件到指定位置，打开这个数据库
	 */
	private SQLiteDatabase openOrCopyDatabase(String databaseFileString) {
		SQLiteDatabase _database = null;
		File databaseFile = new File(databaseFileString);
		try {
			// An existing file is opened as is, without copying. If copying fails with an
			// IOException, the partial file is deleted so the next call copies again. A
			// FileNotFoundException is caught first and deletes nothing. Either failure returns
			// null.
			if (!databaseFile.exists()) {
				// 读取raw下的数据库文件
				InputStream inputStream = context.getResources()
						.openRawResource(R.raw.express);
				// 将流写入文件
				FileOutputStream fileOutputStream = new FileOutputStream(
						databaseFileString);
				byte[] buffer = new byte[bufferSize];
				int count = 0;
				while ((count = inputStream.read(buffer)) > 0) {
					fileOutputStream.write(buffer, 0, count);
				}
				fileOutputStream.close();
				inputStream.close();
			}
			_database = SQLiteDatabase.openOrCreateDatabase(databaseFileString,
					null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			databaseFile.delete();
		}
		return _database;
	}

	/**
	 * 获取数据库
	 */
	public SQLiteDatabase getDatabase() {
		String databaseFilename = databaseDir + "/express.db";
		database = openOrCopyDatabase(databaseFilename);
		return database;
	}
}
