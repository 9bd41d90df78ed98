/*
 * Lists specialty goods page by page in a pull-to-refresh list, with a type popup, a sort popup, a
 * city picker and a cart shortcut. initViews registers an account-switch receiver and builds the
 * popups and the list. It also reads the preselected category from the intent, shows the cached
 * first page from a background thread and starts a refresh. Each load runs through requestData,
 * which posts a result code to dataHandler. On the main thread, dataHandler merges pages into
 * goodsList, updates hasNextPage and rolls pageNo back on failure. Every request is built from the
 * shared fields sortType, cityId, typeId, categoryCode, sortMode, pageNo, pageSize and
 * searchKeyword.
 */
package com.zalnetia.weile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.SpecialGoodsAdapter2;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.SpecialEntity;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.entity.specialty.SpecialtyCategroysEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks2;
import com.zalnetia.weile.net.HttpClient2;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.popupwindow.SortingPopup;
import com.zalnetia.weile.popupwindow.SpecialtyListTypePopupWindow;
import com.zalnetia.weile.utils.AnimationUtil;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.SpecialUrlUtils;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 特产列表页
 */
public class SpecialtyActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backButton;
	private RelativeLayout sortLayout, typeLayout, cityLayout;
	private ImageView cartImage;
	private TextView modeText, typeText, cityText, emptyText,cartCountText;
	private PullToRefreshListView listView;
	private SpecialGoodsAdapter2 adapter;
	// 特产一级分类请求信息
	private SpecialtyCategroysEntity categoriesEntity;
	/**
	 * City sent with every request. It is replaced by "city_id" when the city picker returns
	 * result code 1.
	 */
	public int cityId = 1;
	private boolean hasNextPage = false;
	/**
	 * pageNo is 1-based; page 1 replaces goodsList and is the only page written to the cache. Each
	 * request asks for pageSize items.
	 */
	private int pageNo = 1;
	private int pageSize = 20;
	private SortingPopup sortPopup;// 排序菜单
	private SpecialtyListTypePopupWindow typePopup;
	private RelativeLayout popupRoot;
	/**
	 * The city and cart clicks disable their view, and onResume re-enables the last clicked one.
	 */
	private View lastClickedView;
	private LoadDataView loadDataView;

	private List<SpecialEntity.GoogsList> goodsList;
	/**
	 * Holds the page just received until it is merged into goodsList. It is cleared afterwards.
	 */
	private List<SpecialEntity.GoogsList> pageGoods;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_le_shop_specialty);
		initViews();
	}
	public AccountSwitchReceiver accountReceiver;
	
	/**
	 * Set by the receiver and passed to setCartNumber with each successful page.
	 */
	public static boolean accountSwitched=false;
	class AccountSwitchReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			accountSwitched=true;
			// Starts a refresh of page 1, so the list and cart count are fetched again after an
			// account switch.
			listView.setRefreshing(false);
		}
	};
	
	
	private void readIntentExtras() {
		Intent intent = getIntent();
		// A selected parent class is used and stops the scan, since parents are checked before
		// their own children. Otherwise the first selected child wins and returns. If nothing is
		// selected, typeId keeps its default of 1.
		categoriesEntity = (SpecialtyCategroysEntity)intent.getSerializableExtra("SpecialtyCategroysEntity");
		if (categoriesEntity!=null&&categoriesEntity.productClass!=null) {
			int labelsCount = categoriesEntity.productClass.size();// 有几个分类标签
			for (int i = 0; i < labelsCount; i++) {
				SpecialtyCategroysEntity.ProductClassValues parentEntity = categoriesEntity.productClass.get(i);
				List<SpecialtyCategroysEntity.SubClass>subClassesEntity=categoriesEntity.productClass.get(i).subClass;
				if (parentEntity.isSelect) {
					typeText.setText(parentEntity.name);
					typeId = SafetyUitl.tryInt(parentEntity.classId);
					break;
				}
				int subCount = subClassesEntity.size();
				for (int j = 0; j <subCount; j++) {
					if (subClassesEntity.get(j).isSelect) {
						typeText.setText(subClassesEntity.get(j).name);
						typeId = SafetyUitl.tryInt(subClassesEntity.get(j).classId);
						return;
					}
				}
			}
		}else {
			// Without a category entity, the "name" and "classId" extras are used, and only when
			// both are non-empty.
			String name = intent.getStringExtra("name");
			String classId = intent.getStringExtra("classId");
			if (!TextUtils.isEmpty(classId)&&!TextUtils.isEmpty(name)) {
				typeText.setText(name);
				typeId = SafetyUitl.tryInt(classId);
			}
		}
	}
	
	
	
	private void showLoading(View successView) {
		loadDataView = (LoadDataView) findViewById(R.id.loadDataView);
		loadDataView.setLoadSucessView(successView);
		loadDataView.show();
	}
	
	private void initViews() {
		
		//设置一个换用户的广播
	    accountReceiver=new AccountSwitchReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.zalnetia.weile.ConnectAccountSwitchLink");
		registerReceiver(accountReceiver, intentFilter);
		
		//初始化列表
		goodsList=new ArrayList<SpecialEntity.GoogsList>();
		pageGoods=new ArrayList<SpecialEntity.GoogsList>();
		
		DisplayMetrics dm=getResources().getDisplayMetrics();
		int pp_w = dm.widthPixels;
		// Popup height is three fifths of the screen height left after 148 dp. For example, on a
		// 1920-pixel screen where dip2px(148f) returns 444, this gives (1920 - 444) * 3 / 5 = 885
		// pixels.
		int pp_h = (dm.heightPixels - ScreenUtil.dip2px(148f)) * 3 / 5;
		popupRoot = (RelativeLayout) findViewById(R.id.popu_id);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		sortLayout = (RelativeLayout) findViewById(R.id.rl_sort_special);
		typeLayout = (RelativeLayout) findViewById(R.id.rl_type_special);
		typeText = (TextView) findViewById(R.id.tv_type);
		cityLayout = (RelativeLayout) findViewById(R.id.rl_city);
		modeText = (TextView) findViewById(R.id.tv_mode);
		cityText = (TextView) findViewById(R.id.city_text);
		cartImage=(ImageView) findViewById(R.id.shopping_img_cart);
		cartCountText=(TextView) findViewById(R.id.iv_add_cart_ico);
		loadDataView = (LoadDataView) findViewById(R.id.loadDataView);
		
		//一开始先隐藏，等缓存中的数据更新后再更新
		cartCountText.setVisibility(View.GONE);
		
		// Both popups share popupRoot and are attached to the same pop_root container. The type
		// popup writes into typeText and the sort popup into modeText.
		typePopup = new SpecialtyListTypePopupWindow(this, pp_w, pp_h, typeText, popupRoot);
		sortPopup = new SortingPopup(this, pp_w,ScreenUtil.dip2px(270f), modeText, popupRoot);
		
		ViewGroup popupRootGroup=(ViewGroup) findViewById(R.id.pop_root);
		typePopup.attachTo(popupRootGroup);
		sortPopup.attachTo(popupRootGroup);

		
		popupRoot.setOnClickListener(this);
		backButton.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		sortLayout.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		cartImage.setOnClickListener(this);
		// Must run after typeText is found, because the selected category's name is written into
		// it.
		readIntentExtras();

		listView=(PullToRefreshListView) findViewById(R.id.lv_leShop_specialty);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down always reloads page 1, which replaces goodsList when it arrives.
				pageNo = 1;
				requestData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (hasNextPage) {
					pageNo++;
					requestData();
				} else {
					MyToast.showToast(ctx, "已经是最后一页了");
					// 1111 matches no case in dataHandler. dataHandler still ends the refresh
					// animation and closes the loading view for any message, so this just stops
					// the spinner after 20 ms.
					dataHandler.sendEmptyMessageDelayed(1111, 20);
				}
			}

		});

		adapter=new SpecialGoodsAdapter2(this, goodsList);
		listView.setAdapter(adapter);
		
		// Finds loadDataView again and makes the list the view shown once loading succeeds.
		showLoading(listView);
		
		View emptyView = getLayoutInflater().inflate(	R.layout.include_no_leshop, null);
		emptyText = (TextView) emptyView.findViewById(R.id.tv_data_status);
		emptyText.setText("没有找到您想要的特产");
		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the empty view starts another refresh.
				listView.setRefreshing(false);
			}
		});
		listView.setEmptyView(emptyView);
		
		// The cached first page is shown first, then a network refresh starts. The cache thread
		// passes the cached items through message 99999, and the handler's thread adds them to
		// goodsList only while it is still empty.
		loadCachedData();
		listView.setRefreshing(false);
		
		
	}

	private void loadCachedData() {
		// Reads the cached first page off the main thread. It copies the list and hands it to
		// dataHandler as message 99999. If there is no cache or the JSON fails to parse, nothing
		// is posted and the network refresh alone fills the list.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				RequestInfo cacheInfo = CacheManager.getInstance().loadByType(RequestType.SpecialList);
				if (cacheInfo != null) {
					if (cacheInfo.getSubtitle() != null) {
						SpecialEntity entity;
						try {
							entity = MyGsonUitl.fromJson(cacheInfo.getSubtitle(), SpecialEntity.class);
							
							List<SpecialEntity.GoogsList> cached = new ArrayList<SpecialEntity.GoogsList>(entity.getGoodsList());
							dataHandler.obtainMessage(99999, cached).sendToTarget();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}
	
	
	
	public String categoryCode;
	public String searchKeyword = null;
	public int sortType = 5;
	public int typeId = 1;
	public int sortMode = 1;

	/**
	 * Re-enables the view carried in msg.obj. It is used 300 ms after the popupRoot and cart
	 * clicks.
	 */
	Handler clickResetHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			View view=(View) msg.obj;
			view.setClickable(true);
		}
	};
	
	/**
	 * Dismisses the sort popup before showing this one, so at most one of the two popups is open.
	 */
	private void toggleTypePopup() {//及时隐藏掉另一个
		if (typePopup.isShowing()) {
			typePopup.dismiss();
		}else {
			if (sortPopup.isShowing()) {
				sortPopup.dismissCompat();
			}
			typePopup.showAt(typeLayout);
		}
	}

	private void toggleSortPopup() {
		if (sortPopup.isShowing()) {
			sortPopup.dismiss();
		}else {
			if (typePopup.isShowing()) {
				typePopup.dismissCompat();
			}
			sortPopup.showAnchored(sortLayout);
		}

	}
	
	private void hidePopups(){
		if (sortPopup.isShowing()) {
			sortPopup.dismissCompat();
		}
		if (typePopup.isShowing()) {
			typePopup.dismissCompat();
		}
	}


	
	
	/**
	 * Created on the main thread, so list and adapter changes happen there. Every message first
	 * ends the refresh and closes the loading view as Success, failures included, then the code
	 * picks the action.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			listView.onRefreshComplete();
			loadDataView.closed(LoadDataView.LoadResponse.Success);
			
			SpecialEntity entity;
			switch (msg.what) {
				case 0:
					entity=(SpecialEntity) msg.obj;
					
					//设置购物车数量
		    		SpecialUrlUtils.setCartNumber(SpecialtyActivity.this, entity, cartCountText, accountSwitched);
					pageGoods = entity.getGoodsList();
					// Page 1 replaces the list and later pages append to it. hasNextPage is
					// computed from this page's size before pageGoods is cleared.
					if (pageNo==1) {
						goodsList.clear();
					}
					hasNextPage = CardPackRequestUtil.measureHasNextPage(pageGoods, pageSize);
					goodsList.addAll(pageGoods);
					pageGoods.clear();
					adapter.notifyDataSetChanged();
					break;
				case 1:
					// Rolls back the page that failed, so the next pull-up asks for it again. For
					// example, if pageNo 3 fails it returns to 2, and the next pull-up increments
					// it to 3.
					if (pageNo > 1) {
						pageNo--;
					}
					MyToast.showToast(ctx, "加载失败");
					break;
				case 3:// 没数据
					if (pageNo > 1) {
						pageNo--;
					}
					goodsList.clear();
					adapter.notifyDataSetChanged();
					break;
				case 99999://缓存加载成功
					// Cached items are used only when no network page has arrived yet. Setting
					// hasNextPage to false stops a pull-up from asking for page 2 before a real
					// page 1 is loaded.
					if (goodsList.isEmpty()) {
						goodsList.addAll((List<SpecialEntity.GoogsList>) msg.obj);
						pageGoods.clear();
						hasNextPage=false;
					}
					adapter.notifyDataSetChanged();
					break;
			}
			super.handleMessage(msg);
		}
	};

	private void requestData() {
		try {
			// With no network, a toast is shown and the refresh ends after 20 ms. The NoNetWork
			// state appears only if the list is empty, so items already shown stay visible.
			if (!TelephoneUtil.isNetworkAvailable(ctx)) {
				MyToast.showToast(ctx, "网络未连接");
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 20);
				
				if (goodsList.size()==0) {
					loadDataView.closed(LoadDataView.LoadResponse.NoNetWork);
				}
			}else {
				HttpClient2.execute(ServiceUrl.getSearchProductListUrl(),
						ApiRequestBuilder.buildProductSearchRequest(sortType,cityId,typeId,categoryCode,sortMode,pageNo,pageSize,searchKeyword,0),new HttpCallbacks2.ResponseCallback() {
			
					@Override
					public void onSuccess(Object data) {
						// 解析流数据
						YDHData rspContent=(YDHData) data;
						LogUitl.LogD("weile", "=DataFetcherRunnable===responseContent======"+rspContent.toString());
						LogUitl.LogD("weile", "=DataFetcherRunnable===responseContent======数据解析成功");
						Message message = new Message();
						if (rspContent.getResultCode()==0) {
							// sent ensures failure message 1 is posted only when the parse failed
							// before dispatch. An exception while saving the cache after sending
							// therefore does not also report a failure.
							boolean sent = false;
							try {
								SpecialEntity entity = MyGsonUitl.fromJson(rspContent.getData(), SpecialEntity.class);
								// A null parse result is reported as code 3, which empties the
								// list.
								pageGoods.clear();
								if (entity != null) {
									message.what = 0;
									message.obj=entity;
								}else {
									message.what=3;
								}
								dataHandler.sendMessage(message);
								sent = true;
								
								//缓存第一页数据
								if (pageNo==1) {
									RequestInfo info=new RequestInfo();
									
									info.setType(RequestType.SpecialList);
									info.setSubtitle(rspContent.getData());
									info.setUrl(DateUtil.getCurrentDate()+"");
									CacheManager.getInstance().saveWeile(info);
								}
								
							} catch (Exception e) {
								LogUitl.LogD("weile", "=DataFetcherRunnable===responseContent======数据解析失败");
								e.printStackTrace();
								if (!sent) {
									dataHandler.sendEmptyMessage(1);
								}
							}
						}else {
							// Code 3 handling does not read msg.obj, so the server message is not
							// shown.
							message.obj = rspContent.getMsg();
							message.what = 3;
							dataHandler.sendMessage(message);
						}
					}
					
					@Override
					public void onFailure(int code, Object result) {
						dataHandler.sendEmptyMessage(1);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Only resets pageNo; no refresh starts here, so the new value takes effect on the next
	 * request.
	 */
	public void setSortType(int sortType) {
		this.sortType = sortType;
		pageNo=1;
	}

	public void setSortMode(int sortMode) {
		this.sortMode = sortMode;
		pageNo=1;
		listView.setRefreshing(false);
	}

	
	public void setType(int typeId) {
		LogUitl.SystemOut("type = "+typeId);
		this.typeId = typeId;
		pageNo=1;
		listView.setRefreshing(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (data!=null) {
			Bundle b = data.getExtras();
			// Result code 1 with extras updates the city label and cityId, then refreshes page 1.
			if (1 == resultCode) {// 切换城市成功，需要刷新数据
				if (b != null) {
					cityText.setText(b.getString("city"));
					cityId = b.getInt("city_id");
					listView.setRefreshing(false);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);	
		}
	}
	

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// The message is built for every click but only sent for popupRoot and the cart, to
		// re-enable the clicked view later.
		Message message=new Message();
		message.obj=v;
		lastClickedView=v;
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.popu_id:
				hidePopups();
				clickResetHandler.sendMessageDelayed(message,300);
				break;
			case R.id.rl_city:
				// Disabled to block repeat taps while the picker opens. onResume re-enables it
				// through lastClickedView.
				v.setClickable(false);
				Intent intent=new Intent(this, PinnedSectionListActivity.class);
				intent.putExtra("isFlushCityInfo", false);
				AnimationUtil.setLayout(R.anim.push_bottom_in_activity, R.anim.push_bottom_out_activity);
				if (android.os.Build.VERSION.SDK_INT<19) {
					// The reorder and single-top flags are added only below API 19.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
				this.startActivityForResult(intent,0);
				break;
			case R.id.rl_type_special:
				toggleTypePopup();
				break;
			case R.id.rl_sort_special:
				toggleSortPopup();
				break;
			case R.id.shopping_img_cart:
				v.setClickable(false);
				Intent i = new Intent(this, ShopCart.class);
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
					i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}
				startActivity(i);
				clickResetHandler.sendMessageDelayed(message, 300);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		try {
			if (null!=accountReceiver) {
				// Any exception from unregistering is logged, so onDestroy still reaches super.
				unregisterReceiver(accountReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (null!=lastClickedView) {
			lastClickedView.setClickable(true);
		}
		// Hides the count, then asks setCartNumber to update it with false and 0.
		cartCountText.setVisibility(View.GONE);
		SpecialUrlUtils.setCartNumber(SpecialtyActivity.this, cartCountText, false, 0);
		StatService.onResume(this);
	}
	
}
