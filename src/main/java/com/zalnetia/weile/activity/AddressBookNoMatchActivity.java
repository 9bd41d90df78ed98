/*
 * Lets the user pick a phone number from the device's contacts and returns it to the caller as the
 * "phoneNum" extra with RESULT_OK. On create, a ContactQueryHandler queries phone rows in the
 * background. Its completion callback keeps the rows whose cleaned number is 11 characters long,
 * fills allContacts and filteredContacts, and calls showContacts, which builds the adapter and
 * wires the letter side bar and item clicks. Later search text runs a FilterTask, and an OK result
 * shows filteredContacts through taskListener. Blank text shows allContacts again.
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
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ContactAdapter2;
import com.zalnetia.weile.entity.ContactBean;
import com.zalnetia.weile.task.BaseAsyncTask;
import com.zalnetia.weile.task.TaskListener;
import com.zalnetia.weile.task.TaskListenerAdapter;
import com.zalnetia.weile.task.TaskParams;
import com.zalnetia.weile.task.TaskResult;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.LoadingDialog;
import com.zalnetia.weile.view.LoadingView;
import com.zalnetia.weile.view.SearchBarWidgetStyle2;
import com.zalnetia.weile.view.SearchBarWidgetStyle2.OnSearchListener;
import com.zalnetia.weile.view.SideBarCityView;
import com.zalnetia.weile.view.SideBarCityView.OnTouchingLetterChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机通讯录匹配
 * 
 */
