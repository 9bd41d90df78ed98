/*
 * Static helpers over the Universal Image Loader library for fetching images and showing them in
 * views. configImageLoader creates the cache directory, installs one global configuration with
 * memory and disk caches, then builds the shared default display options. The loadImage overloads
 * display into an ImageView asynchronously, using the shared options, options the caller passes,
 * or options built per call from a placeholder id. The loadImageSync variants either block and
 * return a Bitmap or pass a listener to the library's asynchronous load. configImageLoader must
 * run before any load, because the library refuses to work until its singleton is initialised.
 */
package com.zalnetia.weile.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalnetia.weile.R;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.system.SystemConst;

import java.io.File;
import java.io.IOException;

/****
 * 图片加载工具类
 */
public class ImageLoaderUtil {

    /**
     * Cached reference to the library's process-wide singleton, filled on first use by
     * getImageLoader.
     */
    private static ImageLoader imageLoader;
    /**
     * Default display options shared by every overload that takes no options of its own; built by
     * configDisplayImageOptions and rebuilt there if still null.
     */
    private static DisplayImageOptions options;

    /** The disk cache of 50M and 100 files in cacheDir; an unlimited one where it cannot open. */
    public static DiskCache createDiskCache(File cacheDir) {
        try {
            // Cache files are named by the MD5 hash of the image URI; the limits are 52,428,800
            // bytes and 100 files, and null means no reserve directory.
            return new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(), 50 * 1024 * 1024, 100);
        } catch (IOException e) {
            return new UnlimitedDiskCache(cacheDir);
        }
    }

    /**
     * 初始化默认配置
     */
    public static void configImageLoader() {
        // Creates the disk cache directory up front so the disk cache has a place to write;
        // the result of mkdirs is not checked.
        File cacheDir = new File(SystemConst.IMAGE_DIR);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // Decoded bitmaps are capped at 480x800 both in memory and before being written to disk,
        // and the five worker threads take tasks in arrival order.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                WeiLeApplication.weiLeCtx)
                .memoryCacheExtraOptions(480, 800) //设置缓存Bitmap的最大长宽
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(5)                  //线程池大小
                .threadPriority(Thread.NORM_PRIORITY - 2) //工作线程的优先级
                .tasksProcessingOrder(QueueProcessingType.FIFO)  //任务线程先进先出
                .denyCacheImageMultipleSizesInMemory() //内存中不缓存同一图片的多种尺寸
                .memoryCache(new LruMemoryCache(1024*1024*2)) //内存缓存 LruMemoryCache
                .memoryCacheSize(1024 * 1024 * 2) //内存缓存大小 2M
                .memoryCacheSizePercentage(13)    //可用内存百分比
                .diskCache(createDiskCache(cacheDir)) //磁盘缓存
                .diskCacheSize(50 * 1024 * 1024)   //磁盘缓存大小 50M
                .diskCacheFileCount(100)           //磁盘缓存文件数目
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .build();
        //全局初始化此配置
        ImageLoader.getInstance().init(config);

        // Runs after init so that loads made right after configuration get the default
        // placeholders; each call replaces any earlier shared options.
        configDisplayImageOptions();
    }


    private static void configDisplayImageOptions() {
        // One drawable serves as the placeholder while loading, for an empty URI and on failure;
        // images fade in over 200 ms, are cached in memory and on disk, and are rotated according
        // to their EXIF orientation.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.non_pic_defaults) //默认pic 图片
                .showImageForEmptyUri(R.drawable.non_pic_defaults) //没有url的图片
                .showImageOnFail(R.drawable.non_pic_defaults) //加载失败图片
                .displayer(new FadeInBitmapDisplayer(200))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * 获取图片加载器单例
     */
    private static ImageLoader getImageLoader() {
        // getInstance returns the same singleton every time, so this only saves repeated lookups;
        // it does not initialise the loader.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        return imageLoader;
    }

    /**
     * 加载图片
     *
     * @param url 图片路径Uri
     * @param iv  显示图片的控件
     */
    public static void loadImage(String url, ImageView iv) {
        ImageLoader il = getImageLoader();
        // Builds the shared options on demand so that a display never runs with null options, even
        // if configImageLoader has not built them yet.
        if (null == options) {
            configDisplayImageOptions();
        }
        il.displayImage(url, iv, options);
    }

    /**
     * 加载图片
     *
     * @param url    图片路径Uri
     * @param iv     显示图片的控件
     * @param option 配置
     */
    public static void loadImage(String url, ImageView iv, DisplayImageOptions option) {
        ImageLoader il = getImageLoader();
        il.displayImage(url, iv, option);
    }

    /**
     * 加载图片
     *
     * @param url            图片路径Uri
     * @param iv             显示图片的控件
     * @param defaultImageId 默认图片
     */
    public static void loadImage(String url, ImageView iv, int defaultImageId) {
        ImageLoader il = getImageLoader();
        // Same settings as the shared defaults except the placeholder, built fresh on each call
        // and not stored in the shared field.
        DisplayImageOptions op = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImageId) //默认pic 图片
                .showImageForEmptyUri(defaultImageId) //没有url的图片
                .showImageOnFail(defaultImageId) //加载失败图片
                .displayer(new FadeInBitmapDisplayer(200))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        il.displayImage(url, iv, op);
    }

    /**
     * 加载图片
     *
     * @param url      图片路径Uri
     * @param iv       显示图片的控件
     * @param listener 监听
     */
    public static void loadImage(String url, ImageView iv, ImageLoadingListener listener) {
        ImageLoader il = getImageLoader();
        if (null == options) {
            configDisplayImageOptions();
        }
        il.displayImage(url, iv, options, listener);
    }

    /**
     * 加载图片
     *
     * @param url      图片路径Uri
     * @param iv       显示图片的控件
     * @param option   配置
     * @param listener 监听
     */
    public static void loadImage(String url, ImageView iv, DisplayImageOptions option, ImageLoadingListener listener) {
        ImageLoader il = getImageLoader();
        il.displayImage(url, iv, option, listener);
    }

    /**
     * 获取图片
     */
    public static Bitmap loadImageSync(String url) {
        ImageLoader il = getImageLoader();
        if (null == options) {
            configDisplayImageOptions();
        }
        // Blocks the calling thread until the image is loaded or the attempt ends, so it should
        // not run on the main thread.
        return il.loadImageSync(url, options);
    }

    /**
     * 获取图片
     */
    public static Bitmap loadImageSync(String url, ImageSize size) {
        ImageLoader il = getImageLoader();
        if (null == options) {
            configDisplayImageOptions();
        }
        return il.loadImageSync(url, size, options);
    }

    /**
     * 获取图片
     */
    public static void loadImageSync(String url, ImageLoadingListener listener) {
        ImageLoader il = getImageLoader();
        if (null == options) {
            configDisplayImageOptions();
        }
        // Despite the method name, this hands off to the library's asynchronous loadImage; the
        // bitmap reaches the caller only through the listener.
        il.loadImage(url, options, listener);
    }

    /**
     * 获取图片
     */
    public static void loadImageSync(String url, ImageSize size, ImageLoadingListener listener) {
        ImageLoader il = getImageLoader();
        if (null == options) {
            configDisplayImageOptions();
        }
        il.loadImage(url, size, options, listener);
    }

    /**
     * 取消图片加载
     */
    public static void canelLoadTask(ImageView iv) {
        ImageLoader il = getImageLoader();
        // Stops the pending display task bound to this view, so a late result is not written into
        // a view that has been reused.
        il.cancelDisplayTask(iv);
    }

    /**
     * 清除所有图片缓存
     */
    public static void clearCache() {
        ImageLoader il = getImageLoader();
        // Empties the disk cache first and then the memory cache; both belong to the global
        // configuration, so every caller loses its cached images.
        il.clearDiskCache();
        il.clearMemoryCache();
    }
    public static void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) return;
        // Only a BitmapDrawable has a bitmap to free; other drawables and null views are left
        // alone.
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                // The view still holds this drawable after the recycle, so it must get a new image
                // before it is drawn again, because drawing a recycled bitmap raises an error.
                bitmap.recycle();
            }
        }
    }
}
