package com.zalnetia.weile.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog that reports its window's focus changes and attach/detach to a {@link WindowListener}
 * (e.g. to notice the return from another app started from the dialog).
 */
public class CommonDialog extends Dialog {

    public interface WindowListener {
        void onWindowFocusChanged(boolean hasFocus);

        void onAttachedToWindow();

        void onDetachedFromWindow();
    }

    private WindowListener windowListener;

    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setWindowListener(WindowListener listener) {
        this.windowListener = listener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (windowListener != null) {
            windowListener.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (windowListener != null) {
            windowListener.onAttachedToWindow();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (windowListener != null) {
            windowListener.onDetachedFromWindow();
        }
    }
}
