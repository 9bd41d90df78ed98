/*
 * Runs order actions for an order list: confirming receipt, confirming a mobile recharge,
 * cancelling an order and reminding the seller to ship. Receipt and cancel go through confirmation
 * dialogs that read the order id from orderList by position and post their request from
 * viewActionInit. Results go back through the caller's Handler, with what set to RequestCode
 * "RequestSuccess" and the YDHData response as obj, or to "NetworkAnomaly" on failure;
 * remindSeller also uses "SystemError". Some successful actions set static refresh flags on
 * OrderListFragment so that its lists reload.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalnetia.weile.entity.OrderList;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.fragment.OrderListFragment;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks2;
import com.zalnetia.weile.net.HttpClient2;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.RequestCode;
import com.zalnetia.weile.view.UiAlertViewDialog;

import java.util.List;

import org.json.JSONException;

/**
 * 订单操作：确认收货、取消订单、提醒卖家发货
 *
 */
public class OrderActionHelper {

    public Context context;
    /**
     * Indexed by the position arguments of the dialog methods; this class reads the caller's list
     * but never changes it.
     */
    protected List<OrderList> orderList;

    public OrderActionHelper(Context con,List<OrderList> orderList){
        this.context=con;
        this.orderList=orderList;
    }



    //确认收货请求
    private void requestOrderInfo(final String orderId, final Handler handler){
        // The order id is sent as the dispatch id; on success the response is tagged with that id
        // so the handler knows which order changed, and OrderListFragment is marked for refresh.
        try {
            HttpClient2.post(ServiceUrl.getCheckOrderUrl(), ApiRequestBuilder.buildDispatchIdRequest(orderId),   new HttpCallbacks2.ResponseCallback() {
                @Override
                public void onSuccess(Object response) {
                    YDHData data = (YDHData)response;
                    data.setObjString(orderId);
                    Message msg = new Message();
                    msg.what = RequestCode.getName("RequestSuccess");
                    msg.obj = data;
                    OrderListFragment.markRefreshNeeded();
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int errorCode, Object response) {
                    Message msg = new Message();
                    msg.what = RequestCode.getName("NetworkAnomaly");
                    handler.sendMessage(msg);
                }
            });
        } catch (JSONException e) {
            // If the request cannot be built, the error is only logged and the handler gets no
            // message.
            e.printStackTrace();
        }
    }

