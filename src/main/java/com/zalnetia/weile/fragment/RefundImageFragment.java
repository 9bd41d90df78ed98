/*
 * Lets the user attach up to three proof images, taken with the camera or picked from the gallery,
 * and shows them as thumbnails in three slots. Each pick is re-encoded as a JPEG in a working
 * directory. A slot tap opens PickerSheet, which launches the camera or gallery. onActivityResult
 * then sends message 3, ImageSaveTask writes the file on a background thread, and it posts back to
 * add the path and send RefreshImageViews so updateImageViews can redraw the slots. The static
 * imageDir and imageSource, imagePaths, sourcePaths and bitmapCache are shared across these steps,
 * and the working directory is emptied when the view is created and destroyed.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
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

/**
 * 退款相关
 * 凭证页面
 * */
@SuppressLint("ValidFragment")
public class RefundImageFragment extends Fragment implements View.OnClickListener {

	/**图片来源*/
	private static int imageSource = 1;
	/**获取转化后的图片*/
	protected Handler handler = new Handler() {

		// Reports the current list to the host first. When the list is empty or needsRefresh is
		// set, it resets all three slots to the add icon; an empty list stops there, otherwise the
		// flag is cleared and the slots are refilled. Example: removing the first of two images
		// leaves one path, so the slots reset and slot 1 shows the former second image.
		private void updateImageViews() {
			// 当图片数量改变时，通知页面刷新
			listener.onImagesChanged(imagePaths);
			if (imagePaths.size() == 0 || needsRefresh) {
				hasImage1 = false;
				hasImage2 = false;
				hasImage3 = false;
				image1.setImageResource(R.drawable.refundment_add_image);
				image2.setImageResource(R.drawable.refundment_add_image);
				image3.setImageResource(R.drawable.refundment_add_image);
				closeButton1.setVisibility(View.GONE);
				closeButton2.setVisibility(View.GONE);
				closeButton3.setVisibility(View.GONE);
				frame2.setVisibility(View.INVISIBLE);
				frame3.setVisibility(View.INVISIBLE);
				closeButton1.setClickable(true);
				closeButton2.setClickable(true);
				closeButton3.setClickable(true);
				if (needsRefresh) {
					needsRefresh = false;
				} else {
					return;
				}
			}

			// 先做大缩略图的缓存
			for (int i = 0; i < imagePaths.size(); i++) {
				// Thumbnails are cached at the large slot size, and only for paths not yet cached.
				// If a path fails to decode, it gets no entry, so its slot below stays unfilled.
				if (!bitmapCache.containsKey(imagePaths.get(i))) {
					cacheScaledBitmap(imagePaths.get(i), itemSizeLarge, itemSizeLarge);
				}
			}

			// List index i fills slot i+1. Filling slot 1 or 2 also reveals the next frame, so the
			// add button always sits one slot after the last image.
			for (int i = 0; i < imagePaths.size(); i++) {
				switch (i) {
				case 0:
					if (bitmapCache.containsKey(imagePaths.get(i))) {
						closeButton1.setVisibility(View.VISIBLE);
						image1.setImageBitmap(bitmapCache.get(imagePaths.get(i)).get());
						frame2.setVisibility(View.VISIBLE);
						hasImage1 = true;
					}
					break;
				case 1:
					if (bitmapCache.containsKey(imagePaths.get(i))) {
						closeButton2.setVisibility(View.VISIBLE);
						image2.setImageBitmap(bitmapCache.get(imagePaths.get(i)).get());
						frame3.setVisibility(View.VISIBLE);
						hasImage2 = true;
					}
					break;
				case 2:
					if (bitmapCache.containsKey(imagePaths.get(i))) {
						closeButton3.setVisibility(View.VISIBLE);
						image3.setImageBitmap(bitmapCache.get(imagePaths.get(i)).get());
						hasImage3 = true;
					}
					break;
				}
			}

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 3 moves the slow decode and encode off this thread. RefreshImageViews (4)
			// redraws on this thread, the same one where ImageSaveTask posts its list changes.
			switch(msg.what){
			case 3:
				new Thread(new ImageSaveTask()).start();
				break;
			case RefreshImageViews:
				updateImageViews();
				break;
			}
		}
	};
	/**重新刷新*/
	private boolean needsRefresh = false;
	/**image 01*/
	private ImageView image1;
	/**image 02*/
	private ImageView image2;
	/**image 03*/
	private ImageView image3;
	/**rl 01*/
	private RelativeLayout frame1;
	/**rl 02*/
	private RelativeLayout frame2;
	/**rl 03*/
	private RelativeLayout frame3;
	/**rl 04*/
	private RelativeLayout frame4;
	/**rl 05*/
	private RelativeLayout frame5;
	/**rl 06*/
	private RelativeLayout frame6;
	/**tempFileName*/
	private String tempFileName = "temp.jpg";
	/**外部存储是否可用*/
	private boolean externalStorageMounted = false;
	/**imageDir*/
	private static String imageDir;
	/**imagePaths*/
	private ArrayList<String> imagePaths = new ArrayList<String>();
	/**相册原图路径*/
	private Map<String, String> sourcePaths = new HashMap<String, String>();
	/**bitmapCache*/
	private Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
	/**close button1*/
	private ImageButton closeButton1;
	/**close button2*/
	private ImageButton closeButton2;
	/**close button3*/
	private ImageButton closeButton3;
	/**执行刷新*/
	private static final int RefreshImageViews = 4;
	/**大图尺寸*/
	private static int itemSizeLarge;
	/**小图尺寸*/
	private static int itemSizeSmall;
	/**是否有图片*/
	private boolean hasImage1 = false;
	/**是否有图片*/
	private boolean hasImage2 = false;
	/**是否有图片*/
	private boolean hasImage3 = false;
	/**相册选中的图片路径*/
	private String selectedPath;
	/**接口*/
	private OnImageListListener listener  = noopListener;

