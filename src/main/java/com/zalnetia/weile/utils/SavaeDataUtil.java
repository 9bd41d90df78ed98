/*
 * Writes the given text as one line to a new .txt file in a DCIMq folder on external storage,
 * creating the folder when absent, or only logs a message when storage is not mounted.
 */
package com.zalnetia.weile.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * 文件操作工具类
 */
public class SavaeDataUtil {

	public static void MyFileOperateDemo(String content) {
		// The millisecond timestamp lets calls made in different milliseconds write separate files
		// instead of overwriting one.
		String fileName = "一定火" + System.currentTimeMillis() + ".txt";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "DCIMq" + File.separator + fileName);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			PrintStream out = null;
			try {
				// An open failure is only printed, not thrown, and the finally block closes the
				// stream whenever it was opened.
				out = new PrintStream(new FileOutputStream(file));
				out.println(content);
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} finally {
				if (out != null) {
					out.close();
				}
			}
		} else {
			LogUitl.SystemOut("保存失败，SD卡不存在");
		}
	}
}
