/*
 * Lists marketing tasks of one type for a city, twenty per page, in a pull-to-refresh list; pager
 * 0, 1 and 2 map to task types "1", "2" and "3". The first view creation locates the city, then
 * loadPage checks the network and calls loadTasks. loadTasks parses the reply into pendingTask and
 * signals 904 to dataHandler, while 901 marks no network and 903 a failure. On 904, mergeTasks
 * moves the pending page into task, whose task list backs the adapter, and the accumulated cities
 * are forwarded to callbackHandler. cityId and callbackHandler are static, so every instance
 * shares one city and reports to the handler from the latest newInstance call.
 */
package com.zalnetia.weile.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.activity.location.LocationInfo;
import com.zalnetia.weile.activity.allpeoplemarketing.TaskList;
import com.zalnetia.weile.adapter.MarketingTaskAdapter;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.allpeoplemarketing.CommissionTask;
import com.zalnetia.weile.entity.allpeoplemarketing.MarketingCity;
import com.zalnetia.weile.entity.allpeoplemarketing.MarketingTask;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.PreferenceUtil;
import com.zalnetia.weile.utils.UserCityCacher;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommissionListFragment extends Fragment {

    /**
     * Written by any instance's successful location callback and read by all instances when they
     * load.
     */
    public static String cityId;
    /**
     * Holds the stored "Market_Success" flag, read again on every onResume.
     */
    public static boolean marketSuccess;

    /**
     * Overwritten by each newInstance call, so every instance forwards its cities to the most
     * recently supplied handler.
     */
    private static Handler callbackHandler;
    private View rootView;
    private PullToRefreshListView listView;
    private MarketingTaskAdapter adapter;
    /**
     * task holds everything loaded so far and backs the adapter. pendingTask holds only the latest
     * parsed reply until mergeTasks moves it over.
     */
    private CommissionTask task, pendingTask;
    private List<MarketingCity> cities;
    private List<MarketingTask> tasks;
    private LoadDataView loadView;
    private View emptyView;
    private TextView emptyText;
    /**
     * Set once a merged page has fewer than pageSize tasks; while true, pull-up only shows a
     * toast.
     */
    private boolean noMoreData;
    public int pagerIndex = 0;
    /**
     * Page to request. Pull-down and the load-view retry set it to 1, pull-up raises it before
     * loading, and failures lower it again.
     */
    private int pageNo = 1, pageSize = 20;
    private TaskList taskList;


    public static CommissionListFragment newInstance(int pager, Handler callbackHandler) {
        CommissionListFragment fragment = new CommissionListFragment();
        Bundle args = new Bundle();
        args.putInt("pager", pager);
        fragment.setArguments(args);
        CommissionListFragment.callbackHandler = callbackHandler;
        return fragment;
    }

    /**
     * Either outcome loads a page. Only a success updates the static cityId first; a failure loads
     * with whatever cityId already holds, which may still be null.
     */
    public void locateCity() {
        LocationHelper.getInstance().requestLocation(5 * 60 * 1000, 0, new LocationHelper.LocationListener() {

            @Override
            public void onLocated(LocationInfo locationInfo) {
                cityId = locationInfo.getCityId();
                loadPage();
            }

            @Override
            public void onLocateFailed(LocationInfo info) {
                loadPage();
            }
        });

    }

    public void loadTasks(final String cityName, String taskType) {

        try {
            // taskList is cleared and then tested, so the first branch is always taken. The host
            // activity must be a TaskList, and its city name wins over the cityName argument
            // whenever it is non-null.
            taskList = null;

            String cityN = null;
            if (taskList == null) {
                taskList = (TaskList) getActivity();
                if (taskList.getCityName() != null) {
                    cityN = taskList.getCityName();
                } else {
                    cityN = cityName;
                }
            } else {
                cityN = cityName;
            }

            // Last fallback: the cached city id, used when neither the activity nor the caller
            // supplied a value.
            if (cityN == null) {
                cityN = UserCityCacher.getCityCacher().getCityId();
            }

            HttpClient.request(ServiceUrl.getMarketingListUrl(),
                    ApiRequestBuilder.buildCityOrderRequest(cityN, taskType, "" + pageNo, "" + pageSize),
                    new HttpCallbacks.ResponseCallback() {

                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject obj = new JSONObject(data);
                                String json = JSONReadUtils.JsonEnncryptToString(obj);
                                LogUitl.SystemOut("获取列表数据" + json);
                                obj = new JSONObject(json);
                                // Fresh lists are made for every reply and handed to pendingTask.
                                // They replace pendingTask's previous lists rather than adding to
                                // them.
                                cities = new ArrayList<MarketingCity>();
                                tasks = new ArrayList<MarketingTask>();
                                // The reply must hold "marketingCount" and "marketingList" as
                                // strings that parse to JSON arrays, plus an int "totalNum"; any
                                // of these missing or malformed ends in 903.
                                JSONArray cityArray = new JSONArray(obj.getString("marketingCount"));
                                for (int i = 0; i < cityArray.length(); i++) {
                                    MarketingCity city = MyGsonUitl.fromJson(cityArray.getJSONObject(i)
                                            .toString(), MarketingCity.class);
                                    // Every city receives the same top-level totalNum from the
                                    // reply.
                                    city.setTotalNum(obj.getInt("totalNum"));
                                    cities.add(city);

                                }
                                JSONArray taskArray = new JSONArray(obj.getString("marketingList"));
                                for (int i = 0; i < taskArray.length(); i++) {
                                    MarketingTask task = MyGsonUitl.fromJson(taskArray.getJSONObject(i)
                                            .toString(), MarketingTask.class);
                                    tasks.add(task);
                                }
                                // The parsed page goes to pendingTask, not to task. mergeTasks,
                                // run on 904, decides whether it replaces or extends the current
                                // lists.
                                pendingTask.setMarketingCities(cities);
                                pendingTask.setMarketingTasks(tasks);
                                dataHandler.sendEmptyMessage(904);
                            } catch (Exception e) {
                                e.printStackTrace();
                                dataHandler.sendEmptyMessage(903);
                            }
                        }

                        @Override
                        public void onFailure(int error, String msg) {
                            dataHandler.sendEmptyMessage(903);
                        }

                    });
        } catch (JSONException e) {
            // A JSONException from building the request is reported as 903, the same as a failed
            // reply.
            dataHandler.sendEmptyMessage(903);
        }
    }

    private Handler dataHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Runs for every message, including the 0 sent by pull-up on the last page, so the
            // refresh animation always stops.
            listView.onRefreshComplete();

            switch (msg.what) {
                case 901:
                    // Undoes the increment made by pull-up so a retry asks for the same page.
                    // Example: a pull-up from page 2 sets pageNo to 3, and this sets it back to 2.
                    // Page 1 is never lowered.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    loadView.closed(LoadDataView.LoadResponse.NoNetWork);
                    break;
                case 903:
                    // Same rollback as for 901, here for a failed request or an unreadable reply.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    loadView.closed(LoadDataView.LoadResponse.Fail);
                    break;
                case 904:
                    listView.setVisibility(View.VISIBLE);
                    loadView.closed(LoadDataView.LoadResponse.Success);
                    // The merge must happen before the notify so that the adapter redraws with the
                    // new rows.
                    mergeTasks();
                    adapter.notifyDataSetChanged();
                    // Forwards the accumulated city list, not just this page's cities, to the
                    // handler from newInstance, using the same code 904.
                    Message m = new Message();
                    m.obj = task.getMarketingCities();
                    m.what = 904;
                    if (callbackHandler != null) {
                        callbackHandler.sendMessage(m);
                    }
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    public void initViews() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.refreshView);
        loadView = (LoadDataView) rootView.findViewById(R.id.loadDataView1);
        emptyView = rootView.findViewById(R.id.lay_nodata);
        emptyText = (TextView) emptyView.findViewById(R.id.tv_text);
        emptyText.setText("一个活动也没有，去别的城市看看吧");
        listView.setEmptyView(emptyView);

        // resetTasks must run first because the adapter is built on task's list. mergeTasks later
        // edits that list in place with clear and addAll and never sets a new one.
        adapter = new MarketingTaskAdapter(getActivity(), task.getMarketingTasks());
        listView.setAdapter(adapter);

        loadView.setLoadSucessView(listView);
        loadView.show();
        // Tapping the load view retries from page 1, but only while isShow() returns false.
        loadView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!loadView.isShow()) {
                    loadView.show();
                    pageNo = 1;
                    loadPage();
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                loadPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageNo is raised before the request; the 901 and 903 branches of the handler
                // lower it again if the load fails.
                if (noMoreData) {
                    MyToast.showToast(getActivity(), "已经是最后一页了");
                    // any message ends the refresh animation in the handler
                    dataHandler.sendEmptyMessage(0);
                } else {
                    pageNo++;
                    loadPage();
                }
            }

        });
    }

    public void loadPage() {
        // Without a network, no request is made and 901 is posted at once.
        if (!TelephoneUtil.isNetworkAvailable(getActivity())) {
            dataHandler.sendEmptyMessage(901);
        } else {
            // Any pagerIndex other than 0, 1 or 2 makes no request and posts no message.
            if (pagerIndex == 0) {
                loadTasks(cityId, "1");
            } else if (pagerIndex == 1) {
                loadTasks(cityId, "2");
            } else if (pagerIndex == 2) {
                loadTasks(cityId, "3");
            }
        }
    }

    /**
     * Does nothing until onCreateView has built the list, and setUserVisibleHint can be called
     * before that. Forcing PULL_FROM_START makes the refresh run the pull-down listener, which
     * reloads from page 1.
     */
    public void startRefresh() {
        if (listView != null) {
            listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.setRefreshing();
        }
    }

    public void mergeTasks() {
        // Page 1 replaces everything and clears noMoreData, while later pages append. Cities are
        // appended per page too, so the city list grows with each page loaded.
        if (pageNo == 1) {
            noMoreData = false;
            task.getMarketingTasks().clear();
            task.getMarketingCities().clear();
        }
        task.getMarketingTasks().addAll(pendingTask.getMarketingTasks());
        task.getMarketingCities().addAll(pendingTask.getMarketingCities());
        // Example: page 1 returns 20 tasks, so noMoreData stays false. Page 2 returns 7, which is
        // fewer than 20, so later pull-ups only show the toast.
        if (pendingTask.getMarketingTasks().size() < pageSize) {
            noMoreData = true;
        }
        // Emptied so that the next reply starts from an empty pending page.
        pendingTask.getMarketingTasks().clear();
        pendingTask.getMarketingCities().clear();
    }

    /**
     * Runs in onCreateView before initViews, so both holders have non-null lists before the
     * adapter or any reply uses them.
     */
    public void resetTasks() {
        task = new CommissionTask();
        task.setMarketingTasks(new ArrayList<MarketingTask>());
        task.setMarketingCities(new ArrayList<MarketingCity>());
        pendingTask = new CommissionTask();
        pendingTask.setMarketingTasks(new ArrayList<MarketingTask>());
        pendingTask.setMarketingCities(new ArrayList<MarketingCity>());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance; a fragment created any other way has none
        // here.
        pagerIndex = getArguments().getInt("pager");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept when the view is re-created. A later call detaches it from its old
        // parent and returns it unchanged, so locating, the reset and the view setup run once per
        // instance.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_commissionlist, null);
            locateCity();
            resetTasks();
            initViews();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // A stored Market_Success flag forces a pull-down reload, but only on pager 0.
        marketSuccess = PreferenceUtil.getBoolean(WeiLeApplication.instance, "Market_Success");
        if (marketSuccess) {
            if (pagerIndex == 0) {
                marketSuccess = false;
                pageNo = 1;
                listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
                listView.setRefreshing();
            }
        }
        // The flag is cleared on every resume of any pager, so only a fragment that resumes right
        // after the flag was set can react to it.
        PreferenceUtil.putBoolean(WeiLeApplication.instance, "Market_Success", false);
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
            startRefresh();
    }
}