public class AddressBookNoMatchActivity extends BaseActivity implements
		OnClickListener {
	private String[] projection;
	private ImageButton backButton;

	private ListView listView;
	/**
	 * Every contact kept by the 11-character rule, in query order; it is set only when the query
	 * returns at least one row.
	 */
	private List<ContactBean> allContacts;
	/**
	 * Current search result; FilterTask replaces it with a new list on each run and taskListener
	 * shows it.
	 */
	private List<ContactBean> filteredContacts;
	private ContactAdapter2 adapter;
	private BaseAsyncTask searchTask;
	private SearchBarWidgetStyle2 searchBar;
	private LoadingView loadingView;
	private AsyncQueryHandler queryHandler;
	private LoadingDialog loadingDialog;
	private SideBarCityView sideBar;
	private TextView dialogText;

	private void initViews() {
		dialogText = (TextView) findViewById(R.id.dialog);
		loadingDialog = (LoadingDialog) findViewById(R.id.loadingDialog);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		listView = (ListView) findViewById(R.id.lv_adderss_book);
		sideBar = (SideBarCityView) findViewById(R.id.fast_scroller);
		queryHandler = new ContactQueryHandler(getContentResolver());
		backButton.setOnClickListener(this);
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change, including the start of a drag, hides the search input.
				searchBar.hideInputStatus();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		searchBar = (SearchBarWidgetStyle2) findViewById(R.id.addressBook_searchbar);
		searchBar.setSearchBarState(3);
		searchBar.setOnSearchListener(new OnSearchListener() {

			@Override
			public void onSearchChange(String str) {
				// The adapter stays null until showContacts first runs, so search text typed
				// before the contacts load, or when none qualify, is ignored.
				if (adapter != null) {
					if (str != null && !"".equals(str.trim())) {
						search(str);
					} else {
						// With blank text the full list is shown again without filtering; a
						// provider query is started only when no contacts have been loaded.
						if (allContacts != null && allContacts.size() > 0) {
							showContacts(allContacts);
						} else {
							Uri uri = Phone.CONTENT_URI;
							queryHandler.startQuery(0, null, uri, projection,
									null, null, Phone.SORT_KEY_PRIMARY
											+ " COLLATE LOCALIZED asc");
						}
					}
				}
			}

			@Override
			public void onSearchCancel() {
				searchBar.hideInputStatus();
			}
		});

		queryContacts();
	}

	/**
	 * Text typed while a filter is running cancels that filter, so the list shows the latest text.
	 */
	private void search(String filter) {
		if (searchTask != null
				&& searchTask.getStatus() == AsyncTask.Status.RUNNING) {
			searchTask.cancel(false);
		}
		searchTask = new FilterTask();
		searchTask.setListener(taskListener);
		TaskParams params = new TaskParams();
		params.putParam("filter", filter);
		searchTask.execute(params);
	}

	private void showContacts(List<ContactBean> contacts) {
		// A new adapter is built for each list shown, so the side bar listener below always reads
		// positions from the list on screen.
		adapter = new ContactAdapter2(this, contacts);
		this.listView.setAdapter(adapter);
		// The empty-list loading view is created once and reused by later calls.
		if (loadingView == null) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loadingView = new LoadingView(inflater);
			loadingView.setEmptyView(listView);

		}
		// 初始化选择控件
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				listView.setSelection(position);

			}
		});
		this.sideBar.setVisibility(View.VISIBLE);
		this.sideBar.setTextView(this.dialogText);

		queryHandler = new ContactQueryHandler(getContentResolver());
		backButton.setOnClickListener(this);
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				searchBar.hideInputStatus();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContactBean bean = (ContactBean) adapter.getItem(position);
				// The launching intent is reused as the result, so the caller gets its own extras
				// back plus "phoneNum".
				Intent intent = getIntent();
				intent.putExtra("phoneNum", bean.getPhoneNum());
				setResult(RESULT_OK, intent);
				finish();
			}

		});
	}

	private void queryContacts() {
		Uri uri = Phone.CONTENT_URI;
		// onQueryComplete reads these columns by index, so this order must not change: 1 name, 2
		// number, 3 sort key, 4 contact id, 5 photo id, 6 lookup key.
		String[] columns = new String[] { Phone._ID, Phone.DISPLAY_NAME,
				Phone.NUMBER, Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID,
				Phone.PHOTO_ID, Phone.LOOKUP_KEY };
		// Rows arrive ordered by the primary sort key under locale collation; token 0 and the null
		// cookie are not read back in onQueryComplete.
		queryHandler.startQuery(0, null, uri, columns, null, null,
				Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_book);
		initViews();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	public TaskListener taskListener = new TaskListenerAdapter() {
		@Override
		public void onTaskResult(BaseAsyncTask task, TaskResult result) {
			// Results other than OK leave the shown list unchanged.
			if (TaskResult.OK == result) {
				showContacts(filteredContacts);
			}
		}
	};

	/**
	 * AsyncQueryHandler runs the query on a worker thread and calls onQueryComplete on the thread
	 * that created the handler, here the main thread, so views can be touched there.
	 */
	private class ContactQueryHandler extends AsyncQueryHandler {
		public ContactQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// The dialog is closed and the side bar shown even when the cursor is null or empty.
			loadingDialog.closeDialog(true);
			sideBar.setVisibility(View.VISIBLE);
			if (cursor != null && cursor.getCount() > 0) {
				allContacts = new ArrayList<ContactBean>();
				filteredContacts = new ArrayList<ContactBean>();
				cursor.moveToFirst();
				// A contact with several numbers has one row per number, so it can appear once for
				// each qualifying number.
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String tempPhoneNum = cursor.getString(2);
					if (tempPhoneNum == null) {
						tempPhoneNum = "";
					}
					String phoneNum = TelephoneUtil
							.filterUnNumber(tempPhoneNum);
					// Rows whose cleaned number is not exactly 11 characters long are dropped; the
					// cleaned form, not the raw one, is stored.
					if (phoneNum.length() == 11) {
						String displayName = cursor.getString(1);
						String sortKey = cursor.getString(3);
						int contactId = cursor.getInt(4);
						Long photoId = cursor.getLong(5);
						String lookUpKey = cursor.getString(6);

						ContactBean contact = new ContactBean();
						contact.setDisplayName(displayName);
						contact.setPhoneNum(phoneNum);
						contact.setSortKey(sortKey);
						contact.setContactId(contactId);
						contact.setPhotoId(photoId);
						contact.setLookUpKey(lookUpKey);
						allContacts.add(contact);
						filteredContacts.add(contact);
					}
				}
				// If no row qualifies, showContacts is never called, so the adapter stays null and
				// search input stays ignored.
				if (allContacts.size() > 0) {
					showContacts(allContacts);
				}
			}
			// The cursor is closed on every path once its rows have been copied.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Rebuilds filteredContacts as a new list from allContacts. A contact matches on a case-sensitive
	 * substring of its display name or number.
	 */
	public class FilterTask extends BaseAsyncTask {

		@Override
		public TaskResult compute(TaskParams... params) {
			String filter = (String) params[0].getParam("filter");
			if (filteredContacts == null) {
				filteredContacts = new ArrayList<ContactBean>();
			} else {
				filteredContacts = new ArrayList<ContactBean>();
			}
			// With no loaded contacts the new list stays empty and the task still returns OK, so
			// an empty list is shown.
			if (allContacts != null) {
				for (ContactBean model : allContacts) {
					if (model.getDisplayName().contains(filter)
							|| model.getPhoneNum().contains(filter)) {
						filteredContacts.add(model);
					}
				}
			}

			return TaskResult.OK;
		}
	}

}
