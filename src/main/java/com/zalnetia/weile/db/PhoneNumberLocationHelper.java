/*
 * Looks up phone-number data in two steps each. For the location, the first seven characters of
 * the number give a city key in phonenumberwithcity, and that key gives the city name in
 * citywithnumber. For the operator, the first three characters give a key in numbermobile, and
 * that key gives the name in mobilenumber. Both lookups return null when either step finds no row
 * or a null value.
 */
package com.zalnetia.weile.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PhoneNumberLocationHelper {
	private SQLiteDatabase db;

	public PhoneNumberLocationHelper(SQLiteDatabase db) {
		this.db = db;
	}

	public void Close() {
		db.close();
	}

	/**
	 * 根据电话号码查找地点
	 */
	public String searchPhoneLocation(String phoneNum) {
		// For "13812345678" the prefix is "1381234". A number shorter than seven characters makes
		// substring throw StringIndexOutOfBoundsException.
		String startSevenNum = phoneNum.substring(0, 7);
		String sql = "select city from phonenumberwithcity where uid = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { startSevenNum });
		if (cursor.moveToFirst()) {
			String cityID = cursor.getString(cursor.getColumnIndex("city"));
			if (cityID != null) {
				// The first cursor is closed before the variable is reused for the second query.
				cursor.close();
				String searchLocationSql = "select city from citywithnumber where uid = ?";
				cursor = db.rawQuery(searchLocationSql, new String[] { cityID });
				if (cursor.moveToFirst()) {
					String string = cursor.getString(cursor
							.getColumnIndex("city"));
					cursor.close();
					if (string != null) {
						return string;
					}else{
						return null;
					}
				}else{
					cursor.close();
					return null;
				}
			}
		}
		// This is reached when there is no first row, or when the city key is null.
		cursor.close();
		return null;
	}
	
	/**
	 * 根据电话号码查找属于什么运营商
	 */
	public String searchPhoneType(String phoneNum) {
		// For "13812345678" the prefix is "138". A number shorter than three characters makes
		// substring throw.
		String startThreeNum = phoneNum.substring(0, 3);
		String sql = "select mobile from numbermobile where uid = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { startThreeNum });
		if (cursor.moveToFirst()) {
			String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
			if (mobile != null) {
				cursor.close();
				String searchMobileSql = "select mobile from mobilenumber where uid = ?";
				// The value from numbermobile is used as the key into mobilenumber.
				cursor = db.rawQuery(searchMobileSql, new String[] { mobile });
				if (cursor.moveToFirst()) {
					String string = cursor.getString(cursor
							.getColumnIndex("mobile"));
					cursor.close();
					if (string != null) {
						return string;
					}else{
						return null;
					}
				}else{
					cursor.close();
					return null;
				}
			}
		}
		cursor.close();
		return null;
	}

}
