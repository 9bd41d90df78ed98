/*
 * Shows the user's friends in a pull-to-refresh list with header shortcuts (add friend, discussion
 * groups, fans), a footer count, an alphabetic side bar and a top-right menu popup. onCreateView
 * inflates the root and fills in context; onActivityCreated then builds the list and starts the
 * first load, and only after that sets up the side bar, its floating letter overlay and the update
 * receiver. Friend data comes from UserInfoManager through LoadFriendListTask, from a pull-down
 * through refreshHandler, or again whenever the update broadcast arrives. Each path refills the
 * one shared friends list that the adapter reads. onPause, onResume and onDestroy remove and
 * re-add the letter overlay, and the paused flag tracks whether it is attached.
 */
package com.zalnetia.weile.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.FriendAdapter;
import com.zalnetia.weile.base.BaseStateFragment;
import com.zalnetia.weile.entity.IM_Friend;
import com.zalnetia.weile.stats.EventName;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.utils.SideBar;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;
import java.util.List;

/** 我的乐友列表. */
public class FriendCircle_MyFriend_Fragment extends BaseStateFragment implements View.OnClickListener {

	/**
	 * Set by the one-argument constructor. When it is null, onCreateView sets it to the host
	 * activity.
	 */
	private Context context;
	
	// 头部看不见了的LETTER
	private WindowManager windowManager;
	private SideBar sideBar;
	/**
	 * A floating TextView added straight to the window manager rather than to the fragment's view
	 * tree. SideBar writes the current letter into it.
	 */
	private TextView letterPopup;

	/**
	 * The same list object is handed to FriendAdapter, so every load clears and refills it in
	 * place instead of replacing it.
	 */
	private List<IM_Friend> friends;
	private PullToRefreshListView friendListView;
	private LoadDataView loadDataView = null;
	private FriendAdapter friendAdapter;
	private TextView footerText;

	private Button searchButton;// 右上角搜索按钮
	private ImageButton menuButton;// 加号
	private PopupWindow menuPopup;
	/**
	 * The "msg" extra of the host activity's intent. When it is not empty, the adapter is given
	 * mode 102 together with this string.
	 */
	private String message;

	private View rootView;
	
	public FriendCircle_MyFriend_Fragment() {
		super();
	}
	
	@SuppressLint("ValidFragment")
	public FriendCircle_MyFriend_Fragment(Context context) {
		super();
		this.context = context;
	}
	
	private void initSideBarAndReceiver() {
		sideBar = (SideBar) rootView.findViewById(R.id.sideBar);
		// Needs the list view and adapter, so initFriendList must have run first.
		sideBar.setListView(friendListView.getRefreshableView(),friendAdapter);
		letterPopup = (TextView) LayoutInflater.from(context).inflate(R.layout.list_position, null);
		letterPopup.setVisibility(View.INVISIBLE);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Not focusable and not touchable, so the overlay never takes input and the list behind it
		// still scrolls.
		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.TYPE_APPLICATION,
				LayoutParams.FLAG_NOT_FOCUSABLE|LayoutParams.FLAG_NOT_TOUCHABLE, 
				PixelFormat.TRANSLUCENT);
		// Added once here. After this, onPause removes it, onResume re-adds it, and onDestroy
		// removes it only if onPause has not already done so.
		windowManager.addView(letterPopup, lp);
		sideBar.setTextView(letterPopup);
		// 右上角button
		searchButton = (Button) rootView.findViewById(R.id.iv_search_fan);
		menuButton = (ImageButton) rootView.findViewById(R.id.btn_menu);
		// 加按钮监听器
		searchButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		// 接收好友列表更新广播
		updateReceiver = new MyFriendListUpdateReceiver();
		IntentFilter intentFilter = new IntentFilter("com.zalnetia.weile.UpdateFriendorBlackList");
		// Registered on context. onDestroy unregisters it on the same context.
		context.registerReceiver(updateReceiver, intentFilter);
	}
	/**
	 * True while the letter popup is removed from the window manager. onResume adds it back and
	 * clears the flag.
	 */
	private boolean paused =false;
	/**
	 * Created in initSideBarAndReceiver. onDestroy unregisters it only when it is not null.
	 */
	public MyFriendListUpdateReceiver updateReceiver;
	public class MyFriendListUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast starts a fresh load from UserInfoManager, which also shows the
			// loading view again.
			new LoadFriendListTask().execute();
		}
	}
	
	
