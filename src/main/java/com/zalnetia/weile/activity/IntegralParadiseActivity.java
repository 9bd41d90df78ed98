/*
 * Hub screen for the user's score. Views are bound and listeners attached once in onCreate. Every
 * onResume reloads the score balance and the sign-in badge, so coming back from any screen opened
 * here shows fresh values. The balance request posts message 904 with the parsed user data, and
 * the handler writes the balance into the header text. Each row opens another screen, and all
 * except the description link and back button log a stats event first.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.UserBaseDataEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.stats.EventName;
import com.zalnetia.weile.stats.PageName;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.common.NoticeTool;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class IntegralParadiseActivity extends BaseActivity implements View.OnClickListener {

    private TextView integralText;
    private TextView descripText;
    private RelativeLayout signLayout;
    private RelativeLayout accountLayout;
    private RelativeLayout consumeLayout;
    private RelativeLayout buyLayout;
    private RelativeLayout drawLayout;
    private RelativeLayout integralLayout;
    private ImageButton backButton;
    private View signInAlert;

    /**
     * Only 904 is handled. The 905 sent when the request fails falls through to default, so the
     * balance keeps whatever text it last showed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 904:
                    UserBaseDataEntity data = (UserBaseDataEntity) msg.obj;
                    integralText.setText(data.getScoreBalance() + "");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
	 * 检查签到通知
	 */
	private void checkSignInNotice() {
		// findViewById returns null when the layout has no badge view, so the listener checks
		// before switching it between visible and gone.
		NoticeTool.hasSignInNotice(true, new NoticeTool.SignInNoticeListener() {
			@Override
			public void onSignInNotice(boolean isShow) {
				if (signInAlert != null) {
					signInAlert.setVisibility(isShow ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

    /**
     * Turns the reply into JSON through JSONReadUtils.JsonEnncryptToString, maps it to
     * UserBaseDataEntity and posts it as 904. A parse failure is only logged, so nothing on screen
     * changes.
     */
    private void loadScoreBalance() {
        try {
            HttpClient.send(ServiceUrl.getMyInformationQueryUrl(),
                    ApiRequestBuilder.buildEncryptedSessionRequest(), new HttpCallbacks.ResponseCallback() {
                        @Override
                        public void onFailure(int arg0, String arg1) {
                            handler.sendEmptyMessage(905);
                        }

                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jo = new JSONObject(response);
                                String userJson = JSONReadUtils.JsonEnncryptToString(jo);
                                UserBaseDataEntity data = MyGsonUitl.fromJson(
                                        new JSONObject(userJson).toString(), UserBaseDataEntity.class);
                                handler.sendMessage(handler.obtainMessage(904, data));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            // A JSONException while building the request is only logged, and no message is sent.
            e.printStackTrace();
        }
    }

    public void initViews() {
        backButton = (ImageButton) this.findViewById(R.id.btn_back);
        integralText = (TextView) this.findViewById(R.id.tv_integral);
        descripText = (TextView) this.findViewById(R.id.tv_descrip);
        signLayout = (RelativeLayout) this.findViewById(R.id.rl_sign);
        accountLayout = (RelativeLayout) this.findViewById(R.id.rl_account);
        consumeLayout = (RelativeLayout) this.findViewById(R.id.rl_consume);
        buyLayout = (RelativeLayout) this.findViewById(R.id.rl_buy);
        drawLayout = (RelativeLayout) this.findViewById(R.id.rl_draw);
        integralLayout = (RelativeLayout) this.findViewById(R.id.rl_integral);
        signInAlert = this.findViewById(R.id.isSignInTodayAlert);
    }

    /**
     * Eight views go to onClick, which tells them apart by view id.
     */
    public void setListeners() {
        signLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        consumeLayout.setOnClickListener(this);
        buyLayout.setOnClickListener(this);
        descripText.setOnClickListener(this);
        drawLayout.setOnClickListener(this);
        integralLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_descrip:
                intent = new Intent(this, IntegralDescripActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_sign:
                StatsManager.setEvent(EventName.SignIn);
                intent = new Intent(this, SignInActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_account:
                StatsManager.setEvent(EventName.IndividualCenter);
                IndividualCenter.start2(this);
                break;
            case R.id.rl_consume:
            	StatsManager.setEvent(EventName.TAB_CARD_PACK);
                intent = new Intent(this, MainTabActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainTabActivity
                // in the task, and the "tab" extra names the tab it should open.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("tab", "tab_cardpack");
                startActivity(intent);
                break;
            case R.id.rl_draw:
            	StatsManager.setEvent(EventName.DatyForLotteryActivity);
                intent = new Intent(this, DatyForLotteryActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_buy:
            	StatsManager.setEvent(EventName.SpecialHompPagerActivity);
                intent = new Intent(this, SpecialHompPagerActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_integral:
            	// This row logs the same event as rl_buy and also records a page view.
            	StatsManager.setEvent(EventName.SpecialHompPagerActivity);
            	StatsManager.trackPage(PageName.IntegralShopActivity);
                intent = new Intent(this, IntegralShopActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_paradise);
        initViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        // Both loads run without blocking on every resume, and their results arrive later through
        // callbacks.
        loadScoreBalance();
        checkSignInNotice();
        super.onResume();
    }
}
