package com.zalnetia.weile.view.pullToRefresh;

/*SKELETON*/
public class PullToRefreshWebView extends android.widget.LinearLayout {

    public PullToRefreshWebView(android.content.Context context) {
        super(context);
    }

    public PullToRefreshWebView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
