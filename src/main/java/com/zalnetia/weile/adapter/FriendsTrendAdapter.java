/*
 * Shows a paged list of friends' posts. Each page is posted to the server, and a string data field
 * in the reply is turned into JSON by JSONReadUtils. That JSON is parsed into FriendsTrendEntity
 * objects and handed to a Handler, which appends them through the base list adapter and advances
 * the page counter. The parsed page passes from the network callback to the handler through the
 * shared list_friendsTrend field, which each parse replaces. The first page is cached, and the
 * constructor replays that cache so rows appear before any request. Each row shows the avatar,
 * relative time, text with expression tokens, location, comment count and either one sized image
 * or a grid, and taps open profile, detail or image browser screens.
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
import com.zalnetia.weile.activity.FriendCircle_Find_Trend;
import com.zalnetia.weile.activity.ImageBrowserActivity;
import com.zalnetia.weile.activity.SingleUserEditTrendsActivity;
import com.zalnetia.weile.activity.SingleUserTrendsActivity;
import com.zalnetia.weile.cache.CacheEntity;
import com.zalnetia.weile.cache.CacheType;
import com.zalnetia.weile.cache.WeiLeCacheManager;
import com.zalnetia.weile.entity.FriendTrendImageEntity;
import com.zalnetia.weile.entity.FriendsTrendCommentEntity;
import com.zalnetia.weile.entity.FriendsTrendEntity;
import com.zalnetia.weile.net.DataFetcherRunnable;
import com.zalnetia.weile.net.FetchDataHelper;
import com.zalnetia.weile.net.HttpRequestBody;
import com.zalnetia.weile.net.HttpRequestUrl;
import com.zalnetia.weile.net.YdhImageView;
import com.zalnetia.weile.system.SystemVal;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.ExpressionUtil;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.XmppConnectionManager;
import com.zalnetia.weile.utils.system.DiffUtil;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.FriendsTrendsListView;
import com.zalnetia.weile.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The second type parameter ties rows to ViewHolder, which initHolder fills once per inflated row
 * and setViewContent refills on every bind.
 */
public class FriendsTrendAdapter extends AbsListViewAdapter<FriendsTrendEntity, FriendsTrendAdapter.ViewHolder> {
    /**
     * Message codes for the handler: 1 means a non-empty page now sits in list_friendsTrend; 2
     * covers an error reply, a non-string data field, a null conversion result, an empty list or
     * malformed JSON.
     */
    private static final int requestFriendsTrendsListSuccess = 1;
    private static final int requestFriendsTrendslistNull = 2;
    /**
     * Bundle key under which onActivityForDetailTrend passes the tapped post as a Parcelable to
     * the detail screen.
     */
    public static final String PAR_KEY = "com.yidinghuo.friendtrendentity";
    /**
     * Most recently parsed page, replaced wholesale by getFriendTrendByJson; the handler appends
     * whatever it holds when the message is processed.
     */
    private List<FriendsTrendEntity> list_friendsTrend;

    /**
     * Matches tokens made of a slash, the letter f, at least three digits and a slash, such as
     * /f012/; /f12/ has too few digits and does not match.
     */
    private String zhengze = "/f[0-9]{3,}+/";
    private Context context;
    private FriendsTrendsListView listView;
    /**
     * Creation time in seconds, taken once; every row's relative date is measured against it, so
     * the text does not advance while the adapter lives.
     */
    private long now;

    private FriendsTrendCommentEntity currentClickTrendCommentEntity;

    RelativeLayout rl_bottom;