    //确认收货请求（type 为 4 时）
    private void requestOrderStatus(final String orderNo, final Handler handler){
        try {
            HttpClient2.post(ServiceUrl.getConfirmMobileRechargeUrl(), ApiRequestBuilder.buildChargeFlowRequest(orderNo),   new HttpCallbacks2.ResponseCallback(){
                @Override
                public void onSuccess(Object response) {
                    // Unlike requestOrderInfo, a success here does not mark OrderListFragment for
                    // refresh.
                    YDHData data = (YDHData)response;
                    data.setObjString(orderNo);
                    Message msg = new Message();
                    msg.what = RequestCode.getName("RequestSuccess");
                    msg.obj = data;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int errorCode, Object response) {
                    Message msg = new Message();
                    msg.what = RequestCode.getName("NetworkAnomaly");
                    handler.sendMessage(msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 确认收货
     * @param position
     * @param handler
     * type:  为 4 时调用 requestOrderStatus，否则调用 requestOrderInfo
     */
    public void showReceiptConfirm(int position,int type,Handler handler){
        // The dialog is created and not kept; its viewActionInit chooses the request according to
        // type.
        new ConfirmReceiptDialog(context, position,type, handler);
    }


    public class ConfirmReceiptDialog extends UiAlertViewDialog {

        private int orderIndex;
        private String orderId;
        private Handler handler;
        private int actionType;

        private ConfirmReceiptDialog(Context context, int orderIndex ,int type, Handler handler) {
            super(context, "请收到货后，再确认收货！否则您可能钱货两空！?", "如果还未收到货物，请不要点击确认");
            this.orderIndex = orderIndex;
            // Throws IndexOutOfBoundsException if orderIndex is outside orderList.
            this.orderId = orderList.get(orderIndex).getOrderId();
            this.handler = handler;
            this.actionType=type;
        }

        @Override
        public void viewActionInit() {
            if(actionType==4 ){
                // The order id was taken from orderList when the dialog was created, so later
                // changes to orderList do not affect it.
                requestOrderStatus(orderId, handler);
            }else{
                requestOrderInfo(orderId, handler);
            }
        }
    }


    /**
     * 取消订单
     * @param position
     * @param handler
     */
    public void showCancelDialog(int position,Handler handler){
        // As with receipt confirmation, the order id is taken now, so later changes to orderList do
        // not affect this dialog.
        new CancelOrderDialog(context, orderList.get(position).getOrderId(), handler);
    }

    public class CancelOrderDialog extends UiAlertViewDialog {

        private String orderId;
        private Handler handler;

        public CancelOrderDialog(Context context, String orderId, Handler handler) {
            super(context, "您确认要取消该订单吗?", null);
            this.orderId = orderId;
            this.handler = handler;
        }

        @Override
        public void viewActionInit() {
            cancelOrder(orderId, handler);
        }
    }

    //取消订单
    public void cancelOrder(final String orderId, final Handler handler){
        try {
            // The loading dialog shown here is dismissed on every exit: on success, on failure,
            // and on a JSONException while the request is being built.
            DialogUitl.showDialog("取消订单中,请稍等...", context);
            HttpClient2.post(ServiceUrl.getRemoveOrderUrl(), ApiRequestBuilder.buildDispatchRequest(orderId),  new HttpCallbacks2.ResponseCallback() {
                @Override
                public void onSuccess(Object response) {
                    DialogUitl.dismissDialog();
                    YDHData data = (YDHData)response;
                    data.setObjString(orderId);
                    Message msg = new Message();
                    msg.what = RequestCode.getName("RequestSuccess");
                    msg.obj = data;
                    // arg1 -999 lets a shared handler tell a cancel result apart from a receipt
                    // confirmation, which uses the same RequestSuccess code.
                    msg.arg1 = -999;
                    // Both the full list and the pending-payment list are flagged for reload.
                    OrderListFragment.refreshAll=true;
                    OrderListFragment.refreshPendingPay = true;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int errorCode, Object response) {
                    DialogUitl.dismissDialog();
                    Message msg = new Message();
                    msg.what = RequestCode.getName("NetworkAnomaly");
                    handler.sendMessage(msg);
                }
            });
        } catch (JSONException e) {
            // When the request cannot be built, only the loading dialog is closed and no handler
            // message is sent.
            DialogUitl.dismissDialog();
            e.printStackTrace();
        }
    }


    /**
     * 提醒卖家发货
     * @param orderId
     * @param handler
     */
    public void remindSeller(final String orderId,final Handler handler){
        try {
            DialogUitl.showDialog("提醒卖家发货请求中,请稍等...", context);
            HttpClient2.post(ServiceUrl.getCallSendGoodsUrl(), ApiRequestBuilder.buildDispatchRequestV(orderId),   new HttpCallbacks2.ResponseCallback() {
                @Override
                public void onFailure(int errorCode, Object response) {
                    DialogUitl.dismissDialog();
                    Message msg = new Message();
                    msg.what = RequestCode.getName("NetworkAnomaly");
                    handler.sendMessage(msg);
                }

                @Override
                public void onSuccess(Object response) {
                    DialogUitl.dismissDialog();
                    YDHData data = (YDHData)response;
                    Message msg = new Message();
                    // A resultCode other than 0 is reported as SystemError, and the message still
                    // carries the response.
                    if(data.getResultCode() == 0){
                        msg.what = RequestCode.getName("RequestSuccess");
                        // arg1 10 is set on both branches to mark the message as a remind-seller
                        // result; unlike the other actions, the order id is not attached to the
                        // response.
                        msg.arg1=10;
                        msg.obj = data;
                    }else{
                        msg.what = RequestCode.getName("SystemError");
                        msg.arg1=10;
                        msg.obj = data;
                    }
                    handler.sendMessage(msg);
                }
            });
        } catch (JSONException e) {
            DialogUitl.dismissDialog();
            e.printStackTrace();
        }
    }
}
