/*
 * A pull-to-refresh list that, from every constructor, applies the same row styling and adds one
 * header row with two tappable areas. One area opens the add-friend screen and the other opens the
 * discussion-group screen. Both launches use the context the view was built with.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FriendCircle_MyFriend_AddFriend;
import com.zalnetia.weile.activity.FriendCircle_MyFriend_DiscussionGroup;
import com.zalnetia.weile.view.pullToRefresh.PullToRefreshListView;

public class FriendsRangeListView extends PullToRefreshListView
{
    private View head;

    public FriendsRangeListView(Context context) {
        super(context);
        initView(context);
    }

    private Context mContext;

    public FriendsRangeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public FriendsRangeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    private void initView(Context context) {
        mContext=context;

        setCacheColorHint(0);
        setHeaderDividersEnabled(true);
        setFooterDividersEnabled(false);
        setDivider(context.getResources().getDrawable(R.drawable.the_solid_line_1));
        setVerticalFadingEdgeEnabled(false);

        // Inflated without a parent and then attached below with addHeaderView, so the header
        // scrolls with the list above the adapter's rows.
        head=View.inflate(mContext, R.layout.adapter_friends_range_header,null);
        LinearLayout addfriend_layout=(LinearLayout)head.findViewById(R.id.addfriend_layout);
        addfriend_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startActivity is called on the view's own context, which should be an Activity
                // so that no new-task flag is needed.
                Intent intent=new Intent(mContext,FriendCircle_MyFriend_AddFriend.class);
                mContext.startActivity(intent);
            }
        });
        LinearLayout discussion_group_layout=(LinearLayout)head.findViewById(R.id.discussion_group_layout);
        discussion_group_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext, FriendCircle_MyFriend_DiscussionGroup.class);
                mContext.startActivity(intent);
            }
        });

        // Once added, the header counts toward the positions that ListView item-click callbacks
        // report, so adapter indexes are offset by it.
        addHeaderView(head);

    }

}
