/*
 * Binds each friend-circle trend in a shared list to one row view: author, relative time, emoji-
 * and link-formatted text, location, comment count, up to three comments, images, a share card and
 * a visibility badge. getView reuses a TrendViewHolder stored as the row tag, so every branch that
 * hides or fills a view must run on each bind. Row clicks open other activities, and the
 * comment-count area toggles one comment panel shared by all rows. Deletion runs through
 * deleteTrend, which reports the result only by sending message 15 or 16 to the handler passed in
 * by the owner.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FriendCircle_Find_Trend_MyTrend;
import com.zalnetia.weile.activity.FriendCircle_Find_Trend_UserTrend;
import com.zalnetia.weile.activity.FriendCircle_Trend_TrendDetail;
import com.zalnetia.weile.activity.ImageBrowserActivity;
import com.zalnetia.weile.activity.LeShopDetailActivity;
import com.zalnetia.weile.activity.SpecialtyInformationActivity;
import com.zalnetia.weile.entity.FriendsTrendEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.system.DiffUtil;
import com.zalnetia.weile.utils.ExpressionUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.UrlTools;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.MyGridView;
import com.zalnetia.weile.view.MyListView;
import com.zalnetia.weile.view.UiAlertViewDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class FriendTrendAdapter extends NullSafeBaseAdapter {
    /**
     * Context used for inflating rows, loading screen sizes and starting every activity launched
     * from a row.
     */
    private Context context;
    /**
     * One input panel shared by all rows and by the comment sub-adapters; its tag holds the trend
     * being commented on.
     */
    RelativeLayout commentPanel;
    private List<FriendsTrendEntity> trends;
    /**
     * Pattern handed to ExpressionUtil: "/W", then three or more digits, then "/".
     */
    private String emojiPattern = "/W[0-9]{3,}+/";
    /**
     * Owner's handler; it receives 15 or 16 after a delete and is also passed to each
     * CommentListAdapter.
     */
    private Handler handler;
    /**
     * Overwritten with the id of whichever row was bound last, so it does not identify any
     * particular row.
     */
    private long trendId;

    /**
     * Replaced on every bind; each row's comment list keeps the adapter it was given at that time.
     */
    private CommentListAdapter commentAdapter;

    /**
     * Shows a progress dialog, then posts the trend id to the remove-dynamic endpoint. The result
     * reaches the owner only as a handler message: 15 on success, 16 on failure. A JSONException
     * from building the request body is printed, and then no message is sent.
     */
    private void deleteTrend(String trendId) {
        DialogUitl.showDialog("正在删除动态", context);
        try {
            HttpClient.request(ServiceUrl.getRemoveDynamicUrl(), ApiRequestBuilder.buildDynamicIdRequest(trendId),
                    new HttpCallbacks.ResponseCallback() {

                        @Override
                        public void onSuccess(String content) {
                            LogUitl.SystemOut("删除动态成功");
                            handler.sendEmptyMessage(15);
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            LogUitl.SystemOut("删除动态失败" + response);
                            handler.sendEmptyMessage(16);
                        }
                    }

            );
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The list is kept by reference, so the owner must call notifyDataSetChanged after changing
     * it.
     */
    public FriendTrendAdapter(Context context, List<FriendsTrendEntity> trends, RelativeLayout commentPanel, Handler handler) {
        this.context = context;
        this.commentPanel = commentPanel;
        this.trends = trends;
        this.handler = handler;
    }

    /**
     * Caches one row's child views so findViewById runs only when a row is first inflated; entity,
     * memberId and the visibility layouts are public fields set during binding.
     */
    public class TrendViewHolder {
        public LinearLayout userTrendLayout;
        public LinearLayout commentLayout;
        public ImageView avatarView;
        public ImageView singleImageView;
        public TextView userNameView;
        public TextView dateView;
        public TextView contentView;
        public TextView locationView;
        public FriendsTrendEntity entity;
        public TextView commentCountView;
        public long memberId;
        public MyGridView imageGrid;
        public LinearLayout siteLayout;
        public RelativeLayout bottomContentLayout;
        public RelativeLayout commentCountLayout;
        public LinearLayout deleteLayout;
        public MyListView commentListView;
        public View divider;
        public LinearLayout shareLayout;
        public ImageView shareIcon;
        public TextView shareText;
        public LinearLayout ownVisibilityLayout;
        public LinearLayout friendVisibilityLayout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // On first use the layout is inflated and its children are looked up once; a recycled view
        // returns its holder from the tag.
        TrendViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_friends_trend, null);
            holder = new TrendViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_icon_special);
            holder.userTrendLayout = (LinearLayout) convertView.findViewById(R.id.rl_user_trend);
            holder.userNameView = (TextView) convertView.findViewById(R.id.tv_user);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.imageGrid = (MyGridView) convertView.findViewById(R.id.iv_content);
            holder.singleImageView = (ImageView) convertView.findViewById(R.id.iv_imageSingle);
            holder.locationView = (TextView) convertView.findViewById(R.id.tv_location);
            holder.commentCountView = (TextView) convertView.findViewById(R.id.tv_commentCount);
            holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.feed_item_layout_comment);
            holder.siteLayout = (LinearLayout) convertView.findViewById(R.id.feed_item_layout_site);
            holder.bottomContentLayout = (RelativeLayout) convertView.findViewById(R.id.feed_item_layout_bottomcontent);
            holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.lay_delete);
            holder.commentCountLayout = (RelativeLayout) convertView.findViewById(R.id.feed_item_layout_commentcount);
            holder.commentListView = (MyListView) convertView.findViewById(R.id.comment_listview);
            holder.divider = convertView.findViewById(R.id.line);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.ll_share);
            holder.shareIcon = (ImageView) convertView.findViewById(R.id.img_share);
            holder.shareText = (TextView) convertView.findViewById(R.id.tv_share);
            holder.ownVisibilityLayout = (LinearLayout) convertView.findViewById(R.id.ll_myselfvisibility);
            holder.friendVisibilityLayout = (LinearLayout) convertView.findViewById(R.id.ll_friendvisibility);
            convertView.setTag(holder);
        } else {
            holder = (TrendViewHolder) convertView.getTag();
        }
        final FriendsTrendEntity entity = trends.get(position);
        // The delete control is shown only on the current user's own trends; memberId is a string
        // and is parsed to compare with the entity's long id.
        if (UserInfoManager.getUserInfo().memberId != null) {
            if (entity.getMemberId() == Long.parseLong(UserInfoManager.getUserInfo().memberId)) {
                holder.deleteLayout.setVisibility(View.VISIBLE);
            } else {
                holder.deleteLayout.setVisibility(View.GONE);
            }
        }
        trendId = entity.getId();
        holder.memberId = entity.getMemberId();
        if (entity.getMemberName() != null)
            holder.userNameView.setText(entity.getMemberName());
        if ("" + entity.getCreateTime() != null) {
            // Both times are passed in seconds: createTime is divided by 1000, so it is taken to
            // be in milliseconds.
            holder.dateView.setText(DiffUtil.dateDiff2(System.currentTimeMillis() / 1000, Long.valueOf(entity.getCreateTime()) / 1000, "" + entity.getCreateTime()));

        }
        try {
            // Null, empty or whitespace-only content clears the text so a recycled row shows
            // nothing stale. Otherwise, emoji codes are turned into images, URLs are marked, and
            // LinkMovementMethod makes those spans clickable. Any exception is printed.
            if (TextUtils.isEmpty(entity.getContent()) || entity.getContent().trim().equals("")) {
                holder.contentView.setText("");
            } else {
                SpannableString spannableString = ExpressionUtil.getExpressionString(context, entity.getContent(), emojiPattern);
                UrlTools.getUrlPoint(spannableString);
                holder.contentView.setText(spannableString);
                holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The location row is hidden when the location is null, empty or the unknown-location
        // text.
        if ((entity.getLocation() != null) && (!entity.getLocation().equals("")) && (!entity.getLocation().equals("未知位置"))) {
            holder.bottomContentLayout.setVisibility(View.VISIBLE);
            holder.locationView.setText(entity.getLocation());
        } else {
            holder.bottomContentLayout.setVisibility(View.GONE);
        }

        // The count is a string; a null count or "0" hides the badge.
        if (entity.getCommentCount() == null || "0".equals(entity.getCommentCount())) {
            holder.commentCountView.setVisibility(View.GONE);
        } else {
            holder.commentCountView.setVisibility(View.VISIBLE);
            holder.commentCountView.setText("" + entity.getCommentCount());
        }
        if (entity.getAvatar() != null) {

            ImageLoaderHelper.displayStyledImage(entity.getAvatar(), holder.avatarView, R.drawable.default_male, ImageLoaderHelper.DisplayStyle.CircleBitmap);
        }
        // Lists of four or more are cut to their first three items; for example, five comments
        // show entries 0, 1 and 2. Lists of one to three are passed whole and the divider is
        // shown.
        if (entity.getCommentsList() != null && entity.getCommentsList().size() > 0) {
            List list = entity.getCommentsList();
            if (list.size() < 4) {
                commentAdapter = new CommentListAdapter(context, entity.getCommentsList(), commentPanel, handler);
            } else {
                // only the first three comments are shown in the list
                List newList = new ArrayList();
                for (int i = 0; i < 3; i++) {
                    newList.add(list.get(i));
                }
                commentAdapter = new CommentListAdapter(context, newList, commentPanel, handler);
            }
            holder.commentListView.setAdapter(commentAdapter);
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            // A null or empty list still gets an adapter, with an empty list for null, so a
            // recycled row drops the comments of the previous trend.
            commentAdapter = new CommentListAdapter(context, entity.getCommentsList() != null ? entity.getCommentsList() : new ArrayList(), commentPanel, handler);
            holder.commentListView.setAdapter(commentAdapter);
            holder.divider.setVisibility(View.GONE);
        }

        // An avatar of the current user opens their own trend screen. Any other user's screen gets
        // that user's id, avatar and name as extras.
        holder.avatarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String uid = trends.get(position).getMemberId() + "";
                if ((uid != null) && (uid.equals(UserInfoManager.getUserInfo().memberId))) {
                    Intent intent = new Intent(context, FriendCircle_Find_Trend_MyTrend.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, FriendCircle_Find_Trend_UserTrend.class);
                    String avatar = trends.get(position).getAvatar();
                    String name = trends.get(position).getMemberName();
                    intent.putExtra("memberid", uid);
                    intent.putExtra("avatar", avatar);
                    intent.putExtra("user_name", name);
                    context.startActivity(intent);
                }
            }
        });
        // The whole trend is passed as a Serializable extra, so FriendsTrendEntity must be
        // serializable for the cast to work.
        holder.userTrendLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, FriendCircle_Trend_TrendDetail.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.yidinghuo.friendtrendentity",
                        (Serializable) trends.get(position));
                intent.putExtras(bundle);

                context.startActivity(intent);

            }
        });
        // Pressing this toggles the shared panel. When the panel opens, its tag is set to this
        // row's trend and the input hint is cleared, so whichever code sends the comment can tell
        // which trend it belongs to.
        holder.commentCountLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (commentPanel.getVisibility() == View.GONE) {
                    commentPanel.setVisibility(View.VISIBLE);
                    commentPanel.setTag(trends.get(position));
                    ((EditText) commentPanel.findViewById(R.id.et_sendmessage)).setHint("");
                } else {
                    commentPanel.setVisibility(View.GONE);
                }
            }
        });
        // The middle image list decides whether images appear, but the big image list supplies the
        // URLs that are shown and browsed.
        if (entity.getMiddleImageList() != null) {
            final ArrayList<String> imageUrls = entity.getBigImageList();

            // Exactly one URL uses the single ImageView, and the grid is hidden. Any other count
            // uses the grid.
            if (imageUrls != null && imageUrls.size() == 1) {
                holder.imageGrid.setVisibility(View.GONE);
                holder.singleImageView.setVisibility(View.VISIBLE);
                ImageLoaderHelper.displayImageWithListener(imageUrls.get(0), holder.singleImageView, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(final String imageUri, final View view, Bitmap loadedImage) {
                        // wide images are scaled down to half the screen width
                        if (loadedImage.getWidth() > (ScreenUtil.getScreenWidth(context) / 2)) {


                            int imageH = ((int) ((float) (ScreenUtil.getScreenWidth(context) / 2) / loadedImage.getWidth() * loadedImage.getHeight()));
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth(context) / 2, imageH);
                            view.setLayoutParams(params);
                            ((ImageView) view).setScaleType(ScaleType.FIT_XY);
                            super.onLoadingComplete(imageUri, view, loadedImage);
                        } else {
                            ((ImageView) view).setScaleType(ScaleType.FIT_XY);
                            super.onLoadingComplete(imageUri, view, loadedImage);
                        }

                    }
                });
                // The single image always opens the browser at index 0, with image type
                // "image_query".
                holder.singleImageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ArrayList<String> bigImageList = trends.get(position).getBigImageList();
                        Intent intent = new Intent(context, ImageBrowserActivity.class);
                        intent.putExtra("images", bigImageList);
                        intent.putExtra("position", 0);
                        intent.putExtra("image_type", "image_query");
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.singleImageView.setVisibility(View.GONE);
                holder.imageGrid.setVisibility(View.VISIBLE);
                // The grid tag holds the current entity, so the click handler reads the trend that
                // is bound now rather than one held in a closure from an earlier bind.
                TrendImageAdapter2 imageAdapter = new TrendImageAdapter2(context, imageUrls);
                holder.imageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
                holder.imageGrid.setAdapter(imageAdapter);
                holder.imageGrid.setTag(entity);
                holder.imageGrid.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                        FriendsTrendEntity entity = (FriendsTrendEntity) parent.getTag();
                        ArrayList<String> bigImageList = entity.getBigImageList();
                        Intent intent = new Intent(context, ImageBrowserActivity.class);
                        intent.putExtra("images", bigImageList);
                        intent.putExtra("position", itemPosition);
                        // Grid clicks open the browser at the tapped index, with image type
                        // "image_album".
                        intent.putExtra("image_type", "image_album");
                        context.startActivity(intent);
                    }
                });
            }

        } else {
            // A null middle image list hides both image views, so a recycled row shows no images
            // from the previous trend.
            holder.imageGrid.setVisibility(View.GONE);
            holder.singleImageView.setVisibility(View.GONE);
        }

        holder.deleteLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // viewActionInit is overridden to run the deletion, using this row's trend id as a
                // string.
                new UiAlertViewDialog(context, "是否删除该条动态", null) {
                    @Override
                    public void viewActionInit() {
                        deleteTrend(trends.get(position).getId() + "");
                    }
                };

            }
        });

        // A type 2 trend carries a JSON share card in getData(): Icon, name, and trendType.
        // trendType "0" links to a specialty screen by gid. Any other trendType links to a shop by
        // merchantId. When the needed key is missing, the card has no click listener.
        if (entity.getType() == 2) {
            holder.shareLayout.setVisibility(View.VISIBLE);
            // Clearing the listener first keeps a recycled row from keeping a link left by an
            // earlier share card. A listener is added back only when the needed key is present.
            holder.shareLayout.setOnClickListener(null);
            holder.shareLayout.setClickable(false);
            try {

                // A JSONException while parsing getData() or reading a value is printed; the card
                // stays visible with whatever was set up to that point.
                final JSONObject object = new JSONObject(entity.getData());
                if (object.has("Icon")) {
                    holder.shareIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageLoaderHelper.displayImage(object.getString("Icon"), holder.shareIcon);
                }
                if (object.has("name")) {
                    holder.shareText.setText(object.getString("name"));
                }

                if (object.has("trendType")) {
                    if (object.getString("trendType").equals("0")) {

                        if (object.has("gid")) {

                            holder.shareLayout.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, SpecialtyInformationActivity.class);
                                        // The gid is passed in the intent's type field, not in an
                                        // extra. REORDER_TO_FRONT with SINGLE_TOP brings an
                                        // existing specialty screen forward instead of stacking a
                                        // new one.
                                        intent.setType(object.getString("gid"));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        context.startActivity(intent);


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });


                        }
                    } else {
                        if (object.has("merchantId")) {
                            holder.shareLayout.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, LeShopDetailActivity.class);
                                        // The shop screen gets the merchant id as a string extra
                                        // named "merchantId".
                                        intent.putExtra("merchantId", object.getString("merchantId"));
                                        context.startActivity(intent);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            holder.shareLayout.setVisibility(View.GONE);
        }


        // The visibility badges appear only on the current user's own trends: 2 shows the
        // own-visibility layout, 1 shows the friend-visibility layout, and any other value hides
        // both.
        if (("" + trends.get(position).getMemberId() != null) && (("" + trends.get(position).getMemberId()).equals(UserInfoManager.getUserInfo().memberId))) {
            if (entity.getVisibility() == 2) {
                holder.ownVisibilityLayout.setVisibility(View.VISIBLE);
                holder.friendVisibilityLayout.setVisibility(View.GONE);

            } else if (entity.getVisibility() == 1) {

                holder.friendVisibilityLayout.setVisibility(View.VISIBLE);
                holder.ownVisibilityLayout.setVisibility(View.GONE);

            } else {
                holder.ownVisibilityLayout.setVisibility(View.GONE);
                holder.friendVisibilityLayout.setVisibility(View.GONE);

            }
        } else {
            holder.ownVisibilityLayout.setVisibility(View.GONE);
            holder.friendVisibilityLayout.setVisibility(View.GONE);

        }

        return convertView;
    }



    /**
     * The row count follows the list passed in and shared with the owner.
     */
    @Override
    public int getCount() {
        return trends.size();
    }

    /**
     * Returns the position itself, not the trend; callers need trends.get for the entity.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }


}
