/* Stand-in for the app's backend (WeiLeService): the friend circle. Friends and friend requests
 * (a request to oneself, to a friend or to someone who black-listed the sender is refused; an
 * accepted request makes both members friends), remarks, the black list (a black-listed member
 * leaves the friend list), member search, IM login with the chat account on the chat server
 * (ChatLink) and the IM profile with the list versions, and discussion groups. Friend requests
 * and their answers reach the other member as system messages over the chat server. Trends,
 * comments and nearby people are in TrendActions, installed from here. The news (资讯) pages, a list
 * linking to each item's page, are served as files. State is in memory. */
package stub.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class SocialActions extends Area {

    /** Codes of the IM messages the app dispatches on. */
    public static final String CODE_FRIEND_REQUEST = "11110001";
    public static final String CODE_FRIEND_RESPONSE = "11110002";
    /** Answers of a friend request: agreed, added at once (no check asked), refused. */
    public static final int RESULT_AGREED = 0;
    public static final int RESULT_ADDED = 1;
    public static final int RESULT_REFUSED = 2;

    /** A member's friend-circle state. */
    public static class Member {
        public final String memberId;
        /** friend id -> remark name ("" for none), in the order they became friends */
        public final Map<String, String> friends = new LinkedHashMap<String, String>();
        public final LinkedHashSet<String> blacks = new LinkedHashSet<String>();
        public int version = 1;
        public int friendsVersion = 1;
        public int blacksVersion = 1;
        public int discussionsVersion = 1;
        /** 1: a friend request needs the member's answer; 0: anyone is added at once */
        public int addSetting = 1;

        Member(String memberId) {
            this.memberId = memberId;
        }
    }

    /** A friend request. */
    public static class FriendRequest {
        public final String id;
        public final String from;
        public final String to;
        public final String msg;
        public final long time;
        /** -1 not answered, else RESULT_AGREED or RESULT_REFUSED */
        public int result = -1;

        FriendRequest(String id, String from, String to, String msg, long time) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.msg = msg;
            this.time = time;
        }
    }

    /** A discussion group. */
    public static class Discussion {
        public final String id;
        public String name;
        public final List<String> members = new ArrayList<String>();
        public int version = 1;

        Discussion(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** The news pages NewsHtml5Activity loads below the service root: the list, and an item by its id. */
    public static final String NEWS_LIST = "news/list.html";
    public static final String NEWS_ITEM = "news/detail.html?newsId=";
    /** The news items (资讯): id, title, text. */
    public static final String[][] NEWS = {
            { "1", "好友圈新增讨论组", "在好友页点“讨论组”，选几位好友即可一起聊天。" },
            { "2", "附近的人", "在“发现”里打开附近的人，可看到离你不远的微乐会员并加为好友。" } };

    private final ChatLink chat = new ChatLink();
    private final Map<String, Member> members = new LinkedHashMap<String, Member>();
    private final Map<String, FriendRequest> requests = new LinkedHashMap<String, FriendRequest>();
    private final Map<String, Discussion> discussions = new LinkedHashMap<String, Discussion>();
    private final TrendActions trends;
    private long nextId = 1;

    public SocialActions(BackendServer server) {
        super(server);
        this.trends = new TrendActions(server, this);
    }

    /** The friend-circle actions of a running stand-in (for tests that seed or read its state). */
    public static SocialActions of(BackendServer server) {
        return of(server.getStore(), SocialActions.class);
    }

    public void install() {
        // imLogin: the token is the chat account; getImUserInfo: the IM profile with the list versions
        server.register(this, "imLogin", "getImUserInfo", "findUser", "addFriendRequest", "addFriendResponse",
                "getFriendGroupList", "deleteImFriend", "friendRemarkSetting", "addMemberBlock",
                "deleteMemberBlock", "getMemberBlockList", "createDiscussionGroup", "getDiscussionGroupList",
                "getDiscussionGroupInfo", "invitationMemberForDiscussionGroup", "updateDiscussionGroup",
                "exitDiscussionGroup");
        trends.install();
        StringBuilder list = new StringBuilder();
        for (String[] item : NEWS) {
            list.append("<p><a href=\"detail.html?newsId=").append(item[0]).append("\">").append(item[1])
                    .append("</a></p>");
            store.putFile(NEWS_ITEM + item[0], newsPage(item[1], "<p>" + item[2] + "</p>"));
        }
        store.putFile(NEWS_LIST, newsPage("资讯", list.toString()));
    }

    private static byte[] newsPage(String title, String body) {
        return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    public ChatLink chat() {
        return chat;
    }

    public TrendActions trends() {
        return trends;
    }

    @Override
    public Map<String, Object> handle(Request r) throws ApiException {
        String act = r.act();
        synchronized (this) {
            if ("imLogin".equals(act)) {
                return imLogin(r);
            } else if ("getImUserInfo".equals(act)) {
                return imUserInfo(r);
            } else if ("findUser".equals(act)) {
                return findUser(r);
            } else if ("addFriendRequest".equals(act)) {
                return addFriendRequest(r);
            } else if ("addFriendResponse".equals(act)) {
                return addFriendResponse(r);
            } else if ("getFriendGroupList".equals(act)) {
                return friendList(r);
            } else if ("deleteImFriend".equals(act)) {
                return deleteFriend(r);
            } else if ("friendRemarkSetting".equals(act)) {
                return remark(r);
            } else if ("addMemberBlock".equals(act)) {
                return addBlack(r);
            } else if ("deleteMemberBlock".equals(act)) {
                return removeBlack(r);
            } else if ("getMemberBlockList".equals(act)) {
                return blackList(r);
            } else if ("createDiscussionGroup".equals(act)) {
                return createDiscussion(r);
            } else if ("getDiscussionGroupList".equals(act)) {
                return discussionList(r);
            } else if ("getDiscussionGroupInfo".equals(act)) {
                return discussionInfo(r);
            } else if ("invitationMemberForDiscussionGroup".equals(act)) {
                return inviteMembers(r);
            } else if ("updateDiscussionGroup".equals(act)) {
                return renameDiscussion(r);
            } else if ("exitDiscussionGroup".equals(act)) {
                return exitDiscussion(r);
            }
        }
        throw new ApiException(Codes.FAILED, "未知接口: " + act);
    }

    // ---- state ----

    /** The member's friend-circle state, made on first use. */
    public synchronized Member member(String memberId) {
        Member m = members.get(memberId);
        if (m == null) {
            m = new Member(memberId);
            members.put(memberId, m);
        }
        return m;
    }

    /** Makes two members friends at once (as an agreed request does). */
    public synchronized void befriend(String a, String b) {
        makeFriends(a, b);
    }

    public synchronized boolean areFriends(String a, String b) {
        return member(a).friends.containsKey(b);
    }

    public synchronized List<FriendRequest> requestsTo(String memberId) {
        List<FriendRequest> list = new ArrayList<FriendRequest>();
        for (FriendRequest request : requests.values()) {
            if (request.to.equals(memberId)) {
                list.add(request);
            }
        }
        return list;
    }

    public synchronized List<Discussion> discussionsOf(String memberId) {
        List<Discussion> list = new ArrayList<Discussion>();
        for (Discussion d : discussions.values()) {
            if (d.members.contains(memberId)) {
                list.add(d);
            }
        }
        return list;
    }

    private String newId(String prefix) {
        return prefix + (nextId++);
    }

    /** The IM gender: 0 man, 1 woman (the store keeps "1" man, "2" woman). */
    static int gender(Store.User user) {
        return "2".equals(user.sex) ? 1 : 0;
    }

    private void makeFriends(String a, String b) {
        Member ma = member(a);
        Member mb = member(b);
        if (!ma.friends.containsKey(b)) {
            ma.friends.put(b, "");
            ma.friendsVersion++;
        }
        if (!mb.friends.containsKey(a)) {
            mb.friends.put(a, "");
            mb.friendsVersion++;
        }
    }

    private void unfriend(String a, String b) {
        Member ma = member(a);
        Member mb = member(b);
        if (ma.friends.remove(b) != null) {
            ma.friendsVersion++;
        }
        if (mb.friends.remove(a) != null) {
            mb.friendsVersion++;
        }
    }

    /** A friend as IM_Friend reads it. */
    private Map<String, Object> friendJson(Member owner, Store.User friend) {
        String remark = owner.friends.get(friend.memberId);
        return Json.obj("memberId", friend.memberId, "memberNickname", friend.nickName, "memberRemarkname",
                remark == null ? "" : remark, "memberHeadImgUrl", friend.icon, "memberGender", gender(friend),
                "memberSignature", friend.signature, "memberMobilePhone", friend.phone, "memberVersion",
                String.valueOf(member(friend.memberId).version), "isNotifacation", 1);
    }

    /** A member as IMFindUserInfo reads it. */
    private Map<String, Object> foundJson(Store.User user) {
        Object birthday = user.profile.get("memberBirthday");
        return Json.obj("memberId", user.memberId, "memberNickname", user.nickName, "memberHeadImgUrl", user.icon,
                "memberGender", gender(user), "memberSignature", user.signature, "memberMobilePhone", user.phone,
                "birthday", birthday == null ? "" : String.valueOf(birthday), "memberPrivateSetting",
                Json.obj("addSetting", member(user.memberId).addSetting));
    }

    // ---- IM login and profile ----

    /** imLogin: signed-in user -> data {token, memberId}; the token is the member's chat account. */
    private Map<String, Object> imLogin(Request r) throws ApiException {
        Store.User user = r.requireUser();
        Store.Session session = r.requireSession();
        session.imToken = chat.token(user.memberId);
        return Reply.data(Json.obj("token", session.imToken, "memberId", user.memberId));
    }

    /**
     * getImUserInfo: data {memberId} -> data {memberId, nickname, sex, headUrl, version,
     * friendsVersion, blacksVersion, discussionGroupsVersion, jurisdiction {addSetting}}.
     */
    private Map<String, Object> imUserInfo(Request r) throws ApiException {
        Store.User me = r.requireUser();
        String memberId = r.str("memberId");
        Store.User user = memberId == null || memberId.length() == 0 ? me : user(memberId);
        Member m = member(user.memberId);
        return Reply.data(Json.obj("memberId", user.memberId, "nickname", user.nickName, "sex", gender(user),
                "headUrl", user.icon, "version", m.version, "friendsVersion", m.friendsVersion, "blacksVersion",
                m.blacksVersion, "discussionGroupsVersion", m.discussionsVersion, "jurisdiction",
                Json.obj("addSetting", m.addSetting)));
    }

    // ---- friends ----

    /**
     * findUser: data {mobileNo | nickName (part of) | memberId, pageSize, pageIndex} -> data
     * {result: [member]}.
     */
    private Map<String, Object> findUser(Request r) throws ApiException {
        r.requireUser();
        String phone = r.str("mobileNo");
        String nickName = r.str("nickName");
        String memberId = r.str("memberId");
        List<Object> found = new ArrayList<Object>();
        for (Store.User user : store.users()) {
            boolean match = (phone != null && phone.trim().equals(user.phone))
                    || (memberId != null && memberId.trim().equals(user.memberId))
                    || (nickName != null && nickName.trim().length() > 0 && user.nickName != null
                            && user.nickName.contains(nickName.trim()));
            if (match) {
                found.add(foundJson(user));
            }
        }
        return Reply.data(Json.obj("result", r.page(found, "pageIndex", "pageSize", 20)));
    }

    /**
     * addFriendRequest: data {memberId (the sender), toMemberId, groupName, msg}. Refused for
     * oneself, a friend, or a member who black-listed the sender. A member who asks no check
     * (addSetting 0) is made a friend at once; otherwise the request is kept and sent to the
     * member as a system message.
     */
    private Map<String, Object> addFriendRequest(Request r) throws ApiException {
        Store.User me = r.requireUser();
        FriendRequest request = sendRequest(me.memberId, r.required("toMemberId"), r.str("msg"));
        return Reply.data(Json.obj("id", request.id));
    }

    /** A friend request from one member to another, under the rules of addFriendRequest. */
    public synchronized FriendRequest sendRequest(String from, String to, String msg) throws ApiException {
        Store.User me = user(from);
        Store.User target = user(to);
        if (to.equals(from)) {
            throw new ApiException(Codes.FAILED, "不能添加自己为好友");
        }
        if (areFriends(from, to)) {
            throw new ApiException(Codes.FAILED, "对方已经是您的好友");
        }
        if (member(to).blacks.contains(from)) {
            throw new ApiException(Codes.FAILED, "对方拒绝添加好友");
        }
        FriendRequest request = new FriendRequest(newId("R"), from, to, msg == null ? "" : msg,
                System.currentTimeMillis());
        requests.put(request.id, request);
        if (member(to).addSetting == 0) {
            request.result = RESULT_ADDED;
            member(from).blacks.remove(to);
            makeFriends(from, to);
            chat.push(from, friendMessage(CODE_FRIEND_RESPONSE, request, target, me, RESULT_ADDED, null));
            chat.push(to, friendMessage(CODE_FRIEND_RESPONSE, request, me, target, RESULT_ADDED, null));
        } else {
            chat.push(to, friendMessage(CODE_FRIEND_REQUEST, request, me, target, -1, request.msg));
        }
        return request;
    }

    /**
     * addFriendResponse: data {memberId (who answers), id (the request), result (0 agree, 2
     * refuse), msg}. Agreeing makes both friends; the sender gets the answer as a system message.
     */
    private Map<String, Object> addFriendResponse(Request r) throws ApiException {
        Store.User me = r.requireUser();
        FriendRequest request = requests.get(r.required("id"));
        if (request == null || !request.to.equals(me.memberId)) {
            throw new ApiException(Codes.FAILED, "好友请求不存在");
        }
        if (request.result != -1) {
            throw new ApiException(Codes.FAILED, "该请求已处理");
        }
        int result = r.intValue("result", RESULT_REFUSED);
        if (result != RESULT_AGREED && result != RESULT_REFUSED) {
            throw new ApiException(Codes.FAILED, "无效的应答");
        }
        request.result = result;
        if (result == RESULT_AGREED) {
            member(me.memberId).blacks.remove(request.from);
            makeFriends(me.memberId, request.from);
        }
        chat.push(request.from, friendMessage(CODE_FRIEND_RESPONSE, request, me, user(request.from), result,
                r.str("msg")));
        return Reply.ok();
    }

    /** The system message of a request (from sender to target) or an answer (from the answerer). */
    private Map<String, Object> friendMessage(String code, FriendRequest request, Store.User from, Store.User to,
            int result, String msg) {
        Map<String, Object> content = Json.obj("requestMemberId", from.memberId, "requestMemberName", from.nickName,
                "requestMemberGender", gender(from), "requestMemberImgUrl", from.icon);
        if (msg != null && msg.length() > 0) {
            content.put("msg", msg);
        }
        if (result >= 0) {
            content.put("result", result);
        }
        return Json.obj("sid", request.id, "code", code, "time", System.currentTimeMillis(), "sourceFromId",
                from.memberId, "sourceToId", to.memberId, "body",
                Json.obj("callbackUrl", "", "messageType", 1, "content", content));
    }

    /** getFriendGroupList: data {memberId, ...} -> data {version, members: [friend]}. */
    private Map<String, Object> friendList(Request r) throws ApiException {
        Store.User me = r.requireUser();
        Member m = member(me.memberId);
        List<Object> list = new ArrayList<Object>();
        for (String id : m.friends.keySet()) {
            Store.User friend = store.userById(id);
            if (friend != null) {
                list.add(friendJson(m, friend));
            }
        }
        return Reply.data(Json.obj("version", m.friendsVersion, "members", list));
    }

    /** deleteImFriend: data {memberId, toMemberId}; both leave each other's list. */
    private Map<String, Object> deleteFriend(Request r) throws ApiException {
        Store.User me = r.requireUser();
        String friend = r.required("toMemberId");
        if (!areFriends(me.memberId, friend)) {
            throw new ApiException(Codes.FAILED, "对方不是您的好友");
        }
        unfriend(me.memberId, friend);
        return Reply.ok();
    }

    /** friendRemarkSetting: data {memberId, toMemberId, remark}. */
    private Map<String, Object> remark(Request r) throws ApiException {
        Store.User me = r.requireUser();
        String friend = r.required("toMemberId");
        Member m = member(me.memberId);
        if (!m.friends.containsKey(friend)) {
            throw new ApiException(Codes.FAILED, "对方不是您的好友");
        }
        String remark = r.str("remark");
        m.friends.put(friend, remark == null ? "" : remark.trim());
        m.friendsVersion++;
        return Reply.ok();
    }

    /** addMemberBlock: data {memberId, blockMemberId}; the member also stops being a friend. */
    private Map<String, Object> addBlack(Request r) throws ApiException {
        Store.User me = r.requireUser();
        String other = r.required("blockMemberId");
        user(other);
        if (other.equals(me.memberId)) {
            throw new ApiException(Codes.FAILED, "不能把自己加入黑名单");
        }
        Member m = member(me.memberId);
        if (m.blacks.add(other)) {
            m.blacksVersion++;
        }
        unfriend(me.memberId, other);
        return Reply.ok();
    }

    /** deleteMemberBlock: data {memberId, blockMemberId}. */
    private Map<String, Object> removeBlack(Request r) throws ApiException {
        Store.User me = r.requireUser();
        Member m = member(me.memberId);
        if (!m.blacks.remove(r.required("blockMemberId"))) {
            throw new ApiException(Codes.FAILED, "对方不在黑名单中");
        }
        m.blacksVersion++;
        return Reply.ok();
    }

    /** getMemberBlockList: data {memberId} -> data {version, members: [member]}. */
    private Map<String, Object> blackList(Request r) throws ApiException {
        Store.User me = r.requireUser();
        Member m = member(me.memberId);
        List<Object> list = new ArrayList<Object>();
        for (String id : m.blacks) {
            Store.User other = store.userById(id);
            if (other != null) {
                list.add(friendJson(m, other));
            }
        }
        return Reply.data(Json.obj("version", m.blacksVersion, "members", list));
    }

    // ---- discussion groups ----

    private Discussion discussion(String id, Store.User me) throws ApiException {
        Discussion d = id == null ? null : discussions.get(id);
        if (d == null || !d.members.contains(me.memberId)) {
            throw new ApiException(Codes.FAILED, "讨论组不存在");
        }
        return d;
    }

    /** Refuses unless each of ids names a member who is a friend of me. */
    private void checkFriends(Store.User me, List<String> ids) throws ApiException {
        for (String id : ids) {
            user(id);
            if (!areFriends(me.memberId, id)) {
                throw new ApiException(Codes.FAILED, "只能邀请好友加入讨论组");
            }
        }
    }

    private List<String> idList(String text) {
        List<String> ids = new ArrayList<String>();
        if (text != null) {
            for (String id : text.split("[,;\\s]+")) {
                if (id.trim().length() > 0 && !ids.contains(id.trim())) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    private void changed(Discussion d) {
        d.version++;
        for (String id : d.members) {
            member(id).discussionsVersion++;
        }
    }

    /**
     * createDiscussionGroup: data {memberId, memberIds (comma separated friends), groupName} ->
     * data {discussionGroupId}. Only friends can be invited; the group needs two others.
     */
    private Map<String, Object> createDiscussion(Request r) throws ApiException {
        Store.User me = r.requireUser();
        List<String> ids = idList(r.str("memberIds"));
        ids.remove(me.memberId);
        checkFriends(me, ids);
        if (ids.size() < 2) {
            throw new ApiException(Codes.FAILED, "讨论组至少需要三人");
        }
        String name = r.str("groupName");
        Discussion d = new Discussion(newId("g"), name == null ? "" : name.trim());
        d.members.add(me.memberId);
        d.members.addAll(ids);
        if (d.name.length() == 0) {
            StringBuilder sb = new StringBuilder();
            for (String id : d.members) {
                sb.append(sb.length() == 0 ? "" : "、").append(user(id).nickName);
            }
            d.name = sb.toString();
        }
        discussions.put(d.id, d);
        changed(d);
        return Reply.data(Json.obj("discussionGroupId", d.id));
    }

    private Map<String, Object> discussionJson(Discussion d) throws ApiException {
        List<Object> list = new ArrayList<Object>();
        for (String id : d.members) {
            Store.User u = user(id);
            list.add(Json.obj("memberId", u.memberId, "memberHeadImgUrl", u.icon, "memberNickname", u.nickName,
                    "memberGender", gender(u)));
        }
        return Json.obj("groupId", d.id, "groupName", d.name, "version", d.version, "members", list);
    }

    /** getDiscussionGroupList: data {memberId} -> data {groups: [{groupId, groupName, version}]}. */
    private Map<String, Object> discussionList(Request r) throws ApiException {
        Store.User me = r.requireUser();
        List<Object> list = new ArrayList<Object>();
        for (Discussion d : discussionsOf(me.memberId)) {
            list.add(Json.obj("groupId", d.id, "groupName", d.name, "version", d.version));
        }
        return Reply.data(Json.obj("version", member(me.memberId).discussionsVersion, "groups", list));
    }

    /** getDiscussionGroupInfo: data {id} -> data {groupId, groupName, version, members: [...]}. */
    private Map<String, Object> discussionInfo(Request r) throws ApiException {
        Store.User me = r.requireUser();
        return Reply.data(discussionJson(discussion(r.str("id"), me)));
    }

    /** invitationMemberForDiscussionGroup: data {groupId, memberIds, memberId}; friends only. */
    private Map<String, Object> inviteMembers(Request r) throws ApiException {
        Store.User me = r.requireUser();
        Discussion d = discussion(r.str("groupId"), me);
        List<String> ids = idList(r.str("memberIds"));
        ids.removeAll(d.members);
        if (ids.isEmpty()) {
            throw new ApiException(Codes.FAILED, "没有新成员");
        }
        checkFriends(me, ids);
        d.members.addAll(ids);
        changed(d);
        return Reply.ok();
    }

    /** updateDiscussionGroup: data {groupId, groupName, memberId}. */
    private Map<String, Object> renameDiscussion(Request r) throws ApiException {
        Store.User me = r.requireUser();
        Discussion d = discussion(r.str("groupId"), me);
        String name = r.required("groupName");
        d.name = name;
        changed(d);
        return Reply.ok();
    }

    /**
     * exitDiscussionGroup: data {groupId, memberId}. A member leaves; memberId naming another
     * member removes that member (the caller must be in the group). The last one out ends it.
     */
    private Map<String, Object> exitDiscussion(Request r) throws ApiException {
        Store.User me = r.requireUser();
        Discussion d = discussion(r.str("groupId"), me);
        String leaving = r.str("memberId");
        if (leaving == null || leaving.length() == 0) {
            leaving = me.memberId;
        }
        if (!d.members.contains(leaving)) {
            throw new ApiException(Codes.FAILED, "对方不在讨论组中");
        }
        changed(d);
        d.members.remove(leaving);
        member(leaving).discussionsVersion++;
        if (d.members.isEmpty()) {
            discussions.remove(d.id);
        }
        return Reply.ok();
    }

    /** The friends of a member, as ids (for other areas' rules). */
    public synchronized List<String> friendsOf(String memberId) {
        return Collections.unmodifiableList(new ArrayList<String>(member(memberId).friends.keySet()));
    }
}
