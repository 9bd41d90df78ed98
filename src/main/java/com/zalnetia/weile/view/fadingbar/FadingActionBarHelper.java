package com.zalnetia.weile.view.fadingbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Page with a title bar lying over a scrolling header and content. With the gradient on, the bar's
 * background starts transparent and becomes opaque (up to {@link #setAlphaEnd(int)}) as the
 * header scrolls away under it; with it off the bar is opaque. Set up with the builder methods,
 * then {@link #createView(Activity)} and {@link #initActionBar(Activity)}.
 */
public class FadingActionBarHelper {

    /** Told the bar's alpha (0 to the end alpha) whenever it changes. */
    public interface InnerScrollListener {
        void onNewScroll(int currentScroll);
    }

    private int actionBarLayoutId;
    private int actionBarBackgroundId;
    private int headerLayoutId;
    private int contentLayoutId;
    private boolean parallax = true;

    private View actionBarView;
    private Drawable actionBarBackground;
    private View headerView;
    private FadingScrollView scrollView;
    private InnerScrollListener innerScrollListener;

    private boolean gradient = true;
    private boolean barHidden = false;
    private int alphaEnd = 255;
    private int currentAlpha = 0;

    public FadingActionBarHelper actionBarLayout(int layoutId) {
        this.actionBarLayoutId = layoutId;
        return this;
    }

    public FadingActionBarHelper actionBarBackground(int drawableId) {
        this.actionBarBackgroundId = drawableId;
        return this;
    }

    public FadingActionBarHelper headerLayout(int layoutId) {
        this.headerLayoutId = layoutId;
        return this;
    }

    public FadingActionBarHelper contentLayout(int layoutId) {
        this.contentLayoutId = layoutId;
        return this;
    }

    /** True moves the header at half the scroll speed. */
    public FadingActionBarHelper parallax(boolean parallax) {
        this.parallax = parallax;
        return this;
    }

    /** Builds the page: the scrolling header and content with the title bar on top. */
    public View createView(Activity activity) {
        Context context = activity;
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout root = new FrameLayout(context);

        scrollView = new FadingScrollView(context);
        LinearLayout scrollContent = new LinearLayout(context);
        scrollContent.setOrientation(LinearLayout.VERTICAL);
        if (headerLayoutId != 0) {
            headerView = inflater.inflate(headerLayoutId, scrollContent, false);
            scrollContent.addView(headerView);
        }
        if (contentLayoutId != 0) {
            scrollContent.addView(inflater.inflate(contentLayoutId, scrollContent, false));
        }
        scrollView.addView(scrollContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (actionBarLayoutId != 0) {
            actionBarView = inflater.inflate(actionBarLayoutId, root, false);
            root.addView(actionBarView);
            if (actionBarBackgroundId != 0) {
                actionBarBackground = context.getResources().getDrawable(actionBarBackgroundId).mutate();
                actionBarView.setBackgroundDrawable(actionBarBackground);
            }
        }
        return root;
    }

    /** Applies the bar's starting look; call once the page view is in the activity. */
    public void initActionBar(Activity activity) {
        refreshTitleBar();
    }

    public void setInnerScrollListener(InnerScrollListener listener) {
        this.innerScrollListener = listener;
    }

    /** True: the bar fades in as the header scrolls away; false: the bar is opaque. */
    public void setGradient(boolean gradient) {
        this.gradient = gradient;
        refreshTitleBar();
    }

    /** Turns the gradient on and sets the bar for the current scroll position. */
    public void initializeGradient() {
        setGradient(true);
    }

    /** Without the gradient, makes the bar's background transparent until {@link #showActionBar()}. */
    public void hideActionBar() {
        barHidden = true;
        refreshTitleBar();
    }

    public void showActionBar() {
        barHidden = false;
        refreshTitleBar();
    }

    /** Highest alpha (0-255) the bar's background reaches. */
    public void setAlphaEnd(int alphaEnd) {
        this.alphaEnd = Math.max(0, Math.min(255, alphaEnd));
        refreshTitleBar();
    }

    /** The bar's current opacity, 0 to 1. */
    public float getBarAlpha() {
        return currentAlpha / 255f;
    }

    /** True once the header has scrolled up under the bar, i.e. the bar is at full opacity. */
    public boolean isBottomEdge() {
        return currentAlpha >= alphaEnd && alphaEnd > 0;
    }

    /** Sets the bar for the current scroll position. */
    public void refreshTitleBar() {
        onScroll(scrollView == null ? 0 : scrollView.getScrollY(), false);
    }

    /** The inner scroll listener hears of real scrolls only, not of the bar being set up. */
    private void onScroll(int scrollY) {
        onScroll(scrollY, true);
    }

    private void onScroll(int scrollY, boolean scrolled) {
        if (headerView != null && parallax) {
            headerView.setTranslationY(scrollY / 2f);
        }
        int alpha;
        if (!gradient) {
            alpha = barHidden ? 0 : alphaEnd;
        } else {
            int barHeight = actionBarView == null ? 0 : actionBarView.getHeight();
            int range = headerView == null ? 0 : headerView.getHeight() - barHeight;
            float ratio = range <= 0 ? 1f : Math.min(1f, Math.max(0f, (float) scrollY / range));
            alpha = (int) (ratio * alphaEnd);
        }
        currentAlpha = alpha;
        if (actionBarBackground != null) {
            actionBarBackground.setAlpha(alpha);
        }
        if (scrolled && innerScrollListener != null) {
            innerScrollListener.onNewScroll(alpha);
        }
    }

    /** Scroll view that reports its scroll position to the helper. */
    private class FadingScrollView extends ScrollView {
        FadingScrollView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            onScroll(t);
        }
    }
}
