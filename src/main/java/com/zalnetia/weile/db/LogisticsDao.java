/*
 * Reads every row of the express table from the copied express database. Each row becomes a
 * LogisticsEntity holding the company name, the id and the result of CharacterParser.getSelling on
 * the name. getLogisticsList opens a fresh database through the helper on each call and closes it
 * before returning.
 */
package com.zalnetia.weile.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalnetia.weile.entity.CharacterParser;
import com.zalnetia.weile.entity.LogisticsEntity;

import java.util.ArrayList;
import java.util.List;

public class LogisticsDao {
	private SQLiteDatabase database;

	private ExpressDatabaseHelper helper;
	
	public LogisticsDao(Context context) {
		helper = new ExpressDatabaseHelper(context);
	}

	/**
	 * 查询数据库
	 */
	private Cursor queryExpress(SQLiteDatabase database) {
		String rawSql="select *  from express";
		return database.rawQuery(rawSql, null);
	}
	
	public List<LogisticsEntity> getLogisticsList() {
		
		List<LogisticsEntity> list=new ArrayList<LogisticsEntity>();
		Cursor cursor = null;
		// Any failure, including a null database from the helper, is only printed, so the caller
		// gets the rows read so far, possibly none.
		try {
			database = helper.getDatabase();
			cursor = queryExpress(database);
			while (cursor.moveToNext()) {
				String companyName = cursor.getString(cursor
						.getColumnIndex("company_name"));// 物流公司名称
				String id = cursor.getString(cursor
						.getColumnIndex("id"));// id
				
				LogisticsEntity entity=new LogisticsEntity();
				entity.setLogisticeString(companyName);
				entity.setId(id);
				entity.setPingying(CharacterParser.getInstance().getSelling(companyName));
				list.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(cursor!=null&&!cursor.isClosed()){
					cursor.close();
				}
				// The database is closed after each listing. The close sits inside the inner try,
				// so a null handle is ignored.
				database.close();
			} catch (Exception e) {}
		}
		return list;
	}

}
