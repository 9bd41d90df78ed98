/*
 * Opens the image browser on the tapped trend's big-image list, using the list view's context to
 * start the activity. A tap on a view whose tag is null does nothing.
 */
package com.zalnetia.weile.view;

import android.content.Intent;
import android.view.View;

import com.zalnetia.weile.activity.ImageBrowserActivity;
import com.zalnetia.weile.entity.FriendsTrendEntity;

/**
 * Opens the large image of a one-image trend; the trend entity is the tapped view's tag.
 */
public class SingleImageClickListener implements View.OnClickListener {

    private final DetailSingleTrendListView listView;

    public SingleImageClickListener(DetailSingleTrendListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        FriendsTrendEntity entity = (FriendsTrendEntity) v.getTag();
        if (entity == null) {
            return;
        }
        Intent intent = new Intent(listView.mContext, ImageBrowserActivity.class);
        intent.putExtra("images", entity.getBigImageList());
        // The browser starts at index 0, the first image of the list.
        intent.putExtra("position", 0);
        intent.putExtra("image_type", "image_query");
        listView.mContext.startActivity(intent);
    }
}
