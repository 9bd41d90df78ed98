/*
 * Click listener for a trend's image grid. It reads the trend from the grid's tag and starts
 * ImageBrowserActivity with that trend's big image list, the tapped cell index as the start
 * position, and a fixed image type.
 */
package com.zalnetia.weile.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalnetia.weile.activity.ImageBrowserActivity;
import com.zalnetia.weile.entity.FriendsTrendEntity;

/**
 * Opens the large images of a trend at the tapped grid cell; the trend entity is the grid's tag.
 */
public class ImageGridItemClickListener implements AdapterView.OnItemClickListener {

    private final DetailSingleTrendListView listView;

    public ImageGridItemClickListener(DetailSingleTrendListView listView) {
        this.listView = listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast throws if the tag holds anything other than a FriendsTrendEntity; a missing tag
        // ignores the tap.
        FriendsTrendEntity entity = (FriendsTrendEntity) parent.getTag();
        if (entity == null) {
            return;
        }
        Intent intent = new Intent(listView.mContext, ImageBrowserActivity.class);
        intent.putExtra("images", entity.getBigImageList());
        intent.putExtra("position", position);
        intent.putExtra("image_type", "image_album");
        listView.mContext.startActivity(intent);
    }
}
