package com.zalnetia.weile.view.leshop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of sub-categories shown under a category row: it measures all its rows so that it follows
 * the list it sits in at full height. Three columns unless the layout says otherwise.
 */
public class FollowListView extends GridView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public FollowListView(Context context) {
        super(context);
        setNumColumns(3);
    }

    public FollowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "numColumns") == null) {
            setNumColumns(3);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
