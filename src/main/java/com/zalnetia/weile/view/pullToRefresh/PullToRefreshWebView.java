/*
 * Stacks a hint TextView at the top of a FrameLayout with a WebView above it in drawing order. A
 * downward drag that starts while the page is at its top is taken from the WebView, which then
 * slides down by half the finger's travel to reveal the hint. Letting go after at least 60 dp of
 * slide reloads the page. On release or cancel the WebView animates back into place.
 */
package com.zalnetia.weile.view.pullToRefresh;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * WebView that can be pulled down from the top of the page: the area revealed behind it shows a
 * hint, and letting go far enough reloads the page.
 */
public class PullToRefreshWebView extends FrameLayout {

    private final WebView webView;
    private final TextView hintText;
    /**
     * 60 dp in pixels: the slide distance at which a reload happens.
     */
    private final int refreshDistance;
    private boolean overBackground = false;
    private float downY;
    private boolean pulling = false;

    public PullToRefreshWebView(Context context) {
        this(context, null);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        refreshDistance = (int) (60 * density);

        hintText = new TextView(context);
        hintText.setGravity(Gravity.CENTER);
        hintText.setTextColor(Color.GRAY);
        int pad = (int) (16 * density);
        hintText.setPadding(pad, pad, pad, pad);
        // Added first so the web view, added after it, is drawn over the hint and hides it until
        // the web view is moved.
        addView(hintText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        webView = new WebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The web view inside. */
    public WebView getRefreshableView() {
        return webView;
    }

    /**
     * Gives the area revealed by pulling a dark background that names the site the page comes
     * from.
     */
    public void setOverBackGround() {
        overBackground = true;
        setBackgroundColor(0xff2e3132);
        hintText.setTextColor(0xff8a8a8a);
    }

    private void updateHint(boolean willRefresh) {
        String host = null;
        // The host is shown only on the dark background and only when the page has a URL; a URL
        // without a host leaves just the action text.
        if (overBackground && webView.getUrl() != null) {
            host = Uri.parse(webView.getUrl()).getHost();
        }
        String action = willRefresh ? "松开刷新" : "下拉刷新";
        hintText.setText(TextUtils.isEmpty(host) ? action : "网页由 " + host + " 提供\n" + action);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes over only when the page is at its top and the finger has moved down a
                // sixth of the refresh distance, for example 10 px at density 1. Small moves and
                // upward scrolls stay with the WebView.
                if (webView.getScrollY() == 0 && ev.getY() - downY > refreshDistance / 6f) {
                    pulling = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        // Half the finger's travel and never negative, so at density 2 the 120 px reload threshold
        // needs 240 px of drag.
        float distance = Math.max(0, (ev.getY() - downY) / 2f);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                webView.setTranslationY(distance);
                updateHint(distance >= refreshDistance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // A cancel only springs the view back; only a real release can reload.
                if (distance >= refreshDistance && ev.getAction() == MotionEvent.ACTION_UP) {
                    webView.reload();
                }
                webView.animate().translationY(0).setDuration(200).start();
                return true;
            default:
                // Other actions, such as a second pointer, are consumed while pulling.
                return true;
        }
    }
}
