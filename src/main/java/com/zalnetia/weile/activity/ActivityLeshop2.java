/*
 * Shows the sellers of one activity in a pull-to-refresh list under a fixed banner image, and
 * opens the activity detail in a web view when the banner is tapped. Paging uses a single
 * pageNumber counter that a pull-up advances before its request and a failed request steps back.
 * Network callbacks only post messages; handleMessage ends the refresh indicator and updates the
 * rows, banner picture and hasNextPage. onCreate reads the activity id and title, builds the views
 * and starts the first load by setting the list refreshing.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ViewHolderListAdapter;
import com.zalnetia.weile.base.BaseWebViewActivity;
import com.zalnetia.weile.entity.leshop.gson.LeShopItemCollectionGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopItemGsonEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.ViewHolder;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.leshop.LeShopItemView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLeshop2 extends BaseActivity implements View.OnClickListener {


    private PullToRefreshListView listView;
    private ViewHolderListAdapter<LeShopItemGsonEntity> adapter;
    private ImageView headerImageView;
    private String imageUrl;
    private List<LeShopItemGsonEntity> sellerList;

    /**
     * Recomputed on every data load; a pull-down leaves it as it is.
     */
    private boolean hasNextPage;
    private String activityId, title;

    /**
     * Codes posted by the request callbacks; the 1111 posted on the last page matches none and
     * only ends the refresh indicator.
     */
    private final int MSG_REQUEST_FAILED = 601;
    private final int MSG_NO_DATA = 602;
    private final int MSG_DATA_LOADED = 603;
    private final int MSG_DETAIL_LOADED = 604;
    private final int MSG_DETAIL_FAILED = 605;

    /**
     * Page being requested, starting at 1; a pull-down resets it and a pull-up increments it
     * before the request is made.
     */
    private int pageNumber = 1;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Called for every message, detail ones included, so any response ends a pending
            // pull-to-refresh.
            listView.onRefreshComplete();
            switch (msg.what) {
                case MSG_REQUEST_FAILED:
                    // Undoes the pull-up's increment so the same page is asked for next time, e.g.
                    // a failed page 3 leaves pageNumber at 2; it never drops below 1.
                    if (pageNumber > 1) {
                        pageNumber--;
                    }
                    loadDataView.closed(LoadDataView.LoadResponse.Success);
                    break;
                case MSG_NO_DATA:
                    // No data leaves the rows and pageNumber as they are.
                    loadDataView.closed(LoadDataView.LoadResponse.Success);
                    break;
                case MSG_DATA_LOADED:
                    LeShopItemCollectionGsonEntity collection = (LeShopItemCollectionGsonEntity) msg.obj;
                    // The banner header is always present here; a response with an image only
                    // replaces its picture.
                    if (collection != null && !TextUtils.isEmpty(collection.getActivityImage())) {
                        imageUrl = collection.getActivityImage();
                        ImageLoaderHelper.displayImage(imageUrl, headerImageView);
                    }
                    //当为第一次的时候，将在展示的全部清除掉
                    if (pageNumber == 1) {
                        sellerList.clear();
                    }

                    // With a missing or empty seller list nothing is appended, and there is no
                    // next page.
                    if(collection!=null&&collection.getSellerList()!=null&&collection.getSellerList().size()>0)
                    {
                        sellerList.addAll(collection.getSellerList());
                        // Whether another page exists is decided by CardPackRequestUtil from the
                        // returned list and a fixed page size of 20.
                        hasNextPage = CardPackRequestUtil.measureHasNextPage(collection.getSellerList(), 20);
                    } else {
                        hasNextPage = false;
                    }

                    // Notified even when nothing was appended, so a cleared page 1 shows as empty.
                    adapter.notifyDataSetChanged();
                    loadDataView.closed(LoadDataView.LoadResponse.Success);
                    break;
                case MSG_DETAIL_LOADED:
                    String detailUrl = (String) msg.obj;
                    // An empty detail string opens nothing and shows no message.
                    if (StringUtils.isNoEmpty(detailUrl)) {
                        Intent detailIntent = new Intent(ActivityLeshop2.this, BaseWebViewActivity.class);
                        detailIntent.putExtra("activityLeShop", "activityLeShop");//告诉WebView是乐商的活动
                        detailIntent.putExtra("title", title);
                        detailIntent.putExtra("htmlData", detailUrl);
                        startActivity(detailIntent);
                    }
                    break;
                case MSG_DETAIL_FAILED:
                    MyToast.showToast(ActivityLeshop2.this, "获取活动详情失败");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Creates sellerList before the adapter that wraps it; the banner is added as a header before
     * setAdapter and stays for the life of the list.
     */
    private void initViews() {
        sellerList = new ArrayList<LeShopItemGsonEntity>();
        if (TextUtils.isEmpty(title)) {
            ((TextView) getViewById(R.id.title_text)).setText("活动");
        } else {
            // Titles over eight characters are cut to seven plus an ellipsis, so a nine-character
            // title shows its first seven and one of exactly eight is shown whole.
            if (title.length() > 8) {
                ((TextView) getViewById(R.id.title_text)).setText(title.substring(0, 7) + "...");
            } else {
                ((TextView) getViewById(R.id.title_text)).setText(title);
            }
        }

        ((ImageButton)getViewById(R.id.title_right_btn)).setImageResource(R.drawable.icon_leyou_search);
        // The right button gets an icon and this listener but is then hidden, and onClick handles
        // only the back button.
        getViewById(R.id.title_right_btn).setOnClickListener(this);
        //修改显示不显示的隐藏
        getViewById(R.id.title_right_btn).setVisibility(View.GONE);
        getViewById(R.id.back_button).setOnClickListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.listview);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts at page 1; hasNextPage stays as it was until the response
                // recomputes it.
                pageNumber = 1;
                requestList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasNextPage) {
                    // Incremented before the request; MSG_REQUEST_FAILED steps it back.
                    pageNumber++;
                    requestList();
                } else {
                    MyToast.showToast(getApplicationContext(), "已经是最后一页了");
                    // Posting the unhandled code 1111 ends the pull-up indicator through
                    // onRefreshComplete in handleMessage.
                    handler.sendEmptyMessageDelayed(1111, 20);
                }
            }
        });
        loadDataView = (LoadDataView) getViewById(R.id.loadDataView);
        // The loading view covers the list until a handler message closes it.
        loadDataView.setLoadSucessView(listView);
        loadDataView.show();

        headerImageView = new ImageView(ctx);
        // 16:9 height with the division done first, e.g. width 720 gives 720 / 16 = 45, times 9 =
        // 405 px.
        int headerHeight = ScreenUtil.getScreenWidth(ctx) / 16 * 9;
        headerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        headerImageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
        headerImageView.setImageResource(R.drawable.non_pic_defaults);
        headerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDetail();
            }
        });

        listView.getRefreshableView().addHeaderView(headerImageView);
        adapter = new ViewHolderListAdapter<LeShopItemGsonEntity>(ctx, sellerList,
                R.layout.adapter_le_shop_list_item) {

            @Override
            public void convert(ViewHolder holder, LeShopItemGsonEntity item) {
               LeShopItemView shopItemView = (LeShopItemView) holder.getConvertView();
                // A null item hides its row instead of being bound.
                if (item != null) {
                    shopItemView.setVisibility(View.VISIBLE);
                    shopItemView.calculateMaxSize(items);
                    shopItemView.bindShopView(item);
                } else {
                    shopItemView.setVisibility(View.GONE);
                }
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Requests pageNumber of the activity's merchants. A decoded string data field is posted as
     * MSG_DATA_LOADED even with no sellers; a null decode or non-string data gives MSG_NO_DATA,
     * and parse errors give MSG_REQUEST_FAILED.
     */
    private void requestList() {
        try {
              // Integer.parseInt throws for a missing or non-numeric activityId; the outer catch
              // only logs it, so no message reaches the handler.
              HttpClient.request(ServiceUrl.getActivityMerchantListUrl(),
                    ApiRequestBuilder.buildNearbyActivityPageRequest(Integer.parseInt(activityId), pageNumber), new HttpCallbacks.ResponseCallback() {

                        @Override
                        public void onFailure(int code, String message) {
                            handler.sendEmptyMessage(MSG_REQUEST_FAILED);
                        }

                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.get("data") instanceof String) {

                                    String responseString = JSONReadUtils.JsonEnncryptToString(jsonObject);
                                    if (responseString == null) {
                                        handler.sendEmptyMessage(MSG_NO_DATA);
                                    } else {
                                        LeShopItemCollectionGsonEntity collection = MyGsonUitl.fromJson(responseString, LeShopItemCollectionGsonEntity.class);
                                        handler.sendMessage(handler.obtainMessage(MSG_DATA_LOADED, collection));
                                    }
                                } else {
                                    handler.sendEmptyMessage(MSG_NO_DATA);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(MSG_REQUEST_FAILED);
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(MSG_REQUEST_FAILED);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the activity detail by activityId; the result returns through the handler as
     * MSG_DETAIL_LOADED or MSG_DETAIL_FAILED.
     */
    private void requestDetail() {
        try {
            HttpClient.request(ServiceUrl.getActivityInforUrl(), ApiRequestBuilder.buildBulletinIdRequest(activityId), new HttpCallbacks.ResponseCallback() {

                @Override
                public void onFailure(int code, String message) {
                    handler.sendEmptyMessage(MSG_DETAIL_FAILED);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        // The detail is the mobileNote string under data. A missing field is
                        // caught below and reported as a failure.
                        JSONObject activity = new JSONObject(response).getJSONObject("data");
                        String detailUrl = activity.getString("mobileNote");
                        handler.sendMessage(handler.obtainMessage(MSG_DETAIL_LOADED, detailUrl));
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MSG_DETAIL_FAILED);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leshop);

        // Either extra may be missing; a null title shows the default label, while a missing
        // activityId stops every list request from being built.
        activityId = getIntent().getStringExtra("activityId");
        title = getIntent().getStringExtra("title");
        
        initViews();
        // Enters the refreshing state, which calls the pull-down listener and loads page 1, so it
        // needs the listener installed in initViews.
        listView.setRefreshing(false);
    }

}
