/*
 * Sends one extra comment for an order item and waits for the reply. The submit button is disabled
 * while the request runs, and the reply handler turns it back on, then either closes with
 * RESULT_OK or shows why it failed.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.GoodsListEntity;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.RequestCode;
import com.zalnetia.weile.utils.SpecialUrlUtils;

/**
 * 追加评论: adds a second comment to an already commented goods item of an order. Started for a
 * result with the "GoodsListEntity" extra; RESULT_OK once the comment is stored.
 */
public class AdditionalCommentsActivity extends BaseActivity implements View.OnClickListener {

	private GoodsListEntity goodsEntity;
	private EditText contentEdit;
	private Button submitButton;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The button is turned back on for every reply, success or not, so the user can try
			// again after an error.
			submitButton.setClickable(true);
			if (msg.what == RequestCode.getName("RequestSuccess") && msg.obj instanceof YDHData) {
				YDHData data = (YDHData) msg.obj;
				// Only result code 0 counts as stored; any other code shows the server's message
				// and keeps the screen open.
				if (data.getResultCode() == 0) {
					MyToast.showToast(AdditionalCommentsActivity.this, "追加评价成功");
					setResult(RESULT_OK);
					finish();
				} else {
					MyToast.showToast(AdditionalCommentsActivity.this, data.getMsg());
				}
			} else {
				MyToast.showToast(AdditionalCommentsActivity.this, "网络错误，请求失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.additional_comments);
		goodsEntity = (GoodsListEntity) getIntent().getSerializableExtra("GoodsListEntity");
		contentEdit = (EditText) findViewById(R.id.et_additional_comment);
		submitButton = (Button) findViewById(R.id.btn_submit_comment);
		if (goodsEntity != null) {
			((TextView) findViewById(R.id.tv_goods_name)).setText(goodsEntity.getDesc());
		}
		submitButton.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
			return;
		}
		// Every click that is not back is treated as submit.
		String content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			MyToast.showToast(this, "请输入追加评价内容");
			return;
		}
		// Without the extra there is no order item id to send, so the click does nothing.
		if (goodsEntity == null) {
			return;
		}
		// Blocks repeat taps, so the same comment is not sent twice while the request is pending.
		submitButton.setClickable(false);
		SpecialUrlUtils.addtoCommentGoods(goodsEntity.getOrderItemId(), content, handler);
	}
}
