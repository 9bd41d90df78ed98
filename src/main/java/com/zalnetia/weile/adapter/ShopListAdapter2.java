/*
 * Lists stores with their name, address and distance. Each row has three tap targets: the phone
 * icon opens the dialer for the store's number, the name opens the store detail screen with its
 * id, and the address opens the map screen at the store's coordinates. Each row view carries two
 * keyed tags, its view holder under tag_one and the bound Store under tag_two, so code holding
 * only the row view can find the store.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.LeShopDetailActivity;
import com.zalnetia.weile.activity.LeShopMapActivity;
import com.zalnetia.weile.entity.Store;
import com.zalnetia.weile.utils.StringUtils;

import java.util.ArrayList;

public class ShopListAdapter2 extends NullSafeBaseAdapter implements ListAdapter {
    private ArrayList<Store> stores;
    private Context context;

    public ShopListAdapter2(Context context, ArrayList<Store> stores) {
        this.context = context;
        this.stores = stores;
    }

    @Override
    public int getCount() {
        // stores must be non-null; there is no null guard.
        return stores.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Store; the Store is reachable through the row's
        // tag_two tag instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Store store = stores.get(position);
        ShopViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cardpack_shop_listitem, null);
            holder = new ShopViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_shopname);
            holder.phoneImage = (ImageView) convertView.findViewById(R.id.phone_img);
            holder.addressText = (TextView) convertView.findViewById(R.id.tv_address);
            holder.distanceText = (TextView) convertView.findViewById(R.id.tv_distance);

            // The holder uses a keyed tag because tag_two on the same view holds the Store.
            convertView.setTag(R.id.tag_one, holder);
        } else {
            holder = (ShopViewHolder) convertView.getTag(R.id.tag_one);
        }
        // Empty values are cleared explicitly so a recycled row does not show the previous store's
        // text.
        if (!TextUtils.isEmpty(store.getName())) {
            holder.nameText.setText(store.getName());
        } else {
            holder.nameText.setText("");
        }

        if (!TextUtils.isEmpty(store.getAddress())) {
            holder.addressText.setText("" + store.getAddress());
        } else {
            holder.addressText.setText("");
        }

        if (!TextUtils.isEmpty(store.getDistance())) {
            // The raw distance is formatted by StringUtils.getDistance and prefixed with " < ".
            holder.distanceText.setText(" < " + StringUtils.getDistance(store.getDistance()) + "");
        } else {
            holder.distanceText.setText("");
        }

        // Listeners are replaced on every bind, so each one captures the Store currently shown in
        // the row.
        holder.phoneImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A store with no phone makes the tap do nothing. ACTION_DIAL only opens the
                // dialer with the number filled in and needs no call permission.
                if (!TextUtils.isEmpty(store.getPhone())) {
                    Uri uri = Uri.parse("tel:" + store.getPhone());
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    context.startActivity(intent);
                }
            }
        });
        // Refreshed on every bind so the tag always matches the Store now displayed.
        convertView.setTag(R.id.tag_two, store);

        holder.nameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LeShopDetailActivity.class);
                intent.putExtra("merchantId", store.getId());
                context.startActivity(intent);
            }
        });

        holder.addressText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LeShopMapActivity.open(context, store.getLatitude(), store.getLongitude(), store.getName(), store.getAddress());
            }
        });
        return convertView;
    }

    private class ShopViewHolder {
        TextView nameText;
        TextView addressText;
        TextView distanceText;
        ImageView phoneImage;
    }
}
