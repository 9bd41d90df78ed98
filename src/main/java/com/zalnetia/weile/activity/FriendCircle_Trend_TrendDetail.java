/*
 * Shows one friend-circle post with its comment thread, and lets the user comment, reply to a
 * comment, delete their own post or open shared content. The post comes either as a serialized
 * FriendsTrendEntity in the launching Intent or, failing that, is fetched from the server using a
 * "dynamicId" extra. Either way, bindTrendDetail fills an inflated header view and hands the
 * post's comment list to a CommentListAdapter shown under that header. Every network callback only
 * posts a message code to messageHandler, which does the UI work: binding, refreshing comments,
 * toasts, closing the progress dialog and finishing. mTrend, trendId and the adapter are shared
 * state, so bindTrendDetail must run before any comment reload reaches the handler, and the bottom
 * bar's tag decides whether a send is a new comment or a reply.
 */
package com.zalnetia.weile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.CommentListAdapter;
import com.zalnetia.weile.adapter.TrendImageAdapter2;
import com.zalnetia.weile.entity.FriendTrendImageEntity;
import com.zalnetia.weile.entity.FriendsTrendCommentEntity;
import com.zalnetia.weile.entity.FriendsTrendEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.system.DiffUtil;
import com.zalnetia.weile.utils.EmojiParser;
import com.zalnetia.weile.utils.ExpressionUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UrlTools;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.ExpressionView;
import com.zalnetia.weile.view.MyGridView;
import com.zalnetia.weile.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendCircle_Trend_TrendDetail extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemLongClickListener, PopupWindow.OnDismissListener {
    /**
     * Header inflated from adapter_friends_trend in initViews; the post widgets below are looked
     * up inside it, and bindTrendDetail adds it to the list as a header view.
     */
    private View headtrend_show;//顶部显示
    private ImageView iv_icon_userhead; // 用户头像
    private TextView tv_title_username;//名称
    private TextView iv_content_date;//下方时间
    private TextView tv_content_msg;//内容
    //图片
    private MyGridView mGridView;
    private ImageView iv_imageSingle;
    //具体地址
    private TextView tv_location;
    /**
     * Set once a comment or reply succeeds; pressing back then makes the activity return result
     * code 17.
     */
    private boolean hasCommented;

    private TextView tv_commentCount;//评论数
    private RelativeLayout feed_item_layout_bottomcontent;
    private LinearLayout lay_divider;

    private LinearLayout ll_share;
    private ImageView img_share;
    private TextView tv_share;
    private LinearLayout ll_myselfvisibility;
    private LinearLayout ll_friendvisibility;
    /**
     * Text of the latest send attempt, read from etSendmessage when the send button is pressed.
     */
    String editStr;
    /**
     * rlBottom's tag as read at send time: a FriendsTrendCommentEntity means a reply to that
     * comment, null means a new comment on the post.
     */
    Object fromComment;
    LinearLayout feed_item_layout_comment;
    RelativeLayout feed_item_layout_commentcount;

    LinearLayout lay_delete;
    private MyListView xListView;//主显示层

    private CommentListAdapter mCommentAdapter;

    /**
     * Id of the shown post, copied from mTrend in bindTrendDetail; comment sends and reloads pass
     * it as a decimal string.
     */
    private long trendId;
    /**
     * Id of the comment most recently replied to, sent as a decimal string by replyComment.
     */
    private long commentId;
    private String trendContent;//trend 内容
    private TextView tvTitle;
    private ImageButton ibBack;
    private ImageButton rightBtn;
    private PopupWindow menuPopupWindow;

    /**
     * Bottom input bar; its tag holds the comment being replied to and is cleared by resetInput
     * and by tapping the comment count.
     */
    private RelativeLayout rlBottom;
    private ImageButton ibExpression;
    private ImageButton ibKeyboard;
    private ExpressionView expressionView;
    private EditText etSendmessage;
    private Button btnSend;

    /**
     * Post being shown; null until taken from the Intent or built in fetchTrendDetail's success
     * callback. Its comment list is the same list CommentListAdapter displays, so loadComments
     * edits it in place.
     */
    private FriendsTrendEntity mTrend;
    private boolean ismyself;

    /**
     * Message codes for messageHandler; each network callback posts one of them, and handleMessage
     * switches on the value, so every code must be distinct.
     */
    private static final int msgGetTrendDetail = 1;
    private static final int msgTrendDetailError = 2;
    private static final int msgGetComments = 3;
    private static final int msgLoadCommentsFail = 4;
    private static final int msgCommentOk = 6;
    private static final int msgCommentFail = 7;
    private static final int msgNoComments = 8;
    /**
     * The value 15 is also passed to setResult when a delete succeeds, so the calling screen
     * receives 15 as the result code.
     */
    private static final int msgDeleteDynamicOk = 15;//动态删除成功
    private static final int msgDeleteDynamicFail = 5;//动态删除失败
    private static final int msgDeleteComments = 19;//评论删除成功
    private static final int msgDeleteCommentsFail = 20;//评论删除失败
    private static final int msgReplyFail = 11;


    /**
     * Pattern handed to ExpressionUtil to find expression codes in the post text: a slash, 'w',
     * three or more digits, then a slash, e.g. /w001/.
     */
    private String regExpression = "/w[0-9]{3,}+/";
    /**
     * Page requested by loadComments; it is only ever 1, and with the very large page size used
     * there, that first page carries the whole thread.
     */
    private int pageIndex = 1;//默认是第一页数据

    /**
     * Fills the header from mTrend, wires its click targets, then installs the header and a
     * CommentListAdapter over mTrend's comment list on the list view. Needs initViews to have run
     * and mTrend to be set; since the header is added on every call, each post should be bound
     * once.
     */
    private void bindTrendDetail() {
        // Cached so that later sends and reloads use the id and text without going through mTrend.
        trendId = mTrend.getId();
        trendContent = mTrend.getContent();

        // The post's numeric memberId is compared as text with the logged-in user's memberId; the
        // menu button is hidden on the user's own posts.
        if (("" + mTrend.getMemberId()) != null && ("" + mTrend.getMemberId()).equals(UserInfoManager.getUserInfo().memberId)) {
            ismyself = true;
            rightBtn.setVisibility(View.GONE);
        } else {
            rightBtn.setVisibility(View.VISIBLE);
        }
        if (mTrend.getMemberName() != null) {
            tvTitle.setText(mTrend.getMemberName().toString());
        }
        if (mTrend.getMemberName() != null) {
            tv_title_username.setText(mTrend.getMemberName());
        }
        if (mTrend.getAvatar() != null) {
            String avatarPath = mTrend.getAvatar();
            ImageLoaderHelper.displayStyledImage(avatarPath, iv_icon_userhead,
                    R.drawable.default_male, ImageLoaderHelper.DisplayStyle.CircleBitmap);
        }


        if ("" + mTrend.getCreateTime() != null) {
            // createTime is in milliseconds; dividing by 1000 gives seconds to compare with the
            // current time in seconds, e.g. 1500000000123 ms becomes 1500000000 s.
            String create_time_since1970 = Long.valueOf(mTrend.getCreateTime()) / 1000 + "";
            //把得到的时间和系统当前时间相减
            long curTime = System.currentTimeMillis() / 1000;
            // DiffUtil.dateDiff2 receives both second counts plus the raw millisecond value as
            // text, and returns the label shown under the name.
            String createDate = DiffUtil.dateDiff2(curTime, Long.valueOf(create_time_since1970), "" + mTrend.getCreateTime());

            iv_content_date.setText(createDate);
        }

        if (mTrend.getContent() != null) {
            try {
                // Empty or whitespace-only content is shown as empty text instead of going through
                // the expression parser.
                if (TextUtils.isEmpty(mTrend.getContent()) || (mTrend.getContent().trim().equals(""))) {
                    tv_content_msg.setText("");
                } else {
                    // Codes matching regExpression become expression images inside the span, then
                    // URLs in the same span are marked; LinkMovementMethod makes those links react
                    // to taps.
                    SpannableString spannableString = ExpressionUtil.getExpressionString(this, mTrend.getContent(), regExpression);
                    UrlTools.getUrlPoint(spannableString);//调用URL解析方法
                    tv_content_msg.setText(spannableString);
                    tv_content_msg.setMovementMethod(LinkMovementMethod.getInstance());//响应点击事件
                }
            } catch (Exception e) {
                // A failure while building the span leaves the content view as it was.
                e.printStackTrace();
            }
        }
        // The location row shows only for a non-empty location that differs from the
        // unknown-location text "未知位置".
        if ((mTrend.getLocation() != null
                && !mTrend.getLocation().equals("")
                && !mTrend.getLocation().equals("未知位置"))) {
            feed_item_layout_bottomcontent.setVisibility(View.VISIBLE);
            tv_location.setText(mTrend.getLocation());
        } else {
            feed_item_layout_bottomcontent.setVisibility(View.GONE);
        }
        // Initial count comes from the post itself; msgGetComments later replaces it with the size
        // of the loaded comment list.
        tv_commentCount.setText("" + mTrend.getCommentCount());

        // Tapping the count starts a plain comment: clearing rlBottom's tag means the next send
        // goes out as a new comment, not a reply.
        tv_commentCount.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText editText = (EditText) rlBottom.findViewById(R.id.et_msg);
                rlBottom.setTag(null);
                showKeyboard(editText);
            }
        });
        // The delete control shows only on the user's own post; when no memberId is stored, its
        // visibility is left as the layout sets it.
        if (!TextUtils.isEmpty(UserInfoManager.getUserInfo().memberId)) {
            if (UserInfoManager.getUserInfo().memberId.equals("" + mTrend.getMemberId())) {
                lay_delete.setVisibility(View.VISIBLE);
            } else {
                lay_delete.setVisibility(View.GONE);
            }
        }
        lay_delete.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteTrend("" + mTrend.getId());
            }
        });
        // Exactly one image shows in a single ImageView sized to the loaded bitmap; every other
        // case, including a null or empty list, shows the grid with a TrendImageAdapter2 over the
        // list.
        ArrayList<String> imagesList = mTrend.getBigImageList();
        if (imagesList != null
                && imagesList.size() == 1) {
            mGridView.setVisibility(View.GONE);
            iv_imageSingle.setVisibility(View.VISIBLE);

            ImageLoaderHelper.displayImageWithListener(imagesList.get(0),
                    iv_imageSingle, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri,
                                      View view, Bitmap loadedImage) {
                            // Lays the view out at the bitmap's own pixel size, e.g. 300 by 200
                            // for a 300x200 bitmap, and crops it to the centre.
                            FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
                                    loadedImage.getWidth(),
                                    loadedImage.getHeight());
                            view.setLayoutParams(mLayoutParams);
                            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    });

            // The post rides on the view's tag, and the click handler reads the image list back
            // from that tag.
            iv_imageSingle.setTag(mTrend);
            iv_imageSingle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FriendsTrendEntity mTrend = (FriendsTrendEntity) v.getTag();
                    ArrayList<String> imagesList = mTrend.getBigImageList();

                    Intent intent = new Intent(
                            FriendCircle_Trend_TrendDetail.this,
                            ImageBrowserActivity.class);
                    // ImageBrowserActivity receives the full-size image URLs, start index 0 and
                    // the image_query mode.
                    intent.putExtra("images", imagesList);
                    intent.putExtra("position", 0);
                    intent.putExtra("image_type", "image_query");

                    startActivity(intent);

                }
            });

        } else {
            iv_imageSingle.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);

            TrendImageAdapter2 mImageAdapter = new TrendImageAdapter2(this,
                    imagesList);
            mGridView.setAdapter(mImageAdapter);

            // The grid's tag carries the post; the item click reads it back from the parent view
            // and opens the browser at the tapped index in image_album mode.
            mGridView.setTag(mTrend);

            mGridView
                    .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parentView,
                                                View view, int position, long id) {
                            FriendsTrendEntity mTrend = (FriendsTrendEntity) parentView
                                    .getTag();
                            ArrayList<String> imagesList = mTrend
                                    .getBigImageList();

                            Intent intent = new Intent(
                                    FriendCircle_Trend_TrendDetail.this,
                                    ImageBrowserActivity.class);
                            intent.putExtra("images", imagesList);
                            intent.putExtra("position", position);
                            intent.putExtra("image_type", "image_album");
                            startActivity(intent);

                        }
                    });

        }

        /**
         * 分享类型的动态: trendType 为 "0" 时按 gid 打开资讯, 否则按 merchantId 打开商家
         */
        if (mTrend.getType() == 2) {
            // Only type-2 posts show the share card, which is built from the JSON text in the
            // post's data field.
            ll_share.setVisibility(View.VISIBLE);
            try {
                // data is final so the click listeners below can read gid or merchantId when
                // tapped; a missing Icon or name key just leaves that view unchanged.
                final JSONObject data = new JSONObject(mTrend.getData());
                if (data.has("Icon")) {
                    img_share.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageLoaderHelper.displayImage(data.getString("Icon"), img_share);
                }
                if (data.has("name")) {
                    tv_share.setText(data.getString("name"));
                }
                if (data.has("trendType")) {
                    // trendType "0" needs a gid and opens SpecialtyInformationActivity; any other
                    // trendType needs a merchantId and opens LeShopDetailActivity. Without the
                    // needed key, the card gets no click listener.
                    if (data.getString("trendType").equals("0")) {
                        if (data.has("gid")) {
                            ll_share.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(FriendCircle_Trend_TrendDetail.this,
                                                SpecialtyInformationActivity.class);
                                        // The gid travels in the Intent's type field rather than
                                        // as an extra; SINGLE_TOP and REORDER_TO_FRONT bring an
                                        // existing instance forward instead of stacking a new one.
                                        intent.setType(data.getString("gid"));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        startActivity(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    } else if (data.has("merchantId")) {
                        ll_share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(FriendCircle_Trend_TrendDetail.this,
                                            LeShopDetailActivity.class);
                                    intent.putExtra("merchantId", data.getString("merchantId"));
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                }

            } catch (JSONException e) {
                // Invalid data JSON leaves the card visible, with whatever icon or name was set
                // before the failure.
                e.printStackTrace();
            }

        } else {
            //分享的类型
            ll_share.setVisibility(View.GONE);
        }

        //是否显示可见度
        if (!TextUtils.isEmpty(UserInfoManager.getUserInfo().memberId)) {
            if (UserInfoManager.getUserInfo().memberId.equals("" + mTrend.getMemberId())) {
                // Only the author sees a visibility badge: 2 shows the only-me badge, 1 the
                // friends badge, and any other value hides both.
                if (mTrend.getVisibility() == 2) {
                    //自己可见
                    ll_myselfvisibility.setVisibility(View.VISIBLE);
                    ll_friendvisibility.setVisibility(View.GONE);
                } else if (mTrend.getVisibility() == 1) {
                    ll_friendvisibility.setVisibility(View.VISIBLE);
                    ll_myselfvisibility.setVisibility(View.GONE);
                } else {
                    ll_myselfvisibility.setVisibility(View.GONE);
                    ll_friendvisibility.setVisibility(View.GONE);
                }
            } else {
                ll_myselfvisibility.setVisibility(View.GONE);
                ll_friendvisibility.setVisibility(View.GONE);
            }
        }

        // Added before setAdapter, which older platform versions require for list header views.
        xListView.addHeaderView(headtrend_show);

        xListView.setOnItemLongClickListener(this);
        // The adapter shares mTrend's comment list, the bottom bar and messageHandler;
        // loadComments edits that same list, so notifyDataSetChanged is enough to show new data.
        mCommentAdapter = new CommentListAdapter(ctx, mTrend.getCommentsList(), rlBottom, messageHandler);
        xListView.setAdapter(mCommentAdapter);
        mCommentAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the input method service to show the soft keyboard for the given field, with no flags.
     */
    private void showKeyboard(EditText editText) {
        System.out.print("");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * 获取单条动态详情
     */
    private void fetchTrendDetail(String dynamicId) {
        // Requests the post by id and, on success, builds a fresh mTrend from the response and
        // posts msgGetTrendDetail; a failure or an unexpected body posts msgTrendDetailError. Runs
        // only when the Intent carried no entity.
        try {
            HttpClient.request(ServiceUrl.getDynamicUrl(),
                    ApiRequestBuilder.buildDynamicIdRequest(dynamicId),
                    new HttpCallbacks.ResponseCallback() {

                        @Override
                        public void onFailure(int status, String msg) {
                            // The callback only posts messages, so the
                            // view work runs on the thread that created messageHandler.
                            messageHandler.sendEmptyMessage(msgTrendDetailError);

                        }

                        @Override
                        public void onSuccess(String jsonStr) {
                            try {
                                JSONObject jsonObj = new JSONObject(jsonStr);
                                // A non-string data field counts as an error; a string one is
                                // turned by JSONReadUtils.JsonEnncryptToString into the JSON text
                                // of the post.
                                if (jsonObj.get("data") instanceof String) {
                                    String jsonObjTrend = JSONReadUtils.JsonEnncryptToString(jsonObj);
                                    LogUitl.SystemOut("返回动态详情数据" + jsonObjTrend);

                                    JSONObject feedObject = new JSONObject(
                                            jsonObjTrend);
                                    mTrend = new FriendsTrendEntity();
                                    // Each field is copied only when its key is present, so
                                    // missing keys keep the entity's defaults.
                                    if (feedObject.has("memberId")) {
                                        mTrend.setMemberId(feedObject.getLong("memberId"));
                                    }
                                    if (feedObject.has("avatar")) {
                                        mTrend.setAvatar(feedObject.getString("avatar"));
                                    }
                                    if (feedObject.has("name")) {
                                        mTrend.setMemberName(feedObject.getString("name"));
                                    }
                                    if (feedObject.has("content")) {
                                        mTrend.setContent(feedObject.getString("content"));
                                    }
                                    if (feedObject.has("location")) {
                                        mTrend.setLocation(feedObject.getString("location"));
                                    }
                                    if (feedObject.has("equipment")) {
                                        mTrend.setEquipment(feedObject.getString("equipment"));
                                    }
                                    if (feedObject.has("data")) {
                                        mTrend.setData(feedObject.getString("data"));
                                    }
                                    if (feedObject.has("createTime")) {
                                        mTrend.setCreateTime(feedObject.getLong("createTime"));
                                    }
                                    if (feedObject.has("id")) {
                                        mTrend.setId(feedObject.getLong("id"));
                                    }
                                    // Image objects become FriendTrendImageEntity items; an empty
                                    // array leaves the entity's images unset.
                                    if (feedObject.has("images") && (feedObject.getJSONArray("images") != null)) {
                                        JSONArray jsonArr = feedObject
                                                .getJSONArray("images");
                                        if (jsonArr != null && jsonArr.length() > 0) {
                                            ArrayList<FriendTrendImageEntity> imagesList = new ArrayList<FriendTrendImageEntity>();
                                            for (int j = 0; j < jsonArr.length(); j++) {
                                                imagesList.add(new FriendTrendImageEntity(jsonArr.getJSONObject(j)));
                                            }
                                            mTrend.setImages(imagesList);
                                        }
                                    }
                                    // Comments are appended to the new entity's own list, which
                                    // bindTrendDetail later hands to the adapter.
                                    if (feedObject.has("comments") && (feedObject.getJSONArray("comments") != null)) {
                                        JSONArray jsonArr = feedObject.getJSONArray("comments");
                                        if (jsonArr != null && jsonArr.length() > 0) {
                                            for (int i = 0; i < jsonArr.length(); i++) {
                                                mTrend.getCommentsList().add(new FriendsTrendCommentEntity(jsonArr.getJSONObject(i)));
                                            }
                                        }
                                    }

                                    if (feedObject.has("commentCount")) {
                                        // commentCount is read with getString and then parsed as a
                                        // long, so both a JSON number and a numeric string are
                                        // accepted.
                                        mTrend.setCommentCount(Long.parseLong(feedObject.getString("commentCount")));
                                    }
                                    // msgGetTrendDetail binds the header and then
                                    // loads the comments page.
                                    messageHandler.sendEmptyMessage(msgGetTrendDetail);
                                } else {
                                    messageHandler.sendEmptyMessage(msgTrendDetailError);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                messageHandler.sendEmptyMessage(msgTrendDetailError);
                                LogUitl.SystemOut("解析动态详情数据异常");
                            }
                        }
                    });

        } catch (JSONException e) {
            // Thrown while building the request body; in that case nothing is posted to the
            // handler and no message is shown.
            e.printStackTrace();
        }

    }

    /**
     * 评论动态
     */
    private void sendComment(String dynamicId, String comment) {
        // Posts a new comment on the post; the outcome is reported only as msgCommentOk or
        // msgCommentFail, and on success the handler reloads the thread. The caller shows the
        // progress dialog first.
        try {
            String url = ServiceUrl.getCommentDynamicUrl();

            JSONObject jsonObj = new JSONObject(ApiRequestBuilder.buildCommentUpdateRequest(
                    dynamicId, comment));

            HttpClient.request(url, jsonObj, new HttpCallbacks.ResponseCallback() {
                @Override
                public void onFailure(int status, String msg) {
                    LogUitl.SystemOut("评论失败" + status + msg);
                    messageHandler.sendEmptyMessage(msgCommentFail);

                }

                @Override
                public void onSuccess(String jsonStr) {
                    // The response body is not inspected; any success callback counts as a posted
                    // comment.
                    messageHandler.sendEmptyMessage(msgCommentOk);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Looks up the activity's widgets and the header's, sets up the expression picker, then binds
     * the post from the Intent or starts fetching it. Must run after setContentView, since it
     * looks up views in the content layout.
     */
    private void initViews() {
        xListView = (MyListView) findViewById(R.id.xListView);
        ibBack = (ImageButton) findViewById(R.id.btn_back);
        rightBtn = (ImageButton) findViewById(R.id.right_btn);
        tvTitle = (TextView) findViewById(R.id.title_tx);
        ibExpression = (ImageButton) findViewById(R.id.ib_expression);
        ibKeyboard = (ImageButton) findViewById(R.id.ib_keyboard);
        expressionView = (ExpressionView) findViewById(R.id.expression_view);
        etSendmessage = (EditText) findViewById(R.id.et_sendmessage);
        btnSend = (Button) findViewById(R.id.btn_send);
        rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);

        // Inflated without a parent; it appears on screen only once bindTrendDetail adds it as a
        // list header.
        headtrend_show = View.inflate(this, R.layout.adapter_friends_trend, null);
        this.rlBottom = rlBottom;
        iv_icon_userhead = (ImageView) headtrend_show//头像
                .findViewById(R.id.iv_icon_special);

        tv_title_username = (TextView) headtrend_show//用户名
                .findViewById(R.id.tv_user);
        iv_content_date = (TextView) headtrend_show//内容日期
                .findViewById(R.id.tv_date);
        tv_content_msg = (TextView) headtrend_show//内容
                .findViewById(R.id.tv_content);

        iv_imageSingle = (ImageView) headtrend_show
                .findViewById(R.id.iv_imageSingle);
        mGridView = (MyGridView) headtrend_show//图片
                .findViewById(R.id.iv_content);
        tv_location = (TextView) headtrend_show//具体位置
                .findViewById(R.id.tv_location);
        tv_commentCount = (TextView) headtrend_show
                .findViewById(R.id.tv_commentCount);
        feed_item_layout_bottomcontent = (RelativeLayout) headtrend_show//底部
                .findViewById(R.id.feed_item_layout_bottomcontent);
        lay_divider = (LinearLayout) headtrend_show
                .findViewById(R.id.lay_divider);
        feed_item_layout_comment = (LinearLayout) headtrend_show
                .findViewById(R.id.feed_item_layout_comment);
        feed_item_layout_commentcount = (RelativeLayout) headtrend_show
                .findViewById(R.id.feed_item_layout_commentcount);
        lay_delete = (LinearLayout) headtrend_show
                .findViewById(R.id.lay_delete);
        ll_share = (LinearLayout) headtrend_show
                .findViewById(R.id.ll_share);
        img_share = (ImageView) headtrend_show
                .findViewById(R.id.img_share);
        tv_share = (TextView) headtrend_show
                .findViewById(R.id.tv_share);
        ll_myselfvisibility = (LinearLayout) headtrend_show
                .findViewById(R.id.ll_myselfvisibility);
        ll_friendvisibility = (LinearLayout) headtrend_show
                .findViewById(R.id.ll_friendvisibility);
        // The divider in the shared item layout stays hidden on this screen.
        lay_divider.setVisibility(View.GONE);
        expressionView.setMode(ExpressionView.Mode.defaultExpression);
        expressionView
                .setOnItemClickListener(new ExpressionView.OnItemClickListener() {

                    @Override
                    public void itemClick(String emojiIndex, int emojiName,
                                          int emojiType,
                                          ExpressionView.ExpressionType expressionType) {
                        // Picking an expression inserts it into the send box through
                        // ExpressionUtil.
                        ExpressionUtil.setText2EditText(ctx, emojiIndex,
                                emojiName, etSendmessage);

                    }
                });
        /**
         * 从Intent中获取展示的动态
         */
        mTrend = (FriendsTrendEntity) getIntent()
                .getSerializableExtra("com.yidinghuo.friendtrendentity");
        // The Intent entity takes priority; otherwise a dynamicId extra starts a fetch. With
        // neither, the screen stays unbound and the comment adapter is never created.
        if (mTrend != null) {
            bindTrendDetail();
        } else {
            /**
             * 通过Id 获取动态详情
             */
            String dynamicId = getIntent().getStringExtra("dynamicId");
            if (dynamicId != null) {
                fetchTrendDetail(dynamicId);
            }
        }

        ibBack.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        ibExpression.setOnClickListener(this);
        ibKeyboard.setOnClickListener(this);
        btnSend.setOnClickListener(this);


    }

    /**
     * Fetches the whole comment thread (page 1, page size 1000000) and replaces mTrend's comment
     * list in place, then posts msgGetComments so the handler updates the count and refreshes the
     * adapter. Needs mTrend to be non-null.
     */
    private void loadComments(String dynamicId) {
        try {
            String url = ServiceUrl.getCommentsByDynamicIdUrl();
            String pageSize = "1000000";

            JSONObject jsonObj = new JSONObject(ApiRequestBuilder.buildDynamicPageRequest(
                    dynamicId, pageIndex + "", pageSize));

            HttpClient.request(url, jsonObj,
                    new HttpCallbacks.ResponseCallback() {
                        @Override
                        public void onFailure(int status, String msg) {
                            messageHandler.sendEmptyMessage(msgLoadCommentsFail);
                        }

                        @Override
                        public void onSuccess(String jsonStr) {
                            try {
                                JSONObject jsonObj = new JSONObject(jsonStr);
                                if (jsonObj.get("data") instanceof String) {
                                    String jsonObjTrend = JSONReadUtils.JsonEnncryptToString(jsonObj);
                                    LogUitl.SystemOut("返回动态评论" + jsonObjTrend);
                                    JSONObject feedObject = new JSONObject(
                                            jsonObjTrend);

                                    // listData must be present, or getJSONArray throws and the
                                    // catch block posts msgLoadCommentsFail.
                                    JSONArray jsonArr = feedObject.getJSONArray("listData");
                                    if (jsonArr != null && jsonArr.length() > 0) {
                                        // The list is cleared and refilled rather than replaced,
                                        // so the adapter keeps pointing at current data; an empty
                                        // listData clears it and the count becomes 0.
                                        mTrend.getCommentsList().clear();

                                        for (int i = 0; i < jsonArr.length(); i++) {
                                            mTrend.getCommentsList().add(new FriendsTrendCommentEntity(jsonArr.getJSONObject(i)));
                                        }
                                    } else {
                                        mTrend.getCommentsList().clear();
                                    }
                                    messageHandler
                                            .sendEmptyMessage(msgGetComments);
                                } else {
                                    messageHandler.sendEmptyMessage(msgLoadCommentsFail);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                messageHandler.sendEmptyMessage(msgLoadCommentsFail);
                                LogUitl.SystemOut("解析动态评论数据异常");
                            }
                            messageHandler.sendEmptyMessage(msgGetComments);

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a reply to one comment by that comment's id; results map onto the same msgCommentOk
     * and msgCommentFail codes as a new comment, so the handler treats both alike.
     */
    private void replyComment(String commentId, String comment) {
        try {
            String url = ServiceUrl.getReplyCommentUrl();

            // Unlike sendComment, the builder's JSONObject is sent as it is, without being wrapped
            // in a new JSONObject.
            JSONObject jsonObj = ApiRequestBuilder.buildReplyCommentRequest(
                    commentId, comment);
            HttpClient.request(url, jsonObj, new HttpCallbacks.ResponseCallback() {

                @Override
                public void onFailure(int status, String msg) {
                    messageHandler.sendEmptyMessage(msgCommentFail);

                }
                @Override
                public void onSuccess(String jsonStr) {
                    messageHandler.sendEmptyMessage(msgCommentOk);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Carries out every UI reaction to network results on the thread that created it; codes not
     * listed fall to default and are ignored. The same handler is given to CommentListAdapter.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case msgDeleteDynamicOk://删除动态成功
                    // setResult comes before finish, so the calling screen receives 15 as the
                    // result code.
                    setResult(msgDeleteDynamicOk);
                    Toast.makeText(FriendCircle_Trend_TrendDetail.this, "删除动态成功", 200).show();
                    DialogUitl.dismissDialog();
                    finish();
                    break;
                case msgDeleteDynamicFail://删除动态失败
                    Toast.makeText(FriendCircle_Trend_TrendDetail.this, "删除动态失败", 200).show();
                    DialogUitl.dismissDialog();
                    // A failed delete also closes the screen after the toast.
                    finish();
                    break;
                case msgCommentFail:
                    Toast.makeText(FriendCircle_Trend_TrendDetail.this, "评论失败", 200).show();
                    resetInput();
                    DialogUitl.dismissDialog();
                    break;
                case msgCommentOk:
                    Toast.makeText(FriendCircle_Trend_TrendDetail.this, "评论成功", 200).show();
                    // A successful comment or reply reloads the full thread from the server
                    // instead of inserting it locally; this relies on trendId having been set by
                    // bindTrendDetail.
                    loadComments("" + trendId);
                    resetInput();
                    hasCommented = true;//评论成功
                    DialogUitl.dismissDialog();
                    break;
                case msgGetTrendDetail:
                    // Order matters: binding sets trendId and creates the adapter that the comment
                    // reload will refresh.
                    bindTrendDetail();
                    loadComments("" + trendId);//获取评论详情
                    break;
                case msgTrendDetailError:
                    Toast.makeText(FriendCircle_Trend_TrendDetail.this, "获取动态详情失败", 200).show();
                    break;
                case msgGetComments:
                    // The shown count becomes the number of loaded comments, e.g. 7 loaded
                    // comments show as 7.
                    if (mTrend != null) {
                        ArrayList<FriendsTrendCommentEntity> commentsList = mTrend.getCommentsList();
                        if (commentsList != null) {
                            if (commentsList.size() >= 0) {
                                setCommentCount(commentsList.size());
                            }
                        }
                    }
                    // Relies on bindTrendDetail having created the adapter before this message
                    // arrives.
                    mCommentAdapter.notifyDataSetChanged();
                    break;
                case msgNoComments:
                    Toast.makeText(FriendCircle_Trend_TrendDetail.this, "暂无评论", 200).show();

                    break;
                case msgReplyFail:
                    Toast.makeText(FriendCircle_Trend_TrendDetail.this, "回复失败", 200).show();
                    resetInput();
                    DialogUitl.dismissDialog();
                    break;
                case msgDeleteComments:
                    Toast.makeText(FriendCircle_Trend_TrendDetail.this, "删除评论成功", 200).show();
                    loadComments("" + trendId);
                    DialogUitl.dismissDialog();
                    break;
                case msgDeleteCommentsFail:
                    Toast.makeText(FriendCircle_Trend_TrendDetail.this, "删除评论失败", 200).show();

                    DialogUitl.dismissDialog();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Puts the input bar back into plain comment mode: drops the reply target, clears text and
     * hint, re-enables send and hides the keyboard. Called after every rejected send and every
     * comment or reply result.
     */
    private void resetInput() {
        if (rlBottom != null) {
            rlBottom.setTag(null);
        }
        if (etSendmessage != null) {
            etSendmessage.setText("");
            etSendmessage.setHint("");
        }
        if (btnSend != null) {
            btnSend.setClickable(true);
        }
        hideKeyboard();
    }

    /**
     * Shows the progress dialog, then asks the server to remove the post; either result reaches
     * the handler, which closes the dialog and the screen.
     */
    private void deleteTrend(String trendId) {
        DialogUitl.showDialog("正在删除动态", this);
        try {
            String url = ServiceUrl.getRemoveDynamicUrl();
            JSONObject jsonObj = ApiRequestBuilder.buildDynamicDetailRequest(trendId);
            HttpClient.request(url, jsonObj,
                    new HttpCallbacks.ResponseCallback() {

                        @Override
                        public void onFailure(int status, String msg) {
                            LogUitl.SystemOut("删除动态失败" + msg);
                            messageHandler.sendEmptyMessage(msgDeleteDynamicFail);

                        }
                        @Override
                        public void onSuccess(String jsonStr) {
                            LogUitl.SystemOut("删除动态成功");
                            messageHandler.sendEmptyMessage(msgDeleteDynamicOk);

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }


    /**
     * Hides the keyboard using the focused view's window token; with no focused view it does
     * nothing.
     */
    private void hideKeyboard() {
        if (getCurrentFocus() != null && getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Builds the overflow menu, 100 dp wide; the background drawable together with
     * outside-touchable and focusable lets a touch outside the menu or the back key dismiss it.
     */
    private void initPopupMenu() {
        View menuView = getLayoutInflater().inflate(R.layout.friendthrend_detalied_menu, null);
        menuPopupWindow = new PopupWindow(menuView, ScreenUtil.dip2px(100.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        menuPopupWindow.setOutsideTouchable(true);
        menuPopupWindow.setFocusable(true);

        LinearLayout ll_fenxiang = (LinearLayout) menuView.findViewById(R.id.ll_fenxiang);//分享
        LinearLayout ll_jubao = (LinearLayout) menuView.findViewById(R.id.ll_jubao);//举报
        // The share item only closes the menu.
        ll_fenxiang.setOnClickListener(new View.OnClickListener() {//分享
            @Override
            public void onClick(View v) {
                menuPopupWindow.dismiss();
            }
        });
        // The report item closes the menu and shows a toast; no request is sent.
        ll_jubao.setOnClickListener(new View.OnClickListener() {//举报
            @Override
            public void onClick(View v) {
                menuPopupWindow.dismiss();
                Toast.makeText(FriendCircle_Trend_TrendDetail.this, "举报成功", 200).show();
            }
        });
        menuPopupWindow.update();
    }

    /**
     * 设置显示的评论数
     */
    public void setCommentCount(int c) {
        // Overwrites the header's count with c as text.
        tv_commentCount.setText("" + c);
    }

    /**
     * 回复某个评论
     */
    public void replyToComment(FriendsTrendCommentEntity comment) {
        // Puts the bar into reply mode: the comment goes on rlBottom's tag, where the send handler
        // reads it, and the hint names the comment's author.
        EditText editText = (EditText) rlBottom.findViewById(R.id.et_msg);
        rlBottom.setTag(comment);
        editText.setHint("回复:" + comment.getMemberName());
        editText.requestFocus();
        showKeyboard(editText);
    }

    /**
     * Handles back, the menu button, the expression and keyboard toggles, and send; send checks
     * the text, then sends a reply or a new comment depending on rlBottom's tag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Back returns result 17 only if a comment or reply succeeded on this screen.
                if (hasCommented) {
                    setResult(17);
                }
                finish();
                break;
            case R.id.right_btn://菜单
                // The menu is built on first tap and reused afterwards.
                if (menuPopupWindow == null) {
                    initPopupMenu();
                }
                if (!menuPopupWindow.isShowing()) {
                    menuPopupWindow.showAsDropDown(rightBtn);
                }

                break;
            case R.id.ib_expression:
                // The expression and keyboard buttons swap places so only one of them is visible
                // at a time.
                expressionView.setVisibility(View.VISIBLE);
                ibExpression.setVisibility(View.GONE);
                ibKeyboard.setVisibility(View.VISIBLE);
                break;
            case R.id.ib_keyboard:
                expressionView.setVisibility(View.GONE);
                ibExpression.setVisibility(View.VISIBLE);
                ibKeyboard.setVisibility(View.GONE);
                break;
            case R.id.btn_send:
                // Send is disabled while the text is checked; resetInput turns it back on in every
                // rejected case.
                btnSend.setClickable(false);
                editStr = etSendmessage.getText().toString();
                boolean isValid = StringUtils.isValidString(editStr);
                boolean inCludeEmoji = EmojiParser.getInstance(ctx).inCludeEmoji(editStr);
                // Text that StringUtils rejects, or text containing emoji, is refused before the
                // empty and length checks.
                if (!isValid || inCludeEmoji) {
                    Toast.makeText(FriendCircle_Trend_TrendDetail.this, "评论内容不能含非法字符", 200).show();
                    resetInput();
                    return;
                }


                if ((editStr == null) || (editStr.length() <= 0)) {
                    Toast.makeText(FriendCircle_Trend_TrendDetail.this, "评论内容不能为空", 200).show();
                    resetInput();
                } else {
                    // Length counts UTF-16 chars: 140 passes and 141 is refused.
                    if (editStr.length() > 140) {
                        Toast.makeText(this,
                                "评论或回复内容不能超过140字符"
                                , 200).show();
                        resetInput();
                        return;
                    }
                    // The bar's tag picks the request: a comment entity means a reply, null means
                    // a new comment.
                    fromComment = rlBottom.getTag();
                    boolean requestStarted = false;

                    if (null != fromComment) {//回复
                        if (fromComment instanceof FriendsTrendCommentEntity) {
                            FriendsTrendCommentEntity comment = (FriendsTrendCommentEntity) fromComment;

                            // Replying to one's own comment is refused; this comparison needs the
                            // stored memberId to parse as a long.
                            if (comment.getMemberId() == Long.parseLong(UserInfoManager.getUserInfo().memberId)) {
                                Toast.makeText(this, "评论不能回复自己哦", 200).show();
                            } else {
                                try {
                                    commentId = comment.getId();
                                    requestStarted = true;
                                    DialogUitl.showDialog("正在回复评论", this);
                                    // The reply is sent against the comment's id, not the post's.
                                    replyComment("" + commentId, editStr);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    messageHandler.sendEmptyMessage(msgReplyFail);
                                }
                            }
                        }
                    } else {//评论
                        requestStarted = true;
                        DialogUitl.showDialog("正在发表评论", this);
                        sendComment("" + trendId, editStr);
                    }
                    // resetInput re-enables send and clears the reply target; if a request went
                    // out, send is disabled again until the result message's resetInput re-enables
                    // it.
                    resetInput();
                    if (requestStarted) {
                        btnSend.setClickable(false);
                    }
                }

                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title-less window must be requested before setContentView, and initViews needs that
        // content view to find its widgets.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        setContentView(R.layout.activity_detail_single_trend);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    /**
     * 长按评论
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Long-pressing a comment row offers reply or copy; the row's CommentViewHolder tag
        // supplies the comment, and rows without one are ignored. Returning false leaves the event
        // unconsumed.
        CommentListAdapter.CommentViewHolder holder = ((CommentListAdapter.CommentViewHolder) view.getTag());
        if (holder != null) {
            final FriendsTrendCommentEntity comment = holder.comment;

            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setItems(new String[]{"回复",//评论
                            "复制文本"},//复制文本
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            switch (which) {
                                // Indexes 0 and 1 follow the order of the item labels above.
                                case 0://回复
                                    replyToComment(comment);
                                    break;
                                case 1://复制文本
                                    // Copies the comment text through TelephoneUtil and confirms
                                    // with a short toast.
                                    TelephoneUtil.copy(comment.getContent(), FriendCircle_Trend_TrendDetail.this);
                                    Toast.makeText(FriendCircle_Trend_TrendDetail.this, "文本复制成功", Toast.LENGTH_SHORT).show();
                                    break;

                            }
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();

        }
        return false;
    }

    /**
     * On back, hides the input bar and sets result 17 if a comment succeeded, then leaves the key
     * to the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rlBottom.getVisibility() == View.VISIBLE) {
                rlBottom.setVisibility(View.GONE);
            }
            if (hasCommented) {
                setResult(17);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Restores full window opacity (alpha 1) when a popup this activity listens to is dismissed.
     */
    @Override
    public void onDismiss() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 1f;
        window.setAttributes(params);

    }
}
