package com.zalnetia.weile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A sheet list that measures all of its rows, so it shows them all at full height (for use inside a
 * ScrollView or another scrolling container).
 */
public class MyDialogArcListView extends ListView {

    public MyDialogArcListView(Context context) {
        super(context);
    }

    public MyDialogArcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyDialogArcListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
