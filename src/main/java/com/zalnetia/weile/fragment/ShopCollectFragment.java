/*
 * Shows the user's collected shops in a pull-to-refresh list: onCreateView builds the views, shows
 * any cached first page, then requests the current page from the server. The network callbacks
 * shown touch no views; they post messages to handler, which merges pages into shops, drives the
 * LoadDataView state and keeps page and noMoreData consistent. Deleting runs the other way: a
 * message with what 4 starts a batch-cancel request, and on success the handler drops those ids
 * from shops while the cached first page is rewritten without them.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.CollectAdapter;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.LeShopEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the Context constructor; the no-argument one lets the framework
 * re-create the fragment, and onCreate then fills context from getActivity().
 */
@SuppressLint("ValidFragment")
public class ShopCollectFragment extends Fragment {

	private View rootView;
	private ListView listView;
	private ScrollView scrollView;
	private LinearLayout innerLayout;
	/**
	 * Backing list handed to CollectAdapter; it is changed only inside handler, and each change is
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<LeShopEntity> shops;
	private CollectAdapter adapter;
	/**
	 * 1-based page index; the footer raises it before loading and a failed load lowers it again,
	 * so a retry asks for the same page.
	 */
	private int page = 1;
	private LoadDataView loadView;
	private PullToRefresh pullToRefresh;
	/**
	 * Set when a later page comes back empty or with a custom error; only a header refresh clears
	 * it.
	 */
	private boolean noMoreData = false;
	private final int msgCustomError = 3;
	private final int msgSuccess = 1;
	private final int msgFail = 2;
	public final int msgLoadError = 5;
	public final int msgDeleteFail = 6;

