/*
 * Static wrappers over android.util.Log levels and System.out. Each one passes the message through
 * String.valueOf, so a null message is written as the text "null".
 */
package com.zalnetia.weile.utils;

import android.util.Log;

/** 日志工具 */
public class LogUitl {

	public static void LogD(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void LogE(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void LogI(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void LogV(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void LogW(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	/** 打印到标准输出 */
	public static void SystemOut(Object msg) {
		System.out.println(String.valueOf(msg));
	}
}
