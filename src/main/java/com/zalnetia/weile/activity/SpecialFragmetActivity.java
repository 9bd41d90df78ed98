/*
 * Abstract base activity for order screens: each helper takes an order list and an index, turns
 * the chosen OrderList into extras and starts the matching detail, payment, comment, refund or
 * complaint screen. The builders buildSellers, buildOrderEntity and fillDeliveryAddress convert
 * one order into the entities the payment and detail screens read. onCreate must run first,
 * because it creates the shared address entity that fillDeliveryAddress fills and the orderList
 * field that requestCancel and requestOrderPage hand to OrderActionHelper. Touch handlers hide the
 * soft keyboard, and subclasses supply loadData and setupViews.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.DeliveryAddressEntity;
import com.zalnetia.weile.entity.GoodEntity_S;
import com.zalnetia.weile.entity.GoodsListEntity;
import com.zalnetia.weile.entity.OrderEntity_test;
import com.zalnetia.weile.entity.OrderList;
import com.zalnetia.weile.entity.RefundUitl;
import com.zalnetia.weile.entity.SellersList;
import com.zalnetia.weile.fragment.BaseFragmentActivity;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.view.UiAlertViewDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 对订单类型进行封装 实现做一些通用的订单操作
 */
public abstract class SpecialFragmetActivity extends BaseFragmentActivity implements View.OnClickListener,
		View.OnTouchListener {

	private DeliveryAddressEntity deliveryaddress;
	/**
	 * Request code for the detail, comment, payment and QR screens; the complaint screens are
	 * started with 0 instead, so results can be told apart.
	 */
	protected final int defaultRequestCode = 1;
	public List<OrderList> orderList;// 订单数据
	private String logTag = "OrderDetailActivity";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	public boolean pendingFlag = false;

	/**
	 * 发起申诉
	 */
	public void openComplaint(int positionIndex, String resource) {
		// Started with request code 0, not defaultRequestCode.
		Intent intent = new Intent(this, ComplaintsActivity.class);
		intent.putExtra("complaintSource", resource);
		intent.putExtra("complaintType", positionIndex);
		startActivityForResult(intent, 0);
	}

	/**
	 * 跳转到详情
	 * 
	 * @param position
	 * @param status
	 * @param listOrder
	 */
	public void openOrderDetail(int position, String status, List<OrderList> listOrder) {
		// Copied into an ArrayList because Bundle.putSerializable needs a Serializable value and
		// the List parameter type does not promise one.
		ArrayList<OrderList> listOrders = new ArrayList<OrderList>();
		for (int i = 0; i < listOrder.size(); i++) {
			listOrders.add(listOrder.get(i));
		}
		Intent intent = new Intent(this, ToBeShipOrderDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ArrayOrderList", listOrders);
		bundle.putSerializable("OrderList", listOrder.get(position));
		bundle.putString("Tag", status);
		// The same shared address object is returned on every call, so this extra reflects the
		// order at position.
		bundle.putSerializable("DeliveryAddressEntity", fillDeliveryAddress(position, listOrder));// 发货地址
		bundle.putInt("groupPosition", position);
		intent.putExtras(bundle);
		startActivityForResult(intent, defaultRequestCode);
	}

	/**
	 * 申请退款，首次进入时先显示帮助页
	 * 
	 * @param goodListEntity
	 */
	public void openRefundApply(GoodsListEntity goodListEntity) {
		SharedPreferences helpmark = getSharedPreferences("HelpMark", Context.MODE_PRIVATE);
		Intent intent = null;
		// Missing preference reads as 0, meaning the refund help page has never been shown.
		int mark = helpmark.getInt("HelpMark", 0);
		if (mark == 0) {
			mark++;
			SharedPreferences.Editor editor = helpmark.edit();
			editor.putInt("HelpMark", mark);
			// commit writes synchronously, so the flag is stored before the help screen opens;
			// from then on mark is 1 and the else branch goes straight to RefundmentApply.
			editor.commit();
			intent = new Intent(this, ReturnGood_Help.class);
			intent.putExtra("GoodsListEntity", goodListEntity);
			intent.setType("HelpMark");
			startActivity(intent);
		} else {
			intent = new Intent(this, RefundmentApply.class);
			intent.putExtra("GoodsListEntity", goodListEntity);
			startActivity(intent);
		}
	}

	/**
	 * 确认退货申请
	 */
	public void openReturnApplyAffirm(GoodsListEntity goodListEntity) {
		Intent intent = new Intent(this, ReturnGoodApplyAffirm.class);
		intent.putExtra("GoodsListEntity", goodListEntity);
		startActivity(intent);

	}

	/**
	 * 追加评论
	 * 
	 * @param goodlist
	 */
	public void openAdditionalComments(GoodsListEntity goodlist) {
		Intent intent = new Intent(this, AdditionalCommentsActivity.class);
		intent.putExtra("GoodsListEntity", goodlist);
		startActivityForResult(intent, defaultRequestCode);
	}

	/**
	 * 退货到微乐
	 */
	public void openReturnWeileHelp(GoodsListEntity goodlist) {
		Intent intent = new Intent(this, ReturnGood_WeiLe_Help.class);
		intent.putExtra("GoodsListEntity", goodlist);
		startActivity(intent);

	}

	/**
	 * 评论订单
	 * 
	 * @param order
	 * @param position
	 *            为 9999 时不传递位置
	 */
	public void openComment(OrderList order, int position) {
		order.getGoodsList();
		Intent intent = new Intent(this, CommentActivity.class);
		// 9999 is a sentinel: with it no "position" extra is added.
		if (position != 9999) {
			intent.putExtra("position", position);
		}
		intent.putExtra("orderList", order);
		intent.putExtra("Type", order.getType());
		startActivityForResult(intent, defaultRequestCode);
	}

	/**
	 * 取消投诉
	 * 
	 * @param complaintId
	 * @param complaintState
	 * @param complaintType
	 */
	public void openCancelComplaint(String complaintId, int complaintState, int complaintType) {
		Intent intent = new Intent(this, CancelComplaints.class);
		intent.putExtra("complaintId", complaintId);
		intent.putExtra("complaintState", complaintState);
		intent.putExtra("complaintType", complaintType);
		startActivityForResult(intent, 0);
	}

	/**
	 * 取消退款申请
	 * 
	 * @param appliId
	 * @param handler
	 */
	public void showCancelRefundDialog(String appliId, Handler handler) {
		// The dialog is not kept; constructing it is all this method does, so any showing happens
		// inside UiAlertViewDialog.
		new CancelRefundDialog(this, "您确认要取消退款申请吗？", null, appliId, handler);
	}

	/**
	 * Confirmation dialog that holds the refund application id and the handler that receives the
	 * cancel result.
	 */
	class CancelRefundDialog extends UiAlertViewDialog {
		private String appliId;
		private Handler handler;

		public CancelRefundDialog(Context context, String titleStr, String TipStr, String id, Handler handler) {
			super(context, titleStr, TipStr);
			appliId = id;
			this.handler = handler;
		}

		@Override
		public void viewActionInit() {
			// Action hook of the dialog: sends the cancel request with the stored id, and the
			// reply goes to the stored handler.
			RefundUitl.requestCancelApply(appliId, handler);
		}
	}

	/**
	 * 对指定订单列表提交操作
	 * 
	 * @param orderList
	 * @param index
	 */
	public void requestOrders(List<OrderList> orderList, int index, int type, Handler handler) {
		new OrderActionHelper(this, orderList).showReceiptConfirm(index, type, handler);
	}

	/**
	 * 请求商家催单
	 */
	public void requestCancel(String id, Handler handler) {
		// Uses the activity's own orderList field, not a list passed in by the caller.
		new OrderActionHelper(this, orderList).remindSeller(id, handler);
	}

	/**
	 * 跳转到订单付款
	 * 
	 * @param index
	 *            position
	 * @param listOrder
	 *            item
	 */
	public void openOrderPayment(int index, List<OrderList> listOrder) {
		Intent intentPayment = new Intent(this, OrderPayment.class);
		// REORDER_TO_FRONT brings an existing OrderPayment instance in the task to the front
		// instead of starting a second copy.
		intentPayment.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intentPayment.putExtra("SellersList", buildSellers(index, listOrder));
		intentPayment.putExtra("OrderEntity_test", buildOrderEntity(index, listOrder));
		intentPayment.putExtra("DeliveryAddressEntity", fillDeliveryAddress(index, listOrder));
		intentPayment.putExtra("totalPrice", listOrder.get(index).getOrderTotlePrice());
		intentPayment.putExtra("Type", listOrder.get(index).getStatus());
		startActivityForResult(intentPayment, defaultRequestCode);
	}

	/**
	 * 生成付款二维码 按订单生成付款二维码
	 */
	public void openPaymentDetail(int index, String tag, List<OrderList> listOrder) {
		Intent intent = new Intent(this, GenerationPaymentDetail.class);
		ArrayList<OrderList> listOrders = new ArrayList<OrderList>();
		// Copied into an ArrayList for the same Serializable reason as in openOrderDetail.
		for (int i = 0; i < listOrder.size(); i++) {
			listOrders.add(listOrder.get(i));
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("OrderList", listOrders);
		bundle.putSerializable("SellersList", buildSellers(index, listOrder));// 商家新实体
		bundle.putInt("groupPosition", index);
		bundle.putSerializable("DeliveryAddressEntity", fillDeliveryAddress(index, listOrder));
		intent.putExtras(bundle);
		startActivityForResult(intent, defaultRequestCode);
	}

	/**
	 * 生成订单服务实体
	 */
	public OrderEntity_test buildOrderEntity(int index, List<OrderList> listOrder) {
		OrderEntity_test orderEntity = new OrderEntity_test();
		// Throws IndexOutOfBoundsException if index is outside listOrder.
		OrderList orderList = listOrder.get(index);
		orderEntity.setOrderId(orderList.getOrderId());
		ArrayList<OrderEntity_test.Provider> providers = new ArrayList<OrderEntity_test.Provider>();
		List<GoodsListEntity> goodsLists = orderList.getGoodsList();
		// 只取第一个商品的供应商
		for (int i = 0; i < 1; i++) {
			GoodsListEntity goodList = goodsLists.get(i);
			OrderEntity_test.Provider provider = new OrderEntity_test.Provider();
			// 0.0 is the fallback passed to SafetyUitl.trydouble for the delivery fee string.
			provider.setDeliverFee(SafetyUitl.trydouble(orderList.getDeliverFee(), 0.0));
			provider.setProviderId(goodList.getProviderId());
			provider.setDispatchId(orderList.getOrderId());
			if (!TextUtils.isEmpty(orderList.getStatus())) {
				// Status is parsed only when non-empty; a non-numeric status throws
				// NumberFormatException.
				provider.setStatus(Integer.parseInt(orderList.getStatus()));
			}
			providers.add(provider);
		}
		orderEntity.setProvider(providers);
		return orderEntity;
	}

	/**
	 * 新商家信息
	 * 
	 * @param position
	 * @param listOrder
	 * @return
	 */
	public ArrayList<SellersList> buildSellers(int position, List<OrderList> listOrder) {
		// A null list yields null, which then goes into the intent extras as is.
		if (listOrder == null) {
			return null;
		}
		ArrayList<SellersList> sellersLists = new ArrayList<SellersList>();
		SellersList sellers = new SellersList();
		OrderList orderList = listOrder.get(position);
		// The paid amount is turned into a string, divided by 1000 through StringUtils.divide and
		// parsed to a double.
		sellers.payedAmount = SafetyUitl.trydouble(StringUtils.divide("" + orderList.getPayedAmount(), "1000"));
		sellers.leave_message = orderList.getMessage();
		sellers.totalPrice = orderList.getOrderTotlePrice();
		sellers.totalNumber = orderList.getOrderTotleNum();
		sellers.setDeliverFee(SafetyUitl.trydouble(orderList.getDeliverFee(), 0.0));// 配送费
		sellers.isVouchers = orderList.isVouchers();
		sellers.vouchersFlowId = orderList.getVouchersFlowId();
		sellers.setOrderId(orderList.getOrderId());
		sellers.setStatus(orderList.getStatus());// 设置状态
		sellers.setSellerName(orderList.getSellerName());
		ArrayList<GoodEntity_S> goodsList = new ArrayList<GoodEntity_S>();// 訂單列表
		// Number of goods; each one becomes one GoodEntity_S in the seller's list.
		int test = orderList.getGoodsList().size();
		for (int i = 0; i < test; i++) {
			GoodsListEntity goodListEntity = orderList.getGoodsList().get(i);
			GoodEntity_S goodEntity = new GoodEntity_S();
			goodEntity.setDesc(goodListEntity.getDesc());
			goodEntity.setGid(goodListEntity.getGid());
			// 商品名称商品描述 公用一个字段
			goodEntity.setGoodsName(goodListEntity.getDesc());
			goodEntity.setUuid(orderList.getUuid());
			// TextUtils.isEmpty is true for null as well as "", so a null unit becomes "" and is
			// written back into the source entity.
			if (TextUtils.isEmpty(goodListEntity.getUnit())) {
				goodListEntity.setUnit("");
			}
			goodEntity.setGoodsUnit(goodListEntity.getUnit());
			goodEntity.setGoodType(goodListEntity.getItemdesc());
			goodEntity.setIcon(goodListEntity.getIcon());
			goodEntity.setItemDesc(goodListEntity.getItemdesc());
			goodEntity.setItemId(goodListEntity.getProductItemId());
			// Quantity is set only when present; otherwise num and tNum keep GoodEntity_S
			// defaults.
			if (!TextUtils.isEmpty(goodListEntity.getNum())) {
				goodEntity.setNum(Integer.parseInt(goodListEntity.getNum()));
				goodEntity.tNum = Integer.parseInt(goodListEntity.getNum());
			}
			goodEntity.setPrice(goodListEntity.getPrice());
			goodEntity.setProviderId(goodListEntity.getProviderId());
			// 没有特殊定价
			goodEntity.setSpecialPrice(goodListEntity.getPrice());
			goodEntity.setGoodsPrice();
			// 小计
			goodEntity.tTotal = goodListEntity.getTotlePrice();
			// 存入到列表
			goodsList.add(goodEntity);
			// Overwritten on each pass, so the seller ends up with the last good's provider id.
			sellers.setProviderId(goodListEntity.getProviderId());
		}
		sellers.setGoodsList(goodsList);
		// Always a one-element list holding the seller built for position.
		sellersLists.add(sellers);
		return sellersLists;
	}

	/**
	 * 用订单中的收货信息填充地址实体
	 */
	protected DeliveryAddressEntity fillDeliveryAddress(int groupPosition, List<OrderList> listOrder) {
		if (listOrder == null) {
			LogUitl.LogI(logTag, "list_order 数据null");
			return null;
		}
		// deliveryaddress is created in initData, so before onCreate this returns null.
		if (deliveryaddress == null) {
			LogUitl.LogI(logTag, "list_order 数据null");
			return null;
		}
		OrderList list = listOrder.get(groupPosition);
		// Mutates and returns the one shared instance, so earlier returned references change as
		// well.
		deliveryaddress.setCity(list.getCity());
		deliveryaddress.setAddress(list.getDeliverAddress());
		deliveryaddress.setCounty(list.getCounty());
		deliveryaddress.setPersMobile(list.getPersMobile());
		deliveryaddress.setPersName(list.getPersName());
		deliveryaddress.setProvince(list.getProvince());
		return deliveryaddress;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the fields exist before any subclass code calls the
		// helpers.
		initData();
	}

	private InputMethodManager inputMethodManager;

	private void initData() {
		deliveryaddress = new DeliveryAddressEntity();
		orderList = new ArrayList<OrderList>();// 订单数据
		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only on ACTION_DOWN, and only when a focused view with a window token exists, which
			// hideSoftInputFromWindow needs.
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Same check as onTouchEvent, but uses the InputMethodManager cached in initData.
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		// Returning false leaves the event unconsumed, so the touched view still handles it
		// normally.
		return false;

	}

	public void hideKeyboard() {
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		}
	}

	@Override
	public void onBackPressed() {
		// Closes this screen directly with finish.
		finish();
	}

	public boolean expanded = false;

	/**
	 * 界面控件添加 界面数据加载 各自初始化
	 */
	protected abstract void loadData();

	protected abstract void setupViews();

	/**
	 * 请求订单数据
	 */
	public void requestOrderPage(int loadNum, int curPage, Handler orderHandler) {
		// Forwards loadNum and curPage as the index and type arguments of showReceiptConfirm on a
		// helper built over orderList.
		new OrderActionHelper(this, orderList).showReceiptConfirm(loadNum, curPage, orderHandler);
	}

	public OrderList selectedOrder;
	public int selectedIndex = 0;
	public int selectedGroup = 0;
	
}
