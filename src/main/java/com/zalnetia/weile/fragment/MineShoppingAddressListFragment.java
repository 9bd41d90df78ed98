/*
 * Shows the user's delivery addresses in a list, lets a tap return the chosen position to the
 * hosting activity, and runs delete and set-default requests against the server. onCreateView
 * first fills the shared list from the UserShopAddress cache, builds the list view, then asks the
 * server for the current addresses. Network callbacks report back through one Handler by message
 * code. UI-side changes to the list, toasts and adapter refreshes happen in handleMessage. Each
 * successful delete or default change also rewrites the cached JSON so the next opening starts
 * from matching data.
 */
package com.zalnetia.weile.fragment;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.MineShoppingAddress;
import com.zalnetia.weile.adapter.SelectAddressAdapter;
import com.zalnetia.weile.cache.CacheEntity;
import com.zalnetia.weile.cache.CacheType;
import com.zalnetia.weile.cache.WeiLeCacheManager;
import com.zalnetia.weile.db.AddressHelper;
import com.zalnetia.weile.entity.DeliveryAddressEntity;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.net.DataFetcherRunnable_test;
import com.zalnetia.weile.net.FetchDataHelper_test;
import com.zalnetia.weile.net.HttpRequestBody;
import com.zalnetia.weile.net.HttpRequestUrl;
import com.zalnetia.weile.utils.RequestCode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineShoppingAddressListFragment extends Fragment {
	/**
	 * Owned by this fragment and handed to the adapter as the same instance, so it is only ever
	 * cleared and refilled, never reassigned; the adapter sees each change once
	 * notifyDataSetChanged runs.
	 */
	private ArrayList<DeliveryAddressEntity> list;// 购物地址列表数据
	private List<DeliveryAddressEntity> index_list;
	private Context context;
	private ListView listView;
	private SelectAddressAdapter adapter;
	private View contentView;
	/**
	 * Message codes for the handler; all values from 0 to 12 are distinct, and the public ones are
	 * also usable by code that holds the handler.
	 */
	private static final int Load_Sucess = 0x0;
	private static final int Load_Fail = 0x1;
	private static final int Del_Sucess = 0x2;
	private static final int Del_Fail = 0x3;
	public static final int Del_ShoppingAddress = 0x4;
	private static final int Default_Fail = 0x5;
	private static final int Default_Sucess = 0x6;
	public static final int Default_ShoppingAddress = 0x7;
	public static final int Compile_ShoppingAddress = 0x8;
	public static final int Compile_Sucess = 0x9;
	public static final int Compile_Fail = 10;
	public static final int Load_Sucess_NoData = 11;
	public static final int OTHER_EXCEPTION = 12;

	public MineShoppingAddressListFragment() {
	}

	public MineShoppingAddressListFragment(Context context) {
		this.context = context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.include_mine_shoppingaddress_compile, null);
		list = new ArrayList<DeliveryAddressEntity>();
		index_list = new ArrayList<>();

		// 查询缓存数据
		CacheEntity entity = WeiLeCacheManager.getInstance().findCache(CacheType.UserShopAddress);
		// Cached addresses are shown at once and later replaced by the server reply; if the cached
		// JSON cannot be parsed, the error is printed and the list stays empty.
		if (entity != null && entity.getContent() != null) {
			try {
				Type type = new TypeToken<List<DeliveryAddressEntity>>() {
				}.getType();
				List<DeliveryAddressEntity> lists = new Gson().fromJson(entity.getContent().toString(), type);
				list.clear();
				list.addAll(lists);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Must run after the list is created, because the adapter is built on that list instance.
		initLayout();
		requestQueryDeliveryAddress();
		return contentView;
	}

	private void initLayout() {
		listView = (ListView) contentView.findViewById(R.id.list_mine_shoppingaddress_compile);
		TextView textView = (TextView) contentView.findViewById(R.id.ll_mine_shoppingaddress_default);
		// The text view appears whenever the adapter has no rows.
		listView.setEmptyView(textView);
		// The adapter receives the handler along with the list.
		adapter = new SelectAddressAdapter(context, list, handler);

		// A tap returns the row position as the "itemNumber" extra under the AddressCode result
		// code, then closes the activity; the position indexes the list as currently shown.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((Activity) context).setResult(RequestCode.getName("AddressCode"),
						new Intent().putExtra("itemNumber", position));
				((Activity) context).finish();
			}
		});
		listView.setAdapter(adapter);
	}

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Load_Fail:
				Toast.makeText(context, "网络异常，数据加载失败", Toast.LENGTH_SHORT).show();
				break;
			case Load_Sucess:
				adapter.notifyDataSetChanged();
				break;
			case Del_Fail:
				Toast.makeText(context, "网络异常，删除失败", Toast.LENGTH_SHORT).show();
				break;
			case Del_Sucess:
				String addressId = (String) msg.obj;
				if (!TextUtils.isEmpty(addressId)) {
					// Only the first entry with the matching id is removed; a null or empty id
					// skips removal but still shows the success toast.
					for (int i = 0; i < list.size(); i++) {
						if (addressId.equals(list.get(i).getAddressId())) {
							list.remove(i);
							break;
						}
					}
				}
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				break;
			case Del_ShoppingAddress:
				String deletShoppingId = (String) msg.obj;
				if (!TextUtils.isEmpty(deletShoppingId)) {
					deletBankCard(deletShoppingId);
				}
				break;
			case Default_Fail:
				Toast.makeText(context, "网络异常，设置默认地址失败", Toast.LENGTH_SHORT).show();
				break;
			case Default_Sucess:
				String shoppingId = (String) msg.obj;
				// Exactly one entry ends up as default. For example, list A(1), B(0), C(0) with
				// shoppingId "B" becomes A(0), B(1), C(0).
				for (int i = 0; i < list.size(); i++) {
					if (shoppingId.equals(list.get(i).getAddressId())) {
						list.get(i).setIsDefault(1);
					} else {
						list.get(i).setIsDefault(0);
					}
				}
				((MineShoppingAddress) context).setResult(4);
				adapter.notifyDataSetChanged();
				break;
			// Only starts the server update; the list changes later, when Default_Sucess arrives.
			case Default_ShoppingAddress:
				DeliveryAddressEntity shoppingEntity = (DeliveryAddressEntity) msg.obj;
				if (shoppingEntity != null) {
					setDefaultShoppingAddress(shoppingEntity);
				}
				break;
			case Compile_ShoppingAddress:
				// The hosting context must be a MineShoppingAddress, because the cast fails for
				// any other activity.
				DeliveryAddressEntity shoppingData = (DeliveryAddressEntity) msg.obj;
				((MineShoppingAddress) context).showEditAddressFragment(shoppingData);
				break;
			// Shows the server's own msg text for any non-zero result code.
			case OTHER_EXCEPTION:
				String desc = (String) msg.obj;
				Toast.makeText(context,desc, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * 删除地址
	 */
	public void deletBankCard(String cardId) {
		if (cardId != null) {
			deleteDeliveryAddress(cardId);
		}
	}

	/**
	 * 设置默认地址
	 */
	public void setDefaultShoppingAddress(DeliveryAddressEntity addressEntity) {
		// The flag is set on the passed entity before the request is built, so the request body
		// carries isDefault = 1.
		if (addressEntity != null) {
			addressEntity.setIsDefault(1);
			updateDeliveryAddress(addressEntity);
		}
	}

	// 查询收货地址
	private void requestQueryDeliveryAddress() {
		try {
			FetchDataHelper_test.post(HttpRequestUrl.getQueryDeliveryAddressUrl(),
					HttpRequestBody.requestQueryDeliveryAddress(), new DataFetcherRunnable_test.IFetchCallback_test() {
						@Override
						public void fetchSuccess(Object object) {
							YDHData ydh = (YDHData) object;
							// A non-zero result code means the server refused, and its message is
							// shown instead of changing the list.
							if(ydh.getResultCode()!=0){
								Message msg = new Message();
								msg.obj = ydh.getMsg();
								msg.what = OTHER_EXCEPTION;
								handler.sendMessage(msg);
							}else{
								String data = ydh.getData();
								// An empty data string means the user has no addresses, so both
								// the list and the cache are emptied.
								if (TextUtils.isEmpty(data)) {
									list.clear();
									WeiLeCacheManager.getInstance().deletCache(CacheType.UserShopAddress);
									handler.sendEmptyMessage(Load_Sucess);
								} else {
									Type type = new TypeToken<List<DeliveryAddressEntity>>() {
									}.getType();
									String dataJSON = "";
									try {
										// The address array sits under the "addressList" key; if
										// that key is missing, the JSONException is printed, no
										// message is sent, and the list keeps its old contents.
										dataJSON = new JSONObject(data).getString("addressList");
										List<DeliveryAddressEntity> lists = new Gson().fromJson(dataJSON, type);
										if (lists == null) {
											lists = new ArrayList<DeliveryAddressEntity>();
										}
										// 设置每个对象的地区数据
										for (DeliveryAddressEntity deliveryAddressEntity : lists) {
											// Each entity gets its region data from a new
											// AddressHelper, and that data is included in the JSON
											// written to the cache below.
											deliveryAddressEntity.setLocationData(new AddressHelper(context));
										}
										if (lists != null) {
											list.clear();
										}
										list.addAll(lists);
										// The old cache entry is deleted before the new JSON is
										// added, so only the latest server list stays cached.
										WeiLeCacheManager.getInstance().deletCache(CacheType.UserShopAddress);
										WeiLeCacheManager.getInstance().addCache(CacheType.UserShopAddress,
												new Gson().toJson(lists));
										handler.sendEmptyMessage(Load_Sucess);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}

						@Override
						public void errorMessage(int resultCode, Object objcet) {
							handler.sendEmptyMessage(Load_Fail);
						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
			// Failing to build the request body is reported the same way as a network failure.
			handler.sendEmptyMessage(Load_Fail);
		}
	}

	// 删除地址
	private void deleteDeliveryAddress(final String id) {
		try {
			FetchDataHelper_test.post(HttpRequestUrl.getDeleteDeliveryAddressUrl(),
					HttpRequestBody.deleteDeliveryAddress(id), new DataFetcherRunnable_test.IFetchCallback_test() {
						@Override
						public void fetchSuccess(Object object) {
							YDHData ydh = (YDHData) object;
							if(ydh.getResultCode()!=0){
								Message msg = new Message();
								msg.obj = ydh.getMsg();
								msg.what = OTHER_EXCEPTION;
								handler.sendMessage(msg);
							}else{
								// The id is passed in msg.obj so that Del_Sucess removes that
								// address from the on-screen list.
								Message msg = handler.obtainMessage();
								msg.what = Del_Sucess;
								msg.obj = id;
								handler.sendMessage(msg);
								// 查询缓存数据：删除已经被删除的缓存
								CacheEntity entity = WeiLeCacheManager.getInstance().findCache(CacheType.UserShopAddress);
								if (entity != null) {
									Type type = new TypeToken<List<DeliveryAddressEntity>>() {
									}.getType();
									List<DeliveryAddressEntity> lists = new Gson().fromJson(entity.getContent().toString(), type);
									int index = -1;
									for (int i = 0; i < lists.size(); i++) {
										if (id.equals(lists.get(i).getAddressId())) {
											index = i;
											break;
										}
									}
									if (index >= 0) {
										lists.remove(index);
									}
									// When the last cached address is removed, the cache entry is
									// deleted rather than saved as an empty array.
									if (lists.size() > 0) {
										WeiLeCacheManager.getInstance().addCache(CacheType.UserShopAddress, new Gson().toJson(lists));
									} else {
										WeiLeCacheManager.getInstance().deletCache(CacheType.UserShopAddress);
									}
								}
								
							}
						}

						@Override
						public void errorMessage(int resultCode, Object data) {
							handler.sendEmptyMessage(Del_Fail);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 更新默认地址
	private void updateDeliveryAddress(final DeliveryAddressEntity addressEntity) {
		try {
			FetchDataHelper_test.post(HttpRequestUrl.getUpdateDeliveryAddressUrl(),
					HttpRequestBody.updateDeliveryAddress(addressEntity), new DataFetcherRunnable_test.IFetchCallback_test() {
						@Override
						public void fetchSuccess(Object object) {
							YDHData ydh = (YDHData) object;
							if(ydh.getResultCode()!=0){
								Message msg = new Message();
								msg.obj = ydh.getMsg();
								msg.what = OTHER_EXCEPTION;
								handler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.what = Default_Sucess;
								// Default_Sucess uses this id to clear the flag on every other
								// address in the list.
								msg.obj = addressEntity.getAddressId();
								handler.sendMessage(msg);
								// 更新缓存中的默认地址
								CacheEntity entity = WeiLeCacheManager.getInstance().findCache(CacheType.UserShopAddress);
								if (entity != null) {
									Type type = new TypeToken<List<DeliveryAddressEntity>>() {
									}.getType();
									List<DeliveryAddressEntity> lists = new Gson().fromJson(entity.getContent().toString(), type);
									// The cached copy gets the same single-default rule as the
									// on-screen list, matched by address id.
									for (DeliveryAddressEntity deliveryAddressEntity : lists) {
										if (addressEntity.getAddressId().equals(deliveryAddressEntity.getAddressId())) {
											deliveryAddressEntity.setIsDefault(1);
										} else {
											deliveryAddressEntity.setIsDefault(0);
										}
									}
									WeiLeCacheManager.getInstance().addCache(CacheType.UserShopAddress, new Gson().toJson(lists));
								}
								
							}
						}

						@Override
						public void errorMessage(int resultCode, Object data) {
							handler.sendEmptyMessage(Default_Fail);
						}
					});
		} catch (JSONException e1) {
			// Failing to build the request is reported as a failed default change.
			handler.sendEmptyMessage(Default_Fail);
			e1.printStackTrace();
		}
	}

}
