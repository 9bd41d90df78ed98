package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.GoodsListEntity;

/**
 * 退款帮助: explains how a refund works. Opened once before the first refund application (type
 * "HelpMark" with the goods, see SpecialFragmetActivity.openRefundApply), where the button goes on
 * to the application, or from the application's help link, where it only closes the page.
 */
public class ReturnGood_Help extends BaseActivity implements View.OnClickListener {

	private GoodsListEntity goodsEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.returngood_help);
		goodsEntity = (GoodsListEntity) getIntent().getSerializableExtra("GoodsListEntity");
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_refund_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_refund_next && "HelpMark".equals(getIntent().getType())
				&& goodsEntity != null) {
			Intent intent = new Intent(this, RefundmentApply.class);
			intent.putExtra("GoodsListEntity", goodsEntity);
			startActivity(intent);
		}
		finish();
	}
}
