/*
 * Shows a card code full-screen, either as a square QR image or as an upright barcode, depending
 * on the "type" extra. onCreate builds the bitmap from the "encode_text" extra through the code
 * utilities and switches which image and caption views are visible. It fills the caption from
 * "barCodeKey" when that extra is non-empty. Tapping the root layout closes the screen with no
 * transition animation.
 */
package com.zalnetia.weile.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.utils.OneCodeUtil;
import com.zalnetia.weile.utils.TwoDimensionCodeFactory;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.RotateTextView;

public class CardCodeActivity extends Activity {

    private ImageView qrCodeView;
    private ImageView barCodeView;
    private RotateTextView barCodeKeyView;

    /**
     * Rotates the bitmap about its centre and reads where the source origin lands; matrix indices
     * 2 and 5 are its x and y translation. It then shifts the result so that for 90 degrees the
     * origin sits at (height, 0). Example: an 800x300 source rotated about (400,150) puts the
     * origin at (550,-250). A post-translate of (-250,250) moves it to (300,0), so the image fills
     * the 300x800 canvas. The canvas is always as wide as the source is tall, and as tall as the
     * source is wide.
     */
    Bitmap rotateBitmap(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, ((float) source.getWidth()) / 2.0f, ((float) source.getHeight()) / 2.0f);
        float[] mValues = new float[9];
        matrix.getValues(mValues);
        float targetX = 0.0f;
        float targetY = 0.0f;
        if (angle == 90) {
            targetX = (float) source.getHeight();
            targetY = 0.0f;
        } else {
            targetY = (float) source.getWidth();
            targetX = (float) source.getHeight();
        }
        matrix.postTranslate(targetX - mValues[2], targetY - mValues[5]);
        Bitmap canvasBitmap = Bitmap.createBitmap(source.getHeight(), source.getWidth(), Bitmap.Config.ARGB_8888);
        new Canvas(canvasBitmap).drawBitmap(source, matrix, new Paint());
        return canvasBitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardpack_bigtwodimensioncode_dialog);
        qrCodeView = (ImageView) findViewById(R.id.iv_bigqrcode);
        barCodeView = (ImageView) findViewById(R.id.iv_bigbarcode);
        barCodeKeyView = (RotateTextView) findViewById(R.id.tv_barCodeKey);
        String target = getIntent().getStringExtra("type");
        Bitmap bitmap;
        // Only the exact string "0" selects the QR code; any other value shows the barcode.
        if (target.equals("0")) {
            qrCodeView.setVisibility(View.VISIBLE);
            barCodeView.setVisibility(View.GONE);
            barCodeKeyView.setVisibility(View.GONE);
            bitmap = TwoDimensionCodeFactory.createDimensionCode(getIntent().getStringExtra("encode_text") + "  ", ScreenUtil.dip2px(350.0f), ScreenUtil.dip2px(350.0f));
            qrCodeView.setImageBitmap(bitmap);
        } else {
            qrCodeView.setVisibility(View.GONE);
            barCodeView.setVisibility(View.VISIBLE);
            barCodeKeyView.setVisibility(View.VISIBLE);
            bitmap = OneCodeUtil.createOneCode(getIntent().getStringExtra("encode_text"), 800,300, this);
            bitmap = rotateBitmap(bitmap, 90);
            barCodeView.setImageBitmap(bitmap);
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("barCodeKey"))) {
            barCodeKeyView.setText(getIntent().getStringExtra("barCodeKey"));
        }
        findViewById(R.id.main).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }
}
