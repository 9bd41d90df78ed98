/*
 * Shows the detail of a chat message that carries a coupon: an introduction, usage rules, a
 * picture list and a coupon to claim. initViews shows a loading view and requests the detail for
 * the messageId extra. The reply reaches the handler, which stores the ImCardMsg, sets up the
 * picture list and calls fillData. Claiming sends the stored card's coupon and merchant ids, and
 * the reply comes back to the same handler. On success the handler broadcasts the state change and
 * opens the success screen.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.GraphicDetailAdapter;
import com.zalnetia.weile.entity.ImCardMsg;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.MyListView;

public class IMChatMsgDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton backButton;
	/** 标题 */
	private TextView titleText;
	/** 商家介绍 */
	private TextView introText;
	/** 使用说明 */
	private TextView ruleText;
	/** 图文详情列表 */
	private MyListView listView;
	/** 价格 */
	private TextView priceText;
	/** 优惠券名称 */
	private TextView cardNameText;
	/** 领取优惠券按钮 */
	private Button getCardButton;
	
	private LinearLayout cardLayout;
	
	private LinearLayout introLayout;
	
	private LinearLayout ruleLayout;

	private GraphicDetailAdapter adapter;
	
	private ScrollView scrollView;

	private LoadDataView loadDataView;
	
	/**
	 * Starts empty and is replaced when the detail arrives; the claim button reads its coupon and
	 * merchant ids from whatever object is held here.
	 */
	private ImCardMsg cardMsg = new ImCardMsg();

	private void initViews() {

		backButton = (ImageButton) findViewById(R.id.back_button);
		titleText = (TextView) findViewById(R.id.title_text);
		introText = (TextView) findViewById(R.id.tv_jieshao);
		ruleText = (TextView) findViewById(R.id.tv_shuoming);
		listView = (MyListView) findViewById(R.id.mylistview);
		
		priceText = (TextView) findViewById(R.id.tv_price_normal);
		cardNameText = (TextView) findViewById(R.id.tv_cardname);
		getCardButton = (Button) findViewById(R.id.btn_card);
		
		cardLayout = (LinearLayout) findViewById(R.id.ll_card);
		introLayout = (LinearLayout)findViewById(R.id.ll_jieshao);
		ruleLayout = (LinearLayout)findViewById(R.id.ll_shouming);
		
		scrollView = (ScrollView) findViewById(R.id.scroll_all);
		
		loadDataView = (LoadDataView) findViewById(R.id.loadDataView);
		loadDataView.show();
		
		// The request starts before the click listeners are set, and its result comes back later
		// as a message to handler.
		CardPackRequestUtil.getMessageImageInfo(getIntent().getStringExtra("messageId"), "1", handler);
		
		
		backButton.setOnClickListener(this);
		getCardButton.setOnClickListener(this);
	}

	/** UI数据填充 */
	private void fillData() {
		
		// A section whose value is empty is hidden instead of being shown blank.
		if (!TextUtils.isEmpty(cardMsg.getDescription())) {
			introText.setText(cardMsg.getDescription());
		}else{
			introLayout.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(cardMsg.getRule())) {
			ruleText.setText(cardMsg.getRule());
		}else{
			ruleLayout.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(cardMsg.getCouponName())) {
			cardNameText.setText(cardMsg.getCouponName());
		}else{
			cardLayout.setVisibility(View.GONE);
		}

		// Without a type name the price text keeps whatever the layout gave it.
		if (!TextUtils.isEmpty(cardMsg.getCouponTypeName())) {
			priceText.setText(cardMsg.getCouponTypeName());
		}

		// The title comes from the launching intent, not from the fetched detail.
		titleText.setText(getIntent().getStringExtra("title"));
		
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every reply, so the claim progress dialog closes whichever request
			// answered.
			dismissLoadDialog();
			switch (msg.what) {

			case 719:// 详情获取成功
				closedLoadDataView(LoadDataView.LoadResponse.Success);
				loadDataView.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				// A success reply with no object hides the loading view but leaves the fields
				// unfilled.
				if (msg.obj != null) {
					cardMsg = (ImCardMsg) msg.obj;
					// A missing or empty image list hides the list view instead of giving it an
					// adapter.
					if (cardMsg.getImageInfo() != null && cardMsg.getImageInfo().size() !=0) {
						adapter = new GraphicDetailAdapter(IMChatMsgDetailActivity.this, cardMsg.getImageInfo(),"0");
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}else{
						listView.setVisibility(View.GONE);
					}
					fillData();
				}
				break;

			case 720:// 详情获取失败
				closedLoadDataView(LoadDataView.LoadResponse.Fail);
				break;
			case 721:// 优惠券领取成功
				sendCouponStateBroadcast();
				Toast.makeText(IMChatMsgDetailActivity.this, "领取优惠券成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(IMChatMsgDetailActivity.this, CardPack_GetTicketSuccess.class);
				// The ids are turned into strings by concatenation, so the success screen gets
				// them as string extras.
				intent.putExtra("merchantId", cardMsg.getMerchantId()+"");
				intent.putExtra("merchantType", cardMsg.getMerchantType()+"");
				startActivity(intent);
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	
	/** 领取成功广播 */
	public void sendCouponStateBroadcast() {
		Intent intent = new Intent();
		// Receivers registered for this action are told to refresh coupon state; the intent
		// carries no extras.
		intent.setAction("com.zalnetia.weile.Update_TicketState");
		sendBroadcast(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_button:// 返回
			finish();
			break;
		case R.id.btn_card:// 领取优惠券
			// The dialog shown here is dismissed at the top of handleMessage when the claim reply
			// arrives.
			showLoadDialog("正在领取中");
			CardPackRequestUtil.receiveGiveCoupon(cardMsg.getCouponId()+"", cardMsg.getMerchantId()+"", handler);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatmsgdetail);
		initViews();
	}
}
