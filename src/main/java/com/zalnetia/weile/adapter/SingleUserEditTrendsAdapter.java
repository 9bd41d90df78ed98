/*
 * Fills a ListView page by page with trend entries fetched from the server, using the uuid from
 * SystemVal and the page counter inherited from AbsListViewAdapter. doRequest posts the request,
 * and its callback parses the decrypted response into list_friendsTrend and sends a message to the
 * Handler. The Handler then clears the list, appends rows or marks the last page, and advances
 * mCurrentPage only after a non-empty page. setViewContent binds each entity to a recycled row and
 * stores the entity as the tag of each clickable view, so listeners act on whichever trend is
 * bound at tap time. Text, site and comment taps open the detail screen; image taps open the image
 * browser.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.DetailSingleTrend;
import com.zalnetia.weile.activity.ImageBrowserActivity;
import com.zalnetia.weile.activity.SingleUserEditTrendsActivity;
import com.zalnetia.weile.entity.FriendTrendImageEntity;
import com.zalnetia.weile.entity.FriendsTrendCommentEntity;
import com.zalnetia.weile.entity.FriendsTrendEntity;
import com.zalnetia.weile.net.DataFetcherRunnable;
import com.zalnetia.weile.net.FetchDataHelper;
import com.zalnetia.weile.net.HttpRequestBody;
import com.zalnetia.weile.net.HttpRequestUrl;
import com.zalnetia.weile.net.YdhImageView;
import com.zalnetia.weile.system.SystemVal;
import com.zalnetia.weile.utils.ExpressionUtil;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.system.DiffUtil;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleUserEditTrendsAdapter extends AbsListViewAdapter<FriendsTrendEntity, SingleUserEditTrendsAdapter.ViewHolder> {

    private Context context;

    /**
     * Bundle key under which onActivityForDetailTrend passes the tapped FriendsTrendEntity as a
     * Parcelable to DetailSingleTrend.
     */
    public static final String PAR_KEY = "com.yidinghuo.friendtrendentity";
    /**
     * Holds only the most recently parsed page: getFriendTrendByJson replaces it on each response,
     * fetchSuccess checks its size, and handleMessage reads it and hands it to appendData.
     */
    private List<FriendsTrendEntity> list_friendsTrend;
    /**
     * Pattern given to ExpressionUtil.getExpressionString; it matches "/f" followed by three or
     * more digits and a closing "/".
     */
    private String zhengze = "/f[0-9]{3,}+/";
    /**
     * Current time in seconds, taken once in the constructor, so every row's age is measured
     * against when the adapter was built, not when the row is drawn.
     */
    private long now;
    private int totalPage;
    RelativeLayout rl_bottom;
    /**
     * Message codes sent from the fetch callback to handler; every failure path, including an
     * empty page, uses the second code.
     */
    private static final int requestFriendsTrendsListSuccess = 1;
    private static final int requestFriendsTrendslistNull = 2;

    public SingleUserEditTrendsAdapter(Context context, ListView listView, RelativeLayout rl_bottom) {
        super(context, listView);
        this.context = context;
        now = System.currentTimeMillis() / 1000;
        this.rl_bottom = rl_bottom;
    }

    @Override
    protected View createItem() {
        return View.inflate(mContext, R.layout.adapter_edit_user_trends, null);
    }

    @Override
    protected ViewHolder initHolder(View convertView) {
        // Looks up each row view once so setViewContent can reuse them when the row is recycled;
        // tv_icon holds the avatar ImageView.
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.tv_icon = (ImageView) convertView.findViewById(R.id.iv_icon_special);
        viewHolder.tv_user = (TextView) convertView.findViewById(R.id.tv_user);
        viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
        viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        viewHolder.iv_content = (MyGridView) convertView.findViewById(R.id.iv_content);
        viewHolder.iv_imageSingle = (ImageView) convertView.findViewById(R.id.iv_imageSingle);
        viewHolder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
        viewHolder.tv_commentCount = (TextView) convertView.findViewById(R.id.tv_commentCount);
        viewHolder.feed_item_layout_site = (LinearLayout) convertView.findViewById(R.id.feed_item_layout_site);
        viewHolder.feed_item_layout_comment = (LinearLayout) convertView.findViewById(R.id.feed_item_layout_comment);
        return viewHolder;
    }

    @Override
    protected void setViewContent(ViewHolder viewHolder, FriendsTrendEntity friendsTrend, int position) {
        // Overwritten on every bind, because a recycled holder would otherwise still carry the
        // previous row's member and trend ids.
        viewHolder.memberNo = friendsTrend.getMemberNo();
        viewHolder.trendId = friendsTrend.getTid();

        YdhImageView image = new YdhImageView(viewHolder.tv_icon, R.drawable.default_male);
        viewHolder.tv_user.setText(friendsTrend.getUser());
        image.getRoundCornerImage(friendsTrend.getIcon());

        // The date string must be numeric seconds; a non-numeric value throws
        // NumberFormatException here.
        long data = Long.valueOf(friendsTrend.getDate());
        viewHolder.tv_date.setText(DiffUtil.dateDiff(now, data, friendsTrend.getDate()));

        // Converts matches of zhengze in the content into spans before the text is set.
        SpannableString spannableString = ExpressionUtil.getExpressionString(context,
                friendsTrend.getContent(), zhengze);
        viewHolder.tv_content.setText(spannableString);
        // The tag is reset on every bind, so the listener's view.getTag() always returns the trend
        // currently shown in this row.
        viewHolder.feed_item_layout_site.setTag(friendsTrend);
        viewHolder.feed_item_layout_site.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onActivityForDetailTrend(view);
            }
        });
        viewHolder.tv_content.setTag(friendsTrend);
        viewHolder.tv_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onActivityForDetailTrend(view);
            }
        });
        viewHolder.tv_location.setText(friendsTrend.getLocation());
        viewHolder.tv_commentCount.setText(friendsTrend.getCommentCount());
        viewHolder.feed_item_layout_comment.setTag(friendsTrend);
        viewHolder.feed_item_layout_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onActivityForDetailTrend(view);
            }
        });
        final ArrayList<String> dataList = friendsTrend.getSmallImageList();
        // Exactly one small image uses the standalone ImageView; a null list, an empty list or two
        // or more images all take the grid branch.
        if (dataList != null && dataList.size() == 1) {/**只有一张图片*/
            viewHolder.iv_content.setVisibility(View.GONE);
            viewHolder.iv_imageSingle.setVisibility(View.VISIBLE);
            YdhImageView ydhSingeImage = new YdhImageView(viewHolder.iv_imageSingle);
            // After loading, the ImageView is resized to the bitmap's width and height passed
            // through ScreenUtil.dip2px and stretched with FIT_XY to fill that size.
            ydhSingeImage.setFinishedHandler(new YdhImageView.OnSetImageFinished() {

                @Override
                public void onSetImageFinished(ImageView iv) {
                    Bitmap bm = ImageUtil.drawable2Bitmap(iv.getDrawable());
                    int dip_x = ScreenUtil.dip2px(bm.getWidth());
                    int dip_y = ScreenUtil.dip2px(bm.getHeight());

                    iv.setLayoutParams(new FrameLayout.LayoutParams(dip_x,
                            dip_y));
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            });
            ydhSingeImage.setImage(dataList.get(0));
            viewHolder.iv_imageSingle.setTag(friendsTrend);
            viewHolder.iv_imageSingle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Reads the entity from the tag instead of a captured variable, then opens the
                    // big-image list at index 0 with type "image_query".
                    FriendsTrendEntity trendEntity = (FriendsTrendEntity) view.getTag();
                    ArrayList<String> big_list = trendEntity.getBigImageList();
                    showBigImage(big_list, 0, "image_query");
                }
            });
        } else {
            // The single-image view is hidden here so a recycled row that last showed one image
            // does not keep it visible.
            viewHolder.iv_content.setVisibility(View.VISIBLE);
            viewHolder.iv_imageSingle.setVisibility(View.GONE);
            TrendImageAdapter2 gridImageAdapter = new TrendImageAdapter2(context, dataList);
            viewHolder.iv_content.setSelector(new ColorDrawable(Color.TRANSPARENT));
            viewHolder.iv_content.setAdapter(gridImageAdapter);
            viewHolder.iv_content.setTag(friendsTrend);
            viewHolder.iv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid's tag supplies the trend, and the tapped cell's position becomes
                    // the start index; for example, tapping the third cell opens big image 2 with
                    // type "image_album".
                    FriendsTrendEntity trendEntity = (FriendsTrendEntity) parent.getTag();
                    ArrayList<String> big_list = trendEntity.getBigImageList();
                    showBigImage(big_list, position, "image_album");
                }

            }
            );
        }

    }

    @Override
    protected void doRequest() {

        // Requests page mCurrentPage; the callback only queues a message, and all list state
        // changes happen later in handleMessage.
        try {
            FetchDataHelper.post(HttpRequestUrl.getTrendByUid(),
                    HttpRequestBody.getTrendByUid(SystemVal.getUuid(), mCurrentPage), new DataFetcherRunnable.IFetchCallback() {

                @Override
                public void errorMessage(int resultCode, String data) {
                    handler.sendEmptyMessage(requestFriendsTrendslistNull);
                }

                @Override
                public void fetchSuccess(String content) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // Only a string "data" value is treated as encrypted and decoded; any
                        // other type is reported as an empty result.
                        if (jsonObject.get("data") instanceof String) {
                            String decryptData = JSONReadUtils.JsonEnncryptToString(jsonObject);
                            if (decryptData == null) {
                                handler.sendEmptyMessage(requestFriendsTrendslistNull);
                            } else {
                                JSONObject json_decryptData = new JSONObject(decryptData);
                                getFriendTrendByJson(json_decryptData);
                                // An empty trendList is reported with the same code as a failure,
                                // so the Handler handles both alike.
                                if (list_friendsTrend.size() == 0) {
                                    handler.sendEmptyMessage(requestFriendsTrendslistNull);
                                } else {
                                    handler.sendEmptyMessage(requestFriendsTrendsListSuccess);
                                }
                            }
                        } else {
                            handler.sendEmptyMessage(requestFriendsTrendslistNull);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(requestFriendsTrendslistNull);
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException while building the request body is only printed; no message is sent,
            // so the list state stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * The Handler delivers results on the thread whose looper it was created with, so the
     * inherited list methods run there rather than inside the fetch callback.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case requestFriendsTrendsListSuccess:
                    // A successful first page replaces any earlier rows, for example on a refresh;
                    // later pages are appended to them.
                    if (mCurrentPage == 1) {
                        clearBeanList();
                    }
                    if (list_friendsTrend.size() == 0) {
                        switch (mCurrentPage) {
                            case 1:
                                clearBeanList();
                                isLastPage = true;
                                changeRequestStatus(1);
                                break;
                            default:
                                changeRequestStatus(4);
                                break;
                        }
                    } else {
                        // After appending, the counter moves on: a successful page 1 with ten
                        // trends shows those ten and sets mCurrentPage to 2 for the next
                        // doRequest.
                        isLastPage = false;
                        appendData(list_friendsTrend, isLastPage);
                        mCurrentPage++;
                    }
                    break;
                case requestFriendsTrendslistNull:

                    // On page 1 the list is emptied and marked as the last page; on a later page
                    // only the status changes and mCurrentPage stays put, so the next request asks
                    // for the same page again.
                    if (mCurrentPage == 1) {
                        clearBeanList();
                        isLastPage = true;
                        changeRequestStatus(1);
                    } else {
                        changeRequestStatus(4);
                    }

                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Any missing key throws JSONException, which fetchSuccess catches and reports as an empty
     * result, so a single malformed trend discards the whole page.
     */
    private void getFriendTrendByJson(JSONObject json_decryptData) throws JSONException {
        JSONArray trendList = json_decryptData.getJSONArray("trendList");
        totalPage = json_decryptData.getInt("totalPage");
        // A fresh list is built each time rather than appended to, which keeps earlier pages from
        // being re-added by appendData.
        list_friendsTrend = new ArrayList<FriendsTrendEntity>();
        for (int i = 0; i < trendList.length(); i++) {
            FriendsTrendEntity friendsTrend = new FriendsTrendEntity();
            friendsTrend.setTid(trendList.getJSONObject(i).getString("tid"));
            friendsTrend.setContent(trendList.getJSONObject(i).getString("content"));
            friendsTrend.setCommentCount(trendList.getJSONObject(i).getString("commentCount"));
            friendsTrend.setUser(trendList.getJSONObject(i).getString("user"));
            friendsTrend.setIcon(trendList.getJSONObject(i).getString("icon"));
            friendsTrend.setDate(trendList.getJSONObject(i).getString("date"));
            friendsTrend.setLocation(trendList.getJSONObject(i).getString("location"));
            friendsTrend.setImgContentUrl(trendList.getJSONObject(i).getString("imageURL"));
            friendsTrend.setSmallURL(trendList.getJSONObject(i).getString("smallURL"));
            friendsTrend.setMiddleURL(trendList.getJSONObject(i).getString("middleURL"));
            friendsTrend.setMemberNo(trendList.getJSONObject(i).getString("memberNo"));

            // Each element of "images" becomes a FriendTrendImageEntity added to the entity's
            // image list.
            JSONArray array_trendImage = trendList.getJSONObject(i).getJSONArray("images");
            if (array_trendImage != null && array_trendImage.length() > 0) {
                for (int j = 0; j < array_trendImage.length(); j++) {
                    friendsTrend.getImageContentUrls().add(new FriendTrendImageEntity(array_trendImage.getJSONObject(j)));
                }
            }

            JSONArray array_commentList = trendList.getJSONObject(i).getJSONArray("comments");
            if (array_commentList != null && array_commentList.length() > 0) {
                // Walks "comments" from last to first, so the entity's comment list holds them in
                // reverse server order.
                for (int z = array_commentList.length(); z > 0; z--) {
                    friendsTrend.getCommentsList().add(new FriendsTrendCommentEntity(array_commentList.getJSONObject(z - 1)));
                }
                // When comments are present, the server's commentCount is replaced with the number
                // of parsed comments; for three comments the count becomes "3".
                friendsTrend.setCommentCount(friendsTrend.getCommentsList().size() + "");
            }
            list_friendsTrend.add(friendsTrend);
        }

    }

    /**
     *  跳转到动态详情
     */
    void onActivityForDetailTrend(View view) {
        // 将动态信息传递到详情中
        FriendsTrendEntity tagObject = (FriendsTrendEntity) view.getTag();
        Intent intent = new Intent(context, DetailSingleTrend.class);
        Bundle mBundle = new Bundle();
        mBundle.putParcelable(PAR_KEY, tagObject);
        intent.putExtras(mBundle);
        // When the context's class name contains SingleUserEditTrendsActivity, the detail screen
        // is started for a result with request code 2 so that activity can react on return; any
        // other context starts it without a result.
        if(context.getClass().getSimpleName().contains("SingleUserEditTrendsActivity")){
            SingleUserEditTrendsActivity activity_singleuertrend = (SingleUserEditTrendsActivity)context;
            activity_singleuertrend.startActivityForResult(intent,2);
        }else {
            context.startActivity(intent);
        }

    }

    /**
     *  显示大图
     * @param big_list 大图列表，
     * @param position 要显示的起始位置，
     * @param showType 显示类型：单张图或相册
     */

    private void showBigImage(ArrayList<String> big_list, int position, String showType) {
        // The browser receives the full big-image list, the start index and the display type as
        // extras; the same intent serves both single-image and album taps.
        Intent intent = new Intent(context, ImageBrowserActivity.class);
        intent.putExtra("images", big_list);
        intent.putExtra("position", position);
        intent.putExtra("image_type", showType);
        context.startActivity(intent);
    }

    /**
     * Per-row view cache created in initHolder and filled again in setViewContent on each bind.
     */
    public class ViewHolder {
        public String memberNo;
        public String trendId;
        public YdhImageView iv_icon;
        public ImageView tv_icon;
        public TextView tv_user;
        public TextView tv_date;
        public TextView tv_content;
        private MyGridView iv_content;
        private ImageView iv_imageSingle;
        public TextView tv_location;
        public TextView tv_commentCount;
        private LinearLayout feed_item_layout_site;
        public LinearLayout feed_item_layout_comment;
        public FriendsTrendEntity friendsTrend;
    }
}
