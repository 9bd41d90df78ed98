/*
 * Dialog-style screen with two panels chosen by the "type" extra. 0 shows a system message from
 * "system_content" with one confirm button. 1 shows a no-network notice whose buttons either open
 * the device settings or just close. Every handled button ends the activity.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;

/**
 *系统信息
 */
public class SystemDialogActivity extends BaseActivity implements
		View.OnClickListener {

	private Button affirmButton;
	private TextView contentView;
	private String systemContent;
	private LinearLayout systemLayout;
	private LinearLayout noNetworkLayout;
	private Button settingButton;
	private Button cancelButton;
	/**
	 * Any value other than 0 or 1 leaves both panels at their layout defaults and binds no
	 * buttons.
	 */
	private int dialogType;

	private void initViews() {
		systemLayout = (LinearLayout) findViewById(R.id.system_layout);
		noNetworkLayout = (LinearLayout) findViewById(R.id.nonetwork_layout);
		if (dialogType == 0) {
			systemLayout.setVisibility(View.VISIBLE);
			noNetworkLayout.setVisibility(View.GONE);
			contentView = (TextView) findViewById(R.id.tv_system_content);
			// A missing extra keeps the text defined in the layout.
			if (systemContent != null) {
				contentView.setText(systemContent);
			}
			affirmButton = (Button) findViewById(R.id.btn_affirm);
			affirmButton.setOnClickListener(this);
		} else if (dialogType == 1) {
			systemLayout.setVisibility(View.GONE);
			noNetworkLayout.setVisibility(View.VISIBLE);
			settingButton = (Button) findViewById(R.id.btn_no_network_setting);
			cancelButton = (Button) findViewById(R.id.btn_no_network_canel);
			settingButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_affirm:
			finish();
			break;
		case R.id.btn_no_network_setting:
			// This activity finishes right after launching settings, so coming back from settings
			// does not show the dialog again.
			startActivity(new Intent(Settings.ACTION_SETTINGS));
			finish();
			break;
		case R.id.btn_no_network_canel:
			finish();
			break;
		default:

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform rejects window features requested
		// after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_dialog_layout);

		systemContent = getIntent().getStringExtra("system_content");
		// Read before initViews, because it decides which panel initViews shows.
		dialogType = getIntent().getIntExtra("type",0);
		initViews();
	}

}
