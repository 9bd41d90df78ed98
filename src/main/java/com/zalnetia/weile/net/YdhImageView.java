/*
 * Binds an ImageView to an IImageCapturer and shows its bitmap, taken from memory when present.
 * Otherwise it shows a default drawable while a CaptureImageTask runs on a static pool of five
 * threads. The wrapper stores itself as the view's tag, which is how the static removeImage finds
 * it while walking a view tree to reset and recycle images. mCapturer is the shared state: the
 * completion callback reads whichever capturer is current, and clearing it in setImageResource
 * makes a pending load do nothing.
 */
package com.zalnetia.weile.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.zalnetia.weile.utils.BitmapUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YdhImageView
{

	public static final int KEY = 110;
	private static final int LOADING_THREADS = 5;
	/**
	 * One pool is shared by all instances, so at most five loads run at once; cancelAllTasks swaps
	 * it for a new one.
	 */
	private static ExecutorService threadPool = Executors
			.newFixedThreadPool(LOADING_THREADS);

	private boolean mForce = false;
	protected Context mContext;
	/**
	 * Every display path reads the view through this reference and does nothing once it has been
	 * cleared.
	 */
	protected WeakReference<ImageView> mImageViewRef;
	protected CaptureImageTask currentTask;
	protected String tag = "YdhImageView";
	/** 默认图 */
	protected Drawable mDefaultDrawable = null;
	/** 是否显示动画 */
	boolean mCanAnimation = false;

	/** 只是从内存中加载 */
	private boolean mOnlyLoadCache = false;

	private OnSetImageFinished finishedHandler;
	
	/**
	 * Set by removeImage so repeated walks reset and recycle each view only once; any later
	 * setImage with a capturer clears it.
	 */
	private boolean isRemoved = false;

	private boolean mRoundCorner = false; // 是否要圆角处理

	public int point = 0;

	public ImageView imageView;

	public interface OnSetImageFinished
	{
		public void onSetImageFinished(ImageView view);
	}

	public YdhImageView(ImageView imageVew)
	{
		this.imageView = imageVew;
		// Storing this wrapper as the tag is what lets removeImage find it; any earlier tag on the
		// view is overwritten.
		imageVew.setTag(this);
		mContext = imageVew.getContext().getApplicationContext();
		mImageViewRef = new WeakReference<ImageView>(imageVew);
	}

	public YdhImageView(ImageView imageView, Integer resId)
	{
		this.imageView = imageView;
		mContext = imageView.getContext().getApplicationContext();
		imageView.setTag(this);
		mImageViewRef = new WeakReference<ImageView>(imageView);
		// A null resId leaves no default, so setDefautlImage then keeps whatever the view already
		// shows.
		if (resId != null)
		{
			mDefaultDrawable = mContext.getResources().getDrawable(resId);
			imageView.setImageDrawable(mDefaultDrawable);
		}
	}

	/**
	 * 如果设置了这个完成事件，则setdefaultImage方法不会引起这个完成事件
	 * 
	 * @param imagefinishedHandler
	 */
	public void setFinishedHandler(OnSetImageFinished imagefinishedHandler)
	{
		this.finishedHandler = imagefinishedHandler;
	}

	public static void removeImage(View view)
	{
		if (view != null)
		{
			if (view instanceof ImageView)
			{
				if (((ImageView) (view)).getTag() instanceof YdhImageView)
				{
					YdhImageView image = (YdhImageView) ((ImageView) (view))
							.getTag();
					if (!image.isRemoved)
					{
						image.setDefautlImage();
						image.recycleCurrent();
						image.isRemoved = true;
					}
				}
			}
			else if (view instanceof ViewGroup)
			{
				ViewGroup vg = (ViewGroup) view;
				int count = vg.getChildCount();
				// Recursing into every child means a call on a layout root resets every wrapped
				// image beneath it.
				for (int i = 0; i < count; i++)
				{
					View v = vg.getChildAt(i);
					removeImage(v);
				}

			}
		}
	}
	
	private void recycleCurrent()
	{
		if (mCapturer != null)
		{
			mCapturer.recycle();
		}
	}

	public static void recoveryImage(View view)
	{

	}

	public void setForceImage(boolean force)
	{
		mForce = force;
	}

	public void setImage(String url)
	{
		RemoteImage image = RemoteImage.getRemoteImage(url);
		setImage(image);
	}

	public void setImage(String url, boolean onlyLoadCache)
	{
		RemoteImage image = RemoteImage.getListIcon(url);
		setImage(image, onlyLoadCache);
	}

	public void getRoundCornerImage(String url)
	{
		mRoundCorner = true;
		RemoteImage image = RemoteImage.getListIcon(url);

		setImage(image);
	}

	/**
	 * Re-runs the last capturer with its last cache-only flag, for example after removeImage has
	 * reset the view.
	 */
	public void setImage()
	{
		if (mCapturer != null)
		{
			setImage(mCapturer, mOnlyLoadCache);
		}
	}

	public void setVisiable(boolean visiable)
	{
		if (visiable)
		{
			imageView.setVisibility(View.VISIBLE);
		}
		else
		{
			// GONE, unlike INVISIBLE, also gives up the view's layout space.
			imageView.setVisibility(View.GONE);
		}
	}

	public void setImageResource(int id)
	{
		ImageView view = mImageViewRef.get();
		if (view != null)
		{
			// With the capturer cleared, setImage() does nothing and an in-flight load's callback
			// leaves the view alone.
			mCapturer = null;
			view.setImageResource(id);
		}
	}

	/**
	 * 自定义的ImageView加载完要执行的操作
	 * 
	 * @param imagefinishedHandler 图片设置完成后的回调
	 */
	public void setImage(IImageCapturer capturer,
			OnSetImageFinished imagefinishedHandler)
	{
		this.finishedHandler = imagefinishedHandler;
		setImage(capturer, false);
	}

	public void setImage(IImageCapturer capturer)
	{
		setImage(capturer, false);
	}

	private IImageCapturer mCapturer;

	/**
	 * @param capturer
	 * @param loadCacheOnly
	 *            只用考虑是否显示内存中的数据
	 */
	public void setImage(IImageCapturer capturer, boolean loadCacheOnly)
	{

		setImage(capturer,loadCacheOnly,false);
		
	}
	
	public void setImage(IImageCapturer capturer, boolean loadCacheOnly, boolean useAnim)
	{
		if (capturer != null)
		{
			isRemoved = false;
			mCapturer = capturer;
			mOnlyLoadCache = loadCacheOnly;
			Bitmap bitmap = capturer.getBitmapFromMemory(mContext);
			// A recycled bitmap is treated as absent and loaded again.
			if (bitmap != null && !bitmap.isRecycled())
			{
				setImage(bitmap, useAnim);
			}
			else
			{
				setDefautlImage();
				if (!loadCacheOnly)
				{
					// Cancelling the previous task before queueing a new one keeps a single
					// current task per wrapper.
					if (currentTask != null)
					{
						currentTask.cancel();
						currentTask = null;
					}
					currentTask = new CaptureImageTask(mContext, capturer);
					currentTask
							.setOnCompleteHandler(new CaptureImageTask.OnCompleteHandler()
							{
								public void onComplete()
								{
									// Reads the capturer current at completion, which may be newer
									// than the one the task loaded; a memory miss falls back to
									// the default image.
									if (mCapturer != null)
									{
										Bitmap bitmap;
										bitmap = mCapturer
												.getBitmapFromMemory(mContext);
										if (bitmap != null)
										{
											setImage(bitmap, true);
										}
										else
										{
											setDefautlImage();
										}
									}

								}
							});
					threadPool.execute(currentTask);
				}
			}
		}
	}

	private void setImage(Bitmap bitmap, boolean useAnim)
	{
		ImageView view = mImageViewRef.get();
		if (view != null)
		{
			// Animation takes precedence over round corners, and the completion callback always
			// passes true, so rounding applies only to bitmaps found in memory and set with
			// useAnim false.
			if (useAnim)
			{
				AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
				view.setImageBitmap(bitmap);
				view.setAnimation(aa);
				aa.setDuration(300);
				aa.start();
			}
			else if (mRoundCorner)
			{
				Bitmap tempBitMap = Bitmap.createBitmap(bitmap);
				view.setImageBitmap(BitmapUtil.toRoundCorner(tempBitMap));
			}
			else
			{
				view.setImageBitmap(bitmap);
			}

			// The callback fires only after a bitmap is set, never from the default-image paths.
			if (finishedHandler != null)
			{
				finishedHandler.onSetImageFinished(view);
			}
		}
	}

	public void setDefautlImage()
	{
		if (mDefaultDrawable != null)
		{
			ImageView view = mImageViewRef.get();
			if (view != null)
			{
				view.setImageDrawable(mDefaultDrawable);
			}
		}
	}

	public void setDefautlImage(Drawable drawable)
	{
		if (drawable != null)
		{
			ImageView view = mImageViewRef.get();
			if (view != null)
			{
				view.setImageDrawable(drawable);
			}
		}
	}

	/**
	 * @return ImageView
	 */
	public ImageView getImageView()
	{
		return mImageViewRef.get();
	}

	public static void cancelAllTasks()
	{
		// shutdownNow interrupts running loads and drops queued ones; the fresh pool lets later
		// setImage calls keep working.
		threadPool.shutdownNow();
		threadPool = Executors.newFixedThreadPool(LOADING_THREADS);
	}
}
