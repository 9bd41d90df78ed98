package com.zalnetia.weile.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zalnetia.weile.view.pullToRefresh.PullToRefreshListView;

/**
 * Pull-to-refresh list of nearby people, drawn without a cache colour so it shows on any background.
 */
public class NearbyPeopleListView extends PullToRefreshListView {

    public NearbyPeopleListView(Context context) {
        super(context);
        setCacheColorHint(0);
    }

    public NearbyPeopleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCacheColorHint(0);
    }
}