	/**
	 * 初始化控件
	 * */
	private void initViews(View view) {
		// 图片
		image1 = (ImageView) view.findViewById(R.id.img_01);
		image2 = (ImageView) view.findViewById(R.id.img_02);
		image3 = (ImageView) view.findViewById(R.id.img_03);
		frame1 = (RelativeLayout) view.findViewById(R.id.rl_img_01);
		frame2 = (RelativeLayout) view.findViewById(R.id.rl_img_02);
		frame3 = (RelativeLayout) view.findViewById(R.id.rl_img_03);
		frame4 = (RelativeLayout) view.findViewById(R.id.rl_img_011);
		frame5 = (RelativeLayout) view.findViewById(R.id.rl_img_012);
		frame6 = (RelativeLayout) view.findViewById(R.id.rl_img_013);
		// 关闭按钮
		closeButton1 = (ImageButton) view.findViewById(R.id.img_01_close);
		closeButton2 = (ImageButton) view.findViewById(R.id.img_02_close);
		closeButton3 = (ImageButton) view.findViewById(R.id.img_03_close);

		// 调整图片尺寸
		itemSizeLarge = (ScreenUtil.getScreenWidth(getActivity()) - ScreenUtil.dip2px(40.0F)) / 3;
		// Slot side length is a third of the screen width after removing a margin. If dip2px(40)
		// returns 120 on a 1080-pixel screen, the large size is (1080-120)/3 = 320. The small size
		// uses the 10dp margin instead.
		itemSizeSmall = (ScreenUtil.getScreenWidth(getActivity()) - ScreenUtil.dip2px(10.0F)) / 3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSizeLarge, itemSizeLarge);
		LinearLayout.LayoutParams params_01 = new LinearLayout.LayoutParams(itemSizeSmall, itemSizeSmall);
		// Frames 1 to 3 hold the image slots at the large size, and frames 4 to 6 get the small
		// size.
		frame1.setLayoutParams(params);
		frame2.setLayoutParams(params);
		frame3.setLayoutParams(params);
		frame4.setLayoutParams(params_01);
		frame5.setLayoutParams(params_01);
		frame6.setLayoutParams(params_01);

