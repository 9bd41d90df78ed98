/*
 * Shows a paged list of nearby users, filling it first from a cached first page and then from the
 * server. refresh either uses the last fix held by LocationHelper or asks for a new one, then
 * loadPeople posts the page number, coordinates and radius. The network callback parses the reply
 * into people and posts a loaded, empty or failed message to handler, which pushes the list into
 * the base adapter and advances pageIndex. Each row is bound from a NearbyPeopleEntity, and
 * tapping a row opens the friend detail screen.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FriendCircle_FriendDetail;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.activity.location.LocationInfo;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.NearbyPeopleEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.stats.EventName;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.NearbyPeopleListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近的人列表adapter
 */
public class NearbyPeopleAdapter extends BaseListAdapter<NearbyPeopleEntity> {
	private final int startIndex = 0;
	private NearbyPeopleListView listView;
	/**
	 * Both coordinates start at -1000, outside any valid latitude or longitude; these values are
	 * sent if no fix has been obtained before a load.
	 */
	private double latitude = -1000;
	private double longitude = -1000;
	/**
	 * Message codes shared by the network callback and handler; the switch in handleMessage must
	 * use the same values.
	 */
	private final int msgLoaded = 1;
	private final int msgEmpty = 2;
	private final int msgFailed = 3;
	
	/**
	 * Search radius sent with each request; setRadius only affects later loads.
	 */
	private int radius;
	
	private LayoutInflater inflater;
	private List<NearbyPeopleEntity> people;
	private Context context;

