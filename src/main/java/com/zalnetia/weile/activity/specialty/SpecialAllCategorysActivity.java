/*
 * Shows product categories in an ExpandableListView, filled first from a cached response and then
 * from the server. Both sources go through parseCategories, which stores the entity in
 * categoryData and posts message 1. handler then pushes categoryData into the adapter, closes the
 * loading view and expands every group. Message 0 closes the view without new data, and 1111 shows
 * the no-network state unless data is already loaded. Tapping a group or the footer starts
 * SpecialtyActivity with or without the category entity.
 */
package com.zalnetia.weile.activity.specialty;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.BaseActivity;
import com.zalnetia.weile.activity.SpecialtyActivity;
import com.zalnetia.weile.adapter.specialty.CategoryExpandableAdapter;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.entity.specialty.SpecialtyCategroysEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks2;
import com.zalnetia.weile.net.HttpClient2;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.LoadDataView;

import org.json.JSONException;

/**
 * 乐惠所有分类
 */
public class SpecialAllCategorysActivity extends BaseActivity implements View.OnClickListener{

	private ExpandableListView categoryList;  //分类list列表
	private CategoryExpandableAdapter categoryAdapter; //分类adapter
	private ImageButton backButton;
	private SpecialtyCategroysEntity categoryData;  //分类数据
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_le_shop_all_categorys);
		initViews();
		// The cache read is started before the request, and whichever parse finishes later
		// overwrites categoryData.
		loadCachedCategories();
		loadRemoteCategories();
	}

	/*
	 *   初始化控件
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		categoryList = (ExpandableListView) findViewById(R.id.elv_types);
		loadDataView = (LoadDataView) findViewById(R.id.loadDataView);
		loadDataView.setLoadSucessView(categoryList);
		loadDataView.show();
		View view = LayoutInflater.from(this).inflate(R.layout.special_category_foot_item, null);
		//全部特产列表
		view.findViewById(R.id.special_tv_all_category).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSpecialty(null);
			}
		});
		categoryList.addFooterView(view);
		categoryAdapter = new CategoryExpandableAdapter(this, null);
		categoryList.setAdapter(categoryAdapter);
		//展开组列表
		int groupCount = categoryList.getCount();
		for(int i=0;i<groupCount;i++) {
			categoryList.expandGroup(i);
		}
		//子列表点击监听
		categoryList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				return true;
			}
		});
		//组列表点击监听
		categoryList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// The tapped group is flagged only around the openSpecialty call and cleared right
				// after, so the shared entity keeps no selection. Returning true stops the list
				// from collapsing or expanding the group.
				categoryData.productClass.get(groupPosition).isSelect = true;
				openSpecialty(categoryData);
				categoryData.productClass.get(groupPosition).isSelect = false;
				
				return true;
			}
		});
		categoryList.setSelector(android.R.color.white);
	}
	
	/*
	 *   异步请求分类数据
	 */
	private void loadRemoteCategories() {
		try {
			if(TelephoneUtil.isNetworkAvailable(ctx)){
				LogUitl.LogD("weile","=DataFetcherRunnable===responseContent======%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
				HttpClient2.request(ServiceUrl.getProductCategoryUrl(), ApiRequestBuilder.buildPlainSessionRequest(), new HttpCallbacks2.ResponseCallback() {
					@Override
					public void onSuccess(Object obj) {
						YDHData dt = (YDHData) obj;
						LogUitl.LogD("weile","=DataFetcherRunnable===responseContent======"+dt.toString());
						String responseContent;
						// Only result code 0 is parsed and cached. Other codes send message 0 to
						// the handler.
						if (dt.getResultCode() == 0) {
							try {
								responseContent = dt.getData();
								parseCategories(responseContent);
								// parseCategories throws when the content does not parse, so only
								// parsable responses are cached. The key must match the one read
								// in loadCachedCategories.
								CacheManager.getInstance().saveTouristWithKeyContent(RequestType.SpecialTypeNew, responseContent, "SpecialTypeNew");
							} catch (Exception e) {
								LogUitl.LogD("weile","=DataFetcherRunnable===responseContent======  SpecialProductCategory  解析失败");
								e.printStackTrace();
								// A parse failure still closes the loading view through message 0,
								// leaving any cached list in place.
								handler.sendEmptyMessage(0);
							}
						} else {
							handler.sendEmptyMessage(0);
						}
					}
					@Override
					public void onFailure(int resultCode, Object obj) {
						handler.sendEmptyMessage(0);
					}
				});
			}else{
				MyToast.showToast(ctx, "网络未连接");
				// handler checks 1111: with no categoryData yet it shows the no-network view,
				// otherwise it applies the cached list.
				handler.sendEmptyMessageDelayed(1111, 20);
			}
		} catch (JSONException e) {
			// If the request cannot be built or sent, the error is only printed and handler gets
			// no message.
			e.printStackTrace();
		}
	}
	
	/*
	 *   加载缓存的数据
	 */
	private void loadCachedCategories() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Uses the same type and key as the save in loadRemoteCategories. A missing entry
				// or a null subtitle leaves the screen waiting on the remote result.
				RequestInfo requestInfo = CacheManager.getInstance().loadTouristByKey(RequestType.SpecialTypeNew, "SpecialTypeNew");
				if (requestInfo != null) {
					if (requestInfo.getSubtitle() != null) {
						try {
							// parseCategories runs on this worker thread and assigns categoryData
							// here; the UI work happens later on handler's thread.
							parseCategories(requestInfo.getSubtitle());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}
	
	public void openSpecialty(SpecialtyCategroysEntity entity) {
		Intent intent = new Intent(SpecialAllCategorysActivity.this, SpecialtyActivity.class);
		// The extra key is the entity's simple class name. A null entity, from the footer, asks
		// for the full specialty list.
		intent.putExtra(SpecialtyCategroysEntity.class.getSimpleName(), entity);
		startActivity(intent);
	}
	/**
	 * Built when the activity is constructed, so it posts to that thread's looper and exists
	 * before onCreate starts the loads.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			//无网络且尚无数据
			if(1111==msg.what && null==categoryData){
				loadDataView.closed(LoadDataView.LoadResponse.NoNetWork);
			}else if(msg.what == 0){
				loadDataView.closed(LoadDataView.LoadResponse.Success);
			}else{ //数据请求成功
				// Reached for message 1 from either parse, and for 1111 once data exists. A cached
				// parse followed by a remote parse posts two 1s, so the adapter is set twice from
				// whatever categoryData holds when each message is handled.
				categoryAdapter.setCategories(categoryData);
				loadDataView.closed(LoadDataView.LoadResponse.Success);
				if(null!= categoryData && null != categoryData.productClass ){
					int groupCount = categoryData.productClass.size();
					for(int i=0;i<groupCount;i++) {
						categoryList.expandGroup(i);
					}
				}
			}
			super.handleMessage(msg);
		};
	};
	
	public void parseCategories(String responseContent) throws JSONException {
		try {
			// Any exception, including one from a null responseContent, is rethrown as
			// JSONException. Message 1 is posted only after fromJson returns.
			categoryData = MyGsonUitl.fromJson(responseContent.toString(), SpecialtyCategroysEntity.class);
			handler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JSONException(e.toString());
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
