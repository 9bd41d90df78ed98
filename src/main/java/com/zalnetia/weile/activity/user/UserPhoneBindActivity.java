/*
 * Binds a phone number to the logged-in account with an SMS code. The get-code button validates
 * the number and requests a code, and codeHandler turns the outcome into a countdown or a toast.
 * Submitting sends a bind request of type "1". On success the user info is refreshed, unless a
 * re-login is pending, and onPhoneBound saves the number and moves on: to the inviter bind page
 * when entered with enterFrom 1 and no inviter is set, or to the password page when a password is
 * bound. Error code 4 instead sets needRelogin and shows a tip whose reply resends the bind as
 * type "0". That success logs in again and refreshes user info before onPhoneBound finishes the
 * page, and a failed re-login logs the user out and opens the main tab page.
 */
package com.zalnetia.weile.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.BaseActivity;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.ErrorMessageUtil;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.PageTool;
import com.zalnetia.weile.utils.UIDailogTipUitl;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.CountDownButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号界面
 */
public class UserPhoneBindActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set when the server answers a bind with code 4. While it is true, a successful bind starts a
     * fresh login instead of leaving the page; it is cleared again before the final onPhoneBound
     * pass.
     */
    public boolean needRelogin;

    private boolean codeRequested = false;

    private ImageButton backButton; // 返回按钮
    private TextView jumpButton; // 跳过当前页面按钮

    private Button getCodeButton; // 获取验证码按钮
    private EditText phoneEditText;
    private EditText codeEditText;
    private Button nextButton;// 下一步按钮

    /**
     * Read from the launching intent with a default of 1 here, so a plain launch shows the skip
     * button and leads on to the inviter page after binding.
     */
    private int enterFrom;
    /**
     * Set only by submitPhoneBind; onPhoneBound stores this value, also after the type "0" retry.
     */
    private String phoneNumber;

    /**
     * Created on a successful code request and kept, so later requests can reuse it.
     */
    private CountDownButton countDownButton;// 验证码发送计时按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_bind_phone);
        readEnterFrom();
        initView();
    }

    private void initView() {
        findViews();
        backButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        if (enterFrom == 1) {
            jumpButton.setVisibility(View.VISIBLE);
        } else {
            jumpButton.setVisibility(View.GONE);
        }
        jumpButton.setOnClickListener(this);
    }

    private void findViews() {
        backButton = (ImageButton) findViewById(R.id.back_button);
        getCodeButton = (Button) findViewById(R.id.get_regist_code);
        phoneEditText = (EditText) findViewById(R.id.editText_phone);
        codeEditText = (EditText) findViewById(R.id.editText_input_code);
        nextButton = (Button) findViewById(R.id.regist_next);
        jumpButton = (TextView) findViewById(R.id.text_jump_this);
    }

    private void readEnterFrom() {
        enterFrom = getIntent().getIntExtra("enterFrom", 1);
    }

    private void skipToInviterBind() {
        PageTool.gotoUserInviterBindPage(this, true);
        finish();
    }

    private void submitPhoneBind() {
        String phoneNum = phoneEditText.getText().toString();
        String inputCode = codeEditText.getText().toString();
        // 检查手机号码是否有效
        if (!TelephoneUtil.isMobileNumber(phoneNum)) {
            Toast.makeText(ctx, R.string.register_tip11, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(inputCode)) {
            // Only an empty code is rejected here.
            Toast.makeText(ctx, "请输入4位验证码", Toast.LENGTH_SHORT).show();
        } else {
            phoneNumber = phoneNum;
            bindPhone(phoneNum, inputCode, "1");
        }
    }

    /**
     * Receives the tip dialog's reply (1111), the results of the background login started by
     * reLogin, and the results of the user-info refresh. Codes 1, 2 and 5 end in onReloginFailed;
     * 0 and 6 go on to refresh user info; 11111 and 22222 end the re-login path.
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1111: {
                String phone = phoneEditText.getText().toString();
                String code = codeEditText.getText().toString();
                // Retry from the tip dialog: the fields are read again and the bind type becomes
                // "0".
                bindPhone(phone, code, "0");
                break;
            }
            case 1:
            case 2:
            case 5: {
                onReloginFailed();
                break;
            }
            case 11111:
            case 22222: {
                // Makes sure the flag is clear, so this pass finishes the page instead of starting
                // another login.
                needRelogin = false;
                onPhoneBound();
                break;
            }
            case 6:
            case 0: {
                refreshUserInfo();
                break;
            }
            default:
                break;
            }
        }

    };

    private void showRefreshFailedToast() {
        Toast.makeText(ctx, "用户信息刷新失败!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs twice on the re-login path. The first pass has needRelogin set, so it only saves the
     * number and starts the login. The second pass comes after the refresh with the flag cleared,
     * and it shows a toast, finishes and opens the next page.
     */
    private void onPhoneBound() {
        LoginUtil.setPhoneNum(phoneNumber);
        UserInfoManager.getUserInfo().updateBindItemStatus("phone", true);
        if (needRelogin) {
            reLogin();
            needRelogin = false;
        } else {
            Toast.makeText(ctx, "手机号绑定成功!", Toast.LENGTH_SHORT).show();
            finish();
            // finish() only marks the activity as finishing, so the next page can still be started
            // from this context right after it.
            if (enterFrom == 1) {
                if (!LoginUtil.hasInviter()) {
                    PageTool.gotoUserInviterBindPage(this, true);
                }
            } else {
                if (UserInfoManager.getUserInfo().hasPasswrodBind()) {
                    PageTool.gotoModifyPasswordPage(this);
                }
            }
        }
    }

    private void reLogin() {
        showLoadDialog("重新登陆中...");
        LoginUtil.startLoginInBackground(WeiLeApplication.appContext, loginHandler);
    }

    private void requestVerifyCode() {
        String phone = phoneEditText.getText().toString();
        // 检查手机号码是否有效
        if (!TelephoneUtil.isMobileNumber(phone)) {
            Toast.makeText(ctx, R.string.register_tip11, Toast.LENGTH_SHORT).show();
        } else {
            requestCode(phone);
        }
    }

    /**
     * Handles the code-request results sent by requestCode, with what as the error code and obj as
     * optional server text. bindPhone also posts runnables here; those run directly and never
     * reach handleMessage.
     */
    private Handler codeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int errorCode = msg.what;
            String jsonMsg = null;
            try {
                // A non-String obj would throw ClassCastException; it is caught, jsonMsg stays
                // null and the default text is shown.
                jsonMsg = (String) msg.obj;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each result first closes the load dialog that requestCode opened.
            dismissLoadDialog();
            if (errorCode == 0) {
                if (countDownButton != null) {
                    countDownButton.setOneTime(true);
                }
            }
            // 对服务器返回错误码的不同处理
            switch (errorCode) {
            case 0: {
                // A new countdown is built only when none exists or the button is still clickable;
                // otherwise the running one is left alone.
                if (countDownButton == null || getCodeButton.isClickable()) {
                    getCodeButton.setText("点击获取");
                    countDownButton = new CountDownButton(ctx, getCodeButton);
                    countDownButton.setShowText(false);
                    countDownButton.start();
                }
                Toast.makeText(ctx, R.string.register_tip15, Toast.LENGTH_SHORT).show();
                break;
            }
            // Code 9999 is handled without any toast.
            case 9999:
                break;
            case -9999:
                if (jsonMsg != null) {
                    Toast.makeText(ctx, jsonMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ctx, "请求发送验证码失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case 9011: {
                Toast.makeText(ctx, R.string.register_tip12,
                        Toast.LENGTH_SHORT).show();
                break;
            }
            case 9013: {
                if (jsonMsg != null) {
                    Toast.makeText(ctx, jsonMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ctx, "请求发送验证码失败", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            }
            default:
                Toast.makeText(ctx, "请求发送验证码失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_button:
            finish();
            break;
        case R.id.regist_next:
            submitPhoneBind();
            break;
        case R.id.text_jump_this:
            skipToInviterBind();
            break;
        case R.id.get_regist_code:
            requestVerifyCode();
            break;
        default:
            break;
        }
    }

    private void bindPhone(String phoneNumber, String code, String bindType) {
        showLoadDialog("绑定手机号中...");
        try {
            HttpClient.request(ServiceUrl.getBindPhoneNoUrl(),
                    ApiRequestBuilder.buildPhoneBindRequest(phoneNumber, code, bindType),
                    new HttpCallbacks.ResponseCallback() {
                        @Override
                        public void onFailure(final int errorCode, final String jsonString) {
                            String msg = null;
                            try {
                                if (!CommonStringUtils.isBlank(jsonString)) {
                                    JSONObject jo = new JSONObject(jsonString);
                                    msg = jo.getString("msg");
                                }
                            } catch (Exception e) {
                            }
                            final String retMsg = msg;
                            codeHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handleBindResult(errorCode, retMsg);
                                }
                            });
                        }

                        @Override
                        public void onSuccess(String jsonString) {
                            // The synchronous refresh is skipped while a re-login is pending,
                            // because that path refreshes after logging in. A false result only
                            // adds a toast, and onPhoneBound still runs.
                            if (!needRelogin) {
                                if (!LoginUtil.refreshUserInfo()) {
                                    codeHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showRefreshFailedToast();
                                        }

                                    });
                                }
                            }
                            // Posted rather than called directly, so the UI work runs on
                            // codeHandler's thread.
                            codeHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onPhoneBound();
                                }
                            });
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onReloginFailed() {
        Toast.makeText(ctx, "重新登陆失败,请到重新界面登陆！", Toast.LENGTH_SHORT).show();
        showLoadDialog("退出登录中...");
        // Handles the terminal-login result: 0 logs out and opens the main tab page, while 1, 2
        // and 5 show a failure toast. The load dialog closes after any message.
        LoginUtil.startTerminalLogin(ctx, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0: {
                    logoutAndGoMain();
                    break;
                }
                case 1:
                case 2:
                case 5: {
                    Toast.makeText(ctx, "退出登录失败", Toast.LENGTH_LONG).show();
                    break;
                }
                default:
                    break;
                }
                dismissLoadDialog();

            }
        });
    }

    private void logoutAndGoMain() {
        LoginUtil.logout(WeiLeApplication.appContext);
        finish();
        PageTool.gotoMainTabPage(WeiLeApplication.appContext, "tab_more");
    }

    private void refreshUserInfo() {
        showLoadDialog("重新获取用户信息中...");
        LoginUtil.refreshUserInfo(loginHandler);
    }

    private void requestCode(String mobile) {
        showLoadDialog("获取验证码中....");
        try {
            HttpClient
                    .request(ServiceUrl.getSendIdentifyingCodeUrl(mobile, "", "", null),
                            ApiRequestBuilder.buildRegisterRequest(mobile, "", "", null),
                            new HttpCallbacks.ResponseCallback() {
                                @Override
                                public void onFailure(int errorCode, String jsonString) {
                                    // 构建错误的信息实体
                                    Message errorMsg = ErrorMessageUtil.getServeError(errorCode,
                                            jsonString);
                                    // When ErrorMessageUtil gives no message, the bare error code
                                    // becomes what and obj stays null. For example, a failure with
                                    // code 500 reaches codeHandler's default branch and shows the
                                    // generic request-failed toast.
                                    if (errorMsg != null) {
                                        codeHandler.sendMessage(errorMsg);
                                    } else {
                                        // 服务器访问失败
                                        codeHandler.sendEmptyMessage(errorCode);
                                    }
                                }

                                @Override
                                public void onSuccess(String jsonString) {
                                    // In codeHandler, what 0 starts the countdown and shows the
                                    // code-sent toast.
                                    codeHandler.sendEmptyMessage(0);
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleBindResult(int errorCode, String retMsg) {
        // Code 4 is the only one that opens the re-login tip, and retMsg may be null when passed
        // to it. Every other code shows retMsg or a default text as a toast.
        if (errorCode == 4) {
            needRelogin = true;
            new UIDailogTipUitl(this, "提示", retMsg, 1111, loginHandler);
        } else {
            if (CommonStringUtils.isBlank(retMsg)) {
                retMsg = "绑定手机号失败，请重试！";
            }
            Toast.makeText(ctx, retMsg, Toast.LENGTH_SHORT).show();
        }
        // Closes the load dialog from bindPhone in both branches.
        dismissLoadDialog();
    }
}
