/*
 * Shows one tab of the special-offer order list, chosen by the "position" argument (0 all, 1
 * pending payment, 2 to ship, 3 to receive, 4 completed, 5 refund), as an expandable list with one
 * group per order and its goods as children. loadOrders asks SpecialUrlUtils for one page of
 * orders with this tab's status filter. refreshHandler merges the reply into orders, feeds the
 * adapter and closes the loading view. Reloads start from pull-down, from setUserVisibleHint on
 * first showing, or from onResume and setUserVisibleHint when needRefresh or any static refresh
 * flag is set. The flags are shared by all tabs, and resetAndLoad clears only the one for its own
 * tab.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.SpecialOrderAdapter;
import com.zalnetia.weile.activity.SpecialFragmetActivity;
import com.zalnetia.weile.activity.SpecialOrderListActivity;
import com.zalnetia.weile.activity.SpecialSearchActivity;
import com.zalnetia.weile.entity.OrderList;
import com.zalnetia.weile.entity.PendingPaymentEntity;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.SpecialUrlUtils;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 特惠订单列表
 *
 */

@SuppressLint("ValidFragment")
public class OrderListFragment extends Fragment {
    /**
     * Static, so setting one from any screen affects every instance; any set flag makes onResume
     * and setUserVisibleHint reload, but only the tab it names clears it.
     */
    public static boolean refreshAll = false;// 刷新全部订单
    public static boolean refreshPendingPay = false;// 刷新待付款订单
    public static boolean refreshUponReceipt = false;// 刷新待收货订单
    public static boolean refreshToBeShip = false;// 刷新待发货订单
    public static boolean refreshCompleted = false;// 刷新已完成订单
    public static boolean refreshRefund = false;// 刷新退款订单

    private int tabPosition = 0;
    private SpecialOrderAdapter orderAdapter;
    private LoadDataView loadView;
    private View rootView;

    private PullToRefreshExpandableListView pullToRefreshList;
    private ExpandableListView expandableList;

    private PendingPaymentEntity orders;
    // 获取订单的状态
    private HashMap<Integer, String> statusCodes = new HashMap<Integer, String>() {
        {
            put(0, "-2");
            put(1, "1,7");
            put(2, "2,8");
            put(3, "4");
            put(4, "6");
            put(5, "9");
        }
    };

    private HashMap<Integer, String> emptyTexts = new HashMap<Integer, String>() {
        {
            put(0, "暂无订单");
            put(1, "暂无待付款订单");
            put(2, "暂无待发货订单");
            put(3, "暂无待收货订单");
            put(4, "暂无已完成订单");
            put(5, "暂无退款订单");
        }
    };

    /**
     * Maps order status to the detail screen name passed to the host activity; any status not
     * listed here gives null.
     */
    private HashMap<String, String> statusActivities = new HashMap<String, String>() {
        {
            put("1", "PendingPayOrderActivity");
            put("7", "PendingPayOrderActivity");

            put("2", "ToBeShipOrderActivity");
            put("8", "ToBeShipOrderActivity");

            put("4", "UponReceiptOrderActivity");
            put("6", "CompletedOrderActivity");
        }
    };
    /**
     * 1-based page requested next; pageSize is the full-page length used to detect the last page.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Starts true, so the first visibility change loads data. resetAndLoad sets it to false when it
     * loads (not while detached), after which only the refresh flags trigger a reload.
     */
    private boolean canLoad = true;
    public boolean hasMore = true;

    /**
     * When true, onResume and setUserVisibleHint reload this tab; resetAndLoad does not clear it.
     */
    public boolean needRefresh = false;

    private final int defaultPosition = 0;

    /**
     * Position 0 to 5 selects the tab and is read back in onCreate.
     */
    public static OrderListFragment newInstance(int position) {
        OrderListFragment f = new OrderListFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }

    /**
     * 标记待发货和已完成订单需要刷新
     */
    public static void markRefreshNeeded() {
        // The flags stay set until the to-ship and completed tabs reload, and any tab resumed or
        // shown in the meantime reloads as well.
        refreshCompleted = true;
        refreshToBeShip = true;
    }

    // 初始化emputyView
    private void initEmptyView(View root, int tabPosition) {
        // The pull list shows this view when the adapter has no groups; its text comes from
        // emptyTexts for this tab.
        View emptyView = root.findViewById(R.id.rl_layout);
        ImageView jiazai = (ImageView) emptyView.findViewById(R.id.img_id);
        TextView emptyText = (TextView) emptyView
                .findViewById(R.id.tv_list_view_content);
        loadView = (LoadDataView) emptyView.findViewById(R.id.loadDataView);
        emptyText.setText(emptyTexts.get(tabPosition));
        jiazai.setImageResource(R.drawable.icon_more_order_no_list);
        pullToRefreshList.setEmptyView(emptyView);
        showLoadSuccess();
    }

