package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.FriendsBlackListAdapter;
import com.zalnetia.weile.entity.FriendEntity;
import com.zalnetia.weile.view.FriendsBlackListView;

import java.util.ArrayList;

/**
 * 黑名单: one row per black-listed member (UserInfoManager's black list, loaded by the adapter);
 * a row's menu dims this screen while it is open (screen).
 */
public class FriendsBlackList extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_black_list);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		FriendsBlackListView listView = (FriendsBlackListView) findViewById(R.id.black_list);
		FriendsBlackListAdapter adapter = new FriendsBlackListAdapter(this, listView, new ArrayList<FriendEntity>());
		adapter.setNullTip("黑名单为空");
		adapter.request();
	}

	/** 0 dims the screen (a menu is open), 1 brings it back. */
	public void screen(int state) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = state == 0 ? 0.5f : 1f;
		getWindow().setAttributes(params);
	}
}
