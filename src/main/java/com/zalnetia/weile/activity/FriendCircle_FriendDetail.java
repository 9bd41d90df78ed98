/*
 * Shows another member's profile and the friend actions on it. onCreate reads a uuid and a
 * memberId from the intent and requests the profile through HttpClient2. The callback posts a
 * Message to messageHandler, which stores the entity and both ids in fields, then calls
 * showUserInfo. That method fills the views and calls updateFriendState, which picks the friend,
 * blacklist or stranger layout. Add, restore, remark and action-sheet requests go through
 * IMRequestHelper, each with a Handler keyed by result codes, and a successful add (305) reloads
 * the profile; userInfo stays null until a what 0 message arrives.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ActionSheetAdapter;
import com.zalnetia.weile.adapter.BorrowCardAdapter;
import com.zalnetia.weile.db.ActivityTracker;
import com.zalnetia.weile.entity.BorrowCard;
import com.zalnetia.weile.entity.BorrowUserInfo;
import com.zalnetia.weile.entity.IMFindUserInfo;
import com.zalnetia.weile.entity.IM_Friend;
import com.zalnetia.weile.entity.UserInformationEntity;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.im.IMRequestHelper;
import com.zalnetia.weile.im.storage.FriendDb;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks2;
import com.zalnetia.weile.net.HttpClient2;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.stats.EventName;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UIDailogTipUitl;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.ActionListSheet;
import com.zalnetia.weile.view.BottomButtonView;
import com.zalnetia.weile.view.ConfirmationDialog;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Handles clicks for back, the right button, the dynamics row and the avatar. The send row is also
 * bound here, but onClick has no case for it, so it only reacts once updateFriendState gives it
 * its own listener on the friend layout.
 */
public class FriendCircle_FriendDetail extends BaseActivity implements View.OnClickListener {

	private ImageButton backButton, rightButton;
	private TextView nicknameText, signText, addressText, remarkNameText,
			ageText;
	private ImageView sexImage, avatarImage;
	/**
	 * remarkName comes from the local friend record or the latest successful edit. nickName is set
	 * only when the profile has a non-empty nickname. Wherever a display name is needed the code
	 * uses remarkName first and falls back to nickName.
	 */
	String remarkName, nickName;
	private BottomButtonView bottomButtonView;
	private RelativeLayout dyInfoLayout, headBgLayout, titleLayout,
			sendLayout;
	private LinearLayout nickNameLayout, fansLayout, cardPackLayout;
	private TextView fansDirectText, fansRelevanceText;
	private UserInformationEntity userInfo;
	/**
	 * Turns the province, city and region ids from the profile into display names in showUserInfo.
	 */
	private ActivityTracker regionHelper;
	/**
	 * First filled from the intent extras, then overwritten with the loaded profile's values in
	 * messageHandler case 0, so a reload after adding a friend uses the server's ids.
	 */
	private String userUuid, memberId;
	private LoadDataView loadDataView;

	private boolean isFriend; // 是否已是好友
	private boolean isBlackFriend = false; // 是否是黑名单

	/* 卡包 */
	private MyGridView cardPackGrid;
	private boolean isAddFriendInfo;

