/*
 * Shows the outcome of a phone recharge from the result and resultCode extras, and closes on
 * either button.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.application.WeiLeApplication;

/**
 * 手机话费充值结果界面
 * 
 */
public class MinePhoneRechargeResult extends BaseActivity implements
		View.OnClickListener {
	/**
	 * 充值结果, 0成功, 其他失败
	 */
	private int result;
	/**
	 * 错误提示码
	 */
	private int resultCode;
	private ImageButton backButton;
	private ImageView resultImage;
	private TextView resultText;
	private TextView hintView;
	private Button closeButton;

	private void initViews() {

		backButton = (ImageButton) findViewById(R.id.back_button);
		// A missing result defaults to 99 and a missing resultCode to 0, so both fall into the
		// failure branch with the unknown-error text.
		result = getIntent().getIntExtra("result", 99);
		resultCode = getIntent().getIntExtra("resultCode", 0);

		resultImage = (ImageView) findViewById(R.id.iv_recharge_result);
		resultText = (TextView) findViewById(R.id.tv_recharge_result);
		hintView = (TextView) findViewById(R.id.iv_recharge_result_hint);
		closeButton = (Button) findViewById(R.id.btn_recharge_close);

		if (result == 0) {// 成功
			resultImage.setImageResource(R.drawable.icon_successful);
			resultText.setText("交易成功");
			hintView.setText(getResources().getString(
					R.string.mine_phoneRecharge_result_sucess));
			closeButton.setText("完成");
		} else {// 失败
			resultImage.setImageResource(R.drawable.icon_failure);
			resultText.setText("交易失败");
			String result;
			// Three server codes get specific hints: 9052 a string resource, 9034 a wrong trade
			// password, 9010 a wrong code; any other code, such as 0, gets the generic text.
			if (resultCode == 9052) {// 充值失败
				result = getResources().getString(
						R.string.mine_phoneRecharge_result_fail);
			} else if (resultCode == 9034) {// 交易密码错误
				result = "交易密码错误,请输入正确的交易密码后,重试!";
			} else if (resultCode == 9010) {// 验证码错误
				result = "验证码错误,请输入正确的验证码后,重试!";
			} else {
				result = "未知错误,请重试!";
			}
			hintView.setText(result);
			closeButton.setText("关闭");
		}
		closeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			// Both buttons remove an entry from the application's activity manager before
			// finishing, so they behave the same.
			WeiLeApplication.instance.activityManager.removeActivity();
			finish();
			break;
		case R.id.btn_recharge_close:
			WeiLeApplication.instance.activityManager.removeActivity();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_phone_recharge_result);
		initViews();
	}

}
