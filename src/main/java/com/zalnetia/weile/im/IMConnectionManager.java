/*
 * Keeps one RongIMClient connection for the current user and reacts to its status changes. The
 * singleton constructor registers a status listener. It stores the latest status in a shared
 * static field, reconnects after a disconnect while logged in, stops IMService on connect or
 * disconnect, and posts the kicked-offline dialog to the main thread. connectRongIM connects with
 * the cached token. The shared connect callback records the result, starts IMService on success
 * and, on a bad token, logs in again, tears down with closeConnection and reconnects through
 * getRongClient. isConnected both reports the status and starts a reconnect, which
 * syncDiscussionGroups relies on while it retries.
 */
package com.zalnetia.weile.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.MainTabActivity;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.IMUserInfo;
import com.zalnetia.weile.entity.IM_DiscussionItem;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpUtil;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.stats.PageName;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.PageTool;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.view.ConfirmationDialog;
import com.zalnetia.weile.view.WeileLoadingDialog;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Group;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM 连接管理类
 */
public class IMConnectionManager {
	/**
	 * Created lazily by getInstance and set back to null by closeConnection, so the next
	 * getInstance builds a fresh manager that registers a new listener and starts with no client.
	 */
	private static IMConnectionManager instance;
	private RongIMClient rongClient;
	private int retryCount = 0;
	/**
	 * Set true when connect is called and cleared by the connect callback on success, error or bad
	 * token; isConnected checks it so a second connect is not started while one is pending.
	 */
	public boolean connecting;
	/**
	 * Static so isConnected and closeConnection can read it without an instance; written by the
	 * status listener and by the connect callback, and null until either runs, which isConnected
	 * treats as not connected.
	 */
	private static ConnectionStatus connectionStatus;
	
