/*
 * Pull-to-refresh list that, at construction, inflates a header with the current user's name and
 * round-cornered avatar from UserInfoManager and adds it to the list. setAddTrendListener later
 * wires the header's add-trend area to an AddTrendClickListener.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.view.pullToRefresh.PullToRefreshListView;

public class SingleUserEditTrendsListView extends PullToRefreshListView {

  private View head;
  Context mContext;

  public SingleUserEditTrendsListView(Context context) {
    super(context);
    initView(context);

  }

  public SingleUserEditTrendsListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public SingleUserEditTrendsListView(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  private void initView(Context context) {
    mContext = context;
    setCacheColorHint(0);
    setHeaderDividersEnabled(true);
    setFooterDividersEnabled(false);
    setDivider(null);

    setVerticalFadingEdgeEnabled(false);
    head = View.inflate(mContext, R.layout.user_info_edit_trend, null);
    TextView tv_name = (TextView)head.findViewById(R.id.tv_name);
    ImageView iv_avator = (ImageView)head.findViewById(R.id.iv_avator);
    // Name and avatar are each set only when UserInfoManager has them; otherwise the layout's
    // defaults stay. The avatar is rounded with radius 30.
    if(null!=UserInfoManager.getUserInfo().user_name)
    tv_name.setText(UserInfoManager.getUserInfo().user_name);
    if(null!=UserInfoManager.getUserImage())
    iv_avator.setImageDrawable(ImageUtil.toRoundCorner2(UserInfoManager.getUserImage(), 30));
    this.addHeaderView(head);

  }
public void setAddTrendListener(){
	// The owner calls this after construction, when head already exists; the click listener
	// receives this list.
	if(null!=head){
		LinearLayout ll_add = (LinearLayout) head.findViewById(R.id.ll_change_trend);
		ll_add.setOnClickListener(new AddTrendClickListener(this));
	}
}
}
