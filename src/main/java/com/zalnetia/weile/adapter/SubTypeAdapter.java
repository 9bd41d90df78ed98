/*
 * Lists the sub-categories of one category group and marks the selected one. selectSubClass clears
 * every isSelect flag in the list, reports this adapter's group index to the ClassListAdapter,
 * marks the chosen entry and redraws. getView then shows the icon and title color for selected
 * entries and gray text otherwise.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.specialty.SpecialtyCategroysEntity.SubClass;

import java.util.List;

public class SubTypeAdapter extends NullSafeBaseAdapter {
	
	private Context context;
	private List<SubClass> subClasses;
	private LayoutInflater inflater;
	private int groupIndex;
	/**
	 * Told this adapter's group index each time a sub-class is selected.
	 */
	private ClassListAdapter listener;
	
	public SubTypeAdapter(Context context, List<SubClass> subClasses,
			ClassListAdapter listener, int index) {
		super();
		this.context = context;
		this.subClasses = subClasses;
		this.groupIndex = index;
		this.listener = listener;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * A null list makes this a no-op; otherwise position must be in range. Clearing all flags
	 * first leaves at most one entry of this list selected. listener.selectClass runs before the
	 * new mark is set.
	 */
	public void selectSubClass(int position){
		if(subClasses!=null){
			for(int i=0 ; i<subClasses.size(); i++){
				subClasses.get(i).isSelect = false;
			}
			listener.selectClass(groupIndex);
			subClasses.get(position).isSelect = true;
			notifyDataSetChanged();
		}

	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView assume a non-null list.
		return subClasses==null?0:subClasses.size();
	}

	@Override
	public Object getItem(int position) {
		return subClasses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SubClass subClass = subClasses.get(position);
		SubTypeHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_le_shop_list_sub_type, null);
			holder = new SubTypeHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.selectedIcon = (ImageView) convertView
					.findViewById(R.id.iv_selected);
			convertView.setTag(holder);
		}else{
			holder = (SubTypeHolder) convertView.getTag();
		}
		if(subClass.isSelect){
			holder.selectedIcon.setVisibility(View.VISIBLE);
			holder.nameView.setTextColor(context.getResources().getColor(R.color.title_color));
		}else{
			holder.selectedIcon.setVisibility(View.GONE);
			holder.nameView.setTextColor(context.getResources().getColor(R.color.gray));
		}
		holder.nameView.setText(subClass.name);
		// classId and parentName are copied on each bind, so a recycled row's holder describes the
		// entry it now shows.
		holder.classId = subClass.classId;
		holder.parentName = subClass.parentName;
		return convertView;
	}
	
	 public class SubTypeHolder {
	      public TextView nameView;
	      public ImageView selectedIcon;
	      public String classId;
	      public String parentName;
	 }


}
