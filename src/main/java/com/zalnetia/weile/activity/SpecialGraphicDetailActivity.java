/*
 * Shows a list of image entries, passed as a serializable List<String> under "ImageContent", in a
 * ListView through GraphicDetailAdapter, and closes on the back button. initViews must run before
 * loadImages, which sets the adapter on imageList.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.GraphicDetailAdapter;

import java.util.List;

public class SpecialGraphicDetailActivity extends BaseActivity implements View.OnClickListener {
	private ListView imageList;
	private ImageButton backButton;
	private GraphicDetailAdapter adapter;
	private List<String> imageContents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_craphic_detail);
		initViews();
		loadImages();
	}

	private void initViews() {
		imageList = (ListView) findViewById(R.id.mlv_graphic);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
	}

	private void loadImages() {
		// Unchecked cast; a missing extra gives null, which is handed to the adapter as is.
		imageContents = (List<String>) getIntent().getSerializableExtra("ImageContent");
		adapter = new GraphicDetailAdapter(this, imageContents, "1");
		imageList.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
}
