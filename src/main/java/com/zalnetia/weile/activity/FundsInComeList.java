/*
 * Shows a paged list of income records in an expandable list with pull-to-refresh. onCreate builds
 * the views and asks for page 1. Pulling the header reloads from page 1, and pulling the footer
 * asks for the next page. Each network callback turns its outcome into a numbered message, and the
 * handler then updates the list, the loading view and the page counter on the thread that owns the
 * views. The page number and the last-page flag are shared by the pull listeners and the handler,
 * which roll them back or set them as results arrive.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.IncomeListAdapter;
import com.zalnetia.weile.entity.InComeListEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.NetClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.MyExpandableListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundsInComeList extends BaseActivity {

    private MyExpandableListView incomeListView;

    private ImageButton backButton;

    private ArrayList<InComeListEntity> incomeList;

    private IncomeListAdapter adapter;

    private PullToRefresh pullToRefresh;

    private LinearLayout innerLayout;

    private ScrollView scrollView;

    /**
     * Sent with every page request; it is set to 0 in initViews and not changed anywhere else in
     * this class.
     */
    private int fundType;

    /**
     * Set when a page after the first comes back empty; it blocks footer loads until a header
     * refresh clears it.
     */
    private boolean lastPageReached = false;

    /**
     * 1-based page of the request in flight or last loaded; the handler reads it to choose between
     * replacing and appending rows.
     */
    private int page = 1;

    private LoadDataView loadDataView;

    /**
     * Message codes: 1 carries a non-empty page of entities, 2 is a JSON parse error, 3 a
     * connection error, 4 an empty or non-string result, 5 a failed request. Created as a field,
     * the no-argument Handler binds to the looper of the thread building the activity, so
     * handleMessage can touch the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Stop the pull indicator for every outcome, so a failed or empty load does not leave
            // it running.
            pullToRefresh.finshRefresh();
            switch (msg.what) {
                case 1:
                    loadDataView.closed(LoadDataView.LoadResponse.Success);
                    // Page 1 means a first load or a header refresh, so the old rows are dropped
                    // and the new page replaces them.
                    if (page == 1) {
                        incomeList.clear();
                    }
                    @SuppressWarnings("unchecked") ArrayList<InComeListEntity> list = (ArrayList<InComeListEntity>) msg.obj;
                    if (list.size() == 0) {
                        switch (page) {
                            case 1:
                                break;
                            default:
                                lastPageReached = true;
                                break;
                        }
                    } else {
                        incomeList.addAll(list);
                        adapter.setData(incomeList);
                        // Expand every group after new data so all records show without tapping;
                        // the group count can grow with each appended page.
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            incomeListView.expandGroup(i);
                        }
                    }
                    break;
                case 2:
                    Toast.makeText(FundsInComeList.this, "解析出错", Toast.LENGTH_SHORT).show();
                    // Roll back the failed page so the next footer pull asks for it again: if page
                    // 3 fails, page becomes 2 and the next pull raises it to 3. Page never drops
                    // below 1.
                    if (page > 1) {
                        page--;
                    }
                    break;
                case 3:
                    Toast.makeText(FundsInComeList.this, "连接过程出错", Toast.LENGTH_SHORT).show();
                    if (page > 1) {
                        page--;
                    }
                    break;
                case 4:
                    // An empty first page shows the no-data state, while an empty later page marks
                    // the end of the list.
                    if (page == 1) {
                        loadDataView.closed(LoadDataView.LoadResponse.NoData);
                    }
                    if (page != 1) {
                        lastPageReached = true;
                    }
                    break;
                case 5:
                    Toast.makeText(FundsInComeList.this, "加载失败", Toast.LENGTH_SHORT).show();
                    if (page > 1) {
                        page--;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void initViews() {
        fundType = 0;
        page = 1;
        backButton = (ImageButton) findViewById(R.id.back_button);
        incomeList = new ArrayList<InComeListEntity>();
        incomeListView = (MyExpandableListView) findViewById(R.id.listView);
        adapter = new IncomeListAdapter(FundsInComeList.this, incomeList);
        incomeListView.setAdapter(adapter);

        scrollView = (ScrollView) findViewById(R.id.scroll_all);
        loadDataView = (LoadDataView) findViewById(R.id.loadDataView);
        loadDataView.setLoadSucessView(scrollView);
        loadDataView.show();

        innerLayout = (LinearLayout) findViewById(R.id.layout_inner);
        pullToRefresh = new PullToRefresh(scrollView, innerLayout, FundsInComeList.this);
        pullToRefresh.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener() {

            @Override
            public void onHeaderUpdating(PullToRefresh refreshView) {
                adapter.notifyDataSetChanged();
                // A header pull restarts paging and clears the end flag, so footer loads work
                // again.
                page = 1;
                lastPageReached = false;
                loadIncomeList();
            }

            @Override
            public void onFooterUpdating(PullToRefresh refreshView) {
                // At the end of the list, only close the footer and skip the request, so page is
                // not raised past the last page.
                if (lastPageReached) {
                    Toast.makeText(FundsInComeList.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
                    pullToRefresh.setFooterUpdatingComplete();
                    return;
                }
                ++page;
                loadIncomeList();

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadIncomeList() {
        try {
            // The request carries fundType and the current page; both callbacks only post
            // messages, so all UI work stays in the handler.
            NetClient.request(ServiceUrl.getIncomeListUrl(),
                    ApiRequestBuilder.buildTypedPageRequest(fundType, page), new ResponseCallback() {

                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // A String in "data" is taken as the encoded payload.
                                // JSONReadUtils decodes it, and the result must hold an
                                // "incomeList" array, otherwise getJSONArray throws and message 2
                                // is sent.
                                if (json.get("data") instanceof String) {
                                    String jsonUnEnncryptString = JSONReadUtils.JsonEnncryptToString(json);
                                    JSONArray incomeArray = new JSONObject(jsonUnEnncryptString)
                                            .getJSONArray(
                                                    "incomeList");
                                    ArrayList<InComeListEntity> tempList = new ArrayList<InComeListEntity>();
                                    if (incomeArray != null) {
                                        for (int i = 0; i < incomeArray.length(); i++) {
                                            tempList.add(new InComeListEntity(incomeArray.getJSONObject(i)));
                                        }
                                    }
                                    // An empty array is reported as message 4, so message 1 always
                                    // carries at least one entity.
                                    if (tempList.size() > 0) {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = tempList;
                                        handler.sendMessage(msg);
                                    } else {
                                        handler.sendEmptyMessage(4);
                                    }
                                } else {
                                    handler.sendEmptyMessage(4);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(2);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String content) {
                            handler.sendEmptyMessage(5);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and initViews must create the
        // list and adapter before the first load posts its results.
        setContentView(R.layout.funds_income_list);
        initViews();
        loadIncomeList();
    }
}
