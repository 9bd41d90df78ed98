/*
 * Binds CardLend requests to list rows that show the request time, requester name, message and a
 * round avatar. Rows are inflated once and then recycled, with their child views cached in a view
 * holder stored as the row's tag.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.CardLend;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.view.CircleImageView;

import java.util.ArrayList;

public class CardLendListAdapter extends BaseListAdapter {
    private Context context;
    /**
     * Held by reference, not copied, so changes to the caller's list are picked up on the
     * adapter's next getCount and getView calls.
     */
    private ArrayList<CardLend> lends;

    public CardLendListAdapter(Context context, ArrayList<CardLend> lends) {
        this.context = context;
        this.lends = lends;
    }

    @Override
    public int getCount() {
        return lends.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the CardLend at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardLend lend = lends.get(position);

        CardLendViewHolder holder = null;
        if (convertView == null) {
            // Inflated with a null parent, so layout attributes on the XML root are not applied
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.cardlend_listitem, null);
            holder = new CardLendViewHolder();

            holder.requestTime = (TextView) convertView.findViewById(R.id.requesttime_tv);
            holder.name = (TextView) convertView.findViewById(R.id.name_tv);
            holder.msg = (TextView) convertView.findViewById(R.id.msg_tv);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.user_avatar);

            // The holder saves the four findViewById lookups each time this row is reused.
            convertView.setTag(holder);
        } else {
            holder = (CardLendViewHolder) convertView.getTag();
        }

        // Every field is set, so null fields clear the recycled row's value.
        holder.requestTime.setText(lend.getRequestTime());
        holder.name.setText(lend.getRequestMemberName());
        holder.msg.setText(lend.getRequestMsg());
        // The avatar loads with a default placeholder. A null URL shows the default avatar.
        if (lend.getRequestMemberIconUrl() != null) {
            ImageLoaderHelper.displayImageWithPlaceholder(lend.getRequestMemberIconUrl(), holder.avatar, R.drawable.default_avatar);
        } else {
            holder.avatar.setImageResource(R.drawable.default_avatar);
        }

        return convertView;
    }

    /**
     * Caches one row's child views; it holds no data of its own and is reused along with the row.
     */
    private class CardLendViewHolder {
        TextView requestTime;
        CircleImageView avatar;
        TextView name;
        TextView msg;
    }
}
