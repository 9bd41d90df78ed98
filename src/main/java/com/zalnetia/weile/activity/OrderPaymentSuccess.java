/*
 * Shows the outcome of a payment. It reads a JSON string carried in the launching intent's type
 * field and picks an icon and message from its "result" code; a weixingPay extra of "0" forces the
 * success display. Both the confirm button and the back key return result code 2 and mark the
 * order list pages for refresh when SpecialOrderListActivity is in the foreground.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.fragment.OrderListFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付成功页面
 */

public class OrderPaymentSuccess extends BaseActivity {

    private TextView resultText;
    private Button confirmButton;
    private ImageView resultImage;
    /**
     * Value 2 is the result code that OrderPayment's onActivityResult checks before closing
     * itself.
     */
    private final int successResultCode = 2;
    private String payInfoJson;

    /**
     * 绑定控件
     **/
    private void bindViews() {
        resultText = (TextView) findViewById(R.id.tv_pay_cotent);
        confirmButton = (Button) findViewById(R.id.order_success);
        resultImage = (ImageView) findViewById(R.id.iv_order_img);
    }


    /**
     * 设置支付结果
     */
    private void showResult() {
        // The payment screen stores the JSON in the intent's type field rather than in an extra.
        payInfoJson = getIntent().getType();
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(successResultCode);
                finish();
                refreshOrderList();
            }
        });

        try {
            if (!TextUtils.isEmpty(payInfoJson)) {
                JSONObject json = new JSONObject(payInfoJson);
                if (!json.isNull("result")) {
                    String result = json.getString("result");
                    // Codes −1, 0, 1 and 2 are mapped, and code 1 displays the sender's own "info"
                    // text. Any other code leaves the layout's default image and text.
                    switch (Integer.parseInt(result)) {
                        case -1:
                            resultImage.setBackgroundResource(R.drawable.list_load_notice_normal);
                            resultText.setText("数据库错误");
                            break;
                        case 0:
                            resultImage.setBackgroundResource(R.drawable.pic_face_smile);
                            resultText.setText("支付成功");
                            break;
                        case 1:
                            resultImage.setBackgroundResource(R.drawable.list_load_notice_normal);
                            resultText.setText(json.getString("info"));
                            break;
                        case 2:
                            resultImage.setBackgroundResource(R.drawable.list_load_notice_normal);
                            resultText.setText("库存不足");
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Checked after the JSON so that a WeChat success overrides whatever the JSON set.
        if ("0".equals(getIntent().getStringExtra("weixingPay"))) {
            resultImage.setBackgroundResource(R.drawable.pic_face_smile);
            resultText.setText("支付成功");
        }

    }

    public void refreshOrderList() {
        // The refresh flags are static on OrderListFragment and are set only while the list
        // activity is in the foreground.
        if (SpecialOrderListActivity.isForeground) {
            OrderListFragment.refreshAll = true;
            OrderListFragment.refreshPendingPay = true;
            OrderListFragment.refreshUponReceipt = true;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay_success);
        bindViews();
        showResult();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the result and refresh flags, then lets super handle the back press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(successResultCode);
            refreshOrderList();
        }
        return super.onKeyDown(keyCode, event);
    }
}