	@SuppressWarnings("deprecation")
	public NearbyPeopleAdapter(Context context, ListView listView,int radius, List<NearbyPeopleEntity> people) {
		super(context, listView);
		this.context = context;
		this.listView = (NearbyPeopleListView) listView;
		this.inflater = LayoutInflater.from(context);
		this.people = people;
		this.radius = radius;
		// Writes a static field, so the loading text is shared with anything else reading
		// LoadingStrings.
		LoadingStrings.loadText = context.getResources().getString(
				R.string.loadString);
		
		// Shows the cached first page at once, before any network load; a malformed cache is only
		// logged and leaves the list passed in.
		RequestInfo cacheInfo = CacheManager.getInstance().loadByType(RequestType.NearByPeople);
		if(cacheInfo != null && cacheInfo.getSubtitle() != null){
			try {
				JSONObject jsonObj = new JSONObject(cacheInfo.getSubtitle());
				parsePeople(jsonObj);
				setData(this.people, this.loading);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 查询附近的人
	 */
	private void loadPeople(double latitude, double longitude) {	
		try {
			// The request runs asynchronously and its callback does not touch views; it only sends
			// messages to handler.
			HttpClient.send(ServiceUrl.getMyNearPeopleUrl(),
					ApiRequestBuilder.buildNearbyPeopleRequest(pageIndex,latitude,longitude,radius),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onFailure(int code, String errorMsg) {
							handler.sendEmptyMessage(msgFailed);
						}

						@Override
						public void onSuccess(String content) {
							try {
								JSONObject jsonObj = new JSONObject(content);
								// Only a string "data" is passed to JsonEnncryptToString and
								// parsed again. Any other type is reported as an empty result. A
								// JSONException here is reported as a failed load.
								if(jsonObj.get("data") instanceof String){
									String decryptData = JSONReadUtils.JsonEnncryptToString(jsonObj);
									JSONObject object = new JSONObject(decryptData);
									parsePeople(object);
									if (people.size() == 0) {
										handler.sendEmptyMessage(msgEmpty);
									} else {
										handler.sendEmptyMessage(msgLoaded);
										// Only a non-empty first page is cached, with the current
										// date in the url field, so the constructor can show it
										// next time.
										if(pageIndex == 1){
											RequestInfo cacheInfo = new RequestInfo();
											cacheInfo.setType(RequestType.NearByPeople);
											cacheInfo.setSubtitle(object.toString());
											cacheInfo.setUrl(DateUtil
													.getCurrentDate()+"");
											CacheManager.getInstance().saveWeile(cacheInfo);
										}
									}
								}else{
									handler.sendEmptyMessage(msgEmpty);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(msgFailed);
							}
						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * The icon argument is not read; only sex chooses the drawable.
	 */
	private void setSexIcon(String icon, TextView sexAge, boolean sex) {
		sexAge.setText("");
		if (sex) {
			Resources res = context.getResources();
			Drawable drawable = res.getDrawable(R.drawable.icon_male);
			// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
			// minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			sexAge.setCompoundDrawables(drawable, null, null, null);
		} else {
			Resources res = context.getResources();
			Drawable drawable = res.getDrawable(R.drawable.icon_female);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			sexAge.setCompoundDrawables(drawable, null, null, null);
		}
	}
	
	/**
	 * 解析附近的人列表
	 */
	private void parsePeople(JSONObject json) throws JSONException {
		JSONArray listJson = json.getJSONArray("userInfo");
		// Each call replaces people with a new list rather than appending, so it holds only the
		// page just parsed.
		people = new ArrayList<NearbyPeopleEntity>();
		int count = listJson.length();
		for (int i = 0; i < count; i++) {
			NearbyPeopleEntity item = new NearbyPeopleEntity();
			item.setDistance(listJson.getJSONObject(i)
					.getString("distance"));
			item.setIconUrl(listJson.getJSONObject(i).getString(
					"iconUrl"));

			item.setSmallIconUrl(listJson.getJSONObject(i).getString(
					"smallIconUrl"));
			
			item.setMiddleIconUrl(listJson.getJSONObject(i).getString(
					"middleIconUrl"));
			
			item.setSex(listJson.getJSONObject(i).getString("sex"));
			
			String nickName = listJson.getJSONObject(i).getString("nickName");
			
			String memberNo = listJson.getJSONObject(i).getString("memberNo");
			// A blank nickname is replaced by a masked member number, keeping characters 0–2 and
			// 7–10 around "****"; memberNo must then be at least 11 characters, or substring
			// throws.
			if (null == nickName || nickName.trim().equals("")) {
				nickName = memberNo.substring(0, 3) + "****"
						+ memberNo.substring(7,11);
				item.setNickName(nickName);
			} else {
				item.setNickName(listJson.getJSONObject(i).getString("nickName"));
			}

			// memberId is optional; when absent it stays unset and onItemClick falls back to the
			// member number.
			if (listJson.getJSONObject(i).has("memberId")) {
				item.setMemberId(listJson.getJSONObject(i).getString("memberId"));
			}
			item.setSignature(listJson.getJSONObject(i).getString("signature"));
			item.setMemberNo(listJson.getJSONObject(i).getString("memberNo"));
			people.add(item);
		}
		
	}

	
	public void setRadius(int radius) {
		this.radius = radius;
	}
	
	/**
	 * Created with no Looper argument, so messages are handled on the thread that built the
	 * adapter, where view updates are allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgLoaded:
				// On the first page the footer is removed; pageIndex is advanced only after a
				// successful load, so a failed or empty load asks for the same page again.
				if(pageIndex==1){
					removeFooter();
				}
				loading=false;
				setData(people,loading);
				pageIndex++;
				break;
			case msgFailed:
				listView.onLoadingComplete();
				// Failure ends the list view's loading indicator and records -2 in loadState;
				// pageIndex is unchanged.
				loadState = -2;
				break;
			case msgEmpty: // 处理空列表
				// An empty reply on the first page removes the footer and sets state 1; on a later
				// page it sets state 4.
				if(pageIndex==1){
					removeFooter();
					setState(1);
				}else{
					setState(4);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	
	
	/**
	 * When the network is available, the listener starts the load when locating succeeds or
	 * fails. Otherwise loadPeople runs at once with the current coordinates.
	 */
	private void requestLocation() {
		if (TelephoneUtil.isNetworkAvailable(baseContext)) {
			LocationHelper.getInstance().locate(2000, 200, new LocationHelper.LocationListener() {
				
				@Override
				public void onLocated(LocationInfo location) {
					UserInfoManager.getUserInfo().latitude = location.getLatitude();
					UserInfoManager.getUserInfo().longitude = location.getLongitude();
					NearbyPeopleAdapter.this.latitude = UserInfoManager.getUserInfo().latitude;
					NearbyPeopleAdapter.this.longitude = UserInfoManager.getUserInfo().longitude;
					loadPeople(NearbyPeopleAdapter.this.latitude, NearbyPeopleAdapter.this.longitude);
				}
				
				@Override
				public void onLocateFailed(LocationInfo location) {
					loadPeople(NearbyPeopleAdapter.this.latitude, NearbyPeopleAdapter.this.longitude);
				}
			});						
		} else {
			loadPeople(latitude, longitude);
		}
	}
	

	@Override
	protected Object createViewHolder(View v) {
		return buildHolder(v);
	}

	@Override
	protected void onItemClick(View v, int position) {
		StatsManager.setEvent(EventName.FriendCircle_NearByPeople_FriendDetail);
		// Reads from items, the base adapter's list, not people, so the position matches what is
		// on screen.
		NearbyPeopleEntity people = items.get(position);
		Intent intent = new Intent(baseContext,
				FriendCircle_FriendDetail.class);
		// The detail screen gets memberId when present, otherwise the member number under
		// "userDomain_id"; the distance is passed either way.
		if (TextUtils.isEmpty(people.getMemberId())) {
			intent.putExtra("userDomain_id", people.getMemberNo());
		} else {
			intent.putExtra("memberId", people.getMemberId());
		}
		intent.putExtra("distance",
				people.getDistance());
		baseContext.startActivity(intent);
	}

	protected void bindItem(ViewHolder2 holder, NearbyPeopleEntity item,
			int position) {
		final boolean sex;
		// A sex value of "0" means male; any other value is treated as female. getSex must not be
		// null.
		if (item.getSex().equals("0")) {
			sex = true;
		} else {
			sex = false;
		}
			
		// Prefers the middle-size avatar and falls back to iconUrl; the placeholder and the sexAge
		// colour follow the sex.
		if (item.getMiddleIconUrl() != null && item.getMiddleIconUrl().length() > 0) {
			if (sex) {
				ImageLoaderHelper.displayStyledImage(item.getMiddleIconUrl(),
						holder.avatar, R.drawable.default_male,
						ImageLoaderHelper.DisplayStyle.CircleBitmap);
			} else {
				ImageLoaderHelper.displayStyledImage(item.getMiddleIconUrl(),
						holder.avatar, R.drawable.default_female,
						ImageLoaderHelper.DisplayStyle.CircleBitmap);
			}
		} else {
			if (sex) {
				ImageLoaderHelper.displayStyledImage(item.getIconUrl(),
						holder.avatar, R.drawable.default_male,
						ImageLoaderHelper.DisplayStyle.CircleBitmap);
			} else {
				ImageLoaderHelper.displayStyledImage(item.getIconUrl(),
						holder.avatar, R.drawable.default_female,
						ImageLoaderHelper.DisplayStyle.CircleBitmap);
			}
		}

		if (sex) {
			holder.sexAge.setTextColor(context.getResources().getColor(
					R.color.friend_sex_boy));
		} else {
			holder.sexAge.setTextColor(context.getResources().getColor(
					R.color.oldtitle_bg));
		}
		setSexIcon("", holder.sexAge, sex);
		holder.nickName.setText(StringUtils.CuttingString(item.getNickName(),
				10));
		// Distance must be an integer string (Integer.valueOf throws otherwise). It is shown in km
		// with two decimals, truncated: 2345 gives prefix 2, suffix 34, "2.34km"; 2050 gives
		// suffix 5, "2.05km"; 2003 gives suffix 0, which is shown as "2.01km".
		if (!TextUtils.isEmpty(item.getDistance())) {
			int distance = Integer.valueOf(item.getDistance());
			int prefix = distance / 1000;
			int suffix = (distance % 1000) / 10;
			String distaceString = null;
			if (suffix < 10) {
				if (suffix == 0) {
					distaceString = prefix + ".01";
				} else {
					distaceString = prefix + ".0" + suffix;
				}
			} else {
				distaceString = prefix + "." + suffix;
			}
			holder.distance.setText(distaceString + "km");
		}
		holder.signature.setText(item.getSignature());
		holder.sex = item.getSex();
		holder.memberNo = item.getMemberNo();

		// Set on every bind because row views are reused; the listener must capture the current
		// position, not the one from the view's earlier use.
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(v, position);
			}
		});
	}

	protected ViewHolder2 buildHolder(final View v) {
		ViewHolder2 holder = new ViewHolder2();
		holder.avatar = (ImageView) v.findViewById(R.id.iv_icon_special);
		holder.sexAge = (TextView) v.findViewById(R.id.tv_sex_age);
		holder.nickName = (TextView) v.findViewById(R.id.tv_nickName);
		holder.distance = (TextView) v.findViewById(R.id.tv_distance);
		holder.signature = (TextView) v.findViewById(R.id.tv_signature);
		holder.container = v.findViewById(R.id.main);
		return holder;
	}

	public class ViewHolder2 {
		public ImageView avatar;
		public TextView sexAge;
		public TextView nickName;
		public TextView distance;
		public TextView signature;
		public View container;
		public String sex; // 0男
		public String memberNo;
	}

	@Override
	protected void bindViewHolder(Object vh, Object itm, int pos) {
		bindItem((NearbyPeopleAdapter.ViewHolder2) vh,
				(NearbyPeopleEntity) itm, pos);
		
	}

	@Override
	public void refresh() {
		// A positive latitude from LocationHelper is used directly and stored in the user info;
		// otherwise a new fix is requested before loading.
		if (LocationHelper.getLatitude() > 0.0d ) {
			UserInfoManager.getUserInfo().latitude = LocationHelper.getLatitude();
			UserInfoManager.getUserInfo().longitude = LocationHelper.getLongitude();
			latitude = UserInfoManager.getUserInfo().latitude;
			longitude = UserInfoManager.getUserInfo().longitude;
			loadPeople(latitude, longitude);			
		} else {			
			requestLocation();
		}		
	}

	@Override
	protected View createItemView() {
		return View.inflate(baseContext, R.layout.adapter_nearby_people, null);
	}

	
}
