/*
 * Displays a list of goods entries in a pull-to-refresh scroll view, filled first from a cached
 * JSON response and then from a network request for the current page. parseGoods does not change
 * the goods list itself: it packs the parsed entries into a Message for the handler, which, like
 * the refresh listener and the load callback, is built with this fragment. Removals edit goods,
 * notify the adapter and switch to the no-data view when the list empties. A broadcast receiver
 * registered in onCreate and unregistered in onDestroy switches the adapter's edit mode.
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
import com.zalnetia.weile.entity.ShopListEntity;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoadDataView.LoadResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineCollectGoodsFragment extends Fragment {

	private View rootView;
	private ListView listView;
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	PullToRefresh pullToRefresh;
	ArrayList<ShopListEntity> goods;
	CollectListAdapter adapter;
	private CompileReceiver receiver;
	LoadDataView loadView;
	/**
	 * Page number sent with each request; initViews resets it to 1 whenever the view is rebuilt.
	 */
	int page = 1;
	boolean loading = false;
	
	private final int modeDefault = 1;
	private final int pageSize = 5;
	private final int modeAlt = 2;
	/**
	 * Built with a reference to this fragment; parseGoods sends it message what 1 carrying the
	 * parsed list.
	 */
	Handler handler = new GoodsHandler(this);
	
	
	Context context;
	
	/**
	 * This constructor sets context; when it is not used, onCreate takes the hosting activity.
	 * onCreate, onDestroy and the adapter all use it.
	 */
	public MineCollectGoodsFragment(Context context){
		this.context = context;
	}
	
	public MineCollectGoodsFragment(){
		
	}
	
	/*
	 * 初始化控件
	 */
	private void initViews(){
		// The list is created only when null, so entries survive onCreateView running again while
		// the fragment lives.
		if (goods == null) {
			goods = new ArrayList<ShopListEntity>();
		}
		page = 1;
		listView = (ListView) rootView.findViewById(R.id.id_listview_com);
		scrollView = (ScrollView) rootView.findViewById(R.id.id_scroller);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.id_linear_content);
		// The adapter needs context, so a fragment made with the no-arg constructor depends on
		// onCreate having set it from the activity first.
		adapter = new CollectListAdapter(context, goods, 3,true);
		listView.setAdapter(adapter);
		
		loadView = (LoadDataView) rootView.findViewById(R.id.loadView);
		loadView.setLoadSucessView(scrollView);
		loadView.show();
		
		pullToRefresh = new PullToRefresh(scrollView,contentLayout,context);
		pullToRefresh.setOnHeaderUpdatingListener(new GoodsRefreshListener(this));
	}
   
	/*
	 * 解析商品
	 */
	void parseGoods(JSONObject result)throws JSONException{
		// getJSONArray throws when goodsList is missing, which ends the parse with no message
		// sent; an empty array such as {"goodsList":[]} still sends a message holding zero
		// entries.
		JSONArray goodArray = result.getJSONArray("goodsList");
		ArrayList<ShopListEntity> tempGoods = new ArrayList<ShopListEntity>();
		if (goodArray != null && goodArray.length() > 0) {
			for (int i = 0; i < goodArray.length(); i++) {
				ShopListEntity good = new ShopListEntity(goodArray.getJSONObject(i));
				tempGoods.add(good);
			}
		}
		// goods is not changed here; the new entries go to the handler as message what 1 with the
		// list in obj.
		Message msg = new Message();
		msg.obj = tempGoods;
		msg.what = 1;
		handler.sendMessage(msg);
	}
	
	private void checkEmpty() {
		// Only an existing, empty list switches loadView to NoData; a null list is left as it is.
		if (goods != null && goods.size() == 0) {
			loadView.show();
			loadView.closed(LoadResponse.NoData);
		}
	}
	
	/*
	 * 加载数据
	 */
	final void loadData(){
		try {
			// Requests the page held in page, with GoodsLoadCallback receiving the response; a
			// JSONException while building the params is only logged and no request is sent.
			HttpClient.request(ApiUrls.getCollectGoodsUrl(), JsonBuilder.buildCollectGoodsParams(page),
					new GoodsLoadCallback(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void removeGoods(String gid) {
		if (goods != null && gid != null) {
			for (int i = 0; i < goods.size(); i++) {
				ShopListEntity good = goods.get(i);
				// Matching calls equals on getGid, so an entry with a null gid throws here.
				if (good.getGid().equals(gid)) {
					goods.remove(good);
				}
			}
			adapter.notifyDataSetChanged();
		}
		checkEmpty();
	}
	
	public void removeGoodsList(ArrayList<Object> list) {
		// Each object must be a ShopListEntity or the cast throws; List.remove drops the first
		// element equal to it and ignores objects not in goods.
		for (int i = 0;i < list.size();i++) {
			ShopListEntity good = (ShopListEntity) list.get(i);
			goods.remove(good);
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
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zalnetia.weile.CompileCollect");
		filter.addAction("com.zalnetia.weile.CompileCollectCancel");
		receiver = new CompileReceiver(this);
		// A context passed to the constructor takes precedence; otherwise the hosting activity is
		// used, and onDestroy must unregister on this same context.
		if (context == null) {
			context = getActivity();
		}
		context.registerReceiver(receiver, filter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_mine_collect, container,false);
		// initViews must run first, since it creates goods and the adapter that the cache parse
		// and notify below use.
		initViews();
		// Cached content is parsed before the network request so entries can appear early; a cache
		// entry that is not valid JSON is logged and skipped.
		CacheEntry entry = CacheManager.getInstance().get(CacheKey.UserCollect_goods);
		if (entry != null && entry.getContent() != null) {
			try {
				JSONObject result = new JSONObject(entry.getContent());
				parseGoods(result);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		loadData();
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		context.unregisterReceiver(receiver);
		super.onDestroy();
	}

	/*
	 * 切换编辑状态（仅处理 position 为 1 的商品页）
	 */
	public static class CompileReceiver extends BroadcastReceiver {
		
		final MineCollectGoodsFragment fragment;

		public CompileReceiver(MineCollectGoodsFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// An intent without a position extra gets the default 55, which matches neither page,
			// so it is ignored.
			int position = intent.getIntExtra("position", 55);
			if (position == 1) {
				if ("com.zalnetia.weile.CompileCollect".equals(intent.getAction())) {
					fragment.adapter.setCompile(true);
				}else if ("com.zalnetia.weile.CompileCollectCancel".equals(intent.getAction())) {
					fragment.adapter.setCompile(false);
				}
			}
		}
	}
}
