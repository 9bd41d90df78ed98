/*
 * Lets the user change the trade password: the new password is entered twice, an SMS code is
 * requested, and then the old password, code and new password are sent to the server. The code
 * button and the confirm button both go through validateInput. The server callbacks never touch
 * views themselves. Each one posts a Message to one of two Handlers, whose what value picks the
 * toast, and only a successful change closes the screen.
 */
package com.zalnetia.weile.activity;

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
import com.zalnetia.weile.utils.ErrorMessageUtil;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.view.CountDownButton;

import org.json.JSONException;

public class FundsPasswordModifyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set only when the code-request handler gets what 0, and never cleared. After one code has
     * been sent, later taps on the code button only toast that the SMS was already sent and do not
     * request again.
     */
    private boolean codeSendSuccess = false;

    // 发送短信提醒
    private Handler mHandler = new Handler() {

        // Handles the results of the SMS-code request. It is created as a field initializer, so it
        // is bound to the thread that builds the activity, and its toasts run there instead of
        // inside the HTTP callback.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // A what of -9999 carries ready-made text in obj, which is shown as is. If obj is
                // null, nothing is shown.
                case -9999:
                    String data = (String) msg.obj;
                    if (data != null) {
                        Toast.makeText(FundsPasswordModifyActivity.this, data, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 9013:// 获取验证码失败
                    String getCodeError = (String) msg.obj;
                    if (getCodeError != null) {
                        Toast.makeText(FundsPasswordModifyActivity.this, getCodeError, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FundsPasswordModifyActivity.this, "请求发送短信失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 0: // 获取验证码成功
                    codeSendSuccess = true;
                    Toast.makeText(FundsPasswordModifyActivity.this, "发送短信成功", Toast.LENGTH_SHORT).show();
                    break;
                // 9999 is swallowed without a toast. Any other unlisted what, including an error
                // number passed straight through from the request callback, gets the generic
                // failure toast.
                case 9999:
                    break;
                default:
                    Toast.makeText(FundsPasswordModifyActivity.this, "请求发送短信失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Handles the result of the password change. Its what is 0 from the success callback or comes
     * from the Message that ErrorMessageUtil builds on failure. 9018 (old password wrong) and 9010
     * (code wrong) get their own toasts.
     */
    private Handler mHandler2 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case -9999:
                    String data = (String) msg.obj;
                    if (data != null) {
                        Toast.makeText(FundsPasswordModifyActivity.this, data, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 0:// 修改成功
                    Toast.makeText(FundsPasswordModifyActivity.this, "交易密码修改成功", Toast.LENGTH_SHORT).show();
                    // The screen is closed only on success, so the entered values stay in place
                    // for a retry after any error.
                    finish();
                    break;
                case 9018:
                    Toast.makeText(FundsPasswordModifyActivity.this, "旧密码错误", Toast.LENGTH_SHORT).show();
                    break;
                case 9010:
                    Toast.makeText(FundsPasswordModifyActivity.this, "验证码错误,请重新输入", Toast.LENGTH_SHORT).show();
                    break;
                case 9999:
                    break;
                default:
                    Toast.makeText(FundsPasswordModifyActivity.this, "交易密码修改失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private ImageButton backButton;
    private TextView phoneText;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private Button getCodeButton;
    private CountDownButton countDownButton;
    private EditText codeEdit;
    private Button sureButton;

    private void initViews() {

        backButton = (ImageButton) findViewById(R.id.back_button);

        oldPasswordEdit = (EditText) findViewById(R.id.edit_modifybusinesspsw);
        newPasswordEdit = (EditText) findViewById(R.id.edit_modifybusinesspsw_new);
        confirmPasswordEdit = (EditText) findViewById(R.id.edit_modifybusinesspsw_new2);
        codeEdit = (EditText) findViewById(R.id.edit_modifybusinesspsw_code);
        getCodeButton = (Button) findViewById(R.id.get_modifybusinesspsw_code);
        sureButton = (Button) findViewById(R.id.modifybusinesspsw_sure);

        phoneText = (TextView) findViewById(R.id.funds_userPhoneNum);
        // Masks the uid for display as characters 0-2, four stars, then characters 7-10. An
        // 11-character uid "abcdefghijk" shows as "abc****hijk". A uid shorter than 11 characters
        // makes substring throw.
        phoneText.setText("短信接收手机:  " + UserInfoManager.getUserInfo().uid.substring(0, 3) + "****"
                + UserInfoManager.getUserInfo().uid.substring(7, 11));

        backButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    /**
     * Sends the old password, code and new password to the update-password URL. A JSONException
     * raised while preparing or sending is only logged, so the user sees no toast.
     */
    private void submitModify(String oldPsw, String code, String newPsw) {
        try {
            HttpClient.send(ServiceUrl.getUpdateAccountPasswordUrl(),
                    ApiRequestBuilder.buildPasswordWithCodeRequest(oldPsw, code, newPsw),
                    new HttpCallbacks.ResponseCallback() {

                @Override
                public void onSuccess(String response) {
                    // mHandler2 never reads the "data" bundle; only what 0 matters there.
                    Message msg = new Message();
                    msg.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putString("data", "success");
                    msg.setData(bundle);
                    mHandler2.sendMessage(msg);
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    Message errorMsg = ErrorMessageUtil.getErrorMessage(strMsg, "操作失败", errorNo);
                    mHandler2.sendMessage(errorMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when every check passes, and toasts the first check that fails. When i is
     * 1 (code request), checking stops after the new-password checks; any other value also
     * requires a non-blank code.
     */
    private boolean validateInput(int i) {
        boolean flag = false;
        String newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        String code = codeEdit.getText().toString();

        // Checks run in order: blank after trim, then length outside 6..16 counted on the
        // untrimmed text, then mismatch with the confirmation. So "abc" fails on length, and
        // "abcdef" against "abcdeg" fails on mismatch.
        if (newPassword.trim().equals("")) {
            Toast.makeText(this, R.string.password_is_null, Toast.LENGTH_SHORT).show();
        } else if (newPassword.length() < 6 || newPassword.length() > 16) {
            // 密码需在6到16个字符之间
            Toast.makeText(this, R.string.password_len_limit, Toast.LENGTH_SHORT).show();
        } else if (!newPassword.equals(confirmPassword)) {
            Toast.makeText(this, R.string.password_wrong_twice, Toast.LENGTH_SHORT).show();
        } else if (i == 1) {
            flag = true;
        } else if (code.trim().equals("")) {
            Toast.makeText(this, R.string.code_is_null, Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Asks the server to text a code. Success posts what 0, which sets codeSendSuccess on the
     * handler's thread.
     */
    private void requestSmsCode() {
        try {
            HttpClient.send(ServiceUrl.getSendIdentifyingCodeForTradeCodeUrl(), ApiRequestBuilder.buildEncryptedSessionRequest(),
                    new HttpCallbacks.ResponseCallback() {

                @Override
                public void onSuccess(String response) {
                    mHandler.sendEmptyMessage(0);

                }

                @Override
                public void onFailure(int errorNo, String response) {
                    // When ErrorMessageUtil yields no Message, the raw error number becomes the
                    // what. So 9013 shows the generic SMS-failure text because obj is null, and
                    // other numbers reach the default case.
                    Message message = ErrorMessageUtil.getServeError(errorNo, response);
                    if (message != null) {
                        mHandler.sendMessage(message);
                    } else {
                        mHandler.sendEmptyMessage(errorNo);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // The field values are read for every click, back included, and are passed to submitModify
        // untrimmed.
        String oldPassword = oldPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();
        String code = codeEdit.getText().toString();
        switch (v.getId()) {
            case R.id.back_button:
                this.finish();
                break;
            case R.id.get_modifybusinesspsw_code:
                if (validateInput(1)) {
                    if (!codeSendSuccess) {
                        // The countdown is built and started only on the first valid tap. If that
                        // request fails, later taps request a code again but do not restart the
                        // countdown.
                        if (countDownButton == null) {
                            countDownButton = new CountDownButton(FundsPasswordModifyActivity.this, getCodeButton);
                            countDownButton.setShowText(false);
                            countDownButton.setOneTime(true);
                            countDownButton.start();
                        }
                        requestSmsCode();
                    } else {
                        Toast.makeText(FundsPasswordModifyActivity.this, "短信已经发送....", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.modifybusinesspsw_sure:
                if (validateInput(2)) {
                    submitModify(oldPassword, code, newPassword);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws. initViews
        // needs the inflated layout, so it runs last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.funds_password_modify);
        initViews();
    }

}
