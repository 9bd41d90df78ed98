/*
 * Lists specialty goods passed in as a parcelable list extra and opens a goods detail screen when
 * one is tapped. initViews reads the list and attaches the adapter only when it has entries, so
 * the adapter always works on a non-null list. The adapter reuses row views through a holder
 * stored under one tag key, and stores the bound goods item under a second key that the row's
 * click handler reads back.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.NullSafeBaseAdapter;
import com.zalnetia.weile.entity.SpecialEntity.GoogsList;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.StringUtils;

import java.util.ArrayList;

public class AboutSpecialty extends BaseActivity {
    /**
     * Null or empty when the extra is missing or has no entries; in that case no adapter is set
     * and the list stays blank.
     */
    private ArrayList<GoogsList> goods;
    private ListView listView;

    public class SpecialtyAdapter extends NullSafeBaseAdapter {
        public int getCount() {
            // Relies on initViews attaching this adapter only after checking that goods is
            // non-null.
            return AboutSpecialty.this.goods.size();
        }

        public Object getItem(int position) {
            // Returns the boxed position, not the goods item, so callers that need the item must
            // index goods themselves.
            return Integer.valueOf(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            GoogsList googsList = AboutSpecialty.this.goods.get(position);
            ViewHolder2 viewHolder2;
            if (convertView == null) {
                convertView = AboutSpecialty.this.getLayoutInflater().inflate(R.layout.addetail_aboutspecialty, null);
                viewHolder2 = new ViewHolder2();
                viewHolder2.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
                viewHolder2.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder2.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                viewHolder2.originView = (TextView) convertView.findViewById(R.id.tv_place_origin);
                // The holder goes under tag_one so that tag_two stays free for the current item;
                // the two keys have to be distinct ids.
                convertView.setTag(R.id.tag_one, viewHolder2);
            } else {
                viewHolder2 = (ViewHolder2) convertView.getTag(R.id.tag_one);
            }
            // Image, title and price are set on both branches, so a recycled row never keeps the
            // previous item's values.
            if (StringUtils.isNoEmpty(googsList.getIcon())) {
                ImageLoaderHelper.displayImageWithPlaceholder(googsList.getIcon(), viewHolder2.imageView, R.drawable.non_pic_defaults_title);
            } else {
                viewHolder2.imageView.setImageResource(R.drawable.non_pic_defaults_title);
            }
            if (StringUtils.isNoEmpty(googsList.getGoodsName())) {
                viewHolder2.titleView.setText(googsList.getGoodsName());
            } else {
                viewHolder2.titleView.setText("");
            }
            if (StringUtils.isNoEmpty(googsList.getSpecialPrice())) {
                viewHolder2.priceView.setText("¥" + googsList.getSpecialPrice());
            } else {
                viewHolder2.priceView.setText("");
            }
            // The origin line is hidden on every bind, and the address is written into it only
            // when present.
            viewHolder2.originView.setVisibility(View.GONE);
            if (StringUtils.isNoEmpty(googsList.getAddress())) {
                viewHolder2.originView.setText(googsList.getAddress());
            }
            // Re-tagging on every call means a recycled row opens the goods it now shows, not the
            // goods it was first inflated for.
            convertView.setTag(R.id.tag_two, googsList);
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    GoogsList googsList = (GoogsList) v.getTag(R.id.tag_two);
                    Intent intent = new Intent(AboutSpecialty.this.ctx, SpecialtyInformationActivity.class);
                    // REORDER_TO_FRONT brings an existing detail activity in this task to the
                    // front instead of stacking a new one on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // the goods id is handed over through the intent type
                    intent.setType(googsList.getGid() + "");
                    AboutSpecialty.this.startActivity(intent);
                }
            });
            return convertView;
        }

        public class ViewHolder2 {
            ImageView imageView;
            TextView originView;
            TextView priceView;
            TextView titleView;
        }
    }

    private void initViews() {
        this.goods = getIntent().getParcelableArrayListExtra("data");
        ((TextView) findViewById(R.id.title_text)).setText("相关特产");
        ((ImageButton) findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AboutSpecialty.this.finish();
            }
        });
        if (this.goods != null && this.goods.size() > 0) {
            this.listView = (ListView) findViewById(R.id.listview);
            this.listView.setAdapter(new SpecialtyAdapter());
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutspecialty_more);
        initViews();
    }
}
