/*
 * Stores recent search terms in one of two SQLite files chosen by a type string, with one table
 * per id. Each public method opens its own connection through openDatabase and closes it before
 * returning. getSearchHistory and saveSearch create the id's table on demand through createTable.
 * saveSearch counts rows and checks for the term, then either inserts a row or has updateSearch
 * refresh the stored time. getSearchHistory reads the rows newest first, and deleteTable drops one
 * id's table.
 */
package com.zalnetia.weile.im.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalnetia.weile.entity.SearchItemEntity;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.utils.system.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class SearchHistoryDb {

    /**
     * Only "LeShop" and "Delivery" pick a database file, and every caller passes its dbType
     * through here. Returns null when the file cannot be created.
     */
    public static SQLiteDatabase openDatabase(String type) {
        SQLiteDatabase db = null;
        File file = null;
        if (type.equals("LeShop")) {
            // 乐店搜索记录
            file = new File(CachePaths.searchLeShopDb());
        } else if (type.equals("Delivery")) {
            // 外卖搜索记录
            file = new File(CachePaths.searchDeliveryDb());
        }

        if (file.exists() || FileUtil.createFile(file)) {
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
        }
        return db;
    }

    public static ArrayList<SearchItemEntity> getSearchHistory(String id, String dbType) {
        SQLiteDatabase db = openDatabase(dbType);
        // The table is created when missing, so the first read for an id returns an empty list
        // rather than null.
        if (!CachePaths.tableExists(db, getTableName(id))) {
            if (!createTable(id, db, false)) {
                if (db != null)
                    db.close();
                return null;
            }
        }
        if (db != null) {
            Cursor cursor = null;
            ArrayList<SearchItemEntity> list = new ArrayList<SearchItemEntity>();
            // Ordering by time descending puts the most recently saved or refreshed term first.
            String sql = "select * from " + getTableName(id) + " order by time desc";
            try {
                cursor = db.rawQuery(sql, null);
                // On an empty table moveToFirst fails and isAfterLast is true, so the loop is
                // skipped and the list is returned empty.
                cursor.moveToFirst();
                // 第1列为searchName
                while (!cursor.isAfterLast()
                        && (cursor.getString(1) != null)) {
                    // Column 1 is searchName, because id comes first. The first row where it is
                    // NULL ends the loop.
                    SearchItemEntity entity = new SearchItemEntity();
                    entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    entity.setSearchName(cursor.getString(cursor.getColumnIndex("searchName")));
                    entity.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                    cursor.moveToNext();
                    list.add(entity);
                }
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
                if (db != null)
                    db.close();
            }
        }
        return null;
    }

    public static boolean saveSearch(SearchItemEntity entity, String id,
                                     String dbType) {
        // A null entity or empty id returns false before any connection is opened.
        if (entity == null || TextUtils.isEmpty(id))
            return false;
        SQLiteDatabase db = openDatabase(dbType);
        if (!CachePaths.tableExists(db, getTableName(id))) {
            if (!createTable(id, db, false)) {
                if (db != null)
                    db.close();
                return false;
            }
        }
        if (db != null) {
            Cursor cursor = null;
            String sql = "select count(*) from " + getTableName(id);
            cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();

            // 该搜索词是否已存在
            String existsSql = "select count(*) from " + getTableName(id)
                    + " where searchName=?";
            Cursor existsCursor = db.rawQuery(existsSql, new String[]{entity.getSearchName()});
            existsCursor.moveToFirst();

            // rowCount is the table's total number of rows, and existsCount is the number of rows
            // with the same searchName.
            int rowCount = cursor.getInt(0);
            int existsCount = existsCursor.getInt(0);
            cursor.close();
            existsCursor.close();

            // With 9 rows, a new term is inserted and the count becomes 10. Once there are 10
            // rows, a new term goes to updateSearch, which matches no row, so nothing is added. A
            // term already stored only gets its time refreshed, at any row count.
            if (rowCount != 10) {
                if (existsCount > 0) {
                    updateSearch(id, entity, dbType);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("searchName", entity.getSearchName());
                    values.put("time", entity.getTime());

                    Long temp = db.insert(getTableName(id), null, values);
                    db.close();
                    // Only the insert path reports a result; the update paths reach the false
                    // return below even when a row was updated.
                    return temp != -1;
                }
            } else {
                updateSearch(id, entity, dbType);
            }
            db.close();
        }

        return false;
    }

    public static boolean createTable(String id, SQLiteDatabase db,
                                      boolean isClose) {
        if (TextUtils.isEmpty(id) || db == null)
            return false;

        // SQLite assigns id as the integer primary key. time is declared long and holds
        // entity.getTime().
        String createSql = "CREATE TABLE IF NOT EXISTS "
                + getTableName(id)
                + "(id integer primary key,searchName varchar,time long)";
        db.execSQL(createSql);

        if (isClose) {
            db.close();
        }

        return true;
    }

    public static boolean updateSearch(String id, SearchItemEntity entity,
                                       String dbType) {
        SQLiteDatabase db = openDatabase(dbType);
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("searchName", entity.getSearchName());
            values.put("time", entity.getTime());

            // Every row with this searchName gets the new time. Appending "" turns a null
            // searchName into the text "null" for the match.
            int r = db.update(getTableName(id), values, "searchName=?",
                    new String[]{entity.getSearchName() + ""});
            db.close();
            return r != 0;
        }

        return false;
    }

    private static String getTableName(String id) {
        // For example, id "42" maps to table "n42", so the same id always reaches the same table.
        return "n" + id;
    }

    public static boolean deleteTable(String id, String dbType) {
        // A null or empty id returns false without opening a connection.
        if (id == null || TextUtils.isEmpty(id))
            return false;

        SQLiteDatabase db = openDatabase(dbType);
        // A missing table counts as success, because there is nothing to drop.
        if (!CachePaths.tableExists(db, getTableName(id))) {
            if (db != null)
                db.close();
            return true;
        }

        if (db != null) {
            // Dropping the table removes the id's whole history; the next save or read creates it
            // again empty.
            db.execSQL(" DROP TABLE " + getTableName(id));
            db.close();
            return true;
        }

        return false;
    }

}
