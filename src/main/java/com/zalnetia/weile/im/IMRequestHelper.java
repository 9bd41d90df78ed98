/*
 * Sends the app's instant-messaging requests to the server with HttpClient.post and reports each
 * outcome to a caller-supplied Handler as a Message whose what code names the result. These
 * requests cover friends, the blacklist, user search, profiles and discussion groups. Every
 * request body is a JSON string from ApiRequestBuilder. Each reply is unwrapped by
 * JSONReadUtils.JsonEnncryptToString and mapped to entity classes through MyGsonUitl. The list
 * fetches rebuild the in-memory maps on UserInfoManager.getUserInfo() and save them to the local
 * stores, and their failure paths reload those maps from the stores. Most success paths that
 * change local friend or blacklist state also send broadcast intents so that list screens refresh.
 */
package com.zalnetia.weile.im;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.IMFindUserInfo;
import com.zalnetia.weile.entity.IMUserInfo;
import com.zalnetia.weile.entity.IM_DiscussionItem;
import com.zalnetia.weile.entity.IM_DiscussionMemberItem;
import com.zalnetia.weile.entity.IM_Friend;
import com.zalnetia.weile.im.storage.ChatHistoryDao;
import com.zalnetia.weile.im.storage.DiscussionStore;
import com.zalnetia.weile.im.storage.FriendDb;
import com.zalnetia.weile.im.storage.MessageListDb;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.HttpUtil;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.ErrorMessageUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.PinyinComparator;
import com.zalnetia.weile.utils.UserInfoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own: every method is static and returns at once, and its result arrives
 * later on the Handler. The shared state it reads and changes lives in
 * UserInfoManager.getUserInfo(), FriendDb, DiscussionStore, MessageListDb and ChatHistoryDao.
 */
public class IMRequestHelper {
    /**
     * Same request as the tagged overload below, with a null tag.
     */
    public static void getFriendList(String memberId, final int version, final int detail_flag, final Handler handler) {
        getFriendList(memberId, version, detail_flag, null, handler);
    }

