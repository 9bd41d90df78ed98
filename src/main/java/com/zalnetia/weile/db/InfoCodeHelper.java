/*
 * Looks up entries of the user_info table, lists by info_type and a name by info_code. When a
 * query throws, it starts a background thread that copies the raw resource info_code to
 * info_code.db under XmppConnectionManager.getFilePath(). That call still returns an empty list or
 * "".
 */
package com.zalnetia.weile.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalnetia.weile.R;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.UserBasisEntity;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.XmppConnectionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class InfoCodeHelper {

	private SQLiteDatabase db;

	public InfoCodeHelper(SQLiteDatabase db) {
		this.db = db;
	}

	public void Close() {
		db.close();
	}

	/**
	 * 根据信息类型，查找关于信息的列表
	 */
	public ArrayList<UserBasisEntity> searchInfoCodeByType(int type_id) {
		ArrayList<UserBasisEntity> list = new ArrayList<UserBasisEntity>();
		try {
			String sql = "select * from user_info where info_type = ?";
			// The int is turned into a string for the bound argument; for example, 3 becomes "3".
			Cursor cursor = db.rawQuery(sql, new String[] { type_id + "" });
			if (cursor.moveToFirst()) {
				// Stops at the first row whose column 1 is null.
				while (!cursor.isAfterLast() && (cursor.getString(1) != null)) {
					UserBasisEntity ube = new UserBasisEntity(
							cursor.getInt(0), cursor.getInt(1),
							cursor.getString(2));
					list.add(ube);
					cursor.moveToNext();
				}
				cursor.close();
			} else {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The copy runs on another thread, so this call still returns the list built so far,
			// usually empty.
			cacheInfoCodeDB();
		}
		return list;
	}

	/**
	 * 根据信息ID，查找对应的信息名称
	 * 
	 * @return String
	 */
	public String searchInfoNameByInfoCode(String info_code) {
		// Returned as "" when no row matches the code or the query fails.
		String str="";
		try {
			String sql = "select info_name from user_info where info_code = ?";
			Cursor cursor = db.rawQuery(sql, new String[] { info_code + "" });
			if (cursor.moveToFirst()) {
				str=cursor.getString(0);
				cursor.close();
				return str;
			} else {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			cacheInfoCodeDB();
			str = "";
		}
		return str;
	}

	private void cacheInfoCodeDB() {
		new Thread() {
			@Override
			public void run() {
				// cacheFile runs on the new thread, so neither lookup method waits for it.
				cacheFile(R.raw.info_code, XmppConnectionManager.getFilePath()
						+ "/info_code.db");
				super.run();
			}
		}.start();
	}
	/**
	 * 根据资源文件来源，缓存到指定路径
	 * */
	private  void cacheFile(int ResourcesID,String path) {
		XmppConnectionManager.creatAppFile();
		try {
			InputStream is = null;
			// Any existing file at the path is deleted before the copy, so the file is rewritten
			// from the resource.
			if(new File(path).exists()){
				new File(path).delete();
			}
			is = WeiLeApplication.weiLeCtx.getResources().openRawResource(ResourcesID);
			FileOutputStream fos = new FileOutputStream(path);
			byte[] buffer = new byte[8192];
			int count = 0;
			// Copies in 8192-byte chunks until read returns -1 at end of stream.
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();
		} catch (FileNotFoundException e) {
			LogUitl.LogE("Database", "File not found");
			e.printStackTrace();
		} catch (IOException e) {
			LogUitl.LogE("Database", "IO exception");
			e.printStackTrace();
		}

	}
}
