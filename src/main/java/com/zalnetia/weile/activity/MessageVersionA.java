/*
 * Sends a verification message to a member who is not yet a friend. The intent gives the member id
 * and a type that only changes the input hint (2 for invite, anything else for hello). It may also
 * give a nickname, which is shown in place of the id. Sending shows a progress dialog and calls
 * IMRequestHelper.sendFriendRequest with the current user's member id, the target id and the typed
 * text. The handler closes the dialog on reply 305 (toast, then finish) or 306 (toast of msg.obj,
 * and the screen stays).
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.im.IMRequestHelper;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.UserInfoManager;

/**
 * 给非好友发验证消息: "MemberId" is the member written to, "FriendUserType" 1 says hello (打招呼)
 * and 2 invites him as a friend (邀请), "UserNickName" is his name if known. Either way the text
 * goes out as a friend request with that text as its message.
 */
public class MessageVersionA extends BaseActivity implements View.OnClickListener {

	private String memberId;
	private int friendUserType;
	private EditText messageEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfriendrequest);
		memberId = getIntent().getStringExtra("MemberId");
		// The type defaults to 1, so an intent without it gets the hello hint.
		friendUserType = getIntent().getIntExtra("FriendUserType", 1);
		String nickName = getIntent().getStringExtra("UserNickName");
		TextView nameText = (TextView) findViewById(R.id.tv_username);
		nameText.setText(nickName != null ? nickName : memberId);
		messageEdit = (EditText) findViewById(R.id.et_requestText);
		messageEdit.setHint(friendUserType == 2 ? "邀请对方成为好友" : "打个招呼吧");
		((ImageButton) findViewById(R.id.back_button)).setOnClickListener(this);
		((Button) findViewById(R.id.bottom_button)).setOnClickListener(this);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 305:
				DialogUitl.dismissDialog();
				MyToast.showToast(MessageVersionA.this, "已发送");
				finish();
				break;
			case 306:
				DialogUitl.dismissDialog();
				MyToast.showToast(MessageVersionA.this, (String) msg.obj);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.bottom_button:
			// Without a target id nothing is sent and no dialog is shown.
			if (memberId == null) {
				return;
			}
			DialogUitl.showDialog("正在发送验证消息", this);
			// The text is sent exactly as typed, and an empty string is sent as well.
			IMRequestHelper.sendFriendRequest(UserInfoManager.getUserInfo().memberId, memberId, null,
					messageEdit.getText().toString(), handler);
			break;
		}
	}
}
