/*
 * Sends the app's order, complaint, comment, payment, cart and fund requests, and hands each
 * result to a caller's Handler as a Message whose what, arg1 and obj carry the outcome, so callers
 * must match the codes each method posts. Most requests build their body with ApiRequestBuilder
 * and go through HttpClient2, whose callback yields a YDHData; getFundData uses HttpClient and
 * parses the raw response string. For a user who is not logged in, cart additions stay on the
 * device: a product becomes a one-seller SpecialCartEntity, is merged by provider and item id into
 * the cached cart, is stripped of empty sellers, is counted and is saved back under one fixed key.
 * The cart badge is drawn into a TextView and mirrored under CartNumber in the SpecialInfoData
 * preferences, which the two setCartNumber methods and saveCartNumber read and write.
 */
package com.zalnetia.weile.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.GoodEntity_S;
import com.zalnetia.weile.entity.OrderEntity_test;
import com.zalnetia.weile.entity.OrderList;
import com.zalnetia.weile.entity.PendingPaymentEntity;
import com.zalnetia.weile.entity.SellersList;
import com.zalnetia.weile.entity.SpecialCartEntity;
import com.zalnetia.weile.entity.SpecialEntity;
import com.zalnetia.weile.entity.SpecialtyInformationEntity;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpCallbacks2;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.HttpClient2;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.ServiceUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialUrlUtils {
    public static ProgressDialog mProDialog;

    /**
     * Asks for the complaint data of orderId. On a response the YDHData goes to the handler as
     * obj, with what set to the RequestSuccess code from RequestCode; on an error an empty message
     * carries the NetworkAnomaly code. If building the request throws JSONException, the exception
     * is only printed and the handler receives nothing, so a caller must not count on a reply
     * always arriving.
     */
    public static void GetMerchantComplaint(String orderId, final Handler handler) {
        try {
            HttpClient2.request(ServiceUrl.getMerchantComplaintUrl(),
                    ApiRequestBuilder.buildComplaintRequest(orderId), new HttpCallbacks2.ResponseCallback() {

                        @Override
                        public void onResponse(Object jObject) {
                            // The cast depends on the callback object being a YDHData; any other
                            // type throws ClassCastException inside the callback before a message
                            // is sent.
                            YDHData yData = (YDHData) jObject;
                            // obtainMessage takes a pooled Message that is already targeted at
                            // this handler, so sendMessage delivers it on that Handler's Looper
                            // thread.
                            Message mMsg = handler.obtainMessage();
                            mMsg.what = RequestCode.getName("RequestSuccess");
                            mMsg.obj = yData;
                            handler.sendMessage(mMsg);
                        }

                        @Override
                        public void onError(int code, Object errorMessage) {
                            // The error code and errorMessage are dropped, so the handler learns
                            // only that the call failed.
                            Message mMsg = handler.obtainMessage();
                            mMsg.what = RequestCode.getName("NetworkAnomaly");
                            handler.sendMessage(mMsg);

                        }

                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the complaint on orderId using buildComplaintDetailRequest. It reports exactly like
     * GetMerchantComplaint: RequestSuccess with the YDHData, NetworkAnomaly with no object, and no
     * message at all when the request cannot be built.
     */
    public static void CancelMerchantComplaint(String orderId, final Handler handler) {
        try {
            HttpClient2.request(ServiceUrl.getCancelMerchantComplaintUrl(),
                    ApiRequestBuilder.buildComplaintDetailRequest(orderId), new HttpCallbacks2.ResponseCallback() {

                        @Override
                        public void onResponse(Object jObject) {
                            YDHData yData = (YDHData) jObject;
                            Message mMsg = handler.obtainMessage();
                            mMsg.what = RequestCode.getName("RequestSuccess");
                            mMsg.obj = yData;
                            handler.sendMessage(mMsg);
                        }

                        @Override
                        public void onError(int code, Object errorMessage) {
                            Message mMsg = handler.obtainMessage();
                            mMsg.what = RequestCode.getName("NetworkAnomaly");
                            handler.sendMessage(mMsg);

                        }

                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits a complaint built from the type id, order, remark, contentIds and phone values. The
     * handler gets the same RequestSuccess and NetworkAnomaly messages as the other complaint
     * calls, and a JSONException while building the body sends nothing.
     */
    public static void AddMerchantComplaint(int typeId, String orderId, String remark, String contentIds, String phone,final Handler handler) {
        try {
            HttpClient2.request(ServiceUrl.getAddMerchantComplaintUrl(),
                    ApiRequestBuilder.buildComplaintSubmitRequest(typeId, orderId, remark, contentIds, phone), new HttpCallbacks2.ResponseCallback() {

                        @Override
                        public void onResponse(Object jObject) {
                            YDHData yData = (YDHData) jObject;
                            Message mMsg = handler.obtainMessage();
                            mMsg.what = RequestCode.getName("RequestSuccess");
                            mMsg.obj = yData;
                            handler.sendMessage(mMsg);
                        }

                        @Override
                        public void onError(int code, Object errorMessage) {
                            Message mMsg = handler.obtainMessage();
                            mMsg.what = RequestCode.getName("NetworkAnomaly");
                            handler.sendMessage(mMsg);

                        }

                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the goods comments of orderId, with the body from buildOrderItemRequestY. It answers
     * with RequestSuccess plus the YDHData, or with an empty NetworkAnomaly message.
     */
    public static void GetUserGoodsComment(String orderId, final Handler handler) {
        try {
            HttpClient2.request(ServiceUrl.getUserGoodsCommentUrl(),
                    ApiRequestBuilder.buildOrderItemRequestY(orderId), new HttpCallbacks2.ResponseCallback() {

                        @Override
                        public void onResponse(Object jObject) {
                            YDHData yData = (YDHData) jObject;
                            Message mMsg = handler.obtainMessage();
                            mMsg.what = RequestCode.getName("RequestSuccess");
                            mMsg.obj = yData;
                            handler.sendMessage(mMsg);
                        }

                        @Override
                        public void onError(int code, Object errorMessage) {
                            Message mMsg = handler.obtainMessage();
                            mMsg.what = RequestCode.getName("NetworkAnomaly");
                            handler.sendMessage(mMsg);

                        }

                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pays orderId with the chosen payment type, password and surePay flag, and reports through
     * fixed codes. Any server answer, whatever its result code, posts 18 with the YDHData as obj;
     * a network error posts an empty 19. requestGoodsCreateOrder posts the same 18 and 19, so a
     * handler serving both calls has to know which one it started.
     */
    public static void PayGoodsOrder(String orderId, int payMent, String password, int surePay, final Handler handler) {
        try {
            HttpClient2.request(ServiceUrl.getPayGoodsOrderUrl(),
                    ApiRequestBuilder.buildPaymentRequest(orderId, payMent, password, surePay), new HttpCallbacks2.ResponseCallback() {

                        @Override
                        public void onResponse(Object jObject) {
                            YDHData yData = (YDHData) jObject;
                            Message mMsg = new Message();
                            mMsg.obj = yData;
                            mMsg.what = 18;
                            handler.sendMessage(mMsg);
                        }

                        @Override
                        public void onError(int code, Object errorMessage) {
                            handler.sendEmptyMessage(19);

                        }

                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rates orderItemId with starLevel and a text. The caller picks the what code through
     * msgContent. arg1 is 0 on success and 1 on failure, and arg2 echoes position only on success,
     * so the caller can find the row that was rated. Unlike the complaint calls, a JSONException
     * while building the body is also reported, as a failure message.
     */
    public static void addCommentGoods(String orderItemId, int starLevel, String Content, final Handler handler, final int msgContent, final int position) {
        try {
            HttpClient2.request(ServiceUrl.getAddCommentGoodsUrl(),
                    ApiRequestBuilder.buildStarCommentRequest(orderItemId, starLevel, Content), new HttpCallbacks2.ResponseCallback() {

                        @Override
                        public void onResponse(Object jObject) {
                            YDHData yData = (YDHData) jObject;
                            Message mMsg = new Message();
                            mMsg.arg1 = 0;
                            mMsg.arg2 = position;
                            mMsg.what = msgContent;
                            mMsg.obj = yData;
                            handler.sendMessage(mMsg);
                        }

                        @Override
                        public void onError(int code, Object errorMessage) {
                            // The failure message leaves arg2 at 0, so position cannot be read
                            // back from it.
                            Message mMsg = new Message();
                            mMsg.arg1 = 1;
                            mMsg.what = msgContent;
                            mMsg.obj = null;
                            handler.sendMessage(mMsg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            Message mMsg = new Message();
            mMsg.arg1 = 1;
            mMsg.what = msgContent;
            mMsg.obj = null;
            handler.sendMessage(mMsg);
        }

    }

    /**
     * Appends a follow-up text to the comment commGuid. Success posts RequestSuccess with the
     * YDHData and arg1 set to 200; an error posts NetworkAnomaly without arg1 or obj.
     */
    public static void addtoCommentGoods(String commGuid, String Content, final Handler handler) {
        try {
            HttpClient2.request(ServiceUrl.getAddToCommentGoodsUrl(),
                    ApiRequestBuilder.buildOrderContentRequest(commGuid, Content), new HttpCallbacks2.ResponseCallback() {

                        @Override
                        public void onResponse(Object jObject) {
                            YDHData yData = (YDHData) jObject;
                            Message mMsg = handler.obtainMessage();
                            mMsg.what = RequestCode.getName("RequestSuccess");
                            mMsg.obj = yData;
                            mMsg.arg1 = 200;
                            handler.sendMessage(mMsg);
                        }

                        @Override
                        public void onError(int code, Object errorMessage) {
                            Message mMsg = handler.obtainMessage();
                            mMsg.what = RequestCode.getName("NetworkAnomaly");
                            handler.sendMessage(mMsg);

                        }

                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the order list for userId, filtered by orderStatus. On a response, whatType goes
     * into arg1 while what keeps its default 0. On a network error, what is whatType and arg1 is
     * -1; when the request cannot be built, arg1 is -3. The handler therefore tells a reply from a
     * failure by which field holds whatType.
     */
    public static void getGoodOrderStatusListNew(final Handler handler, String userId, int orderStatus, final int whatType) {
        try {
            HttpClient2.request(ServiceUrl.getGoodsOrderListUrl(),
                    ApiRequestBuilder.buildStatusListRequest(userId, orderStatus), new HttpCallbacks2.ResponseCallback() {

                        @Override
                        public void onResponse(Object jObject) {
                            YDHData yData = (YDHData) jObject;
                            Message mMsg = new Message();
                            mMsg.arg1 = whatType;
                            PendingPaymentEntity mPendingPaymentEntity;
                            try {
                                // A parse failure becomes a null entity, so the response path
                                // still sends a message instead of throwing out of the callback.
                                mPendingPaymentEntity = MyGsonUitl.fromJson(yData.getData(), PendingPaymentEntity.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                mPendingPaymentEntity = null;
                            }
                            // Only a list with at least one order is passed on. An empty list, a
                            // missing list and a parse failure all send obj null, so the handler
                            // cannot tell them apart.
                            if (mPendingPaymentEntity != null && mPendingPaymentEntity.getOrderList() != null && mPendingPaymentEntity.getOrderList().size() > 0) {
                                mMsg.obj = mPendingPaymentEntity;
                            } else {
                                mMsg.obj = null;
                            }
                            mMsg.arg1 = whatType;
                            handler.sendMessage(mMsg);
                        }

                        @Override
                        public void onError(int code, Object errorMessage) {
                            LogUitl.SystemOut("-------errorMessage-----------------------------------------网络异常");
                            Message mMsg = new Message();
                            mMsg.what = whatType;
                            mMsg.obj = null;
                            // -1 marks a network failure, the same code getGoodOrderStatusList
                            // uses.
                            mMsg.arg1 = -1;
                            handler.sendMessage(mMsg);

                        }

                    });
        } catch (JSONException e) {
            e.printStackTrace();
            LogUitl.SystemOut("--解析异常----------------------------------------------网络异常");
            Message mMsg = new Message();
            mMsg.what = whatType;
            mMsg.obj = null;
            mMsg.arg1 = -3;
            handler.sendMessage(mMsg);
        }
    }
    /**
     * Runs the same order-list request as getGoodOrderStatusListNew, but what is always whatType
     * and arg1 carries the outcome: the server result code after a parse, 1 when parsing throws,
     * -1 on a network error, and -3 when the request cannot be built. obj holds the
     * PendingPaymentEntity only when it contains at least one order.
     */
    public static void getGoodOrderStatusList(final Handler handler, String userId, int orderStatus, final int whatType) {
        try {
            HttpClient2.request(ServiceUrl.getGoodsOrderListUrl(),
                    ApiRequestBuilder.buildStatusListRequest(userId, orderStatus), new HttpCallbacks2.ResponseCallback() {

                        @Override
                        public void onResponse(Object jObject) {
                            YDHData yData = (YDHData) jObject;
                            Message mMsg = new Message();
                            mMsg.what = whatType;
                            PendingPaymentEntity mPendingPaymentEntity;
                            try {
                                mPendingPaymentEntity = MyGsonUitl.fromJson(yData.getData(), PendingPaymentEntity.class);
                                if (mPendingPaymentEntity != null && mPendingPaymentEntity.getOrderList() != null && mPendingPaymentEntity.getOrderList().size() > 0) {
                                    mMsg.obj = mPendingPaymentEntity;
                                } else {
                                    //这样处理主要是判断解析数据成功数据为空，
                                    mMsg.obj = null;
                                }
                                // arg1 takes the server's result code even when obj is null, so
                                // the handler can judge an empty list against the code the server
                                // sent.
                                mMsg.arg1 = yData.getResultCode();
                                handler.sendMessage(mMsg);

                            } catch (Exception e) {
                                e.printStackTrace();
                                //这样处理主要是判断解析异常，不刷新列表，避免程序崩溃
                                Message mFailureMsg = new Message();
                                mFailureMsg.what = whatType;
                                mFailureMsg.obj = null;
                                mFailureMsg.arg1 = 1;
                                handler.sendMessage(mFailureMsg);
                            }


                        }

                        @Override
                        public void onError(int code, Object errorMessage) {
                            LogUitl.SystemOut("-------errorMessage-----------------------------------------网络异常");
                            Message mMsg = new Message();
                            mMsg.what = whatType;
                            mMsg.obj = null;
                            mMsg.arg1 = -1;
                            handler.sendMessage(mMsg);

                        }

                    });
        } catch (JSONException e) {
            e.printStackTrace();
            LogUitl.SystemOut("--解析异常----------------------------------------------网络异常");
            Message msg = new Message();
            msg.what = whatType;
            msg.obj = null;
            msg.arg1 = -3;
            handler.sendMessage(msg);
        }
    }

    /**
     * These are the codes getFundData posts: 901 on success and 902, one above it, on any failure.
     */
    public static final int WHAT_GET_FUND_DATA_LOAD_SUCCESS = 901;// 获取资金账户数据-成功
    public static final int WHAT_GET_FUND_DATA_LOAD_FAIL = WHAT_GET_FUND_DATA_LOAD_SUCCESS + 1;// 获取资金账户数据-失败

    /**
     * Loads the user's account money. When the response's data field is a string, the response is
     * turned into a JSON object, and its lebiMoney, cashMoney and aferTaxLebiMoney values are
     * formatted by StringUtils.getAmout into the pay fields of UserInfoManager. Then 901 is posted
     * and the string is cached. A response whose data is not a string sends no message at all.
     */
    public static void getFundData(final Handler handler) {
        try {
            final Message msg = Message.obtain();
            HttpClient.request(ServiceUrl.getWeiLeAccountUrl(),
                    ApiRequestBuilder.buildSessionNullDataRequest(), new HttpCallbacks.ResponseCallback() {

                        @Override
                        public void onResponse(String responseInfo) {
                            try {
                                // A body that is not JSON throws JSONException here and is
                                // reported as 902.
                                JSONObject jsonData = new JSONObject(responseInfo);
                                if (jsonData.get("data") instanceof String) {

                                    // JSONReadUtils.JsonEnncryptToString turns the whole response
                                    // into the string that is parsed as the account object; that
                                    // same string is cached below.
                                    String str = JSONReadUtils.JsonEnncryptToString(jsonData);
                                    JSONObject object = new JSONObject(str);
                                    LogUitl.SystemOut("AccountMoney:" + object);

                                    // 余额 微乐币
                                    UserInfoManager.getUserInfoForPay().user_balance = StringUtils.getAmout(object
                                            .getString("lebiMoney"));
                                    // 可提现金额 付乐币
                                    UserInfoManager.getUserInfoForPay().user_rechargeBalance = StringUtils
                                            .getAmout(object.getString("cashMoney"));
                                    // 剩余税后微乐币
                                    UserInfoManager.getUserInfoForPay().user_balance_afterTax = StringUtils
                                            .getAmout(object.getString("aferTaxLebiMoney"));

                                    // getString throws when a key is missing, so 901 is sent only
                                    // after all three fields are set. A missing later key still
                                    // leaves the earlier fields updated while 902 is sent.
                                    handler.sendEmptyMessage(WHAT_GET_FUND_DATA_LOAD_SUCCESS);

                                    // 存缓存
                                    RequestInfo info = new RequestInfo();
                                    // The account string is cached under RequestType.UserFunds,
                                    // with the current date stored in the url slot of RequestInfo.
                                    info.setType(RequestType.UserFunds);
                                    info.setSubtitle(str);
                                    info.setUrl(DateUtil.getCurrentDate() + "");
                                    CacheManager.getInstance().saveWeile(info);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(WHAT_GET_FUND_DATA_LOAD_FAIL);
                            }
                        }

                        @Override
                        public void onError(int errorNo, String strMsg) {
                            // Network errors also map to 902, so the handler cannot tell them from
                            // a bad body.
                            handler.sendEmptyMessage(WHAT_GET_FUND_DATA_LOAD_FAIL);
                        }
                    });
        } catch (JSONException e) {
            // Only a failure to build the request ends up here, and it posts nothing.
            e.printStackTrace();
        }

    }

    /**
     * Confirms the outer payment outTradeNo using buildPayIdRequest. Both outcomes are only
     * written to the log, and no message is posted.
     */
    public static void requestouterpayConfirm(String outTradeNo, final Handler handler, final int whatId) {
        try {
            HttpClient2.request(ServiceUrl.getOuterpayConfirmUrl(),
                    ApiRequestBuilder.buildPayIdRequest(outTradeNo),
                    new HttpCallbacks2.ResponseCallback() {

                        @Override
                        public void onResponse(Object jObject) {
                            LogUitl.SystemOut("-------------------------订单提交成功-----------------------------");

                        }

                        @Override
                        public void onError(int code, Object errorMessage) {
                            LogUitl.SystemOut("-------------------------订单提交失败-----------------------------");
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks a direct purchase before ordering. An empty addressId posts 16 and returns; when no
     * product item has a count of at least 1, it posts 17. Each item with a count of 1 or more
     * becomes a map of gid, itemId, count, buyer message, isCard and addressId.
     */
    public static void CreateGoodsOrderService(Handler handler, SpecialtyInformationEntity entity, Context context, String addressId) {

        if (TextUtils.isEmpty(addressId)) {
            handler.sendEmptyMessage(16);
            return;
        }
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        boolean flage = true;
        for (int i = 0; i < entity.getProductItemList().size(); i++) {
            SpecialtyInformationEntity.ProductItemList mProductItemList = entity.getProductItemList().get(i);

            // Items with count 0 are skipped, so only the item rows the buyer picked are included.
            if (mProductItemList.count >= 1) {

                Map<String, String> mMap = new HashMap<String, String>();

                mMap.put("gid", "" + entity.getGid());
                mMap.put("itemId", mProductItemList.getItemId());
                mMap.put("count", mProductItemList.count + "");

                if (TextUtils.isEmpty(entity.buyer)) {
                    // An empty buyer message is replaced by a fixed placeholder. The replacement
                    // is written back into entity, so later uses see it too.
                    entity.buyer = "无";
                }
                mMap.put("content", entity.buyer);
                // isCard is 0 here, while every cart path in this class sends 1.
                mMap.put("isCard", "0");
                mMap.put("addressId", addressId);

                list.add(mMap);
                flage = false;
            }
        }
        // flage stays true only when the loop added nothing, which includes the case of an empty
        // item list.
        if (flage) {
            handler.sendEmptyMessage(17);
        }


    }

    /**
     * Uploads a guest's cart as one flat list of every seller's goods, each with isCard 1. A null
     * list returns at once, and an empty list clears the cached guest cart; neither posts a
     * message. The reply is 20 with the data when resultCode is 0, otherwise 22 with the server
     * text, and 21 on a network error.
     */
    public static void TouristsAddGoodsCar(final Handler handler, List<SellersList> sellersLists, Context context) {
        if (sellersLists != null) {
            // AbstractCollection.toString prints an empty ArrayList as [], so this test matches an
            // empty list, and the cached guest cart is then dropped.
            if ("[]".equals(sellersLists.toString())) {
                CacheManager.getInstance().removeAllOfType(RequestType.TouristsShopCartData);
                return;
            }

        } else {
            return;
        }
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        int size = sellersLists.size();
        for (int k = 0; k < size; k++) {
            SellersList mSellersList = sellersLists.get(k);
            for (int i = 0; i < mSellersList.getGoodsList().size(); i++) {
                GoodEntity_S mGoodEntity_S = mSellersList.getGoodsList().get(i);
                Map<String, String> mMap = new HashMap<String, String>();
                mMap.put("gid", "" + mGoodEntity_S.getGid());
                mMap.put("itemId", mGoodEntity_S.getItemId());
                mMap.put("count", mGoodEntity_S.getNum() + "");
                mMap.put("isCard", "1");
                list.add(mMap);

            }
        }

        Gson mGson = new Gson();
        try {
            HttpClient2.request(ServiceUrl.getAddGoodsCarUrl(),
                    ApiRequestBuilder.buildDataPreEncryptRequest(mGson.toJson(list)), new HttpCallbacks2.ResponseCallback() {

                        @Override
                        public void onResponse(Object jObject) {
                            // Any open progress dialog is closed before the reply is handled, even
                            // though this method shows none itself.
                            DialogUitl.dismissDialog();

                            YDHData yData = (YDHData) jObject;
                            Message msg = new Message();
                            if (yData.getResultCode() == 0) {
                                msg.what = 20;
                                msg.obj = yData.getData();
                            } else {
                                msg.what = 22;
                                // Result code 9004 gets an empty string as obj instead of the
                                // server text, so the handler receives no text to show for that
                                // code.
                                if (yData.getResultCode() == 9004) {
                                    msg.obj = "";
                                } else {
                                    msg.obj = yData.getMsg();
                                }
                            }
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onError(int code, Object errorMessage) {
                            DialogUitl.dismissDialog();
                            handler.sendEmptyMessage(21);
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds a product to the cart. Without a login, the product is merged into the local guest cart
     * and 20 is posted at once with no obj. With a login, every product item becomes one map and
     * is sent to the server behind a progress dialog; the reply is 20 with the data, 22 with the
     * server text, or 21 on a network error. 17 is posted only when the product has no items.
     */
    public static void AddGoodsCar(Handler handler, SpecialtyInformationEntity entity, Context context) {
        if (!LoginUtil.hasLogin()) {
            // The cart is saved at once on this thread, so no progress dialog is shown; only a
            // dialog left from before is closed.
            DialogUitl.dismissDialog();
            // The product is merged into the cached guest cart and saved before 20 is posted, so a
            // handler that reloads the cart sees the new goods.
            tourstsShopCartData(context, entity);
            Message msg = new Message();
            msg.what = 20;
            handler.sendMessage(msg);
            return;
        }

        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        boolean flage = true;
        int size = entity.getProductItemList().size();
        for (int i = 0; i < size; i++) {
            SpecialtyInformationEntity.ProductItemList mProductItemList = entity.getProductItemList().get(i);

            Map<String, String> mMap = new HashMap<String, String>();

            mMap.put("gid", entity.getGid() + "");
            mMap.put("itemId", mProductItemList.getItemId());

            // A product with a single item is always added with count 1, whatever its count field
            // holds. With several items, each is sent with its own count, including 0.
            if (size == 1) {
                mMap.put("count", "1");
            } else {
                mMap.put("count", mProductItemList.count + "");
            }
            mMap.put("isCard", "1");

            list.add(mMap);
            flage = false;
        }
        if (flage) {
            handler.sendEmptyMessage(17);
        } else {
            // The dialog is shown only on the path that sends a request, and both callbacks close
            // it.
            DialogUitl.showDialog("添加购物车中,请稍等...", context);
            try {
                HttpClient2.request(ServiceUrl.getAddGoodsCarUrl(),
                        ApiRequestBuilder.buildDataPreEncryptRequest(new Gson().toJson(list)), new HttpCallbacks2.ResponseCallback() {

                            @Override
                            public void onResponse(Object jObject) {

                                DialogUitl.dismissDialog();
                                YDHData yData = (YDHData) jObject;
                                Message msg = new Message();
                                if (yData.getResultCode() == 0) {
                                    msg.what = 20;
                                    msg.obj = yData.getData();
                                } else {
                                    msg.what = 22;
                                    msg.obj = yData.getMsg();
                                }

                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onError(int code, Object errorMessage) {
                                DialogUitl.dismissDialog();

                                handler.sendEmptyMessage(21);
                            }
                        });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * 请求创建订单接口
     */
    private static void requestGoodsCreateOrder(String goodsList, final Handler handler, Context contex, String Vochers) {


        try {
            // The dialog opens before the request, so it also covers the time spent building it;
            // every exit path below closes it.
            DialogUitl.showDialog("提交订单中,请稍等...", contex);

            HttpClient2.request(ServiceUrl.getGoodCreateOrderUrl(),
                    ApiRequestBuilder.buildCardListRequest(goodsList, Vochers),
                    new HttpCallbacks2.ResponseCallback() {

                        @Override
                        public void onResponse(Object jObject) {
                            YDHData yData = (YDHData) jObject;
                            Message msg = new Message();
                            // A result code of 0 is parsed with fastjson into OrderEntity_test and
                            // posted as 18. Any other code posts 19 with the whole YDHData, so the
                            // handler can read the server's message and code.
                            if (yData.getResultCode() == 0) {
                                OrderEntity_test mOrderEntity_test = JSON.parseObject(yData.getData(), OrderEntity_test.class);
                                if (yData.getResultCode() == 0) {
                                    msg.what = 18;
                                    msg.obj = mOrderEntity_test;
                                } else {
                                    msg.what = 22;
                                    msg.obj = yData.getMsg();
                                }

                            } else {
                                msg.obj = yData;
                                msg.what = 19;
                            }

                            handler.sendMessage(msg);
                            DialogUitl.dismissDialog();
                        }

                        @Override
                        public void onError(int code, Object errorMessage) {

                            DialogUitl.dismissDialog();
                            handler.sendEmptyMessage(19);
                        }
                    });
        } catch (JSONException e) {
            // If the request cannot be built, the dialog is closed and 19 is posted, the same code
            // as a network error.
            DialogUitl.dismissDialog();
            e.printStackTrace();
            handler.sendEmptyMessage(19);
        }

    }

    /**
     * 购物车发送订单
     */
    public static void CreateGoodsOrderServiceCart(List<SellersList> sellersLists,
                                                   final Handler mHandler,
                                                   Context mContext, String addressId) {

        // Builds the order request for the cart. Every good of every seller becomes a map carrying
        // its seller's buyer message and addressId, and each seller with a chosen voucher adds
        // providerId=voucherFlowId to a comma-separated string. For two sellers P1 and P2 with
        // vouchers V1 and V2, the string is P1=V1,P2=V2; with no vouchers it is empty. The result
        // is sent through requestGoodsCreateOrder, which reports 18 or 19.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        StringBuffer mStringBuffer = new StringBuffer();

        int size = sellersLists.size();
        for (int k = 0; k < size; k++) {
            SellersList mSellersList = sellersLists.get(k);
            List<GoodEntity_S> mGoodEntity_S = mSellersList.getGoodsList();
            // A vochersSelectIndex of -1 means no voucher was chosen; any other value must be a
            // valid index into vouchersEntity.
            if (mSellersList.vochersSelectIndex != -1) {
                // The comma goes before every entry except the first, so the string never starts
                // or ends with one.
                if (mStringBuffer.length() > 0) {
                    mStringBuffer.append(",");
                }
                mStringBuffer.append(mSellersList.getProviderId() + "=");
                mStringBuffer.append(mSellersList.vouchersEntity.get(mSellersList.vochersSelectIndex).getVouchersFlowId());

            }
            int goodsCount = mGoodEntity_S.size();
            for (int i = 0; i < goodsCount; i++) {
                GoodEntity_S mGoodEntity = mGoodEntity_S.get(i);

                Map<String, String> mMap = new HashMap<String, String>();

                mMap.put("gid", mGoodEntity.getGid() + "");
                mMap.put("itemId", mGoodEntity.getItemId());
                mMap.put("count", mGoodEntity.getNum() + "");
                mMap.put("isCard", "1");

                //买家留言
                if (TextUtils.isEmpty(mSellersList.leave_message)) {
                    // A null or empty buyer message becomes an empty string and is written back
                    // into the seller, so later calls see it.
                    mSellersList.leave_message = "";
                }

                mMap.put("content", mSellersList.leave_message);
                mMap.put("addressId", addressId);


                list.add(mMap);
            }
        }
        Gson mGson = new Gson();
        String gson = mGson.toJson(list);
        LogUitl.SystemOut("----------------------------    tt    " + gson);
        requestGoodsCreateOrder(gson, mHandler, mContext, mStringBuffer.toString());

    }

    /**
     * Merges mAddedCartEntity into mSpecialCartEntity and returns the merged cart. If the first
     * argument is null, the second is returned as it is; if the second is null, the first is
     * returned unchanged. Sellers match by providerId and goods by itemId. Matching goods add
     * their num together, and all other goods and sellers are appended. Both arguments are changed
     * in place, and matched entries are removed from the added cart during the merge.
     */
    public static SpecialCartEntity AddSpecialDataChace(SpecialCartEntity mSpecialCartEntity, SpecialCartEntity mAddedCartEntity) {

        if (mSpecialCartEntity == null) {
            mSpecialCartEntity = mAddedCartEntity;

        } else {
            if (mAddedCartEntity != null) {
                int size = mSpecialCartEntity.getSellersList().size();
                for (int i = 0; i < size; i++) {
                    SellersList mSellersList = mSpecialCartEntity.getSellersList().get(i);
                    int addedSellerCount = mAddedCartEntity.getSellersList().size();
                    for (int j = 0; j < addedSellerCount; j++) {
                        SellersList mAddedSellersList = mAddedCartEntity.getSellersList().get(j);

                        // Example: the cart holds seller P with item A at num 2, and the added
                        // cart holds P with A at num 1 and B at num 3. A becomes 3, B is appended
                        // to P, and P is removed from the added cart.
                        if (mSellersList.getProviderId().equals(mAddedSellersList.getProviderId())) {
                            List<GoodEntity_S> mAddedGoodsList = mAddedSellersList.getGoodsList();
                            int goodsCount = mSellersList.getGoodsList().size();
                            for (int k = 0; k < goodsCount; k++) {

                                int addedGoodsCount = mAddedGoodsList.size();

                                for (int l = 0; l < addedGoodsCount; l++) {

                                    if (mSellersList.getGoodsList().get(k).getItemId().equals(mAddedGoodsList.get(l).getItemId())) {

                                        int num = mSellersList.getGoodsList().get(k).getNum();
                                        mSellersList.getGoodsList().get(k).setNum(num + mAddedGoodsList.get(l).getNum());

                                        // The matched good is taken out of the added seller so it
                                        // is not appended again. The count is reread and l is
                                        // reset to -1, so the scan restarts at index 0 without
                                        // skipping shifted entries, and a repeated itemId in the
                                        // added list is folded in too.
                                        mAddedSellersList.getGoodsList().remove(l);
                                        addedGoodsCount = mAddedGoodsList.size();
                                        l = -1;
                                    }
                                }
                            }

                            // 把剩余的添加到里面
                            mSellersList.getGoodsList().addAll(mAddedSellersList.getGoodsList());
                            // Once merged, the added seller is removed and j is reset to -1. This
                            // restarts the scan over the remaining added sellers, so none is
                            // skipped and a second added entry with the same providerId is merged
                            // as well.
                            mAddedCartEntity.getSellersList().remove(j);
                            // 开始清零
                            addedSellerCount = mAddedCartEntity.getSellersList().size();
                            j = -1;
                        }


                    }

                }

                // 把剩余的添加到里面
                mSpecialCartEntity.getSellersList().addAll(mAddedCartEntity.getSellersList());


            }
        }
        // Every unmatched added seller has been appended by now, so the returned cart holds every
        // good from both arguments.
        return mSpecialCartEntity;
    }

    /**
     * Turns a product detail into a cart with one seller, taken from the first entry of
     * getSellerList, and one good for each item whose count is not 0, each using the first detail
     * image as its icon. It needs a non-empty seller list and a non-empty image list, or get(0)
     * throws.
     */
    private static SpecialCartEntity SpecialDataToShopCart(SpecialtyInformationEntity entity) {


        SpecialCartEntity mSpecialCartEntity = new SpecialCartEntity();
        SellersList mSellersList = new SellersList();
        mSellersList.setGoodsList(new ArrayList<GoodEntity_S>());

        mSellersList.setProviderId(entity.getSellerList().get(0).getProId());
        mSellersList.setSellerName(entity.getSellerList().get(0).getSellerName());

        if (entity.getProductItemList() != null) {

            // A product with a single item is set to count 1 in entity itself, which matches the
            // count AddGoodsCar sends for such products.
            if (entity.getProductItemList().size() == 1) {
                entity.getProductItemList().get(0).count = 1;
            }
        }

        List<SpecialtyInformationEntity.ProductItemList> productItemListLsit = entity.getProductItemList();
        for (int i = 0; i < productItemListLsit.size(); i++) {
            if (entity.getProductItemList().get(i).count != 0) {

                GoodEntity_S mGoodEntity_S = new GoodEntity_S();
                mGoodEntity_S.setIcon(entity.getGoodsDetailUrlList().get(0));
                mGoodEntity_S.setNum(entity.getProductItemList().get(i).count);
                mGoodEntity_S.setPrice(entity.getPrice());

                // 设置商品库存
                mGoodEntity_S.setItemQuantity(entity.getProductItemList().get(i).getQuantity() + "");
                mGoodEntity_S.setSpecialPrice(entity.getSpecialPrice());
                mGoodEntity_S.setGid(entity.getGid());
                mGoodEntity_S.setProviderId(entity.getSellerList().get(0).getProId());

                mGoodEntity_S.setItemDesc(entity.getProductItemList().get(i).getItemDesc());
                mGoodEntity_S.setItemId(entity.getProductItemList().get(i).getItemId());
                mGoodEntity_S.setGoodsUnit(entity.getUnit());
                mGoodEntity_S.setGoodsName(entity.getGoodsName());

                mSellersList.getGoodsList().add(mGoodEntity_S);
            }
        }
        List<SellersList> mSellersListslist = new ArrayList<SellersList>();
        mSellersListslist.add(mSellersList);

        mSpecialCartEntity.setSellersList(mSellersListslist);

        return mSpecialCartEntity;

    }

    // 保存行为
    public static void saveShopCartContent(SpecialCartEntity SpecialCartentity) {
        // Saves the guest cart. Sellers with no goods are dropped, the total quantity is stored
        // with setCount, and the cart is written as Gson JSON under the type and key that
        // getCacheSpecialCartEntity reads. The argument must not be null, because the cleaned cart
        // is used right away.
        SpecialCartEntity mSpecialCartEntity = clearNullGoogListData(SpecialCartentity);

        // 注意这个地方需要计算购物车中的数量
        int count = getShopCartCount(mSpecialCartEntity);
        mSpecialCartEntity.setCount(count);
        Gson mGson = new Gson();
        RequestInfo info = new RequestInfo();
        info.setType(RequestType.TouristsShopCartData);
        info.setSubtitle(mGson.toJson(mSpecialCartEntity));
        info.setUrl(DateUtil.getCurrentDate() + "");
        info.setTitle("TouristsShopCartData");

        CacheManager.getInstance().saveTouristWithKeyContent(RequestType.TouristsShopCartData, mGson.toJson(mSpecialCartEntity), "TouristsShopCartData");

    }

    public static SpecialCartEntity clearNullGoogListData(
            SpecialCartEntity mSpecialCartEntity) {

        // A null cart is passed back as null.
        if (mSpecialCartEntity == null) {
            return null;
        }
        // After a removal, i steps back so the seller shifted into slot i is also checked. The
        // same object is returned, changed in place.
        for (int i = 0; i < mSpecialCartEntity.getSellersList().size(); i++) {
            if (mSpecialCartEntity.getSellersList().get(i).getGoodsList().size() == 0) {
                mSpecialCartEntity.getSellersList().remove(i);
                i--;
            }
        }
        return mSpecialCartEntity;
    }

    // 计算购物车中商品的数量
    public static int getShopCartCount(SpecialCartEntity mSpecialCartEntity) {
        // Counts units, not rows: the num of every good in every seller is added up. Two sellers
        // holding goods with num 2 and 1, and 3, give 6; a null cart gives 0.
        int count = 0;
        if (mSpecialCartEntity != null) {

            int size = mSpecialCartEntity.getSellersList().size();
            for (int i = 0; i < size; i++) {
                SellersList mSellersList = mSpecialCartEntity.getSellersList().get(i);
                int goodsCount = mSellersList.getGoodsList().size();
                for (int j = 0; j < goodsCount; j++) {
                    GoodEntity_S mGoodEntity_S = mSellersList.getGoodsList().get(j);
                    count += mGoodEntity_S.getNum();
                }
            }

        }
        return count;
    }

    /**
     * Returns the stock of the first good whose itemId matches, parsed from getItemQuantity, which
     * SpecialDataToShopCart fills from the item's quantity. It returns 0 when the cart is null or
     * holds no such item. A quantity string that is not an integer throws NumberFormatException.
     */
    private int getSpecialCartNumber(String itemId, SpecialCartEntity cartData) {
        if (cartData != null) {
            for (int i = 0; i < cartData.getSellersList().size(); i++) {
                SellersList mSellersList = cartData.getSellersList().get(i);
                List<GoodEntity_S> list = mSellersList.getGoodsList();
                int size = list.size();
                for (int j = 0; j < size; j++) {
                    GoodEntity_S mGoodEntity_S = list.get(j);
                    // 说明在里面
                    if (itemId.equals(mGoodEntity_S.getItemId())) {
                        return Integer.parseInt(mGoodEntity_S.getItemQuantity());
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Returns a new list holding only the orders that contain at least one good. The input list is
     * not changed and its order is kept.
     */
    public static ArrayList<OrderList> clearNullList(List<OrderList> mList) {

        ArrayList<OrderList> mArrayList = new ArrayList<>();
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            if (mList.get(i).getGoodsList().size() >= 1) {
                mArrayList.add(mList.get(i));
            }
        }
        return mArrayList;
    }

    // 把商品并入游客购物车缓存
    private static void tourstsShopCartData(Context context, SpecialtyInformationEntity entity) {
        // getCacheSpecialCartEntity returns null for a missing or unreadable cache, so in both
        // cases the product alone becomes the whole guest cart.
        SpecialCartEntity rhs = getCacheSpecialCartEntity();
        if (rhs == null) {

            SpecialUrlUtils.saveShopCartContent(SpecialDataToShopCart(entity));
        } else {
            // The merge changes the cached cart object, which is then saved back with its new
            // totals.
            rhs = AddSpecialDataChace(rhs, SpecialDataToShopCart(entity));
            SpecialUrlUtils.saveShopCartContent(rhs);
        }
    }

    /**
     * Reads the guest cart cached under TouristsShopCartData and parses it with MyGsonUitl. A
     * missing entry, an entry without content and a parse failure all give null; exceptions are
     * logged, not thrown.
     */
    public static SpecialCartEntity getCacheSpecialCartEntity() {

        SpecialCartEntity mSpecialCartEntity = null;
        try {
            RequestInfo info = CacheManager.getInstance().loadTouristByKey(
                    RequestType.TouristsShopCartData,
                    "TouristsShopCartData");

            if (info != null && info.getSubtitle() != null) {
                try {

                    mSpecialCartEntity = MyGsonUitl.fromJson(
                            info.getSubtitle(),
                            SpecialCartEntity.class);

                } catch (Exception e) {
                    LogUitl.SystemOut("获取游客购物车数据失败");
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mSpecialCartEntity;

    }

    /**
     * Shows the cart badge from a SpecialEntity. The count starts from getCardCount, read through
     * SafetyUitl.tryInt, or 0 when there is no entity. A guest uses the local cart total instead,
     * and iflobin adds the local total on top: a server count of 5 with a local total of 2 and
     * iflobin set gives 7. The final count is saved under CartNumber.
     */
    public static void setCartNumber(Context context, SpecialEntity mSpecialEntity, TextView textview, boolean iflobin) {

        int cardNum = 0;
        if (mSpecialEntity == null) {
            cardNum = 0;
        } else {
            cardNum = SafetyUitl.tryInt(mSpecialEntity.getCardCount());

        }
        if (!LoginUtil.hasLogin()) {

            cardNum = SpecialUrlUtils.getShopCartCount(SpecialUrlUtils.getCacheSpecialCartEntity());
            textview.setVisibility(View.VISIBLE);

        }
        if (iflobin) {
            int shopCartCount = SpecialUrlUtils.getShopCartCount(SpecialUrlUtils.getCacheSpecialCartEntity());
            cardNum += shopCartCount;
        }
        if (cardNum == 0) {
            textview.setVisibility(View.GONE);
        } else {

            textview.setVisibility(View.VISIBLE);
            // Counts of 100 or more show as 99+, but the exact count is what gets stored.
            if (cardNum >= 100) {
                textview.setText("99+");
            } else {
                textview.setText(cardNum + "");
            }

        }
        // commit writes the preference synchronously, so the other setCartNumber can read it right
        // after.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("SpecialInfoData", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("CartNumber", cardNum);
        mEditor.commit();

    }

    /**
     * Shows the cart badge without server data. A guest gets the local cart total, and the stored
     * value is left alone. A logged-in user gets the stored CartNumber, which is first replaced by
     * newCartCount when Plus is set. With a null textview nothing is drawn, and a negative stored
     * value is not reset.
     */
    public static void setCartNumber(Context context, TextView textview, boolean Plus, int newCartCount) {

        int cardNum = 0;
        SharedPreferences mSharedPreferences = context.getSharedPreferences("SpecialInfoData", Context.MODE_PRIVATE);

        if (!LoginUtil.hasLogin()) {

            cardNum = SpecialUrlUtils.getShopCartCount(SpecialUrlUtils.getCacheSpecialCartEntity());

        } else {
            if (Plus) {
                SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                mEditor.putInt("CartNumber", newCartCount);
                mEditor.commit();
            }
            cardNum = mSharedPreferences.getInt("CartNumber", 0);
        }
        LogUitl.SystemOut(" -------------cardNum---------------------" + cardNum);
        if (textview != null) {

            // A value of 0 or less hides the badge. A negative value, which saveCartNumber can
            // leave after too many decrements, is also reset to 0 in storage.
            if (cardNum <= 0) {
                if (cardNum < 0) {
                    mSharedPreferences.edit().putInt("CartNumber", 0).commit();
                }

                textview.setVisibility(View.GONE);
            } else {
                textview.setVisibility(View.VISIBLE);
                if (cardNum < 100) {
                    textview.setText(cardNum + "");
                } else {
                    textview.setText("99+");
                }
            }
        }

    }

    /**
     * Moves the stored CartNumber up or down by one without touching the TextView or the server.
     * Nothing stops it going below 0; setCartNumber resets such a value the next time it draws the
     * badge.
     */
    public static void saveCartNumber(Context context, boolean Add) {

        SharedPreferences mSharedPreferences = context.getSharedPreferences("SpecialInfoData", Context.MODE_PRIVATE);
        int CartNumber = mSharedPreferences.getInt("CartNumber", 0);

        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("CartNumber", Add ? CartNumber + 1 : CartNumber - 1);
        mEditor.commit();

    }
}
