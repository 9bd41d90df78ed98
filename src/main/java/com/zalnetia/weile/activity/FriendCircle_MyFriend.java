/*
 * Shows the signed-in user's friends in a pull-to-refresh list with a header row, an alphabetical
 * side bar and a top-right menu popup. onCreate reads the "msg" extra, then initFriendList builds
 * the list, adapter and header and starts a FriendListTask that copies the cached friends from
 * UserInfoManager into friendList. initViews then wires the side bar to that adapter, adds the
 * letter overlay window and registers a broadcast receiver that reruns the task. A pull-down asks
 * IMConnectionManager to reload through the handler, which also refills friendList, so the task,
 * the handler and the adapter all share that one list.
 */
package com.zalnetia.weile.activity;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.FriendAdapter;
import com.zalnetia.weile.entity.IM_Friend;
import com.zalnetia.weile.im.IMConnectionManager;
import com.zalnetia.weile.stats.EventName;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.utils.SideBar;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友
 * 
 */
public class  FriendCircle_MyFriend extends BaseActivity implements OnClickListener{
 
	private SideBar sideBar;//右侧边滑
	private TextView positionText;
	private WindowManager windowManager;
	
	private FriendAdapter adapter;
	private List<IM_Friend> friendList;
	private PullToRefreshListView friendListView;

	private ImageButton backButton;//返回键
	private ImageView searchButton;//搜索按钮
	private LoadDataView loadDataView;
	private ImageButton menuButton;//菜单按钮
	private PopupWindow menuPopup;

	private String msg;
	
	
	private void initViews() {
		
		//侧边栏
		sideBar = (SideBar) findViewById(R.id.sideBar);
		// Needs friendListView and adapter, which only exist after initFriendList, so onCreate
		// must call initFriendList before initViews.
		sideBar.setListView(friendListView.getRefreshableView(), adapter);
		// Inflated with no parent because it becomes its own window below rather than part of the
		// layout; it starts invisible and the side bar is given it for showing the current letter.
		positionText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
		positionText.setVisibility(View.INVISIBLE);
		windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// Not focusable and not touchable, so the overlay never takes key or touch input away from
		// the list underneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// A view added straight to the WindowManager is not removed with the activity's layout, so
		// onResume or onDestroy has to remove it.
		windowManager.addView(positionText, lp);
		sideBar.setTextView(positionText);

		backButton = (ImageButton) findViewById(R.id.back_button);
		searchButton = (ImageView) findViewById(R.id.iv_search_fan);
		menuButton = (ImageButton) findViewById(R.id.btn_menu);
		
		searchButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);

