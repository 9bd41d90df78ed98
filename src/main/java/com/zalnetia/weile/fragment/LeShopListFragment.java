/*
 * Shows a paged list of shops for one area, refreshed by pulling down and extended by pulling up.
 * Each load sends one page request; parseShops turns a usable reply into a new list for that page
 * and posts code 602 to handler, while a failed request posts 601 and an unusable reply posts 603.
 * The handler then ends the refresh animation and either replaces the list (page 1) or appends to
 * it. It also switches between the list and the no-data view and clears the loading flag. The
 * fields page, noMorePages and loading are shared between the pull listeners, search and the
 * handler.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.LeShopAdapter;
import com.zalnetia.weile.activity.LeShopDetailActivity;
import com.zalnetia.weile.entity.LeShopEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.PriceUtil;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check is suppressed for the two-argument constructor. When the fragment is rebuilt
 * through the empty constructor, context and areaId stay null, so onCreateView falls back to the
 * activity and skips the first load.
 */
@SuppressLint("ValidFragment")
public class LeShopListFragment extends Fragment {

	private Context context;
	private MyListView listView;
	private ArrayList<LeShopEntity> shops;
	private LeShopAdapter adapter;
	private View rootView;
	/**
	 * The page currently asked for, counting from 1; the handler reads it to decide between
	 * replacing and appending.
	 */
	private int page = 1;
	private LinearLayout innerLayout;
	private ScrollView scrollView;
	private PullToRefresh refreshLayout;
	/**
	 * Set only by search and cleared by every handler message, so search ignores calls while its
	 * own load runs.
	 */
	private boolean loading = false;
	private String areaId;
	/**
	 * Set when a later page comes back empty or as code 603. Pull-up then only shows a toast until
	 * a pull-down or search resets it.
	 */
	private boolean noMorePages = false;
	private View noDataView;

	public LeShopListFragment() {
	}

	public LeShopListFragment(Context context, String areaId) {
		this.context = context;
		this.areaId = areaId;
	}

