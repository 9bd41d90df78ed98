/*
 * Shows preference tags matching a keyword and type in two grids, search results and related tags,
 * and tracks the count of remaining picks kept by AdAddPreferenceActivity. A search first fetches
 * matching tags. Its handler message, success or failure, then starts the related fetch, and
 * related tags equal to a search tag are dropped. The handler given to both adapters also handles
 * the LESS and EXCEED count codes, enabling or disabling boxes held in the static checkBox_map. A
 * broadcast receiver refreshes the shown count, and the send button opens the ad list and finishes
 * the host activity.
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
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.AdAddPreferenceActivity;
import com.zalnetia.weile.activity.FleeAdListActivity;
import com.zalnetia.weile.adapter.PreferenceItemAdapter;
import com.zalnetia.weile.entity.PreferenceItemEntity;
import com.zalnetia.weile.net.DataFetcherRunnable;
import com.zalnetia.weile.net.FetchDataHelper;
import com.zalnetia.weile.net.HttpRequestBody;
import com.zalnetia.weile.net.HttpRequestUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.view.LoadingDialog;
import com.zalnetia.weile.view.MyGridView;
import com.zalnetia.weile.view.PreferenceCheckView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Setup lives in the constructor with arguments, which keeps the type and keyword in the
 * fragment's arguments too. The empty constructor, with which the system makes the fragment again,
 * leaves the context unset; onCreate then takes the activity, registers the receiver on it and
 * reads type and keyword back.
 */
@SuppressLint("ValidFragment")
public class SearchPreferenceFragment extends Fragment implements View.OnClickListener {
    private MyGridView gridview_search, gridview_maybewant;
    /**
     * Static and overwritten from AdAddPreferenceActivity.availableCount in initLayout and on each
     * broadcast, so after a view is built it holds that count rather than 5.
     */
    public static int MAX_preference = 5;//最大偏好数
    private PreferenceItemAdapter search_adapter, maybewant_adapter;
    private ArrayList<PreferenceItemEntity> list_search, list_maybewant;//搜索标签列表，可能想到的标签列表
    private int searchType;
    private String search_str;//搜索的关键字
    private View contentView;
    /**
     * These two are public static, unlike the other codes, so they can be named without an
     * instance of this fragment.
     */
    public static final int EXCEED_Max_preference = 604;//超过最大偏好数
    public static final int LESS_Max_preference = 603;//未超过最大偏好数
    public final int SEARCH_preference_sucess = 601;
    public final int SEARCH_Related_preference_sucess = 602;
    public final int SEARCH_preference_fail = 605;
    public final int SEARCH_Related_preference_fail = 606;
    public final int SEARCH_preference_count_sucess = 607;

    private Button btn_refresh;
    private Context context;
    private TextView tv_preference_num;
    private LoadingDialog dialog_related, dialog_search;
    private Button btn_send;
    /**
     * Created in every constructor, but registered only once a context is known, either in the
     * constructor or in onCreate.
     */
    private UpdatePreferenceNum receiver;
    /**
     * Static map shared by every instance and cleared by startSearch. Its keys are compared with
     * the keys of AdAddPreferenceActivity.selectedPreferences.
     */
    public static HashMap<String, PreferenceCheckView> checkBox_map = new HashMap<String, PreferenceCheckView>();

    /**
     * Passes a null context, so nothing is registered and no arguments are set here; onCreate
     * completes the setup.
     */
    public SearchPreferenceFragment() {
        this(null, 0, null);
    }

    public SearchPreferenceFragment(Context cnt, int searchType, String keyword) {
        context = cnt;
        this.searchType = searchType;
        this.search_str = keyword;
        IntentFilter filter = new IntentFilter("com.zalnetia.weile.UserPreferenceNum");
        receiver = new UpdatePreferenceNum();
        if (cnt != null) {
            cnt.registerReceiver(receiver, filter);
            // Arguments are written only when a context is given; setArguments must happen before
            // the fragment is attached.
            setArguments(new Bundle());
            getArguments().putInt("searchType", searchType);
            getArguments().putString("keyword", keyword);
        }
        list_search = new ArrayList<PreferenceItemEntity>();
        list_maybewant = new ArrayList<PreferenceItemEntity>();
        // Built in the constructor, so it is bound to the Looper of the thread that creates the
        // fragment.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Success and failure of the main search both chain into the related fetch, so
                    // the second grid loads only after the first finishes.
                    case SEARCH_preference_sucess:
                        search_adapter.notifyDataSetChanged();
                        dialog_search.closeDialog(true);
                        searchRelatedPreference();
                        break;
                    case SEARCH_Related_preference_sucess:
                        contentView.findViewById(R.id.tv_maybewant).setVisibility(View.VISIBLE);
                        contentView.findViewById(R.id.fl_maybewant).setVisibility(View.VISIBLE);
                        dialog_related.closeDialog(true);
                        // Drops every related tag equal to one in the search list, as judged by
                        // PreferenceItemEntity.equals.
                        list_maybewant.removeAll(list_search);
                        maybewant_adapter.notifyDataSetChanged();
                        break;
                    // Below the limit, each box whose entity is not selected is made clickable
                    // again; selected boxes are left as they are.
                    case LESS_Max_preference:
                        tv_preference_num.setText("" + AdAddPreferenceActivity.availableCount);
                        Iterator<Map.Entry<String, PreferenceCheckView>> iter = checkBox_map.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<String, PreferenceCheckView> entry = iter.next();
                            if (!entry.getValue().getPreference_entity().isSelected()) {
                                entry.getValue().setCheckBoxClickAbale(true);
                            }
                        }
                        break;

