/*
 * Declares an image source that returns bitmaps from memory or by request, with a cache key.
 */
package com.zalnetia.weile.net;

import android.content.Context;
import android.graphics.Bitmap;

public interface IImageCapturer {
    public Bitmap getBitmapFromMemory(Context context);

    public Bitmap request(Context context);

    public String getCacheKey();

    public void recycle();
}
