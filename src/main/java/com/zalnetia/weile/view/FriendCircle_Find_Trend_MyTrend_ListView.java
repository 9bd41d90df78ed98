/*
 * A pull-to-refresh list that, while it is being built, inflates a header filled from the current
 * user's stored info: name, rounded avatar, birthday text and a sex icon. The header is added
 * above the rows, and its values are read only once, so later changes to the user info do not
 * show. setAddTrendListener wires the header's add-trend row to open the send-trend screen for a
 * result. That only happens when the hosting context is the my-trend activity.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FriendCircle_Find_Trend_MyTrend;
import com.zalnetia.weile.activity.FriendCircle_Find_Trend_MyTrend__SendTrend;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.view.pullToRefresh.PullToRefreshListView;

public class FriendCircle_Find_Trend_MyTrend_ListView extends PullToRefreshListView {

    private Context mContext;
    private View head;
    public FriendCircle_Find_Trend_MyTrend_ListView(Context context, AttributeSet attrs,
                                                    int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    public FriendCircle_Find_Trend_MyTrend_ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public FriendCircle_Find_Trend_MyTrend_ListView(Context context) {
        super(context);
        initView(context);
    }
    private void initView(Context context) {
        mContext = context;
        // A zero cache colour hint is transparent, so rows are not drawn over a solid colour while
        // scrolling.
        setCacheColorHint(0);
        setHeaderDividersEnabled(true);
        setFooterDividersEnabled(false);
        // A null divider removes the lines between rows.
        setDivider(null);
        setVerticalFadingEdgeEnabled(false);
        head = View.inflate(mContext, R.layout.adapter_user_edit_trends_header, null);
        TextView tv_user_name = (TextView) head.findViewById(R.id.rl_username);
        ImageView iv_avatar = (ImageView) head.findViewById(R.id.user_avatar);
        TextView tv_user_age = (TextView) head.findViewById(R.id.user_age);
        ImageView iv_user_sex = (ImageView) head.findViewById(R.id.user_sex);
        RelativeLayout rl_mytrends = (RelativeLayout) head.findViewById(R.id.mytrends);
        TextView tv_mytrendsnum = (TextView) head.findViewById(R.id.mytrendsnum);
        TextView tv_mytrends_prompt = (TextView) head.findViewById(R.id.mytrends_prompt);
        RelativeLayout rl_mycomment = (RelativeLayout) head.findViewById(R.id.mycomment);
        TextView tv_mycommentnum = (TextView) head.findViewById(R.id.mycommentnum);
        TextView tv_mycomment_prompt = (TextView) head.findViewById(R.id.mycomment_prompt);
        RelativeLayout rl_commenttome = (RelativeLayout) head.findViewById(R.id.commenttome);
        TextView tv_commenttomenum = (TextView) head.findViewById(R.id.commenttomenum);
        TextView tv_commenttomenum_prompt = (TextView) head.findViewById(R.id.commenttomenum_prompt);
        // Each null or empty check keeps the layout's default content in place when a user field
        // is missing.
        if (UserInfoManager.getUserInfo().user_name != null) {
            tv_user_name.setText(UserInfoManager.getUserInfo().user_name);
        }
        if (UserInfoManager.getUserImage() != null) {
            // The stored user image is rounded with radius 30 before it is shown.
            Drawable userImage = ImageUtil.toRoundCorner2(UserInfoManager.getUserImage(), 30);
            iv_avatar.setImageDrawable(userImage);
        }
        if (UserInfoManager.getUserInfo().user_birthday != null &&
                !UserInfoManager.getUserInfo().user_birthday.isEmpty()) {
            // The birthday string is shown as-is in the age field.
            tv_user_age.setText(UserInfoManager.getUserInfo().user_birthday);
        }
        // A sex value of 0 selects the male icon; every other value, including unexpected ones,
        // selects the female icon.
        if (UserInfoManager.getUserInfo().user_sex == 0) {
            iv_user_sex.setBackgroundResource(R.drawable.icon_male);
        }else {
            iv_user_sex.setBackgroundResource(R.drawable.icon_female);
        }
        // Added inside the constructor, so it always comes before any adapter the caller sets.
        addHeaderView(head);
        
    }
    /**
     * Can be called at any time after construction, because every constructor inflates head.
     */
    public void setAddTrendListener(){
        if (head == null) {
            return;
        }
        RelativeLayout rl_addTrend = (RelativeLayout) head.findViewById(R.id.rl_add_trend);
        rl_addTrend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, FriendCircle_Find_Trend_MyTrend__SendTrend.class);
                // The click uses request code 1. In any other context the intent is built but not
                // started.
                if (mContext instanceof FriendCircle_Find_Trend_MyTrend) {
                    ((FriendCircle_Find_Trend_MyTrend) mContext).startActivityForResult(it, 1);
                }
            }
        });
    }

}
