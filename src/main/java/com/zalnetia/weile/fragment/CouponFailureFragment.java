/*
 * Shows the user's expired vouchers in a paged pull-to-refresh list and lets the user select and
 * delete them. Page requests go through CardPackRequestUtil. Their replies, the no-network signal
 * and the confirmation dialog's message all arrive on listHandler, which fills the shared cards
 * list and sets the LoadDataView state. currentPage and hasNextPage carry the paging position
 * between requests, and a first-page reply clears cards before appending. A delete runs in this
 * order: delete click, confirm dialog, message 907, deleteCardPacks, then 725 or 726; a success
 * reloads from page one. After each list reply a 200 message goes to the host's callbackHandler,
 * and 201 messages are relayed to it.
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

/**
 * 代金券已失效
 */
public class CouponFailureFragment extends BaseStateFragment implements View.OnClickListener {

    //是否需要重新加载
    public static boolean needRefresh = false;
    //是否有数据
    public static boolean hasData = false;
    private View rootView;
    private PullToRefreshListView listView;
    private LinearLayout bottomLayout;
    private TextView deleteView;

    /**
     * Created in onCreateView and bound to cards; setEditMode and selectAll use it, so they need
     * the view to exist first.
     */
    private CardPackAdapter2 adapter;

    private LoadDataView loadView;
    private RelativeLayout emptyLayout;
    /**
     * Page number sent with the next list request; it is reset to 1 for refreshes and advanced
     * only when a reply says another page exists.
     */
    private int currentPage = 1;
    /**
     * Recomputed from every non-null 723 reply; pull-up only requests another page while this is
     * true.
     */
    public boolean hasNextPage = true;

    /**
     * Stays null with the no-argument constructor; the 723 branch checks for null before sending
     * 200.
     */
    private Handler callbackHandler;

    /**
     * The system needs an empty public constructor to re-create a fragment; an instance made this
     * way has no callbackHandler.
     */
    public CouponFailureFragment() {

    }

    /**
     * ValidFragment suppresses the lint warning about a non-default constructor, because a
     * re-created instance would not receive this handler.
     */
    @SuppressLint("ValidFragment")
    public CouponFailureFragment(Handler handler) {
        callbackHandler = handler;
    }

    /**
     * The adapter holds this same list object, so it is only changed in place through clear,
     * addAll and setIsSelect, never replaced.
     */
    public List<CardPack_Entity> cards = new ArrayList<>();

    /**
     * 重新刷新
     */
    private void reload() {
        // hasNextPage stays false until the response recomputes it.
        hasNextPage = false;
        // With page 1, the next 723 reply clears cards before appending, so the list is rebuilt
        // rather than extended.
        currentPage = 1;
        // getActivity() is null while the fragment is detached; the paging fields are still reset,
        // but no request is sent.
        if (getActivity() != null) {
            loadView.show();
            loadData2();
        }
    }

    /**
     * Left empty; loading goes through loadData2 instead.
     */
    @Override
    public void loadData() {

    }

    /**
     * 删除时的加载框
     */
    private WeileLoadingDialog loadingDialog;

    /**
     * 删除数据
     */
    public void deleteCardPacks(String giftCardTypes, String usableType, String memberCashCouponId) {
        if (!TelephoneUtil.isNetworkAvailable(getActivity())) {
            MyToast.showToast(getActivity(), "网络未连接");
            // 发送无网的消息到handler中
            listHandler.sendEmptyMessageDelayed(-1, 20);
        } else {
            // The dialog is attached to the application's current activity, and the field keeps it
            // so the 725 and 726 cases can dismiss it.
            loadingDialog = new WeileLoadingDialog(WeiLeApplication.instance.activityManager.currentActivity(), "正在删除中……");
            loadingDialog.show();

            // The result comes back on listHandler as 725 or 726.
            CardPackRequestUtil.deleteCardPackMearchList(giftCardTypes, usableType, memberCashCouponId, listHandler);
        }
    }

