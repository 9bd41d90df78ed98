/*
 * Lets the user pick an inviter from the phone's contacts, and falls back to an in-app web search
 * page when there is nothing to pick. queryContacts starts an asynchronous contacts query.
 * ContactQueryHandler keeps the rows with 11-character numbers in contactMap and sends the joined
 * numbers to the server through queryMembers. queryMembers cuts contactMap down to the numbers the
 * server returns as members, in PinyinComparator order. Results reach the UI only as messages to
 * handler, which shows either the list or the empty state. Search text filters contactMap on a
 * background task, whose result lands in the shared contacts field before filterCallback displays
 * it.
 */
package com.zalnetia.weile.activity;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ContactAdapter3;
import com.zalnetia.weile.entity.ContactBean;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.task.BaseAsyncTask;
import com.zalnetia.weile.task.TaskListener;
import com.zalnetia.weile.task.TaskListenerAdapter;
import com.zalnetia.weile.task.TaskParams;
import com.zalnetia.weile.task.TaskResult;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.PinyinComparator;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.LoadingDialog;
import com.zalnetia.weile.view.LoadingView;
import com.zalnetia.weile.view.SearchBarWidgetStyle2;
import com.zalnetia.weile.view.SideBarCityView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 手机通讯录/webview显示界面合二为一
public class SelectInviterActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView listView;
	/**
	 * Written by ContactFilterTask and read by filterCallback; it holds only the latest filter
	 * result, not the full list.
	 */
	private List<ContactBean> contacts = new ArrayList<ContactBean>();
	/**
	 * Stays null until a contacts query returns rows. It is keyed by the 11-character number and
	 * iterates in insertion order, which after queryMembers is the PinyinComparator order of
	 * member contacts.
	 */
	private LinkedHashMap<String, ContactBean> contactMap = null;
	private ContactAdapter3 adapter;
	/**
	 * Set by queryContacts and reused by the requery in the search listener; onQueryComplete reads
	 * columns 1 to 3 by index.
	 */
	private String[] projection;
	private LoadingDialog loadingDialog;
	private SideBarCityView sideBar;
	private TextView dialogText;
	private final String searchUrl = "http://www.baidu.com/s?wd=%E5%BE%AE%E4%B9%90%E6%8E%A8%E8%8D%90%E5%8F%B7%E7%A0%81";
	/**
	 * Message codes understood by handler; the empty and error codes lead to the same empty-state
	 * screen.
	 */
	private final int messageContacts = 1;
	private final int messageEmpty = 2;
	private final int messageError = 3;
	private SearchBarWidgetStyle2 searchBar;
	/**
	 * Kept so that a newer filter request can cancel one that is still running.
	 */
	private BaseAsyncTask filterTask;
	private LoadingView loadingView;

	// 查询处理器
	private AsyncQueryHandler queryHandler;
	private ImageButton closeButton;
	// webview
	private WebView webView;
	private RelativeLayout addressBookLayout;
	private FrameLayout webViewLayout;
	private ImageButton backButton;
	private ImageButton forwardButton;
	private ImageButton reloadButton;
	private LinearLayout noDataLayout;
	private Button searchInviterButton;

	/**
	 * Created with the activity, so it is bound to the looper of the thread that builds the
	 * activity, and its messages are handled there. The query and network callbacks post here
	 * instead of touching views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case messageContacts:
				loadingDialog.closeDialog(true);
				sideBar.setVisibility(View.VISIBLE);
				// A member list that matches none of the contacts leaves contactMap empty; in that
				// case the sidebar is shown but the list is not rebuilt.
				if(contactMap.size() > 0){
					showContacts(contactMap);
				}
				break;
			case messageEmpty:
				loadingDialog.closeDialog(true);
				showEmptyState();
				break;
			case messageError:
				loadingDialog.closeDialog(true);
				showEmptyState();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Used both when there are no members and on failure. It hides the list and the web page and
	 * shows the button that opens showWebSearch.
	 */
	private void showEmptyState() {
		addressBookLayout.setVisibility(View.GONE);
		webViewLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);
		searchInviterButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Copies the map values in iteration order, so a LinkedHashMap keeps the order queryMembers
	 * gave it. A fresh adapter is installed on each call.
	 */
	private void showContacts(HashMap<String, ContactBean> contactMap) {
		final List<ContactBean> contacts = new ArrayList<ContactBean>();
		for (Map.Entry<String, ContactBean> contact : contactMap.entrySet()) {
			contacts.add(contact.getValue());
		}
		adapter = new ContactAdapter3(this, contacts, listView);
		listView.setAdapter(adapter);
		// The LoadingView is made once and reused by later calls that only swap the adapter.
		if (loadingView == null) {
			LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loadingView = new LoadingView(inflate);
			loadingView.setEmptyView(listView);
		}

		// The listener reads the adapter field when a letter is touched, so it jumps within
		// whichever adapter was installed last.
		sideBar.setOnTouchingLetterChangedListener(new SideBarCityView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForLetter(s.charAt(0));
				listView.setSelection(position);
			}
		});

	}
	
	/**
	 * Same as the map version, but shows a filter result list as given, without copying it.
	 */
	private void showContacts(List<ContactBean> filterContacts) {
		adapter = new ContactAdapter3(this, filterContacts, listView);
		listView.setAdapter(adapter);
		if (loadingView == null) {
			LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loadingView = new LoadingView(inflate);
			loadingView.setEmptyView(listView);
		}

		sideBar.setOnTouchingLetterChangedListener(new SideBarCityView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForLetter(s.charAt(0));
				listView.setSelection(position);
			}
		});

	}

	/**
	 * Turns the contacts cursor into contactMap and decides whether a member lookup is needed;
	 * rows arrive ordered by sort_key, as requested in queryContacts.
	 */
	private class ContactQueryHandler extends AsyncQueryHandler {
		public ContactQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (cursor != null && cursor.getCount() > 0) {
				contactMap = new LinkedHashMap<String, ContactBean>();
				// Collects the kept numbers as a comma-separated list for the member request.
				StringBuilder builder = new StringBuilder();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					String name;
					String number;
					String sortKey;
					ContactBean contact = new ContactBean();
					cursor.moveToPosition(i);
					// Column 2 is Phone.NUMBER in the projection; a null number becomes empty, so
					// the length check drops it.
					number = cursor.getString(2);// 手机
					if (number != null) {
						number = TelephoneUtil.filterUnNumber(number);
					} else {
						number = "";
					}
					// Only numbers that are 11 characters long after TelephoneUtil.filterUnNumber
					// are kept. Any other length skips the row without adding it to the map or to
					// the request.
					if (number.length() != 11) {
						continue;
					}
					name = cursor.getString(1);// 展示的姓名
					sortKey = cursor.getString(3);
					builder.append(number).append(",");
					contact.setDisplayName(name);
					contact.setSortKey(sortKey);
					contact.setPhoneNum(number);
					// Keyed by number, so a second row with the same number replaces the first
					// entry's value but keeps its place, and the number appears twice in builder.
					contactMap.put(number, contact);
				}
				// Removes the trailing comma, so numbers a and b give "a,b". If no row passed the
				// length check, nothing is sent to the server.
				if (builder.length() > 0) {
					builder.deleteCharAt(builder.length() - 1);
					queryMembers(builder.toString());
				} else {
					handler.sendEmptyMessage(messageEmpty);
				}
			} else {
				handler.sendEmptyMessage(messageEmpty);
			}
			// Closed on every path, including those that sent messageEmpty.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Switches the screen to the web search page and keeps later link clicks inside the same
	 * WebView.
	 */
	private void showWebSearch() {
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText("搜索推荐人");
		addressBookLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		searchInviterButton.setVisibility(View.GONE);
		webViewLayout.setVisibility(View.VISIBLE);
		webView.setVisibility(View.VISIBLE);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A non-empty URL is loaded in this WebView and false is returned; an empty one
				// falls back to the default WebViewClient behaviour.
				boolean flag;
				if (TextUtils.isEmpty(url)) {
					flag = super.shouldOverrideUrlLoading(view, url);
				} else {
					view.loadUrl(url);
					flag = false;
				}
				return flag;
			}

		});
		webView.loadUrl(searchUrl);

	}

	/**
	 * Binds views and listeners, then starts the contacts query last, so every view the handler
	 * touches exists before any result arrives.
	 */
	private void initViews() {
		dialogText = (TextView) findViewById(R.id.dialog);
		loadingDialog = (LoadingDialog) findViewById(R.id.loadingDialog);
		closeButton = (ImageButton) findViewById(R.id.btn_close);
		listView = (ListView) findViewById(R.id.lv_adderss_book);
		sideBar = (SideBarCityView) findViewById(R.id.fast_scroller);
		sideBar.setTextView(dialogText);

		webView = (WebView) findViewById(R.id.webView);
		addressBookLayout = (RelativeLayout) findViewById(R.id.rl_addressbook_main);
		webViewLayout = (FrameLayout) findViewById(R.id.fl_webview_main);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		forwardButton = (ImageButton) findViewById(R.id.btn_forward);
		reloadButton = (ImageButton) findViewById(R.id.btn_reload);
		noDataLayout = (LinearLayout) findViewById(R.id.ll_nodata);
		searchInviterButton = (Button) findViewById(R.id.btn_searchInviterCode);

		// Must exist before queryContacts runs, because that method starts its query on this
		// handler.
		queryHandler = new ContactQueryHandler(getContentResolver());

		closeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		reloadButton.setOnClickListener(this);
		searchInviterButton.setOnClickListener(this);

		// 这里是界面滑动的时候 做的事情
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Runs only when the user scrolls, which happens after searchBar has been assigned
			// further down.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑动列表时隐藏软键盘
				searchBar.hideInputStatus();
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});

		searchBar = (SearchBarWidgetStyle2) findViewById(R.id.addressBook_searchbar);
		searchBar.setSearchBarState(3);
		searchBar.setOnSearchListener(new SearchBarWidgetStyle2.OnSearchListener() {

			@Override
			public void onSearchCancel() {
				searchBar.hideInputStatus();
			}

			@Override
			public void onSearchChange(String filter) {
				// Search text is ignored until a list has been shown once, because adapter is null
				// before that.
				if (adapter != null) {
					// The blank check uses the trimmed text, but the untrimmed text is passed on.
					// For example, " Li" only matches entries that contain the leading space.
					if (null != filter && !"".equals(filter.trim())) {
						filterContacts(filter);
					} else {
						// Blank search text restores the full member list, or queries the contacts
						// again when there is none; that requery reuses the projection set in
						// queryContacts.
						if (null != contactMap && contactMap.size() > 0) {
							showContacts(contactMap);
						} else {
							// 按sort_key排序
							Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
							queryHandler.startQuery(0, null, uri, projection,
									null, null,
									"sort_key COLLATE LOCALIZED asc");
						}
					}
				}
			}
		});
		queryContacts();
	}

	/**
	 * Posts the comma-joined numbers to the member list service. The response field
	 * data.memberList is read as a comma-separated list of member numbers.
	 */
	private void queryMembers(final String phoneNum) {
		try {
			HttpClient.request(
					ServiceUrl.getAllUserUrl(),
					ApiRequestBuilder.buildMemberListRequest(phoneNum),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response)
										.getJSONObject("data");
								String memberList = jsonObject
										.getString("memberList");
								if (!TextUtils.isEmpty(memberList)) {
									// Numbers in memberList that are not in contactMap are
									// skipped. For example, with contacts a, b and c and
									// memberList "b,x", only b survives.
									String[] memberNums = memberList.split(",");
									ArrayList<ContactBean> contactBeans = new ArrayList<ContactBean>();
									for (int i = 0; i < memberNums.length; i++) {
										if(null != contactMap.get(memberNums[i])){
											contactBeans.add(contactMap
												.get(memberNums[i]));
										}
									}
									// The server's order is not kept: the survivors are sorted by
									// PinyinComparator and contactMap is rebuilt in that order,
									// since LinkedHashMap iteration follows insertion.
									Collections.sort(contactBeans, new PinyinComparator());
									contactMap.clear();
									for(ContactBean contact: contactBeans){
										contactMap.put(contact.getPhoneNum(), contact);
									}
									handler.sendEmptyMessage(messageContacts);
								} else {
									// An empty memberList is treated as having no members.
									handler.sendEmptyMessage(messageEmpty);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A response without data or memberList, or one that is not valid
								// JSON, ends in the error state.
								handler.sendEmptyMessage(messageError);
							}
						}

						@Override
						public void onFailure(int errorCode, String errorMessage) {
							handler.sendEmptyMessage(messageError);
						}
					});
		} catch (JSONException e) {
			// Only building the request is caught here, and in that case no message is sent to
			// handler.
			e.printStackTrace();
		}

	}

	/**
	 * Starts the asynchronous contacts query whose result arrives in
	 * ContactQueryHandler.onQueryComplete; onQueryComplete does not read token 0 or the null
	 * cookie.
	 */
	private void queryContacts() {
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		projection = new String[] {
				Phone._ID, // 0
				Phone.DISPLAY_NAME, // 1名字
				Phone.NUMBER, // 2电话号码
				Phone.SORT_KEY_PRIMARY // 3排序
		};

		// 按sort_key排序
		queryHandler.startQuery(0, null, uri, projection, null, null,
				"sort_key COLLATE LOCALIZED asc");
	}

	// 通讯录中的联系人过滤
	private void filterContacts(String filter) {
		// A new filter text cancels a filter task that is still running, so the list shows the
		// result for the latest text.
		if (filterTask != null
				&& filterTask.getStatus() == AsyncTask.Status.RUNNING) {
			// cancel(false) does not interrupt compute once it has started; it only marks the task
			// as cancelled.
			filterTask.cancel(false);
		}
		filterTask = new ContactFilterTask();
		filterTask.setListener(filterCallback);

		TaskParams params = new TaskParams();
		params.putParam("filter", filter);
		filterTask.execute(params);
	}

	/**
	 * Fills a new list and stores it in the shared contacts field. The match is a case-sensitive substring test on the
	 * display name or the phone number, and a null filter map leaves the list empty.
	 */
	public class ContactFilterTask extends BaseAsyncTask {
		@Override
		public TaskResult compute(TaskParams... params) {
			String filter = (String) params[0].getParam("filter");
			// A new list is assigned instead of clearing the old one, so the list held by the
			// adapter from the previous result stays unchanged.
			contacts = new ArrayList<ContactBean>();
			if (null != contactMap) {
				for (Map.Entry<String, ContactBean> entry : contactMap.entrySet()) {
					ContactBean contactBean = entry.getValue();
					if(contactBean.getDisplayName().contains(filter) || contactBean.getPhoneNum().contains(filter)){
						contacts.add(contactBean);
					}
				}
			}
			return TaskResult.OK;
		}
	}

	public TaskListener filterCallback = new TaskListenerAdapter() {
		@Override
		public void onTaskResult(BaseAsyncTask task, TaskResult result) {
			if (TaskResult.OK == result) {
				// Reads the contacts field at delivery time, so it shows whatever list the last
				// compute assigned.
				showContacts(contacts);
			}
		}
	};

	/**
	 * Hands the chosen number back to the caller under the "phoneNum" extra with RESULT_OK and
	 * closes the screen. An empty number shows a toast and keeps the screen open.
	 */
	public void returnPhoneNum(String phoneNum) {
		if (!TextUtils.isEmpty(phoneNum)) {
			Intent intent = new Intent();
			intent.putExtra("phoneNum", phoneNum);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			MyToast.showToast(this, "用户手机号码存在错误,请重新选择");
		}
	}

	/**
	 * The hardware back key closes the screen directly, unlike the back button, which first steps
	 * back through web history.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Steps back in web history while there is any, and closes the screen only once no
			// earlier page remains.
			if(webView.canGoBack()){
				webView.goBack();
			}else{
				finish();
			}
			break;
		case R.id.btn_forward:
			if(webView.canGoForward()){
				webView.goForward();
			}
			break;
		case R.id.btn_reload:
			webView.reload();
			break;
		case R.id.btn_close:
			finish();
			break;
		case R.id.btn_searchInviterCode:
			showWebSearch();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_inviter);
		initViews();
	}
}
