/*
 * Lists conversation entries kept in an IMMessageManager, sorted by date when the screen is built,
 * with item clicks, long-press menus and a search bar. Queued new entries are moved from the
 * shared userMsgDataList_stack onto the top of the manager both on every onResume and whenever the
 * UpdateNoReadChatMsgNum broadcast arrives. A search starts a FilterTask, cancelling one still
 * running, and its results arrive through resultListener; refreshList replaces the manager's
 * contents and installs a new adapter.
 */
package com.zalnetia.weile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.UserMsgListAdapter;
import com.zalnetia.weile.adapter.StringArrayAdapter;
import com.zalnetia.weile.entity.UserMsgListEntity;
import com.zalnetia.weile.task.FilterTaskBase;
import com.zalnetia.weile.task.FriendSearchListener;
import com.zalnetia.weile.task.SearchParams;
import com.zalnetia.weile.service.IMConnectService;
import com.zalnetia.weile.utils.CollectionManager;
import com.zalnetia.weile.utils.IMMessageManager;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.view.DragListView;
import com.zalnetia.weile.view.SearchBarWidgetStyle2;
import com.zalnetia.weile.view.SimpleListDialog;

import java.util.ArrayList;

public class ChatMessageListActivity extends BaseActivity {

	UserMsgListAdapter msgAdapter;
	private ImageButton backButton;
	public MyReceiver receiver;
	/**
	 * 图片
	 */
	ImageView headerImage;

	/**
	 * Clears the search box, then moves entries from the bottom of the shared stack to the top of
	 * the list until the stack returns null; does nothing before the adapter exists.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (searchBar != null) {
				searchBar.clearEditText();
			}
			if (msgAdapter != null) {
				UserMsgListEntity entity;
				while ((entity = UserInfoManager.getUserInfo().userMsgDataList_stack
						.getElementFromBottom()) != null) {
					msgManager.addElementToTop(entity);
				}
				msgAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 上一次的操作动作
	 */
	private FilterTaskBase searchTask;
	SearchBarWidgetStyle2 searchBar;
	/**
	 * 消息列表
	 */
	private DragListView msgListView;
	ArrayList<UserMsgListEntity> userMsgs;
	ArrayList<UserMsgListEntity> allMsgs = new ArrayList<UserMsgListEntity>();

	/********************* 以下是成员变量 ********************/
	/**
	 * 消息管理对象
	 */
	IMMessageManager msgManager = new IMMessageManager();
	/**
	 * 弹出长按菜单
	 */
	private SimpleListDialog menuDialog;

	Context context;

	/**
	 * Opens a three-item menu for the given row; ItemMenuListener receives that position, and the
	 * window is dimmed to half opacity while the menu shows.
	 */
	void showItemMenu(final int position) {
		String[] strList = { "删除消息", "删除聊天记录", "清空消息" };
		menuDialog = new SimpleListDialog(context);
		menuDialog.setFristItemFlag(true);
		menuDialog.hiddleHeaderViewTip();
		menuDialog.setAdapter(new StringArrayAdapter(context, strList));
		menuDialog.setOnSimpleListItemClickListener(new ItemMenuListener(this, position));
		menuDialog.show();
		menuDialog.setOnDismissListener(new DismissListener(this));
		setWindowAlpha(0);
	}

	public FriendSearchListener resultListener = new ResultListener(this);

	/**
	 * 过滤消息
	 * 
	 * @param filter
	 */
	void filterMessages(final String filter) {
		// cancel(false) asks a running search to stop without interrupting its thread; the new
		// task replaces it.
		if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING)
			searchTask.cancel(false);
		searchTask = new FilterTask(this);
		searchTask.setListener(resultListener);// 设置监听器
		final SearchParams searchParams = new SearchParams();
		// The search text goes to the task under the "filter" key.
		searchParams.put("filter", filter);
		searchTask.execute(searchParams);

	}

	/**
	 * Must run before initViews, which adds listeners to backButton and searchBar.
	 */
	private void findViews() {
		backButton = (ImageButton) findViewById(R.id.msgListBackBtn);
		headerImage = (ImageView) findViewById(R.id.headerImage);
		searchBar = (SearchBarWidgetStyle2) findViewById(R.id.chatMessageSearchBar);

	}

	/** 初始化view */
	private void initViews() {
		// Entries are sorted by date before they are added to the manager.
		userMsgs = UserInfoManager.getUserInfo().getUserMsgList();
		CollectionManager.sortMessagesByDate(userMsgs);
		msgManager.addElementFromList(userMsgs);

		msgListView = (DragListView) findViewById(R.id.allChatList);
		// A colour of 0 gives a transparent list selector.
		msgListView.setSelector(new ColorDrawable(0));
		msgAdapter = new UserMsgListAdapter(this, msgManager, false);

		msgListView.setAdapter(msgAdapter);
		// 设置监听事件
		msgListView.setOnItemClickListener(new ItemClickListener(this));
		msgListView.setOnItemLongClickListener(new ItemLongClickListener(this));
		/** 后退按钮添加监听方法 */
		backButton.setOnClickListener(new BackClickListener(this));

		searchBar.setSearchBarState(3);
		searchBar.setOnSearchListener(new SearchChangeListener(this));
	}

	/**
	 * 透明度设置 state=0 半透明 其他值为不透明
	 * 
	 * @param state
	 */
	public void setWindowAlpha(int state) {
		// state 0 gives an alpha of 0.5; any other value, such as 1 or -1, gives 1.
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		if (state == 0)
			lp.alpha = 0.5f;
		else
			lp.alpha = 1f;

		w.setAttributes(lp);
	}

	public void refreshList(ArrayList<UserMsgListEntity> entityList, boolean isSearching) {
		// The manager is emptied before the sorted entries are added, so the old rows do not
		// remain, and a new adapter carries the isSearching flag.
		msgManager.clearAll();
		// 加入集合中
		CollectionManager.sortMessagesByDate(entityList);
		msgManager.addElementFromList(entityList);
		msgAdapter = new UserMsgListAdapter(this, msgManager, isSearching);
		msgListView.setAdapter(msgAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_message_list);

		context = this;

		// The receiver is registered before the views exist; onReceive checks msgAdapter for null,
		// so an early broadcast is ignored.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter("com.zalnetia.weile.UpdateNoReadChatMsgNum");
		registerReceiver(receiver, filter);

		findViews();
		initViews();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		if (msgAdapter != null) {
			UserMsgListEntity entity;
			// 新来的消息置于顶层
			while ((entity = UserInfoManager.getUserInfo().userMsgDataList_stack.getElementFromBottom()) != null) {
				msgManager.addElementToTop(entity);
			}
			msgAdapter.notifyDataSetChanged();
		}

		// The messaging service is started on every resume.
		Intent msgService = new Intent(this, IMConnectService.class);
		context.startService(msgService);

		super.onResume();
	}

}
