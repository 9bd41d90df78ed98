/*
 * Shows a submitted refund for the order item whose id arrives in the orderItemId extra, and
 * offers to cancel it or go back. Cancelling goes through showCancelRefundDialog with this
 * activity's handler, which finishes the screen when result code 0 comes back. Leaving, by the
 * back button or the hardware back key, goes through initData, which marks the order lists for
 * refresh and returns to the order list activity.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.fragment.OrderListFragment;
import com.zalnetia.weile.utils.RequestCode;

/**
 * 
 * 申请退款流程页面
 *
 */
public class RefundmentState extends SpecialFragmetActivity implements View.OnClickListener {

	private Button cancelRefundButton;
	private ImageButton backButton;
	private String orderItemId;
	
	/**
	 * Only the network error and CancelRefundOrderSuccess codes are handled; any other message
	 * code is ignored.
	 */
	private Handler handler = new Handler(){
		

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == RequestCode.getName("NetworkAnomaly")) {
				Toast.makeText(RefundmentState.this, "网络错误，请求失败", Toast.LENGTH_LONG).show();
			}
			else if(msg.what == RequestCode.getName("CancelRefundOrderSuccess")){
				YDHData data = (YDHData) msg.obj;
				if (data.getResultCode() == 0){
					Toast.makeText(RefundmentState.this, "取消退款申请成功", Toast.LENGTH_LONG).show();
					finish();
				}else{
					Toast.makeText(RefundmentState.this, data.getMsg(), Toast.LENGTH_LONG).show();
				}
				
			}
		}
		
	};
	
	@Override
	protected void setupViews() {
		
		
		cancelRefundButton = (Button) findViewById(R.id.btn_cancel_refund_order);
		backButton = (ImageButton) findViewById(R.id.ib_back_button);
		cancelRefundButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
	}

	@Override
	protected void loadData() {
		orderItemId = getIntent().getStringExtra("orderItemId");
		
	}

	/**
	 * 标记各订单列表需要刷新，并回到订单列表页面
	 * 
	 */
	public void initData() {
		Intent intent = new Intent(this, SpecialOrderListActivity.class);
		// CLEAR_TOP brings an existing order list activity forward and removes the activities
		// above it, instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		OrderListFragment.refreshAll= true;
		OrderListFragment.refreshPendingPay= true;
		OrderListFragment.refreshUponReceipt= true;
		OrderListFragment.refreshToBeShip= true;
		OrderListFragment.refreshCompleted= true;
		OrderListFragment.refreshRefund = true;
		// The intent's type is set to the string RefundmentState, and it starts with request code
		// 20. This screen then finishes, so it is not left on the back stack.
		startActivityForResult(intent.setType("RefundmentState"), 20);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ib_back_button:
			initData();
			break;
		case R.id.btn_cancel_refund_order:
			showCancelRefundDialog(orderItemId ,handler );
			break;
		}
		// Each click is also passed to the parent's onClick after the switch.
		super.onClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.returngood_applyfor_state);
		setupViews();
		loadData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is taken: it is routed through initData and consumed. Repeated
		// events from a held key, and all other keys, go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			initData();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
