/*
 * A pull-to-refresh list whose header shows one trend post: the author, avatar, relative time,
 * text with inline expressions, location, comment count, images, and a delete button for the
 * post's owner. The caller must call initHead with the post and the screen's bottom input bar.
 * initHead inflates the header, binds its views, fills them through initViewData and adds it to
 * the list. Tapping the comment count focuses the bottom input and raises the keyboard, and
 * tapping an image opens the image browser. updateCommentNums only works after initHead has bound
 * the count view.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.TrendImageAdapter2;
import com.zalnetia.weile.activity.ImageBrowserActivity;
import com.zalnetia.weile.entity.FriendsTrendEntity;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.system.DiffUtil;
import com.zalnetia.weile.utils.ExpressionUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.pullToRefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;

public class FriendCircle_Trend_TrendDetailListView extends PullToRefreshListView {
    private Context mContext;
    private View head;
    private TextView tv_user;// 用户名
    private TextView tv_date;// 评论时间
    private TextView tv_content;// 评论内容
    private ImageView iv_imageSinge;// 需要加载的单张图片
    private MyGridView iv_content;// 需要加载的多张图片
    private TextView tv_commentCount;// 评论数量
    private ImageView tv_icon;// 所发动态的头像
    private TextView tv_location;//地址
    private LinearLayout tv_more_mess;
    /**
     * Current time in seconds, taken once when the view is built. Post ages are measured from that
     * moment, not from when they are shown.
     */
    private long now;
    /**
     * The pattern handed to ExpressionUtil for finding expression codes in the text. It matches
     * "/f" followed by three or more digits and a closing "/", for example "/f001/".
     */
    private String zhengze = "/f[0-9]{3,}+/";
    /**
     * The host screen's bottom bar, which contains the et_msg comment input. It is supplied by
     * initHead.
     */
    private RelativeLayout rl_bottom;
    
    LinearLayout feed_item_layout_comment;
    RelativeLayout feed_item_layout_commentcount;
    LinearLayout lay_delete;
    
    public FriendCircle_Trend_TrendDetailListView(Context context, AttributeSet attrs,
                                                  int defStyle) {
        super(context, attrs, defStyle);
        initView(context);

    }
    public FriendCircle_Trend_TrendDetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public FriendCircle_Trend_TrendDetailListView(Context context) {
        super(context);
        initView(context);
    }
    private void initView(Context mContext) {
        this.mContext = mContext;
        setCacheColorHint(0);
        setHeaderDividersEnabled(false);
        setFooterDividersEnabled(false);
        setDivider(null);
        setVerticalFadingEdgeEnabled(false);
        // 获取当前的时间
        long nowTime = System.currentTimeMillis();
        // Divided by 1000 to turn milliseconds into whole seconds before it is passed to
        // DiffUtil.dateDiff.
        now = nowTime / 1000;
    }

    private void initViewData(final FriendsTrendEntity data) {
        tv_user.setText(data.getMemberName());
        ImageLoaderHelper.displayStyledImage(data.getAvatar(), tv_icon, R.drawable.default_male
                , ImageLoaderHelper.DisplayStyle.CircleBitmap);

        // 评论时间差
        long time = Long.valueOf(data.getCreateTime()).longValue();
        tv_date.setText(DiffUtil.dateDiff(now, time, "" + data.getCreateTime()));

        // The text becomes a SpannableString in which each pattern match is rendered by
        // ExpressionUtil.
        SpannableString s = ExpressionUtil.getExpressionString(mContext, data.getContent(), zhengze);
        tv_content.setText(s);//评论内容
        
        tv_location.setText(data.getLocation());
        // The count is turned into a String because setText(int) would treat the number as a
        // resource id.
        tv_commentCount.setText("" + data.getCommentCount());
        tv_commentCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText et_msg = (EditText) rl_bottom.findViewById(R.id.et_msg);
                // The bar's tag is reset to null before the input takes focus.
                rl_bottom.setTag(null);
                // The input is focused first so that the keyboard request below targets a focused
                // view.
                et_msg.requestFocus();
                showSoftInputForm(et_msg);
            }
        });

        // The current member id is stored as a String, so the post's numeric member id is turned
        // into a String before comparing. The delete button is only shown to the post's author.
        if (UserInfoManager.getUserInfo().memberId.equals("" + data.getMemberId())){
            lay_delete.setVisibility(View.VISIBLE);
        }else{
            lay_delete.setVisibility(View.GONE);
        }
        // The listener is always attached, but a GONE view cannot receive clicks.
        lay_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deleteMyTrend(data.getId());
            }
        });

        final ArrayList<String> middleImageList = data.getMiddleImageList();
        // Exactly one image uses the single ImageView. Any other case, including a null or empty
        // list, goes to the grid.
        if (middleImageList != null && middleImageList.size() == 1) {
            iv_content.setVisibility(View.GONE);
            iv_imageSinge.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImageWithListener(middleImageList.get(0), iv_imageSinge, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The bitmap's pixel width and height are passed through ScreenUtil.dip2px,
                    // and the result becomes the view's size.
                    int width = loadedImage.getWidth();
                    int higth = loadedImage.getHeight();
                    int dp2px_w = ScreenUtil.dip2px(width);
                    int dp2px_h = ScreenUtil.dip2px(higth);
                    // FrameLayout params replace the view's existing params, and FIT_XY stretches
                    // the bitmap to fill those bounds.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            dp2px_w, dp2px_h);
                    view.setLayoutParams(params);
                    ImageView iv = (ImageView) view;
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);

                }
            });
            // The post is stored as the view's tag so the click handler can get its large-image
            // list.
            iv_imageSinge.setTag(data);
            iv_imageSinge.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendsTrendEntity snsEntity = (FriendsTrendEntity) v.getTag();
                    ArrayList<String> bigImageList = snsEntity.getBigImageList();
                    Intent mIntent = new Intent(
                            mContext, ImageBrowserActivity.class);
                    mIntent.putExtra("images", bigImageList);
                    // A single image always opens the browser at index 0 of the large-image list.
                    mIntent.putExtra("position", 0);
                    mIntent.putExtra("image_type", "image_query");
                    mContext.startActivity(mIntent);
                }
            });
        } else {
            iv_imageSinge.setVisibility(View.GONE);
            iv_content.setVisibility(View.VISIBLE);
            TrendImageAdapter2 giamgeGridAdapter = new TrendImageAdapter2(
                    mContext, middleImageList);
            iv_content.setAdapter(giamgeGridAdapter);
            // The grid item's position is passed as the browser's starting index in the
            // large-image list.
            iv_content.setTag(data);
            iv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    FriendsTrendEntity entity = (FriendsTrendEntity) parent
                            .getTag();
                    ArrayList<String> bigImageList = entity.getBigImageList();
                    Intent mIntent = new Intent(mContext,
                            ImageBrowserActivity.class);
                    mIntent.putExtra("images", bigImageList);
                    mIntent.putExtra("position", position);
                    mIntent.putExtra("image_type", "image_album");
                    mContext.startActivity(mIntent);
                }
            });
        }
    }
    //取消动态
    private void deleteMyTrend(long dynamicId){
        // The progress dialog is closed in both callbacks. On success the result is only logged,
        // and the header stays as it is.
        DialogUitl.showDialog("正在删除动态",mContext);
        try {
            HttpClient.request(ServiceUrl.getRemoveDynamicUrl(), ApiRequestBuilder.buildDynamicIdRequest(dynamicId+""), new HttpCallbacks.ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    DialogUitl.dismissDialog();
                    LogUitl.SystemOut("删除动态成功");
                }
                @Override
                public void onFailure(int code, String message) {
                    DialogUitl.dismissDialog();
                    LogUitl.SystemOut("删除动态失败" + message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showSoftInputForm(EditText et_msg) {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // A flags value of 0 asks for the keyboard with no extra show options.
        inputMethodManager.showSoftInput(et_msg, 0);
    }

    /**
     * Builds the header and adds it to the list. Calling it again inflates and adds another header
     * and rebinds every field to the new one.
     */
    public void initHead(FriendsTrendEntity entity, RelativeLayout rl_bottom) {
        head = View.inflate(mContext, R.layout.adapter_friends_trend, null);
        this.rl_bottom = rl_bottom;
        tv_icon = (ImageView) head.findViewById(R.id.iv_icon_special);
        tv_user = (TextView) head.findViewById(R.id.tv_user);
        tv_date = (TextView) head.findViewById(R.id.tv_date);
        tv_content = (TextView) head.findViewById(R.id.tv_content);
        iv_imageSinge = (ImageView) head.findViewById(R.id.iv_imageSingle);
        iv_content = (MyGridView) head.findViewById(R.id.iv_content);
        tv_location = (TextView) head.findViewById(R.id.tv_location);
        tv_commentCount = (TextView) head.findViewById(R.id.tv_commentCount);
        tv_more_mess = (LinearLayout) head.findViewById(R.id.feed_item_layout_site);
         feed_item_layout_comment = (LinearLayout) head.findViewById(R.id.feed_item_layout_comment);
        feed_item_layout_commentcount = (RelativeLayout) head.findViewById(R.id.feed_item_layout_commentcount);
        lay_delete = (LinearLayout) head.findViewById(R.id.lay_delete);
        initViewData(entity);
        addHeaderView(head);
    }
    public void updateCommentNums(int commentNums){
        // Changes only the text shown. It needs tv_commentCount, which initHead binds.
        tv_commentCount.setText(""+commentNums);
    }
}
