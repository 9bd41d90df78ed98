/*
 * Searches the user's friends by remark name, nickname or phone. LoadFriendsTask loads the full
 * list into loadedFriends once. Each text change runs FilterFriendsTask, which searches a snapshot
 * of either the previous result (filteredFriends) or loadedFriends. The matches are then copied
 * into filteredFriends and into allFriends, the list the adapter shows. The adapter highlights the
 * first match of keyword in each row's name and phone. Empty text hides the results and shows the
 * default background.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ViewHolderListAdapter;
import com.zalnetia.weile.entity.IM_Friend;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.ViewHolder;
import com.zalnetia.weile.utils.system.TelephoneUtil;

import java.util.ArrayList;
import java.util.List;

/** 搜索好友列表. */
public class FriendCircle_Search_Friend extends BaseActivity implements View.OnClickListener {
	
	private View mainLayout;
	
	/**
	 * The adapter's backing list. It holds the current search result, not the full friend list.
	 */
	private List<IM_Friend> allFriends;
	/**
	 * The full friend list, filled once by LoadFriendsTask.
	 */
	private List<IM_Friend> loadedFriends; 
	/**
	 * The last search result. It is used as the smaller starting set when the next keyword extends
	 * the previous one.
	 */
	private List<IM_Friend> filteredFriends; 
	private ListView resultList;	//搜索结果List
	private ViewHolderListAdapter<IM_Friend> searchAdapter;
	
	private View headerView;
	private TextView searchNumberText;
	
	private ImageButton backButton;
	private EditText searchEdit;
	private ImageButton clearButton;//清空按钮
	
	private View backgroundLayout;//默认背景
	private View noDataLayout;	//没找到皆有的背景
	
	/**
	 * The last non-empty search text. The adapter highlights with it, and the text watcher
	 * compares new text against it to decide whether to narrow.
	 */
	private String keyword = "";//关键字
	
