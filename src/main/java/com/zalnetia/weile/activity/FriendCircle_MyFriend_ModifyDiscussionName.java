/*
 * Lets the user rename a discussion group whose id comes from the "discussionId" intent extra. It
 * opens the keyboard after a short delay. On save it checks the name, sends it through
 * IMRequestHelper.updateDiscussionName, and its handler turns the reply into a toast. On success
 * it returns the new name to the caller and closes.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.im.IMRequestHelper;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.TelephoneUtil;

/** 2.群聊列表-->更改"讨论组"名称. */
public class FriendCircle_MyFriend_ModifyDiscussionName extends BaseActivity implements View.OnClickListener {

	private TextView sendText;//保存按钮
	private ImageButton backButton;//返回按钮
	private EditText nameEdit;//输入框
	
	private String discussionId;
	private String newName;

	// 初始化
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.ib_back);
		sendText = (TextView) findViewById(R.id.tv_send);
		nameEdit = (EditText) findViewById(R.id.et_name);
		backButton.setOnClickListener(this);
		sendText.setOnClickListener(this);
		//弹出软盘
		new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				TelephoneUtil.showSoftInputForm(ctx,nameEdit);
			}
		}.sendEmptyMessageDelayed(1111, 500);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_send:
			newName = nameEdit.getText().toString();
			// Rules: an empty name is rejected, and 1 to 30 chars are sent. length() counts UTF-16
			// chars, so 30 Chinese characters pass while a 31-char name shows the length toast.
			if (TextUtils.isEmpty(newName)) {
				MyToast.showToast(ctx, "讨论组名称不能为空");
			} else if(newName.length()<=30){
				//请求接口 需要四个参数
				showLoadDialog("正在修改...");
				IMRequestHelper.updateDiscussionName(discussionId, newName, UserInfoManager.getUserInfo().memberId,new Handler(){
					@Override
					public void handleMessage(Message msg) {
						dismissLoadDialog();
						// 908 carries an error text in obj, and 907 means the rename succeeded.
						// Both dismiss the loading dialog first.
						switch (msg.what) {
						case 908:
							MyToast.showToast(ctx, (String) msg.obj);
							break;
						case 907:
							MyToast.showToast(ctx, "修改成功");
                            Intent intent = new Intent();
                            intent.putExtra("newName", newName);
                            // The caller gets result code 402 with the new name in the "newName"
                            // extra.
                            setResult(402, intent);
							finish();
							break;
						default:
							break;
						}
						super.handleMessage(msg);
					}
				});
			}else {
				MyToast.showToast(ctx, "讨论组名称不能大于30个字符");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_discussionname);
		discussionId = getIntent().getStringExtra("discussionId");
		initViews();//初始化
	}
}
