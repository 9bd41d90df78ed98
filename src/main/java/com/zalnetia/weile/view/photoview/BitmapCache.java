/*
 * Delivers a downscaled bitmap for a local picture to a callback. A hit in the process-wide LRU
 * cache is handed over at once on the calling thread. Otherwise one of two pool threads decodes
 * the thumbnail or, failing that, the source file, caches the result and posts it to the main
 * thread. The cache key is the thumbnail path when given, else the source path, and the cache
 * holds up to an eighth of the maximum heap, in bytes.
 */
package com.zalnetia.weile.view.photoview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads small versions of local pictures off the main thread and keeps them in memory. The
 * thumbnail file is used when there is one, else the picture itself is decoded at a reduced size.
 */
public class BitmapCache {

    /** Receives a loaded picture; params[0] is the picture's source path. */
    public interface ImageCallback {
        void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
    }

    private static final int TARGET_SIZE = 256;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Bytes per row times rows, in the same unit as the cache limit.
            return value.getRowBytes() * value.getHeight();
        }
    };

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shows the picture at {@code sourcePath} (or its thumbnail) through {@code callback}; a cached
     * picture is delivered at once.
     */
    public void displayBmp(final ImageView imageView, final String thumbPath, final String sourcePath,
                           final ImageCallback callback) {
        // With both paths empty, the callback is never called.
        if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
            return;
        }
        final String key = !TextUtils.isEmpty(thumbPath) ? thumbPath : sourcePath;
        Bitmap cached = CACHE.get(key);
        if (cached != null) {
            if (callback != null) {
                // The source path is passed even when the bitmap came from the thumbnail.
                callback.imageLoad(imageView, cached, sourcePath);
            }
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (!TextUtils.isEmpty(thumbPath)) {
                    bitmap = decodeSampled(thumbPath);
                }
                if (bitmap == null && !TextUtils.isEmpty(sourcePath)) {
                    bitmap = decodeSampled(sourcePath);
                }
                // A failed decode is not cached, so the next call tries the files again, and the
                // callback still runs with a null bitmap.
                if (bitmap != null) {
                    CACHE.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                // Posted to the main looper so the callback can update the ImageView.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.imageLoad(imageView, result, sourcePath);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decodeSampled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, and a size of zero or less means the file
        // could not be read as an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while both halved sides stay at least 256. A 2000x1500 image passes
        // at 2 (1000x750) and at 4 (500x375), then stops because 250 < 256, so it decodes at about
        // 500x375.
        while (options.outWidth / (sample * 2) >= TARGET_SIZE && options.outHeight / (sample * 2) >= TARGET_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
