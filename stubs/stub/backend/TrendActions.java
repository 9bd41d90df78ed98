/* Stand-in for the app's backend (WeiLeService): trends of the friend circle ("dynamics"), their
 * pictures and comments, and nearby people. A trend needs text (an empty one is refused); it is
 * seen by its author, and by others as its visibility says (0 everyone, 1 friends, 2 only the
 * author). Pictures come as multipart parts "file[]" and are served back from files/trends/.
 * Comments and replies on a trend count as new messages for the trend's author (and the one
 * replied to) until the author reads them. Nearby people are members whose last position
 * (login or the nearby request) is known, nearest first. The older trend pages (a user's trends
 * and a trend's detail) ask in their own shape (requestFriendsTrend, requestFriendsByUuidTrend,
 * addFriendTrendComment, requestReportFriendsTrend) for the same trends. Installed by SocialActions. */
package stub.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrendActions extends Area {

    /** A trend. */
    public static class Trend {
        public final long id;
        public final String memberId;
        public final String content;
        public final String location;
        public final String equipment;
        public final int visibility;
        public final int type;
        public final String data;
        public final long createTime;
        public final List<String> images = new ArrayList<String>();

        Trend(long id, String memberId, String content, String location, String equipment, int visibility,
                int type, String data, long createTime) {
            this.id = id;
            this.memberId = memberId;
            this.content = content;
            this.location = location;
            this.equipment = equipment;
            this.visibility = visibility;
            this.type = type;
            this.data = data;
            this.createTime = createTime;
        }
    }

    /** A comment on a trend, or a reply to a comment (parent set). */
    public static class Comment {
        public final long id;
        public final long trendId;
        public final String memberId;
        public final String content;
        public final Comment parent;
        public final long createTime;

        Comment(long id, long trendId, String memberId, String content, Comment parent, long createTime) {
            this.id = id;
            this.trendId = trendId;
            this.memberId = memberId;
            this.content = content;
            this.parent = parent;
            this.createTime = createTime;
        }
    }

    /** A member's report of a trend. */
    public static class Report {
        public final long trendId;
        public final String memberId;
        public final String content;

        Report(long trendId, String memberId, String content) {
            this.trendId = trendId;
            this.memberId = memberId;
            this.content = content;
        }
    }

    private final SocialActions social;
    private final Map<Long, Trend> trends = new LinkedHashMap<Long, Trend>();
    private final Map<Long, Comment> comments = new LinkedHashMap<Long, Comment>();
    /** member id -> ids of the comments that member has not read yet */
    private final Map<String, List<Long>> unread = new LinkedHashMap<String, List<Long>>();
    /** member id -> ids of the comments the member read last on the new-messages page */
    private final Map<String, List<Long>> lastRead = new LinkedHashMap<String, List<Long>>();
    /** reports of trends (requestReportFriendsTrend), oldest first */
    private final List<Report> reports = new ArrayList<Report>();
    /** member id -> address of the cover picture of the member's trends */
    private final Map<String, String> backgrounds = new LinkedHashMap<String, String>();
    /** member id -> last known {lat, lng} */
    private final Map<String, double[]> positions = new LinkedHashMap<String, double[]>();
    private long nextId = 1;
    private long lastTime;

    public TrendActions(BackendServer server, SocialActions social) {
        super(server);
        this.social = social;
    }

    public void install() {
        server.register(this, "addDynamic", "getAllVisibleDynamicsByMemberId", "getMyDynamics",
                "getDynamicsByMemberId", "getDynamic", "removeDynamic", "commentDynamic", "replyComment",
                "getCommentsByDynamicId", "removeComment", "getCommentsForMe", "getMyComments",
                "getNewMessagesForMe", "getLatestDynamic", "getMyInfo", "getMemberInfo", "setBackground",
                "requestMyNearPeople", "mobileuploadPhoto", "requestFriendsTrend", "requestFriendsByUuidTrend",
                "addFriendTrendComment", "requestReportFriendsTrend");
    }

    @Override
    public Map<String, Object> handle(Request r) throws ApiException {
        String act = r.act();
        synchronized (social) {
            if ("addDynamic".equals(act)) {
                return addTrend(r);
            } else if ("getAllVisibleDynamicsByMemberId".equals(act)) {
                return visibleTrends(r);
            } else if ("getMyDynamics".equals(act)) {
                Store.User me = r.requireUser();
                return trendPage(r, trendsOf(me.memberId, me.memberId));
            } else if ("getDynamicsByMemberId".equals(act)) {
                Store.User me = r.requireUser();
                return trendPage(r, trendsOf(user(r.required("memberId")).memberId, me.memberId));
            } else if ("getDynamic".equals(act)) {
                Store.User me = r.requireUser();
                return Reply.data(trendJson(visibleTrend(r.required("dynamicId"), me), me.memberId));
            } else if ("removeDynamic".equals(act)) {
                return removeTrend(r);
            } else if ("commentDynamic".equals(act)) {
                return comment(r);
            } else if ("replyComment".equals(act)) {
                return reply(r);
            } else if ("getCommentsByDynamicId".equals(act)) {
                return trendComments(r);
            } else if ("removeComment".equals(act)) {
                return removeComment(r);
            } else if ("getCommentsForMe".equals(act)) {
                return commentsForMe(r);
            } else if ("getMyComments".equals(act)) {
                return myComments(r);
            } else if ("getNewMessagesForMe".equals(act)) {
                return newMessages(r);
            } else if ("getLatestDynamic".equals(act)) {
                return latestTrend(r);
            } else if ("getMyInfo".equals(act)) {
                return myInfo(r);
            } else if ("getMemberInfo".equals(act)) {
                return memberInfo(r);
            } else if ("setBackground".equals(act)) {
                return setBackground(r);
            } else if ("requestMyNearPeople".equals(act)) {
                return nearbyPeople(r);
            } else if ("mobileuploadPhoto".equals(act)) {
                return uploadPhoto(r);
            } else if ("requestFriendsTrend".equals(act)) {
                return friendsTrendList(r);
            } else if ("requestFriendsByUuidTrend".equals(act)) {
                return userTrendList(r);
            } else if ("addFriendTrendComment".equals(act)) {
                return addFriendTrendComment(r);
            } else if ("requestReportFriendsTrend".equals(act)) {
                return reportTrend(r);
            }
        }
        throw new ApiException(Codes.FAILED, "未知接口: " + act);
    }

    // ---- state ----

    public synchronized List<Trend> trends() {
        return new ArrayList<Trend>(trends.values());
    }

    public synchronized List<Comment> comments() {
        return new ArrayList<Comment>(comments.values());
    }

    /** A text trend by the member (as addDynamic keeps one). */
    public Trend post(String memberId, String content, int visibility) {
        synchronized (social) {
            Trend t = new Trend(nextId++, memberId, content, "", "", visibility, 1, null, now());
            trends.put(t.id, t);
            return t;
        }
    }

    /** A comment by the member on a trend (as commentDynamic keeps one). */
    public Comment comment(String memberId, long trendId, String content) throws ApiException {
        synchronized (social) {
            Trend t = trends.get(trendId);
            if (t == null) {
                throw new ApiException(Codes.FAILED, "该动态已被删除");
            }
            return addComment(user(memberId), t, null, content);
        }
    }

    public synchronized List<Report> reports() {
        return new ArrayList<Report>(reports);
    }

    /** Where a member is (tests and the login position). */
    public synchronized void setPosition(String memberId, double lat, double lng) {
        positions.put(memberId, new double[] { lat, lng });
    }

    private long now() {
        long t = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastTime = t;
        return t;
    }

    private boolean canSee(Trend t, String viewer) {
        if (t.memberId.equals(viewer)) {
            return true;
        }
        if (t.visibility == 2) {
            return false;
        }
        return t.visibility == 0 || social.areFriends(t.memberId, viewer);
    }

    /** The author's trends the viewer may see, newest first. */
    private List<Trend> trendsOf(String author, String viewer) {
        List<Trend> list = new ArrayList<Trend>();
        for (Trend t : trends.values()) {
            if (t.memberId.equals(author) && canSee(t, viewer)) {
                list.add(0, t);
            }
        }
        return list;
    }

    private Trend visibleTrend(String id, Store.User viewer) throws ApiException {
        Trend t = null;
        try {
            t = trends.get(Long.valueOf(id.trim()));
        } catch (NumberFormatException e) {
            // no such trend
        }
        if (t == null || !canSee(t, viewer.memberId)) {
            throw new ApiException(Codes.FAILED, "该动态已被删除");
        }
        return t;
    }

    private String fileUrl(String path) {
        return server.getBaseUrl() + "/" + path;
    }

    private Map<String, Object> commentJson(Comment c) throws ApiException {
        Store.User from = user(c.memberId);
        Trend t = trends.get(c.trendId);
        Store.User to = c.parent != null ? user(c.parent.memberId) : t == null ? null : user(t.memberId);
        Map<String, Object> json = Json.obj("id", c.id, "memberId", Long.valueOf(c.memberId), "memberName",
                from.nickName, "avatar", from.icon, "content", c.content, "comentContent", c.content, "createTime",
                c.createTime, "hasParent", c.parent != null, "traceId", String.valueOf(c.trendId), "dynamicId",
                c.trendId, "type", c.parent != null ? 2 : 1, "fromMemberId", from.memberId, "fromMemberIcon",
                from.icon, "fromMemberName", from.nickName);
        if (to != null) {
            json.put("toMemberId", to.memberId);
            json.put("toMemberIcon", to.icon);
            json.put("toMemberName", to.nickName);
        }
        if (c.parent != null) {
            json.put("parentMemberName", user(c.parent.memberId).nickName);
        }
        return json;
    }

    private List<Comment> commentsOf(long trendId) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : comments.values()) {
            if (c.trendId == trendId) {
                list.add(c);
            }
        }
        return list;
    }

    private List<Object> images(Trend t) {
        List<Object> images = new ArrayList<Object>();
        for (String path : t.images) {
            String url = fileUrl(path);
            images.add(Json.obj("smallImage", url, "middleImage", url, "bigImage", url));
        }
        return images;
    }

    private Map<String, Object> trendJson(Trend t, String viewer) throws ApiException {
        Store.User author = user(t.memberId);
        List<Object> list = new ArrayList<Object>();
        for (Comment c : commentsOf(t.id)) {
            list.add(commentJson(c));
        }
        Map<String, Object> json = Json.obj("id", t.id, "memberId", Long.valueOf(t.memberId), "memberName",
                author.nickName, "name", author.nickName, "avatar", author.icon, "content", t.content, "location",
                t.location, "equipment", t.equipment, "createTime", t.createTime, "type", t.type, "visibility",
                t.visibility, "images", images(t), "comments", list, "commentCount", String.valueOf(list.size()));
        if (t.data != null && t.data.length() > 0) {
            json.put("data", t.data);
        }
        return json;
    }

    private Map<String, Object> trendPage(Request r, List<Trend> list) throws ApiException {
        Store.User me = r.requireUser();
        List<Object> page = new ArrayList<Object>();
        for (Trend t : r.page(list, "pageNo", "pageSize", 10)) {
            page.add(trendJson(t, me.memberId));
        }
        return Reply.data(Json.obj("listData", page, "totalHit", list.size()));
    }

    // ---- trends ----

    /**
     * addDynamic: data {content, location, equipment, visibility, type, data}, pictures as
     * multipart parts. Empty text is refused.
     */
    private Map<String, Object> addTrend(Request r) throws ApiException {
        Store.User me = r.requireUser();
        String content = r.str("content");
        if (content == null || content.trim().length() == 0) {
            throw new ApiException(Codes.FAILED, "发表的动态不能为空");
        }
        if (content.length() > 300) {
            throw new ApiException(Codes.FAILED, "发表动态内容不能超过300字符");
        }
        String location = r.str("location");
        String equipment = r.str("equipment");
        String data = r.str("data");
        Trend t = new Trend(nextId++, me.memberId, content.trim(), location == null ? "" : location,
                equipment == null ? "" : equipment, r.intValue("visibility", 0), r.intValue("type", 1),
                data == null || "null".equals(data) ? null : data, now());
        int n = 0;
        for (Map.Entry<String, byte[]> file : r.files().entrySet()) {
            String path = "files/trends/" + t.id + "_" + (n++) + ".png";
            store.putFile(path, file.getValue());
            t.images.add(path);
        }
        trends.put(t.id, t);
        return Reply.data(Json.obj("id", t.id));
    }

    /** The member's own and friends' trends (not those only their authors see), newest first. */
    private List<Trend> friendsTrends(String me) {
        List<Trend> list = new ArrayList<Trend>();
        for (Trend t : trends.values()) {
            if (t.memberId.equals(me) || (t.visibility != 2 && social.areFriends(t.memberId, me))) {
                list.add(0, t);
            }
        }
        return list;
    }

    /** getAllVisibleDynamicsByMemberId: {pageNo, pageSize} -> own, friends' and public trends. */
    private Map<String, Object> visibleTrends(Request r) throws ApiException {
        return trendPage(r, friendsTrends(r.requireUser().memberId));
    }

    /** removeDynamic: {dynamicId}; only the author, its comments go with it. */
    private Map<String, Object> removeTrend(Request r) throws ApiException {
        Store.User me = r.requireUser();
        Trend t = visibleTrend(r.required("dynamicId"), me);
        if (!t.memberId.equals(me.memberId)) {
            throw new ApiException(Codes.FAILED, "只能删除自己的动态");
        }
        trends.remove(t.id);
        for (Comment c : commentsOf(t.id)) {
            comments.remove(c.id);
        }
        return Reply.ok();
    }

    private void notifyComment(Comment c, String who) {
        if (who != null && !who.equals(c.memberId)) {
            List<Long> list = unread.get(who);
            if (list == null) {
                list = new ArrayList<Long>();
                unread.put(who, list);
            }
            list.add(c.id);
        }
    }

    private Comment addComment(Store.User me, Trend t, Comment parent, String content) throws ApiException {
        if (content == null || content.trim().length() == 0) {
            throw new ApiException(Codes.FAILED, "评论内容不能为空");
        }
        Comment c = new Comment(nextId++, t.id, me.memberId, content.trim(), parent, now());
        comments.put(c.id, c);
        notifyComment(c, t.memberId);
        if (parent != null && !parent.memberId.equals(t.memberId)) {
            notifyComment(c, parent.memberId);
        }
        return c;
    }

    /** commentDynamic: {dynamicId (or commentId naming the trend), content} -> {id}. */
    private Map<String, Object> comment(Request r) throws ApiException {
        Store.User me = r.requireUser();
        String id = r.str("dynamicId");
        if (id == null) {
            id = r.required("commentId");
        }
        Comment c = addComment(me, visibleTrend(id, me), null, r.str("content"));
        return Reply.data(Json.obj("id", c.id));
    }

    /** The comment the data field commentId names, or null. */
    private Comment commentOf(Request r) throws ApiException {
        try {
            return comments.get(Long.valueOf(r.required("commentId")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** replyComment: {commentId, content} -> {id}. */
    private Map<String, Object> reply(Request r) throws ApiException {
        Store.User me = r.requireUser();
        Comment parent = commentOf(r);
        if (parent == null) {
            throw new ApiException(Codes.FAILED, "该评论已被删除");
        }
        Comment c = addComment(me, visibleTrend(String.valueOf(parent.trendId), me), parent, r.str("content"));
        return Reply.data(Json.obj("id", c.id));
    }

    /** getCommentsByDynamicId: {dynamicId, pageNo, pageSize} -> {listData: [comment]}. */
    private Map<String, Object> trendComments(Request r) throws ApiException {
        Store.User me = r.requireUser();
        Trend t = visibleTrend(r.required("dynamicId"), me);
        return Reply.data(Json.obj("listData", page(r, commentsOf(t.id))));
    }

    private List<Object> page(Request r, List<Comment> list) throws ApiException {
        int pageNo = Math.max(1, r.intValue("pageNo", r.intValue("currentIndex", 1)));
        int pageSize = Math.max(1, r.intValue("pageSize", r.intValue("pageCount", 10)));
        List<Object> page = new ArrayList<Object>();
        for (Comment c : Request.page(list, pageNo, pageSize)) {
            page.add(commentJson(c));
        }
        return page;
    }

    /** removeComment: {commentId}; the writer or the trend's author, replies go with it. */
    private Map<String, Object> removeComment(Request r) throws ApiException {
        Store.User me = r.requireUser();
        Comment c = commentOf(r);
        Trend t = c == null ? null : trends.get(c.trendId);
        if (c == null || (!c.memberId.equals(me.memberId) && (t == null || !t.memberId.equals(me.memberId)))) {
            throw new ApiException(Codes.FAILED, "该评论不存在");
        }
        comments.remove(c.id);
        for (Comment other : new ArrayList<Comment>(comments.values())) {
            if (other.parent == c) {
                comments.remove(other.id);
            }
        }
        return Reply.ok();
    }

    /** Comments by others on my trends or replying to me, newest first. */
    private List<Comment> forMe(String me) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : comments.values()) {
            Trend t = trends.get(c.trendId);
            boolean mine = (t != null && t.memberId.equals(me)) || (c.parent != null && c.parent.memberId.equals(me));
            if (mine && !c.memberId.equals(me)) {
                list.add(0, c);
            }
        }
        return list;
    }

    /** getCommentsForMe: {pageNo, pageSize} -> {listData}. */
    private Map<String, Object> commentsForMe(Request r) throws ApiException {
        Store.User me = r.requireUser();
        return Reply.data(Json.obj("listData", page(r, forMe(me.memberId))));
    }

    /** getMyComments: {currentIndex, pageCount} -> {listData: my comments, newest first}. */
    private Map<String, Object> myComments(Request r) throws ApiException {
        Store.User me = r.requireUser();
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : comments.values()) {
            if (c.memberId.equals(me.memberId)) {
                list.add(0, c);
            }
        }
        return Reply.data(Json.obj("listData", page(r, list)));
    }

    /**
     * getNewMessagesForMe: {pageNo, pageSize} -> {listData: the unread comments, newest first}.
     * Reading them marks them read; until new ones come, the page shows the ones read last.
     */
    private Map<String, Object> newMessages(Request r) throws ApiException {
        Store.User me = r.requireUser();
        List<Comment> list = new ArrayList<Comment>();
        List<Long> ids = unread.remove(me.memberId);
        if (ids != null) {
            lastRead.put(me.memberId, ids);
        } else {
            ids = lastRead.get(me.memberId);
        }
        if (ids != null) {
            for (Long id : ids) {
                Comment c = comments.get(id);
                if (c != null) {
                    list.add(0, c);
                }
            }
        }
        return Reply.data(Json.obj("listData", page(r, list)));
    }

    /** getLatestDynamic: the newest trend the user can see -> {createTime, avatar, memberId}, {} for none. */
    private Map<String, Object> latestTrend(Request r) throws ApiException {
        List<Trend> list = friendsTrends(r.requireUser().memberId);
        if (list.isEmpty()) {
            return Reply.data(Json.object());
        }
        Store.User author = user(list.get(0).memberId);
        return Reply.data(Json.obj("createTime", String.valueOf(list.get(0).createTime), "avatar", author.icon,
                "memberId", author.memberId));
    }

    private int count(String memberId) {
        int n = 0;
        for (Trend t : trends.values()) {
            if (t.memberId.equals(memberId)) {
                n++;
            }
        }
        return n;
    }

    /**
     * getMyInfo -> {background, newMessageCount, latestMessageAvatar, dynamicCount, commentCount,
     * recievedCommentCount, age}.
     */
    private Map<String, Object> myInfo(Request r) throws ApiException {
        Store.User me = r.requireUser();
        List<Long> ids = unread.get(me.memberId);
        String latestAvatar = "";
        if (ids != null && !ids.isEmpty()) {
            Comment c = comments.get(ids.get(ids.size() - 1));
            if (c != null) {
                latestAvatar = user(c.memberId).icon;
            }
        }
        int mine = 0;
        for (Comment c : comments.values()) {
            if (c.memberId.equals(me.memberId)) {
                mine++;
            }
        }
        String background = backgrounds.get(me.memberId);
        return Reply.data(Json.obj("background", background == null ? "" : fileUrl(background), "newMessageCount",
                String.valueOf(ids == null ? 0 : ids.size()), "latestMessageAvatar", latestAvatar, "dynamicCount",
                String.valueOf(count(me.memberId)), "commentCount", String.valueOf(mine), "recievedCommentCount",
                String.valueOf(forMe(me.memberId).size()), "age", age(me)));
    }

    private String age(Store.User user) {
        Object age = user.profile.get("age");
        return age == null ? "" : String.valueOf(age);
    }

    /** getMemberInfo: {memberId} -> {memberId, memberName, avatar, sex, age, background}. */
    private Map<String, Object> memberInfo(Request r) throws ApiException {
        r.requireUser();
        Store.User user = user(r.required("memberId"));
        String background = backgrounds.get(user.memberId);
        return Reply.data(Json.obj("memberId", user.memberId, "memberName", user.nickName, "avatar", user.icon,
                "sex", user.sex, "age", age(user), "background", background == null ? "" : fileUrl(background)));
    }

    /** setBackground: multipart, the picture as a "file[]" part -> {background}. */
    private Map<String, Object> setBackground(Request r) throws ApiException {
        Store.User me = r.requireUser();
        String path = savePicture(r, "files/trends/bg_" + me.memberId);
        backgrounds.put(me.memberId, path);
        return Reply.data(Json.obj("background", fileUrl(path)));
    }

    /** Keeps the request's (first) picture as prefix_time.png; refused without one. */
    private String savePicture(Request r, String prefix) throws ApiException {
        if (r.files().isEmpty()) {
            throw new ApiException(Codes.FAILED, "没有图片");
        }
        String path = prefix + "_" + now() + ".png";
        store.putFile(path, r.files().values().iterator().next());
        return path;
    }

    /** mobileuploadPhoto: multipart, one picture (chat pictures) -> object data {filePath}. */
    private Map<String, Object> uploadPhoto(Request r) throws ApiException {
        Store.User me = r.requireUser();
        return Reply.object(Json.obj("filePath", fileUrl(savePicture(r, "files/photos/" + me.memberId))));
    }

    // ---- nearby people ----

    private static double distance(double[] a, double[] b) {
        double rad = Math.PI / 180;
        double dLat = (b[0] - a[0]) * rad;
        double dLng = (b[1] - a[1]) * rad;
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(a[0] * rad) * Math.cos(b[0] * rad) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private static boolean known(double lat, double lng) {
        return lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180 && !(lat == 0 && lng == 0);
    }

    /**
     * requestMyNearPeople: {lat, lng, sex (0 men, 1 women, other all), currentIndex, pageCount} ->
     * {userInfo: [{memberId, memberNo, nickName, distance (m), sex, iconUrl, smallIconUrl,
     * middleIconUrl, signature, age}]}. The caller's position is kept; without one nobody is near.
     */
    private Map<String, Object> nearbyPeople(Request r) throws ApiException {
        Store.User me = r.requireUser();
        double lat = r.doubleValue("lat", -1000);
        double lng = r.doubleValue("lng", -1000);
        if (known(lat, lng)) {
            positions.put(me.memberId, new double[] { lat, lng });
        }
        final double[] here = positions.get(me.memberId);
        int sex = r.intValue("sex", 3);
        List<Store.User> near = new ArrayList<Store.User>();
        if (here != null) {
            for (Store.User u : store.users()) {
                if (u.memberId.equals(me.memberId) || !positions.containsKey(u.memberId)
                        || social.member(me.memberId).blacks.contains(u.memberId)) {
                    continue;
                }
                if ((sex == 0 && "2".equals(u.sex)) || (sex == 1 && !"2".equals(u.sex))) {
                    continue;
                }
                near.add(u);
            }
        }
        Collections.sort(near, new Comparator<Store.User>() {
            @Override
            public int compare(Store.User a, Store.User b) {
                return Double.compare(distance(here, positions.get(a.memberId)), distance(here, positions.get(b.memberId)));
            }
        });
        List<Object> page = new ArrayList<Object>();
        for (Store.User u : r.page(near, "currentIndex", "pageCount", 9)) {
            page.add(Json.obj("memberId", u.memberId, "memberNo", u.memberNo, "nickName", u.nickName, "distance",
                    String.valueOf(Math.round(distance(here, positions.get(u.memberId)))), "sex", u.sex, "iconUrl",
                    u.icon, "smallIconUrl", u.icon, "middleIconUrl", u.icon, "signature", u.signature, "age",
                    age(u), "createTime", String.valueOf(u.registerTime)));
        }
        return Reply.data(Json.obj("userInfo", page));
    }

    // ---- the older trend pages (a user's trends, its detail): requestFriendsTrend and the rest ----

    /** A comment as the older pages read it: its traceId names the comment itself (replies go to it). */
    private Map<String, Object> oldCommentJson(Comment c) throws ApiException {
        Map<String, Object> json = commentJson(c);
        json.put("traceId", String.valueOf(c.id));
        return json;
    }

    /** A trend as the older pages read it: date in seconds, the author as memberNo, comments newest first. */
    private Map<String, Object> oldTrendJson(Trend t) throws ApiException {
        Store.User author = user(t.memberId);
        String first = t.images.isEmpty() ? "" : fileUrl(t.images.get(0));
        List<Comment> list = commentsOf(t.id);
        List<Object> commentList = new ArrayList<Object>();
        for (int i = list.size() - 1; i >= 0; i--) {
            commentList.add(oldCommentJson(list.get(i)));
        }
        return Json.obj("tid", String.valueOf(t.id), "content", t.content, "commentCount",
                String.valueOf(list.size()), "user", author.nickName == null ? "" : author.nickName, "icon",
                author.icon == null ? "" : author.icon, "date", String.valueOf(t.createTime / 1000), "location",
                t.location, "imageURL", first, "smallURL", first, "middleURL", first, "memberNo", t.memberId,
                "images", images(t), "comments", commentList);
    }

    /** {currentIndex, pageCount} -> {trendList: that page, totalPage}. */
    private Map<String, Object> oldTrendPage(Request r, List<Trend> list) throws ApiException {
        int pageNo = Math.max(1, r.intValue("currentIndex", 1));
        int pageSize = Math.max(1, r.intValue("pageCount", 10));
        List<Object> page = new ArrayList<Object>();
        for (Trend t : Request.page(list, pageNo, pageSize)) {
            page.add(oldTrendJson(t));
        }
        int totalPage = Math.max(1, (list.size() + pageSize - 1) / pageSize);
        return Reply.data(Json.obj("trendList", page, "totalPage", totalPage));
    }

    /** requestFriendsTrend: {currentIndex, pageCount} -> own and friends' trends, newest first. */
    private Map<String, Object> friendsTrendList(Request r) throws ApiException {
        return oldTrendPage(r, friendsTrends(r.requireUser().memberId));
    }

    /**
     * requestFriendsByUuidTrend: {uuid, currentIndex, pageCount} -> the trends of that member (by
     * member id, chat address or phone) that the asker may see, newest first.
     */
    private Map<String, Object> userTrendList(Request r) throws ApiException {
        Store.User me = r.requireUser();
        String uuid = r.required("uuid");
        if (uuid.indexOf('@') >= 0) {
            uuid = uuid.substring(0, uuid.indexOf('@'));
        }
        Store.User who = store.userById(uuid);
        if (who == null) {
            who = store.userByPhone(uuid);
        }
        if (who == null) {
            throw new ApiException(Codes.USER_NOT_FOUND, "用户不存在");
        }
        return oldTrendPage(r, trendsOf(who.memberId, me.memberId));
    }

    /**
     * addFriendTrendComment: {tid, content}; tid names a trend (a comment on it) or a comment (a
     * reply to it, not to one's own). The older pages also read "status" ("0") from the reply.
     */
    private Map<String, Object> addFriendTrendComment(Request r) throws ApiException {
        Store.User me = r.requireUser();
        long id;
        try {
            id = Long.parseLong(r.required("tid"));
        } catch (NumberFormatException e) {
            throw new ApiException(Codes.FAILED, "该动态已被删除");
        }
        Comment parent = comments.get(id);
        Trend t = parent != null ? trends.get(parent.trendId) : trends.get(id);
        if (t == null || !canSee(t, me.memberId)) {
            throw new ApiException(Codes.FAILED, parent != null ? "该评论已被删除" : "该动态已被删除");
        }
        if (parent != null && parent.memberId.equals(me.memberId)) {
            throw new ApiException(Codes.FAILED, "评论不能回复自己哦");
        }
        Comment c = addComment(me, t, parent, r.str("content"));
        Map<String, Object> reply = Reply.data(Json.obj("id", c.id));
        reply.put("status", "0");
        return reply;
    }

    /** requestReportFriendsTrend: {complainContent, traceId (the trend)}; kept for the operators. */
    private Map<String, Object> reportTrend(Request r) throws ApiException {
        Store.User me = r.requireUser();
        Trend t = visibleTrend(r.required("traceId"), me);
        String content = r.str("complainContent");
        if (content == null || content.trim().length() == 0) {
            throw new ApiException(Codes.FAILED, "举报内容不能为空");
        }
        reports.add(new Report(t.id, me.memberId, content.trim()));
        Map<String, Object> reply = Reply.ok();
        reply.put("status", "0");
        return reply;
    }
}
