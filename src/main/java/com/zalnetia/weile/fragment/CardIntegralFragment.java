/*
 * Shows a member card's points history as a paged pull-to-refresh list, with the remaining points
 * in a header row. onCreateView builds the views and requests page 1. Pulling down starts again
 * from page 1, and pulling up asks for the next page while hasNextPage holds. Each request is sent
 * with handler, which treats 715 as a list of ScoreFlow plus the remaining points and 716 as
 * failure. It merges the list into flowList, the only data FlowAdapter reads. page and hasNextPage
 * are shared by the refresh callbacks and the handler, so the handler sets them before the next
 * pull-up reads them.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.ScoreFlow;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class CardIntegralFragment extends Fragment {
    private PullToRefreshListView listView;
    private View rootView;
    private View headerView;
    private TextView integralText;
    private View emptyView;
    private LoadDataView loadView;
    /**
     * Next page to request, starting at 1. It advances only when the handler sees that another
     * page exists, and pulling down resets it.
     */
    private int page = 1;
    /**
     * Sent as the page size. The handler tests each reply against the same 20.
     */
    private int pageSize = 20;
    private boolean hasNextPage = false;
    /**
     * Backing list for FlowAdapter. It is changed only in the handler and the pull-down callback,
     * and each change is followed by notifyDataSetChanged.
     */
    private List<ScoreFlow> flowList = new ArrayList<ScoreFlow>();
    private FlowAdapter adapter = new FlowAdapter();


    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Ends the pull animation before any case runs, so success and failure both stop it.
            listView.onRefreshComplete();
            switch (msg.what) {
                case 715:
                    if(msg.obj != null){
                        loadView.closed(LoadDataView.LoadResponse.Success);
                        ArrayList<ScoreFlow> scoreFlows = (ArrayList<ScoreFlow>) msg.obj;
                        // measureHasNextPage decides from the returned rows and a page size of 20
                        // whether more exist. page advances only when it does, so after page 1
                        // with more to come, the next pull-up asks for page 2.
                        hasNextPage = CardPackRequestUtil.measureHasNextPage(scoreFlows, 20);
                        // Page 1 means a fresh load, so the rows already shown are dropped before
                        // the new ones are added.
                        if (page == 1) {
                            flowList.clear();
                        }
                        if (hasNextPage) {
                            page++;
                        }
                        flowList.addAll(scoreFlows);
                        // addAll copied the elements into flowList, so clearing the message's list
                        // leaves the shown rows intact.
                        scoreFlows.clear();
                        adapter.notifyDataSetChanged();
                        // An empty first page switches the load view to its no-data state.
                        if (flowList.size() == 0) {
                            loadView.closed(LoadDataView.LoadResponse.NoData);

                        }


                    }

                    // The remaining points come from the message bundle under residualIntegral.
                    // They are set even when obj was null.
                    if(msg.getData()!= null){
                        integralText.setText(msg.getData().getString("residualIntegral"));
                    }
                    break;
                case 716:
                    loadView.closed(LoadDataView.LoadResponse.Fail);

                    // The fragment may be detached when the reply arrives, and the toast needs an
                    // attached activity.
                    if(getActivity()!= null){
                        Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void initViews() {
        listView = (PullToRefreshListView)rootView.findViewById(R.id.list);
        headerView = View.inflate(getActivity(),R.layout.card_surplusintegral, null);
        integralText = (TextView)headerView.findViewById(R.id.tv_integral);
        // Handed to loadView below as its custom view, with its text set to no data.
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.cardpack_noconsumption, null);
        ((TextView)emptyView.findViewById(R.id.tv_text)).setText("暂无数据");


        loadView=(LoadDataView)rootView.findViewById(R.id.loadView);
        loadView.setCustomView(emptyView);

        // The header carries the remaining-points text and is added before setAdapter so it sits
        // above the rows.
        listView.getRefreshableView().addHeaderView(headerView);
        listView.setAdapter(adapter);
        loadView.show();


        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing and notifying here empties the list at once instead of waiting for the
                // reply.
                page = 1;
                flowList.clear();
                adapter.notifyDataSetChanged();
                loadFlows();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up loads only while the last reply reported another page.
                if (hasNextPage) {

                    loadFlows();
                } else {

                    Toast.makeText(getActivity(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                    // 1111 matches no case, but handleMessage ends the refresh on every message, so
                    // this only stops the pull-up indicator after 20 ms.
                    handler.sendEmptyMessageDelayed(1111, 20);
                }
            }
        });

    }

    private void loadFlows() {
        // The card id comes from the hosting activity's intent extra membercardId, so the fragment
        // must be attached when this runs.
        String id = getActivity().getIntent().getStringExtra("membercardId");
        CardPackRequestUtil.getMerchantScoreFlowListApp(id,""+page,""+pageSize,handler);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      rootView = inflater.inflate(R.layout.card_intergralist, null);
        initViews();
        // initViews must run first, because the reply handler touches listView, loadView and
        // integralText.
        loadFlows();
        return rootView;
    }




    class FlowAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return flowList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the ScoreFlow at it.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            FlowItemHolder viewHolder = null;

            // A new row caches its child views in a FlowItemHolder stored as the view tag, and
            // recycled rows read it back.
            if (view==null){
                view = LayoutInflater.from(getActivity()).inflate(R.layout.card_intergrallist_item, null);
                viewHolder = new FlowItemHolder();
                viewHolder.timeText = (TextView)view.findViewById(R.id.tv_name);
                viewHolder.integralText = (TextView)view.findViewById(R.id.tv_intera);
                viewHolder.tagText = (TextView)view.findViewById(R.id.tv_tag);
                viewHolder.comeonImage = (ImageView)view.findViewById(R.id.img_comeon);

                view.setTag(viewHolder);
            }else {
                viewHolder = (FlowItemHolder) view.getTag();
            }
            viewHolder.comeonImage.setVisibility(View.GONE);
            viewHolder.tagText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(flowList.get(i).getTime())){
                viewHolder.timeText.setText(flowList.get(i).getTime());
            }

            if (!TextUtils.isEmpty(flowList.get(i).getDescription())){
                viewHolder.tagText.setText(flowList.get(i).getDescription());
            }

            // Type "0" shows the score as spent and any other non-empty type as earned. Score 30
            // with type "0" reads "-30分", and with type "1" it reads "+30分". An empty type leaves
            // the score text as it was.
            if (!TextUtils.isEmpty(flowList.get(i).getType())){

                if (flowList.get(i).getType().equals("0")){
                    viewHolder.integralText.setText("-"+flowList.get(i).getScore()+"分");
                    viewHolder.tagText.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.integralText.setText("+"+flowList.get(i).getScore()+"分");
                    viewHolder.tagText.setVisibility(View.VISIBLE);
                }
            }





            return view;
        }
    }
    /**
     * Child views of one row, kept on the row through its tag.
     */
    public class FlowItemHolder {
        public ImageView comeonImage;

        public TextView integralText;
        public TextView timeText;
        public TextView tagText;
    }
}
