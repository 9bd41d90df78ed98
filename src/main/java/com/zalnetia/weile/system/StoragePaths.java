/*
 * Builds fixed cache directory paths under CachePaths.baseCacheDir(), plus the app's internal
 * files directory. All of them are computed once when the class loads, so
 * WeiLeApplication.instance must already be set by then. Every path except baseDir and filesDir
 * ends with a slash, so a file name can be appended directly.
 */
package com.zalnetia.weile.system;

import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.im.CachePaths;

/**
 * 描述：存储路径配置
 */
public class StoragePaths {

	/**
	 * Fixed at class load; each path below is built from this single value.
	 */
	public final static String baseDir = CachePaths.baseCacheDir();
	
	/**本地缓存目录*/
	public final static String jsonDir = baseDir + "/json/";
	public final static String imageDir = baseDir + "/image/";
	public final static String hotkeyDir = baseDir + "/hotkey/";
	
	/**本地缓存目录*/
	public final static String httpCacheDir = baseDir + "/cachehttp/";
	
	public final static String tempDir = baseDir + "/temp/";

	/**
	 * Nested under imageDir, giving baseDir + "/image/user/".
	 */
	public final static String userImageDir = imageDir + "user" + "/";// 用户头像

	public final static String tempImageDir = imageDir + "temp" + "/";// 临时图片

	public final static String ringTempDir = baseDir+"/ring_temp/";//铃声临时文件
	
	/**文件存放目录*/
	public final static String filesDir = WeiLeApplication.instance.getFilesDir().getAbsolutePath();
}
