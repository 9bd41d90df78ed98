/*
 * Lists the user's ad preference tags, each with its name and a delete button. Tapping either one
 * asks the hosting activity to remove the preference at that row's position. Rows are recycled
 * through a holder kept in the view tag.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.AdPreferenceMineActivity;
import com.zalnetia.weile.entity.PreferenceItemEntity;

import java.util.ArrayList;

public class PreferenceAdapter extends NullSafeBaseAdapter {
    private Context context;
    private ArrayList<PreferenceItemEntity> preferences;

    public PreferenceAdapter(Context context,
                             ArrayList<PreferenceItemEntity> preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    @Override
    public int getCount() {
        return preferences.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the entity, so callers get an index back.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PreferenceItemEntity preference = preferences.get(position);
        View view = convertView;
        PreferenceViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_mypreference, null);
            holder = new PreferenceViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tv_preference_name);
            holder.deleteButton = (Button) view.findViewById(R.id.btn_delet_preference);
            view.setTag(holder);
        } else {
            holder = (PreferenceViewHolder) view.getTag();
        }

        // Stored on the holder on each bind. The listeners below capture the position parameter
        // directly.
        holder.position = position;
        holder.nameView.setText(preference.getTagName());
        // 点击名称或删除按钮都交给所在的Activity处理
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            // The cast requires the adapter's context to be an AdPreferenceMineActivity; any other
            // context throws a ClassCastException on tap.
            @Override
            public void onClick(View v) {
                ((AdPreferenceMineActivity) context).removePreference(position);
            }
        });

        // Does the same as a tap on the name. Both listeners are replaced on every bind, so a
        // recycled row removes its current position rather than an old one.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AdPreferenceMineActivity) context).removePreference(position);
            }
        });

        return view;
    }

    public class PreferenceViewHolder {
        public TextView nameView;
        public Button deleteButton;
        public int position;
    }
}
