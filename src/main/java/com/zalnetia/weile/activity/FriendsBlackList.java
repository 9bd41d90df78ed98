package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.FriendsBlackListAdapter;
import com.zalnetia.weile.entity.FriendEntity;
import com.zalnetia.weile.utils.XmppConnectionManager;
import com.zalnetia.weile.view.FriendsBlackListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;

/**
 * 黑名单 (the chat server's roster, group "block"): one row per black-listed member; a row's menu
 * dims this screen while it is open (screen).
 */
public class FriendsBlackList extends BaseActivity {

	private final List<FriendEntity> blacks = new ArrayList<FriendEntity>();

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
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		if (connection != null && connection.isAuthenticated()) {
			HashMap<String, FriendEntity> black = XmppConnectionManager.getAllFriends(connection.getRoster()).get("black");
			if (black != null) {
				blacks.addAll(black.values());
			}
		}
		FriendsBlackListView listView = (FriendsBlackListView) findViewById(R.id.black_list);
		listView.setAdapter(new FriendsBlackListAdapter(this, listView, blacks));
		findViewById(R.id.tv_nodata).setVisibility(blacks.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** 0 dims the screen (a menu is open), 1 brings it back. */
	public void screen(int state) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = state == 0 ? 0.5f : 1f;
		getWindow().setAttributes(params);
	}
}
