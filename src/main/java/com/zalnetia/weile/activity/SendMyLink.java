/*
 * Sends the app's invitation text by SMS to a number the user either types or picks from
 * AddressBookNoMatchActivity. The text comes from the launching intent's "send_content" extra. The
 * send button checks the number and hands it to the system messaging app with the text filled in.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zalnetia.weile.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 将微乐的推荐链接发送给亲友
 *
 */
public class SendMyLink extends BaseActivity {
	
	
	private Button addressBookButton;//通讯录
	private Button sendButton;//发送短信按钮

	private String phoneNumber ;//手机号
	
	private ImageButton backButton;//返回按钮
    private EditText numberEditText;//手机号输入框
    
    private String content;//发送的短信内容接收
	private void initViews(){
		numberEditText = (EditText)findViewById(R.id.editText_send_num);
		backButton = (ImageButton)findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		
		addressBookButton = (Button)findViewById(R.id.send_from_address);
		addressBookButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data = new Intent(SendMyLink.this, AddressBookNoMatchActivity.class);
				// onActivityResult checks for request code 0 to receive the picked number.
				startActivityForResult(data, 0);
			}
		});
		
		sendButton = (Button)findViewById(R.id.send_message);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneNumber = numberEditText.getText().toString();
				boolean isMobile = false;
				//正则表达式筛选手机号
				String regex = "1[34578][0-9]{9}";
				Matcher matcher = Pattern.compile(regex).matcher(phoneNumber);
				isMobile = matcher.matches();
				if(isMobile ){
					Uri smsToUri = Uri.parse("smsto:"+phoneNumber);  
					//调用系统的短信发送
					Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					intent.putExtra("sms_body",content);  
					startActivity(intent);
				}else{
					Toast.makeText(SendMyLink.this, "请输入正确邀请号码", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		//从AddressBookNoMatchActivity返回结果
		if (intent != null) {
			// Only a RESULT_OK reply to request 0 that carries an intent fills the number field; a
			// cancelled pick changes nothing.
			if (requestCode == 0 && resultCode == RESULT_OK) {
				String phoneNum = intent.getStringExtra("phoneNum");
				numberEditText.setText(phoneNum);
			}
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_mylink_message);
		Intent data = getIntent();
		content = data.getStringExtra("send_content");
		
		initViews();
	}
}
