/*
 * A static page: it sets the title and the fixed statement about cards and refunds in code rather
 * than from the layout, and closes on the back button. It loads nothing.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnetia.weile.R;

/**
 * 购卡声明（购买页的"声明"链接）。
 */
public class CardPack_Statement extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardpack_statement);
		((TextView) findViewById(R.id.title_text)).setText("购卡声明");
		((TextView) findViewById(R.id.tv_statement)).setText(
				"会员卡、代金券由商家发行并提供服务，微乐仅提供购买与展示平台。购买后可在卡包中查看、出示使用；"
						+ "未使用的卡券可在有效期内申请退款，退款金额不超过实际支付金额。");
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