	private IMConnectionManager() {
		// The listener is set on RongIMClient itself, so building a new manager replaces any
		// earlier listener; closeConnection removes it.
		RongIMClient.setConnectionStatusListener(new ConnectionStatusListener() {
			@Override
			public void onChanged(ConnectionStatus status) {
				// Stored before any branch, so isConnected also sees statuses that have no branch
				// below.
				IMConnectionManager.connectionStatus = status;
				if(status == ConnectionStatus.DISCONNECTED) {	// 断开
					// Only a logged-in user is reconnected; for a guest the disconnect is just
					// recorded.
					if(LoginUtil.hasLogin()) {
						LogUitl.SystemOut("RY连接状态 ---- 断开连接");
						WeiLeApplication.instance.stopService(new Intent(WeiLeApplication.instance, IMService.class));
						// With no client yet, getRongClient does a fresh connect with the stored
						// token; otherwise the existing client reconnects, and the result goes
						// through the same callback handling.
						if(rongClient == null) {
							getRongClient();
						} else {
							rongClient.reconnect(createConnectCallback());
						}
					}
					return ;
				}
				if(status == ConnectionStatus.CONNECTED) { 	// 连接上
					LogUitl.SystemOut("RY连接状态 ---- 连接上");
					WeiLeApplication.instance.stopService(new Intent(WeiLeApplication.instance, IMService.class));
					return ;
				}
				// The dialog is shown on the main thread; this listener runs on the client's thread.
				if(status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) { // 被踢下线
					LogUitl.SystemOut("您的账号已经其他地方登陆");
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							showKickedOfflineDialog();
						}
					});
					return ;
				}
				// Network loss is only logged; the stored status makes the next isConnected call
				// try to connect.
				if(status == ConnectionStatus.NETWORK_UNAVAILABLE) {

					LogUitl.SystemOut("RY连接状态 ---- 网络不可用");
					return ;
				}
			}
		});
		
	}
	
	/**
	 * Synchronized so two threads cannot each build a manager, each replacing the other's status
	 * listener.
	 */
	public static synchronized IMConnectionManager getInstance() {
		if(instance == null) {
			instance = new IMConnectionManager();
		}
		return instance;
	}



	/**生成群组头像
	 */
	public static String buildGroupAvatar(JSONArray memList, String targetId) {
		// Gathers up to three member avatars, skipping members whose image fails to load or whose
		// entry lacks memberHeadImgUrl, then appends the user's own avatar or a default. With five
		// members where the second fails, members one, three and four are used plus the user, four
		// tiles in all.
		List<Bitmap> discussionUsersBitmaps = new ArrayList<Bitmap>();

		Bitmap bitmap = null;
		int discussionSize = 0;
		for(int i=0; i < memList.length() && discussionSize < 3; i++) {
			bitmap = null;
			try {
				bitmap = ImageLoaderHelper.loadBitmapSized(memList
						.getJSONObject(i).getString("memberHeadImgUrl"),new ImageSize(50, 50));
				if(bitmap != null) {
					discussionUsersBitmaps.add(bitmap);
					discussionSize ++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reset so a leftover member bitmap is not taken as the user's own avatar by the null
		// check below.
		bitmap = null;
		// 获取本用户头像
		if(!TextUtils.isEmpty(UserInfoManager.getUserInfo().user_image_url)) {
			bitmap = ImageLoaderHelper.loadBitmapSized(UserInfoManager.getUserInfo().user_image_url,new ImageSize(50, 50));
			if(bitmap != null) {
				discussionUsersBitmaps.add(bitmap);
			}
		}else{
			bitmap = null;
		}
		// Reached when the user has no avatar URL or its load failed; user_sex 0 picks the male
		// default, any other value the female one.
		if(bitmap == null) {
			discussionUsersBitmaps.add(BitmapFactory.decodeResource(WeiLeApplication.instance.getResources(),(UserInfoManager.getUserInfo().user_sex == 0 ? R.drawable.default_male:R.drawable.default_female)));
		}
		// The tile count is discussionSize + 1, matching the images collected; the composite is
		// saved under a file name built from targetId, and the string saveMyBitmapImageCache
		// returns is passed back.
		bitmap = ImageUtil.createDiscussionBitmap(discussionSize + 1,
				discussionUsersBitmaps, 100, 2,1);
		return ImageUtil.saveMyBitmapImageCache(bitmap,CachePaths.imageFileName(targetId));
	}

	/**好友列表版本有更新时请求好友列表，结果通过 handler 以 requestCode 返回
	 */
	public static void loadFriendList(final Handler handler,final int requestCode) {
		// Two chained requests: the profile fetch gives the server's friend list version, and only
		// if it is newer than the cached friendListVersion is the list itself fetched. Success
		// sends requestCode with the list as obj; a missing member id, an unchanged version, or a
		// 602 or 504 reply sends an empty requestCode message instead.
		final String memberid =UserInfoManager.getUserInfo().memberId;
		if(!TextUtils.isEmpty(memberid)) {
			IMRequestHelper.getUserInfo(memberid,PageName.FriendCircle_MyFriend.getName(), new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case 601:// 获取个人信息成功
							int version = ((IMUserInfo)msg.obj).getFriendsVersion();
							if(isNewerVersion(UserInfoManager.getUserInfo().friendListVersion, version)){
								IMRequestHelper.getFriendList(memberid, 10000,1,PageName.FriendCircle_MyFriend.getName(), new Handler() {
									@Override
									public void handleMessage(Message msg) {
										switch (msg.what) {
											case 503:// 请求成功
												// Copied into a new list so the caller gets a
												// non-null, possibly empty list even when the reply
												// carried no obj.
												List list = new ArrayList();
												if(msg.obj != null){
													list.addAll((List)msg.obj);
												}
												handler.sendMessage(handler.obtainMessage(requestCode, list));
												break;
											case 504:// 请求失败，返回
												handler.sendEmptyMessage(requestCode);
												break;
											default:
												break;
										}
										super.handleMessage(msg);
									}
								});
							}else{
								handler.sendEmptyMessage(requestCode);
							}
							break;
						case 602:// 获取个人信息失败
							handler.sendEmptyMessage(requestCode);
							break;
						default:
							break;
					}
					super.handleMessage(msg);
				}
			});
		}else{
			handler.sendEmptyMessage(requestCode);
		}
	}
	
	/**Description:判断二个IM的版本号哪个新，哪个老
	* @return boolean
	* @params 老版本号，新版本号
	*/
	public static boolean isNewerVersion(int oldVersion,int newVersion){
		// Strictly greater only: old 3 and new 3 give false, so an unchanged server version skips
		// the reload, while new 4 gives true.
		boolean flag = false;
		if(newVersion > oldVersion)
			flag = true;
		else
			flag = false;
		return flag;
	}


	/**Description:载入黑名单
	* @return void
	* @params handler，请求码
	*/
	public static void loadBlackList(final Handler handler,final int requestCode) {
		// Same two-step flow as loadFriendList, but it compares the cached blackListVersion with
		// getBlacksVersion, takes 607 and 608 as the list replies, and uses the getUserInfo
		// overload without a page name.
		final String memberid =UserInfoManager.getUserInfo().memberId;
		if(!TextUtils.isEmpty(memberid)) {
			IMRequestHelper.getUserInfo(memberid, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case 601:// 获取个人信息成功
							int version = ((IMUserInfo)msg.obj).getBlacksVersion();
							if(isNewerVersion(UserInfoManager.getUserInfo().blackListVersion, version)){
								IMRequestHelper.getBlackList(memberid, new Handler() {
									@Override
									public void handleMessage(Message msg) {
										switch (msg.what) {
											case 607:// 请求成功
												List list = new ArrayList();
												if(msg.obj != null){
													list.addAll((List)msg.obj);
												}
												handler.sendMessage(handler.obtainMessage(requestCode, list));
												break;
											case 608:// 请求失败，返回
												handler.sendEmptyMessage(requestCode);
												break;
											default:
												break;
										}
										super.handleMessage(msg);
									}
								});
							}else{
								handler.sendEmptyMessage(requestCode);
							}
							break;
						case 602:// 获取个人信息失败
							handler.sendEmptyMessage(requestCode);
							break;
						default:
							break;
					}
					super.handleMessage(msg);
				}
			});
		}else{
			handler.sendEmptyMessage(requestCode);
		}
	}


	/**Description:判断IM连接情况，未连接且不在连接中时重新连接
	* @return boolean
	*/
	public static boolean isConnected() {
		// Has a side effect: any status other than CONNECTED, including null before the first
		// status arrives, starts connectRongIM unless a connect is pending, yet this call still
		// returns false.
		boolean isConnected;
		if(connectionStatus == ConnectionStatus.CONNECTED){
			isConnected = true;
		}else{
			isConnected = false;
			if(!getInstance().connecting)
			{
				LogUitl.SystemOut("再次连接融云IM服务器");
				getInstance().connectRongIM();
			}
		}
		return isConnected;
	}

	public static void closeConnection(){
		LogUitl.SystemOut("关闭连接");
		// The old status is kept because disconnect is only called when the client was actually
		// connected.
		ConnectionStatus lastStatus = connectionStatus;
		connectionStatus = ConnectionStatus.DISCONNECTED;
		if(instance != null) {
			// Removed before disconnecting, so the resulting status change no longer reaches the
			// listener's reconnect branch.
			RongIMClient.setConnectionStatusListener(null);
			if(instance.rongClient != null) {
				if(lastStatus == ConnectionStatus.CONNECTED) {
					instance.rongClient.disconnect(false);		// 关闭连接
				}
			}
			instance.rongClient = null;
		}
		instance = null;
	}
	//同步讨论组列表
	public static void syncDiscussionGroups(){
		// Builds Rong Group entries from the cached discussion list, skipping items with an empty
		// name or id; nothing is synced if none remain.
		final List<Group> groups = new ArrayList<Group>();
		List<IM_DiscussionItem> list = UserInfoManager.getUserInfo().getDiscussionList();
		for(int i=0;i<list.size();i++){
			if(StringUtils.isNoEmpty(list.get(i).getGroupName()) && StringUtils.isNoEmpty(list.get(i).getGroupId())){
				Group group = new Group(list.get(i).getGroupId(),list.get(i).getGroupName(), null);
				groups.add(group);
			}
		}

		if(groups.size()> 0){
			// When not yet connected, this call has already started a connect, and the polling
			// handler below waits for it.
			if(isConnected()) {
				getInstance().getRongClient().syncGroup(groups, new RongIMClient.OperationCallback() {
					@Override
					public void onSuccess() {

						LogUitl.SystemOut("同步讨论组成功了");
					}
					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {

						LogUitl.SystemOut("同步讨论组失败了");
					}
				});
			}
			else{
				LogUitl.SystemOut("还未连接上IM,等待1秒后再去同步");
				// The first check runs after 1 second and failed checks reschedule every 5
				// seconds; the fifth failed check stops without syncing. Each check calls
				// isConnected, which also retries the connect. The handler binds to the caller's
				// Looper, so the calling thread needs one.
				Handler handler = new Handler(){
					private int attempts = 0;
					@Override
					public void handleMessage(Message msg) {
						if(isConnected()){
							LogUitl.SystemOut("已经连接上IM,开始同步");
							getInstance().getRongClient().syncGroup(groups, new RongIMClient.OperationCallback() {
								@Override
								public void onSuccess() {
									LogUitl.SystemOut("同步讨论组成功了");
								}
								@Override
								public void onError(RongIMClient.ErrorCode errorCode) {
									LogUitl.SystemOut("同步讨论组失败了");
								}
							});
						}
						else{
							attempts ++;
							LogUitl.SystemOut("还未连接上IM,等待5秒后再去同步，连接次数 : " + attempts);
							if(attempts < 5){
								// 间隔 5 秒发一次
								sendEmptyMessageDelayed(1111, 5 * 1000);
							}else{
								removeCallbacksAndMessages(null);
							}
						}
						super.handleMessage(msg);
					}
				};
				handler.sendEmptyMessageDelayed(1111, 1 * 1000);
			}
		}
	}

	/**
	 * Must run on the main thread, which creates the dialog and the Handlers below.
	 */
	public static void showKickedOfflineDialog() {
		// The dialog is attached to whichever activity is on top of the app's activity stack when
		// this runs.
		ConfirmationDialog OfflineDialog = new ConfirmationDialog(WeiLeApplication.instance.activityStack.currentActivity());
		OfflineDialog.setContentText(WeiLeApplication.instance.getResources().getString(R.string.other_client_login));
		OfflineDialog.setOnButtonClickListener(new ConfirmationDialog.OnButtonClickListener() {
			@Override
			public void onConfirmationClick() {
				// Confirm logs in again in the background. The user-info cache is emptied first so
				// the profile is fetched fresh, and the loading dialog closes on any reply, with a
				// success toast only when what is 0.
				final WeileLoadingDialog loadingDialog = new WeileLoadingDialog(WeiLeApplication.instance.activityStack.currentActivity(),"正在重新登录...");
				loadingDialog.show();
				// 清空用户个人信息接口的缓存
				CacheManager.getInstance().removeAllOfType(RequestType.UserInfo);
				LoginUtil.startLoginInBackground(WeiLeApplication.instance,new Handler(){
					@Override
					public void handleMessage(android.os.Message msg1) {
						loadingDialog.dismiss();
						if(msg1.what == 0){
							MyToast.showToast(WeiLeApplication.instance,"登录成功");
						}
						super.handleMessage(msg1);
					}
				});
			}

			@Override
			public void onCanelClick() {
				// 关闭除主页以外的所有Activity
				WeiLeApplication.instance.activityStack.removeAllActivityExceptOne(MainTabActivity.class);
				LoginUtil.startTerminalLogin(WeiLeApplication.instance, new Handler(){
					@Override
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						switch(msg.what){
							case 0:
								DeviceConfig.clearLastUserPassword();
								Intent intent = new Intent();
								intent.setAction("com.zalnetia.weile.ConnectAccountSwitchLink");//切换账号
								WeiLeApplication.instance.sendBroadcast(intent);
								PageTool.gotoMainTabPage(WeiLeApplication.instance, "tab_more");// 设置tab的配置项，跳转到首页
								break;
						}
					}
				});
			}
		});
		OfflineDialog.show();
	}


	/**
	 * Connects on first use; connectRongIM only assigns the client when a token exists, so this
	 * can still return null for a user without a token.
	 */
	public synchronized RongIMClient getRongClient() {
		if(rongClient == null) {
			connectRongIM();
		}
		return rongClient;
	}


    public void connectRongIM() {
        // Users and guests are handled alike apart from the log line; nothing happens without a
        // cached token.
        try {
            String token = null;
            token = UserInfoManager.getUserInfo().token;
            LogUitl.SystemOut(LoginUtil.hasLogin() ? "用户" : "游客");
            if(!TextUtils.isEmpty(token)) {
                // connect hands back the client at once; the outcome arrives later through the
                // callback, which clears connecting.
                rongClient = RongIMClient.connect(token, createConnectCallback());
                connecting = true;
            }
        } catch (Exception e) {
            System.out.println("连接异常");
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new callback, and all of them write the same static status and this
     * manager's connecting flag.
     */
    public RongIMClient.ConnectCallback createConnectCallback() {
        return new RongIMClient.ConnectCallback() {
			@Override
			public void onSuccess(Object o) {
				onConnectSuccess((String)o);
			}

			public void onConnectSuccess(String userId) {
				connectionStatus = ConnectionStatus.CONNECTED;
				LogUitl.SystemOut("RY连接成功");
				WeiLeApplication.instance.startService(new Intent(WeiLeApplication.instance, IMService.class));
				connecting = false;
			}

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                connectionStatus = ConnectionStatus.DISCONNECTED;
                LogUitl.SystemOut("RY连接失败 : " + errorCode.getMessage());
                connecting = false;
            }

            @Override
            public void onTokenIncorrect() {
                // Runs a blocking HTTP login with the last saved username and password to get a
                // new token. On resultCode 0 it stores the new token and memberId, discards this
                // manager and connects again through a new one. Any failure is only logged, and no
                // reconnect follows.
                connecting = false;
                try {
					LogUitl.SystemOut("token过期开始重新获取");
                    String lastTimeUserName = SharePrefs.get(WeiLeApplication.instance, "LastTimeUserName", null);
                    String lastTimeUserPSW = SharePrefs.get(WeiLeApplication.instance, "LastTimeUserPSW", null);
                    String response = HttpUtil.postRequest(ServiceUrl.getImLoginUrl(),ApiRequestBuilder.buildLoginUsernameRequest(lastTimeUserName, lastTimeUserPSW, "refreshToken"));
                    JSONObject obj = new JSONObject(response);
                    if(obj.getInt("resultCode") == 0){
                        String imLoginJson = JSONReadUtils.JsonEnncryptToString(obj);
                        if(imLoginJson !=null){
                            JSONObject imLogin = new JSONObject(imLoginJson);
                            String token = imLogin.getString("token");
                            String memberId = imLogin.getString("memberId");
                            UserInfoManager.getUserInfo().memberId = memberId;
                            UserInfoManager.getUserInfo().token = token;
							LogUitl.SystemOut("token过期重新获取成功");
                            // Must precede getInstance below: closeConnection nulls the singleton,
                            // so the next call builds a new manager that connects with the token
                            // just stored.
                            IMConnectionManager.closeConnection();
                            WeiLeApplication.instance.stopService(new Intent(WeiLeApplication.instance, IMService.class));
                            // 再次去连接IM 获取连接
                            IMConnectionManager.getInstance().getRongClient();
                            LogUitl.SystemOut("登录IM成功,开始连接融云IM服务器");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }
}
