/*
 * Shows a paged list of commission records for one status in a pull-to-refresh list. Pull-down
 * resets to page 1 and marks a reload, while pull-up asks for the current page only while another
 * page is expected. Both go through the static fetchCommissionDetails, which posts code 901 with
 * rows, 902 when the request fails, or 903 when there are no rows or the reply can't be read, to
 * dataHandler. The handler ends the refresh animation, closes the loading view and merges rows
 * into the details list that the adapter reads. page, reloading and hasNextPage are the state
 * shared between the listeners and the handler.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.CommissionAdapter;
import com.zalnetia.weile.entity.MyCommissionDetailEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Commission details for one status, 20 per page. Only the two-argument constructor sets context
 * and status; the no-argument one leaves status 0, and onCreateView takes the activity as context.
 */
@SuppressLint("ValidFragment")
public class CommissionDetailFragment extends Fragment {

    /**
     * Used by the adapter, the inflater and the toasts, so it must be non-null before initViews
     * runs.
     */
    private Context context;

    public CommissionDetailFragment(Context context, int status) {
        this.context = context;
        this.status = status;
        // Both constructors create the list, so the adapter always receives one; later loads clear
        // and refill this same object and never replace it.
        details = new ArrayList<MyCommissionDetailEntity>();
    }

    public CommissionDetailFragment() {
        details = new ArrayList<MyCommissionDetailEntity>();
    }

    private View rootView;
    private PullToRefreshListView listView;
    private int status;

    private LoadDataView loadView;
    private ArrayList<MyCommissionDetailEntity> details;
    private CommissionAdapter adapter;
    /**
     * Set by pull-down so that the next 901 result replaces the rows instead of appending to them.
     */
    private boolean reloading = false;
    /**
     * False until a 901 result has been measured, and while false a pull-up only shows the
     * last-page toast.
     */
    private boolean hasNextPage = false;
    /**
     * Page to request next. It moves forward only after a 901 result for which
     * CardPackRequestUtil.measureHasNextPage returns true.
     */
    private int page = 1;

    private void initViews() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        // The adapter gets the status as well as the shared details list.
        adapter = new CommissionAdapter(context, details, status);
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
                    // No request is made on this branch, so a message is posted just to stop the
                    // pull-up animation; 1111 matches no case in the handler.
                    Toast.makeText(context, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                    // any message ends the refresh animation in the handler
                    dataHandler.sendEmptyMessageDelayed(1111, 20);
                }
            }
        });


        LayoutInflater inflater = LayoutInflater.from(context);
        View emptyView = inflater.inflate(R.layout.include_no_commission, null);
        loadView = (LoadDataView) rootView.findViewById(R.id.loadView);
        loadView.setLoadSucessView(listView);
        listView.setEmptyView(emptyView);
        // Statuses 0, 1 and 2 pick the empty-list text; any other status keeps the text from the
        // layout.
        switch (status) {
            case 0:
                TextView total = (TextView) emptyView.findViewById(R.id.tv_data_status);
                total.setText("暂无消费记录");
                break;
            case 1:
                TextView paid = (TextView) emptyView.findViewById(R.id.tv_data_status);
                paid.setText("暂无已消费记录");
                break;
            case 2:
                TextView unpaid = (TextView) emptyView.findViewById(R.id.tv_data_status);
                unpaid.setText("暂无未消费记录");
                break;
        }
        // The loading view stays up until the first handler message closes it.
        loadView.show();
    }

    private void loadData() {
        // The handler measures pages against the same size of 20, so the two numbers must match.
        fetchCommissionDetails(page, 20, status, dataHandler);
    }

    /**
     * Touches no fragment state and reports only through messages: 901 with the parsed list in
     * obj, 902 on request failure, and 903 for a null payload, an empty array or any parse error.
     */
    public static void fetchCommissionDetails(int page, int pageSize, int status, final Handler handler) {
        try {
            HttpClient.request(ServiceUrl.getMyCommissionDetailUrl(),
                    ApiRequestBuilder.buildStateFilterRequest(page, pageSize, status),
                    new HttpCallbacks.ResponseCallback() {

                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject obj = new JSONObject(data);
                        // A null string from JSONReadUtils counts as no data and is reported as
                        // 903.
                        String json = JSONReadUtils.JsonEnncryptToString(obj);
                        if (json != null) {
                            JSONArray array = new JSONArray(json);
                            ArrayList<MyCommissionDetailEntity> list = new ArrayList<MyCommissionDetailEntity>();
                            for (int i = 0; i < array.length(); i++) {
                                MyCommissionDetailEntity entity = MyGsonUitl.fromJson(
                                        array.getJSONObject(i).toString(), MyCommissionDetailEntity.class);
                                list.add(entity);
                            }
                            // An empty array is sent as 903 rather than as a 901 with an empty
                            // list, so the handler never measures an empty page.
                            if (list.size() > 0) {
                                Message msg = new Message();
                                msg.what = 901;
                                msg.obj = list;
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(903);
                            }
                        } else {
                            handler.sendEmptyMessage(903);
                        }
                    } catch (Exception e) {
                        // Any parse or conversion error ends as 903, which the handler treats like
                        // an empty reply.
                        e.printStackTrace();
                        handler.sendEmptyMessage(903);
                    }
                }

                @Override
                public void onFailure(int error, String msg) {
                    System.out.println(msg);
                    handler.sendEmptyMessage(902);
                }
            });
        } catch (JSONException e) {
            // A JSONException while building or sending the request is only printed; no message is
            // posted for that attempt.
            e.printStackTrace();
        }

    }

    private Handler dataHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Runs for every message, including 1111, so each path that ends a load also stops the
            // refresh animation.
            listView.onRefreshComplete();

            switch (msg.what) {
                case 901:
                    loadView.closed(LoadDataView.LoadResponse.Success);
                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        ArrayList<MyCommissionDetailEntity> list = (ArrayList<MyCommissionDetailEntity>) msg.obj;
                        // Example: page 1 returns 20 rows. If measureHasNextPage returns true,
                        // page becomes 2 and the next pull-up fetches page 2. If it returns false,
                        // page stays 1 and pull-up only shows the toast.
                        hasNextPage = CardPackRequestUtil.measureHasNextPage(list, 20);
                        if (hasNextPage)
                            page++;
                        // The old rows are cleared only after new rows arrive, so during a
                        // pull-down the previous list stays on screen until its replacement is
                        // ready.
                        if (reloading) {
                            details.clear();
                            reloading = false;
                        }
                        details.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 902:
                    loadView.closed(LoadDataView.LoadResponse.Fail);
                    break;
                case 903:
                    // 903 closes with Success rather than Fail, so an empty reply counts as a
                    // finished load and rows already shown stay in place.
                    loadView.closed(LoadDataView.LoadResponse.Success);
                    break;
                // Shows the text carried in obj as a toast; a null or empty text is ignored.
                case -9999:
                    if (msg.obj != null) {
                        String errorMsg = (String) msg.obj;
                        if (!TextUtils.isEmpty(errorMsg))
                            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null)
            context = getActivity();
        rootView = inflater.inflate(R.layout.messagebox_list, null);
        initViews();
        // Starts a refresh without scrolling. loadData is reached only from the refresh listener,
        // so this is where the first page is requested.
        listView.setRefreshing(false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
