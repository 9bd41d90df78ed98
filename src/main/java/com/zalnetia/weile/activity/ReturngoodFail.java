/*
 * Shows the seller's name and message for a refund that is waiting on the seller, and offers three
 * next steps. loadData reads the GoodsListEntity extra before setupViews, which needs it to fill
 * in the seller fields. The refund button opens the confirm or apply screen, depending on the
 * refund flow value, and closes this page. Cancel opens the base class's cancel dialog, whose
 * request reports back through the handler. The underlined help link opens the help screen. After
 * a successful cancel, the handler sets the refresh flag, returns result code 200 and finishes.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.GoodsListEntity;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.RequestCode;

/**等待商家退单页面*/
public class ReturngoodFail extends SpecialFragmetActivity {
	private GoodsListEntity goodsEntity;
	private Button refundButton;
	private Button cancelButton;
	private ImageButton backButton;

	private TextView  sellerNameView;
	private TextView  sellerContentView;
	private TextView  helpView;
	
	Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			// super runs first so the normal handleMessage dispatch still happens; the status
			// checks below then run for every message sent to this handler.
			super.dispatchMessage(msg);
			
			if(msg.what == RequestCode.getName("NetworkAnomaly")){
				Toast toast = Toast.makeText(ReturngoodFail.this,"网络错误，请求失败", Toast.LENGTH_LONG);
				toast.show();
			}else if(msg.what == RequestCode.getName("CancelRefundOrderSuccess")){
				YDHData data = (YDHData)msg.obj;
				if(data.getResultCode() == 0){
					/**状态改变 自动调用刷新当前界面数据*/
					SharedPreferences preferences = getSharedPreferences("RefreshDataMark", Context.MODE_PRIVATE);
					Editor editor = preferences.edit();
					editor.putBoolean("RefreshDataMark", true);
					editor.commit();
					
					
					// The caller receives 200 as the result code only after a successful
					// cancellation.
					setResult(200);
					finish();
				}else{
					Toast toast = Toast.makeText(ReturngoodFail.this,data.getMsg(), Toast.LENGTH_LONG);
					toast.show();
				}
				// The response is logged as JSON on both the success path and the error path.
				LogUitl.SystemOut(new Gson().toJson(data));
			}
		}
	};


	@Override
	protected void setupViews() {
		refundButton = (Button) findViewById(R.id.to_refund);
		cancelButton = (Button) findViewById(R.id.to_cancel);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		
		sellerNameView     = (TextView)findViewById(R.id.seller_name);
		sellerContentView = (TextView)findViewById(R.id.seller_cotent);
		helpView		  = (TextView) findViewById(R.id.wl_help);
		// Html.fromHtml turns the <u> tag into underlined text, so the help label reads as a link.
		helpView.setText(Html.fromHtml("<u>微乐帮助您</u>"));
		
		cancelButton.setOnClickListener(this);
		helpView.setOnClickListener(this);
		refundButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		// goodsEntity must already be set by loadData; sellerName is read as a field, while the
		// message comes from a getter.
		sellerNameView.setText(goodsEntity.sellerName);
		sellerContentView.setText(goodsEntity.getSellerMessage());
	}

	@Override
	protected void loadData() {
		goodsEntity = (GoodsListEntity) getIntent().getSerializableExtra("GoodsListEntity");
	}

	@Override
	public void onClick(View v){
		super.onClick(v);
		switch (v.getId()) {
		case R.id.to_refund:
			if(goodsEntity != null){
				// Only flow values 6 and 2 navigate. For example, a flow of 3 passes both checks
				// without a match, and the page stays open with nothing happening.
				if(goodsEntity.getRefundFlow() == 6){
					openReturnApplyAffirm(goodsEntity);
					finish();
				}else if(goodsEntity.getRefundFlow() == 2){
					openRefundApply(goodsEntity);
					finish();
				}
			}
			break;
		case R.id.to_cancel:
			// The handler is passed along so the result of the cancel request comes back to the
			// handler defined above.
			showCancelRefundDialog(goodsEntity.getOrderItemId(), handler);
			break;
		case R.id.wl_help:
			// Each navigation also finishes this page, so going back from the next screen skips
			// it.
			openReturnWeileHelp(goodsEntity);
			finish();
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.returngood_fail);
		loadData();
		setupViews();
	}
}
