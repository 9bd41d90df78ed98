/*
 * Shows trend image paths as square thumbnails, each loaded through ImageLoaderHelper with a
 * placeholder, and hides the delete badge that the item layout carries. Each side is a third of
 * the screen width less 10 pixels.
 */
package com.zalnetia.weile.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalnetia.weile.R;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.system.ScreenUtil;

import java.util.ArrayList;

public class TrendImageAdapter2 extends NullSafeBaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private DisplayMetrics metrics;

	private ArrayList<String> imagePaths;

	public TrendImageAdapter2(Context context, ArrayList<String> arrayList) {
		this.context = context;
		imagePaths = arrayList;

		inflater = LayoutInflater.from(context);

		// The context must be an Activity, since its window manager fills the display metrics.
		metrics = new DisplayMetrics();
		((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public Object getItem(int index) {
		return imagePaths.get(index);
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TrendViewHolder mTrendViewHolder = null;
		if(convertView == null){
			mTrendViewHolder = new TrendViewHolder();
			convertView = inflater.inflate(R.layout.adapter_trend_item, null);
			mTrendViewHolder.image = (ImageView) convertView.findViewById(R.id.iv_trend_image);
			mTrendViewHolder.deleteButton = (ImageView)convertView.findViewById(R.id.iv_delete);
			mTrendViewHolder.deleteButton.setVisibility(View.GONE);
			// Sizing happens only when a row is inflated: a 1080-pixel-wide screen gives 1080/3-10
			// = 350 pixels per side, and recycled rows keep that size.
			mTrendViewHolder.image.setLayoutParams(new RelativeLayout.LayoutParams(
					ScreenUtil.getScreenWidth(context)/3-10,
					ScreenUtil.getScreenWidth(context)/3-10));
			mTrendViewHolder.image.setAdjustViewBounds(true);
			mTrendViewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setTag(mTrendViewHolder);
		}
		// The holder is read from the tag for new and recycled rows alike.
		mTrendViewHolder = (TrendViewHolder) convertView.getTag();
		String imagePath = "camera_default";
		// A null list or a position past its end loads the path camera_default instead of
		// throwing.
		if (imagePaths != null && position < imagePaths.size()) {
			imagePath = imagePaths.get(position);
		}
		ImageLoaderHelper.displayImageWithPlaceholder(imagePath, 
				mTrendViewHolder.image, R.drawable.non_pic_defaults2);

		return convertView;
	}
	
	private static class TrendViewHolder {
		ImageView image;
		ImageView deleteButton;
	}

}
