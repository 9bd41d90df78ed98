package com.zalnetia.weile.view.observable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

/**
 * ObservableListView with a load-more footer: when the last row comes into view while more pages
 * exist, the {@link LoadMoreListener} is asked for the next page once, until
 * {@link #onBottomComplete()} reports that the page arrived.
 */
public class ObservableLoadMoreListView extends ObservableListView implements AbsListView.OnScrollListener {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener loadMoreListener;
    private LinearLayout footerView;
    private ProgressBar footerProgress;
    private TextView footerText;
    private boolean hasMore = true;
    private boolean loading = false;

    public ObservableLoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public ObservableLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ObservableLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.HORIZONTAL);
        footerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        footerView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerView.addView(footerProgress);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerView.addView(footerText);
        addFooterView(footerView, null, false);
        updateFooter();
        setOnScrollListener(this);
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /** The load-more footer row; its layout params may be changed to size it. */
    public View getFooterView() {
        return footerView;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        if (!hasMore) {
            loading = false;
        }
        updateFooter();
    }

    /** Called when the requested page has been handled, so the next page may be asked for. */
    public void onBottomComplete() {
        loading = false;
        updateFooter();
    }

    private void updateFooter() {
        if (hasMore) {
            footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
            footerText.setText(loading ? "正在加载…" : "");
        } else {
            footerProgress.setVisibility(View.GONE);
            footerText.setText("");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loadMoreListener == null || loading || !hasMore || totalItemCount == 0) {
            return;
        }
        // Only once rows beyond the headers and footer exist and the last one is on screen.
        int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        if (dataCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            updateFooter();
            loadMoreListener.onLoadMore();
        }
    }
}
