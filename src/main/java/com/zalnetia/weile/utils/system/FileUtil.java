/*
 * Creates files together with missing parent folders, deletes files or whole folder trees, and
 * zips one file into a one-entry archive. zipFile uses createFile to make its target, and delete
 * simply forwards to delele.
 */
package com.zalnetia.weile.utils.system;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** 文件创建、删除与压缩 */
public class FileUtil {

	/** 建好上级目录和文件本身，成功（或已存在）返回 true */
	public static boolean createFile(File file) {
		if (file == null) {
			return false;
		}
		File parent = file.getParentFile();
		// A parent folder that cannot be created ends the call with false before the file itself
		// is tried.
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			return false;
		}
		try {
			// An existing file counts as success; createNewFile is tried only when the file is
			// absent.
			return file.exists() || file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 同 createFile(File)，返回对应的 File */
	public static File createFile(String path) {
		File file = new File(path);
		createFile(file);
		return file;
	}

	/** 删除文件或整个目录 */
	public static boolean delele(String path) {
		if (path == null) {
			return false;
		}
		return deleteRecursively(new File(path));
	}

	public static boolean delete(String path) {
		return delele(path);
	}

	private static boolean deleteRecursively(File file) {
		if (!file.exists()) {
			// A path that does not exist counts as already deleted.
			return true;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children go first because File.delete removes only empty folders; only the
					// top item's result is returned.
					deleteRecursively(child);
				}
			}
		}
		return file.delete();
	}

	/**
	 * 把 srcPath 文件压缩成只含这一项的 zip 文件 zipPath。
	 * 源文件不存在时抛 IllegalArgumentException，写入失败返回 false。
	 */
	public static boolean zipFile(String srcPath, String zipPath) {
		File src = new File(srcPath);
		if (!src.isFile()) {
			throw new IllegalArgumentException("no such file: " + srcPath);
		}
		// If the target cannot be made, the FileOutputStream below throws and the method returns
		// false.
		File zip = createFile(zipPath);
		ZipOutputStream out = null;
		BufferedInputStream in = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(zip));
			in = new BufferedInputStream(new FileInputStream(src));
			out.putNextEntry(new ZipEntry(src.getName()));
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.closeEntry();
			// Closing inside try writes the end of the zip, so a failure there returns false; the
			// second close in finally then has nothing left to do.
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
