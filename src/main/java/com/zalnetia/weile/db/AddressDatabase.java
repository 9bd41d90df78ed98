/*
 * Opens a bundled SQLite database kept as express.sqlite under the cache directory from
 * CachePaths. open copies the raw resource to that path when the file is absent or the version
 * stored in SharePrefs is below 4, then opens the file and keeps the handle for close. Any
 * exception during the copy or the open is printed, and open then returns null.
 */
package com.zalnetia.weile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalnetia.weile.R;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.utils.system.SharePrefs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AddressDatabase {

	public static final String baseDir = CachePaths.baseCacheDir();

	private SQLiteDatabase database;

	private Context context;

	public AddressDatabase(Context context) {
		this.context = context;
	}

	// Copy the bundled database if it is missing or outdated, then open it
	private SQLiteDatabase openOrCreate(String filePath) {
		SQLiteDatabase db = null;
		try {
			if (!new File(filePath).exists()) {
				copyRawDatabase(filePath);
			} else {
				Integer chilunVer = SharePrefs.get(WeiLeApplication.instance,
						"AddressDBVersion", 0);
				// Example: a stored AddressDBVersion of 3, or none (default 0), deletes the file
				// and recopies it; 4 or more keeps the existing file.
				if (4 > chilunVer) {
					new File(filePath).delete();
					copyRawDatabase(filePath);
				}
			}
			db = SQLiteDatabase.openOrCreateDatabase(filePath, null);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return db;
	}

	private final int BUFFER_SIZE = 1024 * 8;

	// Copy the address database file from raw
	private void copyRawDatabase(String desFileName) throws Exception {
		InputStream in = null;
		FileOutputStream out = null;
		in = context.getResources().openRawResource(R.raw.address2);
		out = new FileOutputStream(desFileName);
		byte[] buff = new byte[BUFFER_SIZE];
		int read = 0;
		// Loops until read returns a non-positive count, writing only the bytes actually read.
		while ((read = in.read(buff)) > 0) {
			out.write(buff, 0, read);
		}
		out.close();
		in.close();
	}

	public SQLiteDatabase open() {
		// If the database does not exist, copy it from raw and create it;
		database = openOrCreate(baseDir + "/express.sqlite");
		return database;
	}

	public void close() {
		// Closes whatever the last open stored, so open must have been called first.
		database.close();
	}
}
