/*
 * Reads info names and typed entries from the user_info table of a caller-supplied database. When
 * a query throws, the code starts a background thread that copies the raw info_code resource to
 * info_code.db under the base cache directory, replacing any file there. The failing method still
 * returns an empty result. The handle is closed only by close.
 */
package com.zalnetia.weile.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalnetia.weile.R;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.UserBasisEntity;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.utils.LogUitl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class UserInfoDao {
	private SQLiteDatabase database;

	public UserInfoDao(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * 复制资源
	 */
	private void copyRawResource(final int rawId, final String path) {
		// ensureCacheDir runs before the output stream is opened, and any existing file is deleted
		// first, so each copy writes a new file. Copy failures are only logged.
		File cachePath = new File(path);
		CachePaths.ensureCacheDir();
		try {

			if (cachePath.exists()) {
				new File(path).delete();
			}
			InputStream inputStream = WeiLeApplication.instance.getResources()
					.openRawResource(rawId);
			FileOutputStream stream = new FileOutputStream(path);
			byte[] buffer = new byte[8192];
			int count = 0;
			while ((count = inputStream.read(buffer)) > 0) {
				stream.write(buffer, 0, count);
			}
			stream.close();
			inputStream.close();
		} catch (FileNotFoundException e) {
			LogUitl.LogE("Database", "File not found");
			e.printStackTrace();
		} catch (IOException e) {
			LogUitl.LogE("Database", "IO exception");
			e.printStackTrace();
		}
	}

	private void prepareInfoCodeCopy() {
		// The copy runs on a new thread, so the failing query returns at once and nothing waits
		// for the copy to finish.
		new Thread() {
			@Override
			public void run() {
				copyRawResource(R.raw.info_code, CachePaths.baseCacheDir()
						+ "/info_code.db");
				super.run();
			}
		}.start();
	}

	public String getInfoName(String infoCode) {
		// Returns the first matching info_name, or "" when no row matches or the query fails.
		String infoName = "";
		try {
			Cursor cursor = database
					.rawQuery(
							"select info_name from user_info where info_code = ?",
							new String[] { infoCode + "" });
			if (cursor.moveToFirst()) {
				infoName = cursor.getString(0);
				cursor.close();
			} else {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			prepareInfoCodeCopy();
			infoName = "";
		}
		return infoName;
	}

	public ArrayList<UserBasisEntity> getUserInfosByType(int type) {
		ArrayList<UserBasisEntity> userInfoList = new ArrayList<UserBasisEntity>();
		try {
			Cursor cursor = database
					.rawQuery(
							"select * from user_info where info_type = ?",
							new String[] { type + "" });
			if (cursor.moveToFirst()) {
				// Reading stops at the end of the cursor or at the first row whose second column
				// is null. Columns 0 and 1 are read as ints and column 2 as a string, following
				// the table's column order.
				while (!cursor.isAfterLast() && cursor.getString(1) != null) {
					UserBasisEntity userInfo = new UserBasisEntity(
							cursor.getInt(0), cursor.getInt(1),
							cursor.getString(2));
					userInfoList.add(userInfo);
					cursor.moveToNext();
				}
				cursor.close();
			} else {
				cursor.close();
				return userInfoList;
			}

		} catch (Exception e) {
			e.printStackTrace();
			prepareInfoCodeCopy();
			return userInfoList;
		}

		return userInfoList;
	}

	public void close() {
		database.close();
	}

}
