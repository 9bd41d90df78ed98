/* Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview): one button of a row's menu.
 * The short setter names are the ones the app calls. */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private final Context context;
    private String title;
    private Drawable background;
    private int width;
    private int titleSize;
    private int titleColor;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Sets the background. */
    public void a(Drawable background) {
        this.background = background;
    }

    /** Sets the title text size in sp. */
    public void a(int titleSize) {
        this.titleSize = titleSize;
    }

    /** Sets the title colour. */
    public void b(int titleColor) {
        this.titleColor = titleColor;
    }

    /** Sets the width in pixels. */
    public void c(int width) {
        this.width = width;
    }
}
