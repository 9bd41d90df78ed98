/*
 * First step of password recovery: it takes a phone number, checks its format and asks the server
 * to send a reset code to it. On success, or when the failure handler gets code 9013, this screen
 * closes and ResetPasswordActivity opens with the number under "findpassword_num". Other failures
 * re-enable the next button and pass through ErrorMessageUtil into ResultHandler, which picks a
 * toast by message code. When the "isKnowNum" extra is true, the field is prefilled with the
 * stored user's uid.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.ErrorMessageUtil;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.view.CountDownButton;

import java.util.regex.Pattern;

import org.json.JSONException;

public class FindPasswordActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Set from the "isKnowNum" extra; it only decides whether the phone field is prefilled.
     */
    private boolean isKnowNum;

    private ResultHandler resultHandler;

    private EditText phoneEdit;

    private Button nextButton;

    /**
     * The number that passed the format check; the success path and the 9013 case both pass it to
     * the reset screen.
     */
    String phoneNum;

    private ImageButton backButton;

    CountDownButton countDownButton;

    /** 隐藏软键盘 */
    private void hideSoftInput() {
        // Acts only when some view has focus and is attached to a window, so with no focused view
        // the call does nothing.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 发送验证码请求
     */
    private void sendVerifyCode(String phone) {
        // The number goes into both the URL and the request body built by ApiRequestBuilder; a
        // JSONException is caught and only printed.
        try {
            HttpClient
                    .request(ServiceUrl.getSendRestPasswordCodeUrl(phone), ApiRequestBuilder.buildUuidRequest(phone),
                            new HttpCallbacks.ResponseCallback() {

                                @Override
                                public void onSuccess(String json) {
                                    // This screen is closed before the reset screen starts, so
                                    // going back from there does not return here.
                                    finish();
                                    Intent intent = new Intent();
                                    intent.setClass(FindPasswordActivity.this,
                                            ResetPasswordActivity.class);
                                    intent.putExtra("findpassword_num", phoneNum);
                                    startActivity(intent);
                                }

                                @Override
                                public void onFailure(int code, String errorMessage) {
                                    // Re-enables the button that onClick disabled, so the user can
                                    // try again.
                                    nextButton.setClickable(true);
                                    // When ErrorMessageUtil returns a Message, it is forwarded as
                                    // is. Otherwise an empty message with the raw code is sent,
                                    // and any code not listed in ResultHandler then shows the
                                    // generic failure toast.
                                    Message msg = ErrorMessageUtil
                                            .getServeError(code, errorMessage);
                                    if (msg != null) {
                                        resultHandler.sendMessage(msg);
                                    } else {
                                        resultHandler.sendEmptyMessage(code);
                                    }
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.find_password);
        resultHandler = new ResultHandler();
        isKnowNum = getIntent().getBooleanExtra("isKnowNum", false);
        phoneEdit = (EditText)findViewById(R.id.register_phone);
        if (isKnowNum) {
            // Prefills the field with the stored user's uid, which this screen treats as the phone
            // number.
            phoneEdit.setText(UserInfoManager.getUserInfo().uid);
        }
        nextButton = (Button)findViewById(R.id.find_password_next);
        backButton = (ImageButton)findViewById(R.id.back_button);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_password_next:
                hideSoftInput();
                String inputPlone = phoneEdit.getText().toString();

                // Accepts exactly 11 digits, starting with 1 and with a second digit of 3, 4, 5, 7
                // or 8. "13800000000" matches, "12800000000" fails on the second digit, and a
                // 10-digit input fails on length.
                Pattern p = Pattern.compile("1[34578][0-9]{9}");
                if (p.matcher(inputPlone).matches()) {
                    phoneNum = inputPlone;
                    // Disabled so that a second request cannot start while this one runs;
                    // onFailure turns it back on.
                    nextButton.setClickable(false);
                    if (countDownButton == null)
                        countDownButton = new CountDownButton(this, nextButton);
                    sendVerifyCode(phoneNum);
                }else{
                    nextButton.setClickable(true);
                    Toast.makeText(FindPasswordActivity.this, "请输入注册时的手机号码", Toast.LENGTH_SHORT)
                    .show();
                }

                break;
            case R.id.back_button:
                FindPasswordActivity.this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Created in onCreate, so it runs on the main thread, and the toasts and screen changes here
     * happen there.
     */
    class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 9013 is handled like success: the text carried in msg.obj is shown and the
                // flow moves on to the reset screen with the same number.
                case 9013: {
                    String tip = (String)msg.obj;
                    Toast.makeText(FindPasswordActivity.this, tip, Toast.LENGTH_SHORT)
                            .show();
                    finish();
                    Intent intent = new Intent();
                    intent.setClass(FindPasswordActivity.this,
                            ResetPasswordActivity.class);
                    intent.putExtra("findpassword_num", phoneNum);
                    startActivity(intent);
                    break;
                }
                case 9008:// 用户不存在
                    Toast.makeText(FindPasswordActivity.this, "用户不存在", Toast.LENGTH_SHORT)
                            .show();
                    break;
                // Shows msg.obj only when it is a non-empty string; with no text, nothing is
                // shown.
                case -9999:
                    if (msg.obj != null) {
                        String tip = (String)msg.obj;
                        if (!TextUtils.isEmpty(tip)) {
                            Toast.makeText(FindPasswordActivity.this,
                                    (String)msg.obj, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // Code 9999 shows nothing.
                case 9999:
                    break;
                // Any other code, including codes sent without a Message from ErrorMessageUtil,
                // gets the generic failure toast.
                default:
                    Toast.makeText(FindPasswordActivity.this, "请求发送验证码失败",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
