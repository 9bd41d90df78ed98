/*
 * Pull-to-refresh list whose header shows one trend post in detail. The header holds the user,
 * avatar, relative time, content with expression images, location, comment count, and either a
 * single image or an image grid. The constructors only style the list and capture the current time
 * in seconds. Callers must call initHead with the post before the header exists, since it inflates
 * the layout, binds its views, fills them from the entity and adds the header. Click handling
 * lives in separate listener classes that receive this view.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.TrendImageAdapter;
import com.zalnetia.weile.net.DisplayMode;
import com.zalnetia.weile.net.ImageLoader;
import com.zalnetia.weile.entity.FriendsTrendEntity;
import com.zalnetia.weile.utils.system.DiffUtil;
import com.zalnetia.weile.utils.ExpressionUtil;
import com.zalnetia.weile.view.pullToRefresh.PullToRefreshListView;

import java.util.ArrayList;

public class DetailSingleTrendListView extends PullToRefreshListView {

  private View head;
  private ImageView tv_icon;
  private TextView tv_user, tv_date, tv_location;
  private TextView tv_content;
  private ImageView iv_imageSinge;
  private MyGridView iv_content;
  private TextView tv_commentCount;
  LinearLayout feed_item_layout_comment;
  private LinearLayout tv_more_mess;
  private long now;
  /**
   * Pattern passed to ExpressionUtil to find expression tokens in the content: a slash, f, three
   * or more digits and a slash, such as /f001/.
   */
  private String zhengze = "/f[0-9]{3,}+/";
  Context mContext;
  RelativeLayout rl_bottom;


  public DetailSingleTrendListView(Context context) {
    super(context);
    initView(context);

  }

  public DetailSingleTrendListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public DetailSingleTrendListView(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  private void initView(Context context) {
    mContext = context;
    setCacheColorHint(0);
    setHeaderDividersEnabled(false);
    setFooterDividersEnabled(false);
    setDivider(null);

    setVerticalFadingEdgeEnabled(false);

    // Taken once at construction, so the relative date in the header is measured from when the
    // view was built, not from when initHead runs.
    now = System.currentTimeMillis() / 1000;



  }

  private void initViewData(FriendsTrendEntity entity) {
    tv_user.setText(entity.getUser());
    ImageLoader.displayImage(entity.getIcon(), tv_icon,
        R.drawable.icon_user_logo,
        DisplayMode.RoundBitmap);
    // The entity date must be a numeric string, or Long.valueOf throws NumberFormatException. The
    // parsed value and the raw string both go to DiffUtil.dateDiff along with now.
    long preTimestamp = Long.valueOf(entity.getDate());
    String s = DiffUtil.dateDiff(now, preTimestamp, entity.getDate());
    tv_date.setText(s);
    SpannableString ss = ExpressionUtil.getExpressionString(mContext,
        entity.getContent(), zhengze);
    tv_content.setText(ss);
    tv_location.setText(entity.getLocation());
    tv_commentCount.setText(entity.getCommentCount());
    tv_commentCount.setOnClickListener(new CommentCountClickListener(this));
    ArrayList<String> list = entity.getSmallImageList();


    // Exactly one image uses the large single ImageView. Zero images, several images or a null
    // list fall to the grid with a TrendImageAdapter over the list.
    if (list != null && list.size() == 1) {
      iv_content.setVisibility(View.GONE);
      iv_imageSinge.setVisibility(View.VISIBLE);
      ImageLoader.displayImage(list.get(0), iv_imageSinge,
          new ImageLoadListener(DetailSingleTrendListView.this));

      // The entity rides along as the tag of the clicked view, so the listener can reach the post
      // without holding it.
      iv_imageSinge.setTag(entity);
      iv_imageSinge.setOnClickListener(new SingleImageClickListener(this));
    } else {
      iv_imageSinge.setVisibility(View.GONE);
      iv_content.setVisibility(View.VISIBLE);
      TrendImageAdapter adapter = new TrendImageAdapter(mContext, list);
      iv_content.setAdapter(adapter);
      iv_content.setTag(entity);
      iv_content.setOnItemClickListener(new ImageGridItemClickListener(this));

    }
  }

  /**
   * Shows the keyboard for et with no flags, using the context captured in initView; et should
   * already have focus for the input method to accept it.
   */
  final void showSoftInputForm(EditText et) {
    // 显示软键盘
    InputMethodManager imm = (InputMethodManager) mContext
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(et, 0);

  }

  public void initHead(FriendsTrendEntity mFriendsTrendEntity,
      RelativeLayout rl_bottom) {

    // Inflated without a parent. The fields below all point into this header.
    head = View.inflate(mContext, R.layout.single_trend_item, null);
    this.rl_bottom = rl_bottom;
    tv_icon = (ImageView) head
        .findViewById(R.id.iv_icon);
    tv_user = (TextView) head.findViewById(R.id.tv_user);

    tv_date = (TextView) head.findViewById(R.id.tv_date);
    tv_content = (TextView) head.findViewById(R.id.tv_content);

    iv_imageSinge = (ImageView) head
        .findViewById(R.id.iv_imagesinge);
    iv_content = (MyGridView) head
        .findViewById(R.id.gv_images);
    tv_location = (TextView) head.findViewById(R.id.tv_location);
    tv_commentCount = (TextView) head.findViewById(R.id.tv_commentcount);
    tv_more_mess = (LinearLayout) head.findViewById(R.id.more_mess_layout);
    feed_item_layout_comment = (LinearLayout) head
        .findViewById(R.id.feed_item_layout_comment);
    // Must come after the findViewById calls above, since initViewData writes into those fields.
    initViewData(mFriendsTrendEntity);
    this.addHeaderView(head);
  }

  /**
   * Works only after initHead, since tv_commentCount is bound there. The int is turned into text
   * so setText does not treat it as a resource id.
   */
  public void updateCommentNums(int commentCount) {
    tv_commentCount.setText(commentCount + "");
  }
}
