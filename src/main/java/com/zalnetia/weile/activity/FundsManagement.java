/*
 * Shows the user's fund totals and leads to the income details, bank card and withdrawal screens.
 * initViews first fills the totals from cached JSON. onCreate then creates the handler and starts
 * two requests: fund statistics, which are parsed into the balance fields, copied into the shared
 * user info and cached, and yesterday's income. Network callbacks only parse and post numbered
 * messages; the handler dismisses the progress dialog, then updates views or starts screens.
 * Withdrawal first checks account, card and password flags in the user info, then a bank-card
 * request chooses between the withdrawal page and the bank card screen.
 */
package com.zalnetia.weile.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalnetia.weile.R;
import com.zalnetia.weile.cache.CacheEntry;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.CacheType;
import com.zalnetia.weile.entity.HomePageUserInfoEntity;
import com.zalnetia.weile.entity.WithDrawMoneyEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.NetClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FundsManagement extends BaseActivity implements View.OnClickListener {

    // 累计收入
    private TextView totalMoneyView;

    // 账号余额（税后）
    private TextView balanceAfterTaxView;

    // 返现余额
    private TextView cashBalanceView;

    // 历史收入
    private TextView historyMoneyView;

    // 收入明细
    private RelativeLayout incomeDetailLayout;

    // 昨日收入
    private TextView lastDayMoneyView;

    // 银行卡
    private RelativeLayout blankCardLayout;

    // 提现
    private RelativeLayout withdrawLayout;

    /**
     * Constant values, so they can serve as case labels in the handler's switch; they lie outside
     * codes 1 to 6 used by the other messages.
     */
    private final int lastDayMsgWhat = 701;

    private final int lastDayFailWhat = 702;

    // 累计收入
    private String totalMoney;

    // 账号余额
    private String balance;

    // 余额（税后）
    private String afterTaxMoney;

    // 返现余额
    private String rechargeBalance;

    // 商家余额
    private String businessBalance;

    // 历史收入
    private String historyBalance;

    /**
     * Shown by checkBankCard and dismissed by the handler on whatever message arrives next.
     */
    private ProgressDialog progressDialog;

    /**
     * Created in onCreate after initViews and before the requests start, because every callback
     * posts to it.
     */
    private Handler handler;

    private ImageButton backButton;

    private void initViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载...");
        totalMoneyView = (TextView) findViewById(R.id.totalMoney);
        balanceAfterTaxView = (TextView) findViewById(R.id.balance_afterTax);
        cashBalanceView = (TextView) findViewById(R.id.fund_cash_balance);
        historyMoneyView = (TextView) findViewById(R.id.historyMoney);
        lastDayMoneyView = (TextView) findViewById(R.id.lastDayMoney);
        incomeDetailLayout = (RelativeLayout) findViewById(R.id.fund_incomeDetail);
        withdrawLayout = (RelativeLayout) findViewById(R.id.fund_withdrawMoney);
        blankCardLayout = (RelativeLayout) findViewById(R.id.fund_blankcard);
        incomeDetailLayout.setOnClickListener(this);
        withdrawLayout.setOnClickListener(this);
        blankCardLayout.setOnClickListener(this);
        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        // Show the last saved fund statistics at once; the fresh request later overwrites both the
        // fields and the views. A missing entry or bad JSON leaves the views as laid out.
        CacheEntry mFundsData = CacheManager.getInstance().get(CacheType.UserFunds);
        if (mFundsData != null && mFundsData.getContent() != null) {
            try {
                JSONObject fundsObj = new JSONObject(mFundsData.getContent());
                parseBalances(fundsObj);
                refreshBalanceViews();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads each amount through StringUtils.getAmout. Every key except aferTaxLebiMoney is
     * required, so a missing one throws JSONException and the parse stops at that key. The
     * balances also go into the shared user info, so other screens read the same values.
     */
    private void parseBalances(JSONObject json) throws JSONException {
        totalMoney = StringUtils.getAmout(json.getString("totalMoney"));
        balance = StringUtils.getAmout(json.getString("balance"));
        // The after-tax amount is optional: if it is missing or empty, it becomes "0".
        if (json.has("aferTaxLebiMoney")
                && !TextUtils.isEmpty(json.getString("aferTaxLebiMoney"))) {
            afterTaxMoney = StringUtils.getAmout(json
                    .getString("aferTaxLebiMoney"));
        } else {
            afterTaxMoney = "0";
        }
        rechargeBalance = StringUtils.getAmout(json.getString("rechargeBalance"));
        UserInfoManager.getUserInfo().user_balance = balance;
        UserInfoManager.getUserInfo().user_balance_afterTax = afterTaxMoney;
        UserInfoManager.getUserInfo().user_rechargeBalance = rechargeBalance;
        UserInfoManager.getUserInfo().user_balance_afterTax = afterTaxMoney;
        businessBalance = StringUtils.getAmout(json
                .getString("bussineMoney"));
        historyBalance = StringUtils.getAmout(json
                .getString("historyBalance"));
    }

    private void refreshBalanceViews() {
        // The total shown is the after-tax balance plus the cash-back balance, added by
        // StringUtils.add, not the totalMoney field, and it is followed by 元.
        totalMoneyView.setText(StringUtils.add(afterTaxMoney, rechargeBalance) + "元");
        // The end index is one short of the text length, so the colour range stops before the
        // trailing 元; for example, "12.50元" has length 6 and the range is 0 to 5.
        StringUtils.setTextColor(totalMoneyView, 0, totalMoneyView.getText().toString().length() - 1, getResources().getColor(R.color.red));
        balanceAfterTaxView.setText(afterTaxMoney + "元");
        StringUtils.setTextColor(balanceAfterTaxView, 0, balanceAfterTaxView.getText().toString().length() - 1, getResources().getColor(R.color.red));
        cashBalanceView.setText(rechargeBalance + "元");
        StringUtils.setTextColor(cashBalanceView, 0, cashBalanceView.getText().toString().length() - 1, getResources().getColor(R.color.red));
        historyMoneyView.setText(historyBalance + "元");
        StringUtils.setTextColor(historyMoneyView, 0, historyMoneyView.getText().toString().length() - 1, getResources().getColor(R.color.red));
        if (balance != null) {
            UserInfoManager.getUserInfo().user_balance = balance;
        }
        if (rechargeBalance != null) {
            UserInfoManager.getUserInfo().user_rechargeBalance = rechargeBalance;
        }
        if (businessBalance != null) {
            UserInfoManager.getUserInfo().user_bussineBalance = businessBalance;
        }
    }

    private void loadUserFunds() {
        try {
            NetClient.request(ServiceUrl.getIncomeStaticsUrl(), ApiRequestBuilder.buildSessionNullDataRequest(), new ResponseCallback() {
                @Override
                public void onFailure(int statusCode, String response) {
                    handler.sendEmptyMessage(3);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // Only a String "data" is handled; anything else posts no message, so the
                        // views keep their cached values.
                        if (json.get("data") instanceof String) {
                            String jsonUnEnncryptString = JSONReadUtils.JsonEnncryptToString(json);
                            JSONObject jsonObject = new JSONObject(jsonUnEnncryptString);
                            // Parsed on the callback's thread; message 1 then redraws the views
                            // from these fields on the handler's thread.
                            parseBalances(jsonObject);
                            // 发送Handler用于更新UI显示相关收入信息
                            handler.sendEmptyMessage(1);
                            CacheEntry mFundsData = new CacheEntry();
                            mFundsData.setType(CacheType.UserFunds);
                            // Cached as the decoded JSON, so initViews can read it with the same
                            // parseBalances on the next visit.
                            mFundsData.setContent(jsonUnEnncryptString);
                            mFundsData.setDate("" + DateUtil.getCurrentDate());
                            CacheManager.getInstance().save(mFundsData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(2);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测绑定的银行卡信息，判断绑定的银行卡是否为中国工商银行卡
     */
    private void checkBankCard() {
        // The dialog stays up until the handler gets the 4, 5 or 6 this request posts, or any
        // other message that comes first.
        progressDialog.show();
        try {
            NetClient.request(ServiceUrl.getDrawAccountInfoUrl(),
                    ApiRequestBuilder.buildSessionNullDataRequest(), new ResponseCallback() {

                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                if (json.get("data") instanceof String) {
                                    String jsonUnEnncryptString = JSONReadUtils.JsonEnncryptToString(json);
                                    JSONObject jsonObject = new JSONObject(jsonUnEnncryptString);
                                    WithDrawMoneyEntity mode = new WithDrawMoneyEntity(jsonObject);
                                    // The card's bank name must exactly match this string: a match
                                    // posts 5, which opens the withdrawal page, and any other bank
                                    // posts 4, which opens the bank card screen.
                                    if (mode.getBrandName().equals("中国工商银行")) {
                                        handler.sendEmptyMessage(5);
                                    } else {
                                        handler.sendEmptyMessage(4);
                                    }
                                } else {
                                    // Any result that is not a readable card answer posts 6, which
                                    // closes the dialog and shows a connection error toast.
                                    handler.sendEmptyMessage(6);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(6);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String content) {
                            handler.sendEmptyMessage(6);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadLastDayIncome() {
        try {
            NetClient.request(ServiceUrl.getHomePageStaticsUrl(), ApiRequestBuilder.buildEncryptedSessionRequest(), new ResponseCallback() {

                @Override
                public void onFailure(int statusCode, String content) {
                    handler.sendEmptyMessage(lastDayFailWhat);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.get("data") instanceof String) {
                            String jsonUnEnncryptString = JSONReadUtils.JsonEnncryptToString(json);
                            JSONObject jsonObject = new JSONObject(jsonUnEnncryptString);
                            HomePageUserInfoEntity entity = new HomePageUserInfoEntity(jsonObject);
                            // The income is boxed as a Float so the handler can unbox it from
                            // msg.obj; the decoded object is then cached under the earnings type.
                            handler.sendMessage(handler.obtainMessage(lastDayMsgWhat, Float.valueOf(entity.getLastDayIncome())));
                            CacheEntry mHomeFundsData = new CacheEntry();
                            mHomeFundsData.setType(CacheType.UserEarnings);
                            mHomeFundsData.setContent(jsonObject.toString());
                            mHomeFundsData.setDate("" + DateUtil.getCurrentDate());
                            CacheManager.getInstance().save(mHomeFundsData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(lastDayFailWhat);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent serves every branch, and each branch sets its own target class before
        // starting it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;

            case R.id.fund_incomeDetail:
                intent.setClass(this, FundsInComeList.class);
                startActivity(intent);
                break;
            case R.id.fund_blankcard:
                intent.setClass(this, MineBankCard.class);
                startActivity(intent);
                break;
            case R.id.fund_withdrawMoney:
                // Checks run in order, and the first flag equal to 0 picks the screen: an unbound
                // account or card opens the bank card screen with midifType 903, and a missing
                // password opens password setup. Only with all three set does checkBankCard ask
                // the server.
                if (UserInfoManager.getUserInfo().isAccountBind == 0) {
                    // 未完成实名认证
                    intent.setClass(this, MineBankCard.class);
                    intent.putExtra("midifType", 903);
                    startActivity(intent);
                    break;
                }
                if (UserInfoManager.getUserInfo().bankBind == 0) {
                    // 未绑定银行卡
                    intent.setClass(this, MineBankCard.class);
                    intent.putExtra("midifType", 903);
                    startActivity(intent);
                    break;
                }
                if (UserInfoManager.getUserInfo().passwordBind == 0) {
                    // 未设置密码
                    intent.setClass(this, FundsPasswordSettingActivity.class);
                    startActivity(intent);
                    break;
                }
                checkBankCard();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.funds_management);
        initViews();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Intent intent;
                // Every message first closes the progress dialog if it is showing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                switch (msg.what) {
                    case 1:
                        // 更新余额信息
                        refreshBalanceViews();
                        break;
                    case 2:
                        Toast.makeText(FundsManagement.this, "解析出错", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(FundsManagement.this, "连接出错", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        // 绑定的不是中国工商银行卡
                        intent = new Intent(FundsManagement.this, MineBankCard.class);
                        // 902 tells the bank card screen that the card belongs to another bank, as
                        // against the 903 sent for incomplete binding in onClick.
                        intent.putExtra("midifType", 902);
                        startActivity(intent);
                        break;
                    case 5:
                        // 绑定的是中国工商银行卡，跳转到提现页面
                        intent = new Intent(FundsManagement.this, FundsWithDrawAgain1.class);
                        startActivity(intent);
                        break;
                    case 6:
                        // 检测银行卡信息过程中出错
                        Toast.makeText(FundsManagement.this, "连接出错", Toast.LENGTH_SHORT).show();
                        break;
                    case lastDayMsgWhat:
                        try {
                            // The float is reformatted through getAmout before 元 is added; if the
                            // colour resource is missing, the text stays set and only the
                            // colouring is skipped.
                            float lastDayMoney = (Float) msg.obj;
                            lastDayMoneyView.setText(StringUtils.getAmout(Float.toString(lastDayMoney)) + "元");
                            StringUtils.setTextColor(lastDayMoneyView, 0, lastDayMoneyView.getText().toString().length() - 1, getResources().getColor(R.color.red));
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    // A failure to load yesterday's income is silent, and the view keeps its
                    // layout text.
                    case lastDayFailWhat:
                        break;
                    default:
                        break;
                }
            }
        };
        // Both requests start here; each uses its own message codes and updates different views.
        loadUserFunds();
        loadLastDayIncome();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports pause and resume to StatService in the matching lifecycle callbacks.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
