/*
 * Phone top-up screen paid in score. A product from the "product" extra fills a recharge request
 * with its amount and carrier. Typing an 11-digit number looks up carrier type and city in a local
 * SQLite file and appends them to the carrier label. Confirming checks the number, then opens a
 * tip dialog that is given the handler and code 21. The handler turns 21 into submitRecharge,
 * whose HTTP callbacks post 904 or 905 back to it to move to the result screen or show the failure
 * text. The contact picker can also fill the number through onActivityResult with request code 0.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.db.PhoneNumberDao;
import com.zalnetia.weile.entity.IntegralProduct;
import com.zalnetia.weile.entity.MineRechargeEntity;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.ErrorMessageUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.UIDailogTipUitl;

import org.json.JSONException;

/**
 * 
 *手机充值
 */
public class TelePhoneChargeActivity extends BaseActivity implements
        View.OnClickListener {
    private EditText phoneNumInput;
    private ImageView callButton;
    private Button confirmButton;
    private TextView phoneTypeView, scoreView, moneyView;
    private IntegralProduct product;
    private ImageButton backButton;
    private MineRechargeEntity rechargeEntity;
    /**
     * Opened in loadProduct and closed in onDestroy. The text watcher uses it, and onCreate calls
     * loadProduct before the user can type.
     */
    private PhoneNumberDao numberDatabase;
    /**
     * Built from the lookups as "type city". It holds either part alone when only one is found, or
     * null when neither is.
     */
    private String location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters, because bindListeners and loadProduct both use the views bound by
        // initViews.
        setContentView(R.layout.activity_tel_charge);
        initViews();
        bindListeners();
        loadProduct();
    }

    public void loadProduct() {
        // openOrCreateDatabase creates the file under the cache directory if it is absent, rather
        // than failing.
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(CachePaths.baseCacheDir() + "/location_numbercity_citynumber.db", null);
        numberDatabase = new PhoneNumberDao(database);
        product = (IntegralProduct) getIntent().getSerializableExtra("product");
        rechargeEntity = new MineRechargeEntity();
        // The product extra is read with no null check, so every caller must supply it. Its bill
        // string becomes the recharge amount through SafetyUitl.tryInt.
        rechargeEntity.setRechargeAmout(SafetyUitl.tryInt(product.getBills()));
        // Pay type "score", type 1 and an empty password are the same for every request sent from
        // this screen.
        rechargeEntity.setPayType("score");
        rechargeEntity.setServiceProvider(product.getServiceProvoider());
        rechargeEntity.setType(1);
        rechargeEntity.setPassword("");

        phoneTypeView.setText(product.getServiceProvoider());
        scoreView.setText(product.getScorePrice());
        moneyView.setText(product.getBills() + "元");
    }

    public void initViews() {
        phoneTypeView = (TextView) findViewById(R.id.tv_phone_type);
        scoreView = (TextView) findViewById(R.id.tv_score);
        moneyView = (TextView) findViewById(R.id.tv_phone_money);
        phoneNumInput = (EditText) findViewById(R.id.et_phone_num);
        callButton = (ImageView) findViewById(R.id.iv_call);
        confirmButton = (Button) findViewById(R.id.btn_phonerecharge_confirm);
        backButton = (ImageButton) findViewById(R.id.back_button);
    }

    public void bindListeners() {
        confirmButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        phoneNumInput.addTextChangedListener(new TextWatcher() {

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
                String number = s.toString();
                // Lookups run only at exactly 11 characters. Any other length clears the label,
                // including the carrier name set in loadProduct.
                if (number.length() == 11) {
                    String cityString = numberDatabase.getCity(number);
                    String phoneString = numberDatabase.getMobile(number);
                    if (phoneString != null && cityString != null)
                        location = phoneString + " " + cityString;
                    else {
                        if (phoneString != null && cityString == null)
                            location = phoneString;
                        else location = cityString;
                    }
                    // Results are appended to the current label rather than replacing it. With the
                    // product carrier shown, a found type adds two spaces, the type and two more
                    // spaces, then the city follows, or the text for "unknown" when no city is
                    // found.
                    if (phoneString != null)
                        phoneTypeView.append("  " + phoneString + "  ");
                    if (cityString != null)
                        phoneTypeView.append(cityString);
                    else {
                        phoneTypeView.append("未知");
                    }
                } else {
                    phoneTypeView.setText("");
                }
            }
        });
    }

    public void confirmRecharge() {
        // Trimmed before the checks, so surrounding spaces do not count toward the 11 characters,
        // and the trimmed number goes into the request.
        String phoneNum = phoneNumInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            MyToast.showToast(this, "请输入手机号码");
            return;
        }
        if (phoneNum.length() != 11) {
            MyToast.showToast(this, "请输入正确的手机号码");
            return;
        }
        rechargeEntity.setMobileNo(phoneNum);
        String mesaage = "确认充值该手机号" + phoneNum + "?";
        // submitRecharge runs only when code 21 reaches the handler below, which is why the dialog
        // is given the handler.
        new UIDailogTipUitl(this, "提示", mesaage, 21, handler);
    }

    public void submitRecharge() {
        // The button stays unclickable until a 904 or 905 message arrives, which blocks a second
        // submit while the request is running.
        confirmButton.setClickable(false);
        DialogUitl.showDialog("正在提交数据...", this);
        try {
            HttpClient.sendRequest(ServiceUrl.getReChargeMobileUrl(), ApiRequestBuilder.buildRechargeRequest(rechargeEntity), new HttpCallbacks.ResponseCallback() {

                @Override
                public void onSuccess(String response)
                        throws JSONException {
                    handler.sendEmptyMessage(904);
                }

                @Override
                public void onFailure(int resultCode, String response) {
                    // The server's message travels in obj, and the handler falls back to a default
                    // failure text when it is null.
                    Message message = handler.obtainMessage();
                    message.what = 905;
                    message.obj = ErrorMessageUtil.readServerMsg(response);
                    handler.sendMessage(message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 0, which is the contact picker started in
        // onClick, fills the number field.
        if (data != null && requestCode == 0 && resultCode == RESULT_OK) {
            String num = data.getStringExtra("phoneNum");
            phoneNumInput.setText("");
            phoneNumInput.setText(num);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_call:
                Intent intent = new Intent(this, AddressBookNoMatchActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_phonerecharge_confirm:
                confirmRecharge();
                break;
            case R.id.back_button:
                finish();
                break;
            default:

        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this activity, so
     * messages from the dialog and the HTTP callbacks do their UI work there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 21:
                    submitRecharge();
                    break;
                case 904://提交成功
                    confirmButton.setClickable(true);
                    DialogUitl.dismissDialog();
                    Intent intent = new Intent(TelePhoneChargeActivity.this, MinePhoneRechargeResult.class);
                    intent.putExtra("result", 0);
                    startActivity(intent);
                    finish();
                    break;
                case 905://提交失败
                    confirmButton.setClickable(true);
                    DialogUitl.dismissDialog();
                    MyToast.showToast(TelePhoneChargeActivity.this, msg.obj != null ? (String) msg.obj : "提交失败");
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before loadProduct has run.
        if (numberDatabase != null)
            numberDatabase.close();
    }
}
