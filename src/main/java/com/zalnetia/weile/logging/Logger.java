/*
 * Holds a static FileLogWriter and filters error logging against a minimum level, which starts at
 * V, so every level passes. Because isDebug returns false, logError never calls Log.e. It writes
 * only through the writer, and only once one has been set.
 */
package com.zalnetia.weile.logging;

import android.util.Log;

public class Logger {
	protected static FileLogWriter writer;
	private static boolean enabled = true;
	private static LogLevel level = LogLevel.V;
	
	public static void setWriter(final FileLogWriter writer)
	{
		Logger.writer = writer;
	}
	
	protected static boolean isLoggable(final LogLevel level)
	{
		return Logger.level.isAtLeast(level);
	}

	public static boolean isDebug()
	{
		return false;
	}
	
	public static void logError(final String tag, final String msg, final Throwable e)
	{
		if (!isLoggable(LogLevel.E))
			return;

		if (isDebug())
			Log.e(tag, msg, e);

		if (writer != null)
			writer.writeError(tag, msg, e);
	}
}
