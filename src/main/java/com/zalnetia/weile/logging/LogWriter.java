/*
 * Output side of logging: plain writes, writes to a given file, and flushing.
 */
package com.zalnetia.weile.logging;

import java.io.File;

public interface LogWriter
{
	void write(String msg);

	void writeFile(File file, String msg);

	void flush();
}
