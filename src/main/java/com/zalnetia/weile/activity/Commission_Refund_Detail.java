/*
 * Loads one commission consumption record for the moneyId passed in the intent and fills a detail
 * screen with it. onCreate looks up the views, and then requestDetail checks the network and sends
 * the request. The network callbacks parse the reply into refundEntity and report the outcome to
 * messageHandler only as a message code. messageHandler closes the loading view with the matching
 * state and, on success, calls bindData, which copies the entity's names, state, times, amount and
 * levels onto the views.
 */
package com.zalnetia.weile.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.CommissionRefundEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.CircleImageView;
import com.zalnetia.weile.view.LoadDataView;

import org.json.JSONException;
import org.json.JSONObject;

public class Commission_Refund_Detail extends BaseActivity {
    /**
     * Loading overlay. While it is showing, errors close it with a result state; once it is gone,
     * errors are shown as toasts instead.
     */
    private LoadDataView loadDataView;
    /**
     * Read from the intent extra "moneyId". It is null if the caller passed none, and it is sent
     * to the request builder as is.
     */
    private String moneyId;

    private TextView tvName, tvContent, tvStatus, tvShareName, tvShareTime, tvGetName, tvGetTime, tvPayTime,
            tvPrice, tvPriceTitle, tvPriceUn;

    private CircleImageView userAvatar;

    private ImageView imgStatus,imgShare,imgGet;

    private RelativeLayout rlIsUp;

    /**
     * Written by the success callback and read by bindData; it stays null until a reply has been
     * mapped.
     */
    private CommissionRefundEntity refundEntity;