	/**
	 * Created in a field initializer, so it posts to the looper of the thread that constructs the
	 * fragment; all changes to shops, page and the views happen here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == msgSuccess) {
				loadView.closed(LoadDataView.LoadResponse.Success);
				// A first page replaces the list, so the network reply arriving after the cached
				// copy does not duplicate rows.
				if (page == 1) {
					shops.clear();
				}
				ArrayList<LeShopEntity> datas = (ArrayList<LeShopEntity>) msg.obj;
				if (datas.size() == 0) {
					switch (page) {
					case 1:
						// An empty first page means no collected shops: the cache is dropped too,
						// so loadCachedShops will not bring old rows back.
						loadView.show();
						loadView.closed(LoadDataView.LoadResponse.NoData);
						pullToRefresh.finshRefresh();
						CacheManager.getInstance().removeAllOfType(
								RequestType.UserCollect_shop);
						shops.clear();
						adapter.notifyDataSetChanged();
						break;
					default:
						// page keeps the index that came back empty, and the footer only shows a
						// toast until a header refresh resets it.
						noMoreData = true;
						pullToRefresh.finshRefresh();
						break;
					}
				} else {
					shops.addAll(datas);
					showEmptyIfNone();
					pullToRefresh.finshRefresh();
					adapter.notifyDataSetChanged();
				}
			} else if (msg.what == msgFail) {
				loadView.closed(LoadDataView.LoadResponse.Fail);
				pullToRefresh.finshRefresh();
				// For example, page 3 fails, page drops to 2, and the next footer pull asks for 3
				// again; page 1 is never lowered.
				if (page > 1) {
					page--;
				}
			} else if (msg.what == msgCustomError) {
				pullToRefresh.finshRefresh();
				// A custom error on the first page empties both list and cache; on a later page it
				// just ends paging.
				if (page == 1) {
					loadView.closed(LoadDataView.LoadResponse.Custom);
					CacheManager.getInstance().removeAllOfType(
							RequestType.UserCollect_shop);
					shops.clear();
					adapter.notifyDataSetChanged();
				} else {
					noMoreData = true;
				}
			} else if (msg.what == 4) {
				// the message carries the shop to be removed from the collection
				deleteShop((LeShopEntity) msg.obj);
			} else if (msg.what == msgLoadError) {
				pullToRefresh.finshRefresh();
				ArrayList<String> deletedIds = (ArrayList<String>) msg.obj;
				// Walking backwards keeps the indices still to be checked valid after remove(i).
				for (int i = shops.size() - 1; i >= 0; i--) {
					if (deletedIds.contains(shops.get(i).getMerchantId())) {
						shops.remove(i);
					}
				}
				MyToast.showToast(context, "删除成功");
				adapter.notifyDataSetChanged();
				showEmptyIfNone();
			} else if (msg.what == msgDeleteFail) {
				pullToRefresh.finshRefresh();
				MyToast.showToast(context, "删除失败");
			} else {
				pullToRefresh.finshRefresh();
			}
			super.handleMessage(msg);
		}
	};
	private Context context;

	/**
	 * Runs before loadData; parseShops posts the cached rows as msgSuccess, which the handler
	 * treats as page 1 because initViews just reset page. The notify below fires before that
	 * message is handled.
	 */
	private void loadCachedShops() {
		RequestInfo requestInfo = CacheManager.getInstance().loadByType(
				RequestType.UserCollect_shop);
		if (requestInfo != null && requestInfo.getSubtitle() != null) {
			try {
				JSONObject json = new JSONObject(requestInfo.getSubtitle());
				parseShops(json);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public ShopCollectFragment() {

	}

	public ShopCollectFragment(Context context) {
		this.context = context;
	}

	/**
	 * Asks the server to delete one shop. The msgLoadError branch removes the shops whose ids
	 * the server confirmed as deleted.
	 */
	private void deleteShop(LeShopEntity shop) {
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(shop.getMerchantId());
		deleteShopsRequest(ids);
	}

	/**
	 * onSuccess posts the removal first, then strips the same ids from the cached JSON so a later
	 * loadCachedShops will not restore them. A resultCode other than 0 or an unparsable reply
	 * reports failure; a JSONException while building the request is only logged.
	 */
	private void deleteShopsRequest(final ArrayList<String> shopIds) {
		try {
			JSONObject requestJson = ApiRequestBuilder.buildIdsRequest(shopIds, 4);
			HttpClient.request(ServiceUrl.getBatchCancelMyCollectionUrl(), requestJson,
					new HttpCallbacks.ResponseCallback() {

						@Override
						public void onFailure(int code, String msg) {
							handler.sendEmptyMessage(msgDeleteFail);
						}

						@Override
						public void onSuccess(String content) {
							try {
								JSONObject json = new JSONObject(content);
								int result = json.getInt("resultCode");
								if (result == 0) {
									handler.sendMessage(handler
											.obtainMessage(msgLoadError, shopIds));
									RequestInfo requestInfo = CacheManager
											.getInstance()
											.loadByType(
													RequestType.UserCollect_shop);
									if (requestInfo != null
											&& requestInfo.getSubtitle() != null) {
										try {
											JSONObject cacheJson = new JSONObject(
													requestInfo.getSubtitle());
											JSONArray newJsonArray = new JSONArray();
											JSONArray array = cacheJson
													.getJSONArray("sellerList");
											// j is the next free slot in newJsonArray, so kept
											// entries stay in order: cache A,B,C with B deleted
											// saves A,C.
											int j = 0;
											for (int i = 0; i < array.length(); i++) {
												String merchantId = array
														.getJSONObject(i)
														.getString("merchantId");
												boolean isDetet = false;
												for (int a = 0; a < shopIds
														.size(); a++) {
													if (merchantId
															.equals(shopIds
																	.get(a))) {
														isDetet = true;
													}
												}
												if (isDetet == false) {
													newJsonArray.put(j,
															array.getJSONObject(i));
													j++;
												}
											}
											// When every cached shop was deleted, the type is
											// removed instead of saved as an empty list.
											if (newJsonArray.length() > 0) {
												cacheJson.put("sellerList",
														newJsonArray);

												CacheManager
														.getInstance()
														.saveWithKey(
																requestInfo
																		.getType(),
																cacheJson.toString());
											} else {
												CacheManager.getInstance()
														.removeAllOfType(
																requestInfo
																		.getType());
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								} else {
									handler.sendEmptyMessage(msgDeleteFail);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(msgDeleteFail);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * coupon, cashCoupon, mcard and vcard are set only when present and non-empty; the eight
	 * fields read with getString are required, and a missing one, like a missing sellerList,
	 * throws JSONException so nothing is posted. An empty list is still posted, and the handler
	 * reads it as no data or end of paging.
	 */
	private void parseShops(JSONObject json) throws JSONException {
		JSONArray sellerList = json.getJSONArray("sellerList");
		ArrayList<LeShopEntity> datas = new ArrayList<LeShopEntity>();
		if (sellerList != null && sellerList.length() > 0) {
			for (int i = 0; i < sellerList.length(); i++) {
				LeShopEntity shop = new LeShopEntity();
				JSONObject sellerJson = sellerList.getJSONObject(i);
				if (sellerJson.has("coupon") && !TextUtils.isEmpty(sellerJson.optString("coupon"))) {
					shop.setCoupon(sellerJson.getInt("coupon"));
				}
				if (sellerJson.has("cashCoupon")
						&& !TextUtils.isEmpty(sellerJson.optString("cashCoupon"))) {
					shop.setCashCoupon(sellerJson.getInt("cashCoupon"));
				}
				if (sellerJson.has("mcard") && !TextUtils.isEmpty(sellerJson.optString("mcard"))) {
					shop.setMcard(sellerJson.getInt("mcard"));
				}
				if (sellerJson.has("vcard") && !TextUtils.isEmpty(sellerJson.optString("vcard"))) {
					shop.setVcard(sellerJson.getInt("vcard"));
				}
				/** 是否开启安全保障，需要展示的标签 **/

				if (sellerJson.has("isSafeGuard") && !TextUtils.isEmpty("isSafeGuard")) {
					// A non-integer isSafeGuard falls back to 0 instead of failing the whole page.
					try {
						shop.setSafeguard(sellerJson.getInt("isSafeGuard"));
					} catch (Exception e) {
						e.printStackTrace();
						shop.setSafeguard(0);
					}
				}
				shop.setMerchantId(sellerList.getJSONObject(i).getString(
						"merchantId"));
				shop.setIcon(sellerList.getJSONObject(i).getString("icon"));
				shop.setName(sellerList.getJSONObject(i).getString("name"));
				shop.setStar(sellerList.getJSONObject(i).getString("star"));
				shop.setAddress(sellerList.getJSONObject(i).getString("address"));
				shop.setDesc(sellerList.getJSONObject(i).getString("desc"));
				shop.setLat(sellerList.getJSONObject(i).getString("lat"));
				shop.setLng(sellerList.getJSONObject(i).getString("lng"));
				datas.add(shop);
			}
		}
		Message message = new Message();
		message.what = msgSuccess;
		message.obj = datas;
		handler.sendMessage(message);
	}

	/**
	 * The custom view shown here is the empty-collection layout set in initViews; a null list is
	 * left alone.
	 */
	private void showEmptyIfNone() {
		if (shops != null && shops.size() == 0) {
			loadView.show();
			loadView.closed(LoadDataView.LoadResponse.Custom);
		}
	}

	/**
	 * An existing shops list survives view re-creation, but paging restarts at 1; the adapter also
	 * gets handler so it can post messages back.
	 */
	private void initViews() {
		if (shops == null) {
			shops = new ArrayList<LeShopEntity>();
		}
		page = 1;
		listView = (ListView) rootView.findViewById(R.id.listView);
		scrollView = (ScrollView) rootView.findViewById(R.id.scroll_all);
		innerLayout = (LinearLayout) rootView.findViewById(R.id.layout_inner);

		loadView = ((LoadDataView) rootView.findViewById(R.id.loadView));
		loadView.setLoadSucessView(scrollView);
		loadView.setCustomView(getActivity().getLayoutInflater().inflate(
				R.layout.include_no_collect_defalut, null));
		loadView.show();

		adapter = new CollectAdapter(context, shops, 2, handler);
		listView.setAdapter(adapter);

		pullToRefresh = new PullToRefresh(scrollView, innerLayout, context);
		pullToRefresh.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener() {

			@Override
			public void onHeaderUpdating(PullToRefresh refreshView) {
				adapter.notifyDataSetChanged();
				// A header pull starts over from page 1 and re-enables paging; the first-page
				// reply will clear the list.
				page = 1;
				noMoreData = false;
				loadData();
			}

			@Override
			public void onFooterUpdating(PullToRefresh refreshView) {
				// Once noMoreData is set, the footer is closed at once without a request.
				if (noMoreData) {
					Toast.makeText(context,
							"已经是最后一页", Toast.LENGTH_SHORT).show();
					pullToRefresh.setFooterUpdatingComplete();
				} else {
					page++;
					loadData();
				}
			}
		});

	}

	/**
	 * Requests whatever page holds when called. The reply's data field must be a string, which
	 * JSONReadUtils.JsonEnncryptToString turns into JSON text; non-string data or a parse error
	 * becomes msgCustomError, a null result msgFail.
	 */
	private void loadData() {
		try {
			JSONObject requestJson = ApiRequestBuilder.buildPageRequest(page);
			HttpClient.request(ServiceUrl.getMyCollectMerchantListUrl(), requestJson, new HttpCallbacks.ResponseCallback() {

				@Override
				public void onFailure(int code, String msg) {
					handler.sendEmptyMessage(msgFail);
				}

				@Override
				public void onSuccess(String content) {
					try {
						JSONObject json = new JSONObject(content);
						if (json.get("data") instanceof String) {
							String message = JSONReadUtils
									.JsonEnncryptToString(json);
							if (message != null) {
								JSONObject jsonObject = new JSONObject(message);
								parseShops(jsonObject);
								// This runs only if parseShops did not throw, so only text that
								// parsed is cached for loadCachedShops, and only for the first page.
								if (page == 1) {
									CacheManager.getInstance().saveWithKey(
											RequestType.UserCollect_shop, message);
								}
							} else {
								handler.sendEmptyMessage(msgFail);
							}
						} else {
							handler.sendEmptyMessage(msgCustomError);
						}

					} catch (JSONException e) {
						handler.sendEmptyMessage(msgCustomError);
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * accountId is not used; this repeats the request for the current page without resetting it.
	 */
	public void reload(String accountId) {
		loadData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set only on the no-argument constructor path, where no Context was passed in.
		if (context == null) {
			context = getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.shop_collect_list, container,
				false);
		initViews();
		// Views must exist first because the cached and network results both update loadView,
		// pullToRefresh and adapter.
		loadCachedShops();
		loadData();
		return rootView;
	}

}