    /**
     * 跳到搜索页面
     *
     * @param proId
     */
    private void openShopSearch(String proId, String shopNames) {
        // Orders without a provider id open nothing.
        if (proId == null || "".equalsIgnoreCase(proId)) {
            return;
        }
        Intent intent = new Intent(getActivity(), SpecialSearchActivity.class);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.putExtra("proId", proId);
        intent.putExtra("ShopName", shopNames);
        startActivity(intent);
    }

    /**
     * 刷新数据
     */
    private void resetAndLoad() {
        // Restarting at page 1 makes the handler replace orders instead of appending.
        hasMore = true;
        pageNo = 1;

        // Without an activity nothing is loaded and canLoad stays true, so a later visibility
        // change can try again; the host must be a SpecialOrderListActivity, whose initData is
        // called for every tab.
        if (getActivity() != null) {
            canLoad = false;
            switch (tabPosition) {
                case 0:
                    refreshAll = false;
                    ((SpecialOrderListActivity) getActivity()).initData();
                    break;
                case 1:
                    refreshPendingPay = false;
                    ((SpecialOrderListActivity) getActivity()).initData();
                    break;

                case 2:
                    refreshToBeShip = false;
                    ((SpecialOrderListActivity) getActivity()).initData();
                    break;

                case 3:
                    refreshUponReceipt = false;
                    ((SpecialOrderListActivity) getActivity()).initData();
                    break;

                case 4:
                    refreshCompleted = false;
                    ((SpecialOrderListActivity) getActivity()).initData();
                    break;
                case 5:
                    refreshRefund = false;
                    ((SpecialOrderListActivity) getActivity()).initData();
                    break;
            }

            loadOrders(tabPosition);
        }
    }

    /**
     * 显示成功模块
     */
    private void showLoadSuccess() {
        // Binds the loading view to the content view so that closed(Success) reveals it.
        loadView.setLoadSucessView(rootView.findViewById(R.id.sv_le_shop_detail));
        loadView.show();
    }

    /**
     * 加载订单数据
     *
     * @param position 标签位置
     */
    public void loadOrders(int position) {
        // Offline, message -1 is posted after 20 ms so the handler still ends the pull animation
        // and shows the no-network state; online, the reply reaches refreshHandler.
        if (!TelephoneUtil.isNetworkAvailable(getActivity())) {
            MyToast.showToast(getActivity(), "网络未连接");
            refreshHandler.sendEmptyMessageDelayed(-1, 20);
        } else
            SpecialUrlUtils.getGoodOrderStatusListNew(refreshHandler, statusCodes.get(position),
                    pageNo, 0);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tab is fixed from the arguments set by newInstance.
        this.tabPosition = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.special_order_fragment, null);

