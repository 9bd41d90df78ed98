/*
 * Shows the amount that will actually arrive, taken from the "realaccount" extra and formatted to
 * two decimals. At the same time it refetches the logged-in user's info so the cached balances are
 * current for later screens. The finish button only closes this screen.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.UserInfoManager;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class FundsWithDrawAgain2 extends BaseActivity implements View.OnClickListener {
	private TextView amountText;
	private Button finishButton;
	private double realAccount;

	private void loadUserInfo() {

		try {
			// The response only refreshes UserInfoManager's cached user info; failures and
			// non-string "data" fields are ignored, and nothing on this screen is redrawn.
			HttpClient.request(ServiceUrl.getLoginUserInfoUrl(), ApiRequestBuilder.buildNullDataRequest(),
			    new HttpCallbacks.ResponseCallback() {

				    @Override
				    public void onFailure(int errorCode, String errMsg) {

				    }

				    @Override
				    public void onSuccess(String data) {
					    try {
						    JSONObject json = new JSONObject(data);
						    if (json.get("data") instanceof String) {
							    String dataJson = JSONReadUtils.JsonEnncryptToString(json);
							    JSONObject objec = new JSONObject(dataJson);
							    UserInfoManager.getUserInfo().setData(objec);
						    }

					    } catch (JSONException e) {

						    e.printStackTrace();
					    }

				    }
			    });
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.funds_finish_btn:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.funds_withdraw_again_2);
		loadUserInfo();
		// A missing extra gives 0, shown as "0.00 元". A value of 123.4 is shown as "123.40 元".
		realAccount = getIntent().getDoubleExtra("realaccount", 0);
		amountText = (TextView) findViewById(R.id.funds_realwithdrawaccount);
		finishButton = (Button) findViewById(R.id.funds_finish_btn);
		DecimalFormat formart = new DecimalFormat("#0.00");
		amountText.setText(formart.format(realAccount) + " 元");
		finishButton.setOnClickListener(this);
	}
}
