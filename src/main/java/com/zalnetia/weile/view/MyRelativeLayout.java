package com.zalnetia.weile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that notices the soft keyboard: when its height shrinks markedly the keyboard is
 * taken as shown, when it grows back as hidden, and the listener is told with the new size.
 */
public class MyRelativeLayout extends RelativeLayout {

    public interface OnSizeChangedListenner {
        void onSizeChange(boolean keyboardShown, int width, int height);
    }

    private OnSizeChangedListenner listener;
    private final int threshold;

    public MyRelativeLayout(Context context) {
        this(context, null);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (100 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnSizeChangedListenner(OnSizeChangedListenner listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener == null || oldh == 0 || w != oldw) {
            return;
        }
        if (oldh - h > threshold) {
            listener.onSizeChange(true, w, h);
        } else if (h - oldh > threshold) {
            listener.onSizeChange(false, w, h);
        }
    }
}
