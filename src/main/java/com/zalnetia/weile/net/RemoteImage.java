package com.zalnetia.weile.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.text.TextUtils;

/**
 * @ClassName: RemoteImage
 * @Description: 网络图片, 下载到本地文件后解码, 解码结果放在进程内的内存缓存中
 */
public class RemoteImage implements IImageCapturer {

	/**
	 * 列表小图的最大宽高 (dp)
	 */
	private static final float LIST_ICON_SIZE = 100;

	/**
	 * 内存缓存, 按图片字节数计, 最多占用最大内存的八分之一
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	private final String url;
	private final boolean listIcon;

	private RemoteImage(String url, boolean listIcon) {
		this.url = url;
		this.listIcon = listIcon;
	}

	/**
	 * 原尺寸图片
	 */
	public static RemoteImage getRemoteImage(String url) {
		return new RemoteImage(url, false);
	}

	/**
	 * 列表用的小图
	 */
	public static RemoteImage getListIcon(String url) {
		return new RemoteImage(url, true);
	}

	@Override
	public Bitmap getBitmapFromMemory(Context context) {
		Bitmap bitmap = memoryCache.get(getCacheKey());
		if (bitmap != null && bitmap.isRecycled()) {
			memoryCache.remove(getCacheKey());
			return null;
		}
		return bitmap;
	}

	@Override
	public Bitmap request(Context context) {
		Bitmap bitmap = getBitmapFromMemory(context);
		if (bitmap != null || TextUtils.isEmpty(url)) {
			return bitmap;
		}
		if (listIcon) {
			bitmap = BitmapLoader.downloadBitmap(url, LIST_ICON_SIZE, LIST_ICON_SIZE);
		} else {
			bitmap = BitmapLoader.getBitmapFromUrl(url);
		}
		if (bitmap != null) {
			memoryCache.put(getCacheKey(), bitmap);
		}
		return bitmap;
	}

	@Override
	public String getCacheKey() {
		return (listIcon ? "icon_" : "image_") + url;
	}

	@Override
	public void recycle() {
		memoryCache.remove(getCacheKey());
	}
}
