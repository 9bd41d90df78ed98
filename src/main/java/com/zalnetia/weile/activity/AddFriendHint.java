/*
 * Collects a short verification message and sends a friend request over XMPP to the user named in
 * the launch intent. initViews reads that user and an update flag from the intent. onClick checks
 * the message and the network, sends the request, records it locally through UserInfoManager, then
 * returns result code 2 so the calling list reloads. Back just closes the screen, and each resume
 * starts IMConnectService.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.FriendRequestEntity;
import com.zalnetia.weile.service.IMConnectService;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.XmppConnectionManager;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.TipsToast;

public class AddFriendHint extends BaseActivity implements View.OnClickListener {

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addfriendhint_backBtn:
                finish();
                break;
            case R.id.addfriendhint_sendBtn:
                String message = messageInput.getText().toString();
                // Only the blank check trims, so a message of spaces counts as empty. The length
                // limit uses the untrimmed text: "  abc  " counts as 7, and more than 10
                // characters is rejected.
                if (message.trim().equals(""))
                    Toast.makeText(AddFriendHint.this, "乐友验证信息不许为空", Toast.LENGTH_SHORT).show();
                else if (message.length() > 10)
                    Toast.makeText(AddFriendHint.this, "乐友身份验证信息过长", Toast.LENGTH_SHORT).show();
                else if (TelephoneUtil.isNetworkAvailable(AddFriendHint.this)) {
                    // The target must be non-empty and longer than 10 characters. The name sent is
                    // the part before '@'; with no '@', indexOf gives -1 and substring throws
                    // StringIndexOutOfBoundsException.
                    if (!TextUtils.isEmpty(userDomain) && userDomain.length() > 10) {
    
                        // Uses the roster of the shared XMPP connection. The returned flag decides
                        // whether the request is stored locally.
                        boolean isok = XmppConnectionManager.addUserWithHint(
                            XmppConnectionManager.getInstance().getConnection().getRoster(),
                            userDomain.substring(0, userDomain.indexOf("@")), null, message);
                        // 添加成功时，根据是否是更新状态记录请求
                        if (isok) {
                            // isUpdate true rewrites the existing entry's status and date; false
                            // appends a new entry. Both use status 3 and the current date.
                            if(isUpdate){
                            	UserInfoManager.updateFriendRequestStatus(userDomain, 3, DateUtil.getCurrentDate());
                            }else{
                            	UserInfoManager.addFriendRequest(new FriendRequestEntity(userDomain, DateUtil.getCurrentDate(), 3));
                            }
                            hideKeyboard();
                            Toast.makeText(AddFriendHint.this, "已经发送请求", Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(AddFriendHint.this, "添加失败", Toast.LENGTH_SHORT).show();
                        // Reached whether addUserWithHint succeeded or failed, so an attempted
                        // send always returns code 2 and the caller refreshes its list.
                        getIntent().putExtra("isok", true);
                        setResult(2);
                        finish();
                    } else
                        Toast.makeText(AddFriendHint.this, "添加失败", Toast.LENGTH_SHORT).show();
                } else {
                    // Without network, the tip is shown on whichever activity the application
                    // tracks as current, and the icon is set after show.
                    TipsToast t=TipsToast.makeText(WeiLeApplication.instance
                        .activityManager.currentActivity(), R.string.net_error, Toast.LENGTH_SHORT);
                    t.show();
                    t.setIcon(R.drawable.icon_fail);
                }
                break;
        }
    }

    private ImageButton backButton;
    private Button sendButton;
    private EditText messageInput;
    private String userDomain;
    private Context context;
    private boolean isUpdate;

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.addfriendhint_backBtn);
        backButton.setOnClickListener(AddFriendHint.this);
        sendButton = (Button) findViewById(R.id.addfriendhint_sendBtn);
        sendButton.setOnClickListener(this);
        messageInput = (EditText) findViewById(R.id.addfriendhint_inputName);
        userDomain = getIntent().getStringExtra("userDomain_id");
        // Defaults to false, so when the extra is absent a new request entry is added instead of
        // updating one.
        isUpdate = getIntent().getBooleanExtra("addFriendUpdate", false);
    }

    private void hideKeyboard() {
        if (AddFriendHint.this.getCurrentFocus() != null
            && AddFriendHint.this.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(AddFriendHint.this.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friend_hint);
        context = AddFriendHint.this;
        initViews();
    }

    @Override protected void onResume() {
        // Each resume sends a start request to IMConnectService, as AddFriend also does.
        Intent intent = new Intent(this, IMConnectService.class);
        context.startService(intent);
        super.onResume();
    }
}
