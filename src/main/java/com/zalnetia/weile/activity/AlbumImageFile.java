/*
 * Shows the device's image folders in a grid, loaded through AlbumHelper. Tapping a folder passes
 * that folder's imageList on and then finishes. A "chat" or "discussion" tag in the launching
 * intent sends the list to Chat_AlbumImage with the same tag, and no tag sends it to
 * AlbumActivity. The screen sits in FriendCircle_Find_Trend_MyTrend__SendTrend.activityStack from
 * onCreate until onDestroy.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ImageBucketAdapter;
import com.zalnetia.weile.entity.ImageBucket;
import com.zalnetia.weile.utils.FileUtils;
import com.zalnetia.weile.view.photoview.AlbumHelper;

import java.io.Serializable;
import java.util.List;

/**
 * 系统相册
 *
 */
public class AlbumImageFile extends BaseActivity{
	
	ImageButton backButton;
	
	// 图片gridview
	GridView fileGridView;
	// 适配器
	ImageBucketAdapter imageBucketAdapter;
	//获得图片
	AlbumHelper albumHelper;
	//文件夹集合
	List<ImageBucket> imageBuckets;
	
	 public static  Bitmap previewBitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_image_file);
		albumHelper = AlbumHelper.getHelper();
		// init must run before initViews, which reads the folder list from the helper.
		albumHelper.init(getApplicationContext());
		//加入管理
		FriendCircle_Find_Trend_MyTrend__SendTrend.activityStack.add(AlbumImageFile.this);
		initViews();
	}
	
	private void initViews() {
		fileGridView = (GridView) findViewById(R.id.fileGridView);
		backButton = (ImageButton) findViewById(R.id.back_button);
		imageBuckets = albumHelper.getImagesBucketList(false);
		imageBucketAdapter = new ImageBucketAdapter(this, imageBuckets);
		fileGridView.setAdapter(imageBucketAdapter);
		fileGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long arg3) {
				
				// A non-empty tag other than "chat" or "discussion" starts no screen, but the
				// screen still finishes below.
				if(!TextUtils.isEmpty(getIntent().getStringExtra("tag"))){
				 if(getIntent().getStringExtra("tag").equals("chat")){
					 Intent intent = new Intent(AlbumImageFile.this,Chat_AlbumImage.class);
					 // The folder's image list is put in the intent as a Serializable, so the list
					 // object must be serializable or the cast fails.
					 intent.putExtra("imagelist", (Serializable)imageBuckets.get(position).imageList);
					 intent.putExtra("tag", "chat");
					 startActivityForResult(intent, 1);
				 }else if(getIntent().getStringExtra("tag").equals("discussion")){
					 Intent intent = new Intent(AlbumImageFile.this,Chat_AlbumImage.class);
					 intent.putExtra("imagelist", (Serializable)imageBuckets.get(position).imageList);
					 intent.putExtra("tag", "discussion");
					 startActivityForResult(intent, 1);
				 }
				}else{
					Intent intent = new Intent(AlbumImageFile.this,AlbumActivity.class);
					intent.putExtra("imagelist", (Serializable)imageBuckets.get(position).imageList);
					startActivity(intent);
				};
				// Finishing in every branch means this folder grid never stays behind the image
				// screen it opened.
				AlbumImageFile.this.finish();
				
			}
		});
		// Back closes the screen, then runs FileUtils.deleteDir() and clears AlbumHelper.pickedPaths.
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlbumImageFile.this.finish();
				FileUtils.deleteDir();
				AlbumHelper.pickedPaths.clear();		
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Removing before super.onDestroy keeps the shared stack from holding a destroyed screen.
		FriendCircle_Find_Trend_MyTrend__SendTrend.activityStack.remove(this);
		super.onDestroy();
	}
}
