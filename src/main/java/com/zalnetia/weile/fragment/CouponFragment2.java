/*
 * Lists the user's valid coupons from the card pack with pull-to-refresh paging and an empty
 * layout that links to another tab, and removes one coupon on long press. loadCards sends each
 * request to listHandler, which fills cardList and advances page while hasNextPage holds. On 907,
 * listHandler deletes the coupon at selectedPosition, and it reloads page 1 when 909 reports
 * success. Every reload after the first passes the merchant id and type held in static fields of
 * MyCardPackActivity. The static needRefresh flag triggers a reload on resume or when the page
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
import com.zalnetia.weile.entity.TicketEntity;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.UIDailogTipUitl;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class CouponFragment2 extends BaseStateFragment {
    private PullToRefreshListView listView;
    private CardPackAdapter2 adapter;

    /**
     * 加载数据的View
     */
    private LoadDataView loadView;
    /**
     * 布局文件
     */
    private View rootView;
    private RelativeLayout emptyLayout;
    private int page = 1;


    /**
     * Static, so every instance shares it. It holds the cardList index of the last long-pressed
     * row until the delete confirmation arrives.
     */
    private static int selectedPosition;
    public boolean hasNextPage = true;
    public List<CardPack_Entity> cardList = new ArrayList<CardPack_Entity>();
    /**
     * Static flag that this class reads and clears. It is never set to true here.
     */
    public static boolean needRefresh = false;

    public void refresh() {
        // hasNextPage stays false until the page-1 reply recomputes it, so a pull-up in between
        // only shows the last-page toast.
        hasNextPage = false;
        page = 1;
        if (getActivity() != null) {
            loadView.show();
            // Reloads pass the merchant id and type stored on MyCardPackActivity.
            loadCards(MyCardPackActivity.merchantId,MyCardPackActivity.merchantType);
        }
    }

    private Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message ends the pull animation and reattaches the empty layout before any
            // case runs.
            listView.onRefreshComplete();
            listView.setEmptyView(emptyLayout);
            hideLoading();
            if (msg.what == -1) {
                loadView.closed(LoadDataView.LoadResponse.NoNetWork);
            } else {
                switch (msg.what) {
                    case 724:
                        loadView.closed(LoadDataView.LoadResponse.Fail);
                        break;
                    case 723:
                        loadView.closed(LoadDataView.LoadResponse.Success);
                        ArrayList<CardPack_Entity> cardPack_entities = (ArrayList<CardPack_Entity>) msg.obj;
                        if (cardPack_entities != null) {
                            loadView.closed(LoadDataView.LoadResponse.Success);
                            /**
                             * 计算是否有下一页
                             */
                            hasNextPage = CardPackRequestUtil
                                    .measureHasNextPage(cardPack_entities,
                                            20);
                            /** 刷新用 */
                            if (page == 1) {
                                // A page-1 reply replaces the list and later pages append to it.
                                // When another page exists, page advances, for example from 1 to
                                // 2.
                                cardList.clear();
                            }
                            if (hasNextPage) {
                                page++;
                            }
                            cardList.addAll(cardPack_entities);
                            // addAll copied the rows, so emptying the reply list leaves cardList
                            // intact.
                            cardPack_entities.clear();
                            adapter.notifyDataSetChanged();
                        } else {
                            /**
                             * 刷新用
                             */
                            if (page == 1) {
                                // A null reply on page 1 still empties the list. Later pages keep
                                // what is shown.
                                cardList.clear();
                            }
                        }
                        if(cardList.size()==0){
                            adapter.notifyDataSetChanged();
                            listView.setEmptyView(emptyLayout);
                        }
                        break;
                    case 909:
                        // 909 means the single-coupon delete succeeded. Page 1 is reloaded so the
                        // row disappears.
                        MyToast.showToast(getActivity(), "删除成功");
                        refresh();
                        adapter.notifyDataSetChanged();

                        break;
                    case 907:
                        // Shows the base class's loading indicator. The next message to reach
                        // listHandler hides it again.
                        showLoading("正在删除中");
                        /**
                         * 请求删除优惠券
                         */
                        TicketEntity entity = new TicketEntity();
                        // Deletes the coupon recorded by the last long press, identified by its
                        // member coupon id.
                        entity.setId(cardList.get(selectedPosition)
                                .getMemberCouponId());
                        CardPackRequestUtil.requestDeleteTicketCoupon(entity,
                                listHandler);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public void loadCards(String merchantId, String merchantType) {

        if (!TelephoneUtil.isNetworkAvailable(getActivity())) {
            MyToast.showToast(getActivity(), "网络未连接");
            listHandler.sendEmptyMessageDelayed(-1, 20);
        } else {
            // Requests the current page with 20 rows, the same count the handler tests against.
            // The merchant id and type are passed as given and may be null.
            CardPackRequestUtil.getCardPackList(
                    "1", "" + page, "20",
                    "1", merchantId, merchantType, listHandler);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.coupon_fragment, null);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        ImageView imgId = (ImageView) rootView.findViewById(R.id.img_id);
        TextView content = (TextView) rootView.findViewById(R.id.tv_list_view_content);

        TextView buyButton =(TextView) rootView.findViewById(R.id.tv_buy);
        TextView borrowButton =(TextView) rootView.findViewById(R.id.tv_borrow);
        loadView = (LoadDataView) rootView.findViewById(R.id.loadDataView);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_nodata);
        //购买事件
        buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The empty layout's visible button switches the main tab activity to tab 6. The
                // borrow button selects tab 4 but is hidden below.
                MainTabActivity.instance.selectTab(6);
            }
        });
        //借钱点击事件
        borrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MainTabActivity.instance.selectTab(4);
            }
        });

        buyButton.setText("去领取");
        content.setText("您还没有优惠券哦,赶快去领取吧");
        // Only the receive button is shown in the empty layout.
        borrowButton.setVisibility(View.GONE);
        buyButton.setVisibility(View.VISIBLE);
        imgId.setImageResource(R.drawable.icon_more_order_no_list);
        //为listView设置一个默认的空布局
        listView.setEmptyView(emptyLayout);
        loadView.setLoadSucessView(listView);
        loadView.show();
        /**
         * 请求数据
         */
        loadView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A tap retries from page 1 only while isShow reports false.
                if (loadView.isShow()) {
                    return;
                }

                loadView.show();
                page = 1;
                loadCards(MyCardPackActivity.merchantId,MyCardPackActivity.merchantType);
            }
        });

        // The adapter gets no handler here, unlike the expired list. Deletion goes through the
        // long-press dialog instead.
        adapter = new CardPackAdapter2(getActivity(), cardList,
                1, true, null);
        listView.setAdapter(adapter);

        /**
         * 下拉刷新
         */
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1 and assumes more pages until the reply says
                // otherwise.
                page = 1;
                hasNextPage = true;
                loadCards(MyCardPackActivity.merchantId,MyCardPackActivity.merchantType);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up loads only while the last reply reported another page.
                if (hasNextPage) {
                    loadCards(MyCardPackActivity.merchantId,MyCardPackActivity.merchantType);
                } else {
                    MyToast.showToast(getActivity(), "已经是最后一页了");
                    // 1111 has no case in listHandler. It only makes the handler end the pull-up
                    // animation.
                    listHandler.sendEmptyMessageDelayed(1111, 20);
                }
            }
        });
        /**
         * item的点击事件
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 跳转到优惠券详情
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
        /**
         * item长按事件
         */
        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                new UIDailogTipUitl(getActivity(), "消息提醒",
                        "您确认要删除" + cardList.get(position - 1).getCardName()
                                + "优惠券吗？",
                        12, listHandler);
                // Stored so that the later confirmation message can find the row. The dialog
                // answers through listHandler.
                selectedPosition = position - 1;
                // Returning true consumes the long press, so the item click does not also open the
                // detail page.
                return true;
            }
        });
        // The first load passes no merchant id or type. Later reloads read them from
        // MyCardPackActivity.
        loadCards(null,null);


        return rootView;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void updateViews() {

    }


    @Override
    public void onResume() {
        super.onResume();
        // needRefresh is cleared after the reload starts, so each request to refresh is used once.
        if (needRefresh) {
            refresh();
            needRefresh = false;
            LogUitl.SystemOut("onResume === 刷新列表");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reloads only when the page becomes visible; onCreateView already loads the first page.
        if (isVisibleToUser && needRefresh) {

            refresh();
            needRefresh = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

}
