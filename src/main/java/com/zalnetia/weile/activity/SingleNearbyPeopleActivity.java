/*
 * Shows one user's profile (name or remark, avatar, sex icon, distance, home region, signature)
 * and lets the viewer chat, greet, set a remark, blacklist or delete that user. showUserInfo fills
 * the views from userInfo and then calls updateFriendButtons, which picks the buttons from the
 * friend and blacklist state looked up by JID. The more menu routes blacklist and delete taps back
 * into onClick, which opens confirmation dialogs. The remark editor's result is applied in
 * onActivityResult. The Handler lets other code switch the load view or refresh the buttons by
 * message code.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.cache.CacheEntry;
import com.zalnetia.weile.cache.CacheKey;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.db.RegionNameResolver;
import com.zalnetia.weile.entity.FriendEntity;
import com.zalnetia.weile.entity.UserInfo;
import com.zalnetia.weile.entity.UserInformationEntity;
import com.zalnetia.weile.entity.IM_Friend;
import com.zalnetia.weile.net.DisplayMode;
import com.zalnetia.weile.net.ImageLoader;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.system.DiffUtil;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UIDailogTipUitl;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.UtilDef;
import com.zalnetia.weile.utils.XmppConnectionManager;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;

import org.json.JSONException;

import org.jivesoftware.smack.RosterEntry;

/**
 * 显示单个用户的资料及好友操作
 */
public class SingleNearbyPeopleActivity extends BaseActivity implements OnClickListener,OnDismissListener {
	/** 上下文 */
	Context context;
	/** 加载数据视图 */
	LoadDataView loadDataView;
	/** 弹出窗口 */
	PopupWindow popupWindow;

	TextView nameText;
	private ImageView avatarImage;
	private TextView distanceText;
	private ImageView sexIcon;
	private TextView locationText;
	private TextView signatureText;
	private Button messageButton;
	private ImageButton moreButton;
	private Button greetButton;
	
	String userName;
	
	/** 用户ID */
	String userId;

	/** 显示名 */
	String displayName;
	
	/** 用于显示用户信息 */
	UserInformationEntity userInfo;
	/** 好友备注名 */
	String remarkName;
	/** 距离 */
	private String distance;
	/**
	 * Only ever set in showUserInfo from the friend lookup by userId; updateFriendButtons decides
	 * by JID and does not read it.
	 */
	boolean pendingFlag;
	/** 是否是好友 */
	boolean isFriend;
	/** 是否在黑名单中 */
	boolean isBlacklisted=false;
	/** 行政区划管理工具 */
	private RegionNameResolver regionNames;
	/**
	 * Message codes for the Handler: 0 marks loading failed, 1 marks loading finished, 2 refreshes
	 * the friend buttons; other codes fall through to default and do nothing.
	 */
	private final int stateZero = 0;
	private final int stateOne = 1;
	private final int stateTwo = 2;
	private final int stateThree = 3;
	private final int stateFour = 4;
	private final int stateFive = 5;

