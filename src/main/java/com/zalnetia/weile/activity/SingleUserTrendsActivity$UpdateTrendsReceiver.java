/*
 * Receiver that the trends screen registers for its update broadcast; on each broadcast it resets
 * that screen's adapter and requests data again, doing nothing while the adapter is null.
 */
package com.zalnetia.weile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SingleUserTrendsActivity$UpdateTrendsReceiver extends
		BroadcastReceiver {

	final SingleUserTrendsActivity activity;

	public SingleUserTrendsActivity$UpdateTrendsReceiver(SingleUserTrendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity.trendsController != null) {
			activity.trendsController.reset();
			activity.trendsController.request();
		}
	}
}
