/*
 * Shows hot search product names in a list, first from a local cache and later from a network
 * request. The constructor reads the cached JSON, and the request's success path parses the server
 * reply. Both paths turn the text into a HotProductList and post it to the handler, which rebuilds
 * the name list and refreshes the view on the handler's thread. A parsed network reply is also
 * written back to the cache, so the next adapter shows it before any request. Callers start the
 * network refresh by calling request().
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.cache.CacheEntity;
import com.zalnetia.weile.cache.CacheType;
import com.zalnetia.weile.cache.WeiLeCacheManager;
import com.zalnetia.weile.entity.HotProductList;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.net.DataFetcherRunnable_test;
import com.zalnetia.weile.net.FetchDataHelper_test;
import com.zalnetia.weile.net.HttpRequestBody;
import com.zalnetia.weile.net.HttpRequestUrl;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyGsonUitl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SpecialHotSearchAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context ctx;
    /**
     * Message code meaning msg.obj holds a parsed HotProductList; the handler ignores any other
     * code.
     */
    private static final int LOAD_SUCCESS = 0;

    /**
     * One name per goods entry; after construction only the handler changes it.
     */
    private ArrayList<String> list_leShopHotSearch = null;

    public SpecialHotSearchAdapter(Context ctx) {
        this.ctx = ctx;
        inflater = LayoutInflater.from(ctx);
        list_leShopHotSearch = new ArrayList<String>();
        // The handler is already set here, though it is declared further down, because instance
        // field initializers run before the constructor body. Cached rows appear only once the
        // posted message is handled, so getCount is 0 right after construction.
        getDataByCache();
    }

    /**
     * 缓存中读取数据
     */
    private void getDataByCache() {
        // With no cache entry or no content nothing is posted; a parse error is printed and the
        // list stays empty.
        CacheEntity entity = WeiLeCacheManager.getInstance().findCache(CacheType.SpecialHotList);
        if (entity != null && entity.getContent() != null) {
            try {
                //数据解析
                HotProductList ls = MyGsonUitl.fromJson(entity.getContent(), HotProductList.class);
                Message msg = new Message();
                msg.what = LOAD_SUCCESS;
                msg.obj = ls;
                // Posting instead of filling the list directly keeps every list change on the
                // handler's looper thread, the same path the network reply takes.
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCount() {
        return list_leShopHotSearch.size();
    }

    @Override
    public Object getItem(int position) {
        return list_leShopHotSearch.get(position);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the adapter, so list
     * changes and notifyDataSetChanged run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SUCCESS:
                    // Clearing first makes a network load after a cache load replace the names
                    // rather than append to them; a null goods list leaves the list empty.
                    list_leShopHotSearch.clear();
                    notifyDataSetChanged();
                    HotProductList ls = (HotProductList) msg.obj;
                    if (ls != null) {
                        List<HotProductList.GoogsList> list = ls.getGoodsList();
                        if (list == null) return;
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            // Each name is appended in order and the view is notified after each
                            // one; for three goods that is three rows and four notifications,
                            // counting the one after clear.
                            list_leShopHotSearch.add(list.get(i).getName());
                            notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public class ViewHolder {
        public TextView tv_hotName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_le_shop_hot_search, null);
            holder = new ViewHolder();
            holder.tv_hotName = (TextView) convertView.findViewById(R.id.tv_hotName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The text is read by position at bind time, so a recycled row shows the current name.
        holder.tv_hotName.setText(list_leShopHotSearch.get(position));
        return convertView;
    }

    /**
     * 请求热门数据
     */
    public void request() {
        requestSellerDetail();
    }

    /**
     * 请求热门数据
     */
    private void requestSellerDetail() {
        try {
            // The callback receives a YDHData whose data field holds the JSON text of the hot
            // product list.
            FetchDataHelper_test.post(HttpRequestUrl.requestHotProductListString(), HttpRequestBody.requestHotProductList(), new DataFetcherRunnable_test.IFetchCallback_test() {
                public void fetchSuccess(Object object) {

                    YDHData yd = (YDHData) object;
                    LogUitl.LogD("weile", "=DataFetcherRunnable===responseContent======" + yd.toString());
                    LogUitl.LogD("weile", "=DataFetcherRunnable===responseContent======数据解析成功");
                    try {
                        HotProductList ls = MyGsonUitl.fromJson(yd.getData(), HotProductList.class);
                        Message msg = new Message();
                        msg.what = LOAD_SUCCESS;
                        msg.obj = ls;
                        // The message is sent before the cache write, so the list updates even if
                        // saving fails.
                        handler.sendMessage(msg);
                        //保存数据
                        if (ls != null) {
                            CacheEntity entity = new CacheEntity();
                            entity.setType(CacheType.SpecialHotList);
                            entity.setContent(yd.getData());
                            entity.setTime("" + DateUtil.getCurrentTimeForLong());
                            WeiLeCacheManager.getInstance().addCache(entity);
                        }
                    } catch (Exception e) {
                        LogUitl.LogD("weile", "=DataFetcherRunnable===responseContent======搜索热门数据解析失败");
                        e.printStackTrace();
                    }

                }

                // Error replies are not handled here, so the names already shown stay.
                public void errorMessage(int resultCode, Object data) {

                }
            });
        } catch (JSONException e) {
            // A JSONException is only printed, and the names already shown stay.
            e.printStackTrace();
        }
    }
}
