/*
 * Fills two text views from the intent's extras, and the back button closes the screen.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalnetia.weile.R;

/**
 * 聊天中的位置消息: shows the place a location message names ("desc") and its coordinates
 * ("lat", "lon").
 */
public class ChatLocation extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_location);
		// A missing coordinate defaults to 0, so with no extras the coordinate line reads
		// "0.0,0.0". A missing description shows as empty text rather than "null".
		double lat = getIntent().getDoubleExtra("lat", 0);
		double lon = getIntent().getDoubleExtra("lon", 0);
		String desc = getIntent().getStringExtra("desc");
		((TextView) findViewById(R.id.tv_location_desc)).setText(desc == null ? "" : desc);
		((TextView) findViewById(R.id.tv_location_coord)).setText(lat + "," + lon);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
