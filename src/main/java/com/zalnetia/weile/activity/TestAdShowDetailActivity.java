/*
 * Shows a swipeable pager of ad detail pages and pays a reward once a page has stayed on screen
 * for a ten-second countdown. On first window focus, a background thread reads the ad list, start
 * index and reward type from the launching intent. It then posts message 0 to uiHandler, which
 * builds the pager and closes the loading view. Each page fragment gets mainHandler and reports
 * back with codes 801 to 809. Code 801 sets the collect state and starts or stops the countdown,
 * and the countdown's finish posts 802, which sends the reward request. Server replies for rewards
 * and collections are shown through uiHandler.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.ADEntity;
import com.zalnetia.weile.entity.AdShowDetailEntity;
import com.zalnetia.weile.fragment.AdDetailFragment;
import com.zalnetia.weile.fragment.BaseFragmentActivity;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.OneKeyShareUtil;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoginCustomDialog;
import com.zalnetia.weile.view.RewardDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TestAdShowDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

	private Handler mainHandler;// 主线程的handler
	private LinearLayout adContainer;// 容器
	/**
	 * Set on the first focus change so the intent is read and the pager built only once.
	 */
	private boolean pageStarted;// 界面已经开始绘制
	private ImageButton backButton;// 返回键
	private RelativeLayout titleLayout;// 标题栏
	private Context context;// 上下文
	private Button shareButton;// 分享键
	/**
	 * Pager position from the "index" extra; it is applied only when there is more than one ad.
	 */
	private int startIndex;// 初始位置
	/**
	 * Decides whether the collect button adds or cancels. It is refreshed by message 801, by
	 * updateButtons and by uiHandler codes 600 and 602.
	 */
	private boolean collected ;// 是否已经收藏
	private Button collectButton ;// 收藏键
	/**
	 * This class creates it empty and only reads from it, looking up the fragment of the page now
	 * shown by ad id.
	 */
	public HashMap<String,AdDetailFragment> fragmentMap;// fragment的集合
	/**
	 * Id of the page now shown. The countdown reads it when it finishes, so the reward goes to
	 * whichever page is current at that moment.
	 */
	public String adId;// 当前的广告id
	/**
	 * Built from the same intent list as adIdList. Lookups by id throughout assume the id is a key
	 * here.
	 */
	private HashMap<String,ADEntity> adMap;// 广告idMap集合
	private ArrayList<String> adIdList;// 广告id集合
	private TextView titleText;// 标题
	/**
	 * One shared countdown, created lazily at 10 s with 1 s ticks and reused for every page.
	 */
	private RewardTimer rewardTimer;// 收益计时器
	/**
	 * 0 for an ordinary ad and 1 for a home-page recommendation; it picks the title, the timer
	 * rule and the reward request.
	 */
	private int rewardType;// 收益的类型
	/**
	 * Written by rewardHome and read by uiHandler's expRewardCode case to fill the dialog.
	 */
	private int exp;// 经验
	private LoginCustomDialog loginDialog;// 登录对话框
	private LoadDataView loadView;// 数据加载视图
	public ViewPager viewPager;

	class RewardTimer extends CountDownTimer {
		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive
		 *            {@link #onTick(long)} callbacks.
		 */
		public RewardTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			// The message object stays null when adId is empty, and the 802 handler then skips the
			// reward.
			Message message = new Message();
			message.what = 802;
			if (!TextUtils.isEmpty(adId)) {
				message.obj = adId;
			}
			mainHandler.sendMessage(message);
		}

	}

	/**
	 * @Title: setupViews
	 * @Description: 初始化界面
	 */
	private void setupViews() {

		// Runs from posted messages, so it may arrive after the activity has begun finishing.
		if (isFinishing()) {
			return;
		}

		adContainer = (LinearLayout) this.findViewById(R.id.ad_detail_container);
		titleLayout = (RelativeLayout) this.findViewById(R.id.title_layout);
		titleText = (TextView) findViewById(R.id.tv_titile_text);
		if (rewardType == 1) {
			titleText.setText("微乐推荐");
		} else {
			titleText.setText("看广告赚钱");
		}
		collectButton = (Button)findViewById(R.id.btn_collect_ad);

		shareButton = (Button) findViewById(R.id.btn_ad_share);
		shareButton.setOnClickListener(this);

		// For rewardType 1 the share button's visibility is left unchanged here.
		if (rewardType == 0) { // 社会化广告只有是广告的时候才显示分享

			ADEntity adEntity = adMap.get(adId);
			// Hidden only for a share ad whose getIsShare() is 0. Any other case shows it,
			// including an id missing from the map.
			if (adEntity != null && adEntity.isShareAd() && adEntity.getIsShare() == 0) {
				shareButton.setVisibility(View.GONE);
			} else {
				showShareButton();
			}

		}
		collectButton.setOnClickListener(this);

		// A new fragment is created per position, and each gets mainHandler so it can post codes
		// 801 to 809 back here.
		viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				if (adIdList.size() != 1) {
					return adIdList.size();// 设置显示条数
				}
				return 1;
			}

			@Override
			public Fragment getItem(int position) {
				// The count equals the list size, so the modulo leaves the index unchanged; with 3
				// ads, position 2 maps to index 2.
				return new AdDetailFragment(TestAdShowDetailActivity.this, TestAdShowDetailActivity.this,
						adIdList.get(position % adIdList.size()), mainHandler);
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Cancelling first keeps a countdown started for the previous page from paying
				// out. updateButtons restarts it if the new page is loaded and unread.
				int index = position % adIdList.size();
				adId = adIdList.get(index);
				cancelTimer();
				updateButtons(adId);
				// Swipe-back is enabled only on the first page, where it cannot clash with paging
				// back.
				setSwipeBackEnable(index == 0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				if (adId != null && adMap != null) {
					ADEntity adEntity = adMap.get(adId);
					if (adEntity != null && adEntity.isShareAd() && adEntity.getIsShare() == 0) {
						shareButton.setVisibility(View.GONE);
					} else {
						showShareButton();
					}
				}
			}
		});
		// With one ad the pager stays at position 0, and swipe-back stays disabled from onCreate.
		if (adIdList.size() != 1) {
			viewPager.setCurrentItem(startIndex);
			setSwipeBackEnable(startIndex == 0);
		}
	}

	/**
	 * 显示没有登陆弹窗
	 */
	private void showLoginDialog() {
		// The dialog is created once and reused, and it is shown again only if hidden.
		if (loginDialog != null) {
			if (!loginDialog.isShowing()) {
				loginDialog.show();
			}
		} else {
			loginDialog = new LoginCustomDialog(this);
			loginDialog.setListener(new LoginCustomDialog.onLoginResultListener() {
				@Override
				public void loginSucess() {
					// After login this rebuilds adMap always and adIdList only when the intent
					// list is non-empty, then sets a fresh adapter. rewardType and fragmentMap are
					// kept.
					ArrayList<ADEntity> adEntities = getIntent().getParcelableArrayListExtra("ad_id_list");
					adMap = new HashMap<String, ADEntity>();
					if (adEntities != null && adEntities.size() > 0) {
						adIdList = new ArrayList<String>();
						int size = adEntities.size();
						for (int i = 0; i < size; i++) {
							adIdList.add(adEntities.get(i).getAd_id());
							adMap.put(adEntities.get(i).getAd_id(), adEntities.get(i));
						}
						startIndex = getIntent().getIntExtra("index", 0);
						setupViews();
					}

				}

				@Override
				public void loginFail() {
				}
			});
			loginDialog.show();
		}
	}

	/**
	 * @Title: updateButtons
	 * @Description: 更新按钮样式
	 */
	public void updateButtons(String id) {
		// Does nothing until this page's fragment is in fragmentMap and reports loaded. Until
		// then, message 801 carries the state.
		if (TextUtils.isEmpty(id)) {
			return;
		}
		if (fragmentMap != null) {
			AdDetailFragment fragment = fragmentMap.get(id);
			if (fragment != null && fragment.isLoaded()) {
				if(rewardType == 0){// 广告
					// For ordinary ads, only ad types 1, 4, 5 and 7 that are still unread start
					// the countdown; for example, an unread type 2 ad never does.
					if ((adMap.get(id).getAdType() == 1 || adMap.get(id).getAdType() == 4 || adMap.get(id).getAdType() == 5 || adMap.get(id).getAdType() == 7)  &&  adMap.get(id).getIsRead() == 0) {// 图文广告
						startTimer();
					} 
				}else if(rewardType == 1){// 首页推荐
					// Home recommendations start the countdown whenever the ad is unread, whatever
					// its type.
					if(adMap.get(id).getIsRead() == 0){
						startTimer();
					}
				}

				if (adMap.get(id).getIscollection() == 0) {// 未收藏
					collected = false;
					collectButton.setBackgroundResource(R.drawable.my_watch_list_normal);
				} else {
					collected = true;
					collectButton.setBackgroundResource(R.drawable.my_watch_list_pressing);
				}
				
				ADEntity adEntity = adMap.get(id);
				if (adEntity != null && adEntity.isShareAd() && adEntity.getIsShare() == 0) {
					shareButton.setVisibility(View.GONE);
				} else {
					showShareButton();
				}
				

			}
		}

	}

	/**
	 * @Title: setAdState
	 * @Description: 设置广告状态
	 * @param id
	 * @param isCollect
	 * @param isRead
	 */
	public void setAdState(String id, int isCollect, int isRead) {
		// Only an empty map is guarded, so id must be a key of adMap.
		if (adMap != null && adMap.size() > 0) {
			adMap.get(id).setIscollection(isCollect);
			adMap.get(id).setIsRead(isRead);
		}
	}

	/**
	 * @Title: showShareButton
	 * @Description: 显示分享按钮
	 */
	public void showShareButton() {
		if (shareButton != null) {
			shareButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @Title: addCollection
	 * @Description: 收藏
	 * @param id
	 */
	private void addCollection(int id) {
		try {
			// Success posts 600. Failure code 9038 means the ad is already collected and posts
			// 601. Other failures give no feedback.
			HttpClient.request(ServiceUrl.getAdCollectUrl(),
					ApiRequestBuilder.buildAdDetailRequest(id),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String json) {
							uiHandler.sendEmptyMessage(600);
						}

						@Override
						public void onFailure(int errorCode, String desc) {
							if (9038 == errorCode) {// 已经收藏
								uiHandler.sendEmptyMessage(601);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus(true);
		setContentView(R.layout.test_activity_ad_show_detail);
		// Swipe-back stays off until the pager knows which page is current.
		setSwipeBackEnable(false);
		this.context = this;
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		loadView = (LoadDataView) findViewById(R.id.loadDataView);
		// The loading view covers the pager until uiHandler case 0 closes it.
		loadView.setLoadSucessView(viewPager);
		loadView.show();
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending countdown from posting 802 after the activity is gone.
		cancelTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the share button, which onClick disables while sharing.
		if (shareButton != null) {
			shareButton.setClickable(true);
		}
		StatService.onResume(this);
	}

	/**
	 * 奖励弹窗的消息码
	 */
	private final int expRewardCode = 5;
	private final int amountRewardCode = 6;
	{
		// Created in an instance initializer so the handler exists before any fragment receives
		// it. It binds to the looper of the thread constructing the activity.
		mainHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 801) {// 广告详情
					AdShowDetailEntity detailEntity = (AdShowDetailEntity) msg.obj;
					if (detailEntity != null) {
						// Only a report for the page now shown updates the collect button.
						if (!TextUtils.isEmpty(adId) && adId.equals(detailEntity.getAdId())) {// 当前页面
							if (detailEntity.getIsCollection() == 0) {
								collected = false;
								collectButton.setBackgroundResource(R.drawable.my_watch_list_normal);
							} else {
								collected = true;
								collectButton.setBackgroundResource(R.drawable.my_watch_list_pressing);
							}
						}
					}
					// arg1 == 1 marks the ad unread. Only the page now shown drives the timer. Restarting
					// runs a full 10 s again, even if a countdown was already under way.
					if (detailEntity != null && !TextUtils.isEmpty(adId) && adId.equals(detailEntity.getAdId())) {
						if (msg.arg1 == 1) {// 未阅读
							restartTimer();
						} else {
							cancelTimer();
						}
					}
				} else if (msg.what == 802) {// 计时结束
					// A finished countdown pays out only when the user is logged in; otherwise it
					// just shows a toast.
					if (LoginUtil.hasLogin()) { // 已登陆
						String id = (String) msg.obj;
						if (!TextUtils.isEmpty(id)) {
							if (rewardType == 0) { // 广告
								System.out.println("普通广告观看完毕");
								rewardRead(id);
							} else if (rewardType == 1) {// 首页推荐
								System.out.println("首页广告观看完毕");
								rewardHome(id);
							}
						}
					} else {
						MyToast.showToast(TestAdShowDetailActivity.this, "登录后才可以获得广告收益");
					}
				} else if (msg.what == 803) {// 广告分享
					AdShowDetailEntity detailEntity = (AdShowDetailEntity) msg.obj;
					if (detailEntity != null && !TextUtils.isEmpty(detailEntity.getAdId())) {
						// Code 803 tells the list screens the ad was shared and plays the coin
						// sound.
						String id = detailEntity.getAdId();
						if (!TextUtils.isEmpty(id)) {
							Intent intent = new Intent("com.zalnetia.weile.UpdateAdList");// 更新列表
							intent.putExtra("type", "AD_SHARE");
							intent.putExtra("adId", id);
							context.sendBroadcast(intent);
							playCoinSound();
						}
					}
				} else if (msg.what == 804) {
					AdShowDetailEntity detailEntity = (AdShowDetailEntity) msg.obj;
					if (detailEntity != null && !TextUtils.isEmpty(detailEntity.getAdId())) {
						// Code 804 sends the same broadcast typed AD_ANSWER, without the sound.
						String id = detailEntity.getAdId();
						if (!TextUtils.isEmpty(id)) {
							Intent intent = new Intent("com.zalnetia.weile.UpdateAdList");// 更新列表
							intent.putExtra("type", "AD_ANSWER");
							intent.putExtra("adId", id);
							context.sendBroadcast(intent);
						}
					}
				} else if (msg.what == 808) {
					// Codes 808 and 809 hide and show the title bar for the fragment.
					titleLayout.setVisibility(View.GONE);

				} else if (msg.what == 809) {
					titleLayout.setVisibility(View.VISIBLE);
				} else if (msg.what == 0) {
					// Builds the views like uiHandler case 0, but leaves the loading view as it
					// is.
					setupViews();
				}
			};
		};
	}

	private Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case expRewardCode:// exp 奖励
				RewardDialog rewardDialog = new RewardDialog(context);
				HashMap<String, String> hashMap = new HashMap<String, String>();
				// Reads the exp field set by rewardHome just before it posted this code.
				hashMap.put("经验", "" + exp);
				rewardDialog.setData(hashMap);
				rewardDialog.show(viewPager);
				break;
			case 0:// 广告设置
				setupViews();
				// Closes the loading view only after the pager exists.
				loadView.closed(LoadDataView.LoadResponse.Success);
				break;
			case amountRewardCode:// 收益
				RewardDialog amountRewardDialog = new RewardDialog(context);
				HashMap<String, String> amountRewardData = new HashMap<String, String>();
				amountRewardData.put("经验", "" + msg.arg1);
				// arg1 holds experience and obj holds the amount string from the reward
				// response.
				amountRewardData.put("收益", StringUtils.getAmout((String) msg.obj));
				amountRewardDialog.setData(amountRewardData);
				amountRewardDialog.show(viewPager);
				playCoinSound();

				break;
			case 600:// 收藏
				Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
				collected = true;
				collectButton.setBackgroundResource(R.drawable.my_watch_list_pressing);
				break;
			case 601:// 已经收藏
				Toast.makeText(context, "该商品您已收藏过", Toast.LENGTH_SHORT).show();
				break;
			case 602:// 取消收藏
				Toast.makeText(context, "取消收藏", Toast.LENGTH_SHORT).show();
				collected = false;
				collectButton.setBackgroundResource(R.drawable.my_watch_list_normal);
				break;

			}
		};
	};

	public static void playCoinSound() {
		// A new player is made on every call. It is released when playback completes or when
		// loading the file fails.
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(CachePaths.baseCacheDir() + "/coin.mp3");
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			mediaPlayer.release();
		}
	}

	/**
	 * @Title: cancelCollection
	 * @Description: 取消收藏
	 * @param id
	 */
	public void cancelCollection(String id) {
		try {
			// Success posts 602, which clears the collect state. Failures are ignored.
			HttpClient.request(ServiceUrl.getCancelAdCollectionUrl(),
					ApiRequestBuilder.buildAdDetailRequest2(id),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String json) {
							uiHandler.sendEmptyMessage(602);
						}

						@Override
						public void onFailure(int errorCode, String desc) {

						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getRewardType() {
		return rewardType;
	}

	/**
	 * @Title: rewardRead
	 * @Description: 普通广告观看完毕后领取奖励
	 * @param id
	 *            广告id
	 */
	public void rewardRead(final String id) {
		try {
			HttpClient.request(ServiceUrl.getUploadAdClickInfoUrl(), ApiRequestBuilder.buildAdStoredSessionRequest(id),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String json) {
							try {
								JSONObject jsonObject = new JSONObject(json);
								// The reward is handled only when "data" is a string.
								// JSONReadUtils turns the response into a JSON text with "exp" and
								// "amount".
								if (jsonObject.get("data") instanceof String) {
									String data = JSONReadUtils.JsonEnncryptToString(jsonObject);

									JSONObject jsonData = new JSONObject(data);
									int exp = jsonData.getInt("exp");
									String amount = jsonData.getString("amount");

									// Marking the ad read stops updateButtons from starting a new
									// countdown for it.
									adMap.get(id).setIsRead(1);

									UserInfoManager.addCurrentExp(exp);

									// The balance is kept as a string, so it is parsed, added and
									// written back; for example, "1.5" plus "0.25" gives "1.75".
									UserInfoManager.getUserInfo().user_balance = (Double.parseDouble(amount)
											+ Double.parseDouble(UserInfoManager.getUserInfo().user_balance)) + "";

									Message rewardMsg = new Message();
									rewardMsg.what = amountRewardCode;
									rewardMsg.arg1 = exp;
									rewardMsg.obj = amount;

									uiHandler.sendMessage(rewardMsg);

									// Lets the list screens mark this ad as read.
									Intent intent = new Intent("com.zalnetia.weile.UpdateAdList");// 更新列表
									intent.putExtra("adId", id);
									intent.putExtra("type", "AD_READ");
									context.sendBroadcast(intent);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int errorCode, String desc) {
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: startTimer
	 * @Description: 开始收益计时
	 */
	public void startTimer() {
		if (rewardTimer == null) {
			// Reused on later calls. Each start runs a full 10 s.
			rewardTimer = new RewardTimer(10000, 1000);
		}
		rewardTimer.start();
	}

	/**
	 * @Title: cancelTimer
	 * @Description: 取消收益计时
	 */
	public void cancelTimer() {
		if (rewardTimer != null) {
			rewardTimer.cancel();
		}
	}

	/**
	 * @Title: restartTimer
	 * @Description: 重新开始收益计时
	 */
	public void restartTimer() {
		if (rewardTimer == null) {
			// Unlike startTimer, an existing countdown is cancelled first, so the restart begins
			// from the full 10 s.
			rewardTimer = new RewardTimer(10000, 1000);
			rewardTimer.start();
		} else {
			rewardTimer.cancel();
			rewardTimer.start();
		}
	}

	/**
	 * @Title: rewardHome
	 * @Description: 首页推荐广告观看完毕后领取经验
	 * @param adId
	 *            广告id
	 */
	public void rewardHome(final String adId) {
		try {
			HttpClient.request(ServiceUrl.getUploadHomeAdClickInfoUrl(),
					ApiRequestBuilder.buildAdIdDRequest(adId), new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String json) {
							try {
								JSONObject jsonObject = new JSONObject(json);
								if (jsonObject != null) {
									// Decodes before checking that "data" is a string. A failure
									// in either step ends up in the catch below, with no reward.
									String data = JSONReadUtils.JsonEnncryptToString(jsonObject);
									if (jsonObject.get("data") instanceof String) {
										JSONObject jsonData = new JSONObject(data);
										// Stored in the field because the expRewardCode message
										// carries no arguments.
										exp = jsonData.getInt("exp");
										adMap.get(adId).setIsRead(1);

										UserInfoManager.addCurrentExp(exp);
										uiHandler.sendEmptyMessage(expRewardCode);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int errorCode, String desc) {
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_collect_ad:
			// Collecting requires login; otherwise the login dialog opens and nothing is sent.
			if (!LoginUtil.hasLogin()) {
				showLoginDialog();
				return;
			}
			// The current collect state chooses between cancelling and adding.
			if (collected) {// 已经收藏
				cancelCollection(adId);
			} else {// 收藏
				addCollection(Integer.valueOf(adId));
			}
			break;
		case R.id.btn_ad_share: {
			// Sharing needs the loaded detail of the current page's fragment; without it the tap
			// does nothing.
			if (fragmentMap == null || adId == null) {
				return;
			}
			AdDetailFragment fragment = fragmentMap.get(adId);
			if (fragment == null) {
				return;
			}
			AdShowDetailEntity entity = fragment.getAdDetail();
			if (entity == null) {
				return;
			}
			// Blocks repeat taps until onResume re-enables the button.
			shareButton.setClickable(false);
			if (rewardType == 0) {
				OneKeyShareUtil.onkeyShareAD(entity, context, this, "", false, uiHandler);
			} else {
				OneKeyShareUtil.onkeyShareAD(entity, context, this, "", false, uiHandler);
			}
		}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes directly instead of using the default back handling.
		this.finish();
	}

	/** 首次获得焦点时加载数据 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (pageStarted) {
			return;
		}
		pageStarted = true;
		// Reads the intent off the main thread and hands the result over with message 0. With a
		// missing or empty list nothing is posted, and the loading view stays up.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A missing "adId" extra keeps adId null, so rewards and sharing wait for a page
				// selection.
				if (getIntent().getStringExtra("adId") != null) {
					adId = getIntent().getStringExtra("adId");
				}
				rewardType = getIntent().getIntExtra("rewardType", 0);
				fragmentMap = new HashMap<String, AdDetailFragment>();
				ArrayList<ADEntity> adEntities = getIntent().getParcelableArrayListExtra("ad_id_list");
				adMap = new HashMap<String, ADEntity>();
				if (adEntities != null && adEntities.size() > 0) {
					adIdList = new ArrayList<String>();
					int size = adEntities.size();
					for (int i = 0; i < size; i++) {
						adIdList.add(adEntities.get(i).getAd_id());
						adMap.put(adEntities.get(i).getAd_id(), adEntities.get(i));
					}
					startIndex = getIntent().getIntExtra("index", 0);
					uiHandler.sendEmptyMessage(0);
				}

			}
		}).start();
	}

}
