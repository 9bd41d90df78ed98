/*
 * Drives a password reset screen: the user enters a phone number, asks for an SMS verification
 * code, then submits that code with a new password typed twice. onClick first checks the fields
 * with validateInput, then shows a progress dialog and starts an HttpRequester call. The request
 * callbacks turn the server's result code into a Message for SendCodeHandler or
 * ResetResultHandler, which close the dialog and react on the main thread. The phone field (set by
 * validateInput) and the codeSent flag (set when a code is sent, cleared by uiHandler when the
 * number changes) are shared across these paths. onCreate must create both handlers before any
 * click, because the callbacks post to them.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks.ResponseCallback;
import com.zalnetia.weile.net.HttpRequester;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.EmojiParser;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.CountDownButton;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    Button resetButton;
    ImageButton backButton;
    EditText codeEdit ;
    EditText newPasswordEdit   ;
    EditText confirmPasswordEdit   ;
    EditText phoneEdit;
    /**
     * Holds the new password only after the server accepts it, so the success handler saves
     * exactly the value that was submitted.
     */
    String newPassword ;


    /**
     * Starts as the "findpassword_num" intent extra and is replaced by every number that passes
     * validateInput; the text watcher compares against it and the success handler saves it.
     */
    String phone ;


    private Button codeButton;
    private CountDownButton countDownButton;
    /**
     * True after a successful code send (SendCodeHandler case 0) and reset to false by uiHandler
     * message 0.
     */
    private boolean codeSent = false;
    /**
     * Handles only what == 0, which clears codeSent and turns the code button text white again;
     * other codes are ignored.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    codeSent = false;
                    if (codeButton != null) {
                        // 恢复获取验证码按钮的文字颜色
                        codeButton.setTextColor(ctx.getResources().getColor(
                                android.R.color.white));
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 发送短信验证码
     *
     * @param num
     */
    private void requestVerifyCode(String num) {
        // The JSONException caught here comes from building the request body, not from the
        // response.
        try {
            HttpRequester.request(ServiceUrl.getSendRestPasswordCodeUrl(num), ApiRequestBuilder.buildUuidRequest(num),
                    new ResponseCallback() {
                        @Override
                        public void onResponse(int what, String body) {
                            // The Message carries the server's result code in what, so
                            // SendCodeHandler can switch on it directly.
                            Message msg = new Message();
                            msg.what = what;
                            Bundle data = new Bundle();
                            try {
                                JSONObject jsonObj = new JSONObject(body);
                                String message = jsonObj.getString("msg");
                                // The JSON "msg" text goes into the bundle under "data", where
                                // SendCodeHandler reads it for code 9013.
                                data.putString("data", message);
                                msg.setData(data);
                                sendCodeHandler.sendMessage(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A body that is not JSON or has no "msg" still reports its code,
                                // but with no data, so the handler reads null for "data".
                                sendCodeHandler.sendEmptyMessage(what);
                            }

                        }

                        @Override
                        public void onFailure(String error) {
                            // Transport failures use 9999, which both handlers accept silently
                            // without a toast.
                            sendCodeHandler.sendEmptyMessage(9999);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置密码
     *
     * @param num
     * @param code
     * @param newpass
     */
    private void requestResetPassword(String num, String code, String newpass) {
        try {
            HttpRequester.request(ServiceUrl.getResetPasswordUrl(num, code, newpass),
                    ApiRequestBuilder.buildIdentifyPasswordRequest(num, code, newpass),
                    new ResponseCallback() {
                        @Override
                        public void onResponse(int what, String body) {
                            if (what == 0) {
                                // Recorded only on success, so a failed attempt never overwrites
                                // the password that gets saved.
                                newPassword = newpass;
                            }
                            // Every response, successful or not, goes to resultHandler, which
                            // closes the dialog and decides what to show.
                            resetResultHandler.sendEmptyMessage(what);
                        }

                        @Override
                        public void onFailure(String error) {
                            resetResultHandler.sendEmptyMessage(9999);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证输入
     *
     * @param flag 0-------- 发送验证码时调
     * 1-------- 重置密码时调
     * 用
     */
    private boolean validateInput(int flag) {
        // Stays false on any failed check; each failure shows exactly one toast.
        boolean isTrue = false;
        String num = phoneEdit.getText().toString();
        String newpass = newPasswordEdit.getText().toString();
        String confirmpass = confirmPasswordEdit.getText().toString();
        String code = codeEdit.getText().toString();

        if (TextUtils.isEmpty(num)) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else if (!TelephoneUtil.isMobileNumber(num)) {
            Toast.makeText(this, "您输入的手机号码不正确", Toast.LENGTH_SHORT).show();
        } else {
            // The number is stored as soon as it passes the phone checks, for both flags, even if
            // a later check fails.
            phone = num;
            // A code request (flag 0) needs only a valid phone number.
            if (flag == 0) {
                isTrue = true;
            } else {
                // Returns early, so no password checks run until a code has been typed.
                if (code == null || code.equals("")) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // Counts characters, so "12345" (5) is rejected and "123456" (6) moves on to the
                // character checks.
                if (newpass.length() < 6) {
                    Toast.makeText(this, "请输入不少于6位数新密码", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    boolean cantain = EmojiParser.getInstance(ctx)
                            .inCludeEmoji(newpass);
                    boolean empty = StringUtils.isContainEmpty(newpass);
                    boolean chinese = StringUtils.isContainChinese(newpass);
                    // Spaces, Chinese characters or emoji anywhere in the password reject it,
                    // whatever its length.
                    if (empty || chinese || cantain) {
                        Toast.makeText(this, "你输入的密码含有不允许的字符,请重新输入",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Only an exact match with the confirmation field sets the result to true.
                        if (!newpass.equals(confirmpass)) {
                            Toast.makeText(this, "您输入的两次密码不一致",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            isTrue = true;
                        }
                    }
                }
            }

        }
        return isTrue;
    }

    public void onClick(View v) {
        String num = null;
        String newpass = null;
        String code = null;
        // Both request cases read the fields before validating; validateInput reads the same
        // fields again on its own.
        switch (v.getId()) {
            case R.id.back_button:// 返回
                finish();
                break;
            case R.id.get_regist_code:// 获取验证码
                num = phoneEdit.getText().toString();
                if (validateInput(0)) {
                    // The dialog shown here is closed by SendCodeHandler when any result arrives.
                    DialogUitl.showDialog("请求发送验证码中...", this);
                    requestVerifyCode(num);
                }
                break;
            case R.id.reset_password_sure:// 确认重置密码
                num = phoneEdit.getText().toString();
                newpass = newPasswordEdit.getText().toString();
                code = codeEdit.getText().toString();
                if (validateInput(1)) {
                    // Closed by ResetResultHandler once the reset request reports back.
                    DialogUitl.showDialog("请求重置密码中...", this);
                    requestResetPassword(num, code, newpass);
                }
            default:
                break;
        }

    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reset_password);

        // This value is not put into phoneEdit; it only serves as the comparison number for the
        // watcher until validateInput replaces it.
        phone = getIntent().getStringExtra("findpassword_num");// 这个手机号

        // Both handlers are created here, before any button can start a request whose callbacks
        // post to them.
        resetResultHandler = new ResetResultHandler();
        sendCodeHandler = new SendCodeHandler();

        phoneEdit = (EditText) findViewById(R.id.edit_findpassword_phone);// 手机号码
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String num = phoneEdit.getText().toString();
                // Runs after every edit, but only a complete valid number can trigger a reset.
                boolean isMobile = TelephoneUtil.isMobileNumber(num);
                // 手机号发生变化，重置获取验证码的状态
                if (codeSent && isMobile && phone != null
                        && !phone.equals(num)) {
                    // After a code was sent, changing the field to a different valid number resets
                    // the code state; a partial number that is not valid leaves it unchanged.
                    uiHandler.sendEmptyMessage(0);
                }
            }
        });
        codeEdit = (EditText) findViewById(R.id.edit_findpassword_code);// 验证码
        newPasswordEdit = (EditText) findViewById(R.id.edit_resetnew_password);   // 新密码
        confirmPasswordEdit = (EditText) findViewById(R.id.edit_resetagainnew_password);   // 再次输入新密码
        resetButton = (Button) findViewById(R.id.reset_password_sure);// 确认
        backButton = (ImageButton) findViewById(R.id.back_button);// 返回
        codeButton = (Button) findViewById(R.id.get_regist_code);// 获取验证码

        resetButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private ResetResultHandler resetResultHandler;

    /**
     * Closes the progress dialog for every result code. On 0 it saves the phone number and the new
     * password in SharePrefs under the last-user keys, then closes the activity. Code 9010 gets
     * its own toast, 9999 is silent, and any other code shows a generic failure.
     */
    class ResetResultHandler extends Handler {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            DialogUitl.dismissDialog();
            switch (what) {
                case 0:// 请求成功
                    Toast.makeText(ResetPasswordActivity.this, "修改密码成功", Toast.LENGTH_SHORT)
                            .show();
                    // phone is the number last accepted by validateInput, which is the one sent in
                    // the reset request.
                    SharePrefs.set(ResetPasswordActivity.this, "LastTimeUserName", phone);
                    SharePrefs.set(ResetPasswordActivity.this, "LastTimeUserPSW", newPassword);
                    ResetPasswordActivity.this.finish();
                    break;
                case 9999:// 网络异常
                    break;
                case 9010:// 验证码错误
                    Toast.makeText(ResetPasswordActivity.this, "您输入的验证码不正确,请重新输入",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(ResetPasswordActivity.this, "修改密码失败",
                            Toast.LENGTH_SHORT).show();
                    break;
            }


        }
    }

    // 发送短信状态 handler
    private SendCodeHandler sendCodeHandler;

    /**
     * Turns code-request results into UI changes on the main thread, after closing the progress
     * dialog.
     */
    class SendCodeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;


            if (what == 0 && countDownButton != null) {
                // On a later successful send, the countdown that already exists is only switched
                // with setOneTime.
                countDownButton.setOneTime(true);
            }
            DialogUitl.dismissDialog();
            // Null unless the response callback parsed a "msg" from the body.
            String data = msg.getData().getString("data");
            switch (what) {
                case 0:// 验证码获取成功
                    codeSent = true;
                    codeButton.setText("获取验证码");
                    // The countdown button is created once, on the first success, and only while
                    // the code button is clickable; later sends reuse it.
                    if (countDownButton == null && codeButton.isClickable()) {
                        countDownButton = new CountDownButton(ctx, codeButton);
                        countDownButton.setShowText(false);
                        countDownButton.start();
                    }
                    Toast.makeText(ResetPasswordActivity.this,
                            R.string.register_tip15, Toast.LENGTH_SHORT).show();
                    break;
                case 9999:// 网络异常
                    break;
                case 9008:// 手机号不存在
                    Toast.makeText(ResetPasswordActivity.this, "您输入的手机号码不存在",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 9013:
                    // For this code, the toast shows the server's own "msg" text.
                    Toast.makeText(ResetPasswordActivity.this, data,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(ResetPasswordActivity.this, "请求发送验证码失败",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

}
