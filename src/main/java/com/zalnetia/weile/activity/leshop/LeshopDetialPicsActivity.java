/*
 * Shows the image URLs passed in the "images" intent extra as a grid, and opens a full image
 * browser at the tapped picture. PicGridAdapter reads the same list field that the click handler
 * checks, so a missing extra gives an empty grid and taps do nothing.
 */
package com.zalnetia.weile.activity.leshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.BaseActivity;
import com.zalnetia.weile.activity.ImageBrowserActivity;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.CommonStringUtils;

import java.util.ArrayList;

public class LeshopDetialPicsActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private GridView picGrid;  //展示图片的gridView
    /**
     * Null when the launching intent carries no "images" extra; every reader of this field checks
     * for that.
     */
    private ArrayList<String> images;  //图片地址的集合

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        }
    }

    class PicGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reporting 0 for a null list keeps the grid from asking getView for any position.
            return images == null ? 0 : images.size();
        }

        @Override
        public Object getItem(int position) {
            return images == null ? null : images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A blank URL shows the placeholder image instead.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.adapter_leshop_detial_pic_item, null);
            }

            String imageUrl = (String) getItem(position);
            if (!CommonStringUtils.isBlank(imageUrl)) {
                ImageLoaderHelper.displayRoundedImage(imageUrl, (ImageView) convertView.findViewById(R.id.image_pic),
                        R.drawable.img_les_list);
            } else {
                ((ImageView) convertView.findViewById(R.id.image_pic)).setImageResource(R.drawable.img_les_list);
            }

            return convertView;
        }
    }

    private void initPicGrid() {
        // findViews must run first because the back button listener and the grid setup use the
        // views it looks up.
        findViews();
        backButton.setOnClickListener(this);
        // Read before the adapter is attached, so the first layout pass already sees the list.
        images = getIntent().getStringArrayListExtra("images");
        PicGridAdapter adapter = new PicGridAdapter();
        picGrid.setAdapter(adapter);
        picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole list goes to the browser together with the tapped index and an
                // "image_album" type, e.g. tapping the third picture sends position 2.
                if (images != null && position < images.size()) {
                    Intent intent = new Intent(LeshopDetialPicsActivity.this, ImageBrowserActivity.class);
                    intent.putExtra("images", images);
                    intent.putExtra("position", position);
                    intent.putExtra("image_type", "image_album");
                    startActivity(intent);
                }
            }
        });
    }

    private void findViews() {
        backButton = (ImageButton) findViewById(R.id.btn_back);
        picGrid = (GridView) findViewById(R.id.grid_pic);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_le_shop_detial_pics);
        // The list is read once here; the grid is not refreshed afterwards.
        initPicGrid();
    }
}
