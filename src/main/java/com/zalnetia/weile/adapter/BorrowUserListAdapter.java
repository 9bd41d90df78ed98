/*
 * Binds a list of BorrowUser records to search-result rows showing user name and phone, reusing
 * inflated rows through a tagged view holder. A keyword set with setKeyword marks the first place
 * it occurs in each phone number with a highlight colour when rows are next drawn.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.BorrowUser;
import com.zalnetia.weile.utils.StringUtils;

import java.util.ArrayList;

public class BorrowUserListAdapter extends BaseListAdapter {
    private Context context;
    private ArrayList<BorrowUser> borrowUsers;
    /**
     * A null or empty keyword turns highlighting off; it is only read in getView, so rows already
     * shown change only when they are redrawn.
     */
    private String keyword;

    public BorrowUserListAdapter(Context context, ArrayList<BorrowUser> borrowUsers) {
        this.context = context;
        this.borrowUsers = borrowUsers;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        return borrowUsers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the BorrowUser; callers index the list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BorrowUser user = borrowUsers.get(position);

        BorrowUserViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cardpack_borrow_searchlist_item, null);
            holder = new BorrowUserViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_username);
            holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);

            convertView.setTag(holder);
        } else {
            holder = (BorrowUserViewHolder) convertView.getTag();
        }

        holder.userName.setText(user.getUserName());
        // setText resets the phone text on each bind, so a recycled row loses any earlier
        // highlight before a new one is applied.
        holder.phone.setText(user.getPhone());

        // highlight the matched part of the phone number
        if (!TextUtils.isEmpty(keyword) && user.getPhone().contains(keyword)) {
            // indexOf finds only the first match: keyword "00" in phone "13800001234" gives index
            // 3, so characters 3 up to 5 are coloured.
            int index = user.getPhone().indexOf(keyword);
            StringUtils.setTextColor(holder.phone, index, index + keyword.length(),
                    context.getResources().getColor(R.color.oldtitle_bg));
        }

        return convertView;
    }

    private class BorrowUserViewHolder {
        ImageView avatar;
        TextView userName;
        TextView phone;
    }
}
