/*
 * Lets the user pick a place name for a post. onCreate starts a location request that later fills
 * currentAddress with the city, then runs a first keyword search in the cached user city.
 * searchPoi builds an AMap POI query for ten results per page within 1000 around centerPoint and
 * runs it asynchronously. onPoiSearched keeps only results for the latest query and passes the
 * items to the handler, which turns their titles into list rows, replacing the list on page 0 and
 * appending otherwise. Choosing a row, or the no-location row, returns an address with result code
 * 20 and closes the screen.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.activity.location.LocationInfo;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.UserCityCacher;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布位置搜索
 *
 */
public class FriendCircle_Find_Trend_SendTrend_Location extends BaseActivity
		implements View.OnClickListener, PoiSearch.OnPoiSearchListener{

	private ImageButton backButton;	//返回
	
	private EditText searchEditText;	//搜索内容框
	private ImageView deleteImage;			//删除图
	private TextView searchText;	//搜索按钮
	
	private View hintLayout;		//“请输入搜索内容”界面
	private RelativeLayout noLocationLayout;	//不显示位置界面
	private ImageView checkImage;			// 勾选图
	
	private PullToRefreshListView listView;		//listView
	private ArrayAdapter<String> adapter;		//adapter
	private boolean hasNextPage;	// 下一页
	
	
	/**
	 * Static, so it is shared by every instance and survives between visits. onCreate and each new
	 * search therefore reset it to 0 before calling searchPoi.
	 */
	private static int pageIndex = 0; // 索引
	/**
	 * The latest query sent. onPoiSearched ignores any result whose query is not equal to this
	 * one, so a late reply to an earlier search cannot change the list.
	 */
	private PoiSearch.Query query;
	private PoiResult poiResult;
	
	/**
	 * Computed once, when the activity object is created, from whatever coordinates LocationHelper
	 * holds then. The locate call in onCreate does not update it.
	 */
	private LatLonPoint centerPoint = new LatLonPoint(LocationHelper.getInstance().getLatitude(),LocationHelper.getInstance().getLongitude()); // 以当前坐标为中心点
	private List<PoiItem> poiItems = new ArrayList<PoiItem>();
	private List<String> addressList = new ArrayList<String>();
	/**
	 * Stages the titles of the latest page, so the page-size check below counts only that page
	 * before it is appended.
	 */
	private List<String> pendingAddressList = new ArrayList<String>();
	private String currentAddress = ""; // 所在地址

	// 处理定位信息显示
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including 0, which has no case. Error paths and the
			// last-page pull send 0 just to stop the indicator and dismiss the dialog.
			listView.onRefreshComplete();
			DialogUitl.dismissDialog();

			switch (msg.what) {
			case 1:// 搜索成功
				if (pageIndex == 0) {
					addressList.clear();
				}

				for (int i = 0; i < poiItems.size(); i++) {
					pendingAddressList.add(poiItems.get(i).getTitle());
				}
				// A full page of 10, the size set in searchPoi, allows another pull-up. For
				// example, 7 titles sets hasNextPage to false, and the next pull-up only shows the
				// last-page toast.
				if (pendingAddressList.size() < 10) {
					hasNextPage = false;
				} else {
					hasNextPage = true;
				}

				addressList.addAll(pendingAddressList);
				pendingAddressList.clear();
				adapter.notifyDataSetChanged();
				break;
				
				
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_button);	//返回
		
		listView = (PullToRefreshListView) findViewById(R.id.location_listview);	//listView
		searchEditText = (EditText) findViewById(R.id.find_edittext);		//搜索内容框
		deleteImage = (ImageView) findViewById(R.id.delete_img);			//删除图
		searchText = (TextView) findViewById(R.id.search_tx);				//搜索按钮
		
		hintLayout = findViewById(R.id.hint_lay);	//“请输入搜索内容”界面
		noLocationLayout = (RelativeLayout) findViewById(R.id.nolocation_lay);	//不显示位置界面
		checkImage = (ImageView) findViewById(R.id.gou_img);			// 勾选图
		
		// Only a tag equal to 所在位置 shows the check mark. Without a tag extra, the image keeps
		// whatever visibility the layout gives it.
		if (getIntent().getStringExtra("tag") != null) {
			if (getIntent().getStringExtra("tag").equals("所在位置")) {
				checkImage.setVisibility(View.VISIBLE);
			} else {
				checkImage.setVisibility(View.GONE);
			}
		}
		
		adapter = new ArrayAdapter<String>(getApplicationContext(),
				R.layout.route_inputs, addressList);
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex = 0;
				
				// With an empty box, the located city name is used as both keyword and city.
				// Before locate has answered, currentAddress is still empty.
				if (TextUtils.isEmpty(searchEditText.getText().toString())) {
					searchPoi(currentAddress, currentAddress);
				} else {// 显示查询结果
					searchPoi(searchEditText.getText().toString(),
							currentAddress);
				}

			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (hasNextPage) {
					pageIndex++;
					
					if (TextUtils.isEmpty(searchEditText.getText().toString())) {
						searchPoi(currentAddress, currentAddress);
					} else {// 显示查询结果
						searchPoi(searchEditText.getText().toString(),
								currentAddress);
					}
				} else {
					MyToast.showToast(FriendCircle_Find_Trend_SendTrend_Location.this, "已经是最后一页了");
					handler.sendEmptyMessage(0);
				}
			}
		});

		// 编辑监听
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					hintLayout.setVisibility(View.VISIBLE);
					deleteImage.setVisibility(View.GONE);
					searchText.setVisibility(View.GONE);
				} else {
					hintLayout.setVisibility(View.GONE);
					deleteImage.setVisibility(View.VISIBLE);
					searchText.setVisibility(View.VISIBLE);
					// Entering text makes the list visible, but clearing the text does not hide it
					// again.
					listView.setVisibility(View.VISIBLE);
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(
						FriendCircle_Find_Trend_SendTrend_Location.this,
						FriendCircle_Find_Trend_MyTrend__SendTrend.class);
				// Rows are offset by one from addressList, so position 1 returns the first title.
				intent.putExtra("address",
						addressList.get(position - 1));
				setResult(20, intent);
				finish();
			}
		});

		backButton.setOnClickListener(this);
		deleteImage.setOnClickListener(this);
		searchText.setOnClickListener(this);
		noLocationLayout.setOnClickListener(this);
	}

	/**
	 * 定位
	 */
	private void locate() {

		// The first argument is 5*60*1000 = 300000 ms. The callback only stores the city, so
		// searches started before it arrives use an empty city.
		LocationHelper.getInstance().requestLocation(5*60*1000, 0,new LocationHelper.LocationListener() {
					@Override
					public void onLocated(LocationInfo locationInfo) {
						if (locationInfo != null) {
							currentAddress = locationInfo.getCity();
						}
					}
					@Override
					public void onLocateFailed(LocationInfo locationInfo) {
						Toast.makeText(ctx, "定位失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	protected void searchPoi(String searchString, String currentAddress) {
		DialogUitl.showDialog("正在搜索中..", ctx);
		
		LogUitl.SystemOut("搜索请求");
		
		// If both keyword and city are empty, a fixed keyword is substituted so the query is never
		// blank.
		if (TextUtils.isEmpty(searchString) && TextUtils.isEmpty(currentAddress)) {
			searchString = "福";
		}
		
		query = new PoiSearch.Query(searchString, null, currentAddress);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示搜索城市
        query.setPageSize(10);// 设置每页最多返回多少条poiData
        // pageIndex is read when the query is built, so callers must set it before calling
        // searchPoi.
        query.setPageNum(pageIndex);// 设置查询页码
        PoiSearch poiSearch = new PoiSearch(FriendCircle_Find_Trend_SendTrend_Location.this, query);
        // Limits results to a 1000-metre circle around centerPoint, which is fixed from the moment
        // the activity is constructed.
        poiSearch.setBound(new PoiSearch.SearchBound(centerPoint, 1000));// 设置搜索区域范围
        poiSearch.setOnPoiSearchListener(FriendCircle_Find_Trend_SendTrend_Location.this);
        poiSearch.searchPOIAsyn();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendtrend_location);
		locate();
		initViews();
		// 从第一页开始搜索
		pageIndex = 0;
		// The first search uses the cached city for both keyword and city, because the location
		// request started just above has not answered yet.
		searchPoi(UserCityCacher.getCityCacher().getCityName(), UserCityCacher.getCityCacher().getCityName());
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:// 返回
			finish();
			break;
		case R.id.search_tx:
			if (TextUtils.isEmpty(searchEditText.getText())) {
				Toast.makeText(ctx, "请输入查询内容", Toast.LENGTH_SHORT).show();
			} else {
				// 新的搜索从第一页开始
				pageIndex = 0;
				searchPoi(searchEditText.getText().toString(), currentAddress);
			}
			break;
		case R.id.delete_img:
			searchEditText.setText("");
			break;

		case R.id.nolocation_lay:
			Intent intent = new Intent(this, FriendCircle_Find_Trend_MyTrend__SendTrend.class);
			intent.putExtra("address", "所在位置");
			setResult(20, intent);
			finish();
			break;
		}
	}
	
	
	
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		DialogUitl.dismissDialog();
		// Only code 0 is treated as success. Codes 27 and 32 get their own toasts, and any other
		// code is only logged; all of these failure paths send message 0 to stop the refresh.
		if (rcode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// A result for an earlier query sends no message at all, so the list and
				// hasNextPage stay as they were.
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					poiItems = poiResult.getPois();// 取得当前页的poiitem数据
					poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键字建议信息
					// An empty page is handled as a page with no items: paging ends and page 0
					// clears the list.
					if (poiItems != null && poiItems.size() > 0) {
						handler.sendEmptyMessage(1);
					} else {
						// Replacing a null or empty page with an empty list lets the handler loop
						// run with nothing to add. That sets hasNextPage to false, and on page 0
						// the list is cleared.
						poiItems = new ArrayList<PoiItem>();
						handler.sendEmptyMessage(1);
						Toast.makeText(ctx, "暂无数据", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				handler.sendEmptyMessage(0);
				Toast.makeText(ctx, "暂无数据", Toast.LENGTH_SHORT).show();
			}
		} else if (rcode == 27) {
			handler.sendEmptyMessage(0);
			Toast.makeText(ctx, "网络异常", Toast.LENGTH_SHORT).show();
		} else if (rcode == 32) {
			handler.sendEmptyMessage(0);
			Toast.makeText(ctx, "高德key错误", Toast.LENGTH_SHORT).show();
		}else{
			handler.sendEmptyMessage(0);
			LogUitl.SystemOut("其他错误");
		}
	}
	

}
