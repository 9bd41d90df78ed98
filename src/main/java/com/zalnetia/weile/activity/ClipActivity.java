/*
 * Decodes the given image and shows it. OK crops a centred, full-width band, writes it as JPEG to
 * the shared crop path and returns RESULT_CLIPPED. The back button, or a failed save, finishes
 * without that result.
 */
package com.zalnetia.weile.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.utils.MyToast;

import java.io.FileOutputStream;

/**
 * 裁剪背景图: shows the picture at "extra_key_image_path"; OK cuts the middle band (half as high
 * as wide, the cover's shape) into FriendCircle_Find_Trend.cropImagePath and finishes with
 * result code 22, which the callers take as "crop done".
 */
public class ClipActivity extends BaseActivity implements View.OnClickListener {

	public static final int RESULT_CLIPPED = 22;

	private Bitmap source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		String path = getIntent().getStringExtra("extra_key_image_path");
		source = path == null ? null : BitmapFactory.decodeFile(path);
		// This covers both a missing path and a file BitmapFactory cannot decode. The screen
		// closes at once, so onClick is not meant to see a null source.
		if (source == null) {
			MyToast.showToast(this, "图片读取失败");
			finish();
			return;
		}
		((ImageView) findViewById(R.id.iv_clip)).setImageBitmap(source);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			int width = source.getWidth();
			// Example: a 1000x800 picture gives height min(800, 500) = 500 and top offset
			// (800-500)/2 = 150. A 1000x300 picture keeps all 300 rows at offset 0. max(1, …)
			// keeps the height at 1 for a picture only 1 pixel wide.
			int height = Math.min(source.getHeight(), Math.max(1, width / 2));
			Bitmap clipped = Bitmap.createBitmap(source, 0, (source.getHeight() - height) / 2, width, height);
			try {
				FileOutputStream out = new FileOutputStream(FriendCircle_Find_Trend.cropImagePath);
				clipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				// The result is set only after the file is written and closed. An exception skips
				// it, so callers do not take a failed save as a finished crop.
				setResult(RESULT_CLIPPED);
			} catch (Exception e) {
				e.printStackTrace();
				MyToast.showToast(this, "图片保存失败");
			}
		}
		finish();
	}
}
