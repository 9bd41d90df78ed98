/*
 * Lists the level entries of one card VIP level object as rows. The row chosen through
 * setSelectedPosition is tinted yellow, and the row whose level string equals the card's own level
 * gets a check icon and a current-level label. The level list is taken once in the constructor, so
 * getCount and getView always read that same list. Row views are recycled through a holder kept in
 * the view tag, so each bind must set every property it changes.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.CardVipLevel;
import com.zalnetia.weile.entity.VipLevelList;
import com.zalnetia.weile.utils.system.ScreenUtil;

import java.util.List;

@SuppressWarnings("unused")
public class CardVipLevelAdapter extends BaseAdapter {
    private Context context;
    private CardVipLevel vipLevel;
    private List<VipLevelList> levels;
    /**
     * -1 matches no row, so nothing is highlighted until a position is set.
     */
    private int selectedPosition = -1;

    public CardVipLevelAdapter(Context context, CardVipLevel vipLevel) {
        this.context = context;
        this.vipLevel = vipLevel;
        levels = vipLevel.getVipLevelLists();
    }

    /**
     * Only stores the index; rows show the new highlight after the caller has the list redrawn.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return levels.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the level entry.
        return position;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LevelHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cardlevellist_item, null);
            holder = new LevelHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_levelname);
            holder.check = (ImageView) convertView.findViewById(R.id.img_checked);
            holder.line = convertView.findViewById(R.id.line);
            holder.currentLevel = (TextView) convertView.findViewById(R.id.tv_currentlevel);
            convertView.setTag(holder);
        } else {
            holder = (LevelHolder) convertView.getTag();
        }
        holder.name.setText(levels.get(position).getLevelName());
        if (selectedPosition == position) {
            holder.name.setTextColor(context.getResources().getColor(R.color.yellow));
            holder.line.setBackgroundColor(context.getResources().getColor(R.color.yellow));
        } else {
            holder.name.setTextColor(context.getResources().getColor(R.color.white));
            holder.line.setBackgroundColor(context.getResources().getColor(R.color.cardpacklevel_line));
        }
        // When either level string is empty, the check icon and label keep whatever visibility the
        // recycled row last had.
        if (!TextUtils.isEmpty(levels.get(position).getLevel()) && !TextUtils.isEmpty(vipLevel.getLevel())) {
            if (levels.get(position).getLevel().equals(vipLevel.getLevel())) {
                holder.check.setVisibility(View.VISIBLE);
                holder.currentLevel.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.GONE);
                holder.currentLevel.setVisibility(View.GONE);
            }
        }

        // Rows get a fixed size only when there are more than five levels: a seventh of the screen
        // width by 170 px. For example, a 1080 px screen gives rows 154 px wide, since integer
        // division drops the remainder.
        int width = ScreenUtil.getScreenWidth(context) / 7;
        if (levels.size() > 5) {
            convertView.setLayoutParams(new RelativeLayout.LayoutParams(width, 170));
        }

        return convertView;
    }


    private class LevelHolder {
        TextView name, currentLevel;
        ImageView check;
        View line;
    }
}
