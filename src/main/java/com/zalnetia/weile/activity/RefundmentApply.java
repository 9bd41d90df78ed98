/*
 * Collects a refund request for one order item. loadData reads the GoodsListEntity from the intent
 * and fills the amount field, and a TextWatcher keeps that amount at or below the item's refund
 * amount. RefundImageFragment reports the chosen image paths through onImagesChanged. On submit,
 * initData checks the form and either sends the request at once through RefundUitl or first
 * uploads the images with PictureUploadTask, which sends it with the returned url. The handler
 * receives the result and, on result code 0, opens RefundmentState for the same order item.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.specialty.SpecialtyApi;
import com.zalnetia.weile.entity.GoodsListEntity;
import com.zalnetia.weile.entity.RefundUitl;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.fragment.RefundImageFragment;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.RequestCode;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.UploadPictureUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 申请退款页面
 *
 */
public class RefundmentApply extends SpecialFragmetActivity implements RefundImageFragment.OnImageListListener {
	private ScrollView scrollView;
	private ImageButton backButton;
	private Button contactSellerButton;
	private RadioButton refundRadio, refundAndGoodRadio;
	private Button submitButton;
	private EditText reasonEdit, priceEdit, remarkEdit;
	private TextView refundHelpText;
	private String remarkText;
	private GoodsListEntity goodsEntity;
	/**
	 * 1 means refund only and 2 means refund with goods return, as set by the two radio buttons in
	 * onClick; it starts as refund only.
	 */
	private byte refundType = 1;
	/**
	 * Replaced by onImagesChanged. initData uploads these paths when the list is not empty.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();
	/**
	 * Holds the last amount the price watcher accepted, and lets the watcher recognise its own
	 * setText calls so it stops re-entering.
	 */
	private double refundAmount = 0d;


