/*
 * Wraps the Universal Image Loader singleton for the app: it sets the loader up for a given load
 * level, and it shows images in views or loads them as bitmaps with a few preset option sets. init
 * and initLoader configure the singleton once and switch off network downloads for the DISK_CACHE
 * level. The display methods build DisplayImageOptions, mostly a fixed placeholder plus a fade-in,
 * rounded or circle displayer, with memory and disk caching on. The default options are built
 * lazily and shared, and some methods skip loading when the "IsLoadImg" preference is false.
 * saveImage writes a loaded bitmap to a file as PNG.
 */
package com.zalnetia.weile.net;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.image.load.core.LoadLevel;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalnetia.weile.R;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.system.StoragePaths;
import com.zalnetia.weile.utils.ImageLoaderUtil;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.view.DefaultBgDrawable;
import com.zalnetia.weile.view.leshop.RoundedImageView;

import java.io.File;
import java.io.FileOutputStream;

public class ImageLoaderHelper {

    /**
     * Picks the displayer: a 200 ms fade-in, rounded corners with radius 20, or a circle crop.
     */
    public enum DisplayStyle {
        FadeIn, RoundBitmap, CircleBitmap
    }

    /**
     * Cached reference to the library singleton; init sets it to null after destroying the loader,
     * and getImageLoader fetches the reference again.
     */
    private static ImageLoader imageLoader;

    /**
     * Shared options, built lazily by initDefaultOptions and rebuilt on every initLoader:
     * non_pic_defaults as the placeholder, a 200 ms fade-in, and memory and disk caching.
     */
    public static DisplayImageOptions defaultOptions;

    /** The level the loader was last initialised with. */
    private static LoadLevel loadLevel;

    /**
     * Loads synchronously on the calling thread and returns the bitmap; the default options are
     * built first if no earlier call has built them.
     */
    public static Bitmap loadBitmap(String uri) {
        ImageLoader imageLoader = ImageLoaderHelper.getImageLoader();
        if (defaultOptions == null) {
            initDefaultOptions();
        }
        return imageLoader.loadImageSync(uri, defaultOptions);
    }

    /**
     * Same as loadBitmap, but passes the target size so the library can decode a smaller bitmap.
     */
    public static Bitmap loadBitmapSized(String uri, ImageSize img_size) {
        ImageLoader imageLoader = ImageLoaderHelper.getImageLoader();
        if (defaultOptions == null) {
            initDefaultOptions();
        }
        return imageLoader.loadImageSync(uri, img_size, defaultOptions);
    }

