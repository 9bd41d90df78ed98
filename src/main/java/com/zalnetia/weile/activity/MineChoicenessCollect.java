/*
 * Shows the user's collected featured items as a paged list with pull-to-refresh, an edit mode and
 * batch deletion. onCreate builds the views, queues any cached response, then requests the page in
 * pageIndex. parseList turns each response into entities and posts them to the handler, which
 * merges them into entityList on the main thread and advances pageIndex. The edit checkbox
 * switches the adapter into selection mode, and selections gather in selectedList through the
 * public add, remove and clear methods. The delete button sends the selected ids to the server,
 * and entityList is pruned when the server reports success.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.MineChoicenessCollectAdapter;
import com.zalnetia.weile.cache.CacheEntry;
import com.zalnetia.weile.cache.CacheKey;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.net.ApiUrls;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.HttpListener;
import com.zalnetia.weile.net.JsonBuilder;
import com.zalnetia.weile.entity.MineChoicenessCollectEntity;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.utils.PullToRefresh.OnHeaderUpdatingListener;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoadDataView.LoadResponse;
import com.zalnetia.weile.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineChoicenessCollect extends BaseActivity implements OnClickListener, OnCheckedChangeListener {
	MineChoicenessCollectAdapter adapter;
	PullToRefresh pullToRefresh;
	/**
	 * The adapter is built over this same list object, so it is cleared and refilled in place
	 * rather than replaced, which keeps the adapter's reference valid.
	 */
	ArrayList<MineChoicenessCollectEntity> entityList;
	/**
	 * Null until the first addSelected call; every reader here checks for null before use.
	 */
	ArrayList<MineChoicenessCollectEntity> selectedList;
	LoadDataView loadDataView;
	/**
	 * Next page to request, starting at 1; page 1 results replace the list and later pages append.
	 */
	int pageIndex = 1;
	boolean isLoading = false;
	CheckBox editCheckBox;
	private MyListView listView;
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	private ImageButton backButton;
	private Button deleteButton;
	private FrameLayout bottomLayout;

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
				ArrayList<MineChoicenessCollectEntity> list = (ArrayList<MineChoicenessCollectEntity>) msg.obj;
				// Example: after a pull-down pageIndex is 1, so a 10-item page replaces the list
				// and pageIndex becomes 2; the next load asks for page 2 and appends.
				if (pageIndex == 1) {
					entityList.clear();
				}
				entityList.addAll(list);
				adapter.notifyDataSetChanged();
				// An empty page leaves pageIndex where it was, so the next load asks for the same
				// page again.
				if (list.size() > 0) {
					pageIndex++;
				}
				isLoading = false;
				showNoDataIfEmpty();
				break;

			case 1:
				isLoading = false;
				loadDataView.closed();
				pullToRefresh.stopRefresh();
				// After a failure the no-data view appears only if nothing has loaded so far.
				showNoDataIfEmpty();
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
	 * getJSONArray throws when "newsList" is absent, so no message is posted and the caller's
	 * catch decides what happens; an empty array still posts an empty list, which on page 1 clears
	 * the screen.
	 */
	private void parseList(JSONObject jRet) throws JSONException {
		ArrayList<MineChoicenessCollectEntity> list = new ArrayList<MineChoicenessCollectEntity>();
		JSONArray array = jRet.getJSONArray("newsList");
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				MineChoicenessCollectEntity entity = new MineChoicenessCollectEntity(obj);
				list.add(entity);
			}
		}
		// Results go through the handler even when called on the main thread from onCreate, so the
		// merge runs later as a queued message and reads pageIndex at that time.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = list;
		handler.sendMessage(msg);
	}

	/**
	 * Shows the no-data state only for an empty list and never hides it itself; the load handler
	 * closes the view before calling this.
	 */
	final void showNoDataIfEmpty() {
		if (entityList != null && entityList.size() == 0) {
			loadDataView.show();
			loadDataView.closed(LoadResponse.NoData);
		}
	}

	private void deleteCollects(final ArrayList<String> ids) {
		try {
			HttpClient.request(ApiUrls.deleteCollectUrl(), JsonBuilder.deleteCollectParams(ids, 3), new HttpListener() {

				@Override
				public void onSuccess(JSONObject jRet) {
					// A flag of 1 counts as success; any other value, including a missing one that
					// optInt reads as 0, counts as failure.
					int flag = jRet.optInt("flag");
					if (flag == 1) {
						if (selectedList != null && selectedList.size() > 0) {
							// removeAll drops every entry equal to any selected entity, so a
							// duplicate in selectedList does no harm.
							entityList.removeAll(selectedList);
						}
						Toast.makeText(MineChoicenessCollect.this, "删除成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MineChoicenessCollect.this, "删除失败", Toast.LENGTH_SHORT).show();
					}
					// Whether or not the server succeeded, the screen leaves edit mode; unchecking
					// a checked box also runs onCheckedChanged, which resets its label.
					clearSelected();
					adapter.clearSelection();
					bottomLayout.setVisibility(View.GONE);
					adapter.setCompile(false);
					editCheckBox.setChecked(false);
					showNoDataIfEmpty();

				}

				// A transport failure only shows a toast; edit mode and the selection stay as they
				// were.
				@Override
				public void onFailure(int errorNo, String strMsg) {
					Toast.makeText(MineChoicenessCollect.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		entityList = new ArrayList<MineChoicenessCollectEntity>();
		editCheckBox = (CheckBox) findViewById(R.id.checkBox_edit);
		editCheckBox.setOnCheckedChangeListener(this);
		deleteButton = (Button) findViewById(R.id.button_delete);
		deleteButton.setOnClickListener(this);
		bottomLayout = (FrameLayout) findViewById(R.id.linearLayout_bottom);
		pageIndex = 1;
		listView = (MyListView) findViewById(R.id.listView_news);
		// Colour 0 is fully transparent, so pressed rows show no selector highlight.
		listView.setSelector(new ColorDrawable(0));
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		loadDataView = (LoadDataView) findViewById(R.id.loadDataView);
		loadDataView.setLoadSucessView(scrollView);
		contentLayout = (LinearLayout) findViewById(R.id.linearLayout_content);
		adapter = new MineChoicenessCollectAdapter(MineChoicenessCollect.this, entityList);
		listView.setAdapter(adapter);
		pullToRefresh = new PullToRefresh(scrollView, contentLayout, this);
		pullToRefresh.setOnHeaderUpdatingListener(new OnHeaderUpdatingListener() {

			// Loads the page in pageIndex without resetting it, so its results are appended.
			@Override
			public void onUpdatingForget(int actionTag) {
				loadData();
			}

			@Override
			public void onHeaderUpdating(int actionTag) {
				// Resetting to page 1 makes the handler replace the list rather than append.
				pageIndex = 1;
				loadData();

			}
		});
		backButton = (ImageButton) findViewById(R.id.imageButton_back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hands the detail screen the whole loaded list and the tapped position, with type
				// 5 and an empty classId.
				Intent intent = new Intent(MineChoicenessCollect.this, ChoicenesDetailsActivity.class);
				intent.putExtra("type", 5);
				intent.putExtra("classId", "");
				intent.putExtra("position", position);
				intent.putExtra("newsList", entityList);
				startActivity(intent);
			}

		});
	}

	final void loadData() {
		// The page is captured now because pageIndex can change before the reply arrives.
		final int page = pageIndex;
		try {
			HttpClient.request(ApiUrls.choicenessCollectUrl(), JsonBuilder.choicenessCollectParams(page), new HttpListener() {

				@Override
				public void onSuccess(JSONObject jRet) {
					try {
						// The handler reads pageIndex as the page of the result, and a cached page
						// shown meanwhile has moved it on, so it is set back to the page asked for.
						pageIndex = page;
						parseList(jRet);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					handler.sendEmptyMessage(1);
				}
			});
		} catch (JSONException e) {
			// If building the request parameters fails, nothing is sent and no message reaches the
			// handler.
			e.printStackTrace();
		}
	}

	/**
	 * Null entities are skipped; adding the same entity twice stores it twice.
	 */
	public void addSelected(MineChoicenessCollectEntity entity) {
		if (selectedList == null) {
			selectedList = new ArrayList<MineChoicenessCollectEntity>();
		}
		if (entity != null) {
			selectedList.add(entity);
		}
	}

	public void removeSelected(MineChoicenessCollectEntity entity) {
		if (selectedList != null) {
			// Removes only the first equal occurrence.
			selectedList.remove(entity);
		}
	}

	public void clearSelected() {
		if (selectedList != null) {
			selectedList.clear();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_choice_collect);
		initViews();
		// Any cached response is parsed first, queuing its page ahead of the network result; a
		// malformed cache entry is only logged and loadData still runs.
		CacheEntry entry = CacheManager.getInstance().get(CacheKey.UserChoicenessCollect);
		if (entry != null && entry.getData() != null) {
			try {
				JSONObject jRet = new JSONObject(entry.getData());
				parseList(jRet);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		loadData();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked means edit mode: the adapter shows selection and the bottom bar with the delete
		// button appears; unchecked reverses both.
		if (isChecked) {
			editCheckBox.setText("取消");
			adapter.setCompile(true);
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			editCheckBox.setText("编辑");
			adapter.setCompile(false);
			bottomLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The delete button is the only view given this listener, so the view is not checked; it
		// warns when nothing is loaded or nothing is selected, and otherwise sends the selected
		// ids.
		if (entityList.size() > 0) {
			if (selectedList != null && selectedList.size() != 0) {
				ArrayList<String> ids = new ArrayList<String>();
				for (int i = 0; i < selectedList.size(); i++) {
					ids.add(selectedList.get(i).getId());
				}
				deleteCollects(ids);
			} else {
				Toast.makeText(MineChoicenessCollect.this, "请选择要删除的收藏", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(MineChoicenessCollect.this, "您还未收藏今日精选,快去收藏吧!", Toast.LENGTH_SHORT).show();
		}
	}
}
