package com.zalnetia.weile.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

/**
 * A picture kept as encoded (PNG) bytes, so it can be stored with the user's saved information.
 */
public class MyDrawable implements Serializable {

    private static final long serialVersionUID = 1L;

    private final byte[] bitmapBytes;

    public MyDrawable(byte[] bitmapBytes) {
        this.bitmapBytes = bitmapBytes;
    }

    public byte[] getBitmapBytes() {
        return bitmapBytes;
    }

    /** PNG bytes of {@code bitmap}, or null for a null bitmap. */
    public static byte[] getBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Decodes bytes made by {@link #getBytes(Bitmap)}; null for null or empty bytes. */
    public static Bitmap getBitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
