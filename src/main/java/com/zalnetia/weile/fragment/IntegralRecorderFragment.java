/*
 * Shows one state tab of the member's points-exchange order list, loaded from the server page by
 * page with pull-down refresh and pull-up paging. loadData builds a request from the tab's state
 * value, pageSize and pageIndex. Its callbacks only post codes to messageHandler, which updates
 * pageIndex, lastPageReached, the load view and the shown orderList. Pull gestures, the load
 * view's retry click and refreshIfPending each set pageIndex before a load, and a failed load
 * undoes a forward page step. The view is built and the first load started only once per instance.
 */
package com.zalnetia.weile.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.MemberScoreOrderAdapter;
import com.zalnetia.weile.entity.MemberScoreOrderList;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分兑换记录状态列表
 */

public class IntegralRecorderFragment extends Fragment {
    /**
     * Rows shown by the adapter. Its list is cleared and refilled in place, never replaced,
     * because the adapter was handed this object in initView.
     */
    private MemberScoreOrderList orderList;
    /**
     * Holds the most recently fetched page until the 904 branch moves its rows into orderList and
     * clears it.
     */
    private MemberScoreOrderList pageOrderList;
    /**
     * 1-based page to request next. Pull-up increments it before loading, and the 901 and 903
     * branches decrement it again when it is above 1.
     */
    private int pageIndex = 1;
    /**
     * Set when a page comes back shorter than pageSize or empty. While set, pull-up only shows a
     * toast, until a page-1 load clears it.
     */
    private boolean lastPageReached;
    /**
     * Tab index read from the "pager" argument; it keys typeParams, emptyHints and pendingRefresh.
     */
    private int pagerIndex;
    private View rootView;
    private MemberScoreOrderAdapter adapter;
    private MemberScoreOrderList placeholderList;
    private PullToRefreshListView listView;
    private View emptyView;
    private TextView emptyText;
    private LoadDataView loadView;
    private Activity activity;

    /**
     * Shared by all instances. A non-null value stored under a tab index makes that tab reload
     * page 1 the next time it becomes visible; the entry is then removed.
     */
    public static HashMap<Integer, String> pendingRefresh = new HashMap<>();

    /**
     * Maps tab index 0 to 3 to the state value sent with the request; an index outside this range
     * yields null.
     */
    private HashMap<Integer, String> typeParams = new HashMap<Integer, String>() {
        {
            put(0, "");
            put(1, "1");
            put(2, "2");
            put(3, "3");
        }
    };
    /**
     * No-data hint per tab index, given to the load view and written to the empty text after a
     * 902.
     */
    private HashMap<Integer, String> emptyHints = new HashMap<Integer, String>() {
        {
            put(0, "暂无兑换记录");
            put(1, "暂无待发货记录");
            put(2, "暂无待收货记录");
            put(3, "暂无已完成记录");
        }
    };

    private String typeParam;
    private int pageSize = 20;
    /**
     * Each message first ends the list's refresh animation, so an unmatched code such as the 0
     * sent on the last page only stops the spinner. 901 means no network, 903 a failed request,
     * 902 an empty response and 904 a page to merge.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            listView.onRefreshComplete();
            switch (msg.what) {
                case 901:
                    // The toast appears only when the load view is not showing, so the load view
                    // alone reports a failure while it is displayed.
                    if (!loadView.isShow()) {
                        MyToast.showToast(activity, "网络连接失败");
                    }
                    // Undoes the pull-up increment so the next pull-up asks for the same page
                    // again; page 1 stays at 1.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    loadView.closed(LoadDataView.LoadResponse.NoNetWork);
                    break;
                case 902:
                    loadView.closed(LoadDataView.LoadResponse.Success);
                    // onSuccess always follows a 902 with a 904. With pageIndex 1 that 904 clears
                    // lastPageReached, then sets it again because the empty page is under
                    // pageSize.
                    lastPageReached = true;
                    emptyText.setText(emptyHints.get(pagerIndex));
                    break;
                case 903:
                    if (!loadView.isShow()) {
                        MyToast.showToast(activity, "未知错误");
                    }
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    loadView.closed(LoadDataView.LoadResponse.Fail);
                    break;
                case 904:
                    loadView.closed(LoadDataView.LoadResponse.Success);
                    // Page 1 replaces all rows and later pages append. With pageSize 20, a second
                    // page of 7 rows gives 27 rows in total and sets lastPageReached.
                    if (pageIndex == 1) {
                        orderList.getList().clear();
                        lastPageReached = false;
                    }
                    if (pageOrderList.getList().size() < pageSize) {
                        lastPageReached = true;
                    }
                    orderList.getList().addAll(pageOrderList.getList());
                    pageOrderList.getList().clear();
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * The tab index travels as the "pager" argument, which onCreate reads.
     */
    public static IntegralRecorderFragment newInstance(int pager) {
        IntegralRecorderFragment f = new IntegralRecorderFragment();
        Bundle args = new Bundle();
        args.putInt("pager", pager);
        f.setArguments(args);
        return f;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so typeParam and both lists are ready for the first loadData.
        pagerIndex = getArguments().getInt("pager");
        typeParam = typeParams.get(pagerIndex);

        orderList = new MemberScoreOrderList();
        orderList.setList(new ArrayList<>());
        pageOrderList = new MemberScoreOrderList();
        pageOrderList.setList(new ArrayList<>());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A cached view is reused when the fragment's view is recreated. Detaching it from its old
        // parent lets it be returned again, and the listeners, adapter and first load are set up
        // only on the first pass.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = createView(inflater, container);
            bindListeners();
            initView();
            loadData();
        }

