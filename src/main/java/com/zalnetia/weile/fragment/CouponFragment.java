/*
 * Shows the user's usable vouchers in a paged pull-to-refresh list. loadCardPacks sends a request
 * for currentPage; its reply arrives on listHandler, which clears cards on a first page, appends
 * each page, advances currentPage when another page exists and sets the LoadDataView state. The
 * first load sends null for the merchantId and phoneNumber arguments. Later loads pass
 * MyCardPackActivity.merchantId and MyCardPackActivity.merchantType in those two places. The empty
 * view offers a button that switches the main tab, and tapping a row opens the voucher detail.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack_TicketDetail;
import com.zalnetia.weile.activity.MainTabActivity;
import com.zalnetia.weile.activity.MyCardPackActivity;
import com.zalnetia.weile.adapter.CardPackAdapter2;
import com.zalnetia.weile.base.BaseStateFragment;
import com.zalnetia.weile.entity.CardPack_Entity;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可使用代金券
 */
@SuppressLint("ValidFragment")
public class CouponFragment extends BaseStateFragment {

    private View rootView;
    private PullToRefreshListView listView;
    /**
     * Built with a null handler, so unlike the expired list it posts nothing back to this
     * fragment.
     */
    private CardPackAdapter2 adapter;

    private LoadDataView loadView;
    private RelativeLayout emptyLayout;
    /**
     * Sent as the page string, for example "3" for page 3; it is reset to 1 by refreshes and
     * advanced only by a 723 reply.
     */
    private int currentPage = 1;
    public boolean hasNextPage = true;
    /**
     * Static, so it is shared by every instance; onResume is the only place that clears it.
     */
    public static boolean needRefresh = false;

    /**
     * The same list object the adapter displays, so it is only changed in place with clear and
     * addAll.
     */
    public List<CardPack_Entity> cards = new ArrayList<>();

    /**
     * Left empty; loading goes through loadCardPacks instead.
     */
    @Override
    public void loadData() {

    }

    /**
     * 加载卡列表
     */
    public void loadCardPacks(String merchantId, String phoneNumber) {
        if (!TelephoneUtil.isNetworkAvailable(getActivity())) {
            MyToast.showToast(getActivity(), "网络未连接");
            // 发送无网的消息到handler中
            listHandler.sendEmptyMessageDelayed(-1, 20);
        } else {
            //类型：1表示可以使用 0表示已经失效
            CardPackRequestUtil.getCardPackList("1", currentPage + "", "20", "2", merchantId, phoneNumber, listHandler);
        }
    }

    @Override
    public void updateViews() {
    }

    /**
     * hasNextPage stays false until the response sets it.
     */
    public void reload() {
        hasNextPage = false;
        currentPage = 1;
        // When detached, the paging fields are reset but no request is sent.
        if (getActivity() != null) {
            loadView.show();
            // merchantType goes into the request's phoneNumber argument.
            loadCardPacks(MyCardPackActivity.merchantId, MyCardPackActivity.merchantType);
        }
    }

    /**
     * Runs on the UI thread. Each message ends the pull-to-refresh animation and sets the empty
     * view again, so code 1111 needs no case.
     */
    private Handler listHandler = new Handler() {
        public void handleMessage(Message msg) {
            listView.onRefreshComplete();
            listView.setEmptyView(emptyLayout);
            if (msg.what == -1) {
                loadView.closed(LoadDataView.LoadResponse.NoNetWork);
            } else {
                switch (msg.what) {
                    case 723:
                        loadView.closed(LoadDataView.LoadResponse.Success);
                        ArrayList<CardPack_Entity> list = (ArrayList<CardPack_Entity>) msg.obj;
                        if (list != null) {
                            hasNextPage = CardPackRequestUtil.measureHasNextPage(list, 20);

                            // Example: a pull-down sets currentPage to 1, so this reply replaces
                            // cards; if another page exists, currentPage becomes 2 for the next
                            // pull-up.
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
                        // Covers both an empty page 1 and a null reply on page 1.
                        if (cards.size() == 0) {
                            adapter.notifyDataSetChanged();
                            listView.setEmptyView(emptyLayout);
                        }
                        break;
                    case 724:
                        loadView.closed(LoadDataView.LoadResponse.Fail);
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
        rootView = inflater.inflate(R.layout.coupon_fragment, null);

        listView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        ImageView imgIcon = (ImageView) rootView.findViewById(R.id.img_id);
        TextView textView = (TextView) rootView.findViewById(R.id.tv_list_view_content);
        TextView btn_buy = (TextView) rootView.findViewById(R.id.tv_buy);
        TextView borrow = (TextView) rootView.findViewById(R.id.tv_borrow);
        loadView = (LoadDataView) rootView.findViewById(R.id.loadDataView);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_nodata);
        btn_buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both buttons switch tabs through the static MainTabActivity instance, so they
                // depend on that activity having been created.
                MainTabActivity.instance.selectTab(6);
            }
        });
        borrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainTabActivity.instance.selectTab(4);
            }
        });
        btn_buy.setText("去购买");
        textView.setText("您还没有代金券哦,赶快去购买吧");
        // Only the buy button is offered in this page's empty state.
        borrow.setVisibility(View.GONE);
        btn_buy.setVisibility(View.VISIBLE);
        imgIcon.setImageResource(R.drawable.icon_more_order_no_list);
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
                    loadCardPacks(MyCardPackActivity.merchantId, MyCardPackActivity.merchantType);
                }

            }
        });
        adapter = new CardPackAdapter2(getActivity(), cards, 2, true, null);
        listView.setAdapter(adapter);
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
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                currentPage = 1;
                // Set to true so pull-up works again after a full reload; the reply recomputes it.
                hasNextPage = true;
                loadCardPacks(MyCardPackActivity.merchantId, MyCardPackActivity.merchantType);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasNextPage) {
                    loadCardPacks(MyCardPackActivity.merchantId, MyCardPackActivity.merchantType);

                } else {
                    MyToast.showToast(getActivity(), "已经是最后一页了");
                    // 1111 has no case; it exists only so listHandler ends the pull-up spinner.
                    listHandler.sendEmptyMessageDelayed(1111, 20);
                }
            }
        });
        // The first request sends no merchant filters; retry, refresh and reload send the
        // MyCardPackActivity values.
        loadCardPacks(null, null);
        return rootView;
    }

    public void onResume() {
        super.onResume();
        if (needRefresh) {
            // reload() also shows the load view, but only when the fragment is attached.
            loadView.show();
            reload();
            needRefresh = false;
            LogUitl.SystemOut("onResume === 刷新列表");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reloads only when the page becomes visible; onCreateView already loads the first page.
        // needRefresh is not cleared here, so every time the page becomes visible it reloads until
        // onResume clears it.
        if (isVisibleToUser && needRefresh) {
            reload();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


}