	/**
	 * 初始化一堆控件
	 */
	private void initViews() {
		resultList = (ListView) getViewById(R.id.listview);
		headerView = getLayoutInflater().inflate(R.layout.include_search_friend_first,	null);
		searchNumberText = (TextView)headerView.findViewById(R.id.tv_searchNumber);
		resultList.addHeaderView(headerView);
		
		allFriends = new ArrayList<IM_Friend>();
		filteredFriends = new ArrayList<IM_Friend>();
		loadedFriends =new ArrayList<IM_Friend>();
		searchAdapter = new ViewHolderListAdapter<IM_Friend>(this, allFriends, R.layout.cardpack_borrow_searchlist_item) {
			@Override
			public void convert(ViewHolder helper,final IM_Friend friend) {
				//显示头像
				int defaultImage = R.drawable.default_male;
				// Gender 0 gets the male placeholder and any other value gets the female one.
				if (friend.getMemberGender() == 0) {// 0-男，1-女
					defaultImage = R.drawable.default_male;
				} else {
					defaultImage = R.drawable.default_female;
				}
				ImageLoaderHelper.displayStyledImage(friend.getMemberHeadImgUrl(),
						(ImageView)helper.getView(R.id.iv_avatar), defaultImage, ImageLoaderHelper.DisplayStyle.CircleBitmap);
				//获取昵称 设置备注于昵称
				helper.setText(R.id.tv_username, UserInfoManager.getRemarknameAndNickName(friend));
				helper.setText(R.id.tv_phone,friend.getMemberMobilePhone());	
				
				// Only the first occurrence is coloured, from indexOf to indexOf plus the keyword
				// length. For example, phone "13800138000" with keyword "800" colours chars 2 to
				// 5.
				if (!TextUtils.isEmpty(keyword)) {
					String phone = friend.getMemberMobilePhone();
					if (!TextUtils.isEmpty(phone) && phone.contains(keyword)) {
						int index = phone.indexOf(keyword);
						StringUtils.setTextColor((TextView)helper.getView(R.id.tv_phone), index, index + keyword.length(), getResources().getColor(R.color.oldtitle_bg));
					}
					// Reads the name as it is displayed (remark and nickname combined), so the
					// highlight matches what the user sees.
					String username = ((TextView)helper.getView(R.id.tv_username)).getText().toString();
					if (!TextUtils.isEmpty(username) && username.contains(keyword)) {
						int index = username.indexOf(keyword);
						StringUtils.setTextColor((TextView)helper.getView(R.id.tv_username), index, index + keyword.length(), getResources().getColor(R.color.oldtitle_bg));
					}
				}
				
				helper.getConvertView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ctx, FriendCircle_FriendDetail.class);
						//好友手机
						intent.putExtra("userDomain_id",friend.getMemberMobilePhone());
						intent.putExtra("memberId",friend.getMemberId());
						startActivity(intent);
					}
				});
			}
		};
		resultList.setAdapter(searchAdapter);
		//返回按钮
		backButton = (ImageButton) getViewById(R.id.back_button);
		//搜索框
		searchEdit = (EditText) getViewById(R.id.et_search);
		//清空按钮
		clearButton = (ImageButton) getViewById(R.id.btn_clear);
		//背景部分和没有数据部分
		backgroundLayout = getViewById(R.id.layout_bg);
		noDataLayout = getViewById(R.id.layout_nodata);		
		//清空按钮单机监听
		clearButton.setOnClickListener(this);
		//返回按钮单机监听
		backButton.setOnClickListener(this);	
		//焦点
		searchEdit.setFocusable(true);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString();
				// Clearing the text leaves keyword unchanged. So typing "ab" after clearing "a"
				// still narrows from the "a" results.
				if (TextUtils.isEmpty(key)) {
					clearButton.setVisibility(View.GONE);
					backgroundLayout.setVisibility(View.VISIBLE);
					resultList.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
					backgroundLayout.setVisibility(View.GONE);
					resultList.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
					// Longer text that contains the previous text searches within the previous
					// result. Any other text clears it, so the search restarts from loadedFriends.
					// For example, "ab" after "a" narrows, and going back to "a" searches everything.
					if (s.toString().length()>keyword.length() && s.toString().contains(keyword)) {
						keyword = s.toString();
					}else {//清空filteredFriends 的数据
						filteredFriends.clear();
						keyword = s.toString();
					}
					// The header row echoes the typed text.
					searchNumberText.setText(s.toString());
					new FilterFriendsTask().execute(s.toString());//计算
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});
		//触摸布局不可编辑文本输入框 到主布局 main
		mainLayout = getViewById(R.id.main);
		// Touching the main layout pulls focus away from the search box. Returning false lets the
		// touch carry on as usual.
		mainLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mainLayout.setFocusable(true);
				mainLayout.setFocusableInTouchMode(true);
				mainLayout.requestFocus();
				return false;
			}
		});
		//获得好友集合
		new LoadFriendsTask().execute();
	}
	
	/**
	 *计算关键字筛选后的好基友 */
	class FilterFriendsTask extends AsyncTask<String, Integer, List<IM_Friend>> {

		/**
		 * A per-task snapshot filled on the main thread in onPreExecute, so the background loop
		 * never reads lists the UI thread is changing.
		 */
		private final List<IM_Friend> fullList = new ArrayList<IM_Friend>();

		@Override
		protected void onPreExecute() {
			// Works on a copy taken on the main thread. If the previous result was empty, the
			// full loaded list is searched instead.
			if (filteredFriends != null && filteredFriends.size() > 0) {
				fullList.addAll(filteredFriends);
			} else if (loadedFriends != null && loadedFriends.size() > 0) {
				fullList.addAll(loadedFriends);
			}
		}

		@Override
		protected List<IM_Friend> doInBackground(String... params) {
			return filterFriends(params);
		}

		protected List<IM_Friend> filterFriends(String... params) {
			List<IM_Friend> result = new ArrayList<IM_Friend>();
			for (int i = 0; i< fullList.size(); i++) {
				IM_Friend friend = fullList.get(i);
				String friendName = friend.getMemberRemarkname();//好友备注
				String friendNickname = friend.getMemberNickname();//好友昵称
				String friendPhone = friend.getMemberMobilePhone();//好友手机号码
				// Checks remark, then nickname, then phone, and the first match adds the friend,
				// so no friend is added twice. contains is case-sensitive.
				if (!TextUtils.isEmpty(friendName) && friendName.contains(params[0])) {//筛选好友通过备注
					result.add(friend);
				} else if (!TextUtils.isEmpty(friendNickname) && friendNickname.contains(params[0])) {//筛选好友通过昵称
					result.add(friend);
				} else if (!TextUtils.isEmpty(friendPhone) && friendPhone.contains(params[0])) {//筛选好友通过手机
					result.add(friend);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<IM_Friend> result) {
			showFilteredFriends(result);
		}

		// 将搜索结果展示到List上
		protected void showFilteredFriends(List<IM_Friend> result) {
			// The result goes into filteredFriends as the base for the next narrowing, and into
			// allFriends for display.
			filteredFriends.clear();
			filteredFriends.addAll(result);
			allFriends.clear();
			allFriends.addAll(result);
			searchAdapter.notifyDataSetChanged();
			if (result.size() > 0) {
				resultList.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
			} else {
				resultList.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
			}
			
		}
	}
	
	/** 获得所有好友 */
	public class LoadFriendsTask extends AsyncTask<String, Integer, List<IM_Friend>> {
		@Override
		protected void onPreExecute() {
			showLoadDialog("正在初始化好友...");
			super.onPreExecute();
		}
		@Override
		protected List<IM_Friend> doInBackground(String... params) {
			return loadFriends(params);
		}

		protected List<IM_Friend> loadFriends(String... params) {
			return UserInfoManager.getUserInfo().getFriendList();
		}

		@Override
		protected void onPostExecute(List<IM_Friend> result) {
			showLoadedFriends(result);
		}

		protected void showLoadedFriends(List<IM_Friend> result) {
			dismissLoadDialog();
			// Only loadedFriends is filled. allFriends stays empty until the first search, so the
			// list shows nothing before then.
			loadedFriends.addAll(result);
			searchAdapter.notifyDataSetChanged();
			//延时弹出键盘
			new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					TelephoneUtil.showSoftInputForm(ctx,searchEdit);
				}
			}.sendEmptyMessageDelayed(1111, 500);
			
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回键
		case R.id.back_button:
			finish();
			break;
		//清空按钮
		case R.id.btn_clear:
			// Setting empty text fires afterTextChanged, which restores the default background and
			// hides the results.
			searchEdit.setText("");
			v.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friendcircle_search_friend);
		initViews();
	}
	@Override
	protected void onPause() {
		// Hides the keyboard whenever the screen leaves the foreground.
		TelephoneUtil.hiddenSoftInputForm(ctx);
		super.onPause();
	}

}