/**
 * 刷新
 */
	public final int refreshWhat =901;
	/**
	 * Receives pull-down results from IMConnectionManager.loadFriendList, with what set to
	 * refreshWhat (901) and the new list in obj. onRefreshComplete runs for every message, so the
	 * pull spinner always stops. A null obj keeps the current list, and the footer count is not
	 * touched on this path.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			friendListView.onRefreshComplete();
			switch (msg.what) {
			case refreshWhat:
				if (msg.obj !=null) {
					friends.clear();
					friends.addAll((List<IM_Friend>)msg.obj);
					friendAdapter.notifyDataSetChanged();
				}
				
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	private void initFriendList() {
			friends = new ArrayList<IM_Friend>();
			friendListView=(PullToRefreshListView) rootView.findViewById(R.id.friends_range_list);
			friendAdapter =new FriendAdapter(context, friends);
			friendListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// The result comes back on refreshHandler, not through LoadFriendListTask.
					com.zalnetia.weile.im.IMConnectionManager.loadFriendList(refreshHandler, refreshWhat);
				}

				// Pulling up does nothing.
				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
				}
			});
			//头部视图
			View headerView = View.inflate(context, R.layout.adapter_friends_range_header, null);
			headerView.findViewById(R.id.addfriend_layout).setOnClickListener(this);
			headerView.findViewById(R.id.discussion_group_layout).setOnClickListener(this);
			headerView.findViewById(R.id.fans_layout).setOnClickListener(this);
			// The header and footer are added before setAdapter, which older ListView versions
			// require.
			friendListView.getRefreshableView().addHeaderView(headerView);

		    //List底部
		    View footerView = View.inflate(context, R.layout.adapter_friends_range_footer, null);
		    footerText=(TextView) footerView.findViewById(R.id.pulldown_footer_text);
		    friendListView.getRefreshableView().addFooterView(footerView);
		    friendListView.setAdapter(friendAdapter);
	        if (!TextUtils.isEmpty(message)) {
	            friendAdapter.setModeAndImagePath(102,message);
	        }
		    loadDataView = (LoadDataView) rootView.findViewById(R.id.loadDataView);
	        // The loading view swaps in this list once it is closed with Success.
	        loadDataView.setLoadSucessView(this.friendListView);
	        new LoadFriendListTask().execute();
	}
	/**
	 * Reads the friend list off the main thread, then, on the main thread, refills friends,
	 * updates the footer count and closes the loading view.
	 */
	public class LoadFriendListTask extends AsyncTask<String, Integer, List<IM_Friend>> {
		@Override
		protected void onPreExecute() {
			loadDataView.show();
			super.onPreExecute();
		}
		@Override
		protected List<IM_Friend> doInBackground(String... params) {
			// The params are ignored, and callers pass none.
			return loadFriends(params);
		}
		// 为List装载数据
		protected List<IM_Friend> loadFriends(String... params) {
			return UserInfoManager.getUserInfo().getFriendList();
		}
		@Override
		protected void onPostExecute(List<IM_Friend> result) {
			showFriends(result);
		}
		// 将装载好的数据进行填充
		protected void showFriends(List<IM_Friend> result) {
			System.out.println("返回乐友数"+result.size());
			friends.clear();
			friends.addAll(result);
			// For example, 12 friends gives "12位乐友" and an empty list gives "0位乐友".
			if (friends.size() > 0) {
				footerText.setText(friends.size() + "位乐友");
			} else {
				footerText.setText("0位乐友");
			}
			friendAdapter.notifyDataSetChanged();
			// Closed as a success even when the list is empty.
			loadDataView.closed(LoadDataView.LoadResponse.Success);
		}
	}
	@Override
	public void updateViews() {}

	@Override
	public void loadData() { }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read before initFriendList, which checks it when setting up the adapter.
		message = getActivity().getIntent().getStringExtra("msg");
		initFriendList();	//初始化数据
		initSideBarAndReceiver();
	}
	
	
	private void initMenuPopup() {
		View menuPopup_fan = getActivity().getLayoutInflater().inflate(R.layout.myfriend_menu, null);
		// 125dp wide, with height wrapping its content.
		menuPopup = new PopupWindow(menuPopup_fan, ScreenUtil.dip2px(125), LayoutParams.WRAP_CONTENT);
		// Having a background drawable plus outside-touchable lets a tap outside the popup dismiss
		// it.
		menuPopup.setBackgroundDrawable(new BitmapDrawable());
		menuPopup.setOutsideTouchable(true);
		menuPopup.setFocusable(true);
		LinearLayout invitefanLayout = (LinearLayout) menuPopup_fan.findViewById(R.id.ll_invitefan);
		// 点击黑名单
		LinearLayout blacklistLayout = (LinearLayout) menuPopup_fan.findViewById(R.id.ll_blacklist);
		
		invitefanLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//查看二维码
				Intent createCode = new Intent(context, MakeDimensionsHeaderCode.class);
				startActivity(createCode);
				menuPopup.dismiss();
			}

		});
		blacklistLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//topRight弹出菜单 点击 黑名单
				Intent intent = new Intent(context, FriendCircle_MyFriend_Black.class);
				startActivity(intent);
				menuPopup.dismiss();
			}

		});
		
		menuPopup.update();
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.btn_menu://加号菜单 点击
			// The popup is built on the first press and then reused.
			if (menuPopup == null) {
				initMenuPopup();
			}
			if (!menuPopup.isShowing()) {
				// Anchored to the R.id.main view at the top right, 8dp in from the right edge and
				// 65dp down from the top.
				menuPopup.showAtLocation((View) rootView.findViewById(R.id.main), Gravity.RIGHT | Gravity.TOP, ScreenUtil.dip2px(8), ScreenUtil.dip2px(65));
			}
			break;
		case R.id.iv_search_fan:
			// 搜索好友
			intent.setClass(context, FriendCircle_Search_Friend.class);
			startActivity(intent);
			break;
		//添加好友	
		case R.id.addfriend_layout:
			StatsManager.setEvent(EventName.FriendCircle_MyFriend_AddFriend);
			intent.setClass(context, FriendCircle_MyFriend_AddFriend.class);
			context.startActivity(intent);
			break;
		//发起群聊
		case R.id.discussion_group_layout:
			intent.setClass(context, FriendCircle_MyFriend_DiscussionGroup.class);
			context.startActivity(intent);
			break;
		//粉丝列表
		case R.id.fans_layout:
			startActivity(new Intent(context, FriendCircle_Fan.class));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Covers the no-argument constructor, for example when the system recreates the fragment.
		// The context must be set here because onActivityCreated uses it right after.
		if (context==null) {
			context = getActivity();
		}
		rootView = inflater.inflate(R.layout.friends_range_fragment, null);
		return rootView;
	}
	@Override
    public void onDestroy() {
        try {
            if (updateReceiver != null) {
                // Any exception from unregistering is printed and swallowed, so the rest of
                // destroy still runs.
                context.unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Skipped when onPause has already removed the overlay. Since onPause normally runs first,
        // paused is usually true by this point.
        if (!paused) { // 防止内存泄露
		windowManager.removeView(letterPopup);
		}
		super.onDestroy();
	}
	@Override
	public void onPause() {
		if (!paused) {// 防止内存泄露
		windowManager.removeView(letterPopup);
		}
		paused = true;
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		if (paused) {
			// Re-added with the layout params it kept from the first addView.
			windowManager.addView(letterPopup, letterPopup.getLayoutParams());
			paused = false;
		}
	}
	/**
	 * Shows the bg view only when groupCount is zero and hides it with GONE otherwise.
	 */
	public void setBackgroundVisible(int groupCount) {
		if (groupCount ==0) {
			rootView.findViewById(R.id.bg).setVisibility(View.VISIBLE);
		}else {
			rootView.findViewById(R.id.bg).setVisibility(View.GONE);
		}
		
	}
}
