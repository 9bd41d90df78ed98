/*
 * Shows the detail screen for one marketing activity. onCreate finds the views, then loadData
 * reads the "marketingId" extra and sends a request. The request's callbacks parse the reply into
 * marketingDetail and post message 1 or 2 to messageHandler, which reveals the content and calls
 * bindData, or shows an error toast. Sharing needs a login: without one, a login dialog opens, and
 * a successful login runs the same share sequence as the button. A shared-preference flag puts a
 * one-time hint dialog before the first share, and the share utility reports its outcome back
 * through messages 3 and 4.
 */
package com.zalnetia.weile.activity.allpeoplemarketing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.BaseActivity;
import com.zalnetia.weile.activity.CardPack_TicketDetail;
import com.zalnetia.weile.activity.CommissionDetailActivity;
import com.zalnetia.weile.entity.allpeoplemarketing.MarketingDetail;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.api;
import com.zalnetia.weile.utils.ErrorMessageUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.OneKeyShareUtil;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.view.CircleImageView;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoginCustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情
 */
public class ActiveDetail extends BaseActivity implements View.OnClickListener {

    /**
     * Taken from the launching Intent in loadData and sent with the request. It is also passed to
     * the share utility and to the card detail screen.
     */
    private String marketingId;
    /**
     * Stays null until a response is parsed in the success callback. bindData, the card click and
     * both share paths read it, and the share paths test it for null first.
     */
    private MarketingDetail marketingDetail;

    private TextView titleText;
    private ImageButton backButton;
    private CircleImageView logoImage;
    private TextView cardNameText;
    private TextView cardTagText;
    private RelativeLayout cardLayout;

    private TextView joinNumText;
    private TextView grantText;

    /**
     * Block of the user's own stats. bindData shows it only when isIn equals "1".
     */
    private LinearLayout incomeLayout;
    private TextView shareNumText;
    private TextView consumptionNumText;
    private TextView commissionNumText;
    private LinearLayout commissionLayout;

    private ScrollView contentScroll;
    private Button shareButton;

    /**
     * Four member levels appear in two tables that share the same level names. The rule rows show
     * each level's money amount, and the advance rows show what it takes to reach that level.
     */
    private TextView ruleVip1Name, ruleVip2Name, ruleVip3Name, ruleVip4Name;
    private TextView ruleVip1Value, ruleVip2Value, ruleVip3Value, ruleVip4Value;

    private TextView advanceVip1Name, advanceVip2Name, advanceVip3Name, advanceVip4Name;
    private TextView advanceVip1Value, advanceVip2Value, advanceVip3Value, advanceVip4Value;

    /**
     * Created on first need in showLoginDialog and reused after that, so its listener is
     * registered once.
     */
    private LoginCustomDialog loginDialog;//登录dialog

