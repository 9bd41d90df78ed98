package com.zalnetia.weile.logging;

import android.os.Environment;

import com.zalnetia.weile.application.WeiLeApplication;

import java.io.File;
import java.io.IOException;

public class LogFileSetup
{
	private static File getLogDirectory()
	{
		final String state = Environment.getExternalStorageState();
		final String path;

		// Uses external storage only when it is mounted, otherwise the app cache dir, both under
		// com.zalnetia/loggers.
		if (state.equals(Environment.MEDIA_MOUNTED))
			path = Environment.getExternalStorageDirectory().getPath() + "/com.zalnetia/loggers";
		else
			path = WeiLeApplication.instance.getCacheDir().getAbsolutePath() + "/com.zalnetia/loggers";

		return new File(path);
	}
	
	/**
	 * Does nothing.
	 */
	public static void log(String tag, String msg){
	}

	/*
	 * Static Constructor
	 */

	static
	{
		// Runs once when the class loads. If the writer cannot be created, Logger stays without
		// one.
		try
		{
			Logger.setWriter(new FileLogWriter(getLogDirectory()));
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}
	}
}
