package com.zalnetia.weile.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zalnetia.weile.view.pullToRefresh.PullToRefreshListView;

/**
 * Pull-to-refresh list of specialty goods, drawn without a cache colour so it shows on any background.
 */
public class SpecialListView extends PullToRefreshListView {

    public SpecialListView(Context context) {
        super(context);
        setCacheColorHint(0);
    }

    public SpecialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCacheColorHint(0);
    }
}
