/*
 * Sends four order-item refund requests and reports each answer through an Android Handler. Every
 * public method builds a JSON body, then hands the URL, the body and a success what-code to post,
 * which starts the fetch and forwards the response object. A JSONException while building the body
 * and an error reported by the fetch both end in sendFailure, so the handler sees the same
 * NetworkAnomaly code for either kind of failure.
 */
package com.zalnetia.weile.entity;

import android.os.Handler;

import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.DataFetcherRunnable_test;
import com.zalnetia.weile.net.FetchDataHelper_test;
import com.zalnetia.weile.net.HttpRequestBody;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.RequestCode;

import org.json.JSONException;

/**
 * 特产订单退款/退货相关的请求。应答以 YDHData 放在 msg.obj 里发给 handler：
 * 退款申请和退货物流为 RequestSuccess，取消退款申请为 CancelRefundOrderSuccess，
 * 微乐帮我退为 RequestWeiLeHelpSuccess；请求失败时为 NetworkAnomaly（obj 为 null）。
 */
public class RefundUitl {

    /** 申请退款（或退货退款），pictureUrl 为上传后的凭证图片地址，可为 "" */
    public static void requestRefundApply(String orderItemId, String amount, String message,
            double serviceType, String remark, String pictureUrl, String isRefundFee, Handler handler) {
        try {
            post(ServiceUrl.getRefundApplyUrl(), ApiRequestBuilder.buildOrderRefundRequest(orderItemId, amount,
                    message, serviceType, remark, pictureUrl, isRefundFee), handler,
                    RequestCode.getName("RequestSuccess"));
        } catch (JSONException e) {
            // When the body cannot be built, no request is sent, and the failure message is queued
            // before this method returns.
            e.printStackTrace();
            sendFailure(handler);
        }
    }

    /** 取消退款申请 */
    public static void requestCancelApply(String orderItemId, Handler handler) {
        try {
            post(ServiceUrl.getCancelApplyUrl(), HttpRequestBody.requestCancelApply(orderItemId), handler,
                    RequestCode.getName("CancelRefundOrderSuccess"));
        } catch (JSONException e) {
            e.printStackTrace();
            sendFailure(handler);
        }
    }

    /** 提交退货的物流信息 */
    public static void requestReturnGoodsInfo(String orderItemId, String emsCode, String logisticsCompany,
            String remark, String pictureUrl, Handler handler) {
        try {
            post(ServiceUrl.getReturnGoodsInfoUrl(), ApiRequestBuilder.buildLogisticsRequest(orderItemId, emsCode,
                    logisticsCompany, remark, pictureUrl), handler, RequestCode.getName("RequestSuccess"));
        } catch (JSONException e) {
            e.printStackTrace();
            sendFailure(handler);
        }
    }

    /** 请微乐帮我退 */
    public static void requestOrderWeileHelp(String orderItemId, String message, Handler handler) {
        try {
            post(ServiceUrl.getOrderWeileHelpUrl(), HttpRequestBody.requestOrderWeileHelp(orderItemId, message),
                    handler, RequestCode.getName("RequestWeiLeHelpSuccess"));
        } catch (JSONException e) {
            e.printStackTrace();
            sendFailure(handler);
        }
    }

    /**
     * Each request's reply is mapped onto the handler with the given what-code. Delivery goes
     * through the handler's message queue, so the result is handled on that handler's thread
     * whichever thread runs this callback.
     */
    private static void post(String url, String body, final Handler handler, final int successWhat) {
        FetchDataHelper_test.post(url, body, new DataFetcherRunnable_test.IFetchCallback_test() {
            @Override
            public void fetchSuccess(Object object) {
                // A null handler makes the call fire-and-forget: the response is dropped.
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(successWhat, object));
                }
            }

            @Override
            public void errorMessage(int resultCode, Object object) {
                // resultCode and the error payload are discarded; callers get only NetworkAnomaly
                // with a null obj and cannot tell one cause from another.
                sendFailure(handler);
            }
        });
    }

    private static void sendFailure(Handler handler) {
        if (handler != null) {
            handler.sendEmptyMessage(RequestCode.getName("NetworkAnomaly"));
        }
    }
}
