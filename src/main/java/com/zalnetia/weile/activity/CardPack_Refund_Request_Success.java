/*
 * Confirms a submitted refund and offers a way back. The card type extra only picks the word used
 * in the message, and the second button jumps to the card pack tab of the main screen.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnetia.weile.R;

/**
 * 退款申请已提交。Extra type: 卡类型，2 代金券，5 会员卡。
 */
public class CardPack_Refund_Request_Success extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardpack_refund_success);
		int type = getIntent().getIntExtra("type", 0);
		((TextView) findViewById(R.id.title_text)).setText("退款申请");
		// Only 2 reads as 代金券; 5, a missing extra (0) or any other value shows 会员卡.
		String cardTypeName = type == 2 ? "代金券" : "会员卡";
		((TextView) findViewById(R.id.tv_refund_result)).setText("您的" + cardTypeName + "退款申请已提交，请等待商家处理");
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		Button cardPackButton = (Button) findViewById(R.id.bt_goto_cardpack);
		cardPackButton.setText("返回卡包");
		backButton.setOnClickListener(this);
		cardPackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.bt_goto_cardpack:
			Intent intent = new Intent(this, MainTabActivity.class);
			// CLEAR_TOP returns to an existing MainTabActivity and drops the screens above it. The
			// tab extra names the card pack tab.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("tab", "tab_cardpack");
			startActivity(intent);
			finish();
			break;
		}
	}
}
