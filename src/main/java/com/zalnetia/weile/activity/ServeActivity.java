/*
 * Shows the service-center list for the user's cached city, with one fixed "view other regions"
 * row always added last. onCreate builds the empty list and adapter first, then loadServes fires a
 * network request whose callback parses the reply off the UI path and posts the outcome to
 * handler. handler is the only place that changes entities and refreshes the adapter. The row's
 * position in the list, not its data, decides whether a tap opens a merchant detail page or a web
 * page of agents in other regions.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ViewHolderListAdapter;
import com.zalnetia.weile.base.BaseWebViewActivity;
import com.zalnetia.weile.entity.ServeEntity;
import com.zalnetia.weile.utils.ErrorMessageUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserCityCacher;
import com.zalnetia.weile.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描    述:服务中心页面
 */
public class ServeActivity extends BaseActivity {
    private ListView listView;
    private List<ServeEntity> entities;
    private ViewHolderListAdapter<ServeEntity> adapter;
    /**
     * Message codes passed from the callbacks in loadServes to handler; each must match a case in
     * handleMessage, or the message is silently dropped.
     */
    private final int msgLoadSuccess = 701;
    private final int msgLoadFail = 702;
    private final int msgNoData = 703;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.serve_center);
        setTitleText("服务中心");
        // initViews must run before loadServes, so entities and adapter already exist when handler
        // receives a result.
        initViews();
        loadServes();
    }

    private void initViews() {
        entities = new ArrayList<>();
        listView = (ListView) getViewById(R.id.listview);
        // The adapter is built on the same entities list that handler mutates, so clearing or
        // adding there followed by notifyDataSetChanged is enough to redraw the rows.
        adapter = new ViewHolderListAdapter<ServeEntity>(this, entities, R.layout.servelist_item) {
            @Override
            public void convert(ViewHolder helper, final ServeEntity entity) {
                final TextView tv = helper.getView(R.id.tv);
                // When a merchant name is null or empty, the row shows the entity's toString text
                // instead, so no row is ever left blank.
                if (StringUtils.isNoEmpty(entity.getMerchantName()))
                    tv.setText(entity.getMerchantName());
                else
                    tv.setText(entity.toString());
                // The last position is always the extra entry appended by handler. For example,
                // with 3 loaded services entities has size 4, so position 3 gets the highlight
                // colour and opens the web page, while positions 0 to 2 open LeShopDetailActivity
                // with their own merchantId.
                if (position == entities.size() - 1) {
                    tv.setTextColor(getResources().getColor(R.color.oldtitle_bg));
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ServeActivity.this, BaseWebViewActivity.class);
                            intent.putExtra("title", "其他地区代理商");
                            intent.putExtra("url", getResources().getString(R.string.other_agent_url));
                            startActivity(intent);
                        }
                    });
                } else {
                    tv.setTextColor(getResources().getColor(R.color.gray));
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ServeActivity.this, LeShopDetailActivity.class);
                            intent.putExtra("title", "服务中心");
                            intent.putExtra("merchantId", entity.getMerchantId());
                            startActivity(intent);
                        }
                    });
                }
            }
        };
        listView.setAdapter(adapter);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadServes() {
        try {
            // Asks for page 1 with a page size of 1000 for the cached city id, so the whole list
            // is expected in a single response and no further pages are fetched.
            com.zalnetia.weile.net.HttpClient.request(
                    com.zalnetia.weile.net.ServiceUrl.getServiceListUrl(),
                    com.zalnetia.weile.net.ApiRequestBuilder.buildCityPagedRequest(UserCityCacher.getCityCacher().getCityId(), 1, 1000),
                    new com.zalnetia.weile.net.HttpCallbacks.ResponseCallback() {
                        @Override
                        public void onError(int index, String text) {
                            // On a failed request, ErrorMessageUtil turns the server text, or the
                            // fallback "加载失败", into a msgLoadFail message whose obj handler shows
                            // as a toast.
                            handler.sendMessage(ErrorMessageUtil.getErrorMessage(text, "加载失败", msgLoadFail));
                        }

                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject response = new JSONObject(data);
                                // Only a String "data" field is decoded by JSONReadUtils into an
                                // array of services. For any other type, no message is sent and
                                // the list keeps whatever it showed before.
                                if (response.get("data") instanceof String) {
                                    String jsonArray = JSONReadUtils.JsonEnncryptToString(response);
                                    JSONArray datas = new JSONArray(jsonArray);
                                    List<ServeEntity> dataList = new ArrayList<>();
                                    for (int i = 0; i < datas.length(); i++) {
                                        ServeEntity serveEntity = MyGsonUitl.fromJson(datas.getJSONObject(i).toString(), ServeEntity.class);
                                        dataList.add(serveEntity);
                                    }
                                    // An empty array is reported as msgNoData, so the screen still
                                    // shows the single other-regions row.
                                    if (dataList.size() == 0) {
                                        handler.sendEmptyMessage(msgNoData);
                                        return;
                                    }
                                    handler.sendMessage(handler.obtainMessage(msgLoadSuccess, dataList));
                                }
                            } catch (Exception e) {
                                // Any parse or mapping failure is treated like an empty result
                                // rather than an error, so the user gets the other-regions row
                                // instead of a toast.
                                e.printStackTrace();
                                handler.sendEmptyMessage(msgNoData);
                            }
                        }
                    }
            );
        } catch (JSONException e) {
            // If building or sending the request throws, the exception is only printed and handler
            // never hears of it, so the list stays empty.
            e.printStackTrace();
        }
    }

    /**
     * A Handler created without an explicit Looper binds to the thread that constructs the
     * activity. Because of this, list changes and adapter refreshes run there even though the
     * network callbacks post from elsewhere.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A fresh other-regions entry is built for every message, but only the success and
            // no-data cases use it. Its fixed merchantId is never read, because the last row opens
            // the web page instead.
            ServeEntity serveEntity = new ServeEntity();
            serveEntity.setMerchantName("查看其他地区");
            serveEntity.setMerchantId("0001");

            switch (msg.what) {
                case msgLoadSuccess:
                    if (msg.obj != null) {
                        entities.clear();
                        // The whole list is replaced rather than merged, so a repeated load does
                        // not duplicate rows. The other-regions entry is added after the loaded
                        // items to keep it last.
                        entities.addAll((List<ServeEntity>) msg.obj);
                        entities.add(serveEntity);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case msgLoadFail:
                    // A failed load leaves the current rows untouched and only shows the message
                    // carried in msg.obj.
                    MyToast.showToast(ServeActivity.this, (String) msg.obj);
                    break;
                case msgNoData:
                    entities.clear();
                    entities.add(serveEntity);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

}
