/*
 * Displays a list of shop entries in a pull-to-refresh scroll view, with the same layout, adapter
 * class and edit-mode broadcasts as the goods list but answering position 0. onCreateView builds
 * the views, shows any cached shop response, then requests the current page over the network.
 * parseShops builds each LeShopEntity field by field from the sellerList array and hands the
 * finished list to the handler as a message. Removals edit shops, notify the adapter and switch to
 * the no-data view when the list empties.
 */
package com.zalnetia.weile.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.CollectListAdapter;
import com.zalnetia.weile.cache.CacheEntry;
import com.zalnetia.weile.cache.CacheKey;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.net.ApiUrls;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.JsonBuilder;
import com.zalnetia.weile.entity.LeShopEntity;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoadDataView.LoadResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineCollectShopFragment extends Fragment {

	private View rootView;
	private ListView listView;
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	PullToRefresh pullToRefresh;
	ArrayList<LeShopEntity> shops;
	CollectListAdapter adapter;
	private CompileReceiver receiver;
	LoadDataView loadView;
	/**
	 * Page number sent with each request; initViews resets it to 1 whenever the view is rebuilt.
	 */
	int page = 1;
	boolean loading = false;
	
	private final int pageSize = 5;
	private final int modeDefault = 1;
	private final int modeAlt = 2;
	/**
	 * Built with a reference to this fragment; parseShops sends it message what 1 carrying the
	 * parsed list.
	 */
	Handler handler = new ShopHandler(this);
	
	Context context;
	
	/**
	 * This constructor sets context; otherwise onCreate takes the activity. onCreate, onDestroy and
	 * the adapter all use it.
	 */
	public MineCollectShopFragment(Context context){
		this.context = context;
	}
	
	public MineCollectShopFragment(){
		
	}
	
	
	/**
	 * Runs after initViews, since it calls notify on the adapter created there; a cache entry that
	 * is not valid JSON is logged and skipped.
	 */
	private void loadCachedShops(){
		CacheEntry entry = CacheManager.getInstance().get(CacheKey.UserCollect_shop);
		if (entry != null && entry.getContent() != null) {
			try {
				JSONObject result = new JSONObject(entry.getContent());
				parseShops(result);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/*
	 * 解析商家
	 */
	void parseShops(JSONObject result)throws JSONException{
		// A missing sellerList throws before any message is sent; an empty array still sends a
		// message with an empty list.
		JSONArray shopArray = result.getJSONArray("sellerList");
		ArrayList<LeShopEntity> tempShops = new ArrayList<LeShopEntity>();
		if (shopArray != null && shopArray.length() > 0) {
			for (int i = 0; i < shopArray.length(); i++) {
				LeShopEntity shop = new LeShopEntity();

				JSONObject shopObj = shopArray.getJSONObject(i);
				// coupon, cashCoupon, mcard and vcard stay unset when absent or empty. A non-empty
				// value that is not an integer makes getInt throw, which aborts the whole parse.
				if (shopObj.has("coupon")) {
					if (!TextUtils.isEmpty(shopObj.optString("coupon"))) {
						shop.setCoupon(shopObj.getInt("coupon"));
					}
				}
				if (shopObj.has("cashCoupon")) {
					if (!TextUtils.isEmpty(shopObj.optString("cashCoupon"))) {
						shop.setCashCoupon(shopObj.getInt("cashCoupon"));
					}
				}
				if (shopObj.has("mcard")) {
					if (!TextUtils.isEmpty(shopObj.optString("mcard"))) {
						shop.setMcard(shopObj.getInt("mcard"));
					}
				}
				if (shopObj.has("vcard")) {
					if (!TextUtils.isEmpty(shopObj.optString("vcard"))) {
						shop.setVcard(shopObj.getInt("vcard"));
					}
				}
				
				// Unlike the counts above, a failed isSafeGuard conversion is caught for this shop
				// alone and stored as 0, so the shop is still added; for example "yes" gives 0
				// while "1" gives 1.
				if (shopObj.has("isSafeGuard")) {
					if (!TextUtils.isEmpty("isSafeGuard")) {
						try {
							shop.setSafeguard(shopObj.getInt("isSafeGuard"));
						} catch (Exception e) {
							e.printStackTrace();
							shop.setSafeguard(0);
						}
					}
				}
				
				
				// These eight fields are required: getString throws when any is absent, which ends
				// the whole parse, so no shop from this response reaches the handler.
				// shopArray.getJSONObject(i) returns the same object as shopObj.
				shop.setMerchantId(shopArray.getJSONObject(i).getString(
						"merchantId"));
				shop.setIcon(shopArray.getJSONObject(i).getString("icon"));
				shop.setName(shopArray.getJSONObject(i).getString("name"));
				shop.setStar(shopArray.getJSONObject(i).getString("star"));

				shop.setAddress(shopArray.getJSONObject(i).getString("address"));
				shop.setDesc(shopArray.getJSONObject(i).getString("desc"));
				shop.setLat(shopArray.getJSONObject(i).getString("lat"));
				shop.setLng(shopArray.getJSONObject(i).getString("lng"));
				tempShops.add(shop);
			}
		}
		// shops is not changed here; the list goes to the handler as message what 1.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = tempShops;
		handler.sendMessage(msg);
	}
	
	final void checkEmpty() {
		// Only an existing, empty list switches loadView to NoData; a null list is left as it is.
		if (shops != null && shops.size() == 0) {
			loadView.show();
			loadView.closed(LoadResponse.NoData);
		}
	}
	
	/*
	 * 初始化控件
	 */
	private void initViews(){
		// The list is created only when null, so entries survive a view rebuild while the fragment
		// lives.
		if (shops == null) {
			shops = new ArrayList<LeShopEntity>();
		}
		page = 1;
		listView = (ListView) rootView.findViewById(R.id.id_listview_com);
		scrollView = (ScrollView) rootView.findViewById(R.id.id_scroller);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.id_linear_content);
		
		loadView = (LoadDataView) rootView.findViewById(R.id.loadView);
		loadView.setLoadSucessView(scrollView);
		loadView.show();
		
		// Needs context, which comes from the constructor or from onCreate; modeAlt is the mode
		// value this list passes to the adapter.
		adapter = new CollectListAdapter(context, shops, modeAlt);
		listView.setAdapter(adapter);
		pullToRefresh = new PullToRefresh(scrollView,contentLayout,context);
		pullToRefresh.setOnHeaderUpdatingListener(new ShopRefreshListener(this));
	}
	final void loadShops(){
		try {
			// ShopLoadCallback receives the response for the page held in page; a JSONException
			// while building the params is only logged and no request is sent.
			HttpClient.request(ApiUrls.getCollectShopUrl(), JsonBuilder.buildCollectShopParams(page),
					new ShopLoadCallback(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void removeShopById(String id) {
		if (shops != null && id != null) {
			for (int i = 0; i < shops.size(); i++) {
				LeShopEntity shop = shops.get(i);
				// equals is called on getMerchantId, so a shop with a null id throws here.
				if (shop.getMerchantId().equals(id)) {
					shops.remove(shop);
					// Stepping i back rechecks the index that the next shop shifted into, so
					// adjacent matches are all removed; for ids [a, a, b], removing a checks index
					// 0 twice and leaves [b].
					i--;
				}
			}
			adapter.notifyDataSetChanged();
		}
		checkEmpty();
	}

	public void removeShopList(ArrayList<Object> idlist) {
		for (int i = 0;i < idlist.size();i++) {
			// Each object must be a LeShopEntity or the cast throws; List.remove drops the first
			// element equal to it and ignores objects not in shops.
			LeShopEntity shop = (LeShopEntity) idlist.get(i);
			shops.remove(shop);
		}
		adapter.notifyDataSetChanged();
		checkEmpty();
	}


	public void setEditable(boolean editable) {
		if (adapter != null) {
			adapter.setCompile(editable);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Context is resolved before registering because registerReceiver needs it; a
		// constructor-given context takes precedence, and onDestroy unregisters on the same one.
		if (context == null) {
			context = getActivity();
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zalnetia.weile.CompileCollect");
		filter.addAction("com.zalnetia.weile.CompileCollectCancel");
		receiver = new CompileReceiver(this);
		context.registerReceiver(receiver, filter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_mine_collect, container,false);
		// Order matters: initViews creates shops and the adapter, the cache fills the view early,
		// and loadShops then requests fresh data.
		initViews();
		loadCachedShops();
		loadShops();
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		context.unregisterReceiver(receiver);
		super.onDestroy();
	}

	/*
	 * 切换编辑状态（仅处理 position 为 0 的商家页）
	 */
	public static class CompileReceiver extends BroadcastReceiver {
		
		final MineCollectShopFragment fragment;

		public CompileReceiver(MineCollectShopFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// An intent without a position extra gets the default 55, which matches neither page,
			// so it is ignored.
			int position = intent.getIntExtra("position", 55);
			if (position == 0) {
				if ("com.zalnetia.weile.CompileCollect".equals(intent.getAction())) {
					fragment.adapter.setCompile(true);
				}else if ("com.zalnetia.weile.CompileCollectCancel".equals(intent.getAction())) {
					fragment.adapter.setCompile(false);
				}
			}
		}
	}
}
