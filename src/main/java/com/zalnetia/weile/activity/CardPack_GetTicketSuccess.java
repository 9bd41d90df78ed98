/*
 * Shown after a coupon has been obtained, offering two ways on: back to the card pack tab of the
 * main screen, or to the merchant's page for more offers. initViews reads the merchant id and type
 * from the launching Intent, and onClick picks the target screen from the type.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.leshop.LeShopChainDetailActivity;

public class CardPack_GetTicketSuccess extends BaseActivity implements View.OnClickListener {
	private String merchantId;
	private String merchantType;
	private ImageButton backButton;
	private Button cardPackButton;
	private Button favorableButton;

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.btn_back);
		cardPackButton = (Button) findViewById(R.id.bt_goto_cardpack);
		favorableButton = (Button) findViewById(R.id.bt_morefavorable);
		merchantId = getIntent().getStringExtra("merchantId");
		merchantType = getIntent().getStringExtra("merchantType");

		backButton.setOnClickListener(this);
		cardPackButton.setOnClickListener(this);
		favorableButton.setOnClickListener(this);
	}

	public void sendUpdateBroadcast() {
		// Broadcasts the "Update_TicketState" action, so receivers registered for it can refresh
		// coupon state.
		Intent updateIntent = new Intent();
		updateIntent.setAction("com.zalnetia.weile.Update_TicketState");
		sendBroadcast(updateIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.bt_goto_cardpack:
			// The broadcast goes out before the tab switch. CLEAR_TOP clears any activities above
			// an existing main screen, and the "tab" extra selects the card pack tab.
			sendUpdateBroadcast();
			Intent intent = new Intent(CardPack_GetTicketSuccess.this, MainTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("tab", "tab_cardpack");
			startActivity(intent);
			break;
		case R.id.bt_morefavorable:
			Intent mIntent = null;
			// Merchant types 2 and 3 open the chain detail page keyed by chainMerchantId. Any
			// other type, or no type at all, opens the single-shop detail page keyed by
			// merchantId. The type string is read with parseInt, so it must be numeric.
			if(merchantType != null){
				switch (Integer.parseInt(merchantType)){
					case 2:
						mIntent = new Intent(CardPack_GetTicketSuccess.this, LeShopChainDetailActivity.class);
						mIntent.putExtra("chainMerchantId", merchantId);
						break;
					case 3:
						mIntent = new Intent(CardPack_GetTicketSuccess.this, LeShopChainDetailActivity.class);
						mIntent.putExtra("chainMerchantId", merchantId);
						break;
					default:
						mIntent = new Intent(CardPack_GetTicketSuccess.this, LeShopDetailActivity.class);
						mIntent.putExtra("merchantId", merchantId);
						break;
				}
			} else {
				mIntent = new Intent(CardPack_GetTicketSuccess.this, LeShopDetailActivity.class);
				mIntent.putExtra("merchantId", merchantId);
			}
			startActivity(mIntent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getticketsuccess);

		initViews();
	}

}