        pullToRefreshList = (PullToRefreshExpandableListView) rootView.findViewById(R.id.lv_special_order_recyclerview);
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {

                // Pull-down restarts at page 1, so the handler replaces the list.
                pageNo = 1;
                hasMore = true;

                loadOrders(tabPosition);
                LogUitl.SystemOut("onPullDownToRefresh");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {

                // pageNo advances only when online, so an offline pull-up, which fails at once,
                // does not skip a page.
                if (hasMore) {
                    if (TelephoneUtil.isNetworkAvailable(getActivity()))
                        pageNo += 1;
                    loadOrders(tabPosition);
                } else {
                    MyToast.showToast(getActivity(), "已经是最后一页了");
                    // Message 1111 matches no case; the handler uses it only to end the pull
                    // animation.
                    refreshHandler.sendEmptyMessageDelayed(1111, 20);
                }
                LogUitl.SystemOut("onPullUpToRefresh");
            }
        });

        initEmptyView(rootView, tabPosition);

        expandableList = pullToRefreshList.getRefreshableView();

        // Clicking an order header opens the seller search with its proId, except on the refund
        // tab; returning true consumes the click, so groups do not collapse.
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                if (orders != null && orders.getOrderList() != null && tabPosition != 5) {// 退款订单点击商家名不跳转
                    OrderList orderList = orders.getOrderList().get(groupPosition);
                    openShopSearch(orders.getOrderList().get(groupPosition).getProId(), orderList.getSellerName());
                }
                return true;
            }
        });
        //给子项设置点击事件
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                LogUitl.SystemOut("setOnChildClickListener ");
                // Orders with status 1 or 7 go to the payment screen and others to the order
                // detail; both are methods of a host cast to SpecialFragmetActivity and receive
                // the group index and the full list.
                if (tabPosition != 5) {

                    List<OrderList> orderList = orders.getOrderList();
                    // 待付款状态
                    if ("1".equals(orderList.get(groupPosition).getStatus()) || "7".equals(orderList.get(groupPosition).getStatus())) {
                        ((SpecialFragmetActivity) getActivity()).openPaymentDetail(groupPosition, statusActivities.get(orderList.get(groupPosition).getStatus()), orderList);
                    } else {
                        ((SpecialFragmetActivity) getActivity()).openOrderDetail(groupPosition, statusActivities.get(orderList.get(groupPosition).getStatus()), orderList);
                    }
                }


                // Returning false leaves the click to the list's default handling.
                return false;
            }
        });

        // The adapter starts with no orders; the handler supplies them once a page arrives.
        orderAdapter = new SpecialOrderAdapter(getActivity(), null, tabPosition);
        expandableList.setAdapter(orderAdapter);

        // Only the first tab loads at once; the others load from setUserVisibleHint when shown.
        if (tabPosition == 0)
            loadOrders(tabPosition);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Dropping the adapter's orders first removes stale rows while the new page loads.
        if (this.needRefresh || refreshAll || refreshPendingPay || refreshToBeShip || refreshUponReceipt || refreshCompleted || refreshRefund) {
            orderAdapter.setOrders(null);
            showLoadSuccess();
            resetAndLoad();
            LogUitl.SystemOut("onResume === 刷新列表");
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Runs before super, so isVisible() reflects the view, not the new hint. canLoad covers
        // the first load; after that, only needRefresh or a static flag reloads, whether the tab
        // is being shown or hidden.
        if ((canLoad && isVisible()) || this.needRefresh || refreshAll || refreshPendingPay || refreshToBeShip || refreshUponReceipt || refreshCompleted || refreshRefund) {
            resetAndLoad();
            LogUitl.SystemOut("              LogUitl.SystemOut(setUserVisibleHint);\n");
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Handles load results: what -1 means no network, 0 carries a PendingPaymentEntity page, and
     * other codes only stop the pull animation.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pullToRefreshList.onRefreshComplete();
            if (msg.what == -1) {
                loadView.closed(LoadDataView.LoadResponse.NoNetWork);
                return;
            }
            switch (msg.what) {
                case 0:
                    // 本次返回的一页数据
                    PendingPaymentEntity result = ((PendingPaymentEntity) msg.obj);

                    // A null result or a page without an orderList leaves the existing rows in
                    // place; the latter also stops further pages.
                    if (result == null) {
                        loadView.closed(LoadDataView.LoadResponse.Success);
                        break;
                    }
                    if (result != null && result.getOrderList() == null) {
                        hasMore = false;
                        loadView.closed(LoadDataView.LoadResponse.Success);
                        break;
                    }

                    // Copies each order's seller name, operate time and uuid onto its goods rows
                    // so child rows can show them, and stamps each order that has goods with
                    // DateUtil.getCurrentDate() / 1000.
                    for (int i = 0; i < result.getOrderList().size(); i++) {
                        OrderList order = result.getOrderList().get(i);
                        for (int j = 0; j < order.getGoodsList().size(); j++) {
                            //刷新商家名
                            order.getGoodsList().get(j).sellerName = order.getSellerName();
                            order.getGoodsList().get(j).operateTime = order.getOperateTime();
                            //订单编号
                            order.getGoodsList().get(j).uuid = order.getUuid();

                            order.setTime(DateUtil.getCurrentDate() / 1000);
                        }
                    }

                    // A short page ends paging: with pageSize 20, a reply of 13 orders sets
                    // hasMore false, while exactly 20 lets one more pull-up ask for a page that
                    // may be empty.
                    if (result.getOrderList().size() < pageSize) {
                        hasMore = false;
                    }

                    // Page 1 starts a new list; later pages append to it.
                    if (pageNo == 1) {
                        OrderListFragment.this.orders = new PendingPaymentEntity();
                        OrderListFragment.this.orders.setOrderList(new ArrayList<OrderList>());
                    }

                    OrderListFragment.this.orders.getOrderList().addAll(result.getOrderList());// 更新最新一页数据

                    orderAdapter.setOrders(OrderListFragment.this.orders.getOrderList());
                    // Every group is expanded so goods show without a tap.
                    for (int i = 0, size = OrderListFragment.this.orders.getOrderList().size(); i < size; i++) {
                        expandableList.expandGroup(i);
                    }
                    loadView.closed(LoadDataView.LoadResponse.Success);//内容显示
                    break;
            }

        }
    };
}
