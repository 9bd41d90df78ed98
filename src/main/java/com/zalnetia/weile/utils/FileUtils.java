package com.zalnetia.weile.utils;

import com.zalnetia.weile.im.CachePaths;

import java.io.File;

/** 文件工具 */
public class FileUtils {

	public static boolean fileIsExists(String path) {
		return path != null && path.length() > 0 && new File(path).exists();
	}

	/** 删除文件或目录（含子目录） */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return true;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		return file.delete();
	}

	/**
	 * 删除选图、发图时留下的临时图片：拍照的 camera_temp.jpg，
	 * 以及以时间戳命名的压缩图（userImageCacheDir() + 时间戳 + ".jpg"，
	 * 落在图片目录里或其旁边以 "imageCache" 开头）。
	 */
	public static void deleteDir() {
		File imageDir = new File(CachePaths.userImageCacheDir());
		deleteFile(new File(imageDir, "camera_temp.jpg"));
		deleteMatching(imageDir, "\\d+\\.jpg");
		File parent = imageDir.getParentFile();
		if (parent != null) {
			deleteMatching(parent, java.util.regex.Pattern.quote(imageDir.getName()) + "\\d+\\.jpg");
		}
	}

	private static void deleteMatching(File dir, String regex) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isFile() && f.getName().matches(regex)) {
				f.delete();
			}
		}
	}
}