    /**
     * Created without a Looper argument, so it is bound to the thread that built the adapter, and
     * messages sent from the network callback are processed there, where the list is changed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case requestFriendsTrendsListSuccess:
                    // A first page replaces what is shown, including rows the constructor restored
                    // from the cache.
                    if (mCurrentPage == 1) {
                        clearBeanList();
                    }
                    // doRequest only sends the success code for a non-empty list, so this branch
                    // is a guard; status 1 is used for an empty first page and 4 for a later one.
                    if (list_friendsTrend.size() == 0) {
                        switch (mCurrentPage) {
                            case 1:
                                changeRequestStatus(1);
                                break;
                            default:
                                changeRequestStatus(4);
                                break;
                        }
                    } else {
                        // The page counter moves on only after data is appended, so after page 1
                        // succeeds mCurrentPage is 2 and the next doRequest posts page 2.
                        isLastPage = false;
                        appendData(list_friendsTrend, isLastPage);
                        mCurrentPage++;
                    }
                    break;
                case requestFriendsTrendslistNull:
                    // A failure on the first page empties the list, so cached rows disappear; on
                    // later pages the rows already loaded stay.
                    if (mCurrentPage == 1) {
                        clearBeanList();
                        changeRequestStatus(1);
                    } else {
                        changeRequestStatus(4);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public class ViewHolder {
        public TextView tv_user;
        public FriendsTrendEntity friendsTrend;
        public YdhImageView iv_icon;
        public ImageView tv_icon;
        public TextView tv_date;
        public TextView tv_content;
        public TextView tv_location;
        public TextView tv_commentCount;
        public String memberNo;
        public String trendId;
        private MyGridView iv_content;
        public LinearLayout feed_item_layout_comment;
        private ImageView iv_imageSingle;//只有一张图片时使用
        private LinearLayout tv_more_mess; //用户说说内容下的布局，包含 测试 和 所在区域
    }


    /**
     * The ListView passed in must be a FriendsTrendsListView, because it is cast when stored.
     */
    public FriendsTrendAdapter(Context context, ListView listView, RelativeLayout rl_bottom) {
        super(context, listView);
        this.context = context;
        this.listView = (FriendsTrendsListView) listView;
        now = System.currentTimeMillis() / 1000;
        this.rl_bottom = rl_bottom;
        mLoadView.loadText = context.getResources().getString(R.string.loadString);

        // A cached first page is shown at once; a parse failure is printed and the adapter starts
        // empty until doRequest returns.
        CacheEntity entity = WeiLeCacheManager.getInstance().findCache(CacheType.UserFirendTrends);
        if ((entity != null) && (entity.getContent() != null)) {
            try {
                JSONObject json_decryptData = new JSONObject(entity.getContent());
                getFriendTrendByJson(json_decryptData);
                appendData(list_friendsTrend, isLastPage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected View createItem() {
        // Inflated without a parent, so the row's root layout params from XML are not resolved
        // against the list.
        return View.inflate(mContext, R.layout.adapter_friends_trend, null);

    }

    @Override
    protected ViewHolder initHolder(View convertView) {
        // Looks up each child once per inflated row, so setViewContent can rebind recycled rows
        // without repeated findViewById calls.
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
    protected void setViewContent(ViewHolder viewHolder, final FriendsTrendEntity friendsTrend, int position) {
        // Rows are recycled, so every text, tag, listener and visibility below is set on each
        // bind; leaving one out would show the previous post's state.
        viewHolder.memberNo = friendsTrend.getMemberNo();
        viewHolder.trendId = friendsTrend.getTid();


        final YdhImageView image = new YdhImageView(viewHolder.tv_icon, R.drawable.default_male);  //iv_icon 以 tv_icon来代替
        viewHolder.tv_user.setText(friendsTrend.getUser());
        image.getRoundCornerImage(friendsTrend.getIcon());

        // The listener reads the post from the tag at click time.
        viewHolder.tv_icon.setTag(friendsTrend);
        viewHolder.tv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendsTrendEntity tagObject = (FriendsTrendEntity) v.getTag();
                Intent intent = new Intent(context, SingleUserTrendsActivity.class);
                String uid = tagObject.getMemberNo();
                // Tapping one's own avatar, where memberNo equals SystemVal's uuid, opens the edit
                // screen; any other member opens their post list, identified by memberNo joined
                // with the server realm name, plus their icon and name.
                if (uid != null && uid.equals(SystemVal.getUuid())) {
                    Intent editIntent = new Intent(mContext, SingleUserEditTrendsActivity.class);
                    mContext.startActivity(editIntent);
                } else {
                    String icon=tagObject.getIcon();
                    String userName=tagObject.getUser();
                    intent.putExtra("userDomain_id", uid + XmppConnectionManager.getServerRealmName());
                    intent.putExtra("user_headimage",icon);
                    intent.putExtra("user_name", userName);
                    context.startActivity(intent);
                }
            }
        });

        // The date string is parsed as a number and compared with now, which is in seconds; a
        // non-numeric value makes Long.valueOf throw NumberFormatException during binding.
        long data = Long.valueOf(friendsTrend.getDate());
        viewHolder.tv_date.setText(DiffUtil.dateDiff(now, data, friendsTrend.getDate()));

        // Styling is driven by the zhengze pattern.
        SpannableString spannableString = ExpressionUtil.getExpressionString(context, friendsTrend.getContent(), zhengze);
        viewHolder.tv_content.setText(spannableString);

        // The extra-info row, the text and the comment row all open the same detail screen through
        // onActivityForDetailTrend, each carrying the post in its tag.
        viewHolder.tv_more_mess.setTag(friendsTrend);
        viewHolder.tv_more_mess.setOnClickListener(new View.OnClickListener() {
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
        // commentCount is a string; getFriendTrendByJson may have replaced it with the number of
        // parsed comments.
        viewHolder.tv_commentCount.setText(friendsTrend.getCommentCount());

        viewHolder.feed_item_layout_comment.setTag(friendsTrend);
        viewHolder.feed_item_layout_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActivityForDetailTrend(view);
            }
        });


        //  发送的一张图片
        final ArrayList<String> dataList = friendsTrend.getSmallImageList();
        friendsTrend.getMiddleImageList();
        // Exactly one small image uses the single ImageView sized to the picture; zero, several or
        // a null list go to the grid, whose adapter receives the list as is.
        if (dataList != null && dataList.size() == 1) {
            viewHolder.iv_content.setVisibility(View.GONE);
            viewHolder.iv_imageSingle.setVisibility(View.VISIBLE);
            final YdhImageView ydhSingeImage = new YdhImageView(viewHolder.iv_imageSingle);
            ydhSingeImage.setFinishedHandler(new YdhImageView.OnSetImageFinished() {
                @Override
                public void onSetImageFinished(ImageView iv) {
                    //设置imageview的宽高
                    Bitmap bm = ImageUtil.drawable2Bitmap(iv.getDrawable());
                    // Runs once the bitmap is set: the view is sized from the bitmap's width and
                    // height through ScreenUtil.dip2px, and FrameLayout params are used, which
                    // assumes the single image sits in a FrameLayout.
                    int dip_x = ScreenUtil.dip2px(bm.getWidth());
                    int dip_y = ScreenUtil.dip2px(bm.getHeight());
                    iv.setLayoutParams(new FrameLayout.LayoutParams(dip_x, dip_y));
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            });
            ydhSingeImage.setImage(dataList.get(0));

            viewHolder.iv_imageSingle.setTag(friendsTrend);
            viewHolder.iv_imageSingle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The browser gets the large-image list with position 0 and type image_query
                    // here, while the grid passes the tapped position and image_album.
                    FriendsTrendEntity trendEntity = (FriendsTrendEntity) view.getTag();
                    ArrayList<String> big_list = trendEntity.getBigImageList();
                    Intent intent=new Intent(context,ImageBrowserActivity.class);
                    intent.putExtra("images", big_list);
                    intent.putExtra("position", 0);
                    intent.putExtra("image_type", "image_query");
                    context.startActivity(intent);
                }
            });

        } else { //动态  一张以上的图片
            viewHolder.iv_imageSingle.setVisibility(View.GONE);
            viewHolder.iv_content.setVisibility(View.VISIBLE);

            // A new grid adapter is made on every bind; the transparent selector hides the grid's
            // press highlight.
            TrendImageAdapter2 gridImageAdapter = new TrendImageAdapter2(context, dataList);
            viewHolder.iv_content.setSelector(new ColorDrawable(Color.TRANSPARENT));
            viewHolder.iv_content.setAdapter(gridImageAdapter);
            viewHolder.iv_content.setTag(friendsTrend);
            viewHolder.iv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // parent is the grid, whose tag holds the post; position is the tapped cell's
                    // index, passed on unchanged.
                    FriendsTrendEntity trendEntity = (FriendsTrendEntity) parent.getTag();
                    ArrayList<String> big_list = trendEntity.getBigImageList();
                    Intent intent=new Intent(context,ImageBrowserActivity.class);
                    intent.putExtra("images", big_list);
                    intent.putExtra("position", position);
                    intent.putExtra("image_type", "image_album");
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void doRequest() {
        try {
            // Posts the page number held in mCurrentPage; every outcome of the callback ends in a
            // handler message, but a JSONException while building the request body is only printed
            // and sends none.
            FetchDataHelper.post(HttpRequestUrl.getFriendsTrendUrl(), HttpRequestBody.requestFriendsTrend(mCurrentPage), new DataFetcherRunnable.IFetchCallback() {
                @Override
                public void errorMessage(int resultCode, String errorMsg) {
                    handler.sendEmptyMessage(requestFriendsTrendslistNull);
                }

                @Override
                public void fetchSuccess(String content) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // A string data field is converted by JSONReadUtils; a null result, like a
                        // non-string field, counts as no data.
                        if (jsonObject.get("data") instanceof String) {
                            String decryptData = JSONReadUtils.JsonEnncryptToString(jsonObject);
                            if (decryptData == null) {
                                handler.sendEmptyMessage(requestFriendsTrendslistNull);
                            } else {
                                JSONObject json_decryptData = new JSONObject(decryptData);
                                getFriendTrendByJson(json_decryptData);
                                if (list_friendsTrend.size() == 0) {
                                    handler.sendEmptyMessage(requestFriendsTrendslistNull);
                                } else {
                                    // Only the first page is cached, as the converted JSON string
                                    // with the current time, so the constructor can replay it on
                                    // the next start.
                                    if (mCurrentPage == 1) {
                                        CacheEntity entity = new CacheEntity();
                                        entity.setType(CacheType.UserFirendTrends);
                                        entity.setContent(decryptData);
                                        entity.setTime(""+ DateUtil.getCurrentTimeForLong());

                                        WeiLeCacheManager.getInstance().addCache(entity);
                                    }
                                    handler.sendEmptyMessage(requestFriendsTrendsListSuccess);
                                }
                            }

                        } else {
                            handler.sendEmptyMessage(requestFriendsTrendslistNull);

                        }
                    } catch (JSONException e) {
                        // A malformed reply is reported the same way as an empty list.
                        e.printStackTrace();
                        handler.sendEmptyMessage(requestFriendsTrendslistNull);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getFriendTrendByJson(JSONObject json_decryptData) throws JSONException {
        // A missing key makes getString or getJSONArray throw JSONException and abort the page; if
        // trendList itself is missing the previous list stays, but a failure inside the loop
        // leaves list_friendsTrend holding only the posts read so far.
        JSONArray trendList = json_decryptData.getJSONArray("trendList");

        list_friendsTrend = new ArrayList<>();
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
                // Comments are added from the last JSON entry to the first, so for three comments
                // the indices read are 2, 1, 0 and the list runs in reverse of the reply's order.
                for (int z = array_commentList.length(); z > 0; z--) {
                    friendsTrend.getCommentsList().add(new FriendsTrendCommentEntity(array_commentList.getJSONObject(z - 1)));
                }
                // The server's commentCount is overwritten with the size of the comments list
                // whenever at least one comment came back; with none, the server's value stays.
                friendsTrend.setCommentCount("" + friendsTrend.getCommentsList().size());
            }

            list_friendsTrend.add(friendsTrend);
        }
    }

    void onActivityForDetailTrend(View view) {
        // Each caller puts the post in the view's tag before wiring this handler.
        FriendsTrendEntity tagObject = (FriendsTrendEntity) view.getTag();
        Intent intent = new Intent(context, DetailSingleTrend.class);
        Bundle mBundle = new Bundle();
        mBundle.putParcelable(PAR_KEY, tagObject);
        intent.putExtras(mBundle);
        // A host whose class name contains FriendsTrendsActivity starts the detail screen for
        // result with request code 2 through the FriendCircle_Find_Trend type, so the reply
        // reaches that activity's onActivityResult; other contexts start it without expecting a
        // result.
        if (context.getClass().getSimpleName().contains("FriendsTrendsActivity")) {
            ((FriendCircle_Find_Trend) context).startActivityForResult(intent, 2);
        } else {
            context.startActivity(intent);
        }
    }

}
