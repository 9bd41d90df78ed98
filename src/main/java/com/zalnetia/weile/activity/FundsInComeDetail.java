/*
 * Shows one income or expense record. The id and type come from the intent extras "incomeId" and
 * "type". loadDetail sends the request and posts a numbered message to handler. Code 1 means the
 * record was parsed, code 2 means the response could not be read or its data was not a string, and
 * code 3 means the request failed. handler's switch then either fills the text views through
 * showDetail or shows a toast.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.InComeListDetailEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.JSONReadUtils;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class FundsInComeDetail extends BaseActivity implements View.OnClickListener {
    private String incomeId;
    private int incomeType;
    private TextView flowIdText;
    private TextView typeText;
    private TextView amountText;
    private TextView payWayText;
    private TextView dateText;
    private TextView balanceText;
    private ImageButton backButton;
    private Handler handler;
    private InComeListDetailEntity incomeDetail;

    private void initViews() {
        flowIdText = (TextView) findViewById(R.id.tv_flowid);
        typeText = (TextView) findViewById(R.id.tv_type);
        amountText = (TextView) findViewById(R.id.tv_amount);
        payWayText = (TextView) findViewById(R.id.tv_payWay);
        dateText = (TextView) findViewById(R.id.tv_date);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        backButton = (ImageButton) findViewById(R.id.back_button);

        backButton.setOnClickListener(this);
    }

    private void showDetail() {
        // The amount string is parsed, multiplied by 0.001 and shown with three decimals. For
        // example, "12345" becomes "12.345".
        String amountStr = new DecimalFormat("#0.000").format(Double
                .parseDouble(incomeDetail.getAmount()) * 0.001);
        flowIdText.setText(incomeDetail.getFlowid());
        // Only types 1 and 2 get a label; any other value leaves the type text as it is.
        if (incomeDetail.getType() == 1) {
            typeText.setText("收入");
        } else if (incomeDetail.getType() == 2) {
            typeText.setText("支出");
        }
        amountText.setText(amountStr);
        // Appending "" turns payWay into a string for setText.
        payWayText.setText(incomeDetail.getPayWay() + "");
        dateText.setText(incomeDetail.getDate());
        balanceText.setText(incomeDetail.getBalance());
    }

    private void loadDetail() {
        try {
            HttpClient.request(ServiceUrl.getIncomeDetailUrl(),
                    ApiRequestBuilder.buildIncomeRequest(incomeType, incomeId),
                    new HttpCallbacks.ResponseCallback() {

                        @Override
                        public void onFailure(int errorCode, String response) {
                            handler.sendEmptyMessage(3);
                        }

                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // Only a string data field is passed through JSONReadUtils and
                                // parsed again into the entity. Any other data type is reported as
                                // code 2.
                                if (json.get("data") instanceof String) {
                                    String jstr = JSONReadUtils
                                            .JsonEnncryptToString(json);
                                    json = new JSONObject(jstr);
                                    incomeDetail = new InComeListDetailEntity(
                                            json);
                                    handler.sendEmptyMessage(1);
                                } else {
                                    handler.sendEmptyMessage(2);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(2);
                            }
                        }
                    });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.funds_income_detail);
        incomeId = getIntent().getStringExtra("incomeId");
        incomeType = getIntent().getIntExtra("type", 0);
        // A missing id or a type of 0, the default, shows a toast and stops before any view is
        // bound or any request is sent.
        if (incomeId == null || incomeType == 0) {
            Toast.makeText(this, "收支ID出错", Toast.LENGTH_SHORT).show();
            return;
        }
        initViews();
        loadDetail();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Dispatches the codes that loadDetail's callbacks post.
                switch (msg.what) {
                    case 1:
                        showDetail();
                        break;
                    case 2:
                        Toast.makeText(FundsInComeDetail.this, "解析出错", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 3:
                        Toast.makeText(FundsInComeDetail.this, "连接过程出错", Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            }
        };
    }
}