	@Override
	protected void setupViews() {
		scrollView  = (ScrollView) findViewById(R.id.scrollViwe);
		submitButton = (Button) findViewById(R.id.btn_submit);
		backButton = (ImageButton) findViewById(R.id.ib_back_button);
		contactSellerButton = (Button)findViewById(R.id.btn_contactSeller);
		refundRadio = (RadioButton) findViewById(R.id.rb_refund);
		refundAndGoodRadio = (RadioButton) findViewById(R.id.rb_refund_and_good);
		reasonEdit = (EditText) findViewById(R.id.ed_reason);
		priceEdit = (EditText) findViewById(R.id.ed_price);
		remarkEdit = (EditText) findViewById(R.id.ed_remark);
		refundHelpText = (TextView) findViewById(R.id.refund_help) ;
		refundAndGoodRadio.setButtonDrawable(R.drawable.radio_return_type);
		refundAndGoodRadio.setPadding(32, 0, 0, 0);
		refundRadio.setButtonDrawable(R.drawable.radio_return_type);
		refundRadio.setPadding(32, 0, 0, 0);
		backButton.setOnClickListener(this);
		contactSellerButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		refundRadio.setOnClickListener(this);
		refundAndGoodRadio.setOnClickListener(this);
		refundHelpText.setOnClickListener(this);
		priceEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An emptied field is refilled with the full refund amount in two decimals, e.g.
				// ¥50.00, with the cursor at the end. That setText re-enters this method and goes
				// through the branch below.
				if (TextUtils.isEmpty(s)) {
					priceEdit.setText("¥"+String.format(Locale.US, "%.2f", goodsEntity.getRefundAmount()));
					priceEdit.setSelection(priceEdit.getText().length());
				} else {
					// Only the ¥ sign is stripped. A field holding only ¥ leaves price empty, and
					// nothing changes.
					String price = s.toString().replaceAll("¥", "");
					if (!TextUtils.isEmpty(price)) {

						double inputAmount = SafetyUitl.trydouble(price);
						// Each setText here re-enters afterTextChanged, and the new text parses
						// back to refundAmount, so this check ends the recursion. Example with a
						// cap of 50: typing ¥80 gives inputAmount 80, which is clamped to 50 and
						// shown as ¥50; the re-entry finds 50 equal and stops.
						if (inputAmount != refundAmount) {
							if (inputAmount > goodsEntity.getRefundAmount()) {
								refundAmount = goodsEntity.getRefundAmount();
							} else {
								refundAmount = inputAmount;
							}
							int integerPart = (int) refundAmount;
							// Whole amounts are shown without decimals. Others are rounded to two
							// places and printed from the parsed double, so 12.5 shows as ¥12.5,
							// not ¥12.50.
							if (integerPart == refundAmount) {
								priceEdit.setText("¥" + integerPart);
							} else {
								String tempDoubleStr =""+SafetyUitl.trydouble(String.format(Locale.US, "%.2f", refundAmount));
								priceEdit.setText("¥" + tempDoubleStr);
							}
							priceEdit.setSelection(priceEdit.getText().length());
						}
					}
				}
			}
		});
		scrollView.setOnTouchListener(this);
		RefundImageFragment refundImageFragment = new RefundImageFragment();
		// The image fragment is placed in the content container and reports its paths back through
		// onImagesChanged.
		getSupportFragmentManager().beginTransaction().add(R.id.content, refundImageFragment).commit();
	}

	@Override
	public void onImagesChanged(ArrayList<String> newImagePaths) {
		imagePaths = newImagePaths;
	}


	@Override
	protected void loadData() {
		goodsEntity = (GoodsListEntity) getIntent().getSerializableExtra("GoodsListEntity");
		if (goodsEntity != null){
			// Rounds the carried refund amount to two decimals by formatting and parsing it back,
			// e.g. 12.3456 becomes 12.35, so the cap the watcher uses matches what is shown.
			goodsEntity.setRefundAmount(SafetyUitl.trydouble(String.format(Locale.US, "%.2f", goodsEntity.getRefundAmount())));
			// The watcher is already attached, so this text (e.g. ¥50.0) passes through it. 50
			// differs from the starting refundAmount of 0 and is not above the cap, so it is
			// rewritten as ¥50, which also seeds refundAmount.
			priceEdit.setText("¥"+goodsEntity.getRefundAmount());
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every result, success or not, re-enables the submit button that initData disabled
			// and clears the dialog, so the user can retry after a network error or a rejected
			// request.
			submitButton.setClickable(true);
			DialogUitl.dismissDialog();
			if (msg.what == RequestCode.getName("NetworkAnomaly")) {
				MyToast.showToast(RefundmentApply.this, "网络错误，请求失败");
			} else if (msg.what == RequestCode.getName("RequestSuccess")) {
				YDHData json = (YDHData) msg.obj;
				// Result code 0 is success; any other code shows the message that came with the
				// data.
				if (json.getResultCode() == 0){
					MyToast.showToast(RefundmentApply.this, "退款信息提交成功");
					Intent intent = new Intent(RefundmentApply.this, RefundmentState.class);
					// RefundmentState reads this orderItemId extra to know which item it shows.
					intent.putExtra("orderItemId", goodsEntity.getOrderItemId());
					startActivity(intent);
					finish();
				}else{
					MyToast.showToast(RefundmentApply.this, json.getMsg());
				}
			}
		}
	};
	private void initData(){
		// Checks run in this order: type, reason, amount text, amount without ¥, and amount not
		// zero. The first failure shows a toast and nothing is sent.
		if (refundType == 0){
			MyToast.showToast(RefundmentApply.this, "请选择退款方式");
		}else{
			if (TextUtils.isEmpty(reasonEdit.getText()))
				MyToast.showToast(RefundmentApply.this, "请输入退款理由");
			else if (reasonEdit.getText().toString().length() > 0){
				if (TextUtils.isEmpty(priceEdit.getText().toString()))
					MyToast.showToast(RefundmentApply.this, "请输入退款金额");
				else{
					String sample = priceEdit.getText().toString().replaceAll("¥", "");
					if (TextUtils.isEmpty(sample)) {
						MyToast.showToast(RefundmentApply.this, "请输入退款金额");
					}else{
						// The amount sent is parsed again from the field text at submit time.
						refundAmount = SafetyUitl.trydouble(sample);
						if (refundAmount == 0)MyToast.showToast(RefundmentApply.this, "输入退款金额必须大于0");
						else{
							// Submit stays disabled until the handler receives a result, which
							// blocks repeated requests while one is in flight.
							submitButton.setClickable(false);
							if (imagePaths != null && imagePaths.size() != 0) {
								// The map is keyed by path, so a path listed twice is uploaded
								// once.
								Map<String, File> map = new HashMap<String,File>();
								for (int i = 0; i < imagePaths.size(); i++){
									String path = imagePaths.get(i);
									map.put(path, new File(path));
								}
								new PictureUploadTask(RefundmentApply.this,handler,map).execute("");
							}
							else {
								remarkText = remarkEdit.getText().toString().trim();
								// Without images, the request goes out directly with an empty
								// image url. The amount is sent as the double's string, e.g. 50.0.
								RefundUitl.requestRefundApply(goodsEntity.getOrderItemId(), ""+refundAmount, reasonEdit.getText().toString(), 
										refundType, remarkText, "", goodsEntity.getIsRefundFee(), handler);
							}
						}
					}
				}
			}else MyToast.showToast(RefundmentApply.this, "退款理由不能为空");
		}
		
	}
	/**
	 * 图片上传
	 *
	 */
	class PictureUploadTask extends UploadPictureUtil {

		public PictureUploadTask(Context context, Handler handler,
                                 Map<String, File> map) {
			super(context, handler, map);
		}

		/**
		 * Called with the url from the upload. As an inner class, it reads the remark, reason and
		 * refundAmount from the activity at that moment, so edits made during the upload are what
		 * get sent.
		 */
		@Override
		public void requestSuccessBody(String url) {
			remarkText = remarkEdit.getText().toString().trim();
			RefundUitl.requestRefundApply(goodsEntity.getOrderItemId(), ""+refundAmount, reasonEdit.getText().toString().trim(), 
					refundType, remarkText, url, goodsEntity.getIsRefundFee(), handler);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.returngood_applyfor_main);
		// setupViews must run before loadData, because loadData writes to priceEdit and relies on
		// the attached watcher to seed refundAmount.
		setupViews();
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ib_back_button:
			finish();
			break;
		case R.id.btn_submit:
			initData();
			break;
		case R.id.refund_help:
			startActivity(new Intent(this, ReturnGood_Help.class));
			break;
		case R.id.btn_contactSeller:
			if (null != goodsEntity) {
				// Runs only when an entity was received; the item's uuid is passed as both chat
				// arguments.
				SpecialtyApi.getInstance().openChat(this,goodsEntity.uuid,goodsEntity.uuid);
			}
			break;
		case R.id.rb_refund_and_good:
			// The radio buttons are handled as plain clicks. Each case checks its own button,
			// unchecks the other and recolours both, giving the chosen one the red text.
			refundType = 2;
			refundRadio.setChecked(false);
			refundAndGoodRadio.setChecked(true);
			refundAndGoodRadio.setTextColor(Color.rgb(221, 84, 65));
			refundRadio.setTextColor(Color.BLACK);
			break;
		case R.id.rb_refund:
			refundType = 1;
			refundRadio.setChecked(true);
			refundAndGoodRadio.setChecked(false);
			refundAndGoodRadio.setTextColor(Color.BLACK);
			refundRadio.setTextColor(Color.rgb(221, 84, 65));
			break;
		}
		
	}
}
