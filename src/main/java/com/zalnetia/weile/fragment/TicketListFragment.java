/*
 * Shows the member's cash coupons (listType 0) or coupons (any other listType) in a
 * pull-to-refresh list, 20 per page. Requests go through CardPackRequestUtil with dataHandler,
 * which receives 901 with a list or a null obj, or 902 on failure, and merges rows into tickets,
 * the list the adapter reads. The ticket list, the page state and a broadcast receiver are set up
 * in onCreate and outlive view re-creation. Each onCreateView rebuilds the views and starts a
 * pull-down refresh. removeTicket and updateTicketStatus let callers edit loaded rows by id.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack;
import com.zalnetia.weile.activity.FriendCircle_MyFriend;
import com.zalnetia.weile.activity.MainTabActivity;
import com.zalnetia.weile.adapter.TicketListAdapter;
import com.zalnetia.weile.entity.TicketEntity;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class TicketListFragment extends Fragment {
    private int listType; // 0 代金券，1 优惠券

    private Context context;
    private View rootView;
    private PullToRefreshListView listView;
    private View emptyView;
    private LoadDataView loadView;

    private ArrayList<TicketEntity> tickets;
    private TicketListAdapter adapter;

    /**
     * Set by pull-down and by the update broadcast so that the next result replaces the rows
     * instead of appending to them.
     */
    private boolean reloading = false;
    /**
     * Advances only after a 901 list for which measureHasNextPage returns true, so a pull-up
     * requests the page after the last one measured.
     */
    private int page = 1;
    private boolean hasNextPage = false;

    private void initViews() {
        // onCreate already sets this, so this line only matters if the activity was not yet
        // available there.
        if (context == null)
            context = getActivity();
        listView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        // A new adapter is built on the same tickets list each time the view is created, so rows
        // loaded earlier reappear.
        adapter = new TicketListAdapter(context, tickets, listType);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                reloading = true;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasNextPage) {
                    loadData();
                } else {
                    MyToast.showToast(context, "已经是最后一页了");
                    // any message ends the refresh animation in the handler
                    dataHandler.sendEmptyMessageDelayed(1111, 20);
                }
            }
        });


        LayoutInflater inflater = LayoutInflater.from(context);
        emptyView = inflater.inflate(R.layout.cardpack_nodata, null);
        loadView = (LoadDataView) rootView.findViewById(R.id.loadView);
        loadView.setLoadSucessView(listView);
        // Registered as the load view's custom view; the handler and removeTicket close with
        // Custom when no tickets are loaded.
        loadView.setCustomView(emptyView);

        loadView.setOnResponseImageClickListener(new LoadDataView.OnResponseImageClickListener() {

            @Override
            public void OnClickListener() {
                // Retrying from the response image goes through the pull-down listener, so it
                // reloads from page 1.
                listView.setRefreshing(false);
            }
        });

        TextView tv = (TextView) emptyView.findViewById(R.id.tv_text);
        Button btn_buy = (Button) emptyView.findViewById(R.id.btn_buy);
        Button btn_borrow = (Button) emptyView.findViewById(R.id.btn_borrow);

        // A listType of 0 gets the cash-coupon text; every other value gets the coupon text and a
        // relabelled buy button.
        if (listType == 0) {
            tv.setText("您当前还没有代金券哦");
        } else {
            tv.setText("您当前还没有优惠券哦");
            btn_buy.setText("马上去领取");
        }

        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the main screen to tab index 3 and finishes the host activity, which
                // must be a CardPack for this cast to succeed.
                MainTabActivity.instance.selectTab(3);
                CardPack cardPack = (CardPack) context;
                cardPack.finish();
            }
        });
        btn_borrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, FriendCircle_MyFriend.class);
                startActivity(intent);
            }
        });
    }

    private void loadData() {
        if (listType == 0) {
            // The handler measures pages against the same size of 20, so the two numbers must
            // match.
            CardPackRequestUtil.getMemberCashCouponList(page, 20, dataHandler);
        } else {
            CardPackRequestUtil.getMemberCouponList(page, 20, dataHandler);
        }
    }

    private Handler dataHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            listView.onRefreshComplete();
            switch (msg.what) {
                case 901:
                    if (msg.obj != null) {
                        loadView.closed(LoadDataView.LoadResponse.Success);
                        @SuppressWarnings("unchecked")
                        ArrayList<TicketEntity> list = (ArrayList<TicketEntity>) msg.obj;
                        // Example: page 1 returns 20 tickets. If measureHasNextPage returns true,
                        // page becomes 2 for the next pull-up. Otherwise page stays 1 and a
                        // pull-up only shows the toast.
                        hasNextPage = CardPackRequestUtil.measureHasNextPage(list, 20);
                        if (hasNextPage)
                            page++;
                        // The old rows are cleared only after the new ones arrive, so a reload
                        // keeps the previous list visible until then.
                        if (reloading) {
                            tickets.clear();
                            reloading = false;
                        }
                        tickets.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        // A null result on a reload clears the old rows first. It then shows the
                        // empty view only if nothing is loaded; otherwise the current rows stay.
                        if (reloading) {
                            tickets.clear();
                            reloading = false;
                            adapter.notifyDataSetChanged();
                        }
                        if (tickets.size() == 0) {
                            loadView.closed(LoadDataView.LoadResponse.Custom);
                        } else {
                            loadView.closed(LoadDataView.LoadResponse.Success);
                        }
                    }
                    break;
                case 902:
                    // A failed request closes with Fail and leaves the loaded tickets and the page
                    // number unchanged.
                    loadView.closed(LoadDataView.LoadResponse.Fail);
                    break;
                // Other codes, including the 1111 sent on the last page, only end the refresh
                // animation.
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * The broadcast "com.zalnetia.weile.Update_TicketList" reloads from page 1, the same as a
     * pull-down.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike a pull-down, this does not start the refresh animation; loadData is called
            // directly.
            page = 1;
            reloading = true;
            loadData();

        }
    };

    public void removeTicket(String ticketId) {
        // Only the first ticket with the id is removed. Leaving the loop right after remove keeps
        // the for-each iterator from throwing ConcurrentModificationException. Each ticket needs a
        // non-null id for equals to be called.
        for (TicketEntity t : tickets) {
            if (t.getId().equals(ticketId)) {
                tickets.remove(t);
                adapter.setTickets(tickets);
                adapter.notifyDataSetChanged();
                // Removing the last ticket switches to the custom empty view without a reload.
                if (tickets.size() == 0)
                    loadView.closed(LoadDataView.LoadResponse.Custom);
                break;
            }
        }
    }

    /**
     * Only the first match changes, and only in memory; this method does not notify the adapter.
     */
    public void updateTicketStatus(String ticketId, int status) {
        if (tickets != null) {
            for (int i = 0; i < tickets.size(); i++) {
                if (tickets.get(i).getId().equals(ticketId)) {
                    tickets.get(i).setStatus(status);
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Requires arguments. A missing "tag" key reads as 0, which selects the cash coupon list.
        listType = args.getInt("tag");
        context = getActivity();
        tickets = new ArrayList<TicketEntity>();
        IntentFilter updateFilter = new IntentFilter("com.zalnetia.weile.Update_TicketList");
        // Registered on the activity context here and unregistered in onDestroy, so the pair spans
        // the fragment's whole lifetime.
        context.registerReceiver(updateReceiver, updateFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is inflated on every call, unlike the list data, which lives from onCreate.
        rootView = inflater.inflate(R.layout.cardpack_card_list, null);
        initViews();
        loadView.show();
        // Starts a refresh without scrolling. loadData runs only from the listeners and the
        // broadcast, so this requests the first page.
        listView.setRefreshing(false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            // Any exception from unregistering, for example when the receiver is no longer
            // registered, is only printed so that super.onDestroy still runs.
            context.unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