    /**
     * Returns the singleton whether or not it has been configured; display calls before init
     * depend on configuration done elsewhere.
     */
    public static ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }

        return imageLoader;
    }

    /**
     * On the first call it configures the loader. A later call with the same level does nothing,
     * while a different level destroys the loader and configures it again with that level.
     */
    public static void init(LoadLevel config) {
        if (imageLoader == null) {
            initLoader(config);
        } else {
            // The loader is only torn down and rebuilt when a different load level is passed.
            if (config != loadLevel) {
                // Destroy tears down the singleton's configuration and caches, so initLoader will
                // build and apply a fresh configuration.
                imageLoader.destroy();
                imageLoader = null;
                initLoader(config);
            }
        }
    }

    /**
     * Uses the shared default options. Exceptions are printed and out-of-memory errors are
     * dropped, so a failed call leaves the view as it was and raises nothing.
     */
    public static void displayImage(String url, ImageView iv) {
        ImageLoader imageLoader = ImageLoaderHelper.getImageLoader();
        if (defaultOptions == null) {
            initDefaultOptions();
        }
        try {
            imageLoader.displayImage(url, iv, defaultOptions);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

        }
    }

    public static void displayImageWithPlaceholder(String url, ImageView iv, int placeHolder) {
        ImageLoader imageLoader = ImageLoaderHelper.getImageLoader();
        // Uses the given drawable for empty URIs and failures, sets both a loading resource and a
        // DefaultBgDrawable for the loading state, and fades the image in over 200 ms.
        DisplayImageOptions opts = new DisplayImageOptions.Builder().showImageOnLoading(placeHolder)
                .showImageForEmptyUri(placeHolder).showImageOnFail(placeHolder).showImageOnLoading(new DefaultBgDrawable()).displayer(new FadeInBitmapDisplayer(200)).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
        try {
            imageLoader.displayImage(url, iv, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

        }
    }

    /**
     * bitmap的处理样式
     *
     * @param url         路径
     * @param iv          IMAGEVIEW
     * @param placeHolder 默认图片
     */
    public static void displayStyledImage(String url, ImageView iv, int placeHolder, DisplayStyle sytle) {
        // Builds options for the chosen style; if the style is null, opts stays null and is passed
        // to the loader as is.
        ImageLoader imageLoader = ImageLoaderHelper.getImageLoader();
        DisplayImageOptions opts = null;
        // Fade-in: the same settings as the default options, but with the caller's placeholder for
        // empty URIs and failures.
        if (sytle == DisplayStyle.FadeIn) {
            opts = new DisplayImageOptions.Builder().showImageOnLoading(placeHolder)
                    .showImageForEmptyUri(placeHolder).showImageOnFail(placeHolder).showImageOnLoading(new DefaultBgDrawable()).displayer(new FadeInBitmapDisplayer(200)).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true).build();
        } else if (sytle == DisplayStyle.RoundBitmap) {
            // Rounded: both the loading background and the displayer use a radius of 20, so the
            // placeholder shape matches the final image.
            opts = new DisplayImageOptions.Builder().showImageOnLoading(placeHolder).showImageForEmptyUri(placeHolder).showImageOnFail(placeHolder)
                    .showImageOnLoading(new DefaultBgDrawable(DefaultBgDrawable.Type_Round, 20.0f))
                    .displayer(new RoundedBitmapDisplayer(20)).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true).build();
        } else if (sytle == DisplayStyle.CircleBitmap) {
            // Circle: the loading background is a circle too, matching the circle-cropped result.
            opts = new DisplayImageOptions.Builder().showImageOnLoading(placeHolder).showImageForEmptyUri(placeHolder).showImageOnFail(placeHolder)
                    .showImageOnLoading(new DefaultBgDrawable(DefaultBgDrawable.Type_Circle))
                    .displayer(new CircleBitmapDisplayer())
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        }
        // Errors, out-of-memory included, are swallowed, as in the other display methods.
        try {
            imageLoader.displayImage(url, iv, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

        }
    }

    /**
     * 按 BitmapStyle 显示, 与 displayStyledImage 相同
     */
    public static void displayImage(String url, ImageView iv, int placeHolder, BitmapStyle style) {
        // A null BitmapStyle is turned into a null DisplayStyle, which gives the null-options path
        // of displayStyledImage.
        displayStyledImage(url, iv, placeHolder, style == null ? null : style.toDisplayStyle());
    }

    /**
     * Same style options as displayStyledImage, plus a listener for load events, and it checks the
     * "IsLoadImg" preference before loading.
     */
    public static void displayStyledImageWithListener(String url, ImageView iv, int placeHolder, DisplayStyle sytle, ImageLoadingListener listener) {
        ImageLoader imageLoader = ImageLoaderHelper.getImageLoader();
        DisplayImageOptions opts = null;
        if (sytle == DisplayStyle.FadeIn) {
            opts = new DisplayImageOptions.Builder().showImageOnLoading(placeHolder)
                    .showImageForEmptyUri(placeHolder).showImageOnFail(placeHolder).showImageOnLoading(new DefaultBgDrawable()).displayer(new FadeInBitmapDisplayer(200)).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true).build();
        } else if (sytle == DisplayStyle.RoundBitmap) {
            opts = new DisplayImageOptions.Builder().showImageOnLoading(placeHolder).showImageForEmptyUri(placeHolder).showImageOnFail(placeHolder)
                    .showImageOnLoading(new DefaultBgDrawable(DefaultBgDrawable.Type_Round, 20.0f))
                    .displayer(new RoundedBitmapDisplayer(20)).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true).build();
        } else if (sytle == DisplayStyle.CircleBitmap) {
            opts = new DisplayImageOptions.Builder().showImageOnLoading(placeHolder).showImageForEmptyUri(placeHolder).showImageOnFail(placeHolder)
                    .showImageOnLoading(new DefaultBgDrawable(DefaultBgDrawable.Type_Circle))
                    .displayer(new CircleBitmapDisplayer())
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        }
        try {
            // The preference defaults to true. When it is false, the view gets the placeholder
            // resource straight away and the listener is never called.
            if (!SharePrefs.get(WeiLeApplication.instance, "IsLoadImg", true)) {
                iv.setImageResource(placeHolder);
                return;
            }
            imageLoader.displayImage(url, iv, opts, listener);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

        }
    }

    /**
     * 根据swith显示图片
     */
    public static void displayImageWithFlag(String url, ImageView iv, int placeHolder,
                                            boolean is) {
        ImageLoader imageLoader = ImageLoaderHelper.getImageLoader();
        // With no displayer set, the loader uses its own default. The loading background is
        // rounded with the view's own corner radius when the view is a RoundedImageView.
        DisplayImageOptions opts = new DisplayImageOptions.Builder().showImageOnLoading(placeHolder)
                .showImageForEmptyUri(placeHolder)
                .showImageOnFail(placeHolder)
                .showImageOnLoading(
                        iv instanceof RoundedImageView ? new DefaultBgDrawable(
                                DefaultBgDrawable.Type_Round, ((RoundedImageView) iv).getCornerRadius())
                                : new DefaultBgDrawable())
                .resetViewBeforeLoading(is).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        try {
            imageLoader.displayImage(url, iv, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

        }
    }

    /**
     * Unlike the other display methods, this one has no try/catch, so exceptions from the loader
     * reach the caller.
     */
    public static void displayImageWithListener(String url, ImageView iv, ImageLoadingListener listener) {
        ImageLoader imageLoader = ImageLoaderHelper.getImageLoader();

        if (defaultOptions == null) {
            initDefaultOptions();
        }
        // When image loading is switched off, the view shows a plain DefaultBgDrawable, not the
        // placeholder resource, and the listener is never called.
        if (!SharePrefs.get(WeiLeApplication.instance, "IsLoadImg", true)) {
            iv.setImageDrawable(new DefaultBgDrawable());
            return;
        }
        imageLoader.displayImage(url, iv, defaultOptions, listener);
    }

    /**
     * Same three styles as displayStyledImage, but the placeholder is fixed to non_pic_defaults; a
     * null style passes null options.
     */
    public static void displayImageStyle(String url, ImageView iv, DisplayStyle style) {
        ImageLoader imageLoader = ImageLoaderHelper.getImageLoader();
        DisplayImageOptions opts = null;
        int placeHolder = R.drawable.non_pic_defaults;

        if (style == DisplayStyle.FadeIn) {
            opts = new DisplayImageOptions.Builder().showImageOnLoading(placeHolder)
                    .showImageForEmptyUri(placeHolder).showImageOnFail(placeHolder).showImageOnLoading(new DefaultBgDrawable()).displayer(new FadeInBitmapDisplayer(200)).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true).build();
        } else if (style == DisplayStyle.RoundBitmap) {
            opts = new DisplayImageOptions.Builder().showImageOnLoading(placeHolder).showImageForEmptyUri(placeHolder).showImageOnFail(placeHolder)
                    .showImageOnLoading(new DefaultBgDrawable(DefaultBgDrawable.Type_Round, 20.0f))
                    .displayer(new RoundedBitmapDisplayer(20)).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true).build();
        } else if (style == DisplayStyle.CircleBitmap) {
            opts = new DisplayImageOptions.Builder().showImageOnLoading(placeHolder).showImageForEmptyUri(placeHolder).showImageOnFail(placeHolder)
                    .showImageOnLoading(new DefaultBgDrawable(DefaultBgDrawable.Type_Circle))
                    .displayer(new CircleBitmapDisplayer())
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        }
        try {
            imageLoader.displayImage(url, iv, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

        }
    }

    /**
     * 显示圆角的图片
     *
     * @param placeHolder 默认图片
     * @param radius      图片半径
     */
    public static void displayRoundImage(String url, ImageView iv, int placeHolder, int radius) {
        displayRoundImageWithListener(url, iv, placeHolder, radius, null);
    }

    /**
     * Both displayRoundImage and displayImageDefault come through here. Neither the "IsLoadImg"
     * check nor a try/catch is applied, so loader exceptions reach the caller.
     */
    public static void displayRoundImageWithListener(String url, ImageView iv, int placeHolder, int radius, ImageLoadingListener listener) {

        ImageLoader imageLoader = ImageLoaderHelper.getImageLoader();
        BitmapDisplayer disply;
        // A radius of 0 picks the circle displayer. Any other value, negative included,
        // goes to the rounded-corner displayer with that radius.
        if (radius == 0) {
            disply = new CircleBitmapDisplayer();
        } else {
            disply = new RoundedBitmapDisplayer(radius);
        }
        // No separate loading background is set, so the placeholder resource stays in the view
        // while the image loads.
        DisplayImageOptions opts = new DisplayImageOptions.Builder().showImageOnLoading(placeHolder)
                .showImageForEmptyUri(placeHolder).showImageOnFail(placeHolder).displayer(disply).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

        // A null listener picks the overload that takes no listener.
        if (listener == null) {
            imageLoader.displayImage(url, iv, opts);
        } else {
            imageLoader.displayImage(url, iv, opts, listener);
        }

    }

    /**
     * Loads in the background with the default options and reports the bitmap through the
     * listener, without a view.
     */
    public static void loadBitmapAsync(String uri, ImageLoadingListener listener) {
        ImageLoader imageLoader = ImageLoaderHelper.getImageLoader();
        if (defaultOptions == null) {
            initDefaultOptions();
        }
        imageLoader.loadImage(uri, defaultOptions, listener);
    }

    /**
     * Like loadBitmapAsync, but with a target size for decoding.
     */
    public static void loadBitmapWithListener(String uri, ImageSize sz, ImageLoadingListener listener) {
        ImageLoader imageLoader = ImageLoaderHelper.getImageLoader();
        if (defaultOptions == null) {
            initDefaultOptions();
        }
        imageLoader.loadImage(uri, sz, defaultOptions, listener);
    }

    /**
     * Loads the image asynchronously and writes it to filePath; if the load fails, nothing is
     * written and the caller is not told.
     */
    public static void saveImage(String url, final String filePath) {
        loadBitmapAsync(url, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                // The file is written on a new thread so that compressing and writing to disk stay
                // off the thread the listener runs on.
                new Thread(new Runnable() {
                    public void run() {
                        final File file = new File(filePath);
                        // Any existing file is deleted first, so an earlier copy is replaced and
                        // never appended to.
                        if (file.exists()) {
                            file.delete();
                        }
                        FileOutputStream os = null;
                        try {
                            os = new FileOutputStream(file);
                            // PNG is lossless, so the quality value 90 has no effect on the
                            // output.
                            loadedImage.compress(Bitmap.CompressFormat.PNG, 90, os);
                            os.flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (os != null) {
                                try {
                                    os.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }).start();
                // The super call runs right after the writer thread starts and does not wait for
                // the write to finish.
                super.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
            }
        });
    }

    /**
     * Empties both the memory cache and the disk cache, so afterwards every image has to be
     * downloaded or decoded again.
     */
    public static void clearCache() {
        ImageLoader imageLoader = ImageLoaderHelper.getImageLoader();

        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
    }

    /**
     * 初始化loader
     */
    private static void initLoader(LoadLevel config) {

        // Creates the image directory before it is handed to the disk cache, so the cache is given
        // an existing folder.
        File dir = new File(StoragePaths.imageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The application's start has initialised the loader already, and an init then keeps its
        // configuration: a second disk cache is only opened on the folder after a destroy.
        if (!ImageLoader.getInstance().isInited()) {
            // Memory cache: images are decoded to at most 480x800, one size is kept per URI, and
            // LRU eviction applies above 2 * 1024 * 1024 = 2,097,152 bytes. Disk cache: at most 50
            // MiB and 100 files, named by MD5. Five worker threads take tasks in FIFO order.
            ImageLoaderConfiguration mConfigBuilder = new ImageLoaderConfiguration.Builder(WeiLeApplication.instance)
                    .memoryCacheExtraOptions(480, 800)
                    .threadPoolSize(5)
                    .threadPriority(3)
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                    .memoryCacheSize(2 * 1024 * 1024)
                    .diskCache(ImageLoaderUtil.createDiskCache(dir))
                    .diskCacheSize(50 * 1024 * 1024)
                    .diskCacheFileCount(100)
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .build();

            // Applies the configuration once; later calls to initLoader skip this block until a
            // destroy clears it.
            ImageLoader.getInstance().init(mConfigBuilder);
        }
        // The load level has no place in the configuration; DISK_CACHE keeps the loader off the
        // network, so only images already on disk are shown.
        ImageLoader.getInstance().denyNetworkDownloads(config == LoadLevel.DISK_CACHE);
        // Saved so that init can tell whether a later call asks for a different level.
        loadLevel = config;
        // Rebuilding the defaults here means methods that check for null defaults always find them
        // set after an init.
        initDefaultOptions();
    }


    /**
     * Same as displayImageWithFlag without resetting the view, and with no displayer set, so the
     * loader's default displayer is used.
     */
    public static void displayRoundedImage(String url, ImageView iv, int placeHolder) {
        ImageLoader imageLoader = ImageLoaderHelper.getImageLoader();
        DisplayImageOptions opts = new DisplayImageOptions.Builder().showImageOnLoading(placeHolder)
                .showImageForEmptyUri(placeHolder)
                .showImageOnFail(placeHolder)
                .showImageOnLoading(
                        iv instanceof RoundedImageView ? new DefaultBgDrawable(
                                DefaultBgDrawable.Type_Round, ((RoundedImageView) iv).getCornerRadius())
                                : new DefaultBgDrawable()).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        try {
            imageLoader.displayImage(url, iv, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

        }

    }

    /**
     * Every call builds a new options object and replaces the shared one.
     */
    private static void initDefaultOptions() {
        int placeHolder = R.drawable.non_pic_defaults;

        defaultOptions = new DisplayImageOptions.Builder().showImageOnLoading(placeHolder)
                .showImageForEmptyUri(placeHolder).showImageOnFail(placeHolder).showImageOnLoading(new DefaultBgDrawable()).displayer(new FadeInBitmapDisplayer(200)).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
    }

    /**
     * 加载默认的圆形图片
     */
    public static void displayImageDefault(String url, ImageView iv, int placeHolder) {

        // A radius of 0 selects the circle displayer in displayRoundImageWithListener, so this
        // shows a circle-cropped image with no listener.
        displayRoundImageWithListener(url,iv,placeHolder,0,null);
    }
}
