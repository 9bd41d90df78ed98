/*
 * Lets a user change the login password, or set a first one after a third-party login with no
 * password bound. onCreate binds the views and calls setupThirdLoginMode, which may switch the
 * form into set-password mode. The confirm button runs onClick's checks in a fixed order, and only
 * when all pass does changePassword send the request. Every outcome, local or from the server,
 * arrives as a Message on handler, which shows a toast and dismisses the loading dialog; on
 * success it also marks the password as bound and closes the page.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.EmojiParser;
import com.zalnetia.weile.utils.ErrorMessageUtil;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.SharePrefs;

import org.json.JSONException;

/**
 * @Description 修改密码页面
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button sureButton;
    private ImageButton backButton;
    private TextView forgetPasswordButton;

    /**
     * Message codes posted to handler, so they must stay distinct. Being final int fields with
     * constant initializers, they count as constants, which is what lets handleMessage use them as
     * case labels.
     */
    private final int msgOldPasswordWrong = 4;
    private final int msgMismatch = 2;
    private final int msgInvalidLength = 1;
    private final int msgSuccess = 3;
    private final int msgSpecialChars = 5;
    private final int msgSameAsOld = 6;
    private TextView titleView;

    /**
     * In set-password mode the old-password field is hidden, so its text stays empty and onClick
     * passes an empty old password. The same-as-old check cannot fire then, because a new password
     * that passed the length check has at least 6 characters.
     */
    private void setupThirdLoginMode() {
        if (LoginUtil.isThirdLoginUser() && !UserInfoManager.getUserInfo().hasPasswrodBind()) {
            oldPasswordInput.setVisibility(View.GONE);
            titleView.setText("登录密码设置");
            newPasswordInput.setHint("输入密码");
            confirmPasswordInput.setHint("重新输入密码");
        }
    }

    /**
     * The loading dialog shown here is dismissed in handleMessage. The callbacks only post
     * messages, leaving the toasts and finish() to the handler.
     */
    private void changePassword(final String oldPassword, final String newPassword) {
        showLoadDialog("处理中...");
        try {
            HttpClient.sendRequest(ServiceUrl.getUpdatePasswordUrl(), ApiRequestBuilder.buildChangePasswordRequest(oldPassword, newPassword), new HttpCallbacks.ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    // The saved password is replaced only after the server accepts the change.
                    SharePrefs.set(ModifyPasswordActivity.this, "LastTimeUserPSW", newPassword);
                    handler.sendEmptyMessage(msgSuccess);
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    // ErrorMessageUtil turns the status and body into a Message; a null result
                    // posts nothing.
                    Message msg = ErrorMessageUtil.getServeError(statusCode, response);
                    if (msg != null) {
                        handler.sendMessage(msg);
                    }
                }
            });
        } catch (JSONException e) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.change_password_back:
            finish();
            break;
        case R.id.change_password_sure:
            // Checks run in this order and stop at the first failure: forbidden characters, then
            // length, then equality with the old password, then confirmation mismatch. For
            // example, new "abc12" with confirmation "abc13" fails on length (5 < 6), and the
            // mismatch is never reported.
            String oldPassword = oldPasswordInput.getText().toString();
            String password = newPasswordInput.getText().toString();
            String confirmPassword = confirmPasswordInput.getText().toString();
            boolean inCludeEmoji = EmojiParser.getInstance(ctx).inCludeEmoji(password);
            if (StringUtils.isContainEmpty(password) || StringUtils.isContainChinese(password) || inCludeEmoji) {
                handler.sendEmptyMessage(msgSpecialChars);
                return;
            }
            // Lengths 6 to 16 inclusive pass; 17 characters post msgInvalidLength.
            if (password.length() < 6 || password.length() > 16) {
                handler.sendEmptyMessage(msgInvalidLength);
                return;
            }
            if (oldPassword.equals(password)) {
                handler.sendEmptyMessage(msgSameAsOld);
                return;
            }
            if (!confirmPassword.equals(password)) {
                handler.sendEmptyMessage(msgMismatch);
                return;
            }
            changePassword(oldPassword, password);
            break;
        case R.id.forget_password_in:
            Intent intent = new Intent();
            intent.setClass(this, ResetPasswordActivity.class);
            startActivity(intent);
            return;
        default:
            break;
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main thread's looper and lets the network callbacks reach the views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case msgInvalidLength:
                Toast.makeText(ModifyPasswordActivity.this, R.string.register_tip7, Toast.LENGTH_SHORT).show();
                break;
            case msgOldPasswordWrong:
                Toast.makeText(ModifyPasswordActivity.this, "旧密码输入错误", Toast.LENGTH_SHORT).show();
                break;
            case msgMismatch:
                Toast.makeText(ModifyPasswordActivity.this, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
                break;
            // Once the password is marked as bound, setupThirdLoginMode keeps the old-password
            // field visible the next time this page opens.
            case msgSuccess:
                UserInfoManager.getUserInfo().setPasswrodBind(true);
                Toast.makeText(ModifyPasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                ModifyPasswordActivity.this.finish();
                break;
            case msgSpecialChars:
                Toast.makeText(ModifyPasswordActivity.this, "密码不许有特殊字符", Toast.LENGTH_SHORT).show();
                break;
            case msgSameAsOld:
                Toast.makeText(ModifyPasswordActivity.this, "新旧密码一致", Toast.LENGTH_SHORT).show();
                break;
            case -9999:
                // error message from the server
                String message = (String) msg.obj;
                if (message != null) {
                    Toast.makeText(ModifyPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
            }
            // Runs for every code, including local validation failures where no dialog was shown.
            dismissLoadDialog();
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.modify_password_layout);
        backButton = (ImageButton) findViewById(R.id.change_password_back);
        sureButton = (Button) findViewById(R.id.change_password_sure);
        oldPasswordInput = (EditText) findViewById(R.id.inputText_oldpass);
        newPasswordInput = (EditText) findViewById(R.id.inputText_newpassword);
        confirmPasswordInput = (EditText) findViewById(R.id.inputText_cofpassword);
        forgetPasswordButton = (TextView) findViewById(R.id.forget_password_in);
        titleView = (TextView) findViewById(R.id.title);
        sureButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);
        // Needs titleView and the inputs found above, so it stays after the view lookups.
        setupThirdLoginMode();
    }
}
