/*
 * Shows the outcome of a recharge, read from a JSON string carried in the launching Intent's type
 * field. A "result" of 0 shows a smiling image and a success text ("recharge succeeded, waiting
 * for the funds to arrive"). A "result" of 1 shows a notice image and a retry text.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FundsRechargeResult extends BaseActivity {
	private ImageView resultImage;
	private TextView contentText;
	private Button orderSuccessButton;
	private String resultData;

	private void initViews() {
		contentText = (TextView) findViewById(R.id.tv_pay_cotent);
		orderSuccessButton = (Button) findViewById(R.id.order_success);
		resultImage = (ImageView) findViewById(R.id.iv_order_img);
	}

	private void showResult() {
		resultData = getIntent().getType();
		// The close button is wired before parsing, so it still closes the screen when the JSON
		// cannot be read.
		orderSuccessButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			JSONObject jsonObject = new JSONObject(resultData);
			if (!jsonObject.isNull("result")) {
				String status = jsonObject.getString("result");
				// "result" is read as a string and parsed to an int. A missing or null key, or any
				// other number, leaves the layout's defaults. A JSONException is only logged.
				switch (Integer.parseInt(status)) {
				case 0:
					resultImage.setBackgroundResource(R.drawable.pic_face_smile);
					contentText.setText("充值成功,等待到账!");
					break;
				case 1:
					resultImage.setBackgroundResource(R.drawable.list_load_notice);
					contentText.setText("充值失败,请重试!");
					break;
				default:
					break;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_result);
		initViews();
		showResult();
	}

}
