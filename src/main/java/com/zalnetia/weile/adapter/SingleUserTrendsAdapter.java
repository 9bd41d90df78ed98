/*
 * Feeds a ListView with one user's trend posts, fetched page by page from the server. doRequest
 * posts the user's uuid and the current page number. The callback rebuilds list_friendsTrend from
 * the response and then sends a message to the handler. handleMessage either appends that list and
 * advances mCurrentPage, or marks the last page. Because list_friendsTrend is written in the
 * callback and read in handleMessage, it must be assigned before the message is sent.
 * setViewContent binds each trend to a recycled row, and taps on a row open the trend detail
 * screen or the image browser.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.zalnetia.weile.activity.SingleUserTrendsActivity;
import com.zalnetia.weile.entity.FriendTrendImageEntity;
import com.zalnetia.weile.entity.FriendsTrendCommentEntity;
import com.zalnetia.weile.entity.FriendsTrendEntity;
import com.zalnetia.weile.net.DataFetcherRunnable;
import com.zalnetia.weile.net.FetchDataHelper;
import com.zalnetia.weile.net.HttpRequestBody;
import com.zalnetia.weile.net.HttpRequestUrl;
import com.zalnetia.weile.net.YdhImageView;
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

/**
 * Rows are built by createItem, their views are looked up once per row in initHolder, and every
 * reuse of a row is rebound through setViewContent.
 */
public class SingleUserTrendsAdapter extends AbsListViewAdapter<FriendsTrendEntity, SingleUserTrendsAdapter.ViewHolder> {

    /**
     * These two message codes are sent by the fetch callback and read only by the handler below.
     */
    private static final int requestFriendsTrendsListSuccess = 0x01;
    private static final int requestFriendsTrendslistNull = 0x02;
    private Context context;

    /**
     * Key under which the tapped trend is put into the Bundle as a Parcelable for
     * DetailSingleTrend.
     */
    public static final String PAR_KEY = "com.yidinghuo.friendtrendentity";
    private String uuid;

    // Pattern matching expression (emoticon) codes in trend content
    private String zhengze = "/f[0-9]{3,}+/";

    private List<FriendsTrendEntity> list_friendsTrend;
    /**
     * Seconds since the epoch, captured once in the constructor, so every row's relative date is
     * measured from when the adapter was created rather than from when the row is drawn.
     */
    private long now;

    /**
     * Page count from the last parsed response; an empty first page forces it back to 1.
     */
    private int totalPage;