        return rootView;
    }

    /**
     * Inflates with a null parent; the caller returns the view for the fragment's container to
     * attach.
     */
    public View createView(LayoutInflater inflater, ViewGroup container) {
        final View rootView = inflater.inflate(
                R.layout.fragment_integral_recorder, null);

        listView = (PullToRefreshListView) rootView.findViewById(R.id.refreshView);
        emptyView = rootView.findViewById(R.id.rl_layout);
        loadView = (LoadDataView) rootView.findViewById(R.id.loadDataView1);
        emptyText = (TextView) emptyView.findViewById(R.id.tv_list_view_content);
        return rootView;
    }

    public void bindListeners() {
        loadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the load view is showing, so repeated taps do not start
                // overlapping reloads.
                if (!loadView.isShow()) {
                    loadView.show();
                    pageIndex = 1;
                    loadData();
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The 0 message matches no case in messageHandler and only ends the refresh
                // animation.
                if (lastPageReached) {
                    MyToast.showToast(activity, "已经是最后一页了");
                    messageHandler.sendEmptyMessage(0);
                } else {
                    pageIndex++;
                    loadData();
                }
            }
        });
    }

    private void initView() {
        emptyText.setText("您当前没有兑换记录");
        placeholderList = new MemberScoreOrderList();
        // The adapter receives orderList and this fragment. Later loads change orderList's list in
        // place and then notify the adapter.
        adapter = new MemberScoreOrderAdapter(activity, orderList, this);
        listView.setEmptyView(emptyView);
        loadView.setLoadSucessView(listView);
        loadView.setNodataHint(emptyHints.get(pagerIndex));

        loadView.show();//打开界面显示加载动画
        listView.setAdapter(adapter);
    }

    /**
     * Without a network it posts 901 at once and sends nothing. Otherwise the request carries
     * pageIndex as it stands when called, and the callbacks report later through messageHandler.
     */
    public void loadData() {

        if (!TelephoneUtil.isNetworkAvailable(activity)) {
            messageHandler.sendEmptyMessage(901);
        } else {
            try {
                HttpClient.request(
                        ServiceUrl.getMemberScoreOrderListUrl(),
                        ApiRequestBuilder.buildStateFilterPageRequest(
                                typeParam, pageSize, pageIndex),
                        new HttpCallbacks.ResponseCallback() {
                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                messageHandler
                                        .sendEmptyMessage(903);
                            }

                            @Override
                            public void onSuccess(String bizData) throws JSONException {
                                // The body is first passed through
                                // JSONReadUtils.JsonEnncryptToString; a result of "{}" is treated
                                // as no data.
                                bizData = JSONReadUtils
                                        .JsonEnncryptToString(new JSONObject(bizData));
                                if ("{}".equals(bizData)) {
                                    messageHandler
                                            .sendEmptyMessage(902);
                                } else {
                                    // Replaces pageOrderList with the parsed page, which the
                                    // following 904 merges into orderList.
                                    pageOrderList = JSON.parseObject(bizData,
                                            MemberScoreOrderList.class);
                                }
                                messageHandler
                                        .sendEmptyMessage(904);
                            }
                        });
            } catch (JSONException e) {
                // A JSONException while building or sending the request is reported like a server
                // failure.
                messageHandler.sendEmptyMessage(903);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The pending-refresh check runs only when the tab becomes visible.
        if (isVisibleToUser) {
            refreshIfPending();
        }
    }

    public void refreshIfPending() {
        if (pendingRefresh.get(pagerIndex) != null) {
            startRefresh();
            pendingRefresh.remove(pagerIndex);
        }
    }

    /**
     * Resets to page 1. Setting PULL_FROM_START before setRefreshing makes the triggered refresh a
     * pull-down one, which runs onPullDownToRefresh. Before the view exists, only pageIndex
     * changes.
     */
    public void startRefresh() {
        pageIndex = 1;
        if (listView != null) {
            listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.setRefreshing();
        }
    }

}
