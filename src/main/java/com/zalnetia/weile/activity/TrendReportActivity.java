/*
 * Builds its layout in code, reads the trend id from the intent and, on submit, posts the id and
 * trimmed reason through HttpHelper. The send button is unclickable while a request is out; the
 * failure paths handled here (a non-success status, either HTTP failure callback, a JSONException
 * while building the request) go through failed, which re-enables it. Apart from back, only a
 * success status closes the screen.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.BaseMessageEntity;
import com.zalnetia.weile.net.ApiParams;
import com.zalnetia.weile.net.ApiUrls;
import com.zalnetia.weile.net.HttpHelper;
import com.zalnetia.weile.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报一条动态 (从动态详情的菜单进入, 动态 id 在 Constants.TREND_ID 中): 填写举报内容后提交,
 * 成功后关闭。
 */
public class TrendReportActivity extends BaseActivity implements View.OnClickListener {

	private long trendId;
	private EditText reasonEdit;
	private Button sendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extra the id is -1, and that is still sent as the string "-1".
		trendId = getIntent().getLongExtra(Constants.TREND_ID, -1);

		// 12dp in pixels, e.g. a density of 2.0 gives 24.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		LinearLayout titleBar = new LinearLayout(this);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		ImageButton backButton = new ImageButton(this);
		backButton.setId(R.id.btn_back);
		backButton.setImageResource(R.drawable.common_icon_back);
		backButton.setOnClickListener(this);
		titleBar.addView(backButton);
		TextView title = new TextView(this);
		title.setText("举报");
		title.setPadding(pad, 0, 0, 0);
		titleBar.addView(title);
		root.addView(titleBar);

		reasonEdit = new EditText(this);
		reasonEdit.setId(R.id.et_reply);
		reasonEdit.setHint("请填写举报内容");
		reasonEdit.setMinLines(4);
		reasonEdit.setGravity(Gravity.TOP);
		root.addView(reasonEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		sendButton = new Button(this);
		sendButton.setId(R.id.btn_send);
		sendButton.setText("提交");
		sendButton.setOnClickListener(this);
		root.addView(sendButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		// Only the back button's id is checked; any other clicked view, here sendButton, submits.
		if (v.getId() == R.id.btn_back) {
			finish();
			return;
		}
		String reason = reasonEdit.getText().toString().trim();
		// Whitespace-only text trims to empty and is rejected before any request.
		if (reason.length() == 0) {
			Toast.makeText(this, "举报内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Blocks repeat taps while the request is out; failed restores it, and success finishes
		// instead.
		sendButton.setClickable(false);
		try {
			HttpHelper.post(ApiUrls.trendTextUrl(), ApiParams.trendText(String.valueOf(trendId), reason),
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers,
								JSONObject jo) {
							if (Constants.SUCCESS.equals(jo.optString(BaseMessageEntity.FIELD_STATUS))) {
								Toast.makeText(TrendReportActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								failed();
							}
						}

						// The two failure overloads cover JSON and plain-text error bodies alike.
						@Override
						public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							failed();
						}

						@Override
						public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers,
								String responseString, Throwable throwable) {
							failed();
						}
					});
		} catch (JSONException e) {
			// Thrown while building the params, before any request goes out, so the button is
			// re-enabled at once.
			e.printStackTrace();
			failed();
		}
	}

	/**
	 * Undoes onClick's setClickable(false) and tells the user.
	 */
	private void failed() {
		sendButton.setClickable(true);
		Toast.makeText(this, "举报失败", Toast.LENGTH_SHORT).show();
	}
}
