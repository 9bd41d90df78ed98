package com.zalnetia.weile.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes log text to files in a log directory: by default to one file per day named
 * yyyy-MM-dd.log.
 */
public class FileLogWriter implements LogWriter {

	private final File directory;

	/**
	 * @throws IOException when the directory cannot be created
	 */
	public FileLogWriter(File directory) throws IOException {
		this.directory = directory;
		if (!directory.exists() && !directory.mkdirs()) {
			throw new IOException("cannot create log directory " + directory);
		}
	}

	private File defaultFile() {
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		return new File(directory, day + ".log");
	}

	@Override
	public synchronized void write(String msg) {
		writeFile(defaultFile(), msg);
	}

	@Override
	public synchronized void writeFile(File file, String msg) {
		FileWriter out = null;
		try {
			out = new FileWriter(file, true);
			out.write(msg);
			out.write('\n');
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Each write is closed at once, so nothing is held back.
	 */
	@Override
	public void flush() {
	}

	/**
	 * 记录一条错误: time, tag, message and the stack trace when there is one.
	 */
	public void writeError(String tag, String msg, Throwable e) {
		StringBuilder text = new StringBuilder();
		text.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()))
				.append(" E/").append(tag).append(": ").append(msg);
		if (e != null) {
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			text.append('\n').append(trace);
		}
		write(text.toString());
	}
}
