package com.zalnetia.weile.view.observable;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.zalnetia.weile.R;

/**
 * Base of pages whose header (R.id.header) lies over a scrolling list: the header follows the list
 * while it scrolls up and stops under the title bar (R.id.rl_title). The list reserves the
 * header's room with a header row of its own, see {@link #setBlankHeader(View)}.
 */
public abstract class FillGap2BaseActivity extends FragmentActivity implements ObservableScrollViewCallbacks {

    /** The header that lies over the list. */
    protected View mHeader;
    /** The fixed title bar the header stops under. */
    protected View mHeaderBar;
    /** The header's main image (R.id.main_img). */
    protected View mImage;

    private View blankHeader;
    private Scrollable scrollable;

    protected abstract int getLayoutResId();

    /** Builds the page's views and returns the list that drives the header. */
    protected abstract Scrollable createScrollable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        mHeader = findViewById(R.id.header);
        mHeaderBar = findViewById(R.id.rl_title);
        scrollable = createScrollable();
        // After the list is built: the image may lie in one of its header rows.
        mImage = findViewById(R.id.main_img);
        if (mHeader != null) {
            ScrollUtils.addOnGlobalLayoutListener(mHeader, new Runnable() {
                @Override
                public void run() {
                    fitBlankHeader();
                    updateViews(scrollable != null ? scrollable.getCurrentScrollY() : 0, false);
                }
            });
        }
    }

    /** The list header row that keeps the list's first rows below the overlaid header. */
    protected void setBlankHeader(View view) {
        this.blankHeader = view;
        fitBlankHeader();
    }

    private void fitBlankHeader() {
        // Set only when it changes: setting it asks for another layout, whose listeners call here again.
        if (blankHeader != null && mHeader != null && mHeader.getMeasuredHeight() > 0
                && blankHeader.getMinimumHeight() != mHeader.getMeasuredHeight()) {
            blankHeader.setMinimumHeight(mHeader.getMeasuredHeight());
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        updateViews(scrollY, true);
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    /** Lays the header out again for the list's current scroll position, e.g. after its content changed. */
    protected void updateHeader() {
        fitBlankHeader();
        updateViews(scrollable != null ? scrollable.getCurrentScrollY() : 0, false);
    }

    /** Moves the header to follow the list's scroll position. */
    protected void updateViews(int scrollY, boolean animated) {
        if (mHeader == null) {
            return;
        }
        // Set directly: scroll callbacks come too often for animations, whatever animated says.
        mHeader.setTranslationY(getHeaderTranslationY(scrollY));
    }

    /** Header offset for a scroll position: follows the scroll until the image is under the bar. */
    protected float getHeaderTranslationY(int scrollY) {
        int imageHeight = mImage != null ? mImage.getMeasuredHeight() : 0;
        int barHeight = mHeaderBar != null ? mHeaderBar.getMeasuredHeight() : 0;
        return ScrollUtils.getFloat(-scrollY + imageHeight - barHeight, 0, Float.MAX_VALUE);
    }
}
