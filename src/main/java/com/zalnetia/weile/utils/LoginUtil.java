/*
 * Drives the app's login lifecycle through three background login paths: saved phone credentials,
 * a third-party open id and token, and an anonymous visitor session. Each path posts to the
 * server, stores the returned session and key in DeviceConfig and SharePrefs, loads the user
 * profile and then signs in to the IM service. Only one login runs at a time: claimLogin and
 * releaseLogin guard the shared threadIsRun flag with a generation counter, and each thread
 * rechecks that counter after its blocking request so a stopped or superseded login drops its
 * result. Outcomes reach the caller as Handler messages whose what values match the Login_
 * constants. With no network, or on an error, the phone and third-party paths fall back to
 * comparing the given credentials with the saved ones. The account kind persists under the
 * UserType preference, which the is/has helpers read.
 */
package com.zalnetia.weile.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalnetia.weile.activity.leshop.HomeDialogLoader;
import com.zalnetia.weile.activity.leshop.LeShopHomePageActity;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.activity.location.LocationInfo;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.entity.IMUserInfo;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.im.IMConnectionManager;
import com.zalnetia.weile.im.IMService;
import com.zalnetia.weile.im.storage.MessageListDb;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.HttpUtil;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.system.NoPhoneNumRecevier;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.utils.system.TelephoneUtil;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {

    /**
     * Handler what codes for the login threads. The threads post the literals 0, 1, 2, 5 and 6,
     * which match these values, so changing a constant here does not change what is actually sent.
     */
    public static final int Login_Sucess = 0;
    public static final int Login_Fail = 1;
    public static final int No_NetWork = 2;
    public static final int GiveUp_Login = 3;
    public static final int Server_Error = 5;
    public static final int Login_Success_Third = 6;

    /**
     * Values stored under the UserType preference; getLoginType falls back to the visitor value
     * when nothing has been stored.
     */
    public static final String USER_TYPE_VISITER = "1";
    public static final String USER_TYPE_PHONE = "2";
    public static final String USER_TYPE_THIRD = "3";

    /**
     * Last thread started by any of the three login methods, kept so stopLogin can interrupt it.
     * It is overwritten on every start, even when the new thread then finds a login already
     * running.
     */
    private static Thread loginThread = null;
    /**
     * True while a login thread holds the slot. Volatile because login threads read it after their
     * blocking requests, while stopLogin may clear it from another thread.
     */
    public static volatile boolean threadIsRun = false;
    /**
     * Bumped on each successful claim, so values start at 1 and 0 stays free to mean the claim was
     * refused. A thread compares its own value with this one to learn whether it is still the
     * current login.
     */
    private static volatile int loginGeneration = 0;
    public static final String LOGIN_THIRD_RIGIST = "1";

    /** Marks a login as running and returns its generation, or 0 when one is already running. */
    private static synchronized int claimLogin() {
        // The check and the set happen under the class lock, so two threads starting together
        // cannot both pass.
        if (threadIsRun) {
            return 0;
        }
        threadIsRun = true;
        return ++loginGeneration;
    }

    /** Ends the running login, unless a newer login has claimed it since. */
    private static synchronized void releaseLogin(int gen) {
        // A thread superseded after stopLogin holds an older generation, so its release leaves the
        // newer login's flag set. Example: thread A gets 1, stopLogin clears the flag and thread B
        // gets 2. When A finishes, 1 != 2, so threadIsRun stays true for B.
        if (gen == loginGeneration) {
            threadIsRun = false;
        }
    }

    /**
     * Fetches IM account info for the member id and merges it into the current UserInformation.
     * Returns true only when the server answers resultCode 0 and the payload converts to JSON; any
     * other reply, or any exception, gives false.
     */
    private static boolean getIMUserInfo(String userid) {
        try {
            LogUitl.SystemOut("开始获取IMUserInfo");
            String url = ServiceUrl.getImUserInfoUrl();
            String data = ApiRequestBuilder.buildMemberRequest(userid);
            String urlData = HttpUtil.postRequest(url, data);
            JSONObject json = new JSONObject(urlData);
            if (json.getInt("resultCode") == 0) {
                String jsonString = JSONReadUtils.JsonEnncryptToString(json);
                if (jsonString != null) {
                    JSONObject jsonObj = new JSONObject(jsonString);
                    IMUserInfo result = MyGsonUitl.fromJson(jsonObj.toString(), IMUserInfo.class);
                    // Each list is only flagged here, never cleared: a server version above the
                    // local one marks that list for refresh. Example: local friendListVersion 3
                    // and server version 5 sets mustRefreshFriendList; equal versions leave the
                    // flag as it was.
                    if (UserInfoManager.getUserInfo().friendListVersion < result.getFriendsVersion()) {
                        UserInfoManager.getUserInfo().mustRefreshFriendList = true;
                    }
                    if (UserInfoManager.getUserInfo().blackListVersion < result.getBlacksVersion()) {
                        UserInfoManager.getUserInfo().mustRefreshBlackList = true;
                    }
                    if (UserInfoManager.getUserInfo().discussionGroupVersion < result.getDiscussionGroupsVersion()) {
                        UserInfoManager.getUserInfo().mustRefreshDiscussionList = true;
                    }
                    // addSetting and imInfoVersion are overwritten from the reply whatever the
                    // local values are.
                    UserInfoManager.getUserInfo().addSetting = result.getJurisdiction().getAddSetting();
                    UserInfoManager.getUserInfo().imInfoVersion = result.getVersion();
                    // The unread count comes from the local message list database, not from the
                    // server reply.
                    int totalCount = MessageListDb.getTotalCount();
                    UserInfoManager.getUserInfo().noReadMsg_num = totalCount;
                    LogUitl.SystemOut("未读消息数量 : " + totalCount);
                    return true;
                }
            }
            LogUitl.SystemOut("获取IMUserInfo失败");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Asynchronous profile refresh whose result arrives on the handler as
     * ACTION_REFRESH_USER_INFO_SUCCESS or ACTION_REFRESH_USER_INFO_ERROR. A JSONException while
     * building the request is only printed, and in that case the handler receives no message.
     */
    public static void refreshUserInfo(final Handler handler) {
        try {
            String url = ServiceUrl.getLoginUserInfoUrl();
            String data = ApiRequestBuilder.buildNullDataRequest();
            HttpClient.postAsync(url, data, new HttpCallbacks.ResponseCallback() {

                @Override
                public void onFailure(int code, String message) {

                    handler.sendEmptyMessage(ACTION_REFRESH_USER_INFO_ERROR);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        //  data为空  会为空引起报错
                        if (jsonObject.get("data") instanceof String) {
                            // JSONReadUtils turns the whole response into the profile JSON text.
                            // setData applies it and saveUserInfo persists it before the success
                            // message is sent.
                            String jsonString = JSONReadUtils.JsonEnncryptToString(jsonObject);
                            JSONObject dataJson = new JSONObject(jsonString);
                            UserInfoManager.getUserInfo().setData(dataJson);
                            UserInfoManager.saveUserInfo();

                            handler.sendEmptyMessage(ACTION_REFRESH_USER_INFO_SUCCESS);

                        } else {
                            // Any other shape of data, such as an object or null, is reported as
                            // an error.
                            handler.sendEmptyMessage(ACTION_REFRESH_USER_INFO_ERROR);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(ACTION_REFRESH_USER_INFO_ERROR);
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * what codes for the Handler form of refreshUserInfo, set apart from the Login_ codes 0 to 6.
     */
    public final static int ACTION_REFRESH_USER_INFO_SUCCESS = 11111;
    public final static int ACTION_REFRESH_USER_INFO_ERROR = 22222;

    /**
     * Blocking variant of the profile refresh: it posts synchronously and so belongs off the main
     * thread. Returns true only when the data field is a string and the profile was saved, false
     * on any other reply or exception.
     */
    public static boolean refreshUserInfo() {
        boolean ret = false;
        try {
            LogUitl.SystemOut("未有用户资料缓存,从网络中加载");
            String url = ServiceUrl.getLoginUserInfoUrl();
            String data = ApiRequestBuilder.buildNullDataRequest();
            String urlData = HttpUtil.postRequest(url, data);
            LogUitl.SystemOut("网络获取数据完成");
            JSONObject jsonObject = new JSONObject(urlData);
            //  data为空  会为空引起报错
            if (jsonObject.get("data") instanceof String) {
                String jsonString = JSONReadUtils.JsonEnncryptToString(jsonObject);
                JSONObject dataJson = new JSONObject(jsonString);
                UserInfoManager.getUserInfo().setData(dataJson);
                // The saved profile takes its password from DeviceConfig.lastUserPassword, which
                // startLogin and the offline phone check set.
                UserInfoManager.getUserInfo().user_password = DeviceConfig.lastUserPassword;
                UserInfoManager.saveUserInfo();
                LogUitl.SystemOut("网络加载用户资料完成");
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Signs in to the IM backend and stores the returned memberId and token on the current user.
     * The existing IM connection is closed and IMService stopped before getRongClient is called,
     * so the old session is torn down first. Returns false on a nonzero resultCode, an
     * unconvertible payload or any exception.
     */
    private static boolean loginIM(Context context, String userName, String password) {

        try {
            LogUitl.SystemOut("开始登陆IM");
            String url = ServiceUrl.getImLoginUrl();
            String data = ApiRequestBuilder.buildLoginUsernameRequest(userName, password, "");
            String urlData = HttpUtil.postRequest(url, data);
            JSONObject jsonobject = new JSONObject(urlData);
            if (jsonobject.getInt("resultCode") == 0) {
                String jsonString = JSONReadUtils.JsonEnncryptToString(jsonobject);
                if (jsonString != null) {
                    JSONObject json = new JSONObject(jsonString);
                    // Both token and memberId must be present; a missing key throws before either
                    // is assigned, and the method returns false.
                    String token = json.getString("token");
                    String memberId = json.getString("memberId");
                    UserInfoManager.getUserInfo().memberId = memberId;
                    UserInfoManager.getUserInfo().token = token;
                    IMConnectionManager.closeConnection();
                    Intent imService = new Intent(context, IMService.class);
                    context.stopService(imService);
                    IMConnectionManager.getInstance().getRongClient();
                    LogUitl.SystemOut("登录IM成功,开始连接融云IM服务器");
                    return true;
                }
            }
            LogUitl.SystemOut("登陆IM失败");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Saved-credential getters read SharePrefs through the application instance and return null
     * when the key was never written; getLoginType instead returns the visitor type.
     */
    public static String getPhoneNum() {
        return SharePrefs.get(WeiLeApplication.instance, "LastTimeUserName", null);
    }

    public static String getLoginType() {
        return SharePrefs.get(WeiLeApplication.instance, "UserType", "1");
    }

    public static String getPhonePassword() {
        return SharePrefs.get(WeiLeApplication.instance, "LastTimeUserPSW", null);
    }

    /**
     * The key spelled ThirdLoginRereshToken must stay identical to the one startThirdLogin writes.
     */
    public static String getThirdLoginRefreshToken() {
        return SharePrefs.get(WeiLeApplication.instance, "ThirdLoginRereshToken", null);
    }

    public static String getThirdLoginToken() {
        return SharePrefs.get(WeiLeApplication.instance, "ThirdLoginToken", null);
    }

    public static String getThirdLoginOpenId() {
        return SharePrefs.get(WeiLeApplication.instance, "ThirdLoginOpenId", null);
    }

    public static String getThirdLoginType() {
        return SharePrefs.get(WeiLeApplication.instance, "ThirdLoginType", null);
    }

    /**
     * Loads the profile for the session just established. It first clears the cache manager and
     * the in-memory user info. It asks the network only when the user info it gets back afterwards
     * lacks a user name or uid; otherwise it keeps that info. Unlike refreshUserInfo, exceptions
     * propagate, so a failure here sends the login threads to their error branch.
     */
    private static void getUserInfo() throws Exception {
        LogUitl.SystemOut("开始获取用户资料");
        CacheManager.clearInstance();
        UserInfoManager.clearUserInfo();
        UserInformation userInformation = UserInfoManager.getUserInfo();
        String userName = userInformation.user_name;
        String uid = userInformation.uid;
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(uid)) {
            LogUitl.SystemOut("未有用户资料缓存,从网络中加载");
            String url = ServiceUrl.getLoginUserInfoUrl();
            String data = ApiRequestBuilder.buildNullDataRequest();
            String urlData = HttpUtil.postRequest(url, data);
            LogUitl.SystemOut("网络获取数据完成");
            JSONObject jsonObject = new JSONObject(urlData);
            //  data为空  会为空引起报错
            if (jsonObject.get("data") instanceof String) {
                // A non-string data field skips the update silently, and the method still returns
                // normally.
                String jsonString = JSONReadUtils.JsonEnncryptToString(jsonObject);
                JSONObject dataJson = new JSONObject(jsonString);
                UserInfoManager.getUserInfo().setData(dataJson);
                UserInfoManager.getUserInfo().user_password = DeviceConfig.lastUserPassword;
                UserInfoManager.saveUserInfo();
                LogUitl.SystemOut("网络加载用户资料完成");
            }

        } else {
            LogUitl.SystemOut("有用户资料缓存,从缓存中加载");
        }
    }

    /**
     * Only the phone and third-party types count as logged in; the visitor type and any unknown
     * stored value do not.
     */
    public static boolean hasLogin() {
        String lastloginType = getLoginType();
        return USER_TYPE_PHONE.equals(lastloginType) || USER_TYPE_THIRD.equals(lastloginType);
    }

    public static boolean isVisitor() {
        return USER_TYPE_VISITER.equals(getLoginType());
    }

    public static boolean isPhoneUser() {
        return USER_TYPE_PHONE.equals(getLoginType());
    }

    public static boolean isThirdLoginUser() {
        return USER_TYPE_THIRD.equals(getLoginType());
    }

    /**
     * Writes only the type; the login threads set the same preference directly when a login
     * succeeds.
     */
    public static void setLoginType(String type) {
        SharePrefs.set(WeiLeApplication.instance, "UserType", type);
    }

    /**
     * Keeps the in-memory DeviceConfig.lastUserName and the saved LastTimeUserName in step.
     */
    public static void setPhoneNum(String userName) {
        DeviceConfig.lastUserName = userName;
        SharePrefs.set(WeiLeApplication.instance, "LastTimeUserName", userName);
    }

    /**
     * Phone login on a new thread. The claim happens inside the thread, so a call made while a
     * login runs starts a thread that exits at once without sending any message. On success it
     * saves the session, key, user name, password and phone user type, creates the user's cache
     * directory, loads the profile and signs in to IM. Login_Sucess is sent whether or not the IM
     * step succeeds; only an IM success also fetches IM info and sets HomeDialogLoader.loading.
     */
    public static void startLogin(final Context context, final String userId, final String userPsw, final Handler handler) {
        loginThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final int gen = claimLogin();
                if (gen == 0) {
                    return;
                }
                try {
                    if (TelephoneUtil.isNetworkAvailable(context)) {
                        LocationInfo location = LocationHelper.getInstance().getLocationInfo();
                        // Location comes from LocationHelper's current info, and both the URL and
                        // the request body carry the credentials and coordinates.
                        String url = ServiceUrl.getLoginUrl(userId, userPsw, location.getLatitude(), location.getLongitude());
                        String data = ApiRequestBuilder.buildLoginLocationRequest(userId, userPsw, location.getLatitude(), location.getLongitude());
                        String result = HttpUtil.postRequest(url, data);
                        // Rechecked after the blocking post. If stopLogin cleared the flag, or a
                        // newer login took a new generation, the reply is discarded and no message
                        // is sent.
                        if (!threadIsRun || gen != loginGeneration) {
                            return;
                        }
                        JSONObject json = new JSONObject(result);
                        if (json.getInt("resultCode") == 0) {
                            // resultCode 0 with data that is not an object is treated as a
                            // failure, just like a nonzero resultCode.
                            if (json.get("data") instanceof JSONObject) {
                                JSONObject responseData = json.getJSONObject("data");
                                DeviceConfig.lastUserName = userId;
                                DeviceConfig.lastUserPassword = userPsw;
                                DeviceConfig.sessionId = responseData.getString("session");
                                DeviceConfig.authKey = responseData.getString("key");
                                SharePrefs.set(context, "sessionID", DeviceConfig.sessionId);
                                SharePrefs.set(context, "authKey", DeviceConfig.authKey);
                                SharePrefs.set(context, "LastTimeUserName", userId);
                                SharePrefs.set(context, "LastTimeUserPSW", userPsw);
                                SharePrefs.set(WeiLeApplication.instance, "UserType", USER_TYPE_PHONE);
                                CachePaths.ensureDir(userId);
                                LoginUtil.getUserInfo();
                                if (LoginUtil.loginIM(context, userId, userPsw)) {
                                    LoginUtil.getIMUserInfo(UserInfoManager.getUserInfo().memberId);
                                    HomeDialogLoader.loading = true;
                                    handler.sendEmptyMessage(0);
                                } else {
                                    handler.sendEmptyMessage(0);
                                }
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } else if (threadIsRun) {
                        Message message = new Message();
                        message.what = 2;
                        message.obj = LoginUtil.verifyUserIdAndPassWord(context, userId, userPsw);
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors from a stale or stopped login, or from an interrupt, are dropped.
                    // Otherwise the caller gets Server_Error, with the same offline credential
                    // check as obj.
                    if (!threadIsRun || gen != loginGeneration || (e instanceof InterruptedException)) {
                    } else {
                        Message message = new Message();
                        message.what = 5;
                        message.obj = LoginUtil.verifyUserIdAndPassWord(context, userId, userPsw);
                        handler.sendMessage(message);
                    }
                } finally {
                    // Runs on every exit path, including the early stale returns.
                    releaseLogin(gen);
                }
            }
        });
        loginThread.start();
    }

    /**
     * Asks the third-party login endpoint whether the open id and tokens are accepted, without
     * storing anything. Returns true only for resultCode 0 with a data object whose session is not
     * blank.
     */
    public static boolean verifyThirdBind(String openid, String token, String refreshToken, String loginType) {
        try {
            LocationInfo location = LocationHelper.getInstance().getLocationInfo();
            String url = ServiceUrl.getThirdPartLoginUrl(openid, token, refreshToken, loginType, location.getLatitude(), location.getLongitude());
            String data = ApiRequestBuilder.buildOpenTokenRequest(openid, token, refreshToken, loginType);
            String result = HttpUtil.postRequest(url, data);
            JSONObject json = new JSONObject(result);
            if (json.getInt("resultCode") == 0) {
                if (json.get("data") instanceof JSONObject) {
                    JSONObject jsonObject = json.getJSONObject("data");
                    String session = jsonObject.getString("session");
                    if (!CommonStringUtils.isBlank(session)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Visitor login: fetches a public session for the current location and stores its session and
     * key, following the same claim and stale-reply rules as startLogin. A previously logged-in
     * phone or third-party user's profile is saved and cleared before the type switches to
     * visitor. The failure, no-network and reported-error branches also set the stored type to
     * visitor.
     */
    public static void startTerminalLogin(final Context context, final Handler handler) {
        loginThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final int gen = claimLogin();
                if (gen == 0) {
                    return;
                }
                try {
                    if (TelephoneUtil.isNetworkAvailable(context)) {
                        LocationInfo location = LocationHelper.getInstance().getLocationInfo();
                        String url = ServiceUrl.getPublicInfoUrl(location.getLatitude(), location.getLongitude());
                        String data = ApiRequestBuilder.buildLocationRequest(location.getLatitude(), location.getLongitude());
                        String result = HttpUtil.postRequest(url, data);
                        if (!threadIsRun || gen != loginGeneration) {
                            return;
                        }
                        JSONObject json = new JSONObject(result);
                        if (json.getInt("resultCode") == 0) {
                            if (json.get("data") instanceof JSONObject) {
                                JSONObject responseData = json.getJSONObject("data");
                                DeviceConfig.sessionId = responseData.getString("session");
                                DeviceConfig.authKey = responseData.getString("key");
                                SharePrefs.set(context, "sessionID", DeviceConfig.sessionId);
                                SharePrefs.set(context, "authKey", DeviceConfig.authKey);
                                // hasLogin is read before UserType is overwritten below, so this
                                // branch sees the previous account kind.
                                if (LoginUtil.hasLogin()) {
                                    UserInfoManager.saveUserInfo();
                                    UserInfoManager.clearUserInformation();
                                }
                                SharePrefs.set(WeiLeApplication.instance, "UserType", USER_TYPE_VISITER);
                            }
                            // Sent for any resultCode 0, even when data was not an object and no
                            // session was stored.
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                            SharePrefs.set(WeiLeApplication.instance, "UserType", USER_TYPE_VISITER);
                        }
                    } else if (threadIsRun) {
                        // No network: what is No_NetWork with no obj, since there are no
                        // credentials to verify on this path.
                        Message message = new Message();
                        message.what = 2;
                        SharePrefs.set(WeiLeApplication.instance, "UserType", USER_TYPE_VISITER);
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!threadIsRun || gen != loginGeneration || (e instanceof InterruptedException)) {
                    } else {
                        Message message = new Message();
                        message.what = 5;
                        SharePrefs.set(WeiLeApplication.instance, "UserType", USER_TYPE_VISITER);
                        handler.sendMessage(message);
                    }
                } finally {
                    releaseLogin(gen);
                }
            }
        });
        loginThread.start();
    }

    /**
     * Restarts the session from what was saved. A phone user with an 11-character number and a
     * password of at least 6 characters logs in again, and a third-party user replays the saved
     * open id and tokens. Everyone else gets a visitor login, including phone users whose saved
     * values are missing or fail those length checks. Example: a saved number of 10 characters
     * routes to startTerminalLogin.
     */
    public static void startLoginInBackground(Context context, Handler handler) {
        if (isPhoneUser()) {
            String phone = getPhoneNum();
            String passsword = getPhonePassword();
            if (phone == null || passsword == null) {
                startTerminalLogin(context, handler);
            } else if (phone.length() != 11 || passsword.length() < 6) {
                startTerminalLogin(context, handler);
            } else {
                startLogin(context, phone, passsword, handler);
            }
        } else if (isThirdLoginUser()) {
            // Saved third-party values may be null; they are passed on as they are.
            startThirdLogin(context, getThirdLoginOpenId(), getThirdLoginToken(), getThirdLoginRefreshToken(), getThirdLoginType(), handler);
        } else {
            startTerminalLogin(context, handler);
        }
    }

    /**
     * Third-party login on a new thread, with the same claim, stale-reply and error rules as
     * startLogin. On success it stores the open id as the last user name and saves the session,
     * key, tokens, third-party type and loginType. It then loads the profile and signs in to IM
     * with empty credentials. The success code is Login_Success_Third, which carries the server's
     * bizType as obj only when the IM step succeeded.
     */
    public static void startThirdLogin(final Context context, final String openId, final String token, final String refreshToken, final String loginType, final Handler handler) {
        loginThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final int gen = claimLogin();
                if (gen == 0) {
                    return;
                }
                try {
                    if (TelephoneUtil.isNetworkAvailable(context)) {
                        LocationInfo location = LocationHelper.getInstance().getLocationInfo();
                        String url = ServiceUrl.getThirdPartLoginUrl(openId, token, refreshToken, loginType, location.getLatitude(), location.getLongitude());
                        String data = ApiRequestBuilder.buildOpenTokenRequest(openId, token, refreshToken, loginType);
                        String result = HttpUtil.postRequest(url, data);
                        if (!threadIsRun || gen != loginGeneration) {
                            return;
                        }
                        JSONObject json = new JSONObject(result);
                        if (json.getInt("resultCode") == 0) {
                            if (json.get("data") instanceof JSONObject) {
                                JSONObject responseData = json.getJSONObject("data");
                                DeviceConfig.thirdLoginOpenId = openId;
                                DeviceConfig.thirdLoginToken = token;
                                DeviceConfig.lastUserName = openId;
                                SharePrefs.set(context, "LastTimeUserName", openId);
                                DeviceConfig.sessionId = responseData.getString("session");
                                DeviceConfig.authKey = responseData.getString("key");
                                String bizType = responseData.getString("bizType");
                                String newToken = token;
                                // A newToken in the reply replaces the token that gets saved,
                                // while DeviceConfig.thirdLoginToken keeps the token passed in. An
                                // offline check therefore passes only when the caller supplies the
                                // saved, possibly renewed, token.
                                if (responseData.has("newToken")) {
                                    newToken = responseData.getString("newToken");
                                }
                                SharePrefs.set(context, "sessionID", DeviceConfig.sessionId);
                                SharePrefs.set(context, "authKey", DeviceConfig.authKey);
                                SharePrefs.set(context, "ThirdLoginOpenId", openId);
                                SharePrefs.set(context, "ThirdLoginToken", newToken);
                                SharePrefs.set(context, "ThirdLoginRereshToken", refreshToken);
                                SharePrefs.set(WeiLeApplication.instance, "UserType", USER_TYPE_THIRD);
                                SharePrefs.set(WeiLeApplication.instance, "ThirdLoginType", loginType);
                                CachePaths.ensureDir(openId);
                                LoginUtil.getUserInfo();
                                if (LoginUtil.loginIM(context, "", "")) {
                                    LoginUtil.getIMUserInfo(UserInfoManager.getUserInfo().memberId);
                                    HomeDialogLoader.loading = true;
                                    Message message = handler.obtainMessage();
                                    message.what = 6;
                                    message.obj = bizType;
                                    message.sendToTarget();
                                } else {
                                    handler.sendEmptyMessage(6);
                                }
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } else if (threadIsRun) {
                        Message message = new Message();
                        message.what = 2;
                        message.obj = LoginUtil.verifyOpenIdAndToken(context, openId, token);
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!threadIsRun || gen != loginGeneration || (e instanceof InterruptedException)) {
                    } else {
                        Message message = new Message();
                        message.what = 5;
                        message.obj = LoginUtil.verifyOpenIdAndToken(context, openId, token);
                        handler.sendMessage(message);
                    }
                } finally {
                    releaseLogin(gen);
                }
            }
        });
        loginThread.start();
    }

    /**
     * Cancels the running login by interrupting the recorded thread and clearing the flag. An
     * interrupt need not end a blocking request, so the running thread stays silent through its
     * stale check after the post and its catch block. The generation is not changed here, so a
     * login claimed afterwards still gets a fresh, larger value.
     */
    public static void stopLogin() {
        LogUitl.SystemOut(Boolean.valueOf(threadIsRun));
        if (threadIsRun && loginThread != null) {
            loginThread.interrupt();
            loginThread = null;
            LogUitl.SystemOut("终止了登录线程");
        }
        // Cleared even when no thread was recorded, so the next claimLogin is not refused.
        threadIsRun = false;
    }

    /**
     * Signs the user out locally. It forgets the password, asks the shop home page to refresh and
     * empties the stored set of closed ad URLs. It then saves and clears the profile, shuts down
     * IM and its service, clears application user data, cancels all notifications and broadcasts
     * the account-switch action. The profile save runs on its own thread, so it is not ordered
     * against the steps that follow. The stored UserType is not changed here.
     */
    public static void logout(Context context) {
        DeviceConfig.clearLastUserPassword();
        LeShopHomePageActity.refreshOnResume = true;
        SharePrefs.setList(WeiLeApplication.instance, "leshopAdCloseUrls", new HashSet());
        cachUserInfo();
        IMConnectionManager.closeConnection();
        Intent mService = new Intent(context, IMService.class);
        context.stopService(mService);
        WeiLeApplication.instance.clearUserData();
        ((NotificationManager) context.getSystemService("notification")).cancelAll();
        Intent intent = new Intent();
        intent.setAction("com.zalnetia.weile.ConnectAccountSwitchLink");
        WeiLeApplication.instance.sendBroadcast(intent);
    }

    /**
     * Offline check for third-party users. Returns true only when both saved values are non-empty
     * and equal to the arguments, and the profile then loads without an exception. On a match, the
     * saved session and key are restored into DeviceConfig (defaulting to empty strings) even if
     * the profile load fails.
     */
    private static boolean verifyOpenIdAndToken(Context context, String openId, String token) {
        boolean ret = false;
        String savedOpenId = getThirdLoginOpenId();
        String savedToken = getThirdLoginToken();
        if (!TextUtils.isEmpty(savedOpenId) && !TextUtils.isEmpty(savedToken) && savedOpenId.equals(openId) && savedToken.equals(token)) {
            DeviceConfig.thirdLoginOpenId = openId;
            DeviceConfig.thirdLoginToken = token;
            DeviceConfig.sessionId = SharePrefs.get(context, "sessionID", "");
            DeviceConfig.authKey = SharePrefs.get(context, "authKey", "");
            try {
                LoginUtil.getUserInfo();
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * The same check for phone users, against the saved LastTimeUserName and LastTimeUserPSW; a
     * match also restores the user name and password into DeviceConfig.
     */
    private static boolean verifyUserIdAndPassWord(Context context, String userName, String password) {
        boolean ret = false;
        String lastUserName = SharePrefs.get(context, "LastTimeUserName", "");
        String lastUserPsw = SharePrefs.get(context, "LastTimeUserPSW", "");
        if (!TextUtils.isEmpty(lastUserName) && !TextUtils.isEmpty(lastUserPsw) && lastUserName.equals(userName) && lastUserPsw.equals(password)) {
            DeviceConfig.lastUserName = userName;
            DeviceConfig.lastUserPassword = password;
            DeviceConfig.sessionId = SharePrefs.get(context, "sessionID", "");
            DeviceConfig.authKey = SharePrefs.get(context, "authKey", "");
            try {
                LoginUtil.getUserInfo();
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * A null profile counts as having no inviter; otherwise the profile's own hasInviterBind
     * decides.
     */
    public static boolean hasInviter() {
        UserInformation user = UserInfoManager.getUserInfo();
        if (user == null) {
            return false;
        }
        return user.hasInviterBind();
    }

    /**
     * When the inviter is not bound, or the profile, its bind info or the inviter item is missing,
     * it broadcasts the noinviter action with a prompt text and returns false.
     */
    public static boolean checkInviterBind(Context context) {
        UserInformation user = UserInfoManager.getUserInfo();
        if (user == null || user.mBindInfo == null || user.mBindInfo.getInviterBindItem() == null || !user.mBindInfo.getInviterBindItem().isBind()) {
            Intent intent = new Intent("com.zalnetia.weile.thirdlogin.noinviter");
            intent.putExtra("msg", "您的邀请人还未绑定，是否确定立刻绑定？");
            WeiLeApplication.instance.sendBroadcast(intent);
            return false;
        }
        return true;
    }

    /**
     * Only third-party users can lack a phone bind; every other account type returns true. A null
     * profile, bind info or phone item counts as unbound.
     */
    public static boolean hasPhoneBind(Context context) {
        if (!isThirdLoginUser()) {
            return true;
        }
        UserInformation user = UserInfoManager.getUserInfo();
        if (user == null || user.mBindInfo == null || user.mBindInfo.getPhoneBindItem() == null || !user.mBindInfo.getPhoneBindItem().isBind()) {
            return false;
        }
        return true;
    }

    /**
     * The same rule as hasPhoneBind, but an unbound third-party user is also shown the bind-phone
     * dialog through NoPhoneNumRecevier before false is returned.
     */
    public static boolean checkPhoneBind(Context context) {
        if (isThirdLoginUser()) {
            UserInformation user = UserInfoManager.getUserInfo();
            if (user == null || user.mBindInfo == null || user.mBindInfo.getPhoneBindItem() == null || !user.mBindInfo.getPhoneBindItem().isBind()) {
                new NoPhoneNumRecevier().showDialog(context, "继续操作，需要您先绑定手机号码！", false);
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Saves the current profile and then clears the in-memory user information on a background
     * thread, so logout returns without waiting; exceptions are only printed.
     */
    private static void cachUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UserInfoManager.saveUserInfo();
                    UserInfoManager.clearUserInformation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
