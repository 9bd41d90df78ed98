/*
 * Shows preference tags as checkable rows and keeps the selection in static state shared with
 * AdAddPreferenceActivity (the selected-tag map and the remaining count) and
 * PreferenceSearchFragment (a map of row views and the target count). Every check change updates
 * that shared state and then sends 604 to the handler when the target count is reached, or 603
 * otherwise.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.AdAddPreferenceActivity;
import com.zalnetia.weile.entity.PreferenceItemEntity;
import com.zalnetia.weile.fragment.PreferenceSearchFragment;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.PreferenceCheckView;

import java.util.ArrayList;

/**
 * <p>
 * 偏好标签适配器，最多显示 6 项
 * </p>
 */
public class PreferenceAdapter2 extends NullSafeBaseAdapter {
    private Context context;
    private ArrayList<PreferenceItemEntity> preferenceItems;
    private Handler handler;

    public PreferenceAdapter2(Context context,
            ArrayList<PreferenceItemEntity> preferenceItems, Handler handler) {
        this.context = context;
        this.preferenceItems = preferenceItems;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // With 10 tags, for example, the count is 6, so positions 6 to 9 are never requested.
        if (preferenceItems.size() <= 6)
            return preferenceItems.size();
        else
            return 6;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PreferenceItemEntity item = preferenceItems.get(position);
        // A new view is built on every call and convertView is not reused, so each bind registers
        // a fresh view in the fragment map below.
        PreferenceCheckView check = new PreferenceCheckView(context);
        check.setText(item.getTagName());
        check.setPreference_entity(item);
        // 如果已经用完可添加标签
        if (AdAddPreferenceActivity.availableCount == 0) {
            // Once the remaining count reaches 0, rows built afterwards have their checkbox
            // blocked; rows already on screen are not changed here.
            check.setCheckBoxClickAbale(false);
        } else {
            check.setCheckBoxClickAbale(true);
        }
        check.setPreferenceIsSelected(item.isSelected());
        // A tag already in the activity's selection map gets setCheckBoxCheckable(true) whatever
        // the remaining count.
        if (AdAddPreferenceActivity.selectedPreferences.get(item.getTagId()) != null) {
            check.setCheckBoxCheckable(true);
        }
        check.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(40.0F)));
        // The map is keyed by tag id, so binding the same tag again replaces the earlier view.
        PreferenceSearchFragment.selectedPreferences.put(item.getTagId(), check);
        check.setCheckListener(new PreferenceCheckView.onItemCheckListener() {

            @Override
            public void isChecked(View v, boolean isChecked) {
                PreferenceItemEntity temp = ((PreferenceCheckView) v)
                        .getPreference_entity();
                if (isChecked) {
                    // 如果选中
                    if (!AdAddPreferenceActivity.selectedPreferences
                            .containsKey(temp.getTagId())) {
                        // 如果本集合里没有这个标签
                        AdAddPreferenceActivity.selectedPreferences.put(
                                temp.getTagId(), temp);
                        AdAddPreferenceActivity.availableCount--;
                    }
                } else {
                    if (AdAddPreferenceActivity.selectedPreferences
                            .containsKey(temp.getTagId())) {
                        AdAddPreferenceActivity.selectedPreferences.remove(temp
                                .getTagId());
                        AdAddPreferenceActivity.availableCount++;
                    }
                }
                // 判断是否选中完毕
                if (AdAddPreferenceActivity.selectedPreferences.size() >= PreferenceSearchFragment.selectedCount) {
                    handler.sendEmptyMessage(604);
                } else {
                    handler.sendEmptyMessage(603);
                }
            }

        });
        check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping a tag already marked selected in its entity shows one hint; tapping any
                // other tag while no selections remain shows the quota hint.
                if (item.isSelected()) {
                    Toast.makeText(context,
                            R.string.ad_preference_search3,
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (AdAddPreferenceActivity.availableCount == 0) {
                        Toast.makeText(context,
                                R.string.ad_preference_search2,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return check;
    }

}
