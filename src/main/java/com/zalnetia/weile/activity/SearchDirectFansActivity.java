/*
 * Lists a user's direct fans through a DirectFansAdapter bound to a DirectFansListView, with a
 * search bar for phone numbers. The static fansList is passed to the adapter at setup and set to
 * null in onDestroy. Blank search text reloads the adapter in state 1. Non-blank text goes through
 * searchFans, which reloads in state 2 with the text as the keyword. The title shows the
 * directNums extra when one is given.
 */
package com.zalnetia.weile.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.DirectFansAdapter;
import com.zalnetia.weile.entity.OneCountEntity;
import com.zalnetia.weile.task.BaseAsyncTask;
import com.zalnetia.weile.view.DirectFansListView;
import com.zalnetia.weile.view.SearchBarWidgetStyle2;

import java.util.ArrayList;
import java.util.List;

public class SearchDirectFansActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backButton;
	private DirectFansListView fansListView;
	private String directNums;	
	private SearchBarWidgetStyle2 searchBar;
	private TextView titleView;

	private DirectFansAdapter adapter;
	private BaseAsyncTask fetchTask;

	/**
	 * Emptied at the start of each search, and recreated if it is null.
	 */
	private List<OneCountEntity> fansData = new ArrayList<OneCountEntity>();
	public static List<OneCountEntity> fansList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_direct_fans);
		directNums = this.getIntent().getStringExtra("directNums");
		initViews();
		setupViews();
		updateTitle();
	}

	private void searchFans(String text) {
		// A search is skipped while fetchTask is reported as running.
		if (fetchTask != null && fetchTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		if (fansData == null) {
			fansData = new ArrayList<OneCountEntity>();
		} else {
			fansData.clear();
		}
		loadFans(fansData, 2, text);
	}

	private void initViews() {
		fansListView = (DirectFansListView) findViewById(R.id.xListView);
		backButton = (ImageButton) findViewById(R.id.back_button);
		searchBar = (SearchBarWidgetStyle2) findViewById(R.id.fans_searchbar);
		titleView = (TextView) findViewById(R.id.title);
	}

	public void setupViews() {
		// The adapter is built over the static fansList in state 1 and loads right away.
		adapter = new DirectFansAdapter(this, fansListView, fansList, 1, null);
		adapter.loadData();
		searchBar.setMSearchEditTextHint("手机号码搜索");
		searchBar.setSearchBarState(3);
		searchBar.setOnSearchListener(new SearchBarWidgetStyle2.OnSearchListener() {

			@Override
			public void onSearchChange(String text) {
				if (adapter != null) {
					// Null or whitespace-only text counts as a cleared search. With a non-empty
					// static list, the reload goes through loadFans in state 1 with no keyword;
					// otherwise the adapter is reset to state 1 directly.
					if (text == null || "".equals(text.trim())) {
						if (fansList != null && fansList.size() > 0) {
							loadFans(fansList, 1, null);
						} else {
							adapter.setState(1);
							adapter.clearData();
							adapter.loadData();
						}

					} else {
						searchFans(text);
					}

				}
			}

			@Override
			public void onSearchCancel() {
				searchBar.hideInputStatus();
			}
		});
		backButton.setOnClickListener(this);
	}

	public void loadFans(List<OneCountEntity> fansList, int state, String text) {
		// Keyword and state are set before clearData and loadData, so the reload uses the new
		// values.
		adapter.setKeyword(text);
		adapter.setState(state);
		adapter.clearData();
		adapter.loadData();
	}

	public void updateTitle() {
		if (directNums != null) {
			// For example, directNums "12" gives the title "直接粉丝12人".
			titleView.setText("直接粉丝" + directNums + "人");
		} else {
			titleView.setText("直接粉丝");			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The static list is cleared before super.onDestroy, so it does not carry over to a later
		// instance of this screen.
		fansList = null;
		super.onDestroy();
	}

}
