/*
 * Lets the user leave a message and send a borrow or gift request for a card to its holder.
 * onCreate first reads the holder's info, card type, card number and request type from the
 * launching Intent into one BorrowRequest_Send. It then binds the views and fills the holder
 * panel; initData must run before initViews because initViews reads the request type for the
 * title. Send validates the form, shows a loading dialog and hands the request and handler to
 * CardPackRequestUtil. The handler closes the dialog and then either confirms and finishes, or
 * shows the returned message text.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.BorrowRequest_Send;
import com.zalnetia.weile.entity.BorrowUserInfo;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.MyToast;

public class CardPack_Borrow_SendRequest extends BaseActivity implements View.OnClickListener {

	private BorrowRequest_Send request;
	private ImageView avatarView, sexView;
	private TextView usernameView, ageView, hintView;
	private EditText requestEdit;
	private Button sendButton;
	private ImageButton backButton;

	/**
	 * Reply handler for requestBorrowCard. The dialog is dismissed before the switch, so it closes
	 * on success, on failure and on any code not listed here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoadDialog();
			super.handleMessage(msg);
			switch (msg.what) {
			// Success: confirm with a toast and close this screen.
			case 609:
				Toast.makeText(CardPack_Borrow_SendRequest.this, "请求已经发送", Toast.LENGTH_SHORT).show();
				CardPack_Borrow_SendRequest.this.finish();
				break;
			// Failure: msg.obj is cast to a String and shown as the message text.
			case 700:
				MyToast.showToast(CardPack_Borrow_SendRequest.this, (String) msg.obj);
				break;
			}
		}
	};

	private void initViews() {
		// Request type 1 titles the screen as a borrow request and type 2 as a gift request; any
		// other value keeps the layout's own title.
		if(request.getRequestType() == 1) {
			((TextView) findViewById(R.id.title_text)).setText("请求借用");
		} else if(request.getRequestType() == 2) {
			((TextView) findViewById(R.id.title_text)).setText("请求赠送");
		}
		backButton = (ImageButton) findViewById(R.id.back_button);

		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		sexView = (ImageView) findViewById(R.id.iv_sex);
		usernameView = (TextView) findViewById(R.id.tv_username);
		ageView = (TextView) findViewById(R.id.tv_age);
		requestEdit = (EditText) findViewById(R.id.et_requestText);
		sendButton = (Button) findViewById(R.id.btn_send);
		hintView = (TextView) findViewById(R.id.tv_hint);

		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

	}

	private void initData() {
		request = new BorrowRequest_Send();
		// The extra keys must match the launcher's spelling, including "requsetType". Missing int
		// extras default to 0, which validateInput then rejects.
		request.setUserInfo((BorrowUserInfo) getIntent().getSerializableExtra("userInfo"));
		request.setCardType(getIntent().getIntExtra("cardType", 0));
		request.setRequestType(getIntent().getIntExtra("requsetType", 0));
		request.setCardNo(getIntent().getStringExtra("cardNo"));
	}

	private void fillUserInfo() {
		if (request != null && request.getUserInfo() != null) {
			// Sex 0 shows the male icon and default avatar, and any other value uses the female
			// ones. The avatar loads from the holder's URL as a circle, with the default image as
			// placeholder.
			if (request.getUserInfo().getSex() == 0) {
				sexView.setImageResource(R.drawable.icon_male);
				ImageLoaderHelper.displayStyledImage(request.getUserInfo().getUrl(), avatarView,
						R.drawable.default_male, ImageLoaderHelper.DisplayStyle.CircleBitmap);
			} else {
				sexView.setImageResource(R.drawable.icon_female);
				ImageLoaderHelper.displayStyledImage(request.getUserInfo().getUrl(), avatarView,
						R.drawable.default_female, ImageLoaderHelper.DisplayStyle.CircleBitmap);
			}
			// The name and the hint that names the holder are set only when a name is present. The
			// hint says borrow for type 1 and gift for any other type.
			if (!TextUtils.isEmpty(request.getUserInfo().getName())) {
				usernameView.setText(request.getUserInfo().getName());
				hintView.setText("你正在向持有人" + request.getUserInfo().getName() + "发起"
						+ (request.getRequestType() == 1 ? "借卡" : "赠送") + "请求 , 留个言吧");
			}
			ageView.setText(request.getUserInfo().getAge() + "岁");
		}
	}

	private boolean validateInput() {
		// Checks run in order and stop at the first failure, toasting its reason: empty message,
		// empty holder id, empty card number, request type 0, then card type 0. Returns true only
		// when every check passes.
		boolean valida = false;
		if (TextUtils.isEmpty(requestEdit.getText().toString())) {
			Toast.makeText(this, "请求信息不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(request.getUserInfo().getUserId())) {
			Toast.makeText(this, "持卡人id出错", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(request.getCardNo())) {
			Toast.makeText(this, "卡券id出错", Toast.LENGTH_SHORT).show();
		} else if (request.getRequestType() == 0) {
			Toast.makeText(this, "请求类型出错", Toast.LENGTH_SHORT).show();
		} else if (request.getCardType() == 0) {
			Toast.makeText(this, "卡券类型出错", Toast.LENGTH_SHORT).show();
		} else
			valida = true;
		return valida;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.btn_send:
			// Nothing is sent and no dialog shows unless validation passes; the handler dismisses
			// the dialog when the reply arrives.
			if (validateInput()) {
				showLoadDialog("正在发送...");
				CardPackRequestUtil.requestBorrowCard(request.getUserInfo().getUserId(), requestEdit.getText().toString(),
						request.getCardType(), request.getCardNo(),
						request.getRequestType(), handler);
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardpack_borrow_sendrequest);
		initData();
		initViews();
		fillUserInfo();
	}

}