    /**
     * initViews must run before loadData, because the response handler writes into the views that
     * initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allpeoplemarket_activedetail);
        initViews();
        loadData();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.title_text);
        backButton = (ImageButton) findViewById(R.id.back_button);
        logoImage = (CircleImageView) findViewById(R.id.img_logo);
        cardNameText = (TextView) findViewById(R.id.tv_cardname);
        cardTagText = (TextView) findViewById(R.id.tv_cardtag);
        cardLayout = (RelativeLayout) findViewById(R.id.rl_card);

        joinNumText = (TextView) findViewById(R.id.tv_joinnum);
        grantText = (TextView) findViewById(R.id.tv_grant);

        incomeLayout = (LinearLayout) findViewById(R.id.ll_myincome);
        shareNumText = (TextView) findViewById(R.id.tv_sharenum);
        consumptionNumText = (TextView) findViewById(R.id.tv_consumptionnum);
        commissionNumText = (TextView) findViewById(R.id.tv_commissionnum);
        commissionLayout = (LinearLayout) findViewById(R.id.ll_mycommission);

        ruleVip1Name = (TextView) findViewById(R.id.tv_rulevip1name);
        ruleVip2Name = (TextView) findViewById(R.id.tv_rulevip2name);
        ruleVip3Name = (TextView) findViewById(R.id.tv_rulevip3name);
        ruleVip4Name = (TextView) findViewById(R.id.tv_rulevip4name);
        ruleVip1Value = (TextView) findViewById(R.id.tv_rulevip1value);
        ruleVip2Value = (TextView) findViewById(R.id.tv_rulevip2value);
        ruleVip3Value = (TextView) findViewById(R.id.tv_rulevip3value);
        ruleVip4Value = (TextView) findViewById(R.id.tv_rulevip4value);

        advanceVip1Name = (TextView) findViewById(R.id.tv_advancevip1name);
        advanceVip2Name = (TextView) findViewById(R.id.tv_advancevip2name);
        advanceVip3Name = (TextView) findViewById(R.id.tv_advancevip3name);
        advanceVip4Name = (TextView) findViewById(R.id.tv_advancevip4name);
        advanceVip1Value = (TextView) findViewById(R.id.tv_advancevip1value);
        advanceVip2Value = (TextView) findViewById(R.id.tv_advancevip2value);
        advanceVip3Value = (TextView) findViewById(R.id.tv_advancevip3value);
        advanceVip4Value = (TextView) findViewById(R.id.tv_advancevip4value);

        // loadDataView is not declared in this class, so it comes from BaseActivity. Both load
        // outcomes in messageHandler hide it again.
        loadDataView = (LoadDataView) findViewById(R.id.loadDataView);
        contentScroll = (ScrollView) findViewById(R.id.sv_content);
        shareButton = (Button) findViewById(R.id.btn_share);

        // Only these four views get this activity as their click listener, and onClick dispatches
        // on their ids.
        backButton.setOnClickListener(this);
        commissionLayout.setOnClickListener(this);
        cardLayout.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        // Runs on the main thread from message 1, after marketingDetail has been set. Each field
        // is written only when it is non-empty, so an empty value leaves the layout's default text
        // in place.
        titleText.setText("活动详情");

        // An empty isIn leaves the income block at its layout visibility. "1" shows it and any
        // other value hides it.
        if (!TextUtils.isEmpty(marketingDetail.getIsIn())) {
            if (marketingDetail.getIsIn().equals("1"))
                incomeLayout.setVisibility(View.VISIBLE);
            else
                incomeLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(marketingDetail.getImage())) ImageLoaderHelper.displayImageWithPlaceholder(marketingDetail.getImage(), logoImage, R.drawable.icon_shop_default2);
        if (!TextUtils.isEmpty(marketingDetail.getMerchantName())) cardNameText.setText(marketingDetail.getMerchantName());
        if (!TextUtils.isEmpty(marketingDetail.getCouponName())) cardTagText.setText(marketingDetail.getCouponName());
        if (!TextUtils.isEmpty(marketingDetail.getAttendNum())) joinNumText.setText(marketingDetail.getAttendNum());
        // Money values go through StringUtils.getAmout before display. The commission total and
        // the level amounts also pass that result through getAmoutForTwoZero2.
        if (!TextUtils.isEmpty(marketingDetail.getPayMoney())) grantText.setText(StringUtils.getAmout(marketingDetail.getPayMoney()));
        if (!TextUtils.isEmpty(marketingDetail.getPromoteNum())) shareNumText.setText(marketingDetail.getPromoteNum());
        if (!TextUtils.isEmpty(marketingDetail.getTotalDealNum())) consumptionNumText.setText(marketingDetail.getTotalDealNum());
        if (!TextUtils.isEmpty(marketingDetail.getTotalMoney())) commissionNumText.setText(StringUtils.getAmoutForTwoZero2(StringUtils.getAmout(marketingDetail.getTotalMoney())));

        // Each level name is written into both its rule row and its advance row, so the two tables
        // stay labelled alike.
        if (!TextUtils.isEmpty(marketingDetail.getLv1Name())) {
            ruleVip1Name.setText(marketingDetail.getLv1Name());
            advanceVip1Name.setText(marketingDetail.getLv1Name());
        }

        if (!TextUtils.isEmpty(marketingDetail.getLv2Name())) {
            ruleVip2Name.setText(marketingDetail.getLv2Name());
            advanceVip2Name.setText(marketingDetail.getLv2Name());
        }

        if (!TextUtils.isEmpty(marketingDetail.getLv3Name())) {
            ruleVip3Name.setText(marketingDetail.getLv3Name());
            advanceVip3Name.setText(marketingDetail.getLv3Name());
        }

        if (!TextUtils.isEmpty(marketingDetail.getLv4Name())) {
            ruleVip4Name.setText(marketingDetail.getLv4Name());
            advanceVip4Name.setText(marketingDetail.getLv4Name());
        }

        // Each formatted level amount gets the "元" suffix. A level with an empty amount keeps its
        // layout text.
        if (!TextUtils.isEmpty(marketingDetail.getLv1Money()))
            ruleVip1Value.setText(StringUtils.getAmoutForTwoZero2(StringUtils.getAmout(marketingDetail.getLv1Money())) + "元");
        if (!TextUtils.isEmpty(marketingDetail.getLv2Money()))
            ruleVip2Value.setText(StringUtils.getAmoutForTwoZero2(StringUtils.getAmout(marketingDetail.getLv2Money())) + "元");
        if (!TextUtils.isEmpty(marketingDetail.getLv3Money()))
            ruleVip3Value.setText(StringUtils.getAmoutForTwoZero2(StringUtils.getAmout(marketingDetail.getLv3Money())) + "元");
        if (!TextUtils.isEmpty(marketingDetail.getLv4Money()))
            ruleVip4Value.setText(StringUtils.getAmoutForTwoZero2(StringUtils.getAmout(marketingDetail.getLv4Money())) + "元");

        // Level 1's requirement is fixed text. Level n+1's requirement is built from LvnUpNum; for
        // example, Lv1UpNum "5" gives level 2 the text "累计推广至5人(含自身)消费".
        advanceVip1Value.setText("只要是微乐用户");
        if (!TextUtils.isEmpty(marketingDetail.getLv1UpNum()))
            advanceVip2Value.setText("累计推广至" + marketingDetail.getLv1UpNum() + "人(含自身)消费");
        if (!TextUtils.isEmpty(marketingDetail.getLv2UpNum()))
            advanceVip3Value.setText("累计推广至" + marketingDetail.getLv2UpNum() + "人(含自身)消费");
        if (!TextUtils.isEmpty(marketingDetail.getLv3UpNum()))
            advanceVip4Value.setText("累计推广至" + marketingDetail.getLv3UpNum() + "人(含自身)消费");

        // Any openState other than "1" greys out the share button and disables it. An empty
        // openState leaves the button enabled.
        if (!TextUtils.isEmpty(marketingDetail.getOpenState())) {
            if (!marketingDetail.getOpenState().equals("1")) {
                shareButton.setBackgroundColor(getResources().getColor(R.color.distance));
                shareButton.setEnabled(false);
            }
        }
    }

    /**
     * 请求数据
     */
    private void loadData() {
        // The value is passed unchanged to the request builder, even when the extra is absent and
        // it is null.
        marketingId = getIntent().getStringExtra("marketingId");

        // The loading view is shown before the request, and both load outcomes in messageHandler
        // close it.
        showLoadDataView();
        try {
            // Neither callback touches views. Success posts what=1 and every failure posts what=2
            // with a text, leaving all UI work to messageHandler.
            api.request(
                    ServiceUrl.getMarketingDetailUrl(),
                    ApiRequestBuilder.buildMarketingIdRequest(marketingId),
                    new HttpCallbacks.ResponseCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject temp = new JSONObject(result);
                                // The reply body goes through JSONReadUtils.JsonEnncryptToString,
                                // and the returned string is parsed again as JSON before
                                // MarketingDetail is built from it.
                                String data = JSONReadUtils.JsonEnncryptToString(temp);
                                LogUitl.SystemOut("活动详情" + data);
                                JSONObject _data = new JSONObject(data);
                                marketingDetail = new MarketingDetail(_data);

                                Message msg = new Message();
                                msg.what = 1;
                                messageHandler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = "获取失败";
                                messageHandler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            // ErrorMessageUtil builds the Message from the server text, "获取失败" and
                            // the code 2, so this path reaches the same handler branch as a parse
                            // error.
                            Message messages = ErrorMessageUtil.getErrorMessage(msg, "获取失败", 2);
                            messageHandler.sendMessage(messages);
                        }
                    });

        } catch (JSONException e) {
            // Only building the request can throw JSONException here. It is printed, and no
            // message is sent to the handler.
            e.printStackTrace();
        }
    }

    /**
     * Created as a field of the activity, so it handles messages on the main thread. The codes are
     * 1 for data loaded, 2 for load failed, 3 for share failed and 4 for share succeeded. Codes 3
     * and 4 arrive through OneKeyShareUtil, which is given this handler.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Both load outcomes close the loading view with LoadResponse.Success and then
                    // hide it. Only message 1 reveals the content and share button.
                    closedLoadDataView(LoadDataView.LoadResponse.Success);
                    loadDataView.setVisibility(View.GONE);
                    contentScroll.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.VISIBLE);
                    bindData();
                    break;
                case 2:
                    closedLoadDataView(LoadDataView.LoadResponse.Success);
                    loadDataView.setVisibility(View.GONE);
                    MyToast.showToast(ActiveDetail.this, String.valueOf(msg.obj));
                    break;
                case 3:
                    // A failed share makes the button clickable again and restores the red
                    // background. ctx is not declared in this class, and the toast is skipped when
                    // it is null.
                    shareButton.setClickable(true);
                    shareButton.setBackgroundResource(R.drawable.btn_red);
                    if (ctx != null) {
                        Toast.makeText(ctx, "分享失败", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 4:
                    if (ctx != null) {
                        Toast.makeText(ctx, "分享成功", Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    };

    /**
     * 显示登录框
     */
    private void showLoginDialog() {
        // The first call creates the dialog and attaches the login listener. Later calls only show
        // the existing dialog again if it is hidden.
        if (null != loginDialog) {
            if (!loginDialog.isShowing()) {
                loginDialog.show();
            }
        } else {
            loginDialog = new LoginCustomDialog(this);
            loginDialog.setListener(new LoginCustomDialog.onLoginResultListener() {
                @Override
                public void loginSucess() {
                    // After a login, sharing runs exactly as in the share-button branch. If the
                    // details never loaded, nothing happens.
                    if (null != marketingDetail) {
                        // The flag defaults to true, so a user who has never shared sees the hint
                        // first, and the share starts only when they tap its button.
                        if (SharePrefs.get(ActiveDetail.this, "IsFirstShareMarketing", true)) {
                            LinearLayout confirm_unipay_view = (LinearLayout) LayoutInflater.from(ActiveDetail.this).inflate(R.layout.boss_unipay_alert_havebtn, null);
                            // The dialog is shown first, and then its window content is replaced
                            // with the inflated layout. Because setCancelable is false, back does
                            // not cancel it; only the button closes it.
                            final Dialog dialog = new AlertDialog.Builder(ActiveDetail.this).create();
                            dialog.setCancelable(false);
                            dialog.show();
                            dialog.getWindow().setContentView(confirm_unipay_view);
                            Button btnCancel = (Button) confirm_unipay_view.findViewById(R.id.cancel);
                            Button btnOK = (Button) confirm_unipay_view.findViewById(R.id.confirmation);
                            // Only the cancel button is used, relabelled "知道了" as an
                            // acknowledgement; the confirm button and the second title line are
                            // hidden.
                            btnOK.setVisibility(View.GONE);
                            TextView title_cotent = (TextView) confirm_unipay_view.findViewById(R.id.tv_title_cotent);
                            TextView tv_title = (TextView) confirm_unipay_view.findViewById(R.id.tv_title);
                            title_cotent.setVisibility(View.GONE);
                            tv_title.setText("亲，分享成功后点击返回微乐，您的分享信息才会被记录哟");
                            btnCancel.setText("知道了");
                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    dialog.cancel();
                                    OneKeyShareUtil.onkeyShareMarketTicket(marketingDetail, marketingId, ctx, messageHandler);
                                }
                            });
                        } else {
                            OneKeyShareUtil.onkeyShareMarketTicket(marketingDetail, marketingId, ctx, messageHandler);
                        }
                        // The flag is cleared as soon as the hint or the share starts, not after
                        // the share ends, so the hint appears once even if sharing is never
                        // completed.
                        SharePrefs.set(ActiveDetail.this, "IsFirstShareMarketing", false);

                    }

                }

                // A failed login only leaves the dialog's own behaviour; nothing else happens
                // here.
                @Override
                public void loginFail() {
                }
            });
            loginDialog.show();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button://返回
                finish();
                break;

            case R.id.ll_mycommission://我的佣金
                // Opens the commission screen without checking for a login.
                Intent incomeIntent = new Intent(ActiveDetail.this, CommissionDetailActivity.class);
                startActivity(incomeIntent);
                break;

            case R.id.rl_card://详情
                // Passes the whole MarketingDetail object as an extra, so that type has to be
                // Serializable or Parcelable. Its coupon id and open state go along too, and type
                // and cardType are fixed at 1.
                Intent intent = new Intent(ActiveDetail.this, CardPack_TicketDetail.class);
                intent.putExtra("shareticket", marketingDetail.getOpenState());
                intent.putExtra("marketingDetail", marketingDetail);
                intent.putExtra("marketingId", marketingId);
                intent.putExtra("ticketId", marketingDetail.getCouponId());
                intent.putExtra("type", 1);
                intent.putExtra("cardType", 1);
                startActivity(intent);
                break;

            case R.id.btn_share://分享
                // A logged-in user shares directly, after the first-time hint. Anyone else gets
                // the login dialog, whose success listener repeats this same sequence.
                if (LoginUtil.hasLogin()) {
                    if (null != marketingDetail) {
                        if (SharePrefs.get(ActiveDetail.this, "IsFirstShareMarketing", true)) {
                            LinearLayout confirm_unipay_view = (LinearLayout) LayoutInflater.from(ActiveDetail.this).inflate(R.layout.boss_unipay_alert_havebtn, null);
                            final Dialog dialog = new AlertDialog.Builder(ActiveDetail.this).create();
                            dialog.setCancelable(false);
                            dialog.show();
                            dialog.getWindow().setContentView(confirm_unipay_view);
                            Button btnCancel = (Button) confirm_unipay_view.findViewById(R.id.cancel);
                            Button btnOK = (Button) confirm_unipay_view.findViewById(R.id.confirmation);
                            btnOK.setVisibility(View.GONE);
                            TextView title_cotent = (TextView) confirm_unipay_view.findViewById(R.id.tv_title_cotent);
                            TextView tv_title = (TextView) confirm_unipay_view.findViewById(R.id.tv_title);
                            title_cotent.setVisibility(View.GONE);
                            tv_title.setText("亲，分享成功后点击返回微乐，您的分享信息才会被记录哟");
                            btnCancel.setText("知道了");
                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.cancel();
                                    OneKeyShareUtil.onkeyShareMarketTicket(marketingDetail, marketingId, ctx, messageHandler);
                                }
                            });
                        } else {
                            OneKeyShareUtil.onkeyShareMarketTicket(marketingDetail, marketingId, ctx, messageHandler);
                        }
                        SharePrefs.set(ActiveDetail.this, "IsFirstShareMarketing", false);

                    }

                } else {
                    showLoginDialog();
                }
                break;
        }
    }

}
