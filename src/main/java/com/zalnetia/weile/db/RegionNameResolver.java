package com.zalnetia.weile.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * Reads region names from the bundled address database (see AddressDatabase). Table address
 * holds provinces (level 1), cities (level 2) and districts (level 3); a municipality's city row
 * has the same address_id as its province row. Each call opens and closes the database.
 */
public class RegionNameResolver {

	protected final Context context;

	public RegionNameResolver(Context context) {
		this.context = context;
	}

	/**
	 * Opens the address database, copying it out of the raw resources if needed; null on failure.
	 */
	protected SQLiteDatabase openDatabase() {
		return new AddressDatabase(context).open();
	}

	/**
	 * Runs a query that yields one text column and returns its first value, or "" when no row
	 * matches or the database cannot be read.
	 */
	protected String queryString(String sql, String[] args) {
		String value = "";
		SQLiteDatabase db = openDatabase();
		if (db == null) {
			return value;
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				value = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return value;
	}

	/**
	 * 根据地区编号得到地区名称, "" when the id is empty or unknown.
	 */
	public String getRegionName(String regionId) {
		if (TextUtils.isEmpty(regionId)) {
			return "";
		}
		return queryString(
				"select address_name from address where address_id = ? order by level limit 1",
				new String[] { regionId.trim() });
	}
}
