/*
 * Shows the sellers taking part in one activity as a pull-to-refresh list with an optional banner
 * image header, and opens the activity's detail in a web view when the banner is tapped. onCreate
 * reads the activity id and title from the intent, builds the views, fills the search parameters
 * and then starts the first load by putting the list into its refreshing state. Network callbacks
 * only post messages to the handler, and all list, header and paging changes happen in
 * handleMessage. Paging uses two counters in the search entity: the page being requested and the
 * last page committed by a load, which the next pull-up builds on.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.adapter.ViewHolderListAdapter;
import com.zalnetia.weile.base.BaseWebViewActivity;
import com.zalnetia.weile.entity.leshop.LeShopSearchEntity;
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
import com.zalnetia.weile.utils.UserCityCacher;
import com.zalnetia.weile.utils.ViewHolder;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.leshop.LeShopItemView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLeshop extends BaseActivity implements View.OnClickListener {

    /**
     * Request parameters plus paging state: tempPage is the page asked for, currentPage the last
     * page committed by a load. It is created in initSearchParams, so it is null until then.
     */
    private LeShopSearchEntity searchParams;

    private PullToRefreshListView listView;
    private ViewHolderListAdapter<LeShopItemGsonEntity> adapter;
    private ImageView headerImageView;
    private String activityImageUrl;
    /**
     * sellerList is the list handed to the adapter, so it is only cleared and appended, never
     * replaced; pendingSellers holds the sellers of the latest response while they are merged.
     */
    private List<LeShopItemGsonEntity> sellerList, pendingSellers;

    /**
     * Recomputed on each data load; a pull-down resets it to true so paging can start over.
     */
    private boolean hasNextPage;
    private String activityId,title;

    /**
     * Banner height in pixels, set in initViews and also subtracted in createEmptyView.
     */
    private int headerHeight;

    /**
     * The placeholder shown as a header while page 1 is empty, or null.
     */
    private View emptyView;

    /**
     * Codes posted by the request callbacks; any other code, such as the 1111 sent on the last
     * page, only ends the refresh indicator.
     */
    private final int MSG_REQUEST_FAILED = 601;
    private final int MSG_NO_DATA = 602;
    private final int MSG_DATA_LOADED = 603;
    private final int MSG_DETAIL_LOADED = 604;
    private final int MSG_DETAIL_FAILED = 605;

    /**
     * Built on the thread that creates the activity, so handleMessage runs there and the network
     * callbacks hand results to it instead of touching views themselves.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, detail ones included, so each response ends a pending
            // pull-to-refresh.
            listView.onRefreshComplete();
            switch (msg.what) {
                case MSG_REQUEST_FAILED:
                    // A failed request closes the loading view and leaves the list as it was.
                    loadDataView.closed(LoadDataView.LoadResponse.Success);
                    break;
                case MSG_NO_DATA:
                    // Only an empty first page swaps the list for the placeholder; an empty later
                    // page leaves the rows, hasNextPage and currentPage untouched, so the next
                    // pull-up asks for the same page again.
                    if (searchParams.getTempPage() == 1) {
                        sellerList.clear();
                        adapter.notifyDataSetChanged();
                        // The emptyView check keeps several empty first pages in a row from adding
                        // a second placeholder.
                        if (emptyView == null) {
                            emptyView = createEmptyView();
                            listView.getRefreshableView().addHeaderView(emptyView);
                        }
                    }
                    loadDataView.closed(LoadDataView.LoadResponse.Success);
                    break;
                case MSG_DATA_LOADED:
                    LeShopItemCollectionGsonEntity collection = (LeShopItemCollectionGsonEntity) msg.obj;
                    // The placeholder of an earlier empty page goes before the banner is checked.
                    if (emptyView != null) {
                        listView.getRefreshableView().removeHeaderView(emptyView);
                        emptyView = null;
                    }
                    // A response without an activity image leaves the banner as it was, shown or
                    // not.
                    if (!TextUtils.isEmpty(collection.getActivityImage())) {
                        //如果头部不存在，就添加一个头部
                        if (listView.getRefreshableView().getHeaderViewsCount() == 1) {
                            // The banner is added only while the list holds exactly one header
                            // view, so repeated loads do not stack it; its picture is reloaded on
                            // every load that names an image.
                            listView.getRefreshableView().addHeaderView(headerImageView);
                        }
                        activityImageUrl = collection.getActivityImage();
                        ImageLoaderHelper.displayImage(activityImageUrl, headerImageView);
                    }
                    // A null seller list becomes an empty one so the merge below needs no null
                    // checks.
                    pendingSellers = collection.getSellerList();
                    if (pendingSellers == null) {
                        pendingSellers = new ArrayList<LeShopItemGsonEntity>();
                    }
                    //当为第一次的时候，将在展示的全部清除掉
                    if (searchParams.getTempPage() == 1) {
                        if (pendingSellers != null) {
                            sellerList.clear();
                        }
                    }
                    //都到了第二页的时候

                    if (searchParams.getTempPage() > 1) {

                        // A later page without sellers ends paging; one with sellers is committed
                        // by copying tempPage into currentPage.
                        if (pendingSellers == null || pendingSellers.size() == 0) {
                            hasNextPage = false;
                            MyToast.showToast(getApplicationContext(), "已经是最后一页了");
                        } else {
                            //否则重新赋值
                            searchParams.setCurrentPage(searchParams.getTempPage());
                        }
                    }else{
                        // The first page is committed whatever it holds, e.g. tempPage 1 gives
                        // currentPage 1.
                        searchParams.setCurrentPage(searchParams.getTempPage());
                    }
                    // Runs after any page-1 clear above, so page 1 replaces the rows and later
                    // pages extend them, e.g. 20 shown plus 20 new gives 40.
                    sellerList.addAll(pendingSellers);
                    pendingSellers.clear();
                    //如果在刷新过程中无数据的话
                    if (sellerList.size() == 0) {
                        // Fewer than three header views is read as no placeholder yet, so at most
                        // one is added here; this placeholder is not kept in emptyView.
                        if (listView.getRefreshableView().getHeaderViewsCount() < 3) {
                            listView.getRefreshableView().addHeaderView(createEmptyView());
                        }
                    } else {  //如果列表中有数据
                        // More than two header views is read as a placeholder being present, and
                        // the view at the last header position is removed before the new rows
                        // show.
                        if (listView.getRefreshableView().getHeaderViewsCount() > 2) {
                            //就移除这个添加进去的空白布局
                            listView.getRefreshableView().removeViewAt(listView.getRefreshableView().getHeaderViewsCount() - 1);
                        }
                        // Whether another page exists is decided by CardPackRequestUtil from the
                        // seller list and the page size held in searchParams.
                        hasNextPage = CardPackRequestUtil.measureHasNextPage(collection.getSellerList(),searchParams.getPageSize());
                        adapter.notifyDataSetChanged();
                    }
                    loadDataView.closed(LoadDataView.LoadResponse.Success);
                    break;
                case MSG_DETAIL_LOADED:
                    String detailUrl = (String) msg.obj;
                    // An empty detail string opens nothing and shows no message.
                    if (StringUtils.isNoEmpty(detailUrl)) {
                        Intent detailIntent = new Intent(ActivityLeshop.this,BaseWebViewActivity.class);
                        detailIntent.putExtra("activityLeShop","activityLeShop");//告诉WebView是乐商的活动
                        detailIntent.putExtra("title", title);
                        detailIntent.putExtra("htmlData", detailUrl);
                        startActivity(detailIntent);
                    }
                    break;
                case MSG_DETAIL_FAILED:
                    MyToast.showToast(ActivityLeshop.this, "获取活动详情失败");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds the placeholder row sized to fill the screen below the banner: screen height minus
     * headerHeight minus 70dp. On a 1080x1920 screen headerHeight is 603, and if dip2px(70) gives
     * 210 the row is 1920 - 603 - 210 = 1107 px tall. It reads headerHeight, so it needs initViews
     * to have run.
     */
    private View createEmptyView() {
        TextView tvEmpty = new TextView(ctx);
        tvEmpty.setText("当前地区暂无活动商品");
        tvEmpty.setTextColor(getResources().getColor(R.color.lightgray));
        // The size is in pixels after converting 10dp, so it follows screen density but not the
        // system font scale.
        tvEmpty.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dip2px(10));
        tvEmpty.setGravity(Gravity.CENTER);
        int height = ScreenUtil.getScreenHeight(ctx) - headerHeight - ScreenUtil.dip2px(70);
        tvEmpty.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        return tvEmpty;
    }

    /**
     * Creates sellerList before the adapter that wraps it, then the title bar, loading view,
     * refresh listener, banner and adapter; the banner is only built here and joins the list when
     * a load brings an image.
     */
    private void initViews() {
        sellerList = new ArrayList<LeShopItemGsonEntity>();
        TextView titleTextView = (TextView)getViewById(R.id.title_text);
        if(TextUtils.isEmpty(title)){
            titleTextView.setText("活动");
        }else{
            // The title gets the screen width minus 55dp on each side, e.g. 1080 px where 55dp is
            // 165 px leaves 750 px.
            int textWidth = ScreenUtil.getScreenWidth(ctx) - ScreenUtil.dip2px(55) * 2;
            RelativeLayout.LayoutParams text_param = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
            text_param.width = textWidth;
            titleTextView.setText(title);
        }

        ((ImageButton)getViewById(R.id.title_right_btn)).setImageResource(R.drawable.icon_leyou_search);
        // The right button gets an icon and this listener but is then hidden, and onClick handles
        // only the back button.
        getViewById(R.id.title_right_btn).setOnClickListener(this);
        //修改显示不显示的隐藏
        getViewById(R.id.title_right_btn).setVisibility(View.GONE);
        getViewById(R.id.back_button).setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        loadDataView = (LoadDataView) getViewById(R.id.loadDataView);
        // The loading view covers the list until a handler message closes it.
        loadDataView.setLoadSucessView(listView);
        loadDataView.show();

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts paging: page 1 is both requested and committed before the
                // response, and paging is enabled again.
                hasNextPage = true;
                searchParams.setTempPage(1);
                searchParams.setCurrentPage(searchParams.getTempPage());
                requestList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasNextPage) {
                    // The next page follows the last committed page, not the last requested one,
                    // so a page that failed or came back empty is asked for again.
                    searchParams.setTempPage(searchParams.getCurrentPage() + 1);
                    requestList();
                } else {
                    MyToast.showToast(getApplicationContext(), "已经是最后一页了");
                    // Code 1111 matches no case, so posting it only ends the pull-up indicator
                    // through the onRefreshComplete call in handleMessage.
                    handler.sendEmptyMessageDelayed(1111, 20);
                }
            }
        });

        headerImageView = new ImageView(ctx);
        // 16:9 height with the division done first, e.g. 1080 / 16 = 67, times 9 = 603 px.
        headerHeight = ScreenUtil.getScreenWidth(ctx) / 16 * 9;
        headerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        headerImageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
        headerImageView.setImageResource(R.drawable.non_pic_defaults);
        headerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends a new detail request.
                requestDetail();
            }
        });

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
     * Copies the activity id and the cached city and location into the request; it must run before
     * the first load because the pull-down listener uses searchParams.
     */
    private void initSearchParams() {
        searchParams = new LeShopSearchEntity();
        searchParams.setActivityId(activityId);

        searchParams.setCityId(UserCityCacher.getCityCacher().getCityId());
        searchParams.setLat(LocationHelper.getLatitude());
        searchParams.setLng(LocationHelper.getLongitude());
    }

    /**
     * Posts searchParams to the merchant list service; the callback turns the response into
     * exactly one handler message.
     */
    private void requestList() {
        try {
            HttpClient.request(ServiceUrl.getMerchantListUrl(),
                    ApiRequestBuilder.buildLeShopSearchRequest(searchParams), new HttpCallbacks.ResponseCallback() {

                        @Override
                        public void onFailure(int code, String message) {
                            handler.sendEmptyMessage(MSG_REQUEST_FAILED);
                        }

                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Data that is not a string counts as no data; a missing data key
                                // throws and is reported as a failure.
                                if (jsonObject.get("data") instanceof String) {

                                    String responseString = JSONReadUtils.JsonEnncryptToString(jsonObject);
                                    if (responseString == null) {
                                        handler.sendEmptyMessage(MSG_NO_DATA);
                                    } else {
                                        LeShopItemCollectionGsonEntity collection = MyGsonUitl.fromJson(responseString, LeShopItemCollectionGsonEntity.class);
                                        // Empty seller lists become MSG_NO_DATA here, so the
                                        // handler's data branch only sees responses that carry
                                        // sellers.
                                        if(collection.getSellerList() == null || collection.getSellerList().size()==0){
                                            handler.sendEmptyMessage(MSG_NO_DATA);
                                        }else{
                                           handler.sendMessage(handler.obtainMessage(MSG_DATA_LOADED, collection));
                                        }
                                    }
                                } else {
                                    handler.sendEmptyMessage(MSG_NO_DATA);
                                }
                            } catch (JSONException e) {
                                // A parse error is reported as a failed request, which ends the
                                // refresh indicator for this request.
                                e.printStackTrace();
                                handler.sendEmptyMessage(MSG_REQUEST_FAILED);
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(MSG_REQUEST_FAILED);
                            }
                        }
                    });
        } catch (JSONException e) {
            // A request that cannot be built is only logged; nothing is posted to the handler for
            // it.
            e.printStackTrace();
        }
    }

    /**
     * Fetches the activity detail by activityId; success and failure both return through the
     * handler, which opens the web view or shows a toast.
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
                        // The detail is the mobileNote string under data, passed on as htmlData. A
                        // missing field is caught below and reported as a failure.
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
        // Either extra may be missing; a null title falls back to a default label in initViews.
        activityId = getIntent().getStringExtra("activityId");
        title = getIntent().getStringExtra("title");
        // Both init calls must precede setRefreshing: initViews creates listView and its listener,
        // and the listener reads the searchParams that initSearchParams builds.
        initViews();
        initSearchParams();
        // setRefreshing enters the library's refreshing state and calls the pull-down listener,
        // which makes the first page-1 request; false skips the scroll animation.
        listView.setRefreshing(false);
    }

}
