/*
 * Shows album images in a grid of square cells a third of the screen wide. Thumbnails load through
 * a per-adapter BitmapCache. Its callback sets a bitmap only if it still matches the path tagged
 * on the ImageView, so a reused cell ignores late results. A tap toggles item.isSelected and adds
 * or removes the path in the static AlbumHelper.pickedPaths. When a Handler is given, the adapter
 * enforces a limit of 9 and reports to the Handler with message 1 (changed) or 0 (limit reached).
 * Without a Handler, it calls back into a Chat_AlbumImage context.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.Chat_AlbumImage;
import com.zalnetia.weile.entity.ImageItem;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.photoview.AlbumHelper;
import com.zalnetia.weile.view.photoview.BitmapCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for picking images. Picks are kept in the shared AlbumHelper.pickedPaths list, so they
 * outlive this adapter.
 */
public class ImageSelectAdapter extends NullSafeBaseAdapter {
    private List<ImageItem> images;
    private Context context;
    private Handler handler;
	private BitmapCache bitmapCache;

	/**
	 * 图片路径集合
	 */
	public List<String> selectedPaths = new ArrayList<String>();

    public ImageSelectAdapter(Context context,
                              List<ImageItem> images) {
        this.context = context;
        this.images = images;
        this.bitmapCache = new BitmapCache();
		//添加原来图片的path
		for (int i = 0; i < images.size(); i++) {
			selectedPaths.add(images.get(i).imagePath);
		}
    }

	/**
	 * Same setup as the two-argument constructor, but storing the handler, which makes taps use
	 * the 9-item limit and Handler messages.
	 */
	public ImageSelectAdapter(Context context, List<ImageItem> images, Handler handler) {
		this.context = context;
		this.images = images;
		this.handler = handler;
		this.bitmapCache = new BitmapCache();
		for (int i = 0; i < images.size(); i++) {
			selectedPaths.add(images.get(i).imagePath);
		}
	}

	@Override
	public int getCount() {
		// A null list counts as an empty grid.
		return images != null ? images.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Always null, so item data has to be read from the list handed to the constructor.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    /**
     * Sets the bitmap only when params[0] equals the ImageView's current tag, which getView sets
     * to the item's imagePath. If the cell was reused for another image before loading finished,
     * the result is logged and dropped.
     */
    BitmapCache.ImageCallback imageCallback = new BitmapCache.ImageCallback() {

		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals((String) imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				} else {
					Log.e("YDH", "callback, bmp not match");
				}
			} else {
				Log.e("YDH", "callback, bmp null");
			}
		}
    };

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ImageViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ImageViewHolder();
			view = View.inflate(context, R.layout.plugin_camera_select_imageview, null);
			viewHolder.imageView = (ImageView) view.findViewById(R.id.image_view);
			viewHolder.overlayView = (ImageView) view.findViewById(R.id.image_view2);
			viewHolder.checkButton = (Button) view.findViewById(R.id.choosedbt);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ImageViewHolder) view.getTag();
		}
		final ImageItem item = images.get(position);
		// The tag must be set before displayBmp so the callback can check that a loaded bitmap
		// still belongs to this cell.
		viewHolder.imageView.setTag(item.imagePath);
		//采用正方形
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(context)/3 - 10, ScreenUtil.getScreenWidth(context)/3 - 10);
		// Side length is a third of the screen width minus 10; for example, a width of 1080 gives
		// 350 by 350 cells. The overlay gets the same size so it covers the image exactly.
		viewHolder.imageView.setLayoutParams(param);
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(context)/3 - 10, ScreenUtil.getScreenWidth(context)/3 - 10);
		viewHolder.overlayView.setLayoutParams(param2);
		viewHolder.imageView.setAdjustViewBounds(true);
		viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		viewHolder.imageView.setBackgroundColor(Color.parseColor("#DCDCDC"));
		bitmapCache.displayBmp(viewHolder.imageView, item.thumbnailPath, item.imagePath, imageCallback);

		//本地已经选择后显示
		if (AlbumHelper.pickedPaths.contains(selectedPaths)) {
			viewHolder.checkButton.setVisibility(View.VISIBLE);
			viewHolder.overlayView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.checkButton.setVisibility(View.GONE);
			viewHolder.overlayView.setVisibility(View.GONE);
		}

		//实时更新点击后预览效果
		if(item.isSelected){
			viewHolder.checkButton.setVisibility(View.VISIBLE);
			viewHolder.overlayView.setVisibility(View.VISIBLE);
		}else {
			viewHolder.checkButton.setVisibility(View.GONE);
			viewHolder.overlayView.setVisibility(View.GONE);
		}

		// Final copy so the anonymous listener can change this cell's marks. A new listener is set
		// on every getView, so it always refers to the item now shown.
		final ImageViewHolder holder = viewHolder;
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The path is read at tap time from the position captured when the cell was bound.
				final String path = images.get(position).imagePath;
				// The limit of 9 counts both compressedPaths and pickedPaths entries.
				int size = AlbumHelper.compressedPaths.size() + AlbumHelper.pickedPaths.size();
				if (handler != null) {
					// Example: 3 compressed and 5 picked make size 8, so a pick is allowed and
					// pickedPaths grows to 6. The next tap on an unselected item sees size 9 and
					// is refused.
					if (size < 9) {
						item.isSelected = !item.isSelected;
						if (item.isSelected) {
							holder.checkButton.setVisibility(View.VISIBLE);
							holder.overlayView.setVisibility(View.VISIBLE);
							AlbumHelper.pickedPaths.add(path);
							Message.obtain(handler, 1).sendToTarget();
						} else if (!item.isSelected) {
							holder.checkButton.setVisibility(View.GONE);
							holder.overlayView.setVisibility(View.GONE);
							AlbumHelper.pickedPaths.remove(path);
							Message.obtain(handler, 1).sendToTarget();
						}
					} else if (size >= 9) {
						if (item.isSelected == true) {
							//为了在选择满了之后还能取消操作
							item.isSelected = !item.isSelected;
							AlbumHelper.pickedPaths.remove(path);
							Message.obtain(handler, 1).sendToTarget();
						} else {
							// At the limit an unselected item is left as it is, and message 0 is
							// sent so the Handler side can react.
							Message.obtain(handler, 0).sendToTarget();
						}
					}
				}else{
					// Without a handler no limit is applied. A Chat_AlbumImage context is told
					// through onImageSelected() on add and onImageDeselected() on remove.
					item.isSelected = !item.isSelected;
					if (item.isSelected) {
						holder.checkButton.setVisibility(View.VISIBLE);
						holder.overlayView.setVisibility(View.VISIBLE);
						AlbumHelper.pickedPaths.add(path);
						if(context instanceof Chat_AlbumImage){
                            ((Chat_AlbumImage)context).onImageSelected();
						}
					} else if(!item.isSelected){
						holder.checkButton.setVisibility(View.GONE);
						holder.overlayView.setVisibility(View.GONE);
						AlbumHelper.pickedPaths.remove(path);
						if(context instanceof Chat_AlbumImage){
							((Chat_AlbumImage)context).onImageDeselected();
						}
					}
				}
			}
		});

		return view;
	}

	private class ImageViewHolder{
		public ImageView imageView;
		public ImageView overlayView;
		public Button checkButton;
	}

}
