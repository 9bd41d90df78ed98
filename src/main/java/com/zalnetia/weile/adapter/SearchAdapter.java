/*
 * Shows search entries, one title per row with a clear button, reusing each row's holder through
 * the view's tag. A fresh click listener is set on the clear button at every bind, replacing the
 * one left by the row's previous item.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.SearchItemEntity;

import java.util.List;

public class SearchAdapter extends NullSafeBaseAdapter{
	
	private Context context;
	private List<SearchItemEntity> searchItems;
	private LayoutInflater inflater;
	
	/**
	 * Leaves context, list and inflater null, so getCount and getView throw NullPointerException
	 * unless the two-argument constructor was used.
	 */
	public SearchAdapter() {
		super();
	}


	public SearchAdapter(Context context, List<SearchItemEntity> searchItems) {
		super();
		this.context = context;
		this.searchItems = searchItems;
		this.inflater = LayoutInflater.from(context);
	}


	@Override
	public int getCount() {
		return searchItems.size();
	}

	@Override
	public Object getItem(int i) {
		return searchItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		SearchItemEntity searchitementity;
		SearchViewHolder viewHolder;
        searchitementity = searchItems.get(i);
        // Only a missing view is inflated; otherwise the holder set when it was inflated is read
        // back.
        if (view == null)
        {
        	view = inflater.inflate(R.layout.adapter_search_list, null);
            viewHolder = new SearchViewHolder();
            viewHolder.title = (TextView)view.findViewById(R.id.tv_title);
            viewHolder.clearButton = (ImageView)view.findViewById(R.id.btn_clear);
            view.setTag(viewHolder);
        } else
        {
            viewHolder = (SearchViewHolder)view.getTag();
        }
        // The search name is the only entity field this row shows.
        viewHolder.title.setText(searchitementity.getSearchName());
        viewHolder.clearButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			}
		});
        return view;
	}
	
	public class SearchViewHolder{
		public TextView title;
		public ImageView clearButton;
	}

}
