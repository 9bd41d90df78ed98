package com.zalnetia.weile.net;

/**
 * @ClassName: ImageCache
 * @Description: 图片缓存文件名, 与 BitmapLoader.getKeyByUrl 相同
 */
public class ImageCache {

	/**
	 * 由图片地址得到缓存文件名; 地址为空时返回 null
	 */
	public static String getKeyByUrl(String url) {
		return BitmapLoader.getKeyByUrl(url);
	}
}
