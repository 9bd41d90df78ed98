/*
 * Binds shop search results to list rows, holding the caller's list by reference. Each row shows
 * the shop icon, the name followed by badge images for card, coupon and safeguard flags, a star
 * rating parsed from text, the categories joined by spaces, and the distance when one is given.
 * Views are cached in a ViewHolder on the row's tag and rebound on every getView call.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.LeShopEntity;
import com.zalnetia.weile.net.YdhImageView;
import com.zalnetia.weile.utils.ImageUtility;
import com.zalnetia.weile.utils.SafetyUitl;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面 乐商版块,Leshop 列表
 */
public class SearchLeShopListAdapter extends BaseAdapter {

    private Context context;

    /**
     * The caller's list itself, not a copy; after the caller changes it, notifyDataSetChanged must
     * be called.
     */
    private ArrayList<LeShopEntity> list_leShop;

    public SearchLeShopListAdapter(Context context, ArrayList<LeShopEntity> list) {
        this.context = context;
        this.list_leShop = list;
    }

    @Override
    public int getCount() {
        return list_leShop.size();
    }

    @Override
    public Object getItem(int position) {
        return list_leShop.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LeShopEntity entity = list_leShop.get(position);
        ViewHolder vh;
        // Inflates and caches child views only for a new row; recycled rows reuse the holder in
        // their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_search_leshop, null);
            vh = new ViewHolder();

            // Shows the default picture until the shop icon is set, or when it cannot be shown.
            vh.iv_icon = new YdhImageView((ImageView) convertView.findViewById(R.id.iv_icon_special),
                    Integer.valueOf(R.drawable.non_pic_defaults));
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            vh.lin_star = (LinearLayout) convertView.findViewById(R.id.lin_star);
            vh.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            vh.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);

            convertView.setTag(vh);

        }
        else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.iv_icon.setImage(entity.getIcon());

        dealFlagString(entity.getName(), vh.tv_name, entity);
        // The star value arrives as a string. Null or non-numeric text shows as zero stars.
        float star = (float) SafetyUitl.trydouble(entity.getStar());
        // Passes the full, empty and half star drawables, so fractional values can use a half
        // star.
        ImageUtility.composeStarViewHalf(context, vh.lin_star, star, R.drawable.leshang_star_full,
                R.drawable.leshang_star_empty, R.drawable.leshang_star_half);

        // Each category is followed by a space, so ["Food", "Bar"] becomes "Food Bar ". A null
        // category list would throw at size().
        StringBuffer buffer_caregory = new StringBuffer();
        List<String> list_category = entity.getCategoryList();
        int size = list_category.size();
        for (int i = 0; i < size; i++) {
            buffer_caregory.append(list_category.get(i) + " ");

        }
        vh.tv_address.setText(buffer_caregory);

        // A null distance hides the field; the else branch matters because recycled rows may have
        // shown a distance before.
        String distance = entity.getDistance();
        if (distance != null) {
            vh.tv_distance.setText(entity.getDistance());
            // recycled rows may have been hidden before
            vh.tv_distance.setVisibility(View.VISIBLE);
        }
        else {
            vh.tv_distance.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder {

        public YdhImageView iv_icon;

        public ImageView iv_sale;

        public TextView tv_name;

        public LinearLayout lin_star;

        public TextView tv_address;

        public TextView tv_distance;

    }

    /**
     * Rewrites the name text and appends one image badge per flag group, always in the order card,
     * ticket, safeguard, each after a space. For example, mcard 1, coupon 0 and safeguard 1 give
     * the name, a card icon and a safeguard icon.
     */
    private void dealFlagString(String flagStr, TextView tv_FlaySuporrt, LeShopEntity entity) {
        // Adds 2 pixels of extra line spacing with a multiplier of 1, so that the badge images do
        // not crowd a wrapped second line.
        tv_FlaySuporrt.setLineSpacing(2f, 1f);

        tv_FlaySuporrt.setText("");

        tv_FlaySuporrt.setText(flagStr);
        if (entity.getMcard() == 1 || entity.getVcard() == 1) {
            tv_FlaySuporrt.append(" ");
            // The ImageSpan covers the whole placeholder text, so the drawable is drawn in place
            // of the bracketed word.
            SpannableString spans = new SpannableString("[le_card]");
            ImageSpan imageSpan_card = new ImageSpan(context, R.drawable.icon_leshang_card, ImageSpan.ALIGN_BASELINE);
            spans.setSpan(imageSpan_card, 0, "[le_card]".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            tv_FlaySuporrt.append(spans);
        }
        // Either coupon flag alone is enough to show the ticket badge.
        if (entity.getCoupon() == 1 || entity.getCashCoupon() == 1) {
            tv_FlaySuporrt.append(" ");
            SpannableString spans = new SpannableString("[le_ticket]");
            ImageSpan imageSpan_card = new ImageSpan(context, R.drawable.icon_leshang_tickets,
                    ImageSpan.ALIGN_BASELINE);
            spans.setSpan(imageSpan_card, 0, "[le_ticket]".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            tv_FlaySuporrt.append(spans);
        }
        if (entity.getSafeguard() == 1) {
            tv_FlaySuporrt.append(" ");
            SpannableString spans = new SpannableString("[le_safe]");
            ImageSpan imageSpan_card = new ImageSpan(context, R.drawable.icon_leshang_safeguard,
                    ImageSpan.ALIGN_BASELINE);
            spans.setSpan(imageSpan_card, 0, "[le_safe]".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            tv_FlaySuporrt.append(spans);
        }

    }
}
