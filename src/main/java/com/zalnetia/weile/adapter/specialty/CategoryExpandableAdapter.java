/*
 * Builds a two-level category list for SpecialAllCategorysActivity. Each group row shows a
 * top-level class name beside a colored dot. Its single child row holds a FollowListView filled by
 * SubClassGridAdapter with that class's subclasses. Tapping a subclass sets its isSelect flag,
 * passes the whole category entity to the activity's openSpecialty, then clears the flag. Group
 * and child views are inflated fresh on each call rather than reused.
 */
package com.zalnetia.weile.adapter.specialty;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.specialty.SpecialAllCategorysActivity;
import com.zalnetia.weile.adapter.NullSafeBaseAdapter;
import com.zalnetia.weile.entity.specialty.SpecialtyCategroysEntity;
import com.zalnetia.weile.entity.specialty.SpecialtyCategroysEntity.ProductClassValues;
import com.zalnetia.weile.entity.specialty.SpecialtyCategroysEntity.SubClass;
import com.zalnetia.weile.view.leshop.FollowListView;

import java.util.List;

public class CategoryExpandableAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Same object as context, cast once; construction throws ClassCastException unless context is
	 * a SpecialAllCategorysActivity.
	 */
	private SpecialAllCategorysActivity activity;
	private SpecialtyCategroysEntity categories;
	/**
	 * Twelve dot backgrounds, cycled by group position.
	 */
	private int[] circleDrawables = new int[]{
			R.drawable.circle_type_1, R.drawable.circle_type_2,
			R.drawable.circle_type_3, R.drawable.circle_type_4,
			R.drawable.circle_type_5, R.drawable.circle_type_6,
			R.drawable.circle_type_7, R.drawable.circle_type_8,
			R.drawable.circle_type_9, R.drawable.circle_type_10,
			R.drawable.circle_type_11, R.drawable.circle_type_12
			};

	public CategoryExpandableAdapter(Context context, SpecialtyCategroysEntity entity) {
		this.context = context;
		this.categories = entity;
		this.activity = (SpecialAllCategorysActivity)context;
	}
	
	//设置彩色背景
	private void setPointBackground(ImageView pointView, int position) {
		// Wraps the position into the twelve drawables: group 13 gives 13 % 12 = 1, so
		// circle_type_2.
		int index = position % circleDrawables.length;
		pointView.setBackgroundResource(circleDrawables[index]);
	}
	
	public void setCategories(SpecialtyCategroysEntity entity) {
		this.categories = entity;
		this.notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return categories.productClass.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A new view is inflated on every call; convertView is not reused.
		convertView = LayoutInflater.from(context).inflate(R.layout.adapter_le_shop_all_categorys_child, null);
		FollowListView gridView = (FollowListView) convertView.findViewById(R.id.GridView_toolbar);
		
		// The child row works from the group's entity, since each group has one child that shows
		// all of its subclasses.
		ProductClassValues subClasses = (ProductClassValues) getGroup(groupPosition);
		//第二层
		List<SubClass> subs = subClasses.subClass;
		gridView.setAdapter(new SubClassGridAdapter(context, subs));
		
		// The group position travels on the grid's tag, and the listener reads it back from the
		// parent it receives.
		gridView.setTag(groupPosition);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
                Integer groupPosition = (Integer) parent.getTag();
                // Set true just before openSpecialty and reset when it returns, so this subclass's
                // flag is true only while that call runs.
                categories.productClass.get(groupPosition).subClass.get(position).isSelect = true;
                
				activity.openSpecialty(categories);
				categories.productClass.get(groupPosition).subClass.get(position).isSelect = false;
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One child per group: the grid holding all of its subclasses.
		return 1;
	}

	//获取第一层数据,并非全部数据
	@Override
	public Object getGroup(int groupPosition) {
		// Null when no data or no class list is set.
		return categories == null || categories.productClass==null ? null : categories.productClass.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return categories == null || categories.productClass==null ? 0 : categories.productClass.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(R.layout.adapter_le_shop_all_categorys_parent, null);
		ProductClassValues classes = (ProductClassValues) getGroup(groupPosition);
		if(classes!=null){
			TextView parentName = (TextView) convertView.findViewById(R.id.text_parent);
			parentName.setText(classes.name);
			ImageView pointView = (ImageView) convertView.findViewById(R.id.iv_point);
			setPointBackground(pointView, groupPosition);
		}
		// The tag holds the group entity, or null when there is none.
		convertView.setTag(classes);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Adapter for the subclass grid inside a child row; it inflates a new cell per position and
	 * shows only the subclass name.
	 */
	class SubClassGridAdapter extends NullSafeBaseAdapter{
		private Context context;
		private List<SubClass> subClasses;
		
		SubClassGridAdapter(Context context, List<SubClass> subClasses) {
			this.context = context;
			this.subClasses = subClasses;
		}
		@Override
		public int getCount() {
			return subClasses==null ? 0 : subClasses.size();
		}

		@Override
		public Object getItem(int position) {
			return subClasses==null ? null : subClasses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_le_shop_child_grid_item, null);
			SubClass item =  subClasses.get(position);
			TextView subClassName = (TextView) convertView.findViewById(R.id.textchild);
			subClassName.setText(item.name);
			return convertView;
		}
	}
}
