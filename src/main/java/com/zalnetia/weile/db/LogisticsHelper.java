/*
 * Builds the list of express-company rows, each with its id, its name and a spelling of the name
 * from CharacterParser.getSelling. Each call opens the database through LogisticsDBManager, reads
 * every row, then closes both the cursor and the database.
 */
package com.zalnetia.weile.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalnetia.weile.entity.CharacterParser;
import com.zalnetia.weile.entity.LogisticsEntity;

import java.util.ArrayList;
import java.util.List;

public class LogisticsHelper {
	private LogisticsDBManager dbOpenHelper;
	private SQLiteDatabase sqlDatabase;
	
	public LogisticsHelper(Context context) {
		dbOpenHelper=new LogisticsDBManager(context);
	}
	
	/**
	 * 获取快递公司Cursor
	 */
	@SuppressWarnings("resource")
	private Cursor getCityCursor(SQLiteDatabase sqlDatabase){
		String sql = "select *  from express";
		return sqlDatabase.rawQuery(sql,null);
	}
	
	/**
	 * 获取快递公司列表
	 * */
	public List<LogisticsEntity> getCityInfo() {
		// The field is replaced on every call, and the database is closed again before returning.
		sqlDatabase = dbOpenHelper.openDatabase();
		Cursor cursor = getCityCursor(sqlDatabase);
		List<LogisticsEntity> regionList = new ArrayList<LogisticsEntity>();
		// moveToNext starts before the first row, so an empty table gives an empty list.
		while (cursor.moveToNext()) {
			String region_name = cursor.getString(cursor
					.getColumnIndex("company_name"));
			String id = cursor.getString(cursor
					.getColumnIndex("id"));
			LogisticsEntity addressEntity = new LogisticsEntity();
			addressEntity.setLogisticeString(region_name);
			addressEntity.setId(id);
			// The spelling is worked out per row as it is read.
			String py = CharacterParser.getInstance().getSelling(region_name);
			addressEntity.setPingying(py);
			regionList.add(addressEntity);
		}

		cursor.close();
		sqlDatabase.close();
		return regionList;
	}

}
