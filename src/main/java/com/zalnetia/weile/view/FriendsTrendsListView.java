/*
 * A pull-to-refresh list with no row dividers. Its header shows the signed-in user's name, avatar,
 * birthday text and sex icon, read from UserInfoManager once at construction, and tapping the
 * avatar opens FriendCircle_Find_Trend_MyTrend. Because the header is filled only here, later
 * profile changes appear only when the view is rebuilt.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FriendCircle_Find_Trend_MyTrend;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.view.pullToRefresh.PullToRefreshListView;

public class FriendsTrendsListView extends PullToRefreshListView
{
    private View head;

    public FriendsTrendsListView(Context context) {
        super(context);
        initView(context);
    }

    private Context mContext;

    public FriendsTrendsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public FriendsTrendsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    private void initView(Context context) {
        mContext=context;
        setCacheColorHint(0);

        setHeaderDividersEnabled(false);
        setFooterDividersEnabled(false);
        // A null divider removes row separators entirely, matching the disabled header and footer
        // dividers above.
        setDivider(null);
        setVerticalFadingEdgeEnabled(false);
        head=View.inflate(mContext,R.layout.adapter_friends_trend_header,null);
        TextView rl_username=(TextView)head.findViewById(R.id.rl_username);
        ImageView user_avatar=(ImageView)head.findViewById(R.id.user_avatar);
        ImageView user_sex=(ImageView)head.findViewById(R.id.user_sex);
        TextView user_age=(TextView)head.findViewById(R.id.user_age);

        user_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext, FriendCircle_Find_Trend_MyTrend.class);
                mContext.startActivity(intent);
            }
        });



        // Name, avatar and birthday are set only when present, so missing values keep the layout's
        // defaults. getUserInfo is called for each field and must not return null here.
        if (UserInfoManager.getUserInfo().user_name != null) {
            rl_username.setText(UserInfoManager.getUserInfo().user_name);
        }
        if (UserInfoManager.getUserImage() != null) {
            // The stored user image is given rounded corners through ImageUtil.toRoundCorner2,
            // with 30 passed as the corner argument.
            user_avatar.setImageDrawable(ImageUtil.toRoundCorner2(UserInfoManager.getUserImage(), 30));
        }
        if (UserInfoManager.getUserInfo().user_birthday != null && !UserInfoManager.getUserInfo().user_birthday.isEmpty()) {
            user_age.setText(UserInfoManager.getUserInfo().user_birthday);
        }
        //性别(0:男 ; 1:女)
        if(UserInfoManager.getUserInfo().user_sex==0){
            // Only user_sex 0 gets the male icon; every other value, not just 1, falls through to
            // the female icon.
            user_sex.setBackgroundResource(R.drawable.icon_male);
        }else{
            user_sex.setBackgroundResource(R.drawable.icon_female);
        }
        System.out.println("登陆用户数据"+ UserInfoManager.getUserInfo().toString());

        // Added with null data and isSelectable true, so the header row can receive list item
        // clicks like an ordinary row.
        addHeaderView(head,null,true);

    }

}
