/*
 * Supplies a Gallery with one image view per AdShowImageEntity, each 80 dp wide and as tall as the
 * gallery, with its picture stretched to fill it. getView builds a new ImageView on every call and
 * does not reuse convertView. Pictures are loaded through YdhImageView, which is given
 * non_pic_defaults as its default drawable.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.AdShowImageEntity;
import com.zalnetia.weile.net.YdhImageView;
import com.zalnetia.weile.utils.system.ScreenUtil;

import java.util.ArrayList;

public class AdShowDetailGalleryAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<AdShowImageEntity> list;

	public AdShowDetailGalleryAdapter(Context context,
			ArrayList<AdShowImageEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the entity, so callers must read the entity from
		// the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdShowImageEntity entity = list.get(position);
		ImageView ad_gl_image = new ImageView(context);

		// The width is 80 dp converted to pixels, so the item is the same physical width on any
		// screen density.
		Gallery.LayoutParams params = new Gallery.LayoutParams(
				ScreenUtil.dip2px(80), ViewGroup.LayoutParams.MATCH_PARENT);
		ad_gl_image.setLayoutParams(params);

		ad_gl_image.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// The small image is preferred and the big one is the fallback; when both are null no
		// loader is created and the view gets no image at all.
		if (entity.getSmallImage() != null) {
			YdhImageView image = new YdhImageView(ad_gl_image, R.drawable.non_pic_defaults);
			image.setImage(entity.getSmallImage());
		}else if (entity.getBigImage() != null) {
			YdhImageView image = new YdhImageView(ad_gl_image, R.drawable.non_pic_defaults);
			image.setImage(entity.getBigImage());
		}
		// The position is kept as the view's tag.
		ad_gl_image.setTag(position);

		return ad_gl_image;
	}

	class ViewHolder {
		public ImageView ad_gl_image;
	}

}
