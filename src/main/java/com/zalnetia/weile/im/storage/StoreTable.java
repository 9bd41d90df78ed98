package com.zalnetia.weile.im.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalnetia.weile.im.CachePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One table of a database file in the current user's cache dir (the file CachePaths names), whose
 * rows hold a key column and an item as JSON. Each call opens and closes its own connection; an
 * error is printed and answered with the call's empty result.
 */
class StoreTable {

	static final Gson GSON = new Gson();

	final String table;
	private final String file, key, columns;

	StoreTable(String file, String table, String key, String columns) {
		this.file = file;
		this.table = table;
		this.key = key;
		this.columns = columns;
	}

	/** Work on the open database; with() closes its cursor and the database afterwards. */
	abstract static class Work<T> {
		Cursor cursor;

		abstract T run(SQLiteDatabase db) throws Exception;
	}

	<T> T with(T fail, Work<T> work) {
		SQLiteDatabase db = null;
		try {
			File f = new File(CachePaths.userCacheDir() + "/" + file);
			File dir = f.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			db = SQLiteDatabase.openOrCreateDatabase(f, null);
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table + "(" + columns + ")");
			return work.run(db);
		} catch (Exception e) {
			e.printStackTrace();
			return fail;
		} finally {
			if (work.cursor != null) {
				work.cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/** A row: its key, its time (unless null) and the item as JSON. */
	ContentValues values(String id, Long time, Object item) {
		ContentValues values = new ContentValues();
		values.put(key, id);
		if (time != null) {
			values.put("time", String.valueOf(time));
		}
		values.put("item", GSON.toJson(item));
		return values;
	}

	boolean insert(final ContentValues values) {
		return with(false, new Work<Boolean>() {
			Boolean run(SQLiteDatabase db) {
				return db.insert(table, null, values) != -1;
			}
		});
	}

	/** Updates the row of key id; the number of rows changed, -1 on an error. */
	int update(final ContentValues values, final String id) {
		return with(-1, new Work<Integer>() {
			Integer run(SQLiteDatabase db) {
				return db.update(table, values, key + " = ?", new String[] { id });
			}
		});
	}

	/** Deletes the rows of key id (only the one of that time, unless time is null); the number removed, -1 on an error. */
	int delete(final String id, final Object time) {
		return with(-1, new Work<Integer>() {
			Integer run(SQLiteDatabase db) {
				return time == null ? db.delete(table, key + " = ?", new String[] { id })
						: db.delete(table, key + " = ? and time = ?",
								new String[] { id, String.valueOf(time) });
			}
		});
	}

	/** The first column of the query's first row as a number; none when there is no row. */
	int queryInt(final int none, final String sql, final String... args) {
		return with(none, new Work<Integer>() {
			Integer run(SQLiteDatabase db) {
				cursor = db.rawQuery(sql, args);
				return cursor.moveToFirst() ? cursor.getInt(0) : none;
			}
		});
	}

	/** Reads a row of a list query: its first column's JSON as type. */
	Object row(Cursor cursor, Class<?> type) {
		return GSON.fromJson(cursor.getString(0), type);
	}

	/** The items the query reads, rows giving null left out; on an error, those read so far. */
	<T> List<T> list(final Class<T> type, final String sql, final String... args) {
		final List<T> list = new ArrayList<T>();
		return with(list, new Work<List<T>>() {
			List<T> run(SQLiteDatabase db) {
				cursor = db.rawQuery(sql, args);
				while (cursor.moveToNext()) {
					T item = type.cast(row(cursor, type));
					if (item != null) {
						list.add(item);
					}
				}
				return list;
			}
		});
	}

	/**
	 * 分页读取: page pageIndex of pageSize rows of key id, page 1 the newest; each page oldest first,
	 * so an older page can be put in front of the one shown.
	 */
	<T> List<T> page(Class<T> type, String id, int pageSize, int pageIndex) {
		if (TextUtils.isEmpty(id) || pageSize <= 0 || pageIndex <= 0) {
			return new ArrayList<T>();
		}
		List<T> list = list(type, "select item from " + table + " where " + key
				+ " = ? order by id desc limit ? offset ?", id, String.valueOf(pageSize),
				String.valueOf((pageIndex - 1) * pageSize));
		Collections.reverse(list);
		return list;
	}
}
