/*
 * Placeholder screen for a feature not yet available. The intent's MIME type field carries the
 * feature name, which becomes the title and is put into a "coming soon, stay tuned" message.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalnetia.weile.R;

/**
 * 敬请期待
 */
public class StayTunedFor extends BaseActivity {

	private TextView titleText, messageText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_staytunedfor);
		String type = getIntent().getType();
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText = (TextView) findViewById(R.id.tv_titletext);
		messageText = (TextView) findViewById(R.id.text);
		// With an empty or missing type, the layout's default title and text stay.
		if (!TextUtils.isEmpty(type)) {
			titleText.setText(type);
			messageText.setText(type + "即将推出, 敬请期待  !");
		}
	}
}
