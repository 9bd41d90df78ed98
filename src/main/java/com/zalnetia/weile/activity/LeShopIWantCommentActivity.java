/*
 * Lets the user rate and review one card use. The intent names the use (sourceId), its card type
 * and, optionally, the merchant name shown at the top. Submit checks for at least one whole star
 * and non-blank text, disables the button, and sends the review through CardPackRequestUtil with
 * the handler as the reply target. The handler turns what = 1 into a success toast, RESULT_OK and
 * finish. Any other reply shows msg.obj if it is a String, or else a generic failure text.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.MyToast;

/**
 * 我要评价：对一次卡券消费（sourceId）写评价并打星。
 * Extras: sourceId 消费/卡券Id，cardType 卡券类型，useMerchantName 消费商家名称（可无）。
 */
public class LeShopIWantCommentActivity extends BaseActivity implements View.OnClickListener {

	private String sourceId;
	private int cardType;
	private RatingBar levelBar;
	private EditText contentEdit;
	private Button submitButton;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The button is re-enabled on every reply so that a failed submit can be retried; on
			// success the screen closes anyway.
			submitButton.setEnabled(true);
			if (msg.what == 1) {
				MyToast.showToast(LeShopIWantCommentActivity.this, "评价成功");
				setResult(RESULT_OK);
				finish();
			} else {
				MyToast.showToast(LeShopIWantCommentActivity.this,
						msg.obj instanceof String ? (String) msg.obj : "评价失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leshop_iwant_comment);
		sourceId = getIntent().getStringExtra("sourceId");
		// A missing card type falls back to 0 and is passed on unchanged to the review request.
		cardType = getIntent().getIntExtra("cardType", 0);
		((TextView) findViewById(R.id.title_text)).setText("我要评价");
		String merchantName = getIntent().getStringExtra("useMerchantName");
		TextView merchantText = (TextView) findViewById(R.id.tv_merchant_name);
		merchantText.setText(merchantName == null ? "" : merchantName);
		levelBar = (RatingBar) findViewById(R.id.rb_comment_level);
		contentEdit = (EditText) findViewById(R.id.et_comment_content);
		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setText("提交评价");
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.btn_submit:
			String content = contentEdit.getText().toString().trim();
			// The rating is truncated, so 3.5 stars sends 3, while 0.5 stars becomes 0 and is
			// rejected by the check below.
			int level = (int) levelBar.getRating();
			if (level <= 0) {
				MyToast.showToast(this, "请给商家打分");
				return;
			}
			if (TextUtils.isEmpty(content)) {
				MyToast.showToast(this, "请输入评价内容");
				return;
			}
			// The button is disabled before the request so that a second tap cannot send the same
			// review while the first is waiting; the handler turns it back on.
			submitButton.setEnabled(false);
			// 参数依次为 sourceId、评价内容、卡券类型、星级（见 ApiRequestBuilder.buildReviewRequest）
			CardPackRequestUtil.addMerchantCardReview(sourceId, content, cardType, level, handler);
			break;
		}
	}
}
