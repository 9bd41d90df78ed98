/*
 * Shows a grid of picture folders, each cell with a count and a thumbnail of the folder's first
 * picture loaded through a shared BitmapCache; the callback and the view tag together keep late
 * loads from landing in recycled cells.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.ImageBucket;
import com.zalnetia.weile.entity.ImageItem;
import com.zalnetia.weile.view.photoview.BitmapCache;

import java.util.List;

/**
 * 相册目录网格: each folder shows its first picture and the number of pictures in it.
 */
public class ImageBucketAdapter extends BaseAdapter {

	private final Context context;
	private final List<ImageBucket> buckets;
	private final BitmapCache bitmapCache = new BitmapCache();

	private final BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			// A bitmap is applied only if its first extra parameter equals the view's current tag;
			// a cell recycled for another folder has a new tag, so a late result for its old
			// folder is dropped.
			if (imageView != null && bitmap != null && params.length > 0
					&& params[0] != null && params[0].equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	};

	public ImageBucketAdapter(Context context, List<ImageBucket> buckets) {
		this.context = context;
		this.buckets = buckets;
	}

	@Override
	public int getCount() {
		return buckets == null ? 0 : buckets.size();
	}

	@Override
	public Object getItem(int position) {
		return buckets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_image_bucket, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
		TextView countText = (TextView) convertView.findViewById(R.id.count);
		ImageBucket bucket = buckets.get(position);
		// A folder with a null list counts as empty: it shows 0, and the else branch clears the
		// image so a recycled cell keeps no picture from another folder.
		int count = bucket.imageList == null ? 0 : bucket.imageList.size();
		countText.setText(String.valueOf(count));
		if (count > 0) {
			ImageItem first = bucket.imageList.get(0);
			imageView.setTag(first.imagePath);
			bitmapCache.displayBmp(imageView, first.thumbnailPath, first.imagePath, callback);
		} else {
			imageView.setImageBitmap(null);
		}
		return convertView;
	}
}
