/*
 * Shows one folder's pictures in a grid whose adapter adds picks to the shared
 * AlbumHelper.pickedPaths and reports back through selectHandler. The count on the ok button
 * follows that list.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ImageSelectAdapter;
import com.zalnetia.weile.entity.ImageItem;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.view.photoview.AlbumHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态选图: the pictures of one album folder ("imagelist"); picks go into AlbumHelper.pickedPaths (at most
 * 9 with those already chosen). "完成" returns to the send-trend screen, which compresses pickedPaths on
 * resume.
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener {

	private Button okButton;

	private Handler selectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 means the limit was hit and the pick was refused. Any other what only
			// refreshes the count, e.g. "完成(3)" with three paths picked.
			if (msg.what == 0) {
				MyToast.showToast(AlbumActivity.this, "最多选择9张图片");
			} else {
				okButton.setText("完成(" + AlbumHelper.pickedPaths.size() + ")");
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_select);
		List<ImageItem> images = (List<ImageItem>) getIntent().getSerializableExtra("imagelist");
		// Without the extra the grid is simply empty.
		if (images == null) {
			images = new ArrayList<ImageItem>();
		}
		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
		findViewById(R.id.back_button).setOnClickListener(this);
		((GridView) findViewById(R.id.album_grid)).setAdapter(new ImageSelectAdapter(this, images, selectHandler));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_button) {
			// Back drops every pick, including those made before this screen opened, and then
			// closes; ok closes and keeps them.
			AlbumHelper.pickedPaths.clear();
		}
		finish();
	}
}
