/*
 * Lists the user's direct fans through a DirectFansAdapter that is built from the static
 * cachedFans list and drives the list view itself. Search bar changes switch the adapter between
 * mode 1, the plain list, and mode 2, a keyword search, and every switch sets the keyword and mode
 * and then calls reset before refresh. The title shows the count passed in the "directNums" extra.
 * cachedFans is read when the adapter is built and set to null when this screen is destroyed.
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

/**
 * 直接粉丝列表页面，支持按昵称或手机号搜索
 */
public class DirectFansActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private TextView titleView;
    private String directNums;
    private BaseAsyncTask searchTask;

    private List<OneCountEntity> fansList = new ArrayList<OneCountEntity>();
    private DirectFansListView listView;
    private SearchBarWidgetStyle2 searchBar;
    public static List<OneCountEntity> cachedFans;
    private DirectFansAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_fans);
        directNums = getIntent().getStringExtra("directNums");
        initViews();
        setUpContent();
        updateTitle();
    }
    private void searchFans(String keyword){
        // A new search starts only when no search task is running; a keyword typed while one is
        // running is dropped.
        if (searchTask == null || searchTask.getStatus() != AsyncTask.Status.RUNNING) {
            if (fansList == null) {
                fansList = new ArrayList<OneCountEntity>();
            } else {
                fansList.clear();
            }
            loadFans(fansList, 2, keyword);
        }
    }
    private void initViews() {
        listView = (DirectFansListView) findViewById(R.id.xListView);
        backButton = (ImageButton) findViewById(R.id.back_button);
        searchBar = (SearchBarWidgetStyle2)findViewById(R.id.fans_searchbar);
        titleView = (TextView) findViewById(R.id.title);
    }

    public void setUpContent() {
        // cachedFans is read once here, so the adapter starts with whatever the static field holds
        // when the screen is created, possibly null.
        adapter = new DirectFansAdapter(this, listView, cachedFans, 1, null);
        adapter.refresh();
        searchBar.setMSearchEditTextHint("昵称或者手机号码搜索");
        searchBar.setSearchBarState(3);
        searchBar.setOnSearchListener(new SearchBarWidgetStyle2.OnSearchListener() {
            @Override
            public void onSearchCancel() {
                searchBar.hideInputStatus();
            }

            @Override
            public void onSearchChange(String query) {
                if (adapter == null) {
                	return;
                }
                // A query made only of spaces counts as empty. For example, "  " trims to "", so
                // the list goes back to mode 1 with a null keyword.
                if (query != null && !"".equals(query.trim())) {//当查询有值时
                    searchFans(query);
                } else {
                    if(cachedFans != null && cachedFans.size() > 0){
                        loadFans(cachedFans, 1, null);
                    } else {
                    	// 当直接粉丝为空时，重置状态
                    	adapter.setMode(1);
                    	adapter.reset();
                		adapter.refresh();
                    }
                }
            }
        });
        backButton.setOnClickListener(this);
    }

	/**
	 * The order is fixed: keyword and mode are set first, then reset clears the adapter's state,
	 * and refresh reloads using the new values.
	 */
	public void loadFans(List<OneCountEntity> searchResult, int mode, String keyword){
    	adapter.setKeyword(keyword);
    	adapter.setMode(mode);
        adapter.reset();
    	adapter.refresh();
    }

    public void updateTitle(){
        // For example, a directNums of "12" gives "直接粉丝12人"; with no extra, the title keeps a
        // blank where the count would go.
        if(directNums != null){
            titleView.setText("直接粉丝"+directNums+"人");
        }else{
            titleView.setText("直接粉丝 人");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                this.finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The static list is set to null here, so it does not keep the fans after this screen
        // ends.
        cachedFans = null;
        super.onDestroy();
    }
    
}
