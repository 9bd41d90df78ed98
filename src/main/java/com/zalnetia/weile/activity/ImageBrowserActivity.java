/*
 * Full-screen image viewer that pages through a list of images and can save the current one to the
 * gallery. onCreate finds the views and attaches listeners. loadImages then reads image_type and
 * the image list or single path from the intent and sets up the pager adapter; the type decides
 * whether the download button and page counter show. Tapping an image or the bottom area closes
 * the screen. The download button runs downloadRunnable on a new thread, which fetches the bitmap,
 * saves it through MediaStore and reports to the handler, which closes the progress dialog and
 * shows a toast.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.PhotoPagerAdapter;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.view.PhotoTextView;
import com.zalnetia.weile.view.ScrollViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageBrowserActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {

	private ScrollViewPager pager;
	private PhotoTextView pageText;
	private ImageView downloadButton;

	private PhotoPagerAdapter adapter;
	
	/**
	 * Image sources for the pager; the download reads the current entry from this list.
	 */
	private ArrayList<String> images;

	private View bottomLayout;

	/**
	 * Current page index, first taken from the intent and then set by onPageSelected; the counter
	 * and the download both use it modulo imageCount.
	 */
	private int position;

	/**
	 * Set to this activity in onCreate; scanFile passes it to the media scanner.
	 */
	private Context context;
	private String imageType;
	private int imageCount;
	
	/**
	 * 初始化界面控件
	 */
	private void initViews() {
		pager = (ScrollViewPager) findViewById(R.id.imagebrowser_svp_pager);
		pageText = (PhotoTextView) findViewById(R.id.imagebrowser_ptv_page);
		downloadButton = (ImageView) findViewById(R.id.imagebrowser_iv_download);
		bottomLayout = findViewById(R.id.layout_bottom);
	}

	private void initListeners(){
		pager.setOnPageChangeListener(this);
		downloadButton.setOnClickListener(this);
		bottomLayout.setOnClickListener(this);
	}
	
	/**
	 * 根据图片类型加载图片
	 */
	private void loadImages() {
		// Album, chat album, query, default and local types read an image list and a start
		// position, while the photo type shows one path.
		imageType = getIntent().getStringExtra("image_type");
		if("image_album".equals(imageType) || "image_chatalbum".equals(imageType)){
			//图片下载
			downloadButton.setVisibility(View.VISIBLE);
			
			position = getIntent().getIntExtra("position", 0);
			images = getIntent().getStringArrayListExtra("images");
			imageCount = images.size();
			// A start position past the end moves to the last image: position 7 with 5 images
			// becomes 4.
			if (position > imageCount) {
				position = imageCount - 1;
			}
			if(imageCount >= 1){
				// The counter is one-based: position 2 of 5 reads 3/5.
				pageText.setText(position % imageCount + 1 + "/" + imageCount);

				adapter = new PhotoPagerAdapter(this,images, imageType);
				
				pager.setAdapter(adapter);
				
				pager.setCurrentItem(position, false);
				// Swipe-back is allowed only at an index that is a multiple of imageCount, which
				// for an in-range index is the first image.
				setSwipeBackEnable(position % imageCount == 0);
			}
		}else if("image_photo".equals(imageType)){
			//图片下载
			downloadButton.setVisibility(View.VISIBLE);
			String path = getIntent().getStringExtra("path");
			List<String> paths = new ArrayList<String>();
			paths.add(path);
			// images also holds the single path, so a download reads it at index 0 with imageCount
			// 1.
			images = new ArrayList<String>(paths);
			imageCount = 1;
			pageText.setText("1/"+ 1);

			adapter = new PhotoPagerAdapter(this,paths, imageType);
			pager.setAdapter(adapter);
			
		}else if("image_query".equals(imageType) || "image_default".equals(imageType)){
			//图片下载
			downloadButton.setVisibility(View.GONE);
			// The counter is hidden for these types, though its text is still set below.
			pageText.setVisibility(View.GONE);

			position = getIntent().getIntExtra("position", 0);
			images = getIntent().getStringArrayListExtra("images");
			imageCount = images.size();
			if (position > imageCount) {
				position = imageCount - 1;
			}
			if(imageCount >= 1){
				pageText.setText(position % imageCount + 1 + "/" + imageCount);

				adapter = new PhotoPagerAdapter(this,images, imageType);
				LogUitl.SystemOut("mPosition  =================" + position);
				pager.setAdapter(adapter);
				LogUitl.SystemOut("setAdapter  =================");
				
				pager.setCurrentItem(position, false);
				setSwipeBackEnable(position % imageCount == 0);
			}
			
		}else if("image_local".equals(imageType)){
			//图片下载
			downloadButton.setVisibility(View.GONE);

			position = getIntent().getIntExtra("position", 0);
			images = getIntent().getStringArrayListExtra("images");
			imageCount = images.size();
			if (position > imageCount) {
				position = imageCount - 1;
			}
			if(imageCount >= 1){
				pageText.setText(position % imageCount + 1 + "/" + imageCount);

				adapter = new PhotoPagerAdapter(this,images, imageType);
				
				pager.setAdapter(adapter);
				
				pager.setCurrentItem(position, false);
				setSwipeBackEnable(position % imageCount == 0);
			}
		}
		// Whichever branch ran, tapping an image closes the viewer.
		adapter.setItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageBrowserActivity.this.finish();
			}
		});
	}

	public void saveBitmapToGallery(Context context,Bitmap bmp, String filepath) { 
		// 首先保存图片 
		String mediaURL = null;
		// The display name is the current time in milliseconds plus .jpg.
		String fileName = System.currentTimeMillis() + ".jpg"; 
		try { 
			// insertImage returns the new entry's content URI as a string; if it throws, mediaURL
			// stays null.
			mediaURL = MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, fileName, null);
		} catch (Exception e) { 
			e.printStackTrace();
		} 
		
		// Looks up the file path MediaStore recorded for the new entry, so the scan targets where
		// the image was actually stored.
		Cursor cursor = this.managedQuery(Uri.parse(mediaURL), new String[] { MediaStore.Images.Media.DATA }, null, null, null); 
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
		cursor.moveToFirst(); 
		String filep = cursor.getString(column_index); 
		File file = new File(filep); 
		// 通知图库有更新 
		
		try{ 
			// The scan broadcast is tried first; only if sending it throws does scanFile connect
			// to the scanner directly.
			Intent install = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); 
			install.setData(Uri.fromFile(file)); 
			context.sendBroadcast(install); 
		}catch(Exception e){
			
			scanFile(file);
			
			e.printStackTrace();
		}
	}
	
	public void scanFile(File file) {  
		  MediaScannerConnection.scanFile(context, new String[]{ file.getAbsolutePath()},null, new MediaScannerConnection.OnScanCompletedListener() {  
		         @Override 
		         public void onScanCompleted(String path, Uri uri) {
		            // The completion callback only logs the scanned path and URI.
		            Log.v("MediaScanWork", "file " + path + " was scanned seccessfully: " + uri);  
		         }  
		   });
	}
	/**
	 * Runs on the main thread but receives posts from the download thread: what 0 means saved,
	 * with the built path in obj, and what 1 means failed.
	 */
	private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            DialogUitl.dismissDialog();
            // In the failure case obj is not set, so the cast yields null and is not used.
            String  mediaURL = (String) msg.obj;
            switch (msg.what) {
	            case 0:
	                if (mediaURL != null) {
	                    Toast.makeText(ImageBrowserActivity.this, "图片保存成功于系统相册", Toast.LENGTH_SHORT).show();
	                } else {
	                    Toast.makeText(ImageBrowserActivity.this, "图片保存成功", Toast.LENGTH_SHORT).show();
	                }
	                break;
	            case 1:
	            	Toast.makeText(ImageBrowserActivity.this, "图片下载失败！", Toast.LENGTH_SHORT).show();
	            	break;
            }   
        }
    };
    
    private Runnable downloadRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// The modulo keeps the index inside the list: with 3 images and position 4, the
				// image at index 1 is fetched.
				String url = images.get(position % imageCount);
				Bitmap bitmap = ImageLoaderHelper.loadBitmap(url);
				if(bitmap != null){
					// The public DCIM directory is preferred, with the user image cache directory
					// used when it is null.
					File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					String path = null;
					if (file != null) {
						path = file.getPath() + "/" + CachePaths.newImageFileName();
					} else {
						path = CachePaths.userImageCacheDir() + "/" + CachePaths.newImageFileName();
					}
					saveBitmapToGallery(getApplicationContext(), bitmap, path);
					
					// The built path travels only in this message; saveBitmapToGallery stores the
					// image under its own generated name.
					Message message = new Message();
					message.obj = path;
					message.what = 0;
					handler.sendMessage(message);
				}else{
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			}

		}
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView.
		setMoveEable(true);
		setContentView(R.layout.activity_imagebrowser);
		context = this;
		
		initViews();

		initListeners();
		
		loadImages();
	}

	@Override
	public void onBackPressed() {
		finish();
		// Applied right after finish: no enter animation, and zoom_exit for the closing screen.
		overridePendingTransition(0, R.anim.zoom_exit);
	}

	@Override
	public void onPageScrollStateChanged(int arg) {

	}

	@Override
	public void onPageScrolled(int arg, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeping the field current means a later download saves the image now on screen.
		this.position = position;
		setSwipeBackEnable(this.position % imageCount == 0);
		pageText.setText(this.position % imageCount + 1 + "/" + imageCount);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_bottom:
			finish();
			break;
		case R.id.imagebrowser_iv_download:
			DialogUitl.showDialog("图片下载中",context);
			// The fetch and save run off the main thread; the dialog shown just before is
			// dismissed by the handler.
			new Thread(downloadRunnable).start();
			break;

		default:
			break;
		}
		
	}
}
