/*
 * Shows a user's fan statistics: direct fans and indirect fans, where indirect is the total minus
 * the direct count. initViews fills the counts from the cached UserFansNum entry, onCreate then
 * requests fresh numbers, and a pull on the header repeats that request. The network callback
 * stores the counts in fields and posts a status to refreshHandler. The handler ends the refresh
 * indicator and then updates the text or shows an error toast. Tapping a row opens the direct-fans
 * list or the no-fans page, the invite page, or the inviter's profile.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.stats.EventName;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.utils.UserInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description: 粉丝统计页面
 * </p>
 */
public class FriendCircle_Fan extends BaseActivity implements View.OnClickListener {
	private RelativeLayout directFanLayout, indirectFanLayout,
			inviteFanLayout, myInviteLayout;
	private ScrollView scrollView;
	private LinearLayout innerLayout;
	private PullToRefresh pullToRefresh;
	private TextView directNumsText, indirectNumsText;
	private ImageButton backButton;
	private String totalCount, oneCount;
	private long indirectCount;
	/**
	 * Message codes posted to refreshHandler.
	 */
	private final int STATUS_SUCCESS = 1;
	private final int STATUS_EMPTY = 0;
	private final int STATUS_ERROR = 2;

	/**
	 * 初始化View
	 */
	private void initViews() {
		directFanLayout = (RelativeLayout) findViewById(R.id.rl_direct_fan);
		directNumsText = (TextView) findViewById(R.id.tv_direct_nums);
		indirectFanLayout = (RelativeLayout) findViewById(R.id.rl_indirect_fan);
		indirectNumsText = (TextView) findViewById(R.id.tv_relate_fan_nums);
		inviteFanLayout = (RelativeLayout) findViewById(R.id.rl_invite_fan);
		myInviteLayout = (RelativeLayout) findViewById(R.id.rl_my_invite);
		scrollView = (ScrollView) findViewById(R.id.scroll_all);
		innerLayout = (LinearLayout) findViewById(R.id.layout_inner);
		backButton = (ImageButton) findViewById(R.id.btn_back);

		pullToRefresh = new PullToRefresh(scrollView, innerLayout, this);
		// Only the header pull is used; the footer is turned off because the page has no paging.
		pullToRefresh.setFooterIsUsed(false);
		pullToRefresh
				.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener() {
					@Override
					public void onFooterUpdating(PullToRefresh pullToRefresh) {
					}

					@Override
					public void onHeaderUpdating(PullToRefresh pullToRefresh) {
						requestFansCount();
					}
				});
		// The cached subtitle is the decrypted data string saved by requestFansCount, so it is
		// parsed the same way. A total of "0" posts the empty status. Otherwise, for example,
		// totalCount "12" and oneCount "5" show 5 direct and 7 indirect.
		RequestInfo info = CacheManager.getInstance().loadByType(
				RequestType.UserFansNum);
		// 获取缓存
		if (info != null && info.getSubtitle() != null) {
			JSONObject json;
			try {
				json = new JSONObject(info.getSubtitle());
				totalCount = json.getString("totalCount");
				if (totalCount != null && totalCount.equals("0")) {
					refreshHandler.sendEmptyMessage(STATUS_EMPTY);
				} else {
					oneCount = json.getString("oneCount");
					indirectCount = Long.valueOf(totalCount)
							- Long.valueOf(oneCount);
					directNumsText.setText(oneCount + "人");
					indirectNumsText.setText(indirectCount + "人");
					// hasCache is set only when real counts were shown from the cache.
					hasCache = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initListeners() {
		backButton.setOnClickListener(this);
		directFanLayout.setOnClickListener(this);
		indirectFanLayout.setOnClickListener(this);
		inviteFanLayout.setOnClickListener(this);
		myInviteLayout.setOnClickListener(this);
	}

	/**
	 * 请求线上数据（分销关系统计）
	 */
	private void requestFansCount() {
		try {
			// Sends a session request without a payload. A reply whose data field is a string is
			// decrypted into JSON; a reply whose data is of any other type posts STATUS_ERROR.
			HttpClient.request(ServiceUrl.getRecommendedRelationshipStatisticsUrl(),
					ApiRequestBuilder.buildSessionNoDataRequest(),
					new HttpCallbacks.ResponseCallback() {

						@Override
						public void onSuccess(String jsonStr) {
							try {
								JSONObject jsonObject = new JSONObject(jsonStr);
								if ((jsonObject.get("data")) instanceof String) {
									String dataStr = JSONReadUtils
											.JsonEnncryptToString(jsonObject);
									JSONObject json = new JSONObject(dataStr);
									totalCount = json.getString("totalCount");
									if (totalCount != null
											&& totalCount.equals("0")) {
										refreshHandler
												.sendEmptyMessage(STATUS_EMPTY);
									} else {
										oneCount = json.getString("oneCount");
										indirectCount = Long
												.valueOf(totalCount)
												- Long.valueOf(oneCount);
										refreshHandler
												.sendEmptyMessage(STATUS_SUCCESS);
										// 缓存
										RequestInfo oInfo = new RequestInfo();
										oInfo.setType(RequestType.UserFansNum);
										oInfo.setSubtitle(dataStr);
										oInfo.setUrl("" + DateUtil.getCurrentDate());
										CacheManager.getInstance().saveWeile(oInfo);
									}
								} else {
									refreshHandler
											.sendEmptyMessage(STATUS_ERROR);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, String content) {
							// A failure posts STATUS_ERROR, so the header refresh is completed and
							// a toast is shown.
							Message msg = new Message();
							msg.what = STATUS_ERROR;
							refreshHandler.sendMessage(msg);
						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * setHeaderUpdatingComplete runs for every status, ending any pull-to-refresh in progress
	 * before the texts are updated.
	 */
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			pullToRefresh.setHeaderUpdatingComplete();
			switch (msg.what) {
			case STATUS_SUCCESS:
				directNumsText.setText(oneCount + "人");
				indirectNumsText.setText(indirectCount + "人");
				break;
			case STATUS_EMPTY:
				// The empty status also resets the fields, so a later tap on the direct-fans row
				// opens the no-fans page.
				totalCount = "0";
				oneCount = "0";
				indirectCount = 0;
				directNumsText.setText(0 + "人");
				indirectNumsText.setText(0 + "人");
				break;
			case STATUS_ERROR:
				Toast.makeText(FriendCircle_Fan.this, "获取失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.rl_direct_fan:
			intent = new Intent();
			// Any value other than "0", including null before any data has arrived, opens the list
			// and passes the count for its header.
			if (!"0".equals(oneCount)) {
				intent.putExtra("directNums", oneCount);
				intent.setClass(this, FriendCircle_Fan_DirectFans2.class);
			} else {
				intent.setClass(this, FriendCircle_Fan_NoDirectFans.class);
			}
			startActivity(intent);
			break;

		case R.id.rl_invite_fan:
			StatsManager.setEvent(EventName.FriendCircle_Fan_Invitefans);
			intent = new Intent(FriendCircle_Fan.this, MakeDimensionsHeaderCode.class);
			startActivity(intent);
			break;
		case R.id.rl_my_invite:
			// The inviter's profile opens only when checkInviterBind returns true.
			if (LoginUtil.checkInviterBind(WeiLeApplication.instance)) {
				intent = new Intent();
				intent.setClass(this, FriendCircle_FriendDetail.class);
				intent.putExtra("memberId",
						UserInfoManager.getUserInfo().recommandMemberId);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_circle_fan);
		initViews();
		initListeners();
		requestFansCount();
	}
}
