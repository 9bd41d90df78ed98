/*
 * Lets the user attach up to three images to a refund, by taking a photo or picking one from the
 * gallery, and shows them in three square slots. A tap on an empty slot opens an action sheet, and
 * its choice starts the camera or the picker. onActivityResult then sends handler message 3, which
 * starts a background ThreadGetData that re-encodes the image as a timestamped low-quality JPEG in
 * a working folder. The new path is appended to imgPath on the handler's thread, and message 4
 * redraws the slots and passes imgPath to the host activity. Close buttons delete a copy and
 * redraw; files in the working folder are deleted when the view is created and destroyed.
 */
package com.zalnetia.weile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.ImageBrowserActivity;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.ActionSheet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RefundImage extends Fragment implements View.OnClickListener {

	private ImageView img_01,img_02,img_03;
	
	private ImageButton img_01_close,img_02_close,img_03_close;
	
	private RelativeLayout rl_img_01,rl_img_02,rl_img_03,rl_img_011,rl_img_012,rl_img_013;
	
	/**
	 * Computed in initView from the screen width; being static, every instance shares the last
	 * computed values.
	 */
	private static int SHOW_IMG_WIDTH = 0;
	private static int SHOW_IMG_WIDTH1 = 0;
	
	private static final int IMG_WIDTH = 600;
	
	private static final int IMG_HEIGHT = 600;
	
	/**
	 * JPEG quality passed to Bitmap.compress, on its 0 to 100 scale.
	 */
	private static final int COMPRESSION_RATION = 20;
	
	private static final String savePackagePath = "refundImg/";
	
	private static final String savePath = "com.zalnetia/refund/";
	
	/**
	 * Working folder chosen by createFilePath; onActivityResult reads it to find the camera's temp
	 * file, so it must already be set by the createFilePath call made before the camera is
	 * launched.
	 */
	private static String fullPath;
	
	private String ImagePath;
	
	/**
	 * 1 when the last action sheet choice was the camera, 2 when it was the gallery; ThreadGetData
	 * uses it to pick the source file and to decide whether to record a gallery copy.
	 */
	private static int imageMark = 1;
	
	private OnImageSelectedListener onSelectList;
	
	/**
	 * Scaled display bitmaps keyed by saved copy path; refreshImage only decodes paths missing
	 * from this map, so each file is scaled once per instance.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	//图片数据路径
	private ArrayList<String> imgPath = new ArrayList<String>();
	//相册原图路径 -> 保存的副本路径
	private Map<String, String> savedCopies = new HashMap<String, String>();
	
	private static final int CAPTURE_CODE = 100;
	
	private static final int TAKE_A_PICTURE = 101;
	
	private String localTempImgFileName = "temp.jpg";
	
	private boolean hasSdCard = false;
	
    /**
     * True while slot 1 shows a bitmap; set by refreshImage and cleared by its close button or a
     * reset. The close handlers and the slot tap handler act only when the matching flag is set.
     */
    private boolean img01Flag = false;
    
    private boolean img02Flag = false;
    
    private boolean img03Flag = false;
	
    //判断flag
    private boolean deleteImage = false;
    
    
    
    
    /**
     * Container Activity must implement this interface
     */
    public static interface OnImageSelectedListener {
        /**
         * Callback for when the selected images have changed.
         */
        public void onArticleSelected(ArrayList<String> imgPath);
    }

    /**
     * The cast requires the host activity to implement OnImageSelectedListener; otherwise
     * attaching throws ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onSelectList = (OnImageSelectedListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_refund_image, container,false);
    	initView(view);
    	// Files left in the working folder from earlier sessions are deleted before any new image
    	// is added.
    	deleteFile(createFilePath());
        return view;
    }

	private void initView(View v){
		img_01 = (ImageView)v.findViewById(R.id.img_01);
		img_02 = (ImageView)v.findViewById(R.id.img_02);
		img_03 = (ImageView)v.findViewById(R.id.img_03);
		rl_img_01 = (RelativeLayout)v.findViewById(R.id.rl_img_01);
		rl_img_02 = (RelativeLayout)v.findViewById(R.id.rl_img_02);
		rl_img_03 = (RelativeLayout)v.findViewById(R.id.rl_img_03);
		rl_img_011 = (RelativeLayout)v.findViewById(R.id.rl_img_011);
		rl_img_012 = (RelativeLayout)v.findViewById(R.id.rl_img_012);
		rl_img_013 = (RelativeLayout)v.findViewById(R.id.rl_img_013);
		img_01_close = (ImageButton)v.findViewById(R.id.img_01_close);
		img_02_close = (ImageButton)v.findViewById(R.id.img_02_close);
		img_03_close = (ImageButton)v.findViewById(R.id.img_03_close);
		//计算3个布局大小
		SHOW_IMG_WIDTH = (ScreenUtil.getScreenWidth(getActivity()) - ScreenUtil.dip2px(40))/3;
		// Two square sizes, each a third of the screen width minus a margin; e.g. on a 1080-pixel
		// screen where dip2px(40) returns 120, the first is (1080 - 120) / 3 = 320 px. The first
		// size is also used later to scale the cached bitmaps.
		SHOW_IMG_WIDTH1 = (ScreenUtil.getScreenWidth(getActivity()) - ScreenUtil.dip2px(10))/3;
		ViewGroup.LayoutParams mParams = new LinearLayout.LayoutParams(SHOW_IMG_WIDTH, SHOW_IMG_WIDTH);
		ViewGroup.LayoutParams mParams1 = new LinearLayout.LayoutParams(SHOW_IMG_WIDTH1, SHOW_IMG_WIDTH1);
		
		rl_img_01.setLayoutParams(mParams);
		rl_img_02.setLayoutParams(mParams);
		rl_img_03.setLayoutParams(mParams);
		rl_img_011.setLayoutParams(mParams1);
		rl_img_012.setLayoutParams(mParams1);
		rl_img_013.setLayoutParams(mParams1);
		
		img_01.setOnClickListener(this);
		img_02.setOnClickListener(this);
		img_03.setOnClickListener(this);
		
		img_01_close.setOnClickListener(this);;
		img_02_close.setOnClickListener(this);;
		img_03_close.setOnClickListener(this);;
	}

	@Override
	public void onClick(View view) {
		// m becomes the 1-based number of the slot to open in the browser, or stays 0 when an
		// image should be added.
		int m = 0;
		switch(view.getId()){
			// Removing index 0 shifts the remaining paths down, so message 4 with deleteImage set
			// resets all slots and redraws them from the shortened list; the button stays
			// unclickable until that redraw.
			case R.id.img_01_close:
		    	LogUitl.SystemOut("关闭按钮1 ====》 被点击了   "+imgPath.size());
		    	if(img01Flag){
		    		if(imgPath.size() > 0){
		    			deleteFile(new File(imgPath.get(0)));
		        		imgPath.remove(0);
		        		handler.obtainMessage(4).sendToTarget();
		        		img01Flag = false;
		        		img_01_close.setClickable(false);
		        		deleteImage = true;
		    		}
		    	}
				break;
			case R.id.img_02_close:
		    	LogUitl.SystemOut("关闭按钮2 ====》 被点击了      "+imgPath.size());
				if(img02Flag){
					if(imgPath.size() > 1){
		        		deleteFile(new File(imgPath.get(1)));
		        		imgPath.remove(1);
		        		handler.obtainMessage(4).sendToTarget();
		        		img02Flag = false;
		        		img_02_close.setClickable(false);
		        		deleteImage = true;
		    		}
		    	}
				break;
			case R.id.img_03_close:
		    	LogUitl.SystemOut("关闭按钮3 ====》 被点击了   "+imgPath.size());
				if(img03Flag){
					if(imgPath.size() > 2){
		        		deleteFile(new File(imgPath.get(2)));
		        		imgPath.remove(2);
		        		handler.obtainMessage(4).sendToTarget();
		        		img03Flag = false;
		        		img_03_close.setClickable(false);
		        		deleteImage = true;
		    		}
		    	}
				break;
			// The three image cases fall through on purpose: starting at the tapped slot, the
			// first slot that holds an image sets m. For example, tapping img_02 with img02Flag
			// false and img03Flag true gives m = 3.
			case R.id.img_01:
				if(img01Flag)m = 1;
			case R.id.img_02:
				if(img02Flag)
					if(m == 0)m = 2;
			case R.id.img_03:
				if(img03Flag)
					if(m == 0)m = 3;
				// With m at 0 and three images already listed, the tap does nothing; otherwise an
				// empty result opens the camera/gallery sheet and a filled one opens the browser
				// at index m - 1.
				if(m != 0 || imgPath.size() < 3){
					if(m == 0){
						String[] showContent = new String[]{"拍照","相册","取消"};
				    	new myActionSheet().showSheet(getActivity(), showContent);
					}else{
						Intent intent = new Intent(getActivity(), ImageBrowserActivity.class);
						intent.putExtra("images", imgPath);
						intent.putExtra("position", m-1);
						//将图片类型传值过去
						intent.putExtra("image_type", "image_local");
						startActivity(intent);
					}
				}
				
				break;
		}
	}

	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUitl.SystemOut("resultCode-------------------" + resultCode+"     requestCode  =  "+requestCode);
		try {
			if (requestCode == CAPTURE_CODE) {
				if (resultCode == Activity.RESULT_OK) {
					// The camera wrote temp.jpg into the folder that createFilePath put in
					// fullPath when the camera was launched.
					File f = new File(fullPath);
					File temp = new File(f.getAbsoluteFile(), localTempImgFileName);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 2;
					
					// The decoded bitmap is recycled at once and not used further; the actual
					// re-encoding of temp.jpg happens in ThreadGetData after message 3.
					Bitmap cbitmap = BitmapFactory.decodeFile(temp.getAbsolutePath(), opts);
					if (cbitmap != null && !cbitmap.isRecycled()) {
						cbitmap.recycle();
					}
					handler.obtainMessage(3).sendToTarget();	
				}
			}else if (requestCode ==  TAKE_A_PICTURE) {
				if (resultCode == Activity.RESULT_OK) {
					// Resolves the picked content URI to a file path through the DATA column, and
					// ThreadGetData later reads ImagePath. A null data intent or cursor throws
					// here and lands in the outer catch, which shows a toast.
					Uri originalUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = getActivity().managedQuery(originalUri, proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					ImagePath = cursor.getString(column_index);
					if (cursor != null) {
						try {
							// The cursor from managedQuery is closed here only on SDK levels below
							// Ice Cream Sandwich.
							if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								cursor.close();
							}
						} catch (Exception e) {
							System.out.println("相册选择出错");			
							e.printStackTrace();
						}
					}
					// savedCopies maps a gallery path to the copy made from it, so picking the
					// same gallery image again while its copy is still listed is refused; camera
					// shots are not checked.
					if(imgPath.contains(savedCopies.get(ImagePath))){
						Toast.makeText(getActivity(), "Do not repeat the same picture", Toast.LENGTH_SHORT).show();
					}else{
			    		handler.obtainMessage(3).sendToTarget();	
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "Select the image dislocation, intelligent JPG format picture", Toast.LENGTH_SHORT).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	
	/**
	 * 大图片加载
	 * @param path
	 * @param w 宽度
	 * @param h 高度
	 */
	public void convertToBitmap(String path, int w, int h) {
        // Produces a w by h bitmap for path and stores it in imageCache under that path; on an
        // empty path, a missing file or an exception it only logs and caches nothing. Example: a
        // 1200x900 file with w = h = 320 gives scales 3.75 and 2.81, so inSampleSize is (int)3.75
        // = 3, and the result is then stretched to exactly 320x320, ignoring aspect ratio.
        if (TextUtils.isEmpty(path)) {
        	LogUitl.SystemOut("错误，地址不存在");
        } else {
        	File file = new File(path);
        	if(!file.exists()){
        		LogUitl.SystemOut("错误，文件不存在");
        	}else{
        		try {
        			// 获得图片的宽，高
                	BitmapFactory.Options opts = new BitmapFactory.Options();
                	opts.inJustDecodeBounds = true;
                	opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                	// With inJustDecodeBounds set, this call only fills outWidth and outHeight.
                	BitmapFactory.decodeFile(path, opts);
                	int width = opts.outWidth;
                	int height = opts.outHeight;
                	float scaleWidth = 0.f, scaleHeight = 0.f;
                	// Images within w by h leave both scales at 0, so inSampleSize is 0, which
                	// BitmapFactory treats as 1 and decodes at full size.
                	if (width > w || height > h) {
                		// 缩放
                		scaleWidth = ((float) width) / w;
                		scaleHeight = ((float) height) / h;
                	}
                	opts.inJustDecodeBounds = false;
                	float scale = Math.max(scaleWidth, scaleHeight);
                	opts.inSampleSize = (int)scale;
    				WeakReference<Bitmap> weak = new WeakReference<Bitmap>(BitmapFactory.decodeFile(path, opts));
    				Bitmap bitmap = Bitmap.createScaledBitmap(weak.get(), w, h, true);
    				SoftReference<Bitmap> bitmapcache = new SoftReference<Bitmap>(bitmap);
                   	imageCache.put(path, bitmapcache);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
        }
    }
	
	
	
	
	/**
	 * Recursively deletes every file under oldPath, or oldPath itself if it is a file; directories
	 * themselves are left in place.
	 */
	protected void deleteFile(File oldPath) {  
	    if (oldPath.isDirectory()) {
	        File[] files = oldPath.listFiles();  
	        for (File file : files) {  
	        	deleteFile(file);  
	        }
	    } else {  
	        oldPath.delete();  
	    }
	}  
	
	
	@Override
    public void onDestroyView() {
        // The saved copies are deleted when the view goes away, so paths already passed to the
        // listener no longer point to files afterwards.
        deleteFile(createFilePath());
    	super.onDestroyView();
    }
	
	
	/**
	 * Picks the working folder: a fixed folder on external storage when it is mounted, otherwise a
	 * folder in the app's data directory, which setAppChmod opens to all users. It also updates
	 * hasSdCard and the static fullPath, which other methods read afterwards, and creates the
	 * folder if needed. If the package lookup fails, fullPath keeps its previous value.
	 */
	protected File createFilePath() { 
		hasSdCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		String basePath;
        if (hasSdCard) {
            basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            //首选保存路径
            fullPath = basePath+File.separator+savePath;
            
        }else{
        	try {
				basePath = getActivity().getPackageManager().getApplicationInfo("com.zalnetia.weile", 0).dataDir;
				fullPath = basePath+File.separator+savePackagePath;
				setAppChmod(fullPath);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
        }
        
        File d = new File(fullPath);
		if (!d.exists()) {
			d.mkdirs();
			if(!hasSdCard){
				setAppChmod(fullPath);
			}
		}
		return d;
	}
	
	
	/**
	 * Runs off the main thread: decodes the source at half resolution, writes it as a JPEG named
	 * with the current millisecond time, deletes temp.jpg, then posts the list update back through
	 * handler. Any exception, including one from a null bitmap after a failed decode, is only
	 * printed, and no path is added.
	 */
	private class ThreadGetData implements Runnable{
		@Override
		public void run() {
			try {
				File d = createFilePath();
				File f = new File(d.getAbsoluteFile(), localTempImgFileName);
				if(!hasSdCard){
					setAppChmod(d.getAbsoluteFile() +"/"+localTempImgFileName);
				}
				final String picname = d.getAbsolutePath()+"/"+"Refundment_"+System.currentTimeMillis()+".jpg";  
				LogUitl.SystemOut("文件路径为" + picname);
				File file = new File(picname);  

				BitmapFactory.Options opts = new BitmapFactory.Options();
               	opts.inSampleSize = 2;
                Bitmap bitMap = null;
				LogUitl.SystemOut("imageMark = "+imageMark);
               	// imageMark chooses the source: the camera's temp.jpg for 1, the gallery file in
               	// ImagePath otherwise.
               	if(imageMark == 1){
	               	bitMap = BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
               	}else{
	               	bitMap = BitmapFactory.decodeFile(ImagePath, opts);
               	}
               	int width = bitMap.getWidth(); 
				int height = bitMap.getHeight();
				// Cropping to the bitmap's own width and height keeps its size; e.g. a 4000x3000
				// photo decoded with inSampleSize 2 is 2000x1500 both before and after.
				bitMap = ThumbnailUtils.extractThumbnail(bitMap, width, height);
				FileOutputStream outStream = new FileOutputStream(file);  
				bitMap.compress(Bitmap.CompressFormat.JPEG, COMPRESSION_RATION, outStream); 
				outStream.close();
				if(bitMap != null && !bitMap.isRecycled()){
					bitMap.recycle();
				}
				// temp.jpg is removed even when the source was the gallery.
				f.delete();
				// imgPath and savedCopies are changed on the handler's thread, not on this worker
				// thread, before message 4 triggers the redraw.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(imageMark == 2) savedCopies.put(ImagePath, picname);
						imgPath.add(picname);
						handler.obtainMessage(4).sendToTarget();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * fristMethod launches the camera, lastMethod the gallery picker, and cancelMethod does
	 * nothing.
	 */
	class myActionSheet extends ActionSheet {

		@Override
		public void fristMethod() {
			imageMark = 1;
			LogUitl.SystemOut("imageMark = "+imageMark);
			//拍照	
			File d = createFilePath();
			Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
			File f = new File(d, localTempImgFileName); 
			Uri u = Uri.fromFile(f);  
			// The camera is asked to write its full image to temp.jpg in the working folder, the
			// path that onActivityResult and ThreadGetData later read.
			mIntent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);  
			mIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);  
			startActivityForResult(mIntent, CAPTURE_CODE);  
			
		}

		@Override
		public void lastMethod() {
			imageMark = 2;
	    	createFilePath();
			Intent intent = new Intent(Intent.ACTION_PICK, null);
		    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		    RefundImage.this.startActivityForResult(intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), TAKE_A_PICTURE); 
			
		}

		@Override
		public void cancelMethod() {
		}
	}
	
	
	/**
	 * Message 3 starts a ThreadGetData worker; message 4 redraws the slots through refreshImage.
	 * onActivityResult sends 3, while onClick and the worker's posted update send 4.
	 */
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 3:
				//开始线程裁剪
				new Thread(new ThreadGetData()).start();
				break;
			case 4:
				refreshImage();
				break;
			}
		}
		private void refreshImage() {
			//传递数据
			onSelectList.onArticleSelected(imgPath);
			// An empty list or a pending deletion resets every slot to the add image and hides
			// slots 2 and 3. With nothing deleted the method stops here; after a deletion it
			// clears deleteImage and redraws the remaining images from slot 1.
			if(imgPath.size() == 0 || deleteImage){
				img01Flag = false;
				img02Flag = false;
				img03Flag = false;
				
				//设置默认图片
				img_01.setImageResource(R.drawable.refundment_add_image);
				img_02.setImageResource(R.drawable.refundment_add_image);
				img_03.setImageResource(R.drawable.refundment_add_image);
				//关闭按钮隐藏
				img_01_close.setVisibility(View.GONE);
				img_02_close.setVisibility(View.GONE);
				img_03_close.setVisibility(View.GONE);
				
				rl_img_02.setVisibility(View.INVISIBLE);
				rl_img_03.setVisibility(View.INVISIBLE);
				img_01_close.setClickable(true);
				img_02_close.setClickable(true);
				img_03_close.setClickable(true);
				if(!deleteImage){
					return;
				}
				deleteImage = false;
				
			}
			//首先加载图片
			for (int i = 0; i < imgPath.size(); i++) {
			    // Fills imageCache first so the loop below finds an entry for each path, unless
			    // convertToBitmap failed for it.
			    if(!imageCache.containsKey(imgPath.get(i))){
			    	convertToBitmap(imgPath.get(i), SHOW_IMG_WIDTH, SHOW_IMG_WIDTH);
			    }
			}
			// Each filled slot shows its close button and reveals the next slot, so only one empty
			// add slot appears after the last image.
			for (int i = 0; i < imgPath.size(); i++) {
				switch (i) {
				case 0:
					if(imageCache.containsKey(imgPath.get(i))){
						img_01_close.setVisibility(View.VISIBLE);
						img_01.setImageBitmap(imageCache.get(imgPath.get(i)).get());
						rl_img_02.setVisibility(View.VISIBLE);
						
						img01Flag = true;
					}
					break;
				case 1:
					if(imageCache.containsKey(imgPath.get(i))){
						img_02_close.setVisibility(View.VISIBLE);
						img_02.setImageBitmap(imageCache.get(imgPath.get(i)).get());
						rl_img_03.setVisibility(View.VISIBLE);
						img02Flag = true;
					}
					break;
				case 2:
					if(imageCache.containsKey(imgPath.get(i))){
						img_03_close.setVisibility(View.VISIBLE);
						img_03.setImageBitmap(imageCache.get(imgPath.get(i)).get());
						img03Flag = true;
					}
					break;
				}
			}
		}
		
	};

	
	/**
	 * Runs the shell command chmod 777 on the path and waits for it; a nonzero exit status or an
	 * exception is only printed.
	 */
	public void setAppChmod(String fullPath){
		String command = "chmod 777 " + fullPath;
		LogUitl.SystemOut("777 = "+fullPath);
		try {
		    Process p = Runtime.getRuntime().exec(command);  
		    int status = p.waitFor();  
		    if (status == 0) {  
		        System.out.println("权限设置成功");
		    } else {  
		        System.out.println("权限设置失败");
		    }  
		} catch (IOException e) {
		    e.printStackTrace();  
		} catch (InterruptedException e) {
		    e.printStackTrace();  
		} 
	}
	
	//空接口，用于没有传递数据
	public static OnImageSelectedListener myonSelectList = new OnImageSelectedListener() {
		@Override
		public void onArticleSelected(ArrayList<String> imgPath) {
		}
	};
	
    /**
     * Starts with the no-op listener so callbacks made before onAttach have a target.
     */
    public RefundImage() {
    	onSelectList = myonSelectList;
    }
	
}
