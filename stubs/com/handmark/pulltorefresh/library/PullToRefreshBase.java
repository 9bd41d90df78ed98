/* Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): a vertical
 * LinearLayout that holds the refreshable view; children given in XML go into that view. There is
 * no pull gesture (a list's loading header stays empty); setRefreshing() starts a refresh and calls
 * the registered listener for the current mode, and onRefreshComplete() ends it. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends of the view may start a refresh. */
    public static enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Separate callbacks for a refresh from the start (down) and from the end (up). */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private boolean refreshing;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        addRefreshableView(refreshableView);
    }

    /** Once the refreshable view is in place, a child added (as from XML) goes into it. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (getChildCount() > 0 && refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    /** Creates the wrapped view; the XML attributes belong to this layout, not to it. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Adds the wrapped view (or a wrapper around it) to fill this layout. */
    protected void addRefreshableView(View view) {
        addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        if (mode == null) {
            return;
        }
        this.mode = mode;
        this.currentMode = mode;
    }

    public final Mode getCurrentMode() {
        return currentMode;
    }

    /** Chooses which end the next refresh comes from, e.g. PULL_FROM_START for a reload. */
    public final void setCurrentMode(Mode mode) {
        if (mode != null) {
            this.currentMode = mode;
        }
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a refresh; the listener is called on the main thread after this call returns. */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    /**
     * Starts a refresh unless one is running. With doScroll the listener is called later on the
     * main thread (as after the header scrolls into view); without it, at once.
     */
    public final void setRefreshing(boolean doScroll) {
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (doScroll) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (refreshing) {
                        callRefreshListener();
                    }
                }
            });
        } else {
            callRefreshListener();
        }
    }

    public final void onRefreshComplete() {
        refreshing = false;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    private void callRefreshListener() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (currentMode == Mode.PULL_FROM_START) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else if (currentMode == Mode.PULL_FROM_END) {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }
}