    /**
     * 展示或隐藏编辑栏
     */
    public void setEditMode(boolean isEdit) {
        // Selection mode is kept in the adapter, so notifyDataSetChanged is needed to redraw the
        // rows with or without their select state.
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

    @Override
    public void updateViews() {
    }

    /**
     * The selection flag lives on each entity, and onClick and the 907 case read it later; the
     * redraw makes the change visible.
     */
    public void selectAll(boolean isSelectAll) {
        for (int i = 0; i < cards.size(); i++) {
            cards.get(i).setIsSelect(isSelectAll);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载卡列表
     */
    public void loadData2() {
        if (!TelephoneUtil.isNetworkAvailable(getActivity())) {
            MyToast.showToast(getActivity(), "网络未连接");
            // 发送无网的消息到handler中
            listHandler.sendEmptyMessageDelayed(-1, 20);
        } else {
            // The same currentPage is sent for pull-up and pull-down; only the 723 handling moves
            // it forward. The request asks for "100" per page while the reply is measured against
            // 20 below.
            CardPackRequestUtil.getCardPackList("0", currentPage + "", "100", "2", null, null, listHandler);
        }
    }

    /**
     * Created at field init on the main thread, so it handles messages on the UI thread. Every
     * message first ends the pull-to-refresh animation and hides loading, which is why codes with
     * no case, such as 1111, still stop the spinner.
     */
    private Handler listHandler = new Handler() {
        public void handleMessage(Message msg) {
            listView.onRefreshComplete();
            hideLoading();
            if (msg.what == -1) {
                loadView.closed(LoadDataView.LoadResponse.NoNetWork);
            } else {
                switch (msg.what) {
                    case 723:
                        loadView.closed(LoadDataView.LoadResponse.Success);
                        ArrayList<CardPack_Entity> list = (ArrayList<CardPack_Entity>) msg.obj;
                        if (list != null) {
                            // hasData becomes true only for a non-empty page and false only when
                            // cards ends up empty, so an empty later page leaves it unchanged.
                            if (list.size() != 0) {
                                hasData = true;
                            }
                            hasNextPage = CardPackRequestUtil.measureHasNextPage(list, 20);

                            // Example: on a pull-down currentPage is 1, so cards is cleared; if
                            // measureHasNextPage returns true, currentPage becomes 2 and the next
                            // pull-up asks for page 2, which is appended after the first page.
                            if (currentPage == 1) {
                                cards.clear();
                            }
                            if (hasNextPage) {
                                currentPage++;
                            }
                            cards.addAll(list);
                            // The reply list is emptied only after its items are copied into
                            // cards.
                            list.clear();
                            adapter.notifyDataSetChanged();
                        } else {
                            if (currentPage == 1) {
                                cards.clear();
                            }
                        }
                        // Applies both after an empty reply and after a null reply on page 1.
                        if (cards.size() == 0) {
                            hasData = false;
                            adapter.notifyDataSetChanged();
                            listView.setEmptyView(emptyLayout);
                        }
                        // Tells the host that a list reply has been handled, whether it succeeded
                        // or came back empty.
                        Message m = new Message();
                        m.what = 200;
                        if (callbackHandler != null) {
                            callbackHandler.sendMessage(m);
                        }
                        break;
                    case 724:
                        loadView.closed(LoadDataView.LoadResponse.Fail);
                        break;

                    case 725:
                        // loadingDialog is created in deleteCardPacks; 725 and 726 follow a
                        // delete request.
                        loadingDialog.dismiss();
                        MyToast.showToast(getActivity(), "删除成功");
                        // reload shows the load view and asks again for page 1, so deleted items
                        // drop out when the reply arrives.
                        reload();
                        adapter.notifyDataSetChanged();
                        break;
                    case 726:
                        loadingDialog.dismiss();
                        break;
                    // Relays the message's obj unchanged to the host handler.
                    case 201:
                        Message coutM = new Message();
                        coutM.what = 201;
                        coutM.obj = msg.obj;
                        callbackHandler.sendMessage(coutM);
                        break;
                    // Sent by the confirmation dialog created in onClick, which gets listHandler.
                    // Example: selected ids 12 and 15 build "12,15,", and the substring drops the
                    // trailing comma, giving "12,15".
                    case 907:
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < cards.size(); i++) {
                            if (cards.get(i).isSelect()) {
                                sb.append(cards.get(i).getMemberCashCouponId() + ",");
                            }
                        }
                        String cardIds = sb.substring(0, sb.length() - 1);
                        deleteCardPacks("2", "0", cardIds);
                        break;
                    default:
                        break;
                }
            }

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the container's layout params are not applied to
        // rootView.
        rootView = inflater.inflate(R.layout.couponfailure_fragment, null);

        listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_failurelist);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_bottom);
        deleteView = (TextView) rootView.findViewById(R.id.tv_del);

        // These belong to the empty-state layout and are filled in below with the no-data text and
        // icon.
        ImageView imgIcon = (ImageView) rootView.findViewById(R.id.img_id);
        TextView textView = (TextView) rootView.findViewById(R.id.tv_list_view_content);


        loadView = (LoadDataView) rootView.findViewById(R.id.loadDataView);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_nodata);

        textView.setText("暂无数据");
        imgIcon.setImageResource(R.drawable.icon_more_order_no_list);

        // The list shows emptyLayout whenever the adapter has no rows.
        listView.setEmptyView(emptyLayout);
        loadView.setLoadSucessView(listView);
        loadView.show();
        // Retry on tap: this starts a new page-1 load only when the load view is not already
        // showing.
        loadView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!loadView.isShow()) {
                    loadView.show();
                    currentPage = 1;
                    loadData2();
                }

            }
        });
        // The adapter shares cards, so changes show after notifyDataSetChanged. listHandler lets its
        // messages reach the switch above.
        adapter = new CardPackAdapter2(getActivity(), cards, 2, false, listHandler);
        listView.setAdapter(adapter);
        // Pull-down sets hasNextPage to true before the request so pull-up works again; the reply
        // then recomputes it.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                currentPage = 1;
                hasNextPage = true;
                loadData2();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasNextPage) {
                    loadData2();
                } else {
                    MyToast.showToast(getActivity(), "已经是最后一页了");
                    // 1111 is posted instead of ending the refresh inline; listHandler ends the
                    // spinner when it arrives.
                    listHandler.sendEmptyMessageDelayed(1111, 20);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                Intent intent = new Intent(getActivity(), CardPack_TicketDetail.class);
                // Row positions include the pull-to-refresh list's header row, so position - 1 is
                // the index into cards.
                intent.putExtra("userCardId", "" + cards.get(position - 1).getMemberCashCouponId());
                intent.putExtra("cardType", 0);
                getActivity().startActivity(intent);
            }
        });
        deleteView.setOnClickListener(this);
        // First load when the view is created; later loads come from refresh, retry, reload and
        // delete.
        loadData2();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_del:
                boolean isSelect = false;
                // Checks whether at least one entity is marked selected before asking for
                // confirmation.
                for (int i = 0; i < cards.size(); i++) {
                    if (cards.get(i).isSelect()) {
                        isSelect = true;
                    }
                }
                if (isSelect) {
                    // Deletion does not start here; the dialog gets listHandler, whose 907 case
                    // builds the id list and deletes.
                    new UIDailogTipUitl(getActivity(), "消息提醒", "您确认要删除选中已失效代金券吗？", 12, listHandler);
                } else {
                    MyToast.showToast(getActivity(), "请选中要删除的代金券");
                }
                break;
            default:
                break;
        }
    }

    // 重新加载界面
    public void onResume() {
        super.onResume();
        // needRefresh is static, so another screen can set it and the next resume of this page
        // reloads from page 1 and clears the flag.
        if (needRefresh) {
            reload();
            needRefresh = false;
            LogUitl.SystemOut("onResume === 刷新列表");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reloads only when the page becomes visible; onCreateView already loads the first page.
        // needRefresh is static and shared, so one flag triggers a reload in any instance.
        if (isVisibleToUser && needRefresh) {
            reload();
            needRefresh = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
