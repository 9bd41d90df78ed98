package com.zalnetia.weile.view;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.net.ImageLoadingListener;

/**
 * Load callback of the single picture of a trend in {@link DetailSingleTrendListView}: once the
 * picture is in, its view is sized to the picture's proportions, at most two thirds of the list's
 * width wide.
 */
public class ImageLoadListener implements ImageLoadingListener {

    private final DetailSingleTrendListView listView;

    public ImageLoadListener(DetailSingleTrendListView listView) {
        this.listView = listView;
    }

    @Override
    public void onLoadingBegin() {
    }

    @Override
    public void onLoadingComplete(Bitmap loadedBitmap) {
        ImageView imageView = (ImageView) listView.findViewById(R.id.iv_imagesinge);
        if (imageView == null || loadedBitmap == null || loadedBitmap.getWidth() == 0) {
            return;
        }
        int maxWidth = listView.getWidth() * 2 / 3;
        int width = maxWidth > 0 ? Math.min(maxWidth, loadedBitmap.getWidth()) : loadedBitmap.getWidth();
        int height = width * loadedBitmap.getHeight() / loadedBitmap.getWidth();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            imageView.setLayoutParams(params);
        }
    }

    @Override
    public void onLoadingFail() {
    }
}
