package com.zalnetia.weile.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.MessageListAdapter;
import com.zalnetia.weile.base.BaseStateFragment;
import com.zalnetia.weile.entity.IM_Friend;
import com.zalnetia.weile.entity.IM_MessageListItem;
import com.zalnetia.weile.im.storage.MessageListDb;
import com.zalnetia.weile.popupwindow.MessageMenuPopup;
import com.zalnetia.weile.utils.UserInfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈的消息页: one row per conversation from MessageListDb (chats, discussion groups, friend
 * requests and system messages) with its unread count. Reloaded on "UpdateMessageList" and when
 * the friend list arrives.
 */
public class FriendCircle_Message_Fragment extends BaseStateFragment implements View.OnClickListener {

	private Context context;
	private View rootView;
	private ListView messageListView;
	private TextView noDataText;
	private MessageListAdapter messageAdapter;
	private final List<IM_MessageListItem> items = new ArrayList<IM_MessageListItem>();
	private MessageMenuPopup menuPopup;
	private BroadcastReceiver updateReceiver;

	public FriendCircle_Message_Fragment() {
		super();
	}

	@SuppressLint("ValidFragment")
	public FriendCircle_Message_Fragment(Context context) {
		super();
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (context == null) {
			context = getActivity();
		}
		rootView = inflater.inflate(R.layout.friend_circle_message_fragment, null);
		messageListView = (ListView) rootView.findViewById(R.id.message_list);
		noDataText = (TextView) rootView.findViewById(R.id.tv_nodata);
		((ImageButton) rootView.findViewById(R.id.btn_menu)).setOnClickListener(this);
		messageAdapter = new MessageListAdapter(context, items, false);
		messageListView.setAdapter(messageAdapter);
		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openConversation(items.get(position));
			}
		});
		// A view made again while the fragment lives replaces the receiver of the earlier one.
		if (updateReceiver != null) {
			context.unregisterReceiver(updateReceiver);
		}
		updateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loadData();
			}
		};
		IntentFilter filter = new IntentFilter("com.zalnetia.weile.UpdateMessageList");
		filter.addAction("com.zalnetia.weile.UpdateNoReadChatMsgNum");
		filter.addAction("com.zalnetia.weile.UpdateFriendorBlackList");
		context.registerReceiver(updateReceiver, filter);
		loadData();
		return rootView;
	}

	/** 打开会话: a chat, a discussion group, a friend request or a system message. */
	private void openConversation(IM_MessageListItem item) {
		String code = item.getCode() == null ? "" : item.getCode();
		Intent intent = new Intent();
		if ("30110001".equals(code)) {
			intent.setClass(context, IMDiscussionActivity.class);
			intent.putExtra("discussionId", item.getSourceFromId());
		} else if ("11110001".equals(code)) {
			intent.setClass(context, FriendCircle_MyFriend_AddFriendResponse.class);
			intent.putExtra("msg", item);
			intent.putExtra("data", item.getContent());
			intent.putExtra("sid", item.getSid());
			intent.putExtra("sourceFromId", item.getSourceFromId());
		} else if ("01111201".equals(code) || "01101201".equals(code)) {
			intent.setClass(context, SystemMessageActivity.class);
			intent.putExtra("mMessageContent", item.getContent());
		} else {
			intent.setClass(context, IMChatActivity.class);
			intent.putExtra("user_id", item.getSourceFromId());
			intent.putExtra("user_name", item.getNickName());
			intent.putExtra("user_headurl", item.getHeadUrl());
		}
		// 打开即视为已读
		MessageListDb.setCount(item.getSourceFromId(), 0);
		startActivity(intent);
	}

	@Override
	public void loadData() {
		items.clear();
		items.addAll(MessageListDb.loadAll());
		// a chat's row names the sender as the friend list does (a message may come before the list)
		for (IM_MessageListItem item : items) {
			IM_Friend friend = UserInfoManager.getUserInfo().friendList_map.get(item.getSourceFromId());
			if (friend != null) {
				item.setNickName(friend.getMemberNickname());
			}
		}
		if (messageAdapter != null) {
			messageAdapter.notifyDataSetChanged();
			noDataText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void updateViews() {
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_menu) {
			if (menuPopup == null) {
				menuPopup = new MessageMenuPopup(context);
			}
			menuPopup.showAtAnchor(rootView);
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (updateReceiver != null) {
				context.unregisterReceiver(updateReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
