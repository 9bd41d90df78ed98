/*
 * Shows a member card's score products as a paged pull-to-refresh list, under a header that shows
 * the remaining score. loadProducts sends the card id with the current page number and size to
 * CardPackRequestUtil, which answers on handler. Message 711 carries a product page and the
 * remaining score, and 712 signals a failure. The handler merges pages into products and moves
 * pageIndex forward, while the pull listeners reset it or request the next page. A product tap
 * opens CardPack_PrizeDetail.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack_PrizeDetail;
import com.zalnetia.weile.entity.ScoreProduct;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint(value = {"ValidFragment"})
public class ScoreProductListFragment extends Fragment {
    private LoadDataView loadDataView;
    private PullToRefreshListView listView;
    private View emptyView;
    private View headerView;
    private TextView integralText;
    // One-based page to request next. It is reset to 1 on pull-down and advanced only after a page
    // reports more to come.
    private int pageIndex = 1;
    private int pageSize = 20;
    private boolean hasNextPage = false;
    private List<ScoreProduct> products = new ArrayList<ScoreProduct>();
    private ScoreProductAdapter adapter;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs first for every message, including ones no case handles, so the refresh
            // indicator always stops.
            listView.onRefreshComplete();
            switch (msg.what){
                case 711:
                    if(msg.obj != null){
                        loadDataView.closed(LoadDataView.LoadResponse.Success);
                        ArrayList<ScoreProduct> response = (ArrayList<ScoreProduct>) msg.obj;
                        // Evaluated on the page just received, before pageIndex changes, so the
                        // increment below points at the following page.
                        hasNextPage = CardPackRequestUtil.measureHasNextPage(response, pageSize);
                        // A first page replaces the list. This also covers pull-down, where
                        // products was already cleared.
                        if(pageIndex == 1){
                            products.clear();
                        }
                        if(hasNextPage){
                            // When the last page arrives, pageIndex stays put, and pull-up then
                            // shows the last-page toast instead of sending a request.
                            pageIndex++;
                        }
                        products.addAll(response);
                        // products already holds the entries, so clearing the response list does
                        // not remove them.
                        response.clear();
                        if(products.size() == 0){
                            loadDataView.closed(LoadDataView.LoadResponse.NoData);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // The remaining score is read on every 711 message, even one without a product
                    // list.
                    Bundle data = msg.getData();
                    if(null != data) {
                        String residualIntegral = data.getString("residualIntegral");
                        integralText.setText(residualIntegral);
                    }
                    break;

                case 712:
                    loadDataView.closed(LoadDataView.LoadResponse.Fail);
                    Toast.makeText(getActivity(),"加载失败",Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_intergralist, container,false);
        initViews(view, inflater);
        // initViews must run first because the handler uses listView, loadDataView, adapter and
        // integralText.
        loadProducts();
        return view;
    }
    private void loadProducts() {
        // The card id is read from the hosting activity's intent on each call, and the page number
        // and size are sent as decimal strings. Results arrive only through handler.
        String cardUid = getActivity().getIntent().getStringExtra("membercardId");
        CardPackRequestUtil.getMerchantScoreProductListApp(cardUid, pageIndex +"", pageSize + "", handler);
    }

    // 初始化页面
    private void initViews(View view, LayoutInflater inflater){
        listView = (PullToRefreshListView) view.findViewById(R.id.list);
        headerView = View.inflate(getActivity(), R.layout.card_surplusintegral, null);
        integralText = (TextView) headerView.findViewById(R.id.tv_integral);
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.cardpack_noconsumption,null);
        ((TextView) emptyView.findViewById(R.id.tv_text)).setText("暂无数据");
        loadDataView = (LoadDataView) view.findViewById(R.id.loadView);
        loadDataView.setCustomView(emptyView);
        listView.getRefreshableView().addHeaderView(headerView);
        adapter = new ScoreProductAdapter();
        listView.setAdapter(adapter);

        loadDataView.show();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing and notifying empties the list at once. The page-1 reply then replaces
                // its content.
                pageIndex = 1;
                products.clear();
                adapter.notifyDataSetChanged();
                loadProducts();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasNextPage) {
                    loadProducts();
                } else {
                    Toast.makeText(getActivity(), "已经是最后一页", Toast.LENGTH_SHORT).show();
                    // 1111 matches no case, but handleMessage ends the refresh on every message, so
                    // this only stops the pull-up indicator after 20 ms.
                    handler.sendEmptyMessageDelayed(1111, 20);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code treats positions 0 and 1 as non-product rows, so position 2 is
                // products.get(0).
                if (position > 1) {
                    Intent intent = new Intent(getActivity(), CardPack_PrizeDetail.class);
                    intent.putExtra("scoreProductId", products.get(position - 2).getScoreProductId());
                    intent.putExtra("cardMemberId", getActivity().getIntent().getStringExtra("membercardId"));
                    startActivity(intent);
                }
            }
        });
    }

    // Counts only products. The list's header rows are added by the ListView around it.
    class ScoreProductAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the product.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2  holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.card_intergrallist_item2, null);
                holder = new  ViewHolder2();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.integralView = (TextView) convertView.findViewById(R.id.tv_intera);
                convertView.setTag(holder);
            } else {
                holder =  (ViewHolder2) convertView.getTag();
            }
            if (!TextUtils.isEmpty(products.get(position).getScoreProductName())) {
                holder.nameView.setText(products.get(position).getScoreProductName());
            }
            holder.integralView.setText(products.get(position).getScoreCost() + "分");
            return convertView;
        }
    }

    public class  ViewHolder2 {
        public TextView nameView;
        public TextView integralView;
    }
}