	/**
	 * Must run after setContentView. It finds the views, shows the loading view over the friend
	 * container and hides the card pack, which showUserInfo reveals only when the profile has
	 * cards.
	 */
	private void initViews() {
		regionHelper = new ActivityTracker(FriendCircle_FriendDetail.this);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
		sendLayout = (RelativeLayout) findViewById(R.id.rl_send);
		rightButton = (ImageButton) findViewById(R.id.right_btn);
		dyInfoLayout = (RelativeLayout) findViewById(R.id.rl_dy_info);
		headBgLayout = (RelativeLayout) findViewById(R.id.mine_head_bg);
		signText = (TextView) findViewById(R.id.tv_sign);
		addressText = (TextView) findViewById(R.id.tv_address);
		nicknameText = (TextView) findViewById(R.id.tv_nickname);
		remarkNameText = (TextView) findViewById(R.id.tv_remark_name);
		sexImage = (ImageView) findViewById(R.id.iv_sex);
		avatarImage = (ImageView) findViewById(R.id.iv_avatar);
		ageText = (TextView) findViewById(R.id.tv_age);
		nickNameLayout = (LinearLayout) findViewById(R.id.ll_nickName);
		fansLayout = (LinearLayout) findViewById(R.id.ll_fans);
		bottomButtonView = (BottomButtonView) findViewById(R.id.bottom_button);
		loadDataView = (LoadDataView) findViewById(R.id.loadDataView);
		loadDataView.setLoadSucessView(findViewById(R.id.ll_friend_container));
		loadDataView.show();
		// 卡包
		cardPackGrid = (MyGridView) findViewById(R.id.cardpack_gird);
		cardPackLayout = (LinearLayout) findViewById(R.id.ll_cardpack);
		cardPackLayout.setVisibility(View.GONE);
		fansDirectText = (TextView) findViewById(R.id.tv_fans_direct);
		fansRelevanceText = (TextView) findViewById(R.id.tv_fans_relevance);
		// Right after layout the container has scroll 0, so the title bar starts transparent over
		// the header.
		if (findViewById(R.id.ll_friend_container).getScrollY() == 0) {
			titleLayout.setBackgroundDrawable(getResources().getDrawable(
					R.color.transparent));
		}
		findViewById(R.id.ll_friend_container).setOnTouchListener(
				new View.OnTouchListener() {
					// 根据滚动位置切换标题栏背景
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Compares the header height with the container's scroll on each touch.
						// With a 300 px header, scrollY 320 gives the solid title colour and
						// scrollY 280 gives transparent. The check runs only on touch events, and
						// returning false leaves the touch unconsumed so scrolling still works.
						if (ScreenUtil.getHeight(headBgLayout) < findViewById(
								R.id.ll_friend_container).getScrollY()) {
							titleLayout.setBackgroundDrawable(getResources()
									.getDrawable(R.color.title_bg));
						} else {
							titleLayout.setBackgroundDrawable(getResources()
									.getDrawable(R.color.transparent));
						}
						return false;
					}
				});
	}

	/**
	 * Set to this in onCreate, before any handler, dialog or the action sheet can use it.
	 */
	private Context context;
	/**
	 * Created on the main thread, so messages posted from the network callback are handled there.
	 * Codes: 0 is a loaded profile, 1 a failed load with the error in arg1, 2 refreshes the remark
	 * text, and 305/306 are the add-friend results from sendFriendRequest. Every message first
	 * dismisses the load dialog.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissLoadDialog();
			switch (msg.what) {
			case 0:
				userInfo = (UserInformationEntity) msg.obj;
				userUuid = userInfo.getUuid();
				memberId = userInfo.getMemberId();
				showUserInfo();
				loadDataView.closed(LoadDataView.LoadResponse.Success);
				break;
			case 1:
				// Error 8000 shows the no-network state; any other error, or a null parse result
				// (which carries no arg1), shows the generic failure state.
				if (msg.arg1 == 8000) { // 没有网络
					loadDataView.closed(LoadDataView.LoadResponse.NoNetWork);
				} else {
					loadDataView.closed(LoadDataView.LoadResponse.Fail);
				}
				// Hiding the right button keeps the friend action sheet out of reach when no
				// profile is loaded.
				rightButton.setVisibility(View.GONE);
				break;
			case 2:
				// Shows the remark cut with StringUtils.CuttingString at 8, or the nickname if
				// there is no remark, and does nothing at all when the nickname is empty.
				if (!TextUtils.isEmpty(nickName)) {
					if (!(TextUtils.isEmpty(remarkName))) {
						remarkNameText.setText(StringUtils.CuttingString(remarkName, 8));
					}else {
						remarkNameText.setText(StringUtils.CuttingString(nickName, 8));
					}
					Toast.makeText(FriendCircle_FriendDetail.this, "添加用户备注成功",
							Toast.LENGTH_SHORT).show();
				}
				break;

			case 305:
				MyToast.showToast(context, "添加好友成功");
				// Reloading re-runs showUserInfo and updateFriendState, so the screen switches to
				// the friend layout once the local friend list includes this member.
				showLoadDialog("正在加载用户详情...");
				loadUserDetail(userUuid, memberId);
				break;

			case 306:
				MyToast.showToast(context, "添加好友失败");
				break;
			default:
				break;
			}
		}
	};

	private void openCardDetail(BorrowCard card) {
		Intent intent = new Intent();
		// Card types "1" and "2" open the ticket detail, with cardType 1 for "1" and 0 for "2";
		// type "5" opens the card detail. Any other type opens nothing.
		if (card.getCardType().equals("1") || card.getCardType().equals("2")) {
			intent.setClass(FriendCircle_FriendDetail.this,CardPack_TicketDetail.class);
			intent.putExtra("userCardId", card.getCardMemberId());
			intent.putExtra("ticketId", card.getCardId());
			intent.putExtra("ticketNo", card.getCardNo());
			if (card.getCardType().equals("1")) {
				intent.putExtra("cardType", 1);
			} else {
				intent.putExtra("cardType", 0);
			}
			intent.putExtra("friendcard", true);
		} else if (card.getCardType().equals("5")) {
			intent.setClass(FriendCircle_FriendDetail.this,CardPack_CardDetail.class);
			intent.putExtra("userCardId", card.getCardMemberId());
			intent.putExtra("cardId", card.getCardId());
			intent.putExtra("cardNo", card.getCardNo());
			intent.putExtra("cardType", 0);
			intent.putExtra("isLend", card.getIsLend());
			intent.putExtra("friendcard", true);
		}
		// No class was set for an unrecognised card type, so the component is null and nothing
		// starts.
		if (intent.getComponent() == null) {
			return;
		}
		// Both detail screens get type 2 plus a BorrowUserInfo built from the profile owner. It
		// holds the owner's memberId as user id, and their age, nickname, sex and middle icon URL.
		intent.putExtra("type", 2);
		BorrowUserInfo userInfo2 = new BorrowUserInfo();
		userInfo2.setUserId(userInfo.getMemberId());
		userInfo2.setAge(userInfo.getAge());
		userInfo2.setName(userInfo.getNickName());
		userInfo2.setSex(userInfo.getSex());
		userInfo2.setUrl(userInfo.getMiddleIconUrl());
		intent.putExtra("userInfo", userInfo2);
		startActivity(intent);
	}

	/**
	 * Copies the search result into an IM_Friend and sends the request from the signed-in member
	 * to this one. The result arrives on messageHandler, whose 305 and 306 cases handle it.
	 */
	private void sendFriendRequest(IMFindUserInfo user) {
		showLoadDialog("正在发送请求消息");
		IM_Friend friend = new IM_Friend();
		friend.setMemberId(user.getMemberId());
		friend.setMemberNickname(user.getMemberNickname());
		friend.setMemberHeadImgUrl(user.getMemberHeadImgUrl());
		friend.setMemberGender(user.getMemberGender());
		friend.setMemberSignature(user.getMemberSignature());
		friend.setMemberMobilePhone(user.getMemberMobilePhone());
		IMRequestHelper.sendFriendRequest(
				UserInfoManager.getUserInfo().memberId, user.getMemberId(),
				null, null, friend, messageHandler);
	}

	/**
	 * 通过关键字查找用户
	 * @param keyWord
	 * @param flag  0： 添加用户流程结束后不finish当前Activity， 1：添加用户流程结束后finish当前Activity
	 */
	private void searchUser(String keyWord ,final int flag) {
		// Looks the keyword up through IMRequestHelper; callers here always pass the profile's
		// memberId. Result 303 carries a list of which only the first entry is used.
		showLoadDialog("正在处理...");
		IMRequestHelper.findUser(null, null, keyWord, 10000, 1, new Handler() {
			public void handleMessage(Message msg) {
				dismissLoadDialog();
				switch (msg.what) {
				case 303:
					try {
						List<IMFindUserInfo> userlist = (List<IMFindUserInfo>) msg.obj;
						// An empty or wrong-typed result throws inside the try and is only
						// printed, so no prompt appears, though flag 1 still closes the screen.
						final IMFindUserInfo user = userlist.get(0);
						// 判定是否需要验证好友
						int tpye = user.getMemberPrivateSetting().getAddSetting();
						// addSetting 2 shows a refusal toast and 1 opens the add-friend request
						// screen with the user. 0 asks for confirmation and then sends the request
						// directly; any other value does nothing.
						if (tpye == 2) {
							MyToast.showToast(context, "该乐友拒绝添加任何人为好友");
						} else if (tpye == 1) {
							Intent intent = new Intent(context,FriendCircle_MyFriend_AddFriendRequest.class);
							intent.putExtra("user", user);
							startActivity(intent);
						} else if (tpye == 0) {
							ConfirmationDialog confirmationDialog = new ConfirmationDialog(context); 
							confirmationDialog.setContentText("是否添加 "+ user.getMemberNickname()+ "为好友?"); 
							confirmationDialog.setOnButtonClickListener(new ConfirmationDialog.OnButtonClickListener() {
											@Override
											public void onConfirmationClick() {
												sendFriendRequest(user);
											}
											@Override
											public void onCanelClick() {

											}
										}); 
							confirmationDialog.show(); 
							break;

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				    // With flag 1 the screen closes as soon as result 303 is handled, unless a
				    // confirmation dialog was just opened. Result 304 never
				    // closes it.
				    if (flag==1) {
						FriendCircle_FriendDetail.this.finish();
					}
					break;

				case 304:
					MyToast.showToast(context, "添加失败");
					break;
				}
				super.handleMessage(msg);
			}
		});
	}

	/**
	 * Sends a uuid and memberId request to the user-info URL. A failure posts what 1 with the
	 * error code; a success parses the data field into UserInformationEntity and posts what 0, or
	 * what 1 when parsing yields null.
	 */
	private void loadUserDetail(String userId, String memberId) {
		try {
			// An empty uuid is replaced by a fixed value before the request is built.
			if (TextUtils.isEmpty(userId)) {
				userId = "11111111111";
			}
			HttpClient2.sendRequest(ServiceUrl.getUserInfoUrl(),
					ApiRequestBuilder.buildUuidMemberRequest(userId, memberId),
					new HttpCallbacks2.ResponseCallback() {
						@Override
						public void onFailure(int error, Object response) {
							Message message = new Message();
							message.what = 1;
							message.arg1 = error;
							messageHandler.sendMessage(message);
						}

						@Override
						public void onSuccess(Object response) {
							YDHData data = (YDHData) response;
							try {
								UserInformationEntity resultUser = MyGsonUitl
										.fromJson(data.getData(),UserInformationEntity.class);
								Message message = new Message();
								if (resultUser != null) {
									message.what = 0;
									message.obj = resultUser;
								} else {
									message.what = 1;
								}
								// The screen update is posted before the local friend refresh
								// below, so the UI does not wait for the database write.
								messageHandler.sendMessage(message);

								/**
								 * 如果用户是好友，则更新本地好友信息
								 */
								IM_Friend user = UserInfoManager.getUserInfo().friendList_map
										.get(resultUser.getMemberId());
								// Only a member already in friendList_map is refreshed. Name, sex,
								// signature, icon and id come from the server, the mobile phone
								// field takes the uuid, and remark name, version and notification
								// flag are kept from the local record. Then the map and FriendDb
								// are updated and the list-update broadcast is sent.
								if (user != null) {
									IM_Friend friend = new IM_Friend();
									friend.setMemberId(resultUser
											.getMemberId());
									friend.setMemberNickname(resultUser.getNickName());
									friend.setMemberGender(resultUser.getSex());
									friend.setMemberSignature(resultUser.getSignature());
									friend.setMemberRemarkname(user.getMemberRemarkname());
									friend.setMemberHeadImgUrl(resultUser.getMiddleIconUrl());
									friend.setMemberMobilePhone(resultUser.getUuid());
									friend.setMemberVersion(user.getMemberVersion());
									friend.setIsNotifacation(user.getIsNotifacation());
									UserInfoManager.getUserInfo().friendList_map.put(resultUser.getMemberId(), friend);
									FriendDb.updateFriend(friend,FriendDb.ListKind.FriendList);
									sendBroadcast(new Intent("com.zalnetia.weile.UpdateFriendorBlackList"));
									
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The bottom bar's two buttons mean different things depending on the type updateFriendState
	 * gave it. Stranger maps left to GreetActivity and right to the add-friend search. Blacklist
	 * maps left to restore and right to a confirmation prompt.
	 */
	private void bindListeners() {
		backButton.setOnClickListener(this);
		sendLayout.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		dyInfoLayout.setOnClickListener(this);
		bottomButtonView
				.setOnButtonCilckListener(new BottomButtonView.onButtonClickListener() {
					@Override
					public void onLeftButtonCilck(BottomButtonView.BottomButtonType buttonType) {
						if (buttonType == BottomButtonView.BottomButtonType.Stranger) { // 关注好友
							// GreetActivity gets the whole profile entity, but only once a uuid is
							// known.
							if (userUuid != null) {
								// 添加好友
								Intent intent = new Intent(context,
										GreetActivity.class);
								intent.putExtra("user_entity", userInfo);
								startActivity(intent);
							}
						} else if (buttonType == BottomButtonView.BottomButtonType.blacklist) { // 移除黑名单
							restoreFromBlacklist();
						}
					}

					@Override
					public void onRightButtonCilck(BottomButtonView.BottomButtonType buttonType) {
						if (buttonType == BottomButtonView.BottomButtonType.Stranger) { // 关注
							if (!TextUtils.isEmpty(userInfo.getMemberId())) {
								/** 增加是否验证好友操作 */
								searchUser(userInfo.getMemberId(), 0);
							}
						} else if (buttonType == BottomButtonView.BottomButtonType.blacklist) { // 删除黑名单
							new UIDailogTipUitl(context, "您要删除该好友吗?", 7, null,
									userInfo.getMemberId());
						}

					}
				});
		// 卡包点击事件
		cardPackGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (userInfo.getCardList() != null) {
					StatsManager.setEvent(EventName.FriendCircle_FriendDetail_CardPack);
				}
				BorrowCard card = userInfo.getCardList().get(position);
				openCardDetail(card);
			}
		});
		
	}

	/* 移除黑名单 */
	private void restoreFromBlacklist() {
		showLoadDialog("正在还原...");
		IMRequestHelper.removeFromBlackList(UserInfoManager.getUserInfo().memberId, userInfo.getMemberId(), new Handler(){
			@Override
			public void handleMessage(Message msg) {
				dismissLoadDialog();
				switch (msg.what) {
				case 605:
					// After removal from the blacklist the add-friend flow runs with flag 1, so
					// this screen closes once the lookup answers, unless a confirmation dialog opens.
					searchUser(userInfo.getMemberId(),1);
					break;
				case 606:
					Toast.makeText(context, "还原失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			
		});
	}

	@SuppressWarnings("deprecation")
	private void showUserInfo() {
		if (!TextUtils.isEmpty(userInfo.getNickName())) {
			nickName = userInfo.getNickName();
			nicknameText.setText(nickName);
		}
		ageText.setText(userInfo.getAge() + "岁");

		// Sex 0 gets the male icon and default avatar; any other value gets the female ones. resId
		// is the placeholder shown while loading or on failure.
		int gender = userInfo.getSex();
		int resId = R.drawable.default_male;
		if (gender == 0) {
			sexImage.setImageResource(R.drawable.icon_male);
			resId = R.drawable.default_male;
		} else {
			sexImage.setImageResource(R.drawable.icon_female);
			resId = R.drawable.default_female;
		}
		// The middle icon URL wins over the plain icon. Each loaded bitmap is kept in
		// UserInfoManager as nowChatUser_headImage. With neither URL the avatar keeps whatever the
		// layout set.
		if (!TextUtils.isEmpty(userInfo.getMiddleIconUrl())) {
			ImageLoaderHelper.displayStyledImageWithListener(userInfo.getMiddleIconUrl(),avatarImage,resId, ImageLoaderHelper.DisplayStyle.CircleBitmap,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
							UserInfoManager.getUserInfo().nowChatUser_headImage = loadedImage;
							super.onLoadingComplete(imageUri, view, loadedImage);
						}
					});
		} else {
			if (!TextUtils.isEmpty(userInfo.getIcon())) {
				ImageLoaderHelper.displayStyledImageWithListener(userInfo.getIcon(),avatarImage, resId, ImageLoaderHelper.DisplayStyle.CircleBitmap, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
						UserInfoManager.getUserInfo().nowChatUser_headImage = loadedImage;
						super.onLoadingComplete(imageUri, view, loadedImage);
					}
				});
			}
		}
		avatarImage.setOnClickListener(this);

		String province = userInfo.getHomeProvince();
		String city = userInfo.getHomeCity();
		String dist = userInfo.getRegionId();
		// Missing parts are skipped. With all three present the spacing gives "P  C  D": "P " then
		// " C " then " D", so two spaces fall between names.
		String homeAddress = "";
		if (!TextUtils.isEmpty(province)) {
			homeAddress = regionHelper.getRegionName(province) + " ";
		}
		if (!TextUtils.isEmpty(city)) {
			homeAddress += " " + regionHelper.getRegionName(city) + " ";
		}
		if (!TextUtils.isEmpty(dist)) {
			homeAddress += " " + regionHelper.getRegionName(dist);
		}
		addressText.setText(homeAddress);
		if (!TextUtils.isEmpty(userInfo.getSignature())) {
			signText.setText(userInfo.getSignature());
		}

		// The remark view starts with the nickname and is replaced by the local friend record's
		// remark name when there is one.
		IM_Friend user = UserInfoManager.getFriendEntityByUid(userInfo.getMemberId());
		remarkNameText.setText(nickName);
		if (user != null) {
			remarkName = user.getMemberRemarkname();
			if (!(TextUtils.isEmpty(remarkName))) {
				remarkNameText.setText(remarkName);
			}
		}
		updateFriendState();
		// The card pack shows only for a non-empty list; null and empty both hide it.
		if ((userInfo.getCardList() != null) && (userInfo.getCardList().size() > 0)) {
			cardPackLayout.setVisibility(View.VISIBLE);
			cardPackGrid.setAdapter(new BorrowCardAdapter(
					FriendCircle_FriendDetail.this, userInfo.getCardList()));
		} else {
			cardPackLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads friend and blacklist state from UserInfoManager's local lists, not from the loaded
	 * profile. A friend gets the action button, dynamics, fans, nickname row and send row; anyone
	 * else gets the bottom bar, typed blacklist or Stranger.
	 */
	private void updateFriendState() {
		dyInfoLayout.setClickable(true);
		isFriend = UserInfoManager.judegeUserIsFriend(userInfo.getMemberId());
		isBlackFriend = UserInfoManager.judegeUserIsBlackFriend(userInfo
				.getMemberId());
		if (isFriend) {
			rightButton.setVisibility(View.VISIBLE);
			dyInfoLayout.setVisibility(View.VISIBLE);
			bottomButtonView.setVisibility(View.GONE);
			fansLayout.setVisibility(View.VISIBLE);
			nickNameLayout.setVisibility(View.VISIBLE);
			sendLayout.setVisibility(View.VISIBLE);
			// Replaces the listener set in bindListeners. It opens chat with the remark or
			// nickname as name, and the middle icon URL or, when that is empty, the plain icon.
			sendLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (userInfo != null) {
						StatsManager.setEvent(EventName.FriendCircle_FriendDetail_chat);
						Intent intent = new Intent(FriendCircle_FriendDetail.this,IMChatActivity.class);
						if (!TextUtils.isEmpty((remarkName))) {
							intent.putExtra("user_name", remarkName);
						} else {
							intent.putExtra("user_name", nickName);
						}
						if (!TextUtils.isEmpty(userInfo.getMiddleIconUrl())) {
							intent.putExtra("user_headurl",userInfo.getMiddleIconUrl());
							} else {
							intent.putExtra("user_headurl", userInfo.getIcon());
							}
						intent.putExtra("user_id", userInfo.getMemberId());
						intent.putExtra("user_sex", userInfo.getSex());
						startActivity(intent);
					}

				}
			});
			// With one count 3 the text is "直接粉丝 3 人", length 8, so the colour bounds are 4 and 7,
			// around the count after the four-character label. Relevance is total minus direct:
			// total 10 and direct 3 show 7.
			fansDirectText.setText("直接粉丝 " + userInfo.getOneCount() + " 人");
			StringUtils.setTextColor(fansDirectText, 4,
					fansDirectText.getText().toString().length() - 1,
					getResources().getColor(R.color.title));
			fansRelevanceText.setText("关联粉丝 "+ (userInfo.getTotalCount() - userInfo.getOneCount())+ " 人");
			StringUtils.setTextColor(fansRelevanceText, 4,
					fansRelevanceText.getText().toString().length() - 1,
					getResources().getColor(R.color.title));
		} else {
			// The blacklist and stranger layouts differ only in the bottom bar's button type.
			if (isBlackFriend) { // 黑名单
				bottomButtonView.setButtonType(BottomButtonView.BottomButtonType.blacklist);
				bottomButtonView.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.GONE);
				dyInfoLayout.setVisibility(View.GONE);
				sendLayout.setVisibility(View.GONE);
				fansLayout.setVisibility(View.GONE);
				nickNameLayout.setVisibility(View.GONE);
			} else {
				bottomButtonView.setButtonType(BottomButtonView.BottomButtonType.Stranger);
				bottomButtonView.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.GONE);
				dyInfoLayout.setVisibility(View.GONE);
				sendLayout.setVisibility(View.GONE);
				fansLayout.setVisibility(View.GONE);
				nickNameLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Unlike showUserInfo, this prefers the plain icon over the middle icon URL. With either URL
	 * it passes image_type "image_query". With neither it passes the default drawable's resource
	 * id as a decimal string and "image_default".
	 */
	private void showAvatarBrowser() {
		List<String> imageList = new ArrayList<String>();
		boolean isDefault = true;
		if (!TextUtils.isEmpty(userInfo.getIcon())) {
			isDefault = true;
			imageList.add(userInfo.getIcon());
		} else if (!TextUtils.isEmpty(userInfo.getMiddleIconUrl())) {
			isDefault = true;
			imageList.add(userInfo.getMiddleIconUrl());
		} else {
			isDefault = false;
			if (userInfo.getSex() == 0) {
				imageList.add("" + R.drawable.default_male);
			} else {
				imageList.add("" + R.drawable.default_female);
			}
		}
		Intent intent = new Intent(context, ImageBrowserActivity.class);
		intent.putExtra("images", (ArrayList<String>) imageList);
		intent.putExtra("position", 0);
		if (isDefault) {
			intent.putExtra("image_type", "image_query");
		} else {
			intent.putExtra("image_type", "image_default");
		}
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode != RESULT_CANCELED) {
			final String editNickName = data.getStringExtra("editNickName");
			showLoadDialog("正在修改...");
			IMRequestHelper.addRemark(UserInfoManager.getUserInfo().memberId,userInfo.getMemberId(),editNickName,new Handler() {
				public void handleMessage(Message msg) {
					    dismissLoadDialog();
						switch (msg.what) {
						case 501:
							/*修改用户备注后，更新本地好友信息*/
							IM_Friend user = UserInfoManager.getFriendEntityByUid(userInfo.getMemberId());
							// The local friend record, the database and the remark text on this
							// screen are updated here.
							user.setMemberRemarkname(editNickName);
							remarkName = editNickName;
							// An empty new remark shows the nickname instead.
							remarkNameText.setText(TextUtils.isEmpty(remarkName) ? nickName : remarkName);
							FriendDb.updateFriend(user, FriendDb.ListKind.FriendList);
							Toast.makeText(context, "添加备注成功", Toast.LENGTH_SHORT).show(); 
							context.sendBroadcast(new Intent("com.zalnetia.weile.UpdateFriendorBlackList"));
							break;
						case 502:
							Toast.makeText(context, "添加备注失败", Toast.LENGTH_SHORT).show(); 
							break;
						}
					super.handleMessage(msg);
				}
			});
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.right_btn:
			// The three items' order must match FriendActionSheet's positions 0, 1 and 2;
			// selectedPosition -1 is passed so no row starts selected.
			FriendActionSheet actionSheet = new FriendActionSheet();
			ActionSheetAdapter sheetAdapter = new ActionSheetAdapter(ctx,
					"修改备注", "加入黑名单", "删除好友");
			sheetAdapter.itemCount = 3;
			sheetAdapter.selectedPosition = -1;
			actionSheet.showSheet(this, "取消", sheetAdapter);
			break;
		case R.id.rl_dy_info: // 动态
			// Both the uuid and the profile must be loaded before the dynamics screen opens, which
			// gets the remark or nickname as user_name.
			if ((userUuid != null) && (userInfo != null)) {
				StatsManager.setEvent(EventName.FriendCircle_FriendDetail_UserTrend);
				Intent intent = new Intent(FriendCircle_FriendDetail.this,FriendCircle_Find_Trend_UserTrend.class);
				intent.putExtra("memberid",userInfo.getMemberId());
				intent.putExtra("avatar", userInfo.getMiddleIconUrl());
				if (!TextUtils.isEmpty(remarkName)) {
					intent.putExtra("user_name", remarkName);
				} else {
					intent.putExtra("user_name", nickName);
				}
				startActivity(intent);
			}
			break;
		case R.id.iv_avatar:
			if (userInfo != null) {
				showAvatarBrowser();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friend_detail);
		// 获取Intent传来的好友的memberId
		userUuid = getIntent().getStringExtra("userDomain_id");
		memberId = getIntent().getStringExtra("memberId");
		context = this;
		initViews();
		bindListeners();
		// Without a network the detail is never requested, and the loading view is closed to its
		// no-network state.
		if (TelephoneUtil.isNetworkAvailable(this)) {
			isAddFriendInfo = getIntent().getBooleanExtra("addFriendInfo",false);
			loadUserDetail(userUuid, memberId);
		} else {
			Toast.makeText(this, "网络未连接，请重试！", Toast.LENGTH_SHORT).show();
			loadDataView.closed(LoadDataView.LoadResponse.NoNetWork);
		}
	}

	/**
	 * Positions follow the adapter built in onClick. Item 0 starts the remark editor with request
	 * code 1 for onActivityResult. Item 1 picks its prompt from isBlackFriend, and item 2 prompts
	 * for deletion, each passing the profile's memberId.
	 */
	class FriendActionSheet extends ActionListSheet {
		@Override
		public void listOnItemClick(int position) {
			switch (position) {
			case 0: // 设置备注名
				Intent intent = new Intent();
				intent.putExtra("windowType", 1);
				intent.putExtra("initName", remarkName);
				intent.setClass(context, EditUserNickName.class);
				((FriendCircle_FriendDetail) context).startActivityForResult(intent, 1);
				break;
			case 1: // 黑名单
				if (isBlackFriend) {
					new UIDailogTipUitl(context, "您要把该好友移出黑名单吗?", 7, null,
							userInfo.getMemberId());
				} else {
					new UIDailogTipUitl(context, "您确认要将好友加入黑名单吗?", 6,
							null, userInfo.getMemberId());
				}
				break;
			case 2: // 删除
				new UIDailogTipUitl(context, "您确认要删除该好友吗?", 5, null,
						userInfo.getMemberId());
				break;
			}
		}
	}
}
