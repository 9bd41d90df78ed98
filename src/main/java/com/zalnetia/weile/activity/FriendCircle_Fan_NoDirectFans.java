/*
 * Shown when the user has no direct fans: a back button finishes the screen, and an invite button
 * opens MakeDimensionsHeaderCode.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.zalnetia.weile.R;

/**
 * 
 * @类描述：直接粉丝 无粉丝页面
 */
public class FriendCircle_Fan_NoDirectFans extends BaseActivity implements
		View.OnClickListener {
	private ImageButton backButton;
	private Button inviteButton;

	/**
	 * 初始化View
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_button);
		inviteButton = (Button) findViewById(R.id.bt_to_invite);

		// Both buttons route to onClick, which dispatches on the view id; any other id is ignored.
		inviteButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.directfan_hint_layout);
		initViews();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.bt_to_invite:
			intent = new Intent();
			intent.setClass(this, MakeDimensionsHeaderCode.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
