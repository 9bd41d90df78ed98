package com.zalnetia.weile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;

public class CaptureResultActivity extends BaseActivity {
    private String resultText;
    private ImageView qrImageView;
    private TextView resultTextView;
    private Bitmap scanBitmap;
    private Button openUrlButton;
    private ImageButton backButton;
    /**
     * Set only for the merchant-details prefix, and read by the button's click listener.
     */
    private boolean isMerchantUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_result);
        byte[] bytes = getIntent().getByteArrayExtra("bitmap");
        resultText = getIntent().getStringExtra("result");
        qrImageView = (ImageView)findViewById(R.id.iv_twodimensionode);
        resultTextView = (TextView) findViewById(R.id.tv_result);
        openUrlButton = (Button)findViewById(R.id.btn_openUrl);
        // The image is optional; missing or empty bytes leave the image view unset.
        if (bytes != null && bytes.length > 0) {
            scanBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            qrImageView.setImageBitmap(scanBitmap);
        }

        if (!TextUtils.isEmpty(resultText)) {
            resultTextView.setText(resultText);
            if (resultText.startsWith("http://")) {
                if (resultText.startsWith("http://i.merchant.example/views/leshangs/details.html?channel=1&")) {
                    openUrlButton.setText(R.string.twodimensioncode_to_merchantDetail);
                    isMerchantUrl = true;
                }
                openUrlButton.setVisibility(View.VISIBLE);
                openUrlButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isMerchantUrl) {
                            // Takes everything after "merchantId=" up to the end:
                            // "...&merchantId=42" yields "42".
                            String id = resultText.substring(resultText.indexOf("merchantId=") + "merchantId=".length(),
                                    resultText.length());
                            Intent intent = new Intent(ctx, LeShopDetailActivity.class);
                            intent.putExtra("merchantId", id);
                            startActivity(intent);
                        } else {
                            Uri uri = Uri.parse(resultText);
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                    }
                });
            }else {
                openUrlButton.setVisibility(View.GONE);
            }
        }else {
            openUrlButton.setVisibility(View.GONE);
        }

        backButton = (ImageButton)findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
