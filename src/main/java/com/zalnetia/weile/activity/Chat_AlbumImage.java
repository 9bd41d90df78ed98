package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ImageSelectAdapter;
import com.zalnetia.weile.entity.ImageItem;
import com.zalnetia.weile.view.photoview.AlbumHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天选图: the pictures of one album folder ("imagelist"); picks go into AlbumHelper.pickedPaths and the
 * adapter reports them through onImageSelected() / onImageDeselected(). 发送 leaves them there for
 * the chat, which uploads pickedPaths as it shows again; leaving without 发送 drops them.
 */
public class Chat_AlbumImage extends BaseActivity implements View.OnClickListener {

	private Button sendButton;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_select);
		AlbumHelper.pickedPaths.clear();
		List<ImageItem> images = (List<ImageItem>) getIntent().getSerializableExtra("imagelist");
		if (images == null) {
			images = new ArrayList<ImageItem>();
		}
		sendButton = (Button) findViewById(R.id.btn_ok);
		sendButton.setOnClickListener(this);
		findViewById(R.id.back_button).setOnClickListener(this);
		((GridView) findViewById(R.id.album_grid)).setAdapter(new ImageSelectAdapter(this, images));
		showCount();
	}

	/** 选中了一张 */
	public void onImageSelected() {
		showCount();
	}

	/** 取消了一张 */
	public void onImageDeselected() {
		showCount();
	}

	private void showCount() {
		sendButton.setText("发送(" + AlbumHelper.pickedPaths.size() + ")");
		sendButton.setEnabled(AlbumHelper.pickedPaths.size() > 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_button) {
			AlbumHelper.pickedPaths.clear();
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		AlbumHelper.pickedPaths.clear();
		super.onBackPressed();
	}
}
