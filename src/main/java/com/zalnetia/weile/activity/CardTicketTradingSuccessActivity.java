/*
 * Shows the trade-success screen. Every button click marks the card detail screen for reload and
 * closes this activity. The card-pack button also broadcasts a ticket-state update and opens the
 * main tab screen on its card-pack tab.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.zalnetia.weile.R;

/**
 * 交易成功
 */
public class CardTicketTradingSuccessActivity extends BaseActivity implements View.OnClickListener {
	private Button goToCardPackButton;//去卡包
	private Button continueBuyButton;//继续购买
	private ImageButton backButton;
	
	public void initViews() {
		goToCardPackButton = (Button) findViewById(R.id.bt_goto_cardpack);
		continueBuyButton = (Button) findViewById(R.id.bt_continue_to_buy);
		backButton =  (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		goToCardPackButton.setOnClickListener(this);
		continueBuyButton.setOnClickListener(this);
	}
	
	/**
	 * Sends the action with no extras.
	 */
	public void sendTicketUpdateBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.zalnetia.weile.Update_TicketState");
		sendBroadcast(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//去卡包
		case R.id.bt_goto_cardpack:
			//发送广播以更新代金券使用状态
			sendTicketUpdateBroadcast();
			Intent i = new Intent(this,MainTabActivity.class);
			//去除多余的activity
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			//到卡包
			i.putExtra("tab", "tab_cardpack");
			startActivity(i);
			break;
		//继续购买
		case R.id.bt_continue_to_buy:

			break;
		}
		// Runs for all three buttons, including back and continue-buying, which do nothing else
		// before this activity finishes.
		CardPack_CardDetail.needReload = true;
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trading_success);
		setTitleText("交易成功");
		initViews();
	}
}
