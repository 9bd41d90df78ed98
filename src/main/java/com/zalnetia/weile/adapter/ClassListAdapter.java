/*
 * Shows top-level product categories as list rows, each with a background chosen by the row's
 * isSelect flag and a name colour chosen by its clazzId flag. selectClass makes one row the only
 * one with clazzId set, clears isSelect on the subclasses of every other row, greys the title view
 * passed in by the caller and redraws. setClasses replaces the backing list. The list may be null:
 * the count is then zero and selectClass does nothing.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.specialty.SpecialtyCategroysEntity.ProductClassValues;

import java.util.List;

/**
 * 一级分类列表适配器
 */
public class ClassListAdapter extends NullSafeBaseAdapter {

	private LayoutInflater inflater;

	private Context context;

	private TextView titleView;

	private List<ProductClassValues> classes;

	/**
	 * titleView belongs to the caller and is only recoloured here, when a class is selected.
	 */
	public ClassListAdapter(Context context,
			List<ProductClassValues> classes, TextView titleView) {
		this.context = context;
		this.titleView = titleView;
		this.classes = classes;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * position must be a valid index whenever the list is non-null, or get(position) throws after
	 * the loop has already cleared every flag. The chosen row keeps the isSelect flags of its own
	 * subclasses, so a subclass picked inside it stays picked.
	 */
	public void selectClass(int position) {
		if (classes != null) {
			for (int i = 0; i < classes.size(); i++) {
				classes.get(i).clazzId =false;
				if (i != position) {
					// Each row's subClass list is expected to be non-null here.
					for (int j = 0; j < classes.get(i).subClass.size(); j++) {
						classes.get(i).subClass.get(j).isSelect = false;
					}
				}
			}
			titleView.setTextColor(context.getResources().getColor(
					R.color.gray));
			classes.get(position).clazzId =true;
			notifyDataSetChanged();
		}
	}

	public void setClasses(List<ProductClassValues> classes) {
		this.classes = classes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows nothing instead of failing.
		return classes == null ? 0 : classes.size();
	}

	@Override
	public Object getItem(int position) {
		return classes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductClassValues values = classes.get(position);
		ClassViewHolder holder = null;

		// Rows are inflated once and then reused. The holder stored as the tag saves repeated
		// findViewById calls on recycled rows.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.adapter_special_list_type_new, null);
			holder = new ClassViewHolder();
			holder.background = (RelativeLayout) convertView
					.findViewById(R.id.rl_type);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

			convertView.setTag(holder);
		} else {
			holder = (ClassViewHolder) convertView.getTag();
		}

		// The two flags are independent: isSelect picks the background drawable, while clazzId,
		// set by selectClass, picks the text colour.
		if (values.isSelect) {
			holder.background
					.setBackgroundResource(R.drawable.leshang_classification_bg_bar_normal);
		} else {
			holder.background
					.setBackgroundResource(R.drawable.leshang_classification_bg_bar_pressing);
		}

		if (values.clazzId) {
			holder.nameView.setTextColor(context.getResources().getColor(
					R.color.title_color));
		} else {
			holder.nameView.setTextColor(context.getResources().getColor(
					R.color.gray));
		}

		holder.nameView.setText(values.name);
		// This stores the whole category list, not only this row's subclasses.
		holder.subClasses = classes;

		return convertView;
	}
	
	public class ClassViewHolder {

		public RelativeLayout background;
		public TextView nameView;
		public List<ProductClassValues> subClasses;
	}

}
