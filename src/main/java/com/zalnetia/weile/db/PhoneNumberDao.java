/*
 * Looks up where a mobile number is registered and which carrier serves it, using a database
 * handle supplied by the caller. Each lookup takes a prefix of the number, reads a value from a
 * first table and uses it as the uid key into a second table that holds the name. Any failure,
 * including a number shorter than the prefix, is printed and yields null. The handle stays open
 * across calls until close is invoked.
 */
package com.zalnetia.weile.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 属性 说明 uid 自增字段（主键）, uid和城市联系起来的一个标识 number 手机号前七位 city
 * 城市或者是供应商，判断他是手机号的归属地还是手机供应商 city 自增字段（主键）uid 和城市联系起来的一个标识 cityname
 * 城市名字的编码，utf-8的编码 mobile 自增字段（主键）uid和供应商联系起来的一个标识 mobilename
 * 供应商名字的编码，以utf-8的方式存储
 * 
 * 根据输入的号码的前七位，来自己判断他是手机号的供应商还是居住的地址城市 该查询就是根据手机前七位查询到UID，然后在进行查找，或者查手机供应商
 */

public class PhoneNumberDao {
	private SQLiteDatabase database;

	public PhoneNumberDao(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * @param phoneNumber
	 * @return 得到这个手机号的归属地
	 */
	public String getCity(String phoneNumber) {
		String city = null;
		Cursor cursorFirst = null;
		try {
			// The first seven characters key phonenumberwithcity: "13812345678" gives "1381234".
			// Shorter input makes substring throw, which the catch turns into a null result.
			String number = phoneNumber.substring(0, 7);
			cursorFirst = database.rawQuery(
					"select city from phonenumberwithcity where uid = ?",
					new String[] { number });
			if (cursorFirst.moveToFirst()) {
				int uId = cursorFirst.getColumnIndex("city");
				String uidString = cursorFirst.getString(uId);
				// The first cursor is closed before its variable is reused for the second query,
				// so the finally block only has the last cursor left to close.
				if (uidString != null) {
					cursorFirst.close();
					cursorFirst = database
							.rawQuery(
									"select city from citywithnumber where uid = ?",
									new String[] { uidString });
					if (cursorFirst.moveToFirst()) {
						int cityIndex = cursorFirst.getColumnIndex("city");
						city = cursorFirst.getString(cityIndex);

					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cursorFirst != null && !cursorFirst.isClosed()) {
					cursorFirst.close();
				}
			} catch (Exception e) {
			}
		}
		return city;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		database.close();
	}

	/**
	 * @param phoneNumber
	 * @return 根据号码前三位得到手机供应商
	 */
	public String getMobile(String phoneNumber) {
		String mobile = null;
		Cursor cursor = null;
		try {
			// Only the first three characters are used, so "13812345678" gives "138". numbermobile
			// maps that prefix to a uid in mobilenumber, and mobilenumber's mobile column is
			// returned.
			String number = phoneNumber.substring(0, 3);
			cursor = database.rawQuery(
					"select mobile from numbermobile where uid = ?",
					new String[] { number });
			if (cursor.moveToFirst()) {
				int uId = cursor.getColumnIndex("mobile");
				String uidString = cursor.getString(uId);
				if (uidString != null) {
					cursor.close();
					cursor = database
							.rawQuery(
									"select mobile from mobilenumber where uid = ?",
									new String[] { uidString });
					if (cursor.moveToFirst()) {
						int mobileIndex = cursor.getColumnIndex("mobile");
						mobile = cursor.getString(mobileIndex);

					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} catch (Exception e) {
			}
		}
		return mobile;
	}
}
