/*
 * Shows the user's fan totals and links to the direct-fan, related-fan, address-book, invite and
 * QR-code screens. initViews first fills the counts from the cached CacheKey.UserFansNum JSON, and
 * onCreate then asks the server for fresh counts through loadFansCount. Both paths write
 * totalCount, oneCount and relevanceCount and set the hasCache flag. The click handler passes
 * those fields on to the next screens. The Handler's message 0, sent when the total is zero, makes
 * the QR button clickable only when hasCache is already set.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.zalnetia.weile.R;
import com.zalnetia.weile.cache.CacheEntry;
import com.zalnetia.weile.cache.CacheKey;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.entity.BaseMessageEntity;
import com.zalnetia.weile.net.ApiParams;
import com.zalnetia.weile.net.ApiUrls;
import com.zalnetia.weile.net.BitmapStyle;
import com.zalnetia.weile.net.HttpHelper;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.Constants;
import com.zalnetia.weile.utils.UserInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FansMainActivity extends BaseActivity implements View.OnClickListener {
	/** ui */
	private ImageButton backButton;// 返回按钮
	private RelativeLayout directFansLayout;// 直接粉丝
	private RelativeLayout relevanceFansLayout;// 关联粉丝
	private RelativeLayout addressBookLayout;// 通讯录好友
	private RelativeLayout inviterLayout;// 马上邀请
	public Button qrCodeButton;
	private TextView nameText;// 名字
	private ImageView avatarView;
	/** data */
	String totalCount;
	String oneCount;
	long relevanceCount;
	TextView totalFansText; // 总共粉丝数
	TextView relevanceText; // 关联粉丝
	TextView directText; // 直接粉丝

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Message 0 means the total is zero. The QR button is made clickable only when
			// hasCache is set; otherwise nothing changes.
			switch (msg.what) {
			case 0:
				if (hasCache) {
					qrCodeButton.setClickable(true);
					return;
				}
			}
		};
	};

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.btn_back);
		directFansLayout = (RelativeLayout) findViewById(R.id.rl_directfans);
		relevanceFansLayout = (RelativeLayout) findViewById(R.id.rl_relevancefans);
		addressBookLayout = (RelativeLayout) findViewById(R.id.rl_addressbook);
		inviterLayout = (RelativeLayout) findViewById(R.id.rl_myinviter);
		nameText = (TextView) findViewById(R.id.tv_fans_name);
		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		totalFansText = (TextView) findViewById(R.id.tv_totalfans);
		directText = (TextView) findViewById(R.id.tv_directfans);
		relevanceText = (TextView) findViewById(R.id.tv_relevancefans);
		qrCodeButton = (Button) findViewById(R.id.btn_makeheadercode);
		// 读取已缓存的直接粉丝
		CacheEntry data = CacheManager.getInstance()
				.get(CacheKey.UserFansNum);
		// The cache holds the same JSON shape as the server reply, so both are parsed with the
		// same keys "totalCount" and "oneCount".
		if (data != null && data.getData() != null) {
			JSONObject jo;
			try {
				jo = new JSONObject(data.getData());
				// 获取总共粉丝数
				totalCount = jo.getString("totalCount");
				if (totalCount != null && totalCount.equals("0")) {
					handler.sendEmptyMessage(0);
				} else {
					// 获取缓存中直接粉丝数目
					oneCount = jo.getString("oneCount");
					// Example: totalCount "12" and oneCount "5" give relevanceCount 7, shown as
					// "关联粉丝7人".
					relevanceCount = Long.valueOf(totalCount)
							- Long.valueOf(oneCount);// 关联粉丝
					totalFansText.setText(totalCount);
					directText.setText("直接粉丝" + oneCount + "人");
					relevanceText.setText("关联粉丝" + relevanceCount + "人");
					hasCache = true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void setupListeners() {
		backButton.setOnClickListener(this);
		directFansLayout.setOnClickListener(this);// 直接粉丝
		relevanceFansLayout.setOnClickListener(this);// 关联粉丝
		addressBookLayout.setOnClickListener(this);// 通讯录粉丝
		inviterLayout.setOnClickListener(this);// 马上邀请
		qrCodeButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fans);
		initViews();
		setupListeners();
		loadFansCount();// 加载直接粉丝和关联粉丝的数量
	}
	
	final void showUserInfo() {
		if (UserInfoManager.getUserInfo().user_name != null) {
			nameText.setText(UserInfoManager.getUserInfo().user_name);
		}
		// user_sex 0 picks the woman placeholder and any other value picks the man placeholder. If
		// the URL is null, no image is loaded at all.
		if (UserInfoManager.getUserInfo().user_sex == 0) {
			if (UserInfoManager.getUserInfo().user_image_mid_url != null) {
				// 设置女生头像
				ImageLoaderHelper.displayImage(UserInfoManager.getUserInfo().user_image_mid_url,
						avatarView, R.drawable.woman_icon,
						BitmapStyle.RoundBitmap);
			}
		} else {
			if (UserInfoManager.getUserInfo().user_image_mid_url != null) {
				// 设置男生头像
				ImageLoaderHelper.displayImage(UserInfoManager.getUserInfo().user_image_mid_url,
						avatarView, R.drawable.man_icon,
						BitmapStyle.RoundBitmap);
			}
		}
	}
	
	private void loadFansCount() {
		JSONObject jsonObj = null;
		try {
			jsonObj = ApiParams
					.fansCount();
			HttpHelper.post(
					ApiUrls.fansCountUrl(),
					jsonObj, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject jo) {
							try {
								String status = jo
										.getString(BaseMessageEntity.FIELD_STATUS);
								// A non-success status leaves the cached counts on screen
								// unchanged.
								if (status.equals(Constants.SUCCESS)) {
									// 获取总共粉丝数
									totalCount = jo.getString("totalCount");
									// A zero total skips reading "oneCount", so direct and related
									// counts are forced to 0 and hasCache is not set by this path.
									if(Integer.valueOf(totalCount)==0){
										oneCount = "0";
										relevanceCount = 0;
										totalFansText.setText(totalCount);
										directText.setText("直接粉丝" + oneCount + "人");
										relevanceText.setText("关联粉丝"
												+ relevanceCount + "人");
										handler.sendEmptyMessage(0);
									}else{
										// 获取直接粉丝数目
										oneCount = jo.getString("oneCount");
										relevanceCount = Long.valueOf(totalCount)
												- Long.valueOf(oneCount);// 关联粉丝
										totalFansText.setText(totalCount);
										directText.setText("直接粉丝" + oneCount + "人");
										relevanceText.setText("关联粉丝"
												+ relevanceCount + "人");
										hasCache = true;
									}
								} 
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.rl_directfans:
			intent = new Intent();// 直接粉丝
			// oneCount goes on as a String and relevanceCount as a long, under different keys.
			// Before any data arrives they are null and 0.
			intent.putExtra("directNums", oneCount);
			intent.setClass(FansMainActivity.this, DirectFansActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_relevancefans:// 关联粉丝
			intent = new Intent();
			intent.putExtra("relevanceNums", relevanceCount);
			intent.setClass(FansMainActivity.this, RelevanceFansActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_addressbook:
			intent = new Intent(FansMainActivity.this,
					AddressBookActivity.class);// 通讯录好友
			startActivity(intent);
			break;
		case R.id.rl_myinviter:
			intent = new Intent();// 马上邀请
			intent.setClass(FansMainActivity.this, MyInviterActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_makeheadercode:
			intent = new Intent();
			intent.setClass(FansMainActivity.this,
					MakeDimensionsHeaderCode.class);
			startActivity(intent);
			break;
		}
	}

}
