/*
 * Builds a header row in code, with a 56 dp circular avatar followed by the user's name, and adds
 * it as a non-selectable list header. Both constructors run initView, so the header exists before
 * any adapter is set. setHeadMes only fills in the name and avatar of that existing row.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.view.pullToRefresh.PullToRefreshListView;

/**
 * One user's trends, headed by that user's avatar and name ({@link #setHeadMes(String, String)}).
 */
public class SingleUserTrendsListView extends PullToRefreshListView {

    private LinearLayout head;
    private CircleImageView avatarView;
    private TextView nameView;

    public SingleUserTrendsListView(Context context) {
        super(context);
        initView(context);
    }

    public SingleUserTrendsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setCacheColorHint(0);
        setDivider(null);
        setHeaderDividersEnabled(false);
        setVerticalFadingEdgeEnabled(false);

        // Converts dp to pixels. On a density-2.0 screen, pad is 24 px and the avatar is 112 px
        // square.
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        head = new LinearLayout(context);
        head.setOrientation(LinearLayout.HORIZONTAL);
        head.setGravity(Gravity.CENTER_VERTICAL);
        head.setPadding(pad, pad, pad, pad);
        // The row becomes a child of the list, so it takes AbsListView layout params.
        head.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        avatarView = new CircleImageView(context);
        int size = (int) (56 * density);
        head.addView(avatarView, new LinearLayout.LayoutParams(size, size));
        nameView = new TextView(context);
        nameView.setTextColor(Color.BLACK);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        nameView.setPadding(pad, 0, 0, 0);
        head.addView(nameView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Passing null data and isSelectable false makes the header unclickable as an item. The
        // header still counts among the positions the list passes to item-click callbacks.
        addHeaderView(head, null, false);
    }

    /** Shows the user's name and loads the avatar from {@code headImageUrl}. */
    public void setHeadMes(String name, String headImageUrl) {
        nameView.setText(name);
        // Passes default_avatar to the image loader helper along with the URL and the target view.
        ImageLoaderHelper.displayImageWithPlaceholder(headImageUrl, avatarView, R.drawable.default_avatar);
    }
}
