package com.zalnetia.weile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the express company database (table express), copied out of the raw resources by
 * ExpressDatabaseHelper on first use.
 */
public class LogisticsDBManager extends ExpressDatabaseHelper {

	public LogisticsDBManager(Context context) {
		super(context);
	}

	/**
	 * Each call opens a new handle; the caller closes it. Null when the copy or open fails.
	 */
	public SQLiteDatabase openDatabase() {
		return getDatabase();
	}
}
