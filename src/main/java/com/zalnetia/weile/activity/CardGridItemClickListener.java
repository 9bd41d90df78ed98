package com.zalnetia.weile.activity;

import android.view.View;
import android.widget.AdapterView;

/** A card in FriendDetail's card grid opens that card's or ticket's detail. */
class CardGridItemClickListener implements AdapterView.OnItemClickListener {

	private final FriendDetail activity;

	CardGridItemClickListener(FriendDetail activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity.userInfo != null && activity.userInfo.getCardList() != null) {
			activity.openCardDetail(activity.userInfo.getCardList().get(position));
		}
	}
}