		//侦听
		updateReceiver = new MyFriendListUpdateReceiver();
		// Each broadcast with this action reloads the list from the cached user info through a new
		// FriendListTask.
		IntentFilter intentFilter = new IntentFilter("com.zalnetia.weile.UpdateFriendorBlackList");
		registerReceiver(updateReceiver, intentFilter);
	}

	/**
	 * Passed to IMConnectionManager.loadFriendList and matched in the handler to recognise the
	 * reloaded friend list.
	 */
	public final int FRIENDS_REFRESH_WHAT = 901;
	
	private void initFriendList(){
		friendList = new ArrayList<IM_Friend>();
		friendListView = (PullToRefreshListView) findViewById(R.id.friends_range_list);
		adapter = new FriendAdapter(this, friendList);
		friendListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up does nothing; pull-down hands over the handler and FRIENDS_REFRESH_WHAT,
				// and the handler's matching case expects the friend list in msg.obj.
				IMConnectionManager.loadFriendList(handler, FRIENDS_REFRESH_WHAT);
			}
		});
		
		View headerView = View.inflate(ctx, R.layout.adapter_friends_range_header, null);
		// Header clicks go to this activity's onClick, which opens the add-friend and
		// discussion-group screens.
		headerView.findViewById(R.id.addfriend_layout).setOnClickListener(this);
		headerView.findViewById(R.id.discussion_group_layout).setOnClickListener(this);
		// The header is added before setAdapter, which older ListView versions require.
		friendListView.getRefreshableView().addHeaderView(headerView);
		
		friendListView.setAdapter(adapter);
		
		if(!TextUtils.isEmpty(msg)){
			// A non-empty "msg" extra is handed to the adapter as an image path together with the
			// mode value 102; without the extra the adapter is left as constructed.
			adapter.setModeAndImagePath(102, msg);
		}
		
		loadDataView = (LoadDataView) findViewById(R.id.loadDataView);
		loadDataView.setLoadSucessView(friendListView);
		// First load; onPreExecute shows the loading view and showFriends closes it with a success
		// state.
		new FriendListTask().execute();
		
	}


	/**初始化popupwindow标题右侧 菜单按钮**/
	private void initMenuPopup() {
		View layoutView = getLayoutInflater().inflate(R.layout.myfriend_menu, null);
		// Fixed width of 125dp, converted to pixels, with the height wrapping the menu layout.
		menuPopup = new PopupWindow(layoutView, ScreenUtil.dip2px(125), LayoutParams.WRAP_CONTENT);

		// A background drawable together with outside-touchable and focusable lets a touch outside
		// the popup or the back key dismiss it.
		menuPopup.setBackgroundDrawable(new BitmapDrawable());
		menuPopup.setOutsideTouchable(true);
		menuPopup.setFocusable(true);

		LinearLayout InviteButton = (LinearLayout) layoutView.findViewById(R.id.ll_invitefan);
		LinearLayout BlackListButton = (LinearLayout)layoutView.findViewById(R.id.ll_blacklist);

		InviteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 邀请
				Intent intent = new Intent(FriendCircle_MyFriend.this, MakeDimensionsHeaderCode.class);
				startActivity(intent);
				menuPopup.dismiss();
			}
		});

		BlackListButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				//黑名单
				Intent intent = new Intent(FriendCircle_MyFriend.this, FriendCircle_MyFriend_Black.class);
				startActivity(intent);
				menuPopup.dismiss();
				
			}
		});

		
		
		menuPopup.update();
	}

	/** 好友列表并刷新 */
	public class FriendListTask extends AsyncTask<String, Integer, List<IM_Friend>> {

		@Override
		protected List<IM_Friend> doInBackground(String... parmas) {
			return fetchFriends(parmas);
		}

		@Override
		protected void onPostExecute(List<IM_Friend> result) {
			showFriends(result);
		}

		@Override
		protected void onPreExecute() {
			loadDataView.show();
			super.onPreExecute();
		}

		private List<IM_Friend> fetchFriends(String... params) {
			// Reads the friends already held by UserInfoManager; the task parameters are ignored.
			return UserInfoManager.getUserInfo().getFriendList();
		}

		private void showFriends(List<IM_Friend> friends) {
			System.out.println("返回好友数"+friends.size());
			// Refills the same list object that was handed to the FriendAdapter constructor, then
			// notifies the adapter, instead of assigning a new list.
			friendList.clear();
			friendList.addAll(friends);
			adapter.notifyDataSetChanged();
			
			loadDataView.closed(LoadDataView.LoadResponse.Success);
		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Ends the pull-to-refresh animation for every message, including a null result or an
			// unknown what code.
			friendListView.onRefreshComplete();
			
			switch (msg.what) {
			case FRIENDS_REFRESH_WHAT:
				// A null result leaves the list on screen unchanged.
				if(msg.obj != null) {
					friendList.clear();
					friendList.addAll((List<IM_Friend>) msg.obj);
					adapter.notifyDataSetChanged();
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**侧边栏和字母弹窗**/
	@Override
	protected void onDestroy() {
		try{
			// Any exception from unregistering is printed, so the overlay removal and
			// super.onDestroy still run.
			if(updateReceiver != null) unregisterReceiver(updateReceiver);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		// positionText is null here when onResume already removed the overlay, which prevents
		// removing it twice.
		if(positionText != null) windowManager.removeView(positionText);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// When the activity is already finishing, the overlay is removed early and the field
		// nulled so onDestroy skips it.
		if(FriendCircle_MyFriend.this.isFinishing() && positionText != null) {
			windowManager.removeView(positionText);
			positionText = null;
		}
		super.onResume();
	}


	public MyFriendListUpdateReceiver updateReceiver;

	public class MyFriendListUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast starts a separate task; every task clears and refills friendList when
			// it finishes.
			new FriendListTask().execute();
		}
		
	}
	

	/**点击事件**/ 
	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		//返回键
		case R.id.back_button:     
			finish();
			break;

			//弹出菜单
		case R.id.btn_menu:
			// The popup is built on the first tap and then reused for later taps.
			if(menuPopup == null)
			{
				initMenuPopup();
			}

			if(!menuPopup.isShowing())
			{ 
				// Anchored to the R.id.main view at the top-right corner, offset 10dp from the
				// right edge and 55dp down.
				menuPopup.showAtLocation((View) findViewById(R.id.main), Gravity.RIGHT|Gravity.TOP,  ScreenUtil.dip2px(10), ScreenUtil.dip2px(55));//需要指定Gravity，默认情况是center.
			}

			break;
			//搜索好友
		case R.id.iv_search_fan:   
			StatsManager.setEvent(EventName.FriendCircle_MyFriend_SearchFriend);
			intent.setClass(ctx, FriendCircle_Search_Friend.class);
			startActivity(intent);

			break;
			//添加好友
		case R.id.addfriend_layout:
			StatsManager.setEvent(EventName.FriendCircle_MyFriend_AddFriend);
			intent.setClass(ctx, FriendCircle_MyFriend_AddFriend.class);
			ctx.startActivity(intent);
			break;
			
			
		case R.id.discussion_group_layout:
			
			//打开群聊列表
			intent.setClass(ctx, FriendCircle_MyFriend_DiscussionGroup.class);
			ctx.startActivity(intent);

			
			
			break;

	
		default:
			break;
		}
	
	}
	
	

	@Override
	public void onCreate(Bundle savedinstaceBundle) {
		super.onCreate(savedinstaceBundle);
		setContentView(R.layout.friends_range);
		// Read before initFriendList, which passes it to the adapter.
		msg = getIntent().getStringExtra("msg");
		initFriendList();
		initViews();

	}

}
