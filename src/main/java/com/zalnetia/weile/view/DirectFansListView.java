package com.zalnetia.weile.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zalnetia.weile.view.pullToRefresh.PullToRefreshListView;

/**
 * Pull-to-refresh list of direct fans (the users this user invited), drawn without a cache colour so it shows on any background.
 */
public class DirectFansListView extends PullToRefreshListView {

    public DirectFansListView(Context context) {
        super(context);
        setCacheColorHint(0);
    }

    public DirectFansListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCacheColorHint(0);
    }
}
