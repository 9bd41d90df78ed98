/*
 * Lists selectable preference tags, at most six rows, each a fresh PreferenceCheckView bound to
 * one PreferenceItemEntity. Selection state lives in static members of AdAddPreferenceActivity:
 * the selectedPreferences map keyed by tag id and the availableCount of remaining slots. Every
 * built view is also registered in SearchPreferenceFragment.checkBox_map, so these statics must
 * exist before the list is shown. After each check or uncheck, the owner's handler receives
 * message 604 once the selection size reaches SearchPreferenceFragment.MAX_preference, and 603
 * otherwise.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.AdAddPreferenceActivity;
import com.zalnetia.weile.entity.PreferenceItemEntity;
import com.zalnetia.weile.fragment.SearchPreferenceFragment;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.PreferenceCheckView;

import java.util.ArrayList;

public class PreferenceItemAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PreferenceItemEntity> list;
	private Handler handler;

	public PreferenceItemAdapter(Context context,
			ArrayList<PreferenceItemEntity> list,Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		
		// Example: 9 entries give 6 rows and 4 entries give 4; entries past index 5 are never
		// shown.
		return (list.size()<=6)?list.size():6 ;

	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, instead of the entity.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PreferenceItemEntity ce = list.get(position);
		// convertView is ignored and a new view is built on every call; the checkBox_map entry for
		// this tag id is replaced by the newest view.
		final PreferenceCheckView check_view = new PreferenceCheckView(context);
		
		check_view.setText(ce.getTagName());
		check_view.setPreference_entity(ce);
		// With no slots left (availableCount 0), the checkbox is made unclickable; it is rechecked
		// on every bind.
		if(AdAddPreferenceActivity.availableCount == 0){
			check_view.setCheckBoxClickAbale(false);
		}else{
			check_view.setCheckBoxClickAbale(true);
		}
		
		check_view.setPreferenceIsSelected(ce.isSelected());
		// A tag already in selectedPreferences also gets setCheckBoxCheckable(true), on top of its
		// entity's own selected flag.
		if(AdAddPreferenceActivity.selectedPreferences.get(ce.getTagId())!=null){
			check_view.setCheckBoxCheckable(true);
		}
		
		check_view.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(40)));
		SearchPreferenceFragment.checkBox_map.put(ce.getTagId(), check_view);
		check_view.setCheckListener(new PreferenceCheckView.onItemCheckListener() {
			
			@Override
			public void isChecked(View view, boolean isChecked) {
				PreferenceItemEntity pie = ((PreferenceCheckView)view).getPreference_entity();
				if(isChecked){
					// The containsKey guards keep availableCount in step with selectedPreferences. A
					// repeated check or uncheck of the same tag never counts twice.
					if(!AdAddPreferenceActivity.selectedPreferences.containsKey(pie.getTagId())){
						AdAddPreferenceActivity.selectedPreferences.put(pie.getTagId(),pie);
						AdAddPreferenceActivity.availableCount--;
					}
					
				}else{
					if(AdAddPreferenceActivity.selectedPreferences.containsKey(pie.getTagId())){
						AdAddPreferenceActivity.selectedPreferences.remove(pie.getTagId());
						AdAddPreferenceActivity.availableCount++;
					}
					
				}
				if(AdAddPreferenceActivity.selectedPreferences.size() >= SearchPreferenceFragment.MAX_preference)
					handler.sendEmptyMessage(604);
				else 
					handler.sendEmptyMessage(603);
			}
		});
		check_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A click on the row itself only shows a toast: one text if the entity is already
				// selected, another if no slots are left, and nothing otherwise.
				if(ce.isSelected()){
					Toast.makeText(context, R.string.ad_preference_search3, Toast.LENGTH_SHORT).show(); 
				}else if(AdAddPreferenceActivity.availableCount == 0){
					Toast.makeText(context,R.string.ad_preference_search2, Toast.LENGTH_SHORT).show(); 
				}
			}
		});
		
		return check_view;
	}

}
