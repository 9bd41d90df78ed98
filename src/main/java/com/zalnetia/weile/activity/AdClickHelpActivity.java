package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.view.View;

import com.zalnetia.weile.R;

/**
 * Help page of the ad list (FleeAdListActivity's help text): a title and a short text, and a back button.
 */
public class AdClickHelpActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_click_help);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
