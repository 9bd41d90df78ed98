/*
 * onCreate binds the adapter to the omissions list, then asks SignInUtil for the fill list up to
 * today with this handler. A what 901 reply replaces the list's contents with the decoded months
 * and redraws. The adapter holds this same list object, so it is cleared and refilled in place,
 * never reassigned.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.SignInOmissionAdapter;
import com.zalnetia.weile.entity.OmissionEntity;
import com.zalnetia.weile.entity.SignInResult;
import com.zalnetia.weile.utils.SignInUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 漏签列表: the days of this and earlier months that were not signed, one row a month. The row's
 * button returns result 901 with its "year" and "month" to SignInActivity (see
 * SignInOmissionAdapter).
 */
public class SignIn_OmissionActivity extends BaseActivity implements View.OnClickListener {

	private ListView omissionList;
	private ArrayList<OmissionEntity> omissions = new ArrayList<OmissionEntity>();
	private SignInOmissionAdapter adapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Other message codes and a null obj are ignored, keeping the rows already shown.
			if (msg.what == 901 && msg.obj != null) {
				try {
					omissions.clear();
					// If decoding throws, the list stays cleared, the adapter is not notified and
					// the exception is only printed.
					omissions.addAll(SignInUtil.decryptOmissionSignData((SignInResult) msg.obj));
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin_omission);
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		omissionList = (ListView) findViewById(R.id.lv_omission);
		adapter = new SignInOmissionAdapter(this, omissions);
		omissionList.setAdapter(adapter);
		// Today in yyyy-MM-dd form, in the device's default time zone, is the day the request
		// counts back from.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		SignInUtil.requestMemberSignFillList(today, handler);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_button) {
			finish();
		}
	}
}
