/*
 * Builds the specialty-goods home screen from three data sets: a category grid with banner ads, a
 * selection grid, and a guess-you-like list. Each set reaches one main-thread Handler as a
 * Message. onCreate wires the views and listeners, then a background thread replays cached copies
 * of all three sets through that handler and afterwards posts loadData, so network replies queue
 * behind the cached ones. The codes 607, 601 and 0 pick the section, and each handled message
 * counts toward closing the loading overlay at three. Pull-to-refresh reruns loadData, and the
 * preference "appIsRun" decides whether the banner area may show.
 */
package com.zalnetia.weile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.SpecialtyAdapter;
import com.zalnetia.weile.adapter.specialty.CategoryCircleAdapter;
import com.zalnetia.weile.adapter.specialty.SpecialGoodsAdapter;
import com.zalnetia.weile.activity.specialty.SpecialAllCategorysActivity;
import com.zalnetia.weile.activity.specialty.SpecialtyApi;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.SelectionSpecialtyEntity;
import com.zalnetia.weile.entity.SpecialEntity;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.entity.gson.ActivityLinkTypeEntity;
import com.zalnetia.weile.entity.gson.HomeActivityGsonEntity;
import com.zalnetia.weile.entity.specialty.DesignationProductCategoryEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks2;
import com.zalnetia.weile.net.HttpClient2;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.stats.EventName;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.PageTool;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.SpecialUrlUtils;
import com.zalnetia.weile.utils.UserCityCacher;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.MyAutoView;
import com.zalnetia.weile.view.MyGridView;
import com.zalnetia.weile.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SpecialHompPagerActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	private ImageButton btnBack, btnSearchLeShop,btnClose;
	private MyAutoView myAutoView;
	private ImageView cartImage;
	private GridView gvCategory;
	private CategoryCircleAdapter categoryCircleAdapter;
	private LinearLayout llSelectSpecial;
	private MyGridView gvSpecialty;
	private SpecialtyAdapter specilatyAdapter;
	private MyListView listGuess;
	private DesignationProductCategoryEntity categoryEtity;
	private SelectionSpecialtyEntity selectionSpecialtyEntity;
	private SpecialGoodsAdapter guessLikeAdapter;
	private SpecialEntity guessLikeEntity;
	private int page = 1;
	private int pageCount = 5;
	public String searchKey = null;
	public int pageSize = 5,pageIndex = 1,sortType=1,sourceType =1;
	public String typeId;
	public int loadedCount = 0;
    private PullToRefreshScrollView refreshView;
	private View  ll_ad;
	private TextView tv_add_cart_ico;
    public static boolean isChaneUserInfo = false;//判断是否切换用户
    public SwitchReceiver switchReceiver;
	/**
	 * The handler is created while the activity is built, so the UI updates below run on that
	 * thread even when network callbacks or the cache thread send the message. onRefreshComplete
	 * runs for every message, including 608 from a failed selection request, which otherwise falls
	 * through to default.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
            refreshView.onRefreshComplete();
			switch (msg.what) {
				// Selection goods: the payload's data string is parsed a second time into the
				// grid's entity.
				case 601:
					onPartLoaded();
                    YDHData data = (YDHData) msg.obj;
                    LogUitl.SystemOut("特产特产");
                    // A non-zero result code shows the server message and leaves the previous
                    // selection grid as it was.
                    if (data.getResultCode()== 0){
                        LogUitl.SystemOut("特产11特产");
				    	selectionSpecialtyEntity = JSON.parseObject(data.getData(),SelectionSpecialtyEntity.class);
                        specilatyAdapter.setSpecialtyEntity(selectionSpecialtyEntity);
						llSelectSpecial.setVisibility(getSelectionVisibility(selectionSpecialtyEntity));

                    }else{
                        MyToast.showToast(ctx,data.getMsg());
                    }
					break;
				// Guess-you-like: this message already carries a parsed entity. A null entity
				// leaves the old list adapter in place; otherwise a new adapter replaces it.
				case 0:
					onPartLoaded();
					guessLikeEntity = (SpecialEntity) msg.obj;
					if (guessLikeEntity != null) {
                        // isChaneUserInfo is the static flag that SwitchReceiver sets, passed
                        // along unchanged.
                        SpecialUrlUtils.setCartNumber(SpecialHompPagerActivity.this,
                                guessLikeEntity,tv_add_cart_ico,isChaneUserInfo);
						guessLikeAdapter = new SpecialGoodsAdapter(SpecialHompPagerActivity.this, guessLikeEntity.getGoodsList());
						listGuess.setAdapter(guessLikeAdapter);
					}
					break;
				// Categories and banner ads arrive together in one payload.
				case 607:
					onPartLoaded();
					YDHData ydhData = (YDHData) msg.obj;
					if (ydhData.getResultCode()==0) {
						categoryEtity = JSON.parseObject(ydhData.getData(), DesignationProductCategoryEntity.class);
                        List<String> imageUrls=new ArrayList<>();
                        if (categoryEtity==null){
                            ll_ad.setVisibility(View.GONE);

                        }else{

                            // 按 level 把分类放到固定的 7 个位置上
                            List<DesignationProductCategoryEntity.ProductClass> list = new ArrayList<>(7);
                            // Seven nulls make indices 0–6 settable, because set on an empty list
                            // throws even when its capacity is 7.
                            list.add(null);
                            list.add(null);
                            list.add(null);
                            list.add(null);
                            list.add(null);
                            list.add(null);
                            list.add(null);
                            if (categoryEtity.productClass != null) {
                                for (int i = 0; i < categoryEtity.productClass.size(); i++) {
                                    DesignationProductCategoryEntity.ProductClass pc = categoryEtity.productClass.get(i);
                                    // Each level must parse to 0–6 or set throws. A later class
                                    // with the same level replaces the earlier one, and unused
                                    // levels stay null. Example: levels "2" and "0" fill slots 2
                                    // and 0, while slots 1 and 3–6 remain null.
                                    list.set(SafetyUitl.tryInt(pc.level), pc);
                                }

                                // The entity's own list is overwritten in place, so the category
                                // click listener indexes it by grid position, which now equals
                                // level.
                                categoryEtity.productClass.clear();
                                categoryEtity.productClass.addAll(list);
                            }
                            categoryCircleAdapter.setCategories(categoryEtity);
                            // With no activity data the banner strip hides, and myAutoView keeps
                            // whatever it showed before.
                            if (categoryEtity.activitydata==null){
                                ll_ad.setVisibility(View.GONE);
                            }else{
                            for (int i=0;i<categoryEtity.activitydata.size();i++){
                                imageUrls.add(categoryEtity.activitydata.get(i).imgUrl);
                                LogUitl.SystemOut("imgUrl = " + categoryEtity.activitydata.get(i).imgUrl);
                            }
                            LogUitl.SystemOut("url  = "+ JSON.toJSONString(imageUrls));
                            myAutoView.setDataForUrl(imageUrls);
                            // Two gates apply in turn: at least one image URL, then the "appIsRun"
                            // preference, which defaults to true and becomes false when the close
                            // button is pressed.
                            ll_ad.setVisibility(imageUrls.size()<1?View.GONE:View.VISIBLE);
                            if (ll_ad.getVisibility()==View.VISIBLE) {
                                ll_ad.setVisibility(SharePrefs.get(SpecialHompPagerActivity.this,"appIsRun",true)?View.VISIBLE:View.GONE);
                            }
                            }

                        }
					}else{
						MyToast.showToast(ctx,ydhData.getMsg());
					}
					break;
                default:
					break;
			}
		};
	};

    /**
     * Returns GONE for a null entity, a null goodsList or an empty goodsList, and VISIBLE
     * otherwise.
     */
    private int getSelectionVisibility(SelectionSpecialtyEntity selectionSpecialtyEntity){
        if (selectionSpecialtyEntity==null||selectionSpecialtyEntity.goodsList == null
                ||selectionSpecialtyEntity.goodsList.size()==0){
            return View.GONE;
        }else{
            return View.VISIBLE;
        }
    }

    /**
     * Whichever callback runs fills the one obtained Message. Success sends 601 and caches the
     * whole response under SelectionSpecialty for loadCachedSelection on the next start. Failure
     * sends 608 with no payload.
     */
    private void loadNearbyGoods(int sortType,double lng,double lat, String brandId){
        final Message message =  handler.obtainMessage();

        try {
            HttpClient2.request(ServiceUrl.getChoiceGoodsAndMerchantUrl(),
                    ApiRequestBuilder.buildGoodsMerchantRequest(sortType, lng, lat, brandId), new HttpCallbacks2.ResponseCallback() {
                        @Override
                        public void onFailure(int i, Object o) {
                            message.what = 608;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onSuccess(Object o) {
                            YDHData data = (YDHData) o;
                            message.what = 601;
                            message.obj = data;
                            handler.sendMessage(message);
                            // Only result code 0 is cached, so an error reply never replaces a
                            // good cached copy.
                            if (data.getResultCode() == 0) {
                                CacheManager.getInstance().saveTouristWithKeyContent(RequestType.SelectionSpecialty, JSON.toJSONString(data), "SelectionSpecialty");
                            }

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Wraps the given content in the loading overlay, which onPartLoaded closes later with
     * Success.
     */
    private void showLoadView(View view ) {
        loadDataView= (LoadDataView) this.findViewById(R.id.loadDataView);
        loadDataView.setLoadSucessView(view);
        loadDataView.show();
    }
	private void initViews() {
        // The receiver only sets isChaneUserInfo; onDestroy unregisters it.
        switchReceiver = new SwitchReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalnetia.weile.ConnectAccountSwitchLink");
        registerReceiver(switchReceiver, filter);
		cartImage = (ImageView) findViewById(R.id.shopping_img_cart);
		ll_ad = findViewById(R.id.layout_ad);
		btnBack = (ImageButton) findViewById(R.id.ib_back_button);
		btnSearchLeShop = (ImageButton) findViewById(R.id.btn_searchLeShop);
	    btnClose = (ImageButton) findViewById(R.id.btn_special_ad_close);
		myAutoView = (MyAutoView) findViewById(R.id.special_autoView);
		gvCategory = (GridView) findViewById(R.id.special_category);
		gvSpecialty = (MyGridView) findViewById(R.id.gv_home_specialty);
		listGuess = (MyListView) findViewById(R.id.list_guess_like);
		llSelectSpecial = (LinearLayout) findViewById(R.id.fl_select_special);
		tv_add_cart_ico =  (TextView) findViewById(R.id.iv_add_cart_ico);
		tv_add_cart_ico.setVisibility(View.GONE);
		refreshView = (PullToRefreshScrollView) findViewById(R.id.scroll_all);
		// Banner visibility starts from the saved preference, before any data arrives.
		ll_ad.setVisibility(SharePrefs.get(this, "appIsRun", true) ? View.VISIBLE : View.GONE);
		showLoadView(refreshView);
	}

	/**
	 * Starts three independent requests. Categories and the guess list go through SpecialtyApi
	 * with this handler, the city id comes from the cached user city, and the selection request is
	 * made here with fixed arguments.
	 */
	private void loadData() {
		UserCityCacher ucc = UserCityCacher.getCityCacher();
		ucc.initFromSp(this);
		String cityId = ucc.getCityId();
		SpecialtyApi.getInstance().loadAllCategories(cityId, handler);
		SpecialtyApi.getInstance().loadGuessLike(this,pageSize, pageIndex, sortType,typeId,sourceType, page,
				pageCount, searchKey,  0, handler);
		loadNearbyGoods(-1,-1000,0,null);
	}

	private void bindListeners() {
		btnBack.setOnClickListener(this);
		btnSearchLeShop.setOnClickListener(this);
	    btnClose.setOnClickListener(this);
		cartImage.setOnClickListener(this);
        // Only a pull from the top triggers a refresh, which reloads all three sections from the
        // network but not from the cache.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadData();
			}
		});
		myAutoView.setOnImageClickListener(new MyAutoView.OnImageViewClickListener() {

			@Override
			public void OnItemClickListener(int position) {
				HomeActivityGsonEntity gsonEntity = new HomeActivityGsonEntity();
				if (categoryEtity.activitydata!=null){
					DesignationProductCategoryEntity.Activitydata data = categoryEtity.activitydata.get(position);
					if (data!=null) {
						if (data.linkTarget != null) {
							gsonEntity.setImgUrl(data.imgUrl);
							if ("5".equals(data.linkType)) {
								gsonEntity.setHaTitle("详情");
							}
							gsonEntity.setLinkTarget(new ActivityLinkTypeEntity(data.linkTarget.get(0).id, data.linkTarget.get(0).name));
							gsonEntity.setLinkType(data.linkType);
							PageTool.onActivityClick(ctx, gsonEntity);
						}
					}
				}
			}
		});
		myAutoView.hideIndicatorView();
		// Both adapters start with no data; the handler fills them as messages arrive.
		categoryCircleAdapter = new CategoryCircleAdapter(ctx, null);
		gvCategory.setAdapter(categoryCircleAdapter);
		categoryCircleAdapter
				.setOnItemClickListener(categoryItemClickListener);
		specilatyAdapter = new SpecialtyAdapter(ctx, null);
		gvSpecialty.setAdapter(specilatyAdapter);
		gvSpecialty.setOnItemClickListener(this);
	}
	/**
	 * After the slotting in the 607 case, the grid position equals the category level.
	 */
	private AdapterView.OnItemClickListener categoryItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The event name is built from the 1-based position, so position 0 gives
			// SpecialHome_menu_1. Enum.valueOf throws if no constant has that name.
			StatsManager.setEvent(EventName.valueOf(EventName.class, "SpecialHome_menu_"+(position+1)));
			// The eighth cell, position 7, opens the full category list instead of a single
			// category.
			if (position==7){
				startActivity(SpecialAllCategorysActivity.class);
			}else{
				startSpecialtyActivity(categoryEtity.productClass.get(position).name, categoryEtity.productClass.get(position).classId);
			}
		}
	};
	/**
	 * Reads the caches off the main thread, and each cache hit is sent with the same code a live
	 * response uses. loadData is posted after the three sends, so it sits behind them in the
	 * handler queue and cached data is drawn before any network request starts.
	 */
	private void loadCachedData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadCachedCategories();
				loadCachedGuess();
				loadCachedSelection();
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadData();
					}
				});
			}
		}).start();
	}

	private void loadCachedCategories(){
		// The cache holds the whole response JSON, which is parsed back into YDHData so the 607
		// branch can treat it like a live reply.
		RequestInfo requestInfo = CacheManager.getInstance().loadTouristByKey(RequestType.SpecialAllCategory,"SpecialAllCategory");
		if (requestInfo!=null&&requestInfo.getSubtitle()!=null) {
			Message message = new Message();
			message.obj = JSON.parseObject(requestInfo.getSubtitle(),YDHData.class);
			message.what = 607;
			handler.sendMessage(message);
		}
	}

	private void loadCachedGuess(){
		// This cache holds a SpecialEntity rather than a YDHData, matching code 0, which carries
		// an already parsed entity.
		RequestInfo requestInfo = CacheManager.getInstance().loadTouristByKey(RequestType.SpecialGuesLike,"SpecialGuesLike");
		if (requestInfo!=null&&requestInfo.getSubtitle()!=null) {
			Message message = new Message();
			message.obj = JSON.parseObject(requestInfo.getSubtitle(),SpecialEntity.class);
			message.what = 0;
			handler.sendMessage(message);
		}
	}

	private void loadCachedSelection(){
		RequestInfo requestInfo = CacheManager.getInstance().loadTouristByKey(RequestType.SelectionSpecialty,"SelectionSpecialty");
		if (requestInfo!=null&&requestInfo.getSubtitle()!=null) {
			Message message = new Message();
			message.obj = JSON.parseObject(requestInfo.getSubtitle(),YDHData.class);
			message.what = 601;
			handler.sendMessage(message);
		}
	}

	/**
	 * Counts every handled section message, cached or live, and nothing in this class resets it.
	 * Example: three cache hits reach 3 and close the overlay 500 ms later; the live replies then
	 * push it to 6 and schedule the close again.
	 */
	public void onPartLoaded(){
		loadedCount = loadedCount + 1;
		if(loadedCount >= 3){
			handler.postDelayed(new Runnable(){
				public void run() {
					loadDataView.closed(LoadDataView.LoadResponse.Success);
				}
			}, 500);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must exist before bindListeners, and the adapters bindListeners creates must exist
		// before loadCachedData feeds the handler.
		setContentView(R.layout.activity_special_home_pager);
		initViews();
		bindListeners();
		loadCachedData();
	}


	public void startSpecialtyActivity(String pagerTitle, String typeId){
		Intent intent = new Intent(this, SpecialtyActivity.class);
		intent.putExtra("name", pagerTitle);
		intent.putExtra("classId", typeId);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back_button:
			finish();
			break;
		case R.id.btn_searchLeShop:
			Intent intent = new Intent(this, SpecialSearch.class);
			startActivity(intent);
			break;
		case R.id.btn_special_ad_close:
			// The choice is persisted, so the banner stays hidden on later launches and refreshes.
			SharePrefs.set(this, "appIsRun", false);
			ll_ad.setVisibility(View.GONE);
			break;
		case R.id.shopping_img_cart:
			Intent cartIntent  = new Intent(SpecialHompPagerActivity.this, ShopCart.class);
			// The reorder-to-front flag is added only below KitKat.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				cartIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			}
			startActivity(cartIntent);
			break;
		}	
	}

	@Override
	protected void onDestroy() {
		try {
            if (switchReceiver!=null) {
                unregisterReceiver(switchReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

	}
    /**
     * Listens for the account-switch action registered in initViews. The flag is static, and
     * nothing here sets it back to false.
     */
    class SwitchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            isChaneUserInfo = true;
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks are ignored until selection data has loaded. The clicked item's gid is passed as
		// the intent type.
		if (selectionSpecialtyEntity!=null&&selectionSpecialtyEntity.goodsList!=null) {
			StatsManager.setEvent(EventName.SpecialHome_Choiceness);
			Intent intentSpecial = new Intent(SpecialHompPagerActivity.this, SpecialtyInformationActivity.class);
			intentSpecial.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intentSpecial.setType(selectionSpecialtyEntity.goodsList.get(position).gid);
			startActivity(intentSpecial);
		}
	}

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart badge is hidden first, then handed to SpecialUrlUtils on every resume.
        tv_add_cart_ico.setVisibility(View.GONE);
        SpecialUrlUtils.setCartNumber(this, tv_add_cart_ico, false, 0);
        StatService.onResume(this);
    }


}