                    // At the limit, every box whose key is not in selectedPreferences is disabled,
                    // so only chosen boxes stay clickable. A copy is filtered, so checkBox_map
                    // itself is unchanged.
                    case EXCEED_Max_preference:
                        tv_preference_num.setText("" + AdAddPreferenceActivity.availableCount);
                        HashMap<String, PreferenceCheckView> index_map = new HashMap<String, PreferenceCheckView>();
                        index_map.putAll(checkBox_map);
                        Iterator<Map.Entry<String, PreferenceItemEntity>> iter2 = AdAddPreferenceActivity.selectedPreferences
                                .entrySet().iterator();
                        while (iter2.hasNext()) {
                            Map.Entry<String, PreferenceItemEntity> entry = iter2.next();
                            if (index_map.get(entry.getKey()) != null) {
                                index_map.remove(entry.getKey());
                            }
                        }
                        Iterator<Map.Entry<String, PreferenceCheckView>> iter3 = index_map.entrySet().iterator();
                        while (iter3.hasNext()) {
                            Map.Entry<String, PreferenceCheckView> entry = iter3.next();
                            entry.getValue().setCheckBoxClickAbale(false);
                        }
                        break;
                    case SEARCH_preference_fail:
                        dialog_search.closeDialog(false);
                        searchRelatedPreference();
                        break;
                    case SEARCH_Related_preference_fail:
                        // list_maybewant is cleared before each fetch, but it can still hold tags
                        // here when parsing failed partway through the array, since tags are added
                        // one by one.
                        if (list_maybewant.size() == 0) {
                            contentView.findViewById(R.id.tv_maybewant).setVisibility(View.GONE);
                            contentView.findViewById(R.id.fl_maybewant).setVisibility(View.GONE);
                        } else {
                            contentView.findViewById(R.id.tv_maybewant).setVisibility(View.VISIBLE);
                            contentView.findViewById(R.id.fl_maybewant).setVisibility(View.VISIBLE);
                        }
                        dialog_related.closeDialog(false);
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null context marks a fragment made by the empty constructor: the activity becomes the
        // context, and type and keyword are read back from the arguments.
        if (context == null) {
            context = getActivity();
            searchType = getArguments().getInt("searchType");
            search_str = getArguments().getString("keyword");
            context.registerReceiver(receiver, new IntentFilter("com.zalnetia.weile.UserPreferenceNum"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_search_preference, null);
        initLayout();
        return contentView;
    }

    private void initLayout() {
        // Read again from the activity each time the view is built, so the counter starts at the
        // current remaining count.
        MAX_preference = AdAddPreferenceActivity.availableCount;//最大偏好数
        gridview_search = (MyGridView) contentView.findViewById(R.id.gridview_search);
        gridview_maybewant = (MyGridView) contentView.findViewById(R.id.gridview_maybewant);
        // Both adapters get the same handler, so both grids' items share one set of count cases.
        search_adapter = new PreferenceItemAdapter(context, list_search, handler);
        maybewant_adapter = new PreferenceItemAdapter(context, list_maybewant, handler);
        gridview_search.setAdapter(search_adapter);
        gridview_maybewant.setAdapter(maybewant_adapter);
        tv_preference_num = (TextView) contentView.findViewById(R.id.tv_preference_num);
        tv_preference_num.setText("" + MAX_preference);
        btn_send = (Button) contentView.findViewById(R.id.btn_send_preference);
        btn_send.setOnClickListener(this);

        btn_refresh = (Button) contentView.findViewById(R.id.btn_refresh);
        btn_refresh.setOnClickListener(this);

        // Each loading view is tied to its grid and to the view shown when its load fails.
        dialog_related = (LoadingDialog) contentView.findViewById(R.id.dialog_related);
        dialog_related.setLocation(gridview_maybewant);
        dialog_related.setLoadFailView(contentView.findViewById(R.id.nodata_layout_2));

        dialog_search = (LoadingDialog) contentView.findViewById(R.id.dialog_search);
        dialog_search.setLocation(gridview_search);
        dialog_search.setLoadFailView(contentView.findViewById(R.id.nodata_layout_1));
    }



    /**
     * Clears both lists and the shared box map, shows both loading views and starts the main
     * search; the related fetch follows from the handler.
     */
    private void startSearch() {
        list_search.clear();
        list_maybewant.clear();
        checkBox_map.clear();
        dialog_related.showDialog();
        dialog_search.showDialog();
        searchPreference();
    }

    @Override
    public void onDestroy() {
        // Must use the same context the receiver was registered on.
        context.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The context is cast to AdAddPreferenceActivity, so this fragment must be hosted by that
        // activity or the send button throws.
        if (v.getId() == R.id.btn_send_preference) {
            Intent intent = new Intent(context, FleeAdListActivity.class);
            startActivity(intent);
            ((AdAddPreferenceActivity) context).finish();
        } else if (v.getId() == R.id.btn_refresh) {
            startSearch();
        }
    }

    /**
     * Also writes the new keyword and type into the arguments, so a fragment the system makes
     * again searches with the latest values.
     */
    public void refreshSearchData(String new_search_str, int new_search_type) {
        this.search_str = new_search_str;
        this.searchType = new_search_type;
        getArguments().putString("keyword", new_search_str);
        getArguments().putInt("searchType", new_search_type);
        startSearch();
    }

    /**
     * Each resume clears both lists and fetches again, without showing the loading views or
     * clearing checkBox_map as startSearch does; the related fetch still follows through the
     * handler.
     */
    @Override
    public void onResume() {
        list_search.clear();
        list_maybewant.clear();
        searchPreference();
        super.onResume();
    }

    /**
     * 搜索偏好
     */
    private void searchPreference() {
        try {
            FetchDataHelper.post(HttpRequestUrl.SearchPreferences(),
                    HttpRequestBody.searchPreferences(search_str, searchType), new DataFetcherRunnable.IFetchCallback() {

                        @Override
                        public void fetchSuccess(String content) {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                if (jsonObject.get("data") instanceof String) {
                                    String string_data = JSONReadUtils.JsonEnncryptToString(jsonObject);
                                    JSONObject json_data = new JSONObject(string_data);
                                    // Tags are appended one at a time, so a parse error partway
                                    // through leaves the earlier ones in the list when failure is
                                    // reported.
                                    JSONArray array = json_data.getJSONArray("sysTagList");
                                    for (int i = 0; i < array.length(); i++) {
                                        PreferenceItemEntity p = new PreferenceItemEntity(array.getJSONObject(i));
                                        list_search.add(p);
                                    }
                                    handler.sendEmptyMessage(SEARCH_preference_sucess);
                                } else {
                                    handler.sendEmptyMessage(SEARCH_preference_fail);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(SEARCH_preference_fail);
                            }

                        }

                        @Override
                        public void errorMessage(int resultCode, String data) {
                            handler.sendEmptyMessage(SEARCH_preference_fail);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 搜索关联的偏好
     */
    private void searchRelatedPreference() {
        try {
            FetchDataHelper.post(HttpRequestUrl.SearchRelatedPreferences(), HttpRequestBody
                    .searchRelatedPreferences(search_str, searchType), new DataFetcherRunnable.IFetchCallback() {

                @Override
                public void fetchSuccess(String content) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        if (jsonObject.get("data") instanceof String) {
                            String string_data = JSONReadUtils.JsonEnncryptToString(jsonObject);
                            JSONObject json_data = new JSONObject(string_data);
                            JSONArray array = json_data.getJSONArray("sysTagList");
                            for (int i = 0; i < array.length(); i++) {
                                PreferenceItemEntity p = new PreferenceItemEntity(array.getJSONObject(i));
                                list_maybewant.add(p);
                            }
                            handler.sendEmptyMessage(SEARCH_Related_preference_sucess);
                        } else {
                            handler.sendEmptyMessage(SEARCH_Related_preference_fail);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(SEARCH_Related_preference_fail);
                    }

                }

                @Override
                public void errorMessage(int resultCode, String data) {
                    handler.sendEmptyMessage(SEARCH_Related_preference_fail);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新偏好数目广播消息接收器
     */
    private class UpdatePreferenceNum extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MAX_preference = AdAddPreferenceActivity.availableCount;//最大偏好数
            if (tv_preference_num != null) {
                tv_preference_num.setText("" + AdAddPreferenceActivity.availableCount);
            }
        }
    }
}
