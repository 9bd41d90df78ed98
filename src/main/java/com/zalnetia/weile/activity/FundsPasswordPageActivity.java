/*
 * Trade-password menu with one click listener that switches on the view id. Back closes the
 * screen, and the two rows open FundsPasswordModifyActivity and FundsPasswordFind1Activity.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zalnetia.weile.R;

public class FundsPasswordPageActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton backButton;
	private RelativeLayout modifyContainer;
	private RelativeLayout findContainer;

	@Override
	public void onClick(View v) {

		// A new Intent is built on every click but used only by the two row cases, which set its
		// target with setClass. This screen stays on the back stack under the screen it opens.
		Intent mIntent = new Intent();
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.modify_businesspsw_container:
			mIntent.setClass(FundsPasswordPageActivity.this,
					FundsPasswordModifyActivity.class);
			startActivity(mIntent);
			break;
		case R.id.find_businesspsw_container:
			mIntent.setClass(FundsPasswordPageActivity.this,
					FundsPasswordFind1Activity.class);
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.funds_password_page);

		backButton = (ImageButton) findViewById(R.id.back_button);
		modifyContainer = (RelativeLayout) findViewById(R.id.modify_businesspsw_container);
		findContainer = (RelativeLayout) findViewById(R.id.find_businesspsw_container);

		backButton.setOnClickListener(this);
		modifyContainer.setOnClickListener(this);
		findContainer.setOnClickListener(this);
	}

}
