package com.zalnetia.weile.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalnetia.weile.activity.FriendCircle_Find_Trend_MyTrend__SendTrend;

/**
 * Opens the compose-trend page from the "add trend" entry of a user's trend list header.
 */
public class AddTrendClickListener implements View.OnClickListener {

    /** Request code the trend lists reload on, as for the compose page elsewhere. */
    private static final int REQUEST_SEND_TREND = 17;

    private final SingleUserEditTrendsListView listView;

    public AddTrendClickListener(SingleUserEditTrendsListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(listView.mContext, FriendCircle_Find_Trend_MyTrend__SendTrend.class);
        if (listView.mContext instanceof Activity) {
            ((Activity) listView.mContext).startActivityForResult(intent, REQUEST_SEND_TREND);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            listView.mContext.startActivity(intent);
        }
    }
}
