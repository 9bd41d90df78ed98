/*
 * Maps each level to its android.util.Log priority. isAtLeast is true when the given level's
 * priority is at least this level's priority.
 */
package com.zalnetia.weile.logging;

import android.util.Log;

public enum LogLevel
{
	V(Log.VERBOSE),
	D(Log.DEBUG),
	I(Log.INFO),
	W(Log.WARN),
	E(Log.ERROR),
	WTF(Log.ASSERT);

	final int value;

	private LogLevel(final int value)
	{
		this.value = value;
	}

	boolean isAtLeast(final LogLevel level)
	{
		return level.value >= value;
	}

}