	private void initViews() {
		// An existing list is kept when the view is built again, so the new adapter shows the same
		// shops.
		if (shops==null) {
			shops = new ArrayList<LeShopEntity>();
		}

		listView = (MyListView) rootView.findViewById(R.id.listView);
		scrollView = (ScrollView) rootView.findViewById(R.id.scroll_all);
		innerLayout = (LinearLayout) rootView.findViewById(R.id.layout_inner);

		// The adapter holds this same list object, which the handler clears and fills in place
		// before notifying.
		adapter = new LeShopAdapter(context, shops);

		refreshLayout = new PullToRefresh(scrollView, innerLayout, context);
		refreshLayout
				.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener() {

					public void onHeaderUpdating(PullToRefresh refresh) {
						adapter.notifyDataSetChanged();
						// Pull-down starts over from page 1 and lifts the end-of-list mark.
						page = 1;
						noMorePages = false;
						loadShops(areaId, page);
					}

					public void onFooterUpdating(PullToRefresh refresh) {
						// No request is made here, so the footer animation must be ended directly.
						if (noMorePages) {

							Toast.makeText(context, "已经是最后一页了", Toast.LENGTH_SHORT).show();
							refreshLayout.setFooterUpdatingComplete();
						}else{
							// The page is raised before the request; on code 601 the handler
							// lowers it again.
							page++;
							loadShops(areaId, page);
						}
					}
				});


		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Position indexes shops directly, so the adapter must show shops in list order.
				String merchantId = shops.get(position).getMerchantId()+"";
				//intent界面跳转
				if (merchantId != null) {
					Intent intent = new Intent(context,
							LeShopDetailActivity.class);
					intent.putExtra("merchantId", merchantId);
					startActivity(intent);
				}
			}
		});
		// Hidden until a first page comes back empty or unusable.
		noDataView = rootView.findViewById(R.id.include_nodata);
		noDataView.setVisibility(View.GONE);
	}

	private void loadShops(String areaId, int page) {
		try {
			// Asks for the given page with type 2. Results reach the views only through handler
			// messages: 601 from onFailure, 603 from this callback, and 602 from parseShops.
			HttpClient.request(ServiceUrl.getSearchGoodsOrMerchantUrl(),
					ApiRequestBuilder.buildKeywordPageRequest(areaId, 2, page), new ResponseCallback() {

						@Override
						public void onFailure(int code, String error) {
							handler.sendEmptyMessage(601);
						}

						@Override
						public void onSuccess(String responseStr) {
							try {
								JSONObject json = new JSONObject(responseStr);
								// Only a string-valued "data" is read; any other form counts as
								// unusable (603).
								if (json.get("data") instanceof String) {
									String shopsInfo = JSONReadUtils
											.JsonEnncryptToString(json);
									if (shopsInfo != null) {
										JSONObject data = new JSONObject(
												shopsInfo);
										parseShops(data);
									}else{
										handler.sendEmptyMessage(603);
									}

								}else{
									handler.sendEmptyMessage(603);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(603);
							}

						}
					});
		} catch (JSONException e1) {

			e1.printStackTrace();
		}

	}

	/**
	 * 刷新
	 *
	 * @param areaId
	 */
	public void search(String areaId) {

		// A null area or a load already started by search leaves everything unchanged.
		if (areaId != null && !loading) {

			page = 1;

			this.areaId = areaId;

			loading = true;

			this.areaId = areaId;
			noMorePages = false;
			loadShops(areaId, page);
		}
	}
	/**
	 * Builds a new list for one page and posts it as 602. A missing merchantId, icon, distance,
	 * name, star, sales, lat or lng throws JSONException, which the caller's catch turns into 603.
	 */
	public void parseShops(JSONObject data) throws JSONException {


			JSONArray dataList = data.getJSONArray("dataList");

			ArrayList<LeShopEntity> shops = new ArrayList<LeShopEntity>();

			LeShopEntity shop;
			for (int i = 0; i < dataList.length(); i++) {
				 shop = new LeShopEntity(new ArrayList<String>());
				//优惠券
				JSONObject dataObject = dataList.getJSONObject(i);
				// Each optional flag is set only when its key exists with a non-empty value;
				// otherwise the entity keeps its default.
				if (dataObject.has("coupon") && !TextUtils.isEmpty(dataObject.getString("coupon"))) {
					shop.setCoupon(dataList.getJSONObject(i).getInt("coupon"));
				}
				//电子代金券
				if (dataObject.has("cashCoupon") && !TextUtils.isEmpty(dataObject.getString("cashCoupon"))) {
					shop.setCashCoupon(dataList.getJSONObject(i).getInt("cashCoupon"));
				}
				//是否会员
				if (dataObject.has("mcard") && !TextUtils.isEmpty(dataObject.getString("mcard"))) {
					shop.setMcard(dataList.getJSONObject(i).getInt("mcard"));
				}
				//是否储值卡
				if (dataObject.has("vcard") && !TextUtils.isEmpty(dataObject.getString("vcard"))) {
					shop.setVcard(dataList.getJSONObject(i).getInt("vcard"));
				}
				//是否安全购
				if (dataObject.has("isSafeGuard") && !TextUtils.isEmpty(dataObject.getString("isSafeGuard"))) {
					shop.setSafeguard(dataObject.getInt("isSafeGuard"));
				}

				shop.setMerchantId(dataList.getJSONObject(i).getString(
						"merchantId"));
				shop.setIcon(dataObject.getString("icon"));
				String disStr = dataObject.getString("distance");
				if (!TextUtils.isEmpty(disStr)) {
					// The value is divided by 1000 and rounded to two places with a "km" suffix;
					// "1534" gives 1.534 before rounding. An empty value leaves the distance
					// unset.
					double dis = Double.valueOf(disStr);
					shop.setDistance(PriceUtil.round(dis / 1000, 2) + "km");
				}

				shop.setName(dataObject.getString("name"));
				shop.setStar(dataObject.getString("star"));
				shop.setSales(dataObject.getString("sales"));
				shop.setLat(dataObject.getString("lat"));
				shop.setLng(dataObject.getString("lng"));

				// A missing or broken categoryList still keeps the shop, with whatever names were
				// added before the error.
				try {
					JSONArray categoryVoListJson = dataList.getJSONObject(i)
							.getJSONArray("categoryList");
					for (int j = 0; j < categoryVoListJson.length(); j++) {
						String categoryId = categoryVoListJson.getJSONObject(j)
								.getString("categoryName");
						shop.getCategoryList().add(categoryId);
					}
					shops.add(shop);
				} catch (JSONException e) {
					e.printStackTrace();
					shops.add(shop);
				}
			}

			// Carries this page's shops; the handler merges them into the shown list.
			Message msg = new Message();
			msg.what = 602;

			msg.obj = shops;
			handler.sendMessage(msg);

	}

	/**
	 * Runs on the thread that created it. For code 601 it ends the refresh animation, steps a
	 * later page back so the next pull-up asks for it again, and clears loading.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			ArrayList<LeShopEntity> shops = null;
			// Every code ends the pull animation, whichever way the load went.
			refreshLayout.finshRefresh();
			switch (msg.what) {
				case 601:
					if (page > 1) {
						page--;
					}
					break;
				case 602:
					refreshLayout.finshRefresh();

					// A first page replaces what is shown, as after a pull-down or search.
					if (page == 1) {
						LeShopListFragment.this.shops.clear();
					}

					shops = (ArrayList<LeShopEntity>) msg.obj;
					if (shops.size() != 0) {
						LeShopListFragment.this.shops.addAll(shops);
						noDataView.setVisibility(View.GONE);
						scrollView.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					} else {
						// An empty first page shows the no-data view; an empty later page only
						// marks the end, leaving page raised.
						if (page == 1) {
							noDataView.setVisibility(View.VISIBLE);
							scrollView.setVisibility(View.GONE);
							LeShopListFragment.this.shops.clear();
							adapter.notifyDataSetChanged();
						} else {
							noMorePages = true;
						}

					}
					break;
				// An unusable reply is treated like an empty page.
				case 603:
					refreshLayout.finshRefresh();
					if (page == 1){
						noDataView.setVisibility(View.VISIBLE);
						scrollView.setVisibility(View.GONE);
						LeShopListFragment.this.shops.clear();
						adapter.notifyDataSetChanged();
					}
					else{
						noMorePages = true;
					}
					break;
			}

			// Cleared for every code so search can start again.
			loading = false;

			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.include_search_layout, null);
		if (context == null) {
			context = getActivity();
		}
		initViews();

		// Without an area nothing loads until search supplies one.
		if (areaId != null) {
			loadShops(areaId, page);
		}

		return rootView;
	}

}
