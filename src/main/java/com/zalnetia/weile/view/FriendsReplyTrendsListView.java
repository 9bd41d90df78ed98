/*
 * A pull-to-refresh list whose three constructors all run initView. initView turns off the cache
 * color hint, keeps header dividers but not footer ones, draws a solid-line drawable between rows
 * and disables the vertical fading edge.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zalnetia.weile.R;
import com.zalnetia.weile.view.pullToRefresh.PullToRefreshListView;

public class FriendsReplyTrendsListView extends PullToRefreshListView
{
    private View head;

    public FriendsReplyTrendsListView(Context context) {
        super(context);
        initView(context);
    }

    private Context mContext;

    public FriendsReplyTrendsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public FriendsReplyTrendsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    private void initView(Context context) {
        mContext=context;

        // A hint of 0 (transparent) stops the list from painting a solid background behind rows
        // while it scrolls.
        setCacheColorHint(0);
        setHeaderDividersEnabled(true);
        setFooterDividersEnabled(false);
        setDivider(context.getResources().getDrawable(R.drawable.the_solid_line_1));
        setVerticalFadingEdgeEnabled(false);
    }

}
