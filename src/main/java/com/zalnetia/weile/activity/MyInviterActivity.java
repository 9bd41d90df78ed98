/*
 * Shows the profile of the member named by the "MemberId" extra, or else by UserInfoManager's
 * recommandMemberId, and offers messaging, dialling, trends and friend actions. onCreate wires the
 * views with every action disabled, then requestInfo fetches the profile. Its callback stores the
 * entity and posts message 0 or 1, and the handler either runs fillData or shows the failure view.
 * fillData fills the texts and head image, sets memberId and userJid from the returned member
 * number, and calls updateFriendState, which picks friend or stranger actions and enables clicks.
 * The more popup dims the window until onDismiss restores it, and a renamed remark returns through
 * onActivityResult as message 2.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.jivesoftware.smack.RosterEntry;

import com.zalnetia.weile.R;
import com.zalnetia.weile.db.RegionNameResolver;
import com.zalnetia.weile.net.ApiUrls;
import com.zalnetia.weile.net.DisplayMode;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.HttpListener;
import com.zalnetia.weile.net.ImageLoader;
import com.zalnetia.weile.net.ImageLoadingListener;
import com.zalnetia.weile.net.JsonBuilder;
import com.zalnetia.weile.entity.FriendEntity;
import com.zalnetia.weile.entity.UserInviterInformationEntity;
import com.zalnetia.weile.utils.BitmapUtils;
import com.zalnetia.weile.utils.ImageZoomState;
import com.zalnetia.weile.utils.SimpleImageZoomListener;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UIDailogTipUitl;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.XmppConnectionManager;
import com.zalnetia.weile.view.ImageZoomView;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoadDataView.LoadResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInviterActivity extends BaseActivity implements OnClickListener, OnDismissListener {
	TextView nameText;
	RelativeLayout trendsLayout;
	Context context;
	/**
	 * Set only after a successful rename in onActivityResult, and shown by message 2.
	 */
	String remarkName;
	Button messageButton, inviteButton;
	PopupWindow popupWindow;
	/**
	 * Null until the first reply arrives; fillData and the click handlers read it.
	 */
	UserInviterInformationEntity inviterInfo;
	/**
	 * Unset until fillData copies the member number into it; the JIDs, chat extras and tel: URI
	 * are all built from it.
	 */
	String memberId;
	ImageButton moreButton;
	private ImageButton backButton;
	private TextView directFanCountText, indirectFanCountText, signatureText, areaText, memberNoText;
	private ImageView headImage;
	private RelativeLayout phoneLayout;
	private FrameLayout maskLayout;
	private RegionNameResolver regionNameResolver;
	/**
	 * Read by the popup label and the blacklist action; refreshed in updateFriendState.
	 */
	private boolean isBlack = false;
	LoadDataView loadDataView;
	private ImageZoomView imageZoomView;
	private ImageZoomState zoomState;
	private SimpleImageZoomListener zoomListener;

	/**
	 * These match the literal cases 0, 1 and 2 in the handler and the codes that requestInfo and
	 * onActivityResult send.
	 */
	final private int msgLoadSuccess = 0;
	final private int msgLoadFail = 1;
	final private int msgRemarkChanged = 2;
	/**
	 * memberId plus the XMPP server realm name; passed to the confirmation dialogs for the
	 * blacklist and delete actions.
	 */
	private String userJid;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Success: hides the loading state and fills the profile from inviterInfo.
				loadDataView.closed();
				fillData();
				break;
			case 1:
				// Failure: the view is shown again in its fail state, both for a bad state code
				// and for a network error.
				loadDataView.show();
				loadDataView.closed(LoadResponse.Fail);
				break;
			case 2:
				// Updates both the visible name and the stored nickname for the member's JID.
				if (remarkName != null) {
					nameText.setText(remarkName);
					UserInfoManager.changeNickName(context, memberId + XmppConnectionManager.getServerRealmName(),
							remarkName);
				}
				break;
			}
		}

	};
	/**
	 * Set by fillData only when the profile has a non-empty name; otherwise it stays null, and the
	 * stranger actions omit the nickname extra.
	 */
	String userName;

	private void requestInfo(String memberNo) {
		try {
			HttpClient.request(ApiUrls.inviterInfoUrl(), JsonBuilder.inviterInfoParams(memberNo),
					new HttpListener() {

						@Override
						public void onSuccess(JSONObject jRet) {
							// A fresh entity is built for each reply; only a state of 1 counts as
							// a loaded profile, and anything else shows the failure view.
							inviterInfo = new UserInviterInformationEntity();
							inviterInfo.setJsonData(jRet);
							if (inviterInfo != null && inviterInfo.getState() == 1) {
								handler.sendEmptyMessage(0);
							} else {
								handler.sendEmptyMessage(1);
							}
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							handler.sendEmptyMessage(1);
						}
					});
		} catch (JSONException e) {
			// If building the parameters fails, no request is sent and no handler message follows.
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs only for request code 1, a non-cancelled result and a live XMPP connection;
		// otherwise the result is ignored.
		if (requestCode == 1 && resultCode != RESULT_CANCELED && XmppConnectionManager.getInstance().isConnect()) {
			String editNickName = data.getStringExtra("editNickName");
			// A memberId of five characters or fewer, or a null one before the profile loads,
			// takes the failure toast.
			if (memberId != null && memberId.length() > 5) {
				String userJID = memberId + XmppConnectionManager.getServerRealmName();
				RosterEntry entry = XmppConnectionManager.getInstance().getConnection().getRoster().getEntry(userJID);
				// With no new name or no roster entry, nothing happens; otherwise the roster entry
				// is renamed before the cached friend record is looked up, and if that record is
				// absent only the toast runs and the on-screen name stays.
				if (editNickName != null && entry != null) {
					entry.setName(editNickName);
					FriendEntity entity = UserInfoManager.getFriendEntityByUid(userJID);
					if (entity != null) {
						entity.setUser_remark_name(editNickName);
						remarkName = editNickName;
						handler.sendEmptyMessage(2);
					} else {
						Toast.makeText(context, "添加备注失败", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(context, "添加备注失败", Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.imageButton_back);
		moreButton = (ImageButton) findViewById(R.id.imageButton_more);
		nameText = (TextView) findViewById(R.id.textView_user_nickName);
		directFanCountText = (TextView) findViewById(R.id.textView_user_directfan_count);
		indirectFanCountText = (TextView) findViewById(R.id.textView_user_indirectfan_count);
		signatureText = (TextView) findViewById(R.id.textView_user_detailInfo);
		areaText = (TextView) findViewById(R.id.textView_user_area);
		memberNoText = (TextView) findViewById(R.id.textView_user_number);
		headImage = (ImageView) findViewById(R.id.imageView_headIcon);
		messageButton = (Button) findViewById(R.id.button_message);
		inviteButton = (Button) findViewById(R.id.button_invite);
		phoneLayout = (RelativeLayout) findViewById(R.id.relativelayout_sv_phone);
		trendsLayout = (RelativeLayout) findViewById(R.id.relativelayout_sv_userTrends);
		regionNameResolver = new RegionNameResolver(this);
		loadDataView = (LoadDataView) findViewById(R.id.loadDataView_user);
		loadDataView.setLoadSucessView(findViewById(R.id.linearLayout_user_content));
		loadDataView.show();
		maskLayout = (FrameLayout) findViewById(R.id.frameLayout_mask);
		maskLayout.setVisibility(View.GONE);
		zoomState = new ImageZoomState();
		zoomListener = new SimpleImageZoomListener();
		zoomListener.setZoomState(zoomState);
		imageZoomView = (ImageZoomView) findViewById(R.id.zoom);
	}

	private void bindListeners() {
		// Every action starts unclickable and the more button hidden, so nothing fires before the
		// profile loads; updateFriendState turns them on.
		moreButton.setVisibility(View.GONE);
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		trendsLayout.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so these calls must come after the listener
		// registrations above to leave the actions disabled.
		messageButton.setClickable(false);
		inviteButton.setClickable(false);
		moreButton.setClickable(false);
		phoneLayout.setClickable(false);
		trendsLayout.setClickable(false);
	}

	private void updateFriendState() {
		// Both checks use the member's JID, built from memberId and the server realm name.
		boolean isFriend = UserInfoManager.judegeUserIsFriend(memberId + XmppConnectionManager.getServerRealmName());
		isBlack = UserInfoManager.judegeUserIsBlackFriend(memberId + XmppConnectionManager.getServerRealmName());
		// Friends get chat and the more menu, with chat hidden when the member is blacklisted;
		// others get the greeting and invite actions and no more menu.
		if (isFriend) {
			if (isBlack) {
				messageButton.setVisibility(View.GONE);
			} else {
				messageButton.setVisibility(View.VISIBLE);
			}
			messageButton.setClickable(true);
			messageButton.setText("发消息");
			messageButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the chat keyed by the member's JID.
					Intent intent = new Intent(MyInviterActivity.this, ChatActivity.class);
					intent.putExtra("user_id", memberId + XmppConnectionManager.getServerRealmName());
					intent.putExtra("user_name", userName);
					startActivity(intent);
				}

			});
			moreButton.setClickable(true);
			moreButton.setVisibility(View.VISIBLE);
			inviteButton.setVisibility(View.GONE);
		} else {
			messageButton.setClickable(true);
			inviteButton.setClickable(true);
			messageButton.setText("打招呼");
			moreButton.setVisibility(View.GONE);
			messageButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Greeting and invite open the same screen and differ only in FriendUserType,
					// 1 here and 2 below; the nickname is added only when known.
					Intent intent = new Intent(MyInviterActivity.this, MessageVersionA.class);
					intent.putExtra("MemberId", memberId);
					intent.putExtra("FriendUserType", 1);
					if (userName != null) {
						intent.putExtra("UserNickName", userName);
					}

					startActivity(intent);
				}

			});
			inviteButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyInviterActivity.this, MessageVersionA.class);
					intent.putExtra("MemberId", memberId);
					intent.putExtra("FriendUserType", 2);
					if (userName != null) {
						intent.putExtra("UserNickName", userName);
					}

					startActivity(intent);
				}
			});
		}
		// Enabled in both branches after the listeners are set; this also makes the invite button
		// clickable while it is hidden for friends.
		messageButton.setClickable(true);
		inviteButton.setClickable(true);
		phoneLayout.setClickable(true);
		trendsLayout.setClickable(true);
	}

	private void showMorePopup() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Dims the whole activity to half opacity while the popup is open; onDismiss, registered
		// below, sets it back to 1.
		lp.alpha = 0.5f;
		window.setAttributes(lp);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.activity_reward_more, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView textView = (TextView) view.findViewById(R.id.textView_blacklist);
		// The label follows isBlack as last read by updateFriendState.
		if (isBlack) {
			textView.setText("移出黑名单");
		} else {
			textView.setText("黑名单");
		}
		// 设置弹窗的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 触摸弹窗外面 关闭弹窗
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(this);
		// 设置动画
		popupWindow.setAnimationStyle(R.style.reward_dialog_anim);
		// 设置显示的位置
		popupWindow.showAtLocation(moreButton, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
		Button operation1Btn = (Button) view.findViewById(R.id.textView_operation1);
		Button operation2Btn = (Button) view.findViewById(R.id.textView_operation2);
		Button operation3Btn = (Button) view.findViewById(R.id.textView_operation3);
		Button cancelBtn = (Button) view.findViewById(R.id.textView_cancel);
		operation1Btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		// Blacklist and delete go through onClick, which dismisses the popup before asking for
		// confirmation.
		operation2Btn.setOnClickListener(this);
		operation3Btn.setOnClickListener(this);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
	}

	private void openHeadImage() {
		ArrayList<String> list = new ArrayList<String>();
		boolean isHead = false;
		// A real head image is passed as a URL with type "image_query"; otherwise the default
		// drawable's resource id is passed as a string with type "image_default", where a sex of 0
		// picks the woman default and any other value the man one.
		if (!TextUtils.isEmpty(inviterInfo.getUser_image())) {
			list.add(inviterInfo.getUser_image());
			isHead = true;
		} else if (inviterInfo.getUser_sex() == 0) {
			list.add(R.drawable.defaulthead_woman + "");
			isHead = false;
		} else {
			list.add(R.drawable.defaulthead_man_big + "");
			isHead = false;
		}
		Intent intent = new Intent(context, ImageBrowserActivity.class);
		intent.putExtra("images", list);
		intent.putExtra("position", 0);
		if (isHead) {
			intent.putExtra("image_type", "image_query");
		} else {
			intent.putExtra("image_type", "image_default");
		}
		startActivity(intent);

	}

	public void fillData() {
		String user_name = inviterInfo.getUser_name();
		String memberNo = inviterInfo.getMemberNo();
		String imageUrl = inviterInfo.getUser_image();
		String smallImageUrl = inviterInfo.getMiddleIconUrl();
		if (!TextUtils.isEmpty(user_name)) {
			userName = user_name;
			// A name is shortened with CuttingString at 8; with no name, the member number is
			// shown through hideUid.
			nameText.setText(StringUtils.CuttingString(userName, 8));
		} else {
			nameText.setText(StringUtils.hideUid(memberNo));
		}
		// When a full image exists, the middle-size icon is preferred, and the full URL is loaded
		// only when no icon URL is given; either way a loaded bitmap is scaled to 500 by 500, and
		// a failure falls back to the default head.
		if (!TextUtils.isEmpty(imageUrl)) {
			if (!TextUtils.isEmpty(smallImageUrl)) {
				ImageLoader.displayImage(smallImageUrl, headImage, R.drawable.defaulthead, DisplayMode.RoundBitmap,
						new ImageLoadingListener() {

							@Override
							public void onLoadingComplete(Bitmap loadedBitmap) {
								if (loadedBitmap != null) {
									headImage.setImageDrawable(new BitmapDrawable(
											BitmapUtils.scaleBitmap(loadedBitmap, 500, 500, false)));

									// The icon branch and the no-image branch store a bitmap in
									// nowChatUser_headImage; the full-URL branch does not.
									UserInfoManager.getUserInfo().nowChatUser_headImage = loadedBitmap;
								} else {
									headImage.setImageResource(R.drawable.defaulthead);
								}
							}

							@Override
							public void onLoadingBegin() {

							}

							@Override
							public void onLoadingFail() {
								headImage.setImageResource(R.drawable.defaulthead);
							}
						});
			} else {
				ImageLoader.displayImage(imageUrl, headImage, R.drawable.defaulthead, DisplayMode.RoundBitmap,
						new ImageLoadingListener() {

							@Override
							public void onLoadingComplete(Bitmap loadedBitmap) {
								if (loadedBitmap != null) {
									headImage.setImageBitmap(BitmapUtils.scaleBitmap(loadedBitmap, 500, 500, false));
								} else {
									headImage.setImageResource(R.drawable.defaulthead);
								}
							}

							@Override
							public void onLoadingBegin() {
							}

							@Override
							public void onLoadingFail() {
								headImage.setImageResource(R.drawable.defaulthead);
							}
						});
			}

		} else {
			// With no image at all, the woman default is shown whatever the sex, and its decoded
			// bitmap is stored as nowChatUser_headImage.
			headImage.setImageResource(R.drawable.defaulthead_woman);
			UserInfoManager.getUserInfo().nowChatUser_headImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.defaulthead_woman);
		}

		// The head tap is wired only after data arrives, so openHeadImage runs with inviterInfo
		// set.
		headImage.setOnClickListener(this);

		// The area appears only when all three IDs are present; each is mapped to its name by the
		// resolver and joined with single spaces.
		if (inviterInfo.getProvinceID() != null && inviterInfo.getCityID() != null
				&& inviterInfo.getRegionID() != null) {
			String area = regionNameResolver.getRegionName(inviterInfo.getProvinceID()) + " "
					+ regionNameResolver.getRegionName(inviterInfo.getCityID()) + " "
					+ regionNameResolver.getRegionName(inviterInfo.getRegionID());
			areaText.setText(area);
		}
		if (inviterInfo.getUser_signature() != null && inviterInfo.getUser_signature().length() > 0) {
			signatureText.setText(inviterInfo.getUser_signature());
		}
		// Without a member number, memberId and userJid stay unset and the actions stay disabled.
		if (inviterInfo.getMemberNo() != null) {
			memberNoText.setText(inviterInfo.getMemberNo());
			memberId = inviterInfo.getMemberNo();
			userJid = memberId + XmppConnectionManager.getServerRealmName();
			updateFriendState();
		}
		if (inviterInfo.getDirectFanCount() != null) {
			directFanCountText.setText(inviterInfo.getDirectFanCount() + "");
		}
		if (inviterInfo.getInDrectFanCount() != null) {
			indirectFanCountText.setText(inviterInfo.getInDrectFanCount() + "");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton_back:
			finish();
			break;
		case R.id.imageButton_more:
			showMorePopup();
			break;
		case R.id.imageView_headIcon:
			if (inviterInfo != null) {
				openHeadImage();
			}
			break;
		case R.id.textView_operation2:
			popupWindow.dismiss();
			// The prompt text and dialog code follow isBlack; the dialog gets userJid as its
			// target.
			if (isBlack) {
				new UIDailogTipUitl(context, "您要把该好友移出黑名单吗?", 7, null, userJid);
			} else {
				new UIDailogTipUitl(context, "您要把该好友加入黑名单吗?", 6, null, userJid);
			}
			break;
		case R.id.relativelayout_sv_phone:
			// Dials the member number itself; ACTION_DIAL opens the dialler without placing the
			// call.
			Uri uri = Uri.parse("tel:" + memberId);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			break;
		case R.id.textView_operation3:
			popupWindow.dismiss();
			new UIDailogTipUitl(context, "您要删除该好友吗?", 5, null, userJid);
			break;
		case R.id.relativelayout_sv_userTrends: {
			if (memberId != null && inviterInfo != null) {
				Intent trendsIntent = new Intent(this, SingleUserTrendsActivity.class);
				trendsIntent.putExtra("userDomain_id", memberId + XmppConnectionManager.getServerRealmName());
				// Falls back to the middle icon URL when no small icon URL exists.
				if (inviterInfo != null && inviterInfo.getSmallIconUrl() != null) {
					trendsIntent.putExtra("user_headimage", inviterInfo.getSmallIconUrl());
				} else {
					trendsIntent.putExtra("user_headimage", inviterInfo.getMiddleIconUrl());
				}
				trendsIntent.putExtra("user_name", inviterInfo.getUser_name());
				startActivity(trendsIntent);
			}

		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_user_information_staticview);
		context = this;
		initViews();
		bindListeners();
		// An explicit "MemberId" extra wins; otherwise the member id stored in the user info is
		// requested.
		String outMemberNo = getIntent().getStringExtra("MemberId");
		if (outMemberNo != null) {
			requestInfo(outMemberNo);
		} else {
			requestInfo(UserInfoManager.getUserInfo().recommandMemberId);
		}
	}

	@Override
	public void onDismiss() {
		// Restores full opacity after any popup dismissal, including outside touches and the
		// cancel button.
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1f;
		window.setAttributes(lp);
	}
}
