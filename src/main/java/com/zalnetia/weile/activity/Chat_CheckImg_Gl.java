/*
 * Shows the serialized image list in a grid through an inline adapter and hands the tapped index
 * back with setResult. The back button finishes without setting a result, so the caller gets
 * Android's default canceled result instead of code 1.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ChatImageAdapter;
import com.zalnetia.weile.entity.ChatImageEntity;

import java.util.ArrayList;

/**
 * 聊天图片: all pictures of the chat ("imagelist") in a grid; picking one returns to the viewer
 * (result code 1) with its index in "mPosition".
 */
public class Chat_CheckImg_Gl extends BaseActivity {

	private ArrayList<ChatImageEntity> images;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_checkimg_gl);
		// A missing extra becomes an empty list, so the adapter's count and lookups never touch
		// null.
		images = (ArrayList<ChatImageEntity>) getIntent().getSerializableExtra("imagelist");
		if (images == null) {
			images = new ArrayList<ChatImageEntity>();
		}
		GridView grid = (GridView) findViewById(R.id.chat_image_grid);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Object getItem(int position) {
				return images.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The row id is simply the position.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused only when it is an ImageView; otherwise a new one is
				// made. ChatImageAdapter.showImage then fills it from the entry at this position.
				ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(Chat_CheckImg_Gl.this);
				ChatImageAdapter.showImage(image, images.get(position));
				return image;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The grid position is the index into images, so the caller can look the picture
				// up in the same list it passed in.
				data.putExtra("mPosition", position);
				setResult(1, data);
				finish();
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