    /**
     * A Handler built with the no-argument constructor delivers messages on the looper of the
     * thread that created the adapter. All list updates therefore run in handleMessage, not in the
     * fetch callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Example: page 1 returns 10 trends. Old rows are cleared, the 10 are appended
                // with isLastPage false, and mCurrentPage becomes 2, so the next doRequest asks
                // for page 2.
                case requestFriendsTrendsListSuccess:
                    if (mCurrentPage == 1) {
                        clearBeanList();
                    }
                    // The callback sends the success code only after checking the list is
                    // non-empty, so in practice the else branch handles this code.
                    if (list_friendsTrend.size() == 0) {
                        switch (mCurrentPage) {
                            case 1:
                                mCurrentPage = totalPage = 1;
                                clearBeanList();
                                isLastPage = true;
                                appendData(list_friendsTrend, isLastPage);
                                return;
                            default:
                                changeRequestStatus(4);
                                return;
                        }
                    } else {
                        isLastPage = false;
                        appendData(list_friendsTrend, isLastPage);
                        mCurrentPage++;
                    }
                    break;
                // On the first page, an empty or failed result resets the paging to a single,
                // final page and clears the rows. On later pages the rows already shown are kept
                // and only changeRequestStatus(4) is called.
                case requestFriendsTrendslistNull:
                    if (mCurrentPage == 1) {
                        mCurrentPage = totalPage = 1;
                        clearBeanList();
                        isLastPage = true;
                        appendData(list_friendsTrend, isLastPage);
                    } else {
                        changeRequestStatus(4);
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };
    RelativeLayout rl_bottom;

    public SingleUserTrendsAdapter(Context context, ListView listView, RelativeLayout rl_bottom, String uuid) {
        super(context, listView);
        this.context = context;
        // Dividing by 1000 gives seconds, the same unit that setViewContent passes to
        // DiffUtil.dateDiff alongside each trend's date.
        now = System.currentTimeMillis() / 1000;

        this.rl_bottom = rl_bottom;
        this.uuid = uuid;

    }

    @Override
    protected View createItem() {
        return View.inflate(mContext, R.layout.adapter_single_user_trends, null);
    }

    @Override
    protected ViewHolder initHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tv_icon = (ImageView) convertView.findViewById(R.id.iv_icon_special);
        viewHolder.tv_user = (TextView) convertView.findViewById(R.id.tv_user);
        viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
        viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        viewHolder.iv_content = (MyGridView) convertView.findViewById(R.id.iv_content);
        viewHolder.iv_imageSingle = (ImageView) convertView.findViewById(R.id.iv_imageSingle);

        viewHolder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
        viewHolder.tv_commentCount = (TextView) convertView.findViewById(R.id.tv_commentCount);

        viewHolder.tv_more_mess = (LinearLayout) convertView.findViewById(R.id.feed_item_layout_site);
        viewHolder.feed_item_layout_comment = (LinearLayout) convertView.findViewById(R.id.feed_item_layout_comment);

        return viewHolder;
    }

    @Override
    protected void setViewContent(ViewHolder viewHolder, FriendsTrendEntity bean, int position) {
        final FriendsTrendEntity trend = bean;
        viewHolder.memberNo = trend.getMemberNo();
        viewHolder.trendId = trend.getTid();

        // A new YdhImageView wraps the avatar view on each bind and is given
        // R.drawable.default_male, then loads the trend's icon with rounded corners.
        YdhImageView image = new YdhImageView(viewHolder.tv_icon,R.drawable.default_male);
        viewHolder.tv_user.setText(trend.getUser());

        image.getRoundCornerImage(trend.getIcon());
        // The trend date must be a numeric string, because Long.valueOf throws
        // NumberFormatException for anything else.
        long data = Long.valueOf(trend.getDate());

        viewHolder.tv_date.setText(DiffUtil.dateDiff(now, data, trend.getDate()));

        // Content is turned into a SpannableString by matching zhengze; for example, a code such
        // as /f001/ has three or more digits after /f.
        SpannableString spannableString = ExpressionUtil.getExpressionString(context, trend.getContent(),
                zhengze);
        viewHolder.tv_content.setText(spannableString);

        viewHolder.tv_more_mess.setTag(trend);
        viewHolder.tv_more_mess.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onActivityForDetailTrend(v);
            }
        });

        viewHolder.tv_content.setTag(trend);
        viewHolder.tv_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onActivityForDetailTrend(v);
            }
        });

        viewHolder.tv_location.setText(trend.getLocation());

        viewHolder.tv_commentCount.setText(trend.getCommentCount());
        viewHolder.feed_item_layout_comment.setTag(trend);
        viewHolder.feed_item_layout_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onActivityForDetailTrend(v);
            }
        });

        // Exactly one small image uses the standalone ImageView. Zero images, several images or a
        // null list all go to the grid branch.
        ArrayList<String> dataList = trend.getSmallImageList();
        if ((dataList != null) && (dataList.size() == 1)) {
            viewHolder.iv_content.setVisibility(View.GONE);
            viewHolder.iv_imageSingle.setVisibility(View.VISIBLE);
            YdhImageView ydhSingeImage = new YdhImageView(viewHolder.iv_imageSingle);
            // Once the image is set, its drawable is converted to a bitmap. The bitmap's pixel
            // width and height are passed through ScreenUtil.dip2px to size the view, and FIT_XY
            // stretches the image to fill that box.
            ydhSingeImage.setFinishedHandler(new YdhImageView.OnSetImageFinished() {

                @Override
                public void onSetImageFinished(ImageView iv) {

                    Bitmap bm = ImageUtil.drawable2Bitmap(iv.getDrawable());
                    int dip_x = ScreenUtil.dip2px(bm.getWidth());
                    int dip_y = ScreenUtil.dip2px(bm.getHeight());
                    iv.setLayoutParams(new FrameLayout.LayoutParams(dip_x, dip_y));
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            });
            ydhSingeImage.setImage(dataList.get(0));
            viewHolder.iv_imageSingle.setTag(trend);
            viewHolder.iv_imageSingle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FriendsTrendEntity trendEntity = (FriendsTrendEntity) v.getTag();
                    ArrayList<String> big_list = trendEntity.getBigImageList();

                    // The single image always opens at index 0 of the large image list, in
                    // "image_query" mode.
                    showBigImage(big_list, 0, "image_query");

                }
            });
        } else {
            viewHolder.iv_content.setVisibility(View.VISIBLE);
            viewHolder.iv_imageSingle.setVisibility(View.GONE);
            TrendImageAdapter2 gridImageAdapter = new TrendImageAdapter2(context, dataList);
            // A ColorDrawable of 0 is fully transparent, so pressing a grid cell shows no
            // highlight.
            viewHolder.iv_content.setSelector(new ColorDrawable(0));
            viewHolder.iv_content.setAdapter(gridImageAdapter);

            viewHolder.iv_content.setTag(trend);
            viewHolder.iv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The tag is read from the grid (the parent), not from the cell, and the
                    // tapped cell's position is used as the starting index into the trend's large
                    // image list.
                    FriendsTrendEntity trendEntity = (FriendsTrendEntity) parent.getTag();
                    ArrayList<String> big_list = trendEntity.getBigImageList();

                    showBigImage(big_list, position, "image_album");

                }
            });
        }
    }

    @Override
    protected void doRequest() {

        try {
            FetchDataHelper.post(HttpRequestUrl.getTrendByUid(), HttpRequestBody.getTrendByUid(uuid, mCurrentPage),
                    new DataFetcherRunnable.IFetchCallback() {

                        @Override
                        public void fetchSuccess(String content) {
                            try {

                                JSONObject jsonObject = new JSONObject(content);

                                // A response whose "data" is a String is handed to
                                // JSONReadUtils.JsonEnncryptToString, and a non-null result is
                                // parsed as JSON holding trendList and totalPage. Any other type
                                // of "data" counts as an empty result. A missing "data" key makes
                                // get throw, which is handled in the catch below.
                                if (jsonObject.get("data") instanceof String) {
                                    list_friendsTrend = new ArrayList<FriendsTrendEntity>();
                                    String decryptData = JSONReadUtils.JsonEnncryptToString(jsonObject);
                                    if (decryptData == null) {
                                        handler.sendEmptyMessage(requestFriendsTrendslistNull);
                                    } else {
                                        JSONObject json_decryptData = new JSONObject(decryptData);
                                        getFriendTrendByJson(json_decryptData);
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
                                list_friendsTrend = new ArrayList<FriendsTrendEntity>();
                                handler.sendEmptyMessage(requestFriendsTrendslistNull);
                            }
                        }

                        @Override
                        public void errorMessage(int resultCode, String data) {
                            // A server or network error is treated the same as an empty page.
                            list_friendsTrend = new ArrayList<FriendsTrendEntity>();
                            handler.sendEmptyMessage(requestFriendsTrendslistNull);
                        }
                    });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Every field is read with getString or getJSONArray, which throw if the key is absent. A
     * single incomplete trend therefore aborts the whole page, and the JSONException propagates to
     * fetchSuccess.
     */
    private void getFriendTrendByJson(JSONObject json_decryptData) throws JSONException {
        JSONArray trendList = json_decryptData.getJSONArray("trendList");

        totalPage = json_decryptData.getInt("totalPage");

        // A fresh list is created for each response, so list_friendsTrend holds only the page just
        // parsed.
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


            JSONArray array_trendImage = trendList.getJSONObject(i).getJSONArray("images");
            if (array_trendImage != null && array_trendImage.length() > 0) {

                for (int j = 0; j < array_trendImage.length(); j++) {

                    friendsTrend.getImageContentUrls().add(new FriendTrendImageEntity(array_trendImage.getJSONObject(j)));

                }
            }
            JSONArray array_commentList = trendList.getJSONObject(i).getJSONArray("comments");
            if (array_commentList != null && array_commentList.length() > 0) {

                // Comments are added in reverse order of the response
                for (int z = array_commentList.length(); z > 0; z--) {

                    friendsTrend.getCommentsList().add(new FriendsTrendCommentEntity(array_commentList.getJSONObject(z - 1)));

                }
                // When comments are present, the server's commentCount is replaced by the number
                // of parsed comments, for example "3". Otherwise the server value stays.
                friendsTrend.setCommentCount(friendsTrend.getCommentsList().size() + "");
            }

            list_friendsTrend.add(friendsTrend);
        }
    }

    /**
     * Opens DetailSingleTrend for the trend tagged on the tapped view, which is the content text,
     * the site layout or the comment layout.
     */
    void onActivityForDetailTrend(View view) {
        FriendsTrendEntity tagObject = (FriendsTrendEntity) view.getTag();

        Intent intent = new Intent(context, DetailSingleTrend.class);

        Bundle mBundle = new Bundle();
        mBundle.putParcelable(PAR_KEY, tagObject);
        intent.putExtras(mBundle);
        // The host is detected by the simple name of its class. A SingleUserTrendsActivity host
        // starts the detail screen with request code 2 so it can receive a result. Any other
        // context uses a plain startActivity.
        if (context.getClass().getSimpleName().contains("SingleUserTrendsActivity")) {
            ((SingleUserTrendsActivity) context).startActivityForResult(intent, 2);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * ImageBrowserActivity reads the "images", "position" and "image_type" extras. The type is
     * "image_query" for a single image and "image_album" for the grid.
     */
    private void showBigImage(ArrayList<String> big_list, int position, String showType) {
        Intent intent = new Intent(context, ImageBrowserActivity.class);
        intent.putExtra("images", big_list);
        intent.putExtra("position", position);
        intent.putExtra("image_type", showType);
        context.startActivity(intent);
    }

    /**
     * One holder is created per inflated row in initHolder and reused across binds. memberNo and
     * trendId are overwritten on every bind with the trend currently shown.
     */
    public class ViewHolder {

        public YdhImageView iv_icon;
        /**
         * Holds the avatar ImageView (iv_icon_special) despite the tv_ prefix.
         */
        public ImageView tv_icon;
        public TextView tv_user;
        public TextView tv_date;
        public TextView tv_content;
        /**
         * The grid and the single ImageView are alternatives: setViewContent makes exactly one of
         * them visible on each bind.
         */
        private MyGridView iv_content;
        private ImageView iv_imageSingle;

        public TextView tv_location;
        public TextView tv_commentCount;

        public FriendsTrendEntity friendsTrend;

        public String memberNo;

        public String trendId;

        public LinearLayout feed_item_layout_comment;

        /**
         * Holds the feed_item_layout_site layout; taps on it open the trend detail.
         */
        private LinearLayout tv_more_mess;

    }
}
