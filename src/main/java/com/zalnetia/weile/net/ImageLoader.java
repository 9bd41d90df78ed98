package com.zalnetia.weile.net;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * @ClassName: ImageLoader
 * @Description: 按 DisplayMode (圆角/圆形) 加载并显示网络图片, 基于 Universal Image Loader
 */
public class ImageLoader {

	/**
	 * 圆角半径 (像素)
	 */
	private static final int ROUND_RADIUS = 20;

	/**
	 * loadImage 的回调, 在主线程执行
	 */
	public interface ImageCallback {
		/**
		 * @param bitmap 已按显示样式处理的图片
		 * @param url    图片地址
		 */
		void onComplete(Bitmap bitmap, String url);
	}

	/**
	 * 按原样显示图片, 没有默认图
	 */
	public static void displayImage(String url, ImageView imageView, ImageLoadingListener listener) {
		displayImage(url, imageView, 0, null, listener);
	}

	public static void displayImage(String url, ImageView imageView, int defaultRes, DisplayMode mode) {
		displayImage(url, imageView, defaultRes, mode, null);
	}

	/**
	 * 显示图片, 加载中和失败时显示 defaultRes
	 */
	public static void displayImage(String url, ImageView imageView, int defaultRes, DisplayMode mode,
			final ImageLoadingListener listener) {
		getLoader(imageView).displayImage(url, imageView, buildOptions(defaultRes, mode, true),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						if (listener != null) {
							listener.onLoadingBegin();
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (listener != null) {
							listener.onLoadingFail();
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (listener != null) {
							listener.onLoadingComplete(loadedImage);
						}
					}
				});
	}

	/**
	 * 先显示 defaultRes, 加载完成后把按样式处理过的图片交给 callback, 由 callback 决定如何显示
	 */
	public static void loadImage(final String url, ImageView imageView, int defaultRes, final DisplayMode mode,
			final ImageCallback callback) {
		if (imageView != null && defaultRes != 0) {
			imageView.setImageResource(defaultRes);
		}
		getLoader(imageView).loadImage(url, buildOptions(defaultRes, mode, false), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (callback != null && loadedImage != null) {
					callback.onComplete(applyMode(loadedImage, mode), url);
				}
			}
		});
	}

	private static com.nostra13.universalimageloader.core.ImageLoader getLoader(View view) {
		com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader
				.getInstance();
		if (!loader.isInited() && view != null) {
			loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
		}
		return loader;
	}

	private static DisplayImageOptions buildOptions(int defaultRes, DisplayMode mode, boolean withDisplayer) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes).cacheInMemory(true).cacheOnDisk(true);
		if (withDisplayer) {
			if (mode == DisplayMode.CircleBitmap) {
				builder.displayer(new CircleBitmapDisplayer());
			} else if (mode == DisplayMode.RoundBitmap) {
				builder.displayer(new RoundedBitmapDisplayer(ROUND_RADIUS));
			}
		}
		return builder.build();
	}

	/**
	 * 把图片处理为圆角或圆形
	 */
	static Bitmap applyMode(Bitmap source, DisplayMode mode) {
		if (mode == null || source == null) {
			return source;
		}
		int width = source.getWidth();
		int height = source.getHeight();
		RectF rect;
		float radius;
		if (mode == DisplayMode.CircleBitmap) {
			int size = Math.min(width, height);
			rect = new RectF((width - size) / 2f, (height - size) / 2f, (width + size) / 2f, (height + size) / 2f);
			radius = size / 2f;
		} else {
			rect = new RectF(0, 0, width, height);
			radius = ROUND_RADIUS;
		}
		Bitmap output = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		canvas.translate(-rect.left, -rect.top);
		paint.setShader(shader);
		canvas.drawRoundRect(rect, radius, radius, paint);
		return output;
	}
}
