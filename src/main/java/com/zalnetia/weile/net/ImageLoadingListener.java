package com.zalnetia.weile.net;

import android.graphics.Bitmap;

/**
 * @ClassName: ImageLoadingListener
 * @Description: ImageLoader.displayImage 的加载过程回调, 在主线程执行
 */
public interface ImageLoadingListener {

	void onLoadingBegin();

	/**
	 * @param loadedBitmap 已按显示样式处理的图片
	 */
	void onLoadingComplete(Bitmap loadedBitmap);

	void onLoadingFail();
}
