package com.zalnetia.weile.view;

/**
 * Load callback for the single image of a trend shown by {@link DetailSingleTrendListView}.
 */
public class ImageLoadListener {

    private final DetailSingleTrendListView listView;

    public ImageLoadListener(DetailSingleTrendListView listView) {
        this.listView = listView;
    }
}
