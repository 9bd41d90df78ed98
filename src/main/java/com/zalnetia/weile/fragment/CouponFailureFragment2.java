/*
 * Lists expired coupons from the card pack with pull-to-refresh paging, and lets the user select
 * rows and delete them in one request. Network replies, the confirmation dialog and the adapter's
 * rows all post to listHandler. listHandler updates cardList, page and hasNextPage, reloads page 1
 * after a deletion, and forwards 201 and a 200 load notice to the callbackHandler supplied by the
 * hosting code. Without a network, -1 is posted to the same handler, so the load view is closed
 * through it as well. The static needRefresh flag triggers a reload on resume or when the page
 * becomes visible.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack_TicketDetail;
import com.zalnetia.weile.adapter.CardPackAdapter2;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.base.BaseStateFragment;
import com.zalnetia.weile.entity.CardPack_Entity;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.UIDailogTipUitl;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.WeileLoadingDialog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class CouponFailureFragment2 extends BaseStateFragment implements
        View.OnClickListener {
    private PullToRefreshListView listView;
    private CardPackAdapter2 adapter;
    private TextView deleteButton;
    /**
     * 加载数据的View
     */
    private LoadDataView loadView;
    private WeileLoadingDialog loadingDialog;
    /**
     * 布局文件
     */
    private View rootView;

    private int page = 1;
    /**
     * refresh sets it to false and pull-down sets it to true. Each 723 reply then recomputes it.
     */
    public boolean hasNextPage = true;
    /**
     * Public list shared with CardPackAdapter2 and selectAll. Each entity carries its own selected
     * flag, which the delete paths read.
     */
    public List<CardPack_Entity> cardList = new ArrayList<CardPack_Entity>();
    /**
     * Static, so every instance shares it. It is set to true when a reply has rows and to false
     * when the list ends empty, and this class never reads it.
     */
    public static boolean hasData = false;
    /**
     * Static flag that this class reads and clears in onResume and setUserVisibleHint. It is never
     * set to true here.
     */
    public static boolean needRefresh = false;
    private RelativeLayout emptyLayout;
    private LinearLayout bottomLayout;
    /**
     * Receives 200 after every successful list load and the 201 messages forwarded from listHandler.
     */
    private Handler callbackHandler;

    /**
     * Restarts from page 1. Nothing happens while the fragment is detached.
     */
    private void refresh() {
        // hasNextPage stays false until the page-1 reply recomputes it, so a pull-up in between
        // shows the last-page toast instead of loading.
        hasNextPage = false;
        page = 1;
       if(getActivity()!=null){
           loadView.show();
           loadData3();
       }
    }

    private Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every code, including -1 and the 1111 used to end a pull-up.
            listView.onRefreshComplete();

            hideLoading();
            // -1 is posted locally when no network is available, by both loadData3 and
            // deleteCoupons.
            if (msg.what == -1) {
                loadView.closed(LoadDataView.LoadResponse.NoNetWork);
            } else {
                switch (msg.what) {
                    case 201:
                        // 转发给外部的Handler
                        Message forward = new Message();
                        forward.what = 201;
                        forward.obj = msg.obj;
                        callbackHandler.sendMessage(forward);
                        break;
                    case 725:
                        // The deletion succeeded. refresh reloads page 1 so the removed coupons
                        // disappear.
                        loadingDialog.dismiss();

                        MyToast.showToast(getActivity(), "删除成功");
                        refresh();
                        adapter.notifyDataSetChanged();

                        break;
                    case 726:
                        // The deletion failed, so only the dialog is closed and the list stays as
                        // it is.
                        loadingDialog.dismiss();
                        break;
                    case 723:
                        loadView.closed(LoadDataView.LoadResponse.Success);
                        ArrayList<CardPack_Entity> cardPack_entities = (ArrayList<CardPack_Entity>) msg.obj;
                        if (cardPack_entities != null) {
                            if (cardPack_entities.size() != 0) {
                                // hasData becomes true as soon as any reply has at least one row.
                                hasData = true;

                            }
                            /**
                             * 计算是否有下一页
                             */
                            hasNextPage = CardPackRequestUtil
                                    .measureHasNextPage(cardPack_entities,
                                            20);
                            /** 刷新用 */
                            if (page == 1) {
                                // A page-1 reply replaces the list and later pages append to it.
                                // When another page exists, page advances, so page 1 with more
                                // rows sets page to 2 for the next pull-up.
                                cardList.clear();
                            }
                            if (hasNextPage) {
                                page++;
                            }
                            cardList.addAll(cardPack_entities);
                            // addAll copied the rows, so emptying the reply list does not touch
                            // cardList.
                            cardPack_entities.clear();
                            adapter.notifyDataSetChanged();
                        } else {
                            /**
                             * 刷新用
                             */
                            if (page == 1) {
                                // A null reply on page 1 still empties the list. On later pages,
                                // the rows already shown stay.
                                cardList.clear();
                            }
                        }
                        // An empty result resets hasData and shows the no-data layout as the
                        // list's empty view.
                        if (cardList.size() == 0) {
                            hasData = false;
                            adapter.notifyDataSetChanged();
                            listView.setEmptyView(emptyLayout);
                        }

                        // Sent after every 723, whether or not rows arrived, so the host hears of
                        // each finished load.
                        Message m = new Message();
                        m.what = 200;
                        if (callbackHandler != null) {
                            callbackHandler.sendMessage(m);
                        }

                        break;
                    case 724:
                        loadView.closed(LoadDataView.LoadResponse.Fail);
                        break;
                    case 907:
                        // Joins the member coupon ids of all selected rows with commas, then drops
                        // the trailing comma. Ids 5 and 9 give "5,9," and then "5,9".
                        StringBuffer buffer = new StringBuffer();
                        for (int i = 0; i < cardList.size(); i++) {
                            if (cardList.get(i).isSelect()) {
                                buffer.append(cardList.get(i)
                                        .getMemberCouponId() + ",");
                            }
                        }
                        String coupons_id = buffer.substring(0,
                                buffer.length() - 1);
                        deleteCoupons("1", "0", coupons_id);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public CouponFailureFragment2() {
    }

    /**
     * Android re-creates fragments through the no-argument constructor, which leaves
     * callbackHandler null. The 200 notice checks for that.
     */
    public CouponFailureFragment2(Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    /**
     * Without a network, -1 is posted after 20 ms so the no-network state goes through listHandler
     * like any other result. The dialog is dismissed on 725 or 726.
     */
    public void deleteCoupons(String source, String codeType, String couponIds) {
        if (!TelephoneUtil.isNetworkAvailable(getActivity())) {
            MyToast.showToast(getActivity(), "网络未连接");
            listHandler.sendEmptyMessageDelayed(-1, 20);
        } else {
            // The dialog is built on the application's current activity, not on getActivity.
            loadingDialog = new WeileLoadingDialog(
                    WeiLeApplication.instance.activityManager.currentActivity(),
                    "正在删除中……");
            loadingDialog.show();
            CardPackRequestUtil.deleteCardPackMearchList(source, codeType,
                    couponIds, listHandler);
        }

    }

    /**
     * Edit mode shows the bottom bar with the delete button and puts the adapter into selection
     * mode. Leaving edit mode hides both.
     */
    public void setEditMode(boolean isEdit) {
        if (isEdit) {
            bottomLayout.setVisibility(View.VISIBLE);
            adapter.setSelectMode(true);
            adapter.notifyDataSetChanged();
        } else {
            bottomLayout.setVisibility(View.GONE);
            adapter.setSelectMode(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the flag on every loaded entity. The adapter reads the flag when rows are redrawn.
     */
    public void selectAll(boolean isSelect) {
        for (int i = 0; i < cardList.size(); i++) {
            cardList.get(i).setIsSelect(isSelect);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.couponfailure_fragment, null);
        listView = (PullToRefreshListView) rootView
                .findViewById(R.id.lv_failurelist);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_bottom);
        deleteButton = (TextView) rootView.findViewById(R.id.tv_del);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.img_id);
        TextView textView = (TextView) rootView.findViewById(R.id.tv_list_view_content);
        loadView = (LoadDataView) rootView.findViewById(R.id.loadDataView);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_nodata);
        textView.setText("暂无数据");
        imageView.setImageResource(R.drawable.icon_more_order_no_list);
        // The no-data layout is set as the empty view here, and again after an empty reply.
        listView.setEmptyView(emptyLayout);
        loadView.setLoadSucessView(listView);
        loadView.show();
        // Tapping the load view retries from page 1, but only while isShow reports false.
        loadView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (loadView.isShow()) {
                    return;
                }

                loadView.show();
                page = 1;
                loadData3();

            }
        });
        // The adapter gets listHandler, so rows can post messages to the same handler.
        adapter = new CardPackAdapter2(getActivity(), cardList,
                1, false,
                listHandler);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1 and assumes more pages until the reply says
                // otherwise.
                page = 1;
                hasNextPage = true;
                loadData3();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasNextPage) {
                    loadData3();
                } else {
                    MyToast.showToast(getActivity(), "已经是最后一页了");
                    // 1111 has no case in listHandler. It only makes the handler end the pull-up
                    // animation.
                    listHandler.sendEmptyMessageDelayed(1111, 20);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(),
                        CardPack_TicketDetail.class);
                // position counts one header row ahead of the data, so position 1 maps to cardList
                // index 0.
                intent.putExtra("userCardId", cardList.get(position - 1)
                        .getMemberCouponId()
                        + "");
                intent.putExtra("cardType", 1);
                getActivity().startActivity(intent);
            }

        });

        deleteButton.setOnClickListener(this);

        // The first page is requested as soon as the views exist.
        loadData3();
        return rootView;
    }

    /**
     * Left empty. Loading goes through loadData3 instead.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void updateViews() {

    }

    public void loadData3() {
        if (!TelephoneUtil.isNetworkAvailable(getActivity())) {
            MyToast.showToast(getActivity(), "网络未连接");
            listHandler.sendEmptyMessageDelayed(-1, 20);
        } else {
            // Requests the current page with a page size of 100 and no merchant id or type. The
            // handler takes 723 as the list and 724 as failure.
            CardPackRequestUtil.getCardPackList("0", page + "",
                    "100", "1", null, null, listHandler);

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_del:

                boolean isSelected = false;

                // Deletion is only offered when at least one row is selected. The dialog posts its
                // answer back to listHandler.
                for (int i = 0; i < cardList.size(); i++) {
                    if (cardList.get(i).isSelect()) {
                        isSelected = true;
                    }
                }

                // The dialog is created only for its effect of showing itself. The local variable
                // is never used afterwards.
                if (isSelected) {
                    // 弹出来的对话框
                    UIDailogTipUitl dailog = new UIDailogTipUitl(getActivity(),
                            "消息提醒", "您确认要删除选中已失效优惠券吗？", 12, listHandler);
                } else {
                    MyToast.showToast(getActivity(), "请选中要删除的优惠券");
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // needRefresh is cleared right after the reload starts, so each request to refresh is used
        // once.
        if (needRefresh) {
            refresh();
            needRefresh = false;
            LogUitl.SystemOut("onResume === 刷新列表");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Loads when the page becomes visible and needRefresh is set. onCreateView already loads
        // the first page.
        if (isVisibleToUser && needRefresh) {

            refresh();
            needRefresh = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

}
