/*
 * Network calls for the specialty screens, behind a lazily created singleton. Each request method
 * builds its body with ApiRequestBuilder, posts it to a ServiceUrl address through HttpClient2 and
 * reports back through the caller's Handler with a what code of its own: 0 and 608 for guess-like,
 * 607 and 608 for categories and for the merchant list, 100103 and 100104 for card info, and
 * 100101 and 100102 for freight. Guess-like and category results are also cached as JSON through
 * CacheManager after the message is sent. openChat makes no request and only starts the chat
 * screen.
 */
package com.zalnetia.weile.activity.specialty;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.zalnetia.weile.activity.IMChatActivity;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.SpecialEntity;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.entity.specialty.FreightEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks2;
import com.zalnetia.weile.net.HttpClient2;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.system.TelephoneUtil;

import java.util.List;

import org.json.JSONException;

public class SpecialtyApi {
    /**
     * Created on first use by getInstance; public, so callers can also read it directly.
     */
    public static SpecialtyApi instance = null;

    private SpecialtyApi() {
    }

    /**
     * The instance is created at most once: the null check is repeated under the class lock so two
     * threads racing past the first check do not both construct one.
     */
    public static SpecialtyApi getInstance() {
        if (instance == null) {
            synchronized (SpecialtyApi.class) {
                if (instance == null)
                    instance = new SpecialtyApi();
            }
        }
        return instance;
    }