		// The three images and three close buttons all route to onClick, which tells them apart by
		// view id.
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		image3.setOnClickListener(this);
		closeButton1.setOnClickListener(this);
		closeButton2.setOnClickListener(this);
		closeButton3.setOnClickListener(this);

	}


	/**
	 * 检查和准备图片目录
	 * */
	protected File prepareImageDir() {
		// 检查外部存储是否可用
		externalStorageMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		// The static imageDir is recomputed on every call. ImageSaveTask and onActivityResult read
		// it afterwards, so this must run before a save. If the package lookup fails, imageDir
		// keeps whatever value it held before.
		if (externalStorageMounted) {
			imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "com.zalnetia/refund/";
		}else {
			try {
				// 取出包的默认目录，保证其他应用可以读可以写
				imageDir = getActivity().getPackageManager().getApplicationInfo("com.zalnetia.weile", 0).dataDir + File.separator + "refundImg/";
				makeWorldWritable(imageDir);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		File f = new File(imageDir);
		// On internal storage the first chmod can run before the directory exists, so it is
		// repeated once mkdirs has created it.
		if (!f.exists()) {
			f.mkdirs();
			if (!externalStorageMounted) {
				makeWorldWritable(imageDir);
			}
		}
		
		return f;
	}

	protected void deleteRecursively(File targetDir) {
		// Only non-directories are deleted, so emptying imageDir removes its files but leaves the
		// directory tree in place. For a plain file path it deletes just that file.
		if (targetDir.isDirectory()) {
			File[] children = targetDir.listFiles();
			for (File child : children) {
				deleteRecursively(child);
			}
		} else {
			targetDir.delete();
		}
	}
	
	private boolean isAlreadyAdded(String path) {
		// A gallery path counts as added only while the copy it produced is still in imagePaths.
		// sourcePaths keeps entries for removed copies, so after a removal the same picture can be
		// picked again.
		for (Map.Entry<String, String> entry : sourcePaths.entrySet()) {
			if (entry.getValue().equals(path) && imagePaths.contains(entry.getKey())) {
				return true;
			}
		}
		return false;
	}

	public void makeWorldWritable(String target) {
		LogUitl.SystemOut("777 = "+ target);
		try {
			// Runs chmod as a shell command and waits for it. A non-zero exit or an exception is
			// only logged, and the caller continues either way.
			Process sh = Runtime.getRuntime().exec("chmod 777 " + target);
			int exitcode = sh.waitFor();
			if (exitcode == 0) {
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

	/**
	 * Decodes in two passes. The first reads only the bounds, and the second decodes with a sample
	 * size taken from the larger side ratio, then scales to exactly w by h without keeping the
	 * aspect ratio. Any exception leaves no cache entry.
	 */
	public void cacheScaledBitmap(String imgPath, int w, int h) {
		if (TextUtils.isEmpty(imgPath)) {
			LogUitl.SystemOut("错误，地址不存在");
			return;
		}
		File file = new File(imgPath);
		if (!file.exists()) {
			LogUitl.SystemOut("错误，文件不存在");
			return;
		}
		try {
			// 计算缩放比例
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			BitmapFactory.decodeFile(imgPath, options);
			int outWidth = options.outWidth;
			int outHeight = options.outHeight;
			float wRatio = 0.0F;
			float hRatio = 0.0F;
			if (outWidth > w || outHeight > h) {
				wRatio = (float) outWidth / w;
				hRatio = (float) outHeight / h;
			}

			// 设置缩放比例
			options.inJustDecodeBounds = false;
			// Example: 4000x3000 into 320x320 gives ratios 12.5 and 9.375, so the sample size is
			// 12, which the decoder may lower to a power of two. An image already within bounds
			// keeps both ratios at 0, which the decoder treats as 1.
			options.inSampleSize = (int) Math.max(wRatio, hRatio);

			// 进行压缩
			WeakReference<Bitmap> bmpRef = new WeakReference<Bitmap>(BitmapFactory.decodeFile(imgPath, options));
			Bitmap bitmap = bmpRef.get();
			bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);

			SoftReference<Bitmap> soft = new SoftReference<Bitmap>(bitmap);
			bitmapCache.put(imgPath, soft);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * 回调方法
	 * */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUitl.SystemOut("resultCode-------------------" + resultCode + "     requestCode  =  "+ requestCode);
		try {
			// 拍照结束
			if (requestCode == 100) {
				getActivity();
				// The camera wrote its output to the temp file in imageDir. That file is decoded
				// at half size here and recycled at once, and the real save happens in
				// ImageSaveTask after message 3.
				if (resultCode == Activity.RESULT_OK) {
					// 读取拍下的原图
					File outputImage = new File(imageDir);
					File out = new File(outputImage.getAbsoluteFile(), tempFileName);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 2;
					Bitmap originBmp = BitmapFactory.decodeFile(out.getAbsolutePath(), opts);

					if (originBmp != null && !originBmp.isRecycled()) {
						originBmp.recycle();
					}
					// 压缩保存Bitmap
					handler.obtainMessage(3).sendToTarget();
				}
			} else if (requestCode == 101) {
				// 相册
				getActivity();
				// The gallery URI is turned into a file path through the media DATA column. It is
				// kept in selectedPath, which ImageSaveTask reads because imageSource is 2.
				if (resultCode == Activity.RESULT_OK) {
					// 获取所选照片的URI
					Uri uri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					@SuppressWarnings("deprecation")
					Cursor actualCursor = getActivity().managedQuery(uri, proj, null, null, null);
					int actual_phone_photo_column_index = actualCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualCursor.moveToFirst();
					selectedPath = actualCursor.getString(actual_phone_photo_column_index);
					// 仅在 API 14 以下手动关闭 Cursor
					if (actualCursor != null) {
						try {
							if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								actualCursor.close();
							}
						} catch (Exception e) {
							System.out.println("相册选择出错");
							e.printStackTrace();
						}
					}
					// Blocks a second copy of a gallery picture that is already shown. The camera
					// branch has no such check.
					if (isAlreadyAdded(selectedPath)) {
						Toast.makeText(getActivity(), "Do not repeat the same picture", Toast.LENGTH_SHORT).show();
					} else {
						// 压缩保存到圖片列表
						handler.obtainMessage(3).sendToTarget();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in either branch, such as a query that returns no path, ends here with a
			// toast instead of a save.
			Toast.makeText(getActivity(), "Select the image dislocation, intelligent JPG format picture", Toast.LENGTH_SHORT).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**保存图片线程*/
	private class ImageSaveTask implements Runnable {
		@Override
		public void run() {
			FileOutputStream fileStream = null;
			File file = null;
			try {
				// Called again here because it refreshes imageDir and externalStorageMounted, both
				// of which the rest of this method relies on.
				prepareImageDir();
				File outputImage = new File(imageDir);
				File out = new File(outputImage.getAbsoluteFile(), tempFileName);
				if (!externalStorageMounted) {
					// 手机储存
					makeWorldWritable(outputImage.getAbsoluteFile() + "/" + tempFileName);
				}
				// 创建新的图片文件
				String imageName = "/Refundment_" + System.currentTimeMillis() + ".jpg";
				// The millisecond timestamp gives each saved copy its own name, so copies never
				// overwrite one another in imageDir.
				final String filePath = outputImage.getAbsolutePath() + imageName;
				LogUitl.SystemOut("文件路径为" + filePath);
				file = new File(filePath);
				fileStream = new FileOutputStream(file);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 2;
				// 读取拍下的原图
				LogUitl.SystemOut("imageMark = " + imageSource);
				Bitmap originBmp;
				// imageSource is static and is set by PickerSheet before the activity is launched.
				// A value of 1 reads the camera temp file, and anything else reads selectedPath.
				if (imageSource == 1) {
					originBmp = BitmapFactory.decodeFile(out.getAbsolutePath(), opts);
				} else {
					originBmp = BitmapFactory.decodeFile(selectedPath, opts);
				}
				// 删除图片EXIF信息
				Bitmap b = ThumbnailUtils.extractThumbnail(originBmp, originBmp.getWidth(), originBmp.getHeight());
				// 存储新的图片
				b.compress(Bitmap.CompressFormat.JPEG, 40, fileStream);
				// extractThumbnail at the bitmap's own size yields a plain copy, which is written
				// as JPEG at quality 40. Both bitmaps are then recycled to free their pixels.
				if (!b.isRecycled()) {
					b.recycle();
				}
				if (!originBmp.isRecycled()) {
					originBmp.recycle();
				}
				out.delete();
				// Only gallery picks get a sourcePaths entry, and isAlreadyAdded relies on that
				// entry for its duplicate check.
				final String sourcePath = imageSource == 1 ? null : selectedPath;
				// The list changes are posted to the handler so they happen on the same thread
				// that updateImageViews reads them on.
				handler.post(new Runnable() {
					@Override
					public void run() {
						imagePaths.add(filePath);
						if (sourcePath != null) {
							sourcePaths.put(filePath, sourcePath);
						}
						// 保存完毕后，获取该图片缩略图
						handler.obtainMessage(RefreshImageViews).sendToTarget();
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
				// A failed save removes the partly written file. The toast is skipped if the
				// fragment has already left its activity.
				if (file != null) {
					file.delete();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "Failed to save the picture", Toast.LENGTH_SHORT).show();
						}
					}
				});
			} finally {
				if (fileStream != null) {
					try {
						fileStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}

	}


	/**
	 * 相册拍照的弹出框
	 * */
	class PickerSheet extends ActionSheet {

		@Override
		public void fristMethod() { // 拍摄
			// imageSource is set before launching because ImageSaveTask picks its input file from
			// it. Request code 100 matches the camera branch of onActivityResult.
			imageSource = 1;
			LogUitl.SystemOut("imageMark = " + imageSource);
			File outputImage = prepareImageDir();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri output = Uri.fromFile(new File(outputImage, tempFileName));
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
			startActivityForResult(intent, 100);
		}

		@Override
		public void lastMethod() {// 相册
			// Request code 101 matches the gallery branch. prepareImageDir runs first so imageDir
			// is set for the save.
			imageSource = 2;
			prepareImageDir();
			// 相册
			Intent intent = new Intent("android.intent.action.PICK", null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(intent, 101);
		}

		@Override
		public void cancelMethod() {
		}

	}


	/**
	 * 所有图片删除
	 * */
	@Override
	public void onDestroyView() {
		// Removes every saved copy and the temp file when the view goes away.
		deleteRecursively(prepareImageDir());
		super.onDestroyView();
	}

	/**
	 * 图片点击事件
	 * */
	@Override
	public void onClick(View v) {
		// currPosition 0 means add a new image, and a value from 1 to 3 opens the browser at index
		// currPosition-1. Tapping img_01 with no image falls through to the img_02 logic, which
		// also gives 0 when slot 2 is empty.
		int currPosition;
		switch (v.getId()) {
		case R.id.img_01:
			if (hasImage1) {
				currPosition = 1;
				break;
			}
			// 第一张没有图片时按第二张处理
		case R.id.img_02:
			currPosition = (!hasImage2) ? 0 : 2;
			break;
		case R.id.img_03:
			currPosition = 0;
			break;
		// needsRefresh is set after the message is queued. This still works because the message is
		// handled later on this same thread. Disabling the button stops a second removal until
		// updateImageViews makes it clickable again.
		case R.id.img_01_close:
			LogUitl.SystemOut("关闭按钮1 ====》 被点击了   " + imagePaths.size());
			if (hasImage1 && imagePaths.size() > 0) {
				deleteRecursively(new File(imagePaths.get(0)));
				imagePaths.remove(0);
				handler.obtainMessage(RefreshImageViews).sendToTarget();
				hasImage1 = false;
				closeButton1.setClickable(false);
				needsRefresh = true;
			}
			return;
		case R.id.img_02_close:
			LogUitl.SystemOut("关闭按钮2 ====》 被点击了      " + imagePaths.size());
			if (hasImage2 && imagePaths.size() > 1) {
				deleteRecursively(new File(imagePaths.get(1)));
				imagePaths.remove(1);
				handler.obtainMessage(RefreshImageViews).sendToTarget();
				hasImage2 = false;
				closeButton2.setClickable(false);
				needsRefresh = true;
			}
			return;
		case R.id.img_03_close:
			LogUitl.SystemOut("关闭按钮3 ====》 被点击了   " + imagePaths.size());
			if (hasImage3 && imagePaths.size() > 2) {
				deleteRecursively(new File(imagePaths.get(2)));
				imagePaths.remove(2);
				handler.obtainMessage(RefreshImageViews).sendToTarget();
				hasImage3 = false;
				closeButton3.setClickable(false);
				needsRefresh = true;
			}
			return;
		default:
			return;
		}
		// A tap on slot 3, or on an empty slot 1 or 2, gives 0. With slot 3 filled that becomes 3.
		// Example: tapping img_03 when it holds an image opens the browser at index 2.
		if (hasImage3 && currPosition == 0) {
			currPosition = 3;
		}
		// 超过3张时不处理
		if (imagePaths.size() > 3) {
			return;
		}
		// 没有图片时弹出拍照/相册选择
		if (currPosition == 0) {
			String[] items = { "拍照", "相册", "取消" };
			PickerSheet sheet = new PickerSheet();
			sheet.showSheet(getActivity(), items);
		} else {
			// 有图片时进入大图显示界面
			Intent intent = new Intent(getActivity(), ImageBrowserActivity.class);
			intent.putExtra("images", imagePaths);
			intent.putExtra("position", currPosition - 1);
			intent.putExtra("image_type", "image_local");
			startActivity(intent);
		}
	}


	/**
	 * onCreateView
	 * */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_refund_image, container, false);
		initViews(view);
		// Clears files left in the working directory before any new image is saved.
		deleteRecursively(prepareImageDir());
		return view;
	}



	/**
	 * 图片列表变化回调接口
	 * */
	public interface OnImageListListener {
		/**
		 * Receives the live imagePaths list after every redraw.
		 */
		public void onImagesChanged(ArrayList<String> imagePaths);
	}

	/**
	 * Default listener so that updateImageViews can call it before onAttach replaces it.
	 */
	public static OnImageListListener noopListener = new OnImageListListener() {
		@Override
		public void onImagesChanged(ArrayList<String> imagePaths) {
		}
	};

	/**
	 * onAttach
	 * */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the host activity does not implement
		// OnImageListListener.
		listener = (OnImageListListener) activity;
	}
}
