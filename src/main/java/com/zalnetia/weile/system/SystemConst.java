package com.zalnetia.weile.system;

/**
 * 系统常量: image storage folders.
 */
public class SystemConst {

	/** 图片缓存目录，以 / 结尾，文件名直接拼在后面 */
	public final static String IMAGE_DIR = StoragePaths.imageDir;

	/** 闪屏和引导页图片的存放目录 */
	public final static String storeImagePath = StoragePaths.baseDir + "/image";
}
