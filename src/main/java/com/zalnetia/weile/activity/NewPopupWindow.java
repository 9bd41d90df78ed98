/*
 * Cancels orders, reminds sellers to ship, and confirms receipt by posting requests through
 * FetchDataHelper_test and turning each callback into a Message for the caller's Handler. Success
 * messages carry the returned YDHData in obj, while error messages carry only the NetworkAnomaly
 * code. CancleOrderShow and ConfirmReceiptShow build confirmation dialogs whose viewActionInit
 * overrides call the matching request method. ConfirmReceipt reads the order id from list_order
 * when the action runs and picks confirmMobileRecharge or checkOrder by order type.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalnetia.weile.entity.OrderList;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.net.DataFetcherRunnable_test;
import com.zalnetia.weile.net.FetchDataHelper_test;
import com.zalnetia.weile.net.HttpRequestBody;
import com.zalnetia.weile.net.HttpRequestUrl;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.RequestCode;
import com.zalnetia.weile.view.UiAlertViewDialog;

import java.util.List;

import org.json.JSONException;

public class NewPopupWindow {
	
	public Context context;
	/**
	 * Indexed by the int arguments of CancleOrderShow and ConfirmReceiptShow, so a position must
	 * be within the list's size when the order id is read.
	 */
	protected List<OrderList> list_order;
	public NewPopupWindow(Context context,List<OrderList> list_order){
		this.context = context;
		this.list_order = list_order;
	}

	/**
	 * 请求取消订单
	 * 
	 * @param orderId
	 */
	public void requestCancleOrder(final String orderId, final Handler handler) {
		try {
			// The progress dialog is dismissed in both callbacks and in the catch block, so each
			// way out of this method closes it.
			DialogUitl.showDialog("取消订单中,请稍等...", context);
			FetchDataHelper_test.post(HttpRequestUrl.getRequestRemoveOrder(), HttpRequestBody
					.requestCancleOrder(orderId),
					new DataFetcherRunnable_test.IFetchCallback_test() {
						@Override
						public void fetchSuccess(Object object) {
							DialogUitl.dismissDialog();
							YDHData ydh = (YDHData) object;
							// The order id is put on the result so the handler can tell which
							// order was cancelled.
							ydh.setObjString(orderId);
							Message msg = new Message();
							msg.what = RequestCode.getName("RequestSuccess");
							msg.obj = ydh;
							handler.sendMessage(msg);
						}



						@Override
						public void errorMessage(int resultCode, Object object) {
							DialogUitl.dismissDialog();
							Message msg = new Message();
							msg.what = RequestCode.getName("NetworkAnomaly");
							handler.sendMessage(msg);
						}
					});
		} catch (JSONException e) {
			// On a JSONException no message reaches the handler; only the dialog is closed and the
			// trace printed.
			DialogUitl.dismissDialog();
			e.printStackTrace();
		}
	}

	/**
	 * 请求提醒卖家发货
	 * 
	 * @param dispatchId
	 */
	public void requestCallSendGoods(final String dispatchId, final Handler handler) {
		try {
			DialogUitl.showDialog("提醒卖家发货请求中,请稍等...", context);
			FetchDataHelper_test.post(HttpRequestUrl.requestCallSendGoods(),
					HttpRequestBody.requestCallSendGoods(dispatchId),
					new DataFetcherRunnable_test.IFetchCallback_test() {

						@Override
						public void fetchSuccess(Object object) {
							DialogUitl.dismissDialog();
							YDHData ydh = (YDHData) object;
							Message msg = new Message();
							msg.what = RequestCode.getName("RequestSuccess");
							// This success uses the same what code as cancellation, so arg1 = 10
							// is the only mark of a reminder result. No order id is set on ydh
							// here.
							msg.arg1 = 10;
							msg.obj = ydh;
							handler.sendMessage(msg);
						}



						@Override
						public void errorMessage(int resultCode, Object object) {
							DialogUitl.dismissDialog();
							Message msg = new Message();
							msg.what = RequestCode.getName("NetworkAnomaly");
							handler.sendMessage(msg);
						}
					});
		} catch (JSONException e) {
			DialogUitl.dismissDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Shows no progress dialog. It is reached only from ConfirmReceipt when OrderType is not 4.
	 */
	private void checkOrder(final String orderDispatchId, final Handler handler) {
		try {
			FetchDataHelper_test.post(HttpRequestUrl.getCheckOrderUrl(),HttpRequestBody
					.checkOrder(orderDispatchId),
					new DataFetcherRunnable_test.IFetchCallback_test() {
						@Override
						public void fetchSuccess(Object object) {
							YDHData ydh = (YDHData) object;
							ydh.setObjString(orderDispatchId);
							Message msg = new Message();
							msg.what = RequestCode.getName("RequestSuccess");
							msg.obj = ydh;
							handler.sendMessage(msg);
						}

						@Override
						public void errorMessage(int resultCode, Object object) {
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
	 * Reached only from ConfirmReceipt when OrderType is 4, and like checkOrder it shows no
	 * progress dialog.
	 */
	private void confirmMobileRecharge(final String orderDispatchId, final Handler handler) {
		try {
			FetchDataHelper_test.post(HttpRequestUrl.getConfirmMobileRechargeUrl(),HttpRequestBody
					.confirmMobileRecharge(orderDispatchId),
					new DataFetcherRunnable_test.IFetchCallback_test() {
						@Override
						public void fetchSuccess(Object object) {
							YDHData ydh = (YDHData) object;
							ydh.setObjString(orderDispatchId);
							Message msg = new Message();
							msg.what = RequestCode.getName("RequestSuccess");
							msg.obj = ydh;
							handler.sendMessage(msg);
						}

						@Override
						public void errorMessage(int resultCode, Object object) {
							Message msg = new Message();
							msg.what = RequestCode.getName("NetworkAnomaly");
							handler.sendMessage(msg);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void CancleOrderShow(int orderId,Handler handle) {
		 // The orderId argument is used as a list index, not an id. For example, 0 passes the
		 // first order's getOrderId() to the dialog.
		 new CancleOrder(context, list_order.get(orderId).getOrderId(),handle);
	}

	public void ConfirmReceiptShow(int gPosition,int OrderType,Handler handler) {
		 // Passes the position rather than the id, so the id lookup happens later in
		 // viewActionInit.
		 new ConfirmReceipt(context, gPosition,OrderType,handler);
	}

	public class CancleOrder extends UiAlertViewDialog {
		private String orderId;
		private Handler handler;
		public CancleOrder(Context context, String orderId,Handler handler) {
			super(context, "您确认要取消该订单吗?", null);
			this.orderId = orderId;
			this.handler = handler;
		}

		@Override
		public void viewActionInit() {
				NewPopupWindow.this.requestCancleOrder(orderId,handler);
		}
	}

	public class ConfirmReceipt extends UiAlertViewDialog {
		private int gPosition;
		private Handler handler;
		private int OrderType;
		/**
		 * The constructor is private, so instances come only from ConfirmReceiptShow.
		 */
		private ConfirmReceipt(Context context, int gPosition,int OrderType,Handler handler) {
			super(context, "请收到货后，再确认收货！否则您可能钱货两空！?", "如果还未收到货物，请不要点击确认");
			this.gPosition = gPosition;
			this.handler = handler;
			this.OrderType = OrderType;
		}

		@Override
		public void viewActionInit() {
			// Type 4 goes to confirmMobileRecharge; any other value, such as 1, goes to
			// checkOrder. Both receive the id at list_order[gPosition].
			if(OrderType == 4){
				NewPopupWindow.this.confirmMobileRecharge(list_order.get(gPosition).getOrderId(), handler);
			}else{
				NewPopupWindow.this.checkOrder(list_order.get(gPosition).getOrderId(), handler);
			}
		}
	}

}
