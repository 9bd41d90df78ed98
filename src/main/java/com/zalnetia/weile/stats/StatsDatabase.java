/*
 * Stores flushed statistics rows in a SQLite file at CachePaths.statisticsDb(). insertRecord opens
 * the file and creates the statistics table if needed. It then fills one row from a StatsRecord
 * plus device, network, screen, version and location values, and closes the database.
 * deleteDatabase removes the whole file, which StatsManager does after an upload.
 */
package com.zalnetia.weile.stats;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.secret.AESCrypto;
import com.zalnetia.weile.utils.system.FileUtil;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.TelephoneUtil;

import java.io.File;

public class StatsDatabase {

    public StatsDatabase() {
    }

    /**
     * Returns null only when the file neither exists nor can be created. If opening throws, the
     * file is deleted and opened once more, and a second failure propagates to the caller.
     */
    public static SQLiteDatabase openDatabase() {
        SQLiteDatabase db = null;
        File statisticsDbFile = new File(CachePaths.statisticsDb());
        if (statisticsDbFile.exists() || FileUtil.createFile(statisticsDbFile)) {
            try {
                db = SQLiteDatabase.openOrCreateDatabase(statisticsDbFile, null);
            } catch (Exception e) {
                deleteDatabase();
                db = SQLiteDatabase.openOrCreateDatabase(statisticsDbFile, null);
            }
        }
        return db;
    }

    /**
     * Returns false only for a null db. id is an integer primary key, so SQLite assigns it on
     * insert; every other column is varchar. autoCloseDB lets insertRecord keep the handle open
     * for the insert that follows.
     */
    public static boolean createTable(SQLiteDatabase db, boolean autoCloseDB) {
        boolean result = false;
        if (null != db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS statistics(" + "id integer primary key," + "act varchar,"
                    + "member_id varchar," + "member_no varchar," + "device varchar," + "clientPhone varchar,"
                    + "terminal_os varchar," + "terminal_version varchar," + "network_type varchar,"
                    + "terminal_resolution varchar," + "weile_version varchar," + "lat varchar," + "lng varchar,"
                    + "data varchar" + ")");
            if (autoCloseDB) {
                db.close();
            }
            result = true;
        }
        return result;
    }

    public static boolean insertRecord(StatsRecord record) {
        boolean isSuccess = false;
        if (null == record) {
            return isSuccess;
        }

        SQLiteDatabase db = null;
        db = openDatabase();
        // createTable fails only on a null db, so this path closes nothing real and returns false
        // without inserting.
        if (!CachePaths.tableExists(db, "statistics")) {
            if (!createTable(db, false)) {
                if (null != db) {
                    db.close();
                }
                return isSuccess;
            }
        }
        if (null != db) {
            ContentValues values = new ContentValues();
            // Record fields are added only when non-empty; omitted columns stay NULL in the row.
            if (!TextUtils.isEmpty(record.memberId)) {
                values.put("member_id", record.memberId);
            }
            if (!TextUtils.isEmpty(record.action)) {
                values.put("act", record.action);
            }
            if (!TextUtils.isEmpty(record.memberNo)) {
                values.put("member_no", record.memberNo);
            }
            if (!TextUtils.isEmpty(record.data)) {
                // The JSON array is stored encrypted through AESCrypto rather than as plain text.
                values.put("data", AESCrypto.encrypt("weile_statistics", record.data));
            }
            values.put("device", DeviceConfig.getPhoneUuid());
            values.put("clientPhone", DeviceConfig.machineName);
            values.put("terminal_os", "android");
            values.put("terminal_version", DeviceConfig.firmwareVersion);
            values.put("network_type", TelephoneUtil.getNetWorkStatus(WeiLeApplication.instance));
            // Stored as width*height, for example 1080*1920.
            values.put("terminal_resolution",
                    ScreenUtil.getScreenWidth(WeiLeApplication.instance) + "*"
                            + ScreenUtil.getScreenHeight(WeiLeApplication.instance));
            // Keeps at most the first five characters: "2.3.10" becomes "2.3.1", while "2.3" is
            // kept whole.
            values.put("weile_version", DeviceConfig.versionName.substring(0,
                    Math.min(5, DeviceConfig.versionName.length())));
            values.put("lat", LocationHelper.getLatitude());
            values.put("lng", LocationHelper.getLongitude());
            // insert returns -1 on failure; the database is closed before the result is checked.
            Long row = db.insert("statistics", null, values);
            db.close();
            if (row != -1) {
                isSuccess = true;
            }
        }

        return isSuccess;
    }

    /**
     * Deletes the database file itself; the next openDatabase recreates it empty.
     */
    public static boolean deleteDatabase() {
        return FileUtil.delele(CachePaths.statisticsDb());
    }

}