    /**
     * 猜你喜欢列表
     */
    public void loadGuessLike(final Context mContext, int type, int regionId, int pageNo, String keyword,
                              int items, int storeId, int categoryId, String queryContent, int pageSize,
                              final Handler handler) {
        try {
            // With no network it shows a toast and sends the empty 1111 message after 20 ms
            // without making a request.
            if (!TelephoneUtil.isNetworkAvailable(mContext)) {
                MyToast.showToast(mContext, "网络未连接");
                handler.sendEmptyMessageDelayed(1111, 20);
                return;
            }
            String url = ServiceUrl.getSearchProductListUrl();
            HttpClient2.request(url, ApiRequestBuilder.buildProductSearchRequest(type, regionId, pageNo, keyword, items, storeId, categoryId, queryContent, 0), new HttpCallbacks2.ResponseCallback() {

                @Override
                public void onFailure(int statusCode, Object error) {
                    // Failure sends an empty 608; the status code and error are dropped, unlike
                    // the other methods, which put the code in obj.
                    handler.sendEmptyMessage(608);
                }

                @Override
                public void onSuccess(Object data) {
                    YDHData responseEntity = (YDHData) data;
                    Message msg = null;
                    LogUitl.LogD("weile", "=DataFetcherRunnable===responseContent======" + responseEntity.toString());

                    try {
                        LogUitl.LogD("weile", "=DataFetcherRunnable===responseContent======数据解析成功");

                        SpecialEntity specialEntity = MyGsonUitl.fromJson(
                                responseEntity.getData(), SpecialEntity.class);
                        // Success sends what 0 with the parsed SpecialEntity, then caches its JSON
                        // under SpecialGuesLike. If parsing throws, handler gets an empty 608
                        // message.
                        msg = new Message();
                        msg.obj = specialEntity;
                        msg.what = 0;
                        handler.sendMessage(msg);
                        CacheManager.getInstance().saveTouristWithKeyContent(RequestType.SpecialGuesLike, JSON.toJSONString(specialEntity), "SpecialGuesLike");

                    } catch (Exception e) {
                        LogUitl.LogD("weile", "=DataFetcherRunnable===responseContent======数据解析失败");
                        e.printStackTrace();
                        // msg is set only just before sending, so if saving to the cache throws
                        // after a successful send, no 608 follows the 0 already delivered.
                        if (msg == null)
                            handler.sendEmptyMessage(608);
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException here comes from building the request, so no callback runs and the
            // handler receives no message.
            e.printStackTrace();
        }
    }

    /**
     * 打开在线咨询聊天界面
     */

    public void openChat(Context context, String name, String exid) {
        // An empty chat id stops here with a toast; the name is optional and is sent only when
        // non-empty.
        if (TextUtils.isEmpty(exid)) {
            MyToast.showToast(context, "商家还未开通在线服务!");
            return;
        }
        Intent i = new Intent(context, IMChatActivity.class);
        i.setClass(context, IMChatActivity.class);
        if (!TextUtils.isEmpty(name))
            i.putExtra("user_name", name);
        i.putExtra("user_id", exid);
        context.startActivity(i);
    }

    /**
     * 获取全部分类
     */
    public void loadAllCategories(String domain, final Handler handler) {
        // The message is obtained up front and filled in by whichever callback runs; obj is the
        // boxed status code on failure and the YDHData response on success.
        final Message message = handler.obtainMessage();
        try {
            String url = ServiceUrl.getDesignationProductCategoryUrl();
            HttpClient2.request(url, ApiRequestBuilder.buildElectronicTicketDiamondRequest(domain), new HttpCallbacks2.ResponseCallback() {

                @Override
                public void onFailure(int statusCode, Object error) {
                    message.what = 608;
                    message.obj = statusCode;
                    handler.sendMessage(message);
                }

                @Override
                public void onSuccess(Object data) {
                    YDHData rEntity = (YDHData) data;
                    message.obj = rEntity;
                    message.what = 607;
                    handler.sendMessage(message);
                    // The raw response is cached only after the handler has been sent the message.
                    CacheManager.getInstance().saveTouristWithKeyContent(RequestType.SpecialAllCategory, JSON.toJSONString(rEntity), "SpecialAllCategory");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取卡信息
     */
    public void loadCardInfo(String storeId, String dishIds, final Handler handler) {
        final Message message = handler.obtainMessage();
        try {
            String url = ServiceUrl.getMyVouchersByMerchantUrl();
            HttpClient2.request(url, ApiRequestBuilder.buildMerchantProductsRequest(storeId, dishIds, "TC"), new HttpCallbacks2.ResponseCallback() {

                @Override
                public void onFailure(int statusCode, Object error) {
                    message.what = 100104;
                    message.obj = statusCode;
                    handler.sendMessage(message);
                }

                @Override
                public void onSuccess(Object data) {
                    YDHData rEntity = (YDHData) data;
                    // The response payload is logged before being sent as 100103.
                    LogUitl.SystemOut("获取卡信息 ： " + rEntity.getData());
                    message.obj = rEntity;
                    message.what = 100103;
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取运费
     */
    public void loadFreight(String userId, List<FreightEntity> formBody, final Handler handler) {
        final Message message = handler.obtainMessage();
        try {
            String url = ServiceUrl.getFreightByRegionUrl();
            HttpClient2.request(url, ApiRequestBuilder.buildFreightRequest(userId, formBody), new HttpCallbacks2.ResponseCallback() {
                @Override
                public void onFailure(int statusCode, Object error) {
                    message.what = 100102;
                    message.obj = statusCode;
                    handler.sendMessage(message);
                }

                @Override
                public void onSuccess(Object data) {
                    // The whole response is logged as Gson JSON, then sent as 100101.
                    YDHData rEntity = (YDHData) data;
                    LogUitl.SystemOut("获取运费 ： " + new Gson().toJson(rEntity));
                    message.obj = rEntity;
                    message.what = 100101;
                    handler.sendMessage(message);
                    LogUitl.SystemOut("获取运费成功");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按商家查询，成功返回607，失败返回608
     */
    public void loadSpecialList(String merchantId, final Handler handler) {
        // Shares codes 607 and 608 with loadAllCategories, so a handler used for both cannot tell
        // the replies apart by what; unlike that method, nothing is cached here.
        final Message message = handler.obtainMessage();
        try {
            String url = ServiceUrl.getMyVouchersDetailUrl();
            HttpClient2.request(url, ApiRequestBuilder.buildElectronicTicketIdRequest(merchantId), new HttpCallbacks2.ResponseCallback() {

                @Override
                public void onFailure(int statusCode, Object error) {
                    message.what = 608;
                    message.obj = statusCode;
                    handler.sendMessage(message);
                }

                @Override
                public void onSuccess(Object data) {
                    YDHData rEntity = (YDHData) data;
                    message.obj = rEntity;
                    message.what = 607;
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
