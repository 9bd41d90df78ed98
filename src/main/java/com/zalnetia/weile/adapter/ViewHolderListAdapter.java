/*
 * Base list adapter for rows that share one layout. It serves items from a caller-owned list, gets
 * a ViewHolder for each row from ViewHolder.get with its layout id, records the position, then
 * hands the holder and item to the subclass's convert.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnetia.weile.utils.ViewHolder;

import java.util.List;

public abstract class ViewHolderListAdapter<T> extends NullSafeBaseAdapter {

	protected LayoutInflater inflater;
	protected final int layoutId;
	protected Context context;
	protected List<T> items;
	/**
	 * Index of the row being bound. It is valid only during convert, since each getView call
	 * overwrites it.
	 */
	protected int position;
	


	public ViewHolderListAdapter(final Context context, final List<T> items, final int layoutId) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.items = items;
		this.layoutId = layoutId;
	}

	public abstract void convert(final ViewHolder holder, final T item);

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(final int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(final int i) {
		return i;
	}

	@Override
	public View getView(final int i, final View view, final ViewGroup viewGroup) {
		final ViewHolder holder = getHolder(i, view, viewGroup);
		this.position = i;
		convert(holder, getItem(i));
		return holder.getConvertView();
	}

	private ViewHolder getHolder(final int i, final View view,
			final ViewGroup viewGroup) {
		return ViewHolder.get(context, view, viewGroup, layoutId, i);
	}
}
