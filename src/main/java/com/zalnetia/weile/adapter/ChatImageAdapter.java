package com.zalnetia.weile.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalnetia.weile.entity.ChatImageEntity;
import com.zalnetia.weile.net.ImageLoaderHelper;

import java.io.File;
import java.util.List;

/**
 * 聊天大图翻页: pages without end over the chat's pictures (page n shows picture n % size); a
 * picture is read from its saved file when there is one, else loaded from its address.
 */
public class ChatImageAdapter extends PagerAdapter {

	private final Context context;
	private final List<ChatImageEntity> images;

	/** @param mode kept for the callers, 0 is the viewer */
	public ChatImageAdapter(Context context, List<ChatImageEntity> images, int mode) {
		this.context = context;
		this.images = images;
	}

	/** Shows one chat picture: the saved file first, else the address. */
	public static void showImage(ImageView view, ChatImageEntity image) {
		String savePath = image.getSavePath();
		if (!TextUtils.isEmpty(savePath) && new File(savePath).exists()) {
			view.setImageBitmap(BitmapFactory.decodeFile(savePath));
		} else if (!TextUtils.isEmpty(image.getImgUrl())) {
			ImageLoaderHelper.displayImage(image.getImgUrl(), view);
		}
	}

	@Override
	public int getCount() {
		return images.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = new ImageView(context);
		showImage(view, images.get(position % images.size()));
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
