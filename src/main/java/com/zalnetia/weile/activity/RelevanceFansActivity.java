package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;

/**
 * 关联粉丝: the fans of the user's direct fans. The fans screen passes their number as
 * "relevanceNums" (a long, total fans minus direct fans); without it the number is left blank.
 */
public class RelevanceFansActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backButton;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		backButton = new ImageButton(this);
		backButton.setId(R.id.btn_back);
		backButton.setImageResource(R.drawable.common_icon_back);
		backButton.setOnClickListener(this);
		titleView = new TextView(this);
		titleView.setId(R.id.title);
		layout.addView(backButton);
		layout.addView(titleView);
		setContentView(layout);
		if (getIntent().hasExtra("relevanceNums")) {
			titleView.setText("关联粉丝" + getIntent().getLongExtra("relevanceNums", 0) + "人");
		} else {
			titleView.setText("关联粉丝 人");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
