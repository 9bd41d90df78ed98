/*
 * Helper for adapter rows. get either inflates a new row and stores the holder in the row's tag,
 * or returns the holder already in a recycled convertView's tag, so getConvertView and the setters
 * keep working on the same row. getView caches findViewById results by id. Each setter looks its
 * view up that way, does nothing when the view is missing, and prints exceptions such as a wrong
 * cast instead of throwing them.
 */
package com.zalnetia.weile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.net.ImageLoaderHelper;

public class ViewHolder {

	/**
	 * Child views looked up by id; an id that was not found caches null and is searched for again
	 * on the next call.
	 */
	private final SparseArray<View> mViews;
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId,
			int position) {
		mViews = new SparseArray<View>();
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		mConvertView.setTag(this);
	}

	/**
	 * A recycled convertView must have been created here, since its tag is cast to ViewHolder;
	 * layoutId and position are ignored in that case.
	 */
	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		} else {
			return (ViewHolder) convertView.getTag();
		}
	}

	public View getConvertView() {
		return mConvertView;
	}

	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The unchecked cast only fails where the result is assigned, which is inside the setters'
		// try blocks.
		return (T) view;
	}

	public void setImageBitmap(int viewId, Bitmap bt) {
		try {
			ImageView v = this.getView(viewId);
			if (v != null)
				v.setImageBitmap(bt);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setImageByUrl(int viewId, String url) {
		try {
			ImageView v = this.getView(viewId);
			if (v != null)
				ImageLoaderHelper.displayImage(url,v);
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setImageByUrl(int viewId, String url, int defaultIconId) {
		try {
			ImageView v = this.getView(viewId);
			if (v != null)
				ImageLoaderHelper.displayImageWithPlaceholder(url,v,defaultIconId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setImageDrawable(int viewId, Drawable drawable) {
		try {
			ImageView v = this.getView(viewId);
			if (v != null)
				v.setImageDrawable(drawable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setImageResource(int viewId, int resId) {
		try {
			ImageView v = this.getView(viewId);
			if (v != null)
				v.setImageResource(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOnClickListener(int viewId, View.OnClickListener lis) {
		try {
			View v = this.getView(viewId);
			if (v != null)
				v.setOnClickListener(lis);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setTag(int viewId, Object tag) {
		// 999 acts as the "no key" value, so this overload stores the plain tag with
		// View.setTag(Object).
		this.setTag(viewId, tag, 999);
	}

	public void setTag(int viewId, Object tag, int key) {
		try {
			View v = this.getView(viewId);
			if (v != null) {
				if (key == 999) {
					v.setTag(tag);
				} else {
					// Keyed tags go through View.setTag(int, Object), which throws
					// IllegalArgumentException unless the key is an application resource id; that
					// exception is caught below.
					v.setTag(key, tag);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setText(int viewId, String text) {
		try {
			// A view that is not a TextView throws ClassCastException here, which is caught and
			// printed.
			TextView v = (TextView) this.getView(viewId);
			if (v != null) {
				v.setText(text);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setVisibility(int viewId, int code) {
		try {
			View v = this.getView(viewId);
			if (v != null)
				v.setVisibility(code);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
