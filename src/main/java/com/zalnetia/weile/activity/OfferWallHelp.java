package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.view.View;

import com.zalnetia.weile.R;

/**
 * Help page of the offer wall (OfferWall's help button): a title and a short text, and a back button.
 */
public class OfferWallHelp extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offer_wall_help);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
