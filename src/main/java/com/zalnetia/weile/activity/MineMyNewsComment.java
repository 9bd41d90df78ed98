/*
 * Shows the user's news comments as a paged list with pull-to-refresh, an edit-mode toggle and row
 * selection. onCreate builds the views, queues any cached response, then requests the page in
 * pageIndex. parseComments converts each response into entities and posts them to the handler,
 * which merges them into commentList on the main thread and advances pageIndex. Tapping a row
 * clears every selection flag and then sets the tapped entity's flag.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.MineMyNewsCommentAdapter;
import com.zalnetia.weile.cache.CacheEntry;
import com.zalnetia.weile.cache.CacheKey;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.net.ApiUrls;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.HttpListener;
import com.zalnetia.weile.net.JsonBuilder;
import com.zalnetia.weile.entity.MineMyNewsCommentEntity;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.utils.PullToRefresh.OnHeaderUpdatingListener;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineMyNewsComment extends BaseActivity implements OnClickListener {
	MineMyNewsCommentAdapter adapter;
	PullToRefresh pullToRefresh;
	/**
	 * Built once in initViews and handed to the adapter, then cleared and refilled in place so the
	 * adapter keeps seeing the same list.
	 */
	ArrayList<MineMyNewsCommentEntity> commentList;
	LoadDataView loadDataView;
	/**
	 * Next page to request; page 1 results replace the list and later pages append.
	 */
	int pageIndex = 1;
	boolean isLoading = false;
	CheckBox editCheckBox;
	FrameLayout bottomLayout;
	private MyListView listView;
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	private ImageButton backButton;
	private Button deleteButton;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// What 0 carries a parsed page in msg.obj, what 1 ends a failed load, and what 3
			// starts a refresh and reload.
			switch (msg.what) {
			case 0:
				loadDataView.closed();
				pullToRefresh.stopRefresh();
				@SuppressWarnings("unchecked")
				ArrayList<MineMyNewsCommentEntity> list = (ArrayList<MineMyNewsCommentEntity>) msg.obj;
				// Example: after a pull-down pageIndex is 1, so a page of 8 comments replaces the
				// list and pageIndex becomes 2; an empty page leaves it unchanged, so the same
				// page is requested next time.
				if (pageIndex == 1) {
					commentList.clear();
				}
				commentList.addAll(list);
				adapter.notifyDataSetChanged();
				if (list.size() > 0) {
					pageIndex++;
				}
				isLoading = false;
				// No empty-state view is set here: an empty result just leaves an empty list
				// behind the closed loading view.
				break;
			case 1:
				isLoading = false;
				loadDataView.closed();
				pullToRefresh.stopRefresh();
				break;
			case 2:
				break;
			case 3:
				pullToRefresh.startRefresh();
				loadData();
				break;
			}
		}

	};

	/**
	 * The "commmentInfo" key is read exactly as spelled. If it is missing, getJSONArray throws and
	 * no message is posted here; loadData then posts a failure.
	 */
	private void parseComments(JSONObject jRet) throws JSONException {
		JSONArray array = jRet.getJSONArray("commmentInfo");
		ArrayList<MineMyNewsCommentEntity> list = new ArrayList<MineMyNewsCommentEntity>();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				MineMyNewsCommentEntity entity = new MineMyNewsCommentEntity(obj);
				list.add(entity);
			}
		}
		// Posted even when called from onCreate on the main thread, so the merge runs later and
		// reads pageIndex at that time.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = list;
		handler.sendMessage(msg);
	}

	private void initViews() {
		commentList = new ArrayList<MineMyNewsCommentEntity>();
		pageIndex = 1;
		listView = (MyListView) findViewById(R.id.listView_news);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		contentLayout = (LinearLayout) findViewById(R.id.linearLayout_content);
		bottomLayout = (FrameLayout) findViewById(R.id.linearLayout_bottom);
		deleteButton = (Button) findViewById(R.id.button_delete);
		deleteButton.setOnClickListener(this);
		loadDataView = (LoadDataView) findViewById(R.id.loadDataView);
		editCheckBox = (CheckBox) findViewById(R.id.checkBox_edit);
		// Unchecking before the listener is attached means no edit-mode callback fires during
		// setup.
		editCheckBox.setChecked(false);
		editCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked turns on the adapter's edit mode and shows the bottom bar; unchecked
				// turns both off.
				if (isChecked) {
					editCheckBox.setText("取消");
					adapter.setEditMode(true);
					bottomLayout.setVisibility(View.VISIBLE);
				} else {
					editCheckBox.setText("编辑");
					adapter.setEditMode(false);
					bottomLayout.setVisibility(View.GONE);
				}
			}

		});
		loadDataView.setLoadSucessView(scrollView);
		// The loading state stays up until the first handler message closes it.
		loadDataView.show();
		adapter = new MineMyNewsCommentAdapter(MineMyNewsComment.this, commentList);
		listView.setAdapter(adapter);
		pullToRefresh = new PullToRefresh(scrollView, contentLayout, this);
		pullToRefresh.setOnHeaderUpdatingListener(new OnHeaderUpdatingListener() {

			@Override
			public void onUpdatingForget(int actionTag) {
				// Loads the current pageIndex without resetting it, so its results are appended.
				loadData();
			}

			@Override
			public void onHeaderUpdating(int actionTag) {
				// Going back to page 1 makes the handler replace the list.
				pageIndex = 1;
				loadData();
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every flag is cleared first, so after notifyDataSetChanged only the tapped row
				// is marked.
				clearSelection();
				MineMyNewsCommentEntity entity = commentList.get(position);
				if (entity != null) {
					entity.setSelect(true);
				}
				adapter.notifyDataSetChanged();
			}

		});
		backButton = (ImageButton) findViewById(R.id.imageButton_back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Skips null entries; a null or empty list leaves nothing to do.
	 */
	final void clearSelection() {
		if (commentList != null) {
			for (int i = 0; i < commentList.size(); i++) {
				MineMyNewsCommentEntity entity = commentList.get(i);
				if (entity != null) {
					entity.setSelect(false);
				}
			}
		}
	}

	final void loadData() {
		// The page is captured now because pageIndex may move before the reply arrives.
		final int page = pageIndex;
		try {
			HttpClient.request(ApiUrls.newsCommentUrl(), JsonBuilder.newsCommentParams(page), new HttpListener() {

				@Override
				public void onSuccess(JSONObject jRet) {
					try {
						// The handler reads pageIndex as the page of the result, and a cached page
						// shown meanwhile has moved it on, so it is set back to the page asked for.
						pageIndex = page;
						parseComments(jRet);
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse failure, such as a missing comment array, is reported to the
						// handler the same way as a network failure.
						handler.sendEmptyMessage(1);
					}
				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					handler.sendEmptyMessage(1);
				}
			});
		} catch (JSONException e) {
			// If building the parameters fails, nothing is sent and no handler message is posted.
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_news_comment);
		initViews();
		// Any cached response is queued to the handler before the network request starts; a
		// malformed entry is only logged.
		CacheEntry entry = CacheManager.getInstance().get(CacheKey.UserNewsComment);
		if (entry != null && entry.getData() != null) {
			try {
				JSONObject jRet = new JSONObject(entry.getData());
				parseComments(jRet);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

}