    /**
     * 获取好友列表
     */
    public static void getFriendList(String memberId, final int version, final int detail_flag, String tag, final Handler handler) {
        try {
            LogUitl.SystemOut("开始获取好友列表");
            String url = ServiceUrl.getFriendGroupListUrl();
            // The builder's string is parsed into a JSONObject here. If it is not valid JSON, the
            // JSONException is only printed at the outer catch, and the handler never receives a
            // message.
            JSONObject jsonObject = new JSONObject(ApiRequestBuilder.buildMemberPageRequest(memberId, version, detail_flag));
            // tag is passed to HttpClient.post unchanged, and the short overload passes null.
            HttpClient.post(url, jsonObject, tag, new HttpCallbacks.ResponseCallback() {
                @Override
                public void onFailure(int code, String msg) {

                    LogUitl.SystemOut("获取好友列表失败,取本地数据库中的好友列表");
                    // Falls back to the stored friend list, adding it to friendList_map without
                    // clearing the map first. An entry already in the map stays, and one with the
                    // same member id is replaced by the stored copy.
                    List<IM_Friend> imFriendList = FriendDb.getFriendList(FriendDb.ListKind.FriendList);
                    if (imFriendList != null) {
                        for (IM_Friend friend : imFriendList) {
                            UserInfoManager.getUserInfo().friendList_map.put(friend.getMemberId(), friend);
                        }
                    }
                    // The failure Message is built by ErrorMessageUtil from the server text, a
                    // default text and code 702.
                    handler.sendMessage(ErrorMessageUtil.getErrorMessage(msg, "获取好友列表失败", 702));
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        LogUitl.SystemOut("获取好友列表成功");
                        JSONObject jsonObject = new JSONObject(result);
                        // When the unwrapped payload is null, neither branch below runs and the
                        // handler gets nothing for this call.
                        String resultJson = JSONReadUtils.JsonEnncryptToString(jsonObject);
                        if (resultJson != null) {
                            JSONObject dataJson = new JSONObject(resultJson);
                            // Sends a bare 503 only when both keys are absent. If exactly one key
                            // is present, the getInt or getJSONArray below throws, the catch at
                            // the end prints it, and no message is sent.
                            if (!dataJson.has("version") && !dataJson.has("members")) {
                                handler.sendEmptyMessage(503);
                            } else {
                                int newVersion = dataJson.getInt("version");
                                // The version is stored before any member is parsed, so a later
                                // parse failure still leaves the new version in place.
                                UserInfoManager.getUserInfo().friendListVersion = newVersion;
                                JSONArray jsonArray = dataJson.getJSONArray("members");
                                List<IM_Friend> imFriendList = new ArrayList<>();
                                // The map is cleared before it is refilled. If an element fails to
                                // parse, the map keeps only the friends added before it, nothing
                                // is saved or broadcast, and no message is sent.
                                UserInfoManager.getUserInfo().friendList_map.clear();
                                int size = jsonArray.length();
                                for (int i = 0; i < size; i++) {
                                    IM_Friend imFriend = MyGsonUitl.fromJson(jsonArray.get(i).toString(), IM_Friend.class);
                                    imFriendList.add(imFriend);
                                    // When two members share a member id, the map keeps the later
                                    // one, while the list keeps both.
                                    UserInfoManager.getUserInfo().friendList_map.put(imFriend.getMemberId(), imFriend);
                                }
                                // Only the list is sorted, so it is saved to FriendDb in pinyin
                                // order. The map is unaffected.
                                Collections.sort(imFriendList, new PinyinComparator());    //按照拼音排序
                                FriendDb.saveFriendList(imFriendList, FriendDb.ListKind.FriendList);
                                // The broadcast goes out even when the server returns an empty
                                // members array.
                                WeiLeApplication.instance.sendBroadcast(new Intent("com.zalnetia.weile.UpdateFriendorBlackList"));
                                // obj holds the sorted list only when it has entries. An empty
                                // result arrives as 503 with a null obj.
                                if (imFriendList.size() > 0) {
                                    Message message = handler.obtainMessage(503, imFriendList);
                                    handler.sendMessage(message);
                                } else {
                                    handler.sendEmptyMessage(503);
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 获取用户讨论组列表
     */
    public static void getDiscussionList(String memberId, final int detail_flag, final Handler handler) {
        try {
            String url = ServiceUrl.getDiscussionGroupListUrl();
            // Only memberId is sent. detail_flag never reaches this request and only decides
            // whether each group is fetched again below.
            JSONObject jsonObject = new JSONObject(ApiRequestBuilder.buildMemberStatusRequest(memberId));
            HttpClient.post(url, jsonObject, new HttpCallbacks.ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        LogUitl.SystemOut("获取讨论组列表成功");
                        JSONObject jsonObject = new JSONObject(result);
                        String resultJson = JSONReadUtils.JsonEnncryptToString(jsonObject);
                        if (resultJson != null) {
                            JSONObject dataJson = new JSONObject(resultJson);
                            // The list is created before the groups check. When "groups" is
                            // missing, the map and store are left as they are, and a bare 901 is
                            // sent.
                            List<IM_DiscussionItem> imDiscussionList = new ArrayList<>();
                            if (dataJson.has("groups")) {
                                JSONArray jsonArray = dataJson.getJSONArray("groups");
                                //讨论组
                                UserInfoManager.getUserInfo().discussion_map.clear();
                                for (int i = 0, size_groups = jsonArray.length(); i < size_groups; i++) {
                                    IM_DiscussionItem discussideItem = MyGsonUitl.fromJson(jsonArray.getJSONObject(i).toString(), IM_DiscussionItem.class);
                                    // With detail_flag 1, each group costs one more blocking
                                    // HttpUtil.postRequest on this callback's thread, made one
                                    // after another. For example, 5 groups means 5 extra round
                                    // trips before 901 is sent.
                                    if (detail_flag == 1) {

                                        try {
                                            String results = HttpUtil.postRequest(ServiceUrl.getDiscussionGroupInfoUrl(), ApiRequestBuilder.buildIdRequest(discussideItem.getGroupId()));
                                            JSONObject groupJson = new JSONObject(results);
                                            // Only a resultCode of 0 fills in the details. Any
                                            // other code leaves the item as the list call
                                            // described it.
                                            if (groupJson.getInt("resultCode") == 0) {
                                                results = JSONReadUtils.JsonEnncryptToString(groupJson);

                                                if (results != null) {
                                                    groupJson = new JSONObject(results);

                                                    JSONArray groupMembers = groupJson.getJSONArray("members");
                                                    // Members are stored on the item as the raw JSON
                                                    // array text, not as parsed objects.
                                                    discussideItem.setMembers(groupMembers.toString());
                                                    discussideItem.setGroupName(groupJson.getString("groupName"));
                                                    discussideItem.setVersion(groupJson.getInt("version"));
                                                    //本地验证
                                                    File file = new File(CachePaths.imagePath(discussideItem.getGroupId()));
                                                    // When no avatar file exists at the cache path, the
                                                    // item takes the path returned by
                                                    // IMConnectionManager.buildGroupAvatar for this
                                                    // member array. Otherwise the cached file's path is
                                                    // reused.
                                                    if (!file.exists()) {

                                                        discussideItem.setImgPath(IMConnectionManager.buildGroupAvatar(groupMembers, discussideItem.getGroupId()));
                                                    } else {
                                                        discussideItem.setImgPath(CachePaths.imagePath(discussideItem.getGroupId()));
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            // A failed detail fetch for one group is only printed.
                                            // That group is still added below with its list-level
                                            // data.
                                            e.printStackTrace();
                                        }
                                    }


                                    // Each group goes into both the returned list and
                                    // discussion_map keyed by group id. With a repeated id, the
                                    // map keeps the later item.
                                    imDiscussionList.add(discussideItem);
                                    UserInfoManager.getUserInfo().discussion_map.put(discussideItem.getGroupId(), discussideItem);
                                }
                                // The stored list is replaced whenever the groups array is present,
                                // so an empty array also empties it, as it clears the map.
                                DiscussionStore.saveDiscussionList(imDiscussionList);

                            }
                            // Unlike the friend list, this success callback sends 901 on every
                            // path. obj holds the list only when it is non-empty.
                            if (imDiscussionList.size() > 0) {
                                Message message = handler.obtainMessage(901, imDiscussionList);
                                handler.sendMessage(message);
                            } else {
                                handler.sendEmptyMessage(901);
                            }
                        } else {
                            // A null payload is reported as a bare 901, the same as an empty list.
                            handler.sendEmptyMessage(901);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse or storage exception also ends in a bare 901, so the caller
                        // cannot tell it apart from an empty result.
                        handler.sendEmptyMessage(901);
                    }

                }

                @Override
                public void onFailure(int code, String msg) {
                    LogUitl.SystemOut("获取讨论组列表失败,取本地数据库中的讨论组列表");
                    // Falls back to the stored groups without clearing discussion_map. Stored
                    // items replace map entries with the same group id.
                    List<IM_DiscussionItem> itemList = DiscussionStore.getDiscussionList();
                    if (itemList != null) {
                        for (IM_DiscussionItem item : itemList) {
                            UserInfoManager.getUserInfo().discussion_map.put(item.getGroupId(), item);
                        }
                    }
                    // Failure is reported as 902.
                    handler.sendMessage(ErrorMessageUtil.getErrorMessage(msg, "获取讨论组列表失败", 902));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same profile request as below, with a null tag.
     */
    public static void getUserInfo(String memberId, final Handler handler) {
        getUserInfo(memberId, null, handler);
    }

    /**
     * 抓取个人信息
     */
    public static void getUserInfo(String memberId, String tag, final Handler handler) {
        try {
            LogUitl.SystemOut("获取用户资料");
            // A body that fails to parse is only printed, and no message reaches the handler.
            JSONObject jsonObject = new JSONObject(ApiRequestBuilder.buildMemberInfoRequest(memberId));
            HttpClient.post(ServiceUrl.getImUserInfoUrl(), jsonObject, tag, new HttpCallbacks.ResponseCallback() {

                @Override
                public void onFailure(int code, String msg) {
                    LogUitl.SystemOut("获取用户资料失败");
                    handler.sendMessage(ErrorMessageUtil.getErrorMessage(msg, "获取资料失败", 602));
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        LogUitl.SystemOut("获取用户资料成功");
                        JSONObject jsonObject = new JSONObject(result);
                        // result is reused to hold the unwrapped payload. A null payload sends
                        // nothing.
                        result = JSONReadUtils.JsonEnncryptToString(jsonObject);
                        LogUitl.SystemOut(result);
                        if (result != null) {
                            // Parsing the payload into a JSONObject and back to text before Gson
                            // means a payload that is not a JSON object throws here. The exception
                            // is caught below, and no message is sent.
                            IMUserInfo userInfo = MyGsonUitl.fromJson(new JSONObject(result).toString(), IMUserInfo.class);
                            // Success delivers 601 with the IMUserInfo as obj. Any failure inside
                            // this callback sends nothing, and only transport failures produce
                            // 602.
                            Message message = handler.obtainMessage(601, userInfo);
                            handler.sendMessage(message);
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
     * 回复好友请求
     */
    public static void replyFriendRequest(String memberId, final String friendId, final int acceptFlag, String desc, String messageId, final Handler handler) {
        try {
            String url = ServiceUrl.getAddFriendResponseUrl();
            // The reply carries memberId, friendId, acceptFlag, desc and messageId, in the
            // builder's own parameter order.
            JSONObject jsonObject = new JSONObject(ApiRequestBuilder.buildGroupOperationRequest(memberId, friendId, acceptFlag, desc, messageId));
            HttpClient.post(url, jsonObject, new HttpCallbacks.ResponseCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    LogUitl.SystemOut("好友请求应答失败");
                    handler.sendMessage(ErrorMessageUtil.getErrorMessage(msg, "好友请求应答失败", 504));
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        LogUitl.SystemOut("好友请求应答成功");
                        // The caller gets a bare 503 for every successful reply. This is the same
                        // code getFriendList uses for its results, so obj is null here.
                        handler.sendEmptyMessage(503);
                        // Only acceptFlag 2 triggers a friend-list refresh. Any other flag leaves
                        // local friend data as it is.
                        if (acceptFlag == 2) {

                            // The refresh uses its own Handler bound to the main Looper, so this
                            // callback thread is not blocked. The replies from this refresh go to
                            // that handler, not to the caller's.
                            getFriendList(UserInfoManager.getUserInfo().memberId, 10000, 1, new Handler(Looper.getMainLooper()));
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
     * 删除好友
     */
    public static void deleteFriend(String memberId, final String friendId, final Handler handler) {
        try {
            String url = ServiceUrl.getDeleteImFriendUrl();
            // The body names both the current member and the friend to remove.
            JSONObject jsonObject = new JSONObject(ApiRequestBuilder.buildMemberToMemberRequest(memberId, friendId));
            HttpClient.post(url, jsonObject, new HttpCallbacks.ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        LogUitl.SystemOut("删除好友成功");
                        //将好友从好友列表移除
                        UserInfoManager.removeUserByFriendList(friendId);
                        //将好友从消息列表移除
                        MessageListDb.deleteConversation(friendId);
                        //清空聊天记录
                        ChatHistoryDao.deleteHistory(friendId);
                        // After the local removals, the cached friend-list version is bumped by
                        // one. For example, a version of 12 stored by getFriendList becomes 13.
                        UserInfoManager.getUserInfo().friendListVersion++;
                        //广播,在消息列表显示
                        WeiLeApplication.instance.sendBroadcast(new Intent("com.zalnetia.weile.UpdateMessageList"));
                        // Both the message-list and the friend/blacklist broadcasts are sent,
                        // because the friend was removed from both lists above.
                        WeiLeApplication.instance.sendBroadcast(new Intent("com.zalnetia.weile.UpdateFriendorBlackList"));
                        // 701 is sent only after every local cleanup step succeeds. If any step
                        // throws, the exception is printed, and the caller gets no message.
                        handler.sendEmptyMessage(701);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    LogUitl.SystemOut("删除好友失败");
                    // Failure uses 702, the same code that getFriendList's failure path sends.
                    handler.sendMessage(ErrorMessageUtil.getErrorMessage(msg, "删除好友失败", 702));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查找用户
     */
    public static void findUser(String memberId, String condition, String mobile_or_uid, int page_offset, int count, final Handler handler) {
        try {
            String url = ServiceUrl.getFindUserUrl();
            // page_offset and count are passed to the builder for paging, together with the search
            // condition and the mobile-or-uid value.
            JSONObject jsonObject = new JSONObject(ApiRequestBuilder.buildMemberSearchRequest(memberId, condition, mobile_or_uid, page_offset, count));
            HttpClient.post(url, jsonObject, new HttpCallbacks.ResponseCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    LogUitl.SystemOut("查找失败");
                    handler.sendMessage(ErrorMessageUtil.getErrorMessage(msg, "查找失败", 304));
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        LogUitl.SystemOut("查找成功");
                        JSONObject jsonObject = new JSONObject(result);
                        result = JSONReadUtils.JsonEnncryptToString(jsonObject);

                        if (result != null) {
                            // The matches are read from the "result" array. If that key is
                            // missing, the catch below still sends a bare 303.
                            JSONArray jsonArray = new JSONObject(result).getJSONArray("result");
                            List<IMFindUserInfo> imFindUserInfoList = new ArrayList<IMFindUserInfo>();
                            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                                IMFindUserInfo imFindUserInfo = MyGsonUitl.fromJson(jsonArray.get(i).toString(), IMFindUserInfo.class);
                                imFindUserInfoList.add(imFindUserInfo);
                            }
                            // 303 carries the match list only when there is at least one match. No
                            // match, a null payload and a parse error all arrive as a bare 303.
                            if (imFindUserInfoList.size() > 0) {
                                Message message = handler.obtainMessage(303, imFindUserInfoList);
                                handler.sendMessage(message);
                            } else {  //无搜索结果
                                handler.sendEmptyMessage(303);
                            }
                        } else {
                            handler.sendEmptyMessage(303);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(303);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void addRemark(String memberId, final String friendId, String friendRemark, final Handler handler) {
        // The cast passes a null IM_Friend, so this overload changes the remark only on the server
        // and writes nothing to FriendDb.
        addRemark(memberId, friendId, friendRemark, (IM_Friend) null, handler);
    }

    /**
     * 添加备注
     */
    public static void addRemark(String memberId, final String friendId, String friendRemark, final IM_Friend imFriend, final Handler handler) {
        try {
            String url = ServiceUrl.getFriendRemarkSettingUrl();
            JSONObject jsonObject = new JSONObject(ApiRequestBuilder.buildRemarkRequest(memberId, friendId, friendRemark));
            HttpClient.post(url, jsonObject, new HttpCallbacks.ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        LogUitl.SystemOut("添加备注成功");
                        // imFriend is written to FriendDb as given. friendRemark is not copied
                        // into it here, so it must already hold the new remark. friendList_map is
                        // not touched.
                        if (imFriend != null) {
                            FriendDb.updateFriend(imFriend, FriendDb.ListKind.FriendList);
                        }
                        // 501 is sent with or without a local update.
                        handler.sendEmptyMessage(501);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    LogUitl.SystemOut("添加备注失败");
                    handler.sendMessage(ErrorMessageUtil.getErrorMessage(msg, "添加备注失败", 502));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送好友请求
     */
    public static void sendFriendRequest(String memberId, final String friendId, String note, String group, final Handler handler) {
        // Sends the request without a friend object, so nothing is added locally on success.
        sendFriendRequest(memberId, friendId, note, group, null, handler);
    }

    /**
     * 发送好友请求
     */
    public static void sendFriendRequest(String memberId, final String friendId, String note, String group, final IM_Friend friend, final Handler handler) {

        try {
            String url = ServiceUrl.getAddFriendRequestUrl();
            // The request carries the target id, the note text and the group value.
            JSONObject jsonObject = new JSONObject(ApiRequestBuilder.buildMemberMessageRequest(memberId, friendId, note, group));
            HttpClient.post(url, jsonObject, new HttpCallbacks.ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        LogUitl.SystemOut("发送成功");
                        // When a friend object is supplied, it is added to the local friend list
                        // as soon as this call succeeds.
                        if (friend != null) {
                            //将好友添加到好友列表
                            UserInfoManager.addUserToFriendList(friend);
                        }
                        // The broadcast goes out even when no friend was added locally.
                        WeiLeApplication.instance.sendBroadcast(new Intent("com.zalnetia.weile.UpdateFriendorBlackList"));
                        handler.sendEmptyMessage(305);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    LogUitl.SystemOut("发送失败");
                    handler.sendMessage(ErrorMessageUtil.getErrorMessage(msg, "发送请求失败", 306));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /************** 黑名单列表 ****************************/
    /**
     * 获取黑名单列表
     */
    public static void getBlackList(String memberId, final Handler handler) {
        try {
            LogUitl.SystemOut("开始获取黑名单列表");
            String url = ServiceUrl.getMemberBlockListUrl();
            // A body that fails to parse is only printed, and no message is sent.
            JSONObject jsonObject = new JSONObject(ApiRequestBuilder.buildMemberRequest(memberId));
            HttpClient.post(url, jsonObject, new HttpCallbacks.ResponseCallback() {
                @Override
                public void onFailure(int code, String msg) {

                    LogUitl.SystemOut("获取黑名单列表失败,开始由本地获取");
                    // Falls back to the stored blacklist, adding it to blackList_map without
                    // clearing the map first.
                    List<IM_Friend> imFriendList = FriendDb.getFriendList(FriendDb.ListKind.BlockList);
                    if (imFriendList != null) {
                        for (IM_Friend friend : imFriendList) {
                            UserInfoManager.getUserInfo().blackList_map.put(friend.getMemberId(), friend);
                        }
                    }
                    // Failure is reported as 608.
                    handler.sendMessage(ErrorMessageUtil.getErrorMessage(msg, "获取黑名单列表失败", 608));
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        LogUitl.SystemOut("获取黑名单列表成功");
                        JSONObject jsonObject = new JSONObject(result);
                        result = JSONReadUtils.JsonEnncryptToString(jsonObject);
                        if (result != null) {
                            JSONObject dataJson = new JSONObject(result);
                            // Unlike getFriendList, there is no check for missing keys. A payload
                            // without "version" or "members" throws, is printed below, and sends
                            // nothing.
                            int newVersion = dataJson.getInt("version");
                            UserInfoManager.getUserInfo().blackListVersion = newVersion;
                            JSONArray jsonArray = dataJson.getJSONArray("members");
                            List<IM_Friend> imFriendList = new ArrayList<IM_Friend>();
                            // The map is cleared before it is refilled. A parse failure part way
                            // leaves it holding only the members added so far.
                            UserInfoManager.getUserInfo().blackList_map.clear();
                            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                                IM_Friend imBlacklistFriend = MyGsonUitl.fromJson(jsonArray.get(i).toString(), IM_Friend.class);
                                imFriendList.add(imBlacklistFriend);
                                UserInfoManager.getUserInfo().blackList_map.put(imBlacklistFriend.getMemberId(), imBlacklistFriend);
                            }
                            // The stored blacklist comes from getBlackFriendList() on the user
                            // info, not from imFriendList, and is not pinyin-sorted here. No
                            // broadcast is sent for the blacklist.
                            FriendDb.saveFriendList(UserInfoManager.getUserInfo().getBlackFriendList(), FriendDb.ListKind.BlockList);
                            // 607 carries the list only when it is non-empty. A null payload or
                            // any exception sends nothing.
                            if (imFriendList.size() > 0) {
                                Message message = handler.obtainMessage(607, imFriendList);
                                handler.sendMessage(message);
                            } else {
                                handler.sendEmptyMessage(607);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /********************** 讨论组 **************************/

    /**
     * 创建讨论组
     */
    public static void createDiscussion(String memberId, String members_add, String groupName, final Handler handler) {
        try {
            String url = ServiceUrl.getCreateDiscussionGroupUrl();
            // groupName, members_add and memberId are passed in the builder's order, which differs
            // from this method's parameter order.
            JSONObject jsonObject = new JSONObject(ApiRequestBuilder.buildGroupMembersRequest(groupName, members_add, memberId));
            HttpClient.post(url, jsonObject, new HttpCallbacks.ResponseCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    LogUitl.SystemOut("创建讨论组失败");
                    handler.sendMessage(ErrorMessageUtil.getErrorMessage(msg, "创建讨论组失败", 904));
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        result = JSONReadUtils.JsonEnncryptToString(jsonObject);
                        String groupId = null;
                        if (result != null) {
                            JSONObject dataJson = new JSONObject(result);
                            // getString throws when "discussionGroupId" is missing. The catch
                            // below turns that into a bare 903.
                            groupId = dataJson.getString("discussionGroupId");
                        }
                        LogUitl.SystemOut("创建讨论组成功");
                        // 903 carries the new group id as a String when it is non-empty. A null
                        // payload or an empty id gives a bare 903, and the new group is not added
                        // to discussion_map here.
                        if (!TextUtils.isEmpty(groupId)) {
                            Message message = handler.obtainMessage(903, groupId);
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(903);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(903);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取讨论组详情
     */
    public static void getDiscussionDetail(final String groupId, final Handler handler) {
        try {
            String url = ServiceUrl.getDiscussionGroupInfoUrl();
            // The body carries only the group id.
            JSONObject jsonObject = new JSONObject(ApiRequestBuilder.buildIdRequest(groupId));
            HttpClient.post(url, jsonObject, new HttpCallbacks.ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        LogUitl.SystemOut("获取讨论组详情成功");
                        JSONObject jsonObject = new JSONObject(result);
                        result = JSONReadUtils.JsonEnncryptToString(jsonObject);

                        if (result != null) {
                            JSONObject dataJson = new JSONObject(result);
                            // Only the cached group's name is refreshed, and only for a group
                            // already in discussion_map. Its members and image path stay as they
                            // were.
                            if (UserInfoManager.getUserInfo().discussion_map.get(groupId) != null) {
                                UserInfoManager.getUserInfo().discussion_map.get(groupId).setGroupName(dataJson.getString("groupName"));
                            }

                            List<IM_DiscussionMemberItem> memberItemList = new ArrayList<IM_DiscussionMemberItem>();
                            JSONArray membersArray = dataJson.getJSONArray("members");
                            for (int i = 0; i < membersArray.length(); i++) {
                                IM_DiscussionMemberItem memberItem = MyGsonUitl.fromJson(membersArray.getJSONObject(i).toString(), IM_DiscussionMemberItem.class);
                                memberItemList.add(memberItem);
                            }
                            // Success also uses 903, as createDiscussion does. Here obj is a list
                            // of IM_DiscussionMemberItem when members exist, so a handler serving
                            // both reads obj by type.
                            if (memberItemList.size() > 0) {
                                Message message = handler.obtainMessage(903, memberItemList);
                                handler.sendMessage(message);
                            } else {
                                handler.sendEmptyMessage(903);
                            }
                        }
                    } catch (Exception e) {
                        // A null payload or any exception here sends nothing to the handler.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    LogUitl.SystemOut("获取讨论组详情失败");
                    // Failure is reported as 904, with the default text used by the list fetch.
                    handler.sendMessage(ErrorMessageUtil.getErrorMessage(msg, "获取讨论组列表失败", 904));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加到黑名单
     */
    public static void addToBlackList(String memberId, final String blackListFriendId, final Handler handler) {
        try {
            String url = ServiceUrl.getAddMemberBlockUrl();
            // The body names the current member and the member to block.
            JSONObject jsonObject = new JSONObject(ApiRequestBuilder.buildBlockMemberRequest(memberId, blackListFriendId));
            HttpClient.post(url, jsonObject, new HttpCallbacks.ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        LogUitl.SystemOut("添加黑名单成功");
                        //将好友加入到黑名单列表
                        UserInfoManager.moveToBlackList(blackListFriendId);
                        // The broadcast follows the local move, so receivers see the friend
                        // already in the blacklist.
                        WeiLeApplication.instance.sendBroadcast(new Intent("com.zalnetia.weile.UpdateFriendorBlackList"));
                        // 603 is sent only if the local move and broadcast did not throw.
                        handler.sendEmptyMessage(603);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    LogUitl.SystemOut("添加黑名单失败");
                    handler.sendMessage(ErrorMessageUtil.getErrorMessage(msg, "添加黑名单失败", 604));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 邀请讨论组成员
     */
    public static void inviteDiscussionMember(String memberId, String groupId, String member_ids_add, final Handler handler) {
        try {
            String url = ServiceUrl.getInvitationMemberForDiscussionGroupUrl();
            // member_ids_add is passed to the builder as one string, so its format is whatever
            // that builder expects.
            JSONObject jsonObject = new JSONObject(ApiRequestBuilder.buildGroupIdRequest(groupId, member_ids_add, memberId));
            HttpClient.post(url, jsonObject, new HttpCallbacks.ResponseCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    LogUitl.SystemOut("邀请讨论组成员失败");
                    handler.sendMessage(ErrorMessageUtil.getErrorMessage(msg, "邀请讨论组成员失败", 906));
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        LogUitl.SystemOut("邀请讨论组成员成功");
                        // Success sends a bare 905 and changes no local group data. Callers that
                        // need the new member list can call getDiscussionDetail.
                        handler.sendEmptyMessage(905);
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
     * 移出黑名单
     */
    public static void removeFromBlackList(String memberId, final String blockMemberId, final Handler handler) {

        try {
            String url = ServiceUrl.getDeleteMemberBlockUrl();
            // The body names the current member and the member to unblock.
            JSONObject jsonObject = new JSONObject(ApiRequestBuilder.buildBlockMemberRequestT(memberId, blockMemberId));
            HttpClient.post(url, jsonObject, new HttpCallbacks.ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        LogUitl.SystemOut("移出黑名单成功");
                        //将好友移出黑名单列表
                        UserInfoManager.moveOutBlackList(blockMemberId);
                        // The broadcast follows the local move out of the blacklist, so list
                        // screens reload the updated lists.
                        WeiLeApplication.instance.sendBroadcast(new Intent("com.zalnetia.weile.UpdateFriendorBlackList"));
                        handler.sendEmptyMessage(605);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    LogUitl.SystemOut("移出黑名单失败");
                    handler.sendMessage(ErrorMessageUtil.getErrorMessage(msg, "移出黑名单失败", 606));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改讨论组名
     */
    public static void updateDiscussionName(final String groupId, final String groupName, String memberId, final Handler handler) {
        try {
            String url = ServiceUrl.getUpdateDiscussionGroupUrl();
            // The body carries the group id, the new name and the acting member.
            JSONObject jsonObject = new JSONObject(ApiRequestBuilder.buildGroupRenameRequest(groupId, groupName, memberId));
            HttpClient.post(url, jsonObject, new HttpCallbacks.ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        LogUitl.SystemOut("更新讨论组信息成功");
                        // The cached name is updated only for a group already in discussion_map.
                        // 907 is sent either way.
                        if (UserInfoManager.getUserInfo().discussion_map.get(groupId) != null) {
                            UserInfoManager.getUserInfo().discussion_map.get(groupId).setGroupName(groupName);
                        }
                        handler.sendEmptyMessage(907);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    LogUitl.SystemOut("更新讨论组信息失败");
                    // Failure is reported as 908, the same code quitDiscussion sends on success.
                    handler.sendMessage(ErrorMessageUtil.getErrorMessage(msg, "更新讨论组信息失败", 908));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出讨论组
     */
    public static void quitDiscussion(String groupId, String memberId, final Handler handler) {
        try {
            String url = ServiceUrl.getExitDiscussionGroupUrl();
            // The body carries the group id and the leaving member.
            JSONObject jsonObject = new JSONObject(ApiRequestBuilder.buildGroupMemberRequest(groupId, memberId));
            HttpClient.post(url, jsonObject, new HttpCallbacks.ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        LogUitl.SystemOut("退出讨论组成功");
                        UserInfoManager.getUserInfo().discussion_map.remove(groupId);
                        // DiscussionStore.deleteDiscussion receives an item carrying only the
                        // group id.
                        IM_DiscussionItem temp = new IM_DiscussionItem();
                        temp.setGroupId(groupId);
                        UserInfoManager.getUserInfo().discussion_map.remove(groupId);
                        DiscussionStore.deleteDiscussion(temp);
                        // The unread count is read before the conversation is deleted below. A
                        // result of -1 leaves the total unchanged.
                        int noReadMsgNum = MessageListDb.getUnreadCount(groupId);
                        if (noReadMsgNum != -1) {
                            UserInfoManager.getUserInfo().noReadMsg_num -= noReadMsgNum;

                        }
                        // The total never goes below 0. For example, with 5 unread in total and 3
                        // in this group, it drops to 2. With 2 in total and 3 in the group, it
                        // drops to -1 and is reset to 0.
                        if (UserInfoManager.getUserInfo().noReadMsg_num < 0) {
                            UserInfoManager.getUserInfo().noReadMsg_num = 0;
                        }
                        // The conversation entry is removed only after its unread count has been
                        // subtracted.
                        MessageListDb.deleteConversation(groupId);
                        // The caller receives 908 before IMConnectionManager.syncDiscussionGroups
                        // runs.
                        handler.sendEmptyMessage(908);
                        IMConnectionManager.syncDiscussionGroups();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    // 讨论组已不存在时同样清理本地数据
                    if (code == 30003) {
                        // Code 30003 gets the same local cleanup and the same 908 as a success,
                        // but without the unread-count adjustment, and here the sync runs before
                        // 908 is sent.
                        LogUitl.SystemOut("讨论组不存在");
                        UserInfoManager.getUserInfo().discussion_map.remove(groupId);
                        IM_DiscussionItem temp = new IM_DiscussionItem();
                        temp.setGroupId(groupId);
                        UserInfoManager.getUserInfo().discussion_map.remove(groupId);
                        DiscussionStore.deleteDiscussion(temp);
                        MessageListDb.deleteConversation(groupId);
                        IMConnectionManager.syncDiscussionGroups();
                        handler.sendEmptyMessage(908);
                    } else {
                        // Every other failure is reported as 909.
                        handler.sendMessage(ErrorMessageUtil.getErrorMessage(msg, "退出讨论组失败", 909));
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