	/**
	 * 用户基本信息显示Handle
	 */
	private Handler handler = new Handler() {
		// The values match stateZero to stateTwo. The case labels compile only because the
		// constants are final with constant initializers.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case stateZero :
					loadDataView.updateDataViewStatus(LoadDataView.FAILED_LOAD_DATA);
					break;
				case stateOne:
					loadDataView.updateDataViewStatus(LoadDataView.FINISHED_LOAD_DATA);
					break;
				case stateTwo:
					updateFriendButtons();
					break;
			default:
				break;
			}
		}
	};
	/**
	 * 切换黑名单
	 */
	private boolean toggleBlacklist(boolean black) {
		// When black is true the entry moves from blackList_map to friendList_map; when false it
		// goes into the "block" roster group and moves the other way. Both maps are then saved,
		// and the roster call's result is returned even if saving fails. Without a connection it
		// returns false and neither map changes.
		IM_Friend entity;
		boolean result=false;
		if (XmppConnectionManager.getInstance().isConnect()) {
			if (black) {
				result = XmppConnectionManager.removeUserGroup(XmppConnectionManager.getInstance().getConnection().getRoster(), userId, "", null);
				entity = UserInfoManager.getUserInfo().blackList_map.get(userId);
				UserInfoManager.getUserInfo().friendList_map.put(userId, entity);
				UserInfoManager.getUserInfo().blackList_map.remove(userId);
			} else {
				result = XmppConnectionManager.addUserGroup(XmppConnectionManager.getInstance().getConnection().getRoster(), userId, "", "block");
				entity = UserInfoManager.getUserInfo().friendList_map.get(userId);
				UserInfoManager.getUserInfo().blackList_map.put(userId, entity);
				UserInfoManager.getUserInfo().friendList_map.remove(userId);
			}
			try {
				saveFriendLists();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
		return false;
	}
	/**
	 * 显示用户基本信息(昵称、头像、性别、地区、距离和个性签名等)
	 */
	final void showUserInfo() {
		// 取得头像url以及性别
		int sex = userInfo.getSex();

		// The middle-size icon is preferred for the avatar, with icon as the fallback; if both are
		// empty no load is started.
		String middleIconUrl = userInfo.getMiddleIconUrl();
		String icon = userInfo.getIcon();
		// 取得地区
		String province = userInfo.getHomeProvince();
		String city = userInfo.getHomeCity();
		String region = userInfo.getRegionId();
		
		// 个性签名
		String signature = userInfo.getSignature();

		// An empty nickname falls back to the masked user name, so displayName is never taken from
		// an empty nickname.
		String nickName=userInfo.getNickName();
		if (!TextUtils.isEmpty(nickName)) {
			displayName =nickName;
		} else {
			displayName = StringUtils.hideUid(userName);
		}
		// 取得性别
		int defaultIcon;
		nameText.setText(StringUtils.CuttingString(displayName,8));
		// Only sex 1 counts as male; 0 and any other value get the female icon and the female
		// default avatar.
		if (sex == 1) {
			sexIcon.setBackgroundResource(R.drawable.icon_male);
			defaultIcon = R.drawable.man;
		} else {
			sexIcon.setBackgroundResource(R.drawable.icon_female);
			defaultIcon = R.drawable.women;
		}
		if (!TextUtils.isEmpty(middleIconUrl)) {
			ImageLoader.loadImage(middleIconUrl, avatarImage,defaultIcon,DisplayMode.RoundBitmap, new ImageLoader.ImageCallback() {
				public void onComplete(Bitmap bitmap, String url) {
					avatarImage.setImageBitmap(bitmap);
				}
			});
		} else {
			if (!TextUtils.isEmpty(icon)) {
				ImageLoader.loadImage(icon, avatarImage,defaultIcon,DisplayMode.RoundBitmap, new ImageLoader.ImageCallback() {
					public void onComplete(Bitmap bitmap, String url) {
						avatarImage.setImageBitmap(bitmap);
					}
				});
			} 
		}
		avatarImage.setOnClickListener(this);
		//-1表示没有地址
		if ("-1".equals(distance)) {
			distanceText.setText("");
		} else {
			// 差分距离
			distanceText.setText(DiffUtil.distanceDiff(distance));
		}
		
		// A location is shown only when province, city and region are all present; each id is
		// turned into a name, e.g. three ids become "name name name" joined by spaces.
		if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(region)) {
			province = regionNames.getRegionName(province);
			city = regionNames.getRegionName(city);
			region = regionNames.getRegionName(region);
			String location = province + ' ' + city + ' ' + region;
			locationText.setText(location);
		} else {
			locationText.setText("");
		}
		if (!TextUtils.isEmpty(signature)) {
			signatureText.setText(signature);
		} else {
			signatureText.setText("");
		}

		// 判断是否已成为好友
	    FriendEntity friendEntity=UserInfoManager.getFriendEntityByUid(userId);
		// Friend status here comes from the cached friend entity for userId; a non-empty remark
		// name replaces the plain display name in the title.
		if(friendEntity!=null){
			isFriend=true;
			
			remarkName=friendEntity.getUser_remark_name();

			if(!TextUtils.isEmpty(remarkName)){
				nameText.setText(StringUtils.CuttingString(displayName, remarkName));
			}
		}else{
			
			isFriend=false;
		}
		updateFriendButtons();
	}
	/**
	 * 更新好友按钮
	 */
	private void updateFriendButtons() {
		// Both checks build the JID from userName plus the server realm name, not from userId.
		boolean isFriendFlag=UserInfoManager.judegeUserIsFriend(userName+XmppConnectionManager.getServerRealmName());
		
		isBlacklisted=UserInfoManager.judegeUserIsBlackFriend(userName+XmppConnectionManager.getServerRealmName());
		
		// Friends get "send message" (hidden while blacklisted) and the more menu, and the greet
		// button is hidden. Non-friends get "greet" text and no more menu, and the greet button's
		// visibility is left as it was. Each call installs new listeners, replacing the old ones.
		if (isFriendFlag) {
			if (isBlacklisted) {
				messageButton.setVisibility(View.GONE);
				
			} else {
				messageButton.setVisibility(View.VISIBLE);

			}
			messageButton.setText("发消息");
			
			messageButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					SingleNearbyPeopleActivity.this.openChat(UserInfo.fromJID(userName+XmppConnectionManager.getServerRealmName()), displayName,
							userInfo.getIcon(),true);
				}
			});

			moreButton.setVisibility(View.VISIBLE);
			moreButton.setOnClickListener(new OnClickListener() {

				
				@Override
				public void onClick(View view) {
					showPopupMenu();
				}
			});
			
			greetButton.setVisibility(View.GONE);
		} else {
			
			messageButton.setText("打招呼");
			moreButton.setVisibility(View.GONE);
			
			messageButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					SingleNearbyPeopleActivity.this.openChat(UserInfo.fromJID(userName+XmppConnectionManager.getServerRealmName()), displayName,
							userInfo.getIcon(),true);
				}
			});
			
			
			greetButton.setOnClickListener(new OnClickListener() {
				
				
				@Override
				public void onClick(View view) {
					// Shows the greet confirmation dialog, passing userName as its target.
					new UIDailogTipUitl(SingleNearbyPeopleActivity.this,UtilDef.TOAST_SEND_GREET,UIDailogTipUitl.TYPE_SEND_GREET,null,userName);
				}
			});
		}
	}

	/**
	 * 显示弹出菜单
	 */
	final void showPopupMenu() {
		Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Dims the activity to half opacity while the menu is open; onDismiss sets it back to 1.
        params.alpha=0.5f;
        window.setAttributes(params);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_relationship_menu, null);
		
		// A new PopupWindow is made on each call and stored in the field, so onClick dismisses the
		// most recent one.
		popupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// An Android PopupWindow needs a background drawable for outside touches and the back key
		// to dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(this);
		popupWindow.setAnimationStyle(R.style.PopupMenuAnimation);
		popupWindow.showAtLocation(moreButton, Gravity.BOTTOM, 0, 0);
		popupWindow.update();

		TextView blackText = (TextView) popupView.findViewById(R.id.black_text);
		if (isBlacklisted) {
			blackText.setText("移出黑名单");
		} else {
			blackText.setText("黑名单");
		}
		Button addLettteButton = (Button) popupView.findViewById(R.id.add_first_letter_button);
		addLettteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent=new Intent(SingleNearbyPeopleActivity.this,EditUserNickName.class);
				// Request code 1 is matched in onActivityResult, which applies the new remark
				// name.
				startActivityForResult(intent, 1);
			}
		});
		Button blackButton = (Button) popupView.findViewById(R.id.black_button);
		// The blacklist and delete buttons use this activity's onClick, which dismisses the menu
		// before asking for confirmation.
		blackButton.setOnClickListener(this);

		Button deleteButton = (Button) popupView.findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(this);

		Button cancelButton = (Button) popupView.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 打开头像浏览器
	 */
	private void openAvatarBrowser() {
		ArrayList<String> picUrlList = new ArrayList<String>();
		// imgType becomes 1 only when a real icon URL exists; this picks "image_query" over
		// "image_default" for the browser.
		int imgType = 0;
		if (!TextUtils.isEmpty(userInfo.getIcon())) {
			picUrlList.add(userInfo.getIcon());
			imgType =1;
		} else {
			// Without an icon the drawable resource id is sent as a string; here sex 0 picks the
			// female image and every other value picks the male one.
			if (userInfo.getSex() == 0) {
				picUrlList.add("" + R.drawable.women);
			} else {
				picUrlList.add("" + R.drawable.man);
			}
		}
		Intent intent = new Intent(context, ImageBrowserActivity.class);
		intent.putExtra("images", picUrlList);
		intent.putExtra("position", 0);
		if (imgType != 0) {
			intent.putExtra("image_type", "image_query");
		} else {
			intent.putExtra("image_type", "image_default");
		}
		startActivity(intent);
	}

	
	@Override
	public void onDismiss() {
		Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha=1f;
        window.setAttributes(params);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.avatar_image:
			// The avatar opens the browser only once userInfo is set.
			if (userInfo != null) {
				openAvatarBrowser();
			}
			break;
		case R.id.black_button:
			popupWindow.dismiss();
			if (isBlacklisted) {
				// Dialog type 7 carries the remove-from-blacklist prompt and type 6 the add
				// prompt; both pass userId.
				new UIDailogTipUitl(context,"您要把该好友移出黑名单吗?",7,null,userId);
			} else {
				new UIDailogTipUitl(context,"您要把该好友加入黑名单吗?",6,null,userId);	
			}
			break;
		case R.id.delete_button:
			popupWindow.dismiss();
			new UIDailogTipUitl(context,"您要删除该好友吗?",5,null,userId);
			break;
		}
	}
	
	/** 保存好友列表和黑名单 */
	private void saveFriendLists() throws JSONException {
		// Both maps are turned into JSON before either save, so a JSONException stops both cache
		// writes.
		String friendJSON = UserInfoManager.getFriendListJSON(UserInfoManager.getUserInfo().friendList_map);
		String blackFriendJSON = UserInfoManager.getFriendListJSON(UserInfoManager.getUserInfo().blackList_map);

		/** 保存好友列表 */
		CacheEntry friendListEntry = new CacheEntry(CacheKey.FriendList, null, friendJSON, "" + DateUtil.getCurrentDate());
		CacheManager.getInstance().save(friendListEntry);

		/** 保存黑名单 */
		CacheEntry blackListEntry = new CacheEntry(CacheKey.BlackFriendList, null, blackFriendJSON, "" + DateUtil.getCurrentDate());
		CacheManager.getInstance().save(blackListEntry);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the remark editor (request code 1) is handled, and only for a result other than 0,
		// the value Android uses for a cancelled activity.
		if(requestCode==1){
			if(resultCode!=0){
				if(XmppConnectionManager.getInstance().isConnect()){

					String editNickName=data.getStringExtra("editNickName");
					
					// A remark is applied only when connected, userId is longer than 10
					// characters, and both the roster entry and the new name exist; if the name or
					// entry is null nothing happens and no toast is shown.
					if(userId!=null&&userId.length()>10){
						RosterEntry entry=XmppConnectionManager.getInstance().getConnection().getRoster().getEntry(userId);
						if(editNickName!=null&&entry!=null){
							// Renames the roster entry on the server side first, then mirrors the
							// name into the cached FriendEntity and the title text.
							entry.setName(editNickName);
							FriendEntity entity=UserInfoManager.getFriendEntityByUid(userId);
							if(entity!=null){
								entity.setUser_remark_name(editNickName);
								remarkName=editNickName;
								nameText.setText(StringUtils.CuttingString(displayName, remarkName));
								// Posts message 2 so the buttons are rebuilt through the Handler.
								handler.sendEmptyMessage(stateTwo);
							}else{
								Toast.makeText(context, "添加备注失败", Toast.LENGTH_SHORT).show();
							}
						}
					}else{
						Toast.makeText(context, "添加备注失败", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, "添加备注失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_people_detail);

		// Only the layout and context are set here.
		context = this;

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