    /**
     * Created with the activity, so it runs on the main thread whatever thread the callbacks use.
     * The network code only posts codes here: 2 for no network, 3 for a parsed reply and 6 for any
     * failure. All view work happens in this handler.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // 无网络
                    if (loadDataView.isShow()) {
                        loadDataView.closed(LoadDataView.LoadResponse.NoNetWork);
                    } else {
                        MyToast.showToast(Commission_Refund_Detail.this, "网络未连接");
                    }
                    break;
                case 3:
                    // The loading view is closed before binding, and bindData runs only for code
                    // 3.
                    loadDataView.closed(LoadDataView.LoadResponse.Success);
                    bindData();
                    break;

                case 6:
                    if (loadDataView.isShow()) {
                        loadDataView.closed(LoadDataView.LoadResponse.Fail);
                    } else {
                        MyToast.showToast(Commission_Refund_Detail.this, "未知错误");
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycommission_refund_detail);

        moneyId = getIntent().getStringExtra("moneyId");

        initViews();
        // Comes after initViews because every result path of the request ends in messageHandler,
        // which uses loadDataView.
        requestDetail();
    }

    private void requestDetail() {
        try {
            // Without a network no request is made, and code 2 goes to the handler straight away.
            if (!TelephoneUtil.isNetworkAvailable(this)) {
                messageHandler.sendEmptyMessage(2);
            } else {
                HttpClient.request(ServiceUrl.getMoneyDetailUrl(), ApiRequestBuilder.buildElectronicTicketRechargeMoneyRequest(moneyId),new HttpCallbacks.ResponseCallback() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        messageHandler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            // The reply is parsed as a JSON object and passed through
                            // JSONReadUtils.JsonEnncryptToString. The resulting string is what
                            // Gson maps onto CommissionRefundEntity.
                            JSONObject json = new JSONObject(response);
                            String content = JSONReadUtils.JsonEnncryptToString(json);
                            refundEntity = MyGsonUitl.fromJson(content, CommissionRefundEntity.class);
                            // Sent only after refundEntity has been assigned, so bindData reads
                            // this reply's result.
                            messageHandler.sendEmptyMessage(3);

                        } catch (JSONException e) {
                            // Parse and mapping failures end as code 6, the same as an HTTP
                            // failure, so the screen shows one failure state for all of them.
                            messageHandler.sendEmptyMessage(6);
                        } catch (Exception e) {
                            e.printStackTrace();
                            messageHandler.sendEmptyMessage(6);
                        }
                    }
                });
            }
        } catch (JSONException e1) {
            // Only building or sending the request can throw here. This path prints the trace and
            // sends no message to the handler.
            e1.printStackTrace();
        }
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title_text)).setText("消费详情");
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadDataView = (LoadDataView) findViewById(R.id.loadDataView);

        tvName = (TextView) findViewById(R.id.tv_name);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvShareName = (TextView) findViewById(R.id.tv_share_name);
        tvShareTime = (TextView) findViewById(R.id.tv_share_time);
        tvGetName = (TextView) findViewById(R.id.tv_get_name);
        tvGetTime = (TextView) findViewById(R.id.tv_get_time);
        tvPayTime = (TextView) findViewById(R.id.tv_pay_time);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvPriceTitle = (TextView) findViewById(R.id.tv_price_title);
        tvPriceUn = (TextView) findViewById(R.id.tv_price_un);

        userAvatar = (CircleImageView) findViewById(R.id.user_avatar);

        imgStatus = (ImageView) findViewById(R.id.img_status);
        imgShare = (ImageView) findViewById(R.id.img_share);
        imgGet = (ImageView) findViewById(R.id.img_get);

        rlIsUp = (RelativeLayout) findViewById(R.id.rl_isup);

    }

    private void bindData() {

        try {
            // With a null entity nothing is bound and the views keep their layout contents.
            if (refundEntity != null) {
                tvName.setText(refundEntity.getMerchantName());
                tvContent.setText(refundEntity.getMarketingName());

                // Only states 0 and 1 are mapped; any other value leaves the status text and icon
                // as they are.
                switch (refundEntity.getState()) {
                    case 0:
                        tvStatus.setText("未消费");
                        imgStatus.setBackgroundResource(R.drawable.icon_marketing_mymoney_detail_stop);
                        break;

                    case 1:
                        tvStatus.setText("已消费");
                        imgStatus.setBackgroundResource(R.drawable.icon_marketing_mymoney_detail_done);
                        break;
                }

                ImageLoaderHelper.displayImageWithPlaceholder(refundEntity.getImage(), userAvatar, R.drawable.default_avatar);

                //分享人
                tvShareName.setText(refundEntity.getShareMemberName());
                // A non-numeric shareTime throws NumberFormatException, which jumps to the catch
                // below. The fields after this one then stay unbound.
                if (refundEntity.getShareTime() != null && !"".equals(refundEntity.getShareTime())) {
                    tvShareTime.setText(DateUtil.getDate4Long(Long.valueOf(refundEntity.getShareTime()).longValue(), null));
                } else {
                    tvShareTime.setText("无");
                }

                //获得人
                tvGetName.setText(refundEntity.getMemberName());

                // Unlike shareTime, only null is checked here, so an empty addTime also ends in
                // the catch below.
                if (refundEntity.getAddTime() != null){
                    tvGetTime.setText(DateUtil.getDate4Long(Long.valueOf(refundEntity.getAddTime()).longValue(), null));
                } else {
                    tvGetTime.setText("无");
                }

                // useTime also decides the price color below. A null value shows "无" here and dims
                // the price.
                if (refundEntity.getUseTime() != null){
                    tvPayTime.setText(DateUtil.getDate4Long(Long.valueOf(refundEntity.getUseTime()).longValue(), null));
                } else {
                    tvPayTime.setText("无");
                }

                // The price uses the darker gray only when the amount is nonzero and a use time
                // exists. For example, money 0 or a null useTime both fall to lightgray.
                if (refundEntity.getMoney() != 0 && refundEntity.getUseTime() != null){
                    tvPriceUn.setTextColor(getResources().getColor(R.color.gray));
                    tvPriceTitle.setTextColor(getResources().getColor(R.color.gray));
                    tvPrice.setTextColor(getResources().getColor(R.color.gray));
                }else {
                    tvPriceUn.setTextColor(getResources().getColor(R.color.lightgray));
                    tvPriceTitle.setTextColor(getResources().getColor(R.color.lightgray));
                    tvPrice.setTextColor(getResources().getColor(R.color.lightgray));
                }

                //佣金
                tvPrice.setText(StringUtils.getAmoutForTwoZero2(StringUtils.getAmout(String.valueOf(refundEntity.getMoney()))));

                // isUp 0 hides the row and 1 shows it; any other value keeps its current
                // visibility.
                switch (refundEntity.getIsUp()){
                    case 0:
                        rlIsUp .setVisibility(View.GONE);
                        break;
                    case 1:
                        rlIsUp .setVisibility(View.VISIBLE);
                        break;
                }

                //分享人等级图标：1 普通 2 铜 3 银 4 金，其余隐藏
                switch (refundEntity.getShareLevel()){
                    case 1:
                        // Each level decodes a fresh bitmap from its drawable before the icon is
                        // made visible.
                        imgShare.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.icon_marketing_weike_normasmall));
                        imgShare.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        imgShare.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.icon_marketing_weike_bronzesmall));
                        imgShare.setVisibility(View.VISIBLE);
                        break;


                    case 3:
                        imgShare.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.icon_marketing_weike_silversmall));
                        imgShare.setVisibility(View.VISIBLE);
                        break;

                    case 4:
                        imgShare.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.icon_marketing_weike_goldsmall));
                        imgShare.setVisibility(View.VISIBLE);
                        break;

                    default:
                        imgShare.setVisibility(View.GONE);
                        break;
                }


            }
        } catch (Exception ex) {
            // Views set before the throw keep their values, and the user sees a data error toast.
            ex.printStackTrace();
            MyToast.showToast(this, "数据异常");
        }
    }
}
