/* Stand-in for the app's backend (WeiLeService): the Home tab. The home page (activity tiles,
 * banner, categories and recommended shops of a city, the latter taken from LeShopActions' shops,
 * and a shop's coupon invitation shown once to each member),
 * the home recommended ads and the "watch ads for money" ads with their detail (and the specialty
 * goods an ad is about), reading reward,
 * questions and answers, sharing reward (an ad's, or a shop's share ad) and collecting; ad
 * preference tags; the daily sign-in calendar with
 * fill-signs; the points ("scoreBalance" in the member's profile) earned by signing in and spent
 * in the lottery, the points shop (exchange orders) and points phone recharge; phone recharge paid
 * from the balance (LeShopActions' "usefulMoney", checked against the profile's "payPassword");
 * merchant shake and flip games (listed for a shop's detail, played by joinMarketing; the prize goes
 * to the member's card pack). State in
 * memory; the rules are real: one sign-in a day, three fill-signs a month, no exchange, draw or
 * recharge with too few points, no recharge of an invalid mobile number. */
package stub.backend;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class HomeActions extends Area {

    // ---- model ----

    /** An ad. benefitCategory bits: 1 read, 2 answer, 4 share. */
    public static class Ad {
        public final String adId;
        public final String title;
        public final String content;
        public final int benefitCategory;
        /** "1" a web page (url), otherwise the native detail screen. */
        public String contentType = "0";
        public String url = "";
        public String shopName = "";
        public String address = "";
        public int readExp = 5;
        /** Reward for reading, in 1/1000 yuan as the app shows it (StringUtils.getAmout). */
        public int readAmount = 100;
        public int answerExp = 5;
        public int answerAmount = 200;
        public int shareExp = 5;
        public int shareAmount = 300;
        public final List<Question> questions = new ArrayList<Question>();
        /** The specialty goods (gid) the ad is about. */
        public final List<String> goodsIds = new ArrayList<String>();

        Ad(String adId, String title, String content, int benefitCategory) {
            this.adId = adId;
            this.title = title;
            this.content = content;
            this.benefitCategory = benefitCategory;
        }
    }

    /** A question of an ad; answers are id -> text, rightAnswer is one id. */
    public static class Question {
        public final String questionId;
        public final String title;
        public final Map<String, String> answers = new LinkedHashMap<String, String>();
        public final String rightAnswer;

        Question(String questionId, String title, String rightAnswer) {
            this.questionId = questionId;
            this.title = title;
            this.rightAnswer = rightAnswer;
        }
    }

    /** A preference tag. */
    public static class Tag {
        public final String tagId;
        public final String tagName;
        public final String tagClass;
        public final boolean hot;

        Tag(String tagId, String tagName, String tagClass, boolean hot) {
            this.tagId = tagId;
            this.tagName = tagName;
            this.tagClass = tagClass;
            this.hot = hot;
        }
    }

    /** A member's chosen tag. */
    public static class MemberTag {
        public final String memberTagId;
        public final Tag tag;

        MemberTag(String memberTagId, Tag tag) {
            this.memberTagId = memberTagId;
            this.tag = tag;
        }
    }

    /** A goods of the points shop, or (bills set) a phone-credit item bought with points. */
    public static class ScoreProduct {
        public final String id;
        public final String title;
        public final int price;
        public int inventory;
        public String bills;
        public String serviceProvider;

        ScoreProduct(String id, String title, int price, int inventory) {
            this.id = id;
            this.title = title;
            this.price = price;
            this.inventory = inventory;
        }
    }

    /** An exchange order. state 1 waiting for shipping, 2 shipped, 3 received. */
    public static class ScoreOrder {
        public final String id;
        public final String orderNo;
        public final String memberId;
        public final ScoreProduct product;
        public final int quantity;
        public final int total;
        public final String createTime;
        public int state = 1;
        public String receiverName = "";
        public String receiverTel = "";
        public String receiverAddr = "";
        public String logisticsCode = "";
        public String logisticsNo = "";

        ScoreOrder(String id, String orderNo, String memberId, ScoreProduct product, int quantity, String createTime) {
            this.id = id;
            this.orderNo = orderNo;
            this.memberId = memberId;
            this.product = product;
            this.quantity = quantity;
            this.total = product.price * quantity;
            this.createTime = createTime;
        }
    }

    /** A phone recharge. payType "score" (points) or "balance" (yuan). */
    public static class Recharge {
        public final String memberId;
        public final String mobileNo;
        public final int amount;
        public final String payType;
        public final int cost;

        Recharge(String memberId, String mobileNo, int amount, String payType, int cost) {
            this.memberId = memberId;
            this.mobileNo = mobileNo;
            this.amount = amount;
            this.payType = payType;
            this.cost = cost;
        }
    }

    /** A merchant's marketing game (plugin 1 shake, 2 flip) with its coupons and chances. */
    public static class MarketingGame {
        public final int merchantMarketingId;
        public final String merchantId;
        public final int pluginId;
        public final int chances;
        /** couponId -> name */
        public final Map<String, String> coupons = new LinkedHashMap<String, String>();

        MarketingGame(int merchantMarketingId, String merchantId, int pluginId, int chances) {
            this.merchantMarketingId = merchantMarketingId;
            this.merchantId = merchantId;
            this.pluginId = pluginId;
            this.chances = chances;
        }
    }

    /** A member's sign-in record: days signed and fill-signed, as yyyy-MM-dd. */
    public static class SignRecord {
        public final Set<String> signed = new HashSet<String>();
        public final Set<String> filled = new HashSet<String>();
    }

    /** Points got for one daily sign-in. */
    public static final int SIGN_SCORE = 10;
    public static final int SIGN_EXP = 5;
    /** Fill-signs allowed in a month, and their price in yuan. */
    public static final int FILL_PER_MONTH = 3;
    public static final double FILL_PRICE = 1.0;
    /** Points one lottery draw costs. */
    public static final int DRAW_COST = 20;
    /** Preference tags a member may hold. */
    public static final int TAG_LIMIT = 10;

    /** The Home actions of the server that owns the store. */
    public static HomeActions of(Store store) {
        return of(store, HomeActions.class);
    }

    private final Random random = new Random();

    private final List<Ad> homeAds = new ArrayList<Ad>();
    private final List<Ad> clickAds = new ArrayList<Ad>();
    /** memberId -> adId -> done bits (1 read, 2 answer, 4 share) */
    private final Map<String, Map<String, Integer>> adStatus = new HashMap<String, Map<String, Integer>>();
    private final Map<String, Set<String>> adCollections = new HashMap<String, Set<String>>();
    private final List<Tag> tags = new ArrayList<Tag>();
    private final Map<String, List<MemberTag>> memberTags = new HashMap<String, List<MemberTag>>();
    private final Map<String, SignRecord> signs = new HashMap<String, SignRecord>();
    private final List<ScoreProduct> scoreProducts = new ArrayList<ScoreProduct>();
    private final List<ScoreProduct> rechargeItems = new ArrayList<ScoreProduct>();
    private final List<ScoreOrder> scoreOrders = new ArrayList<ScoreOrder>();
    private final List<Recharge> recharges = new ArrayList<Recharge>();
    private final Map<Integer, MarketingGame> games = new LinkedHashMap<Integer, MarketingGame>();
    /** memberId -> merchantMarketingId -> plays used */
    private final Map<String, Map<Integer, Integer>> gamePlays = new HashMap<String, Map<Integer, Integer>>();
    /** memberId -> won coupon ids */
    private final Map<String, List<String>> wonCoupons = new HashMap<String, List<String>>();
    /** memberId -> points of each lottery draw */
    private final Map<String, List<Integer>> draws = new HashMap<String, List<Integer>>();
    /** bulletinId -> text (1020: the phone recharge notice) */
    public final Map<String, String> bulletins = new java.util.concurrent.ConcurrentHashMap<String, String>();
    /** cityId -> tiles "left", "top", "bottom" */
    private final Map<String, Map<String, Map<String, Object>>> tiles = new HashMap<String, Map<String, Map<String, Object>>>();
    private int nextId = 1;
    /** The home page's coupon invitation, shown once to each member; null when there is none. */
    private Map<String, Object> invitation;
    private final Set<String> invited = new HashSet<String>();

    public HomeActions(BackendServer server) {
        super(server);
        seed();
    }

    public void install() {
        server.register(this, "activityHShopMobile", "requestHomePageAdList", "uploadHomeAdClickInfo",
                "indexDailog", "inquireClickAdList", "requestAdDetailInfo", "uploadAdClickInfo",
                "inquireQuestionList", "inquireCommitAnswer", "inquireShareAdvSuccess", "requestAdCollect",
                "cancelAdCollection",
                "inquireHotPreferences", "searchPreferencesList", "searchRelatedPreferencesList",
                "submitPreferences", "countPreferences", "inquirePreferences", "deletePreference",
                "requestMemberSign", "requestMemberSignFill", "requestMemberSignList", "lotteryDraw",
                "getScoreProductList", "getScoreMobileRechargeConfig", "createScoreOrder",
                "getMemberScoreOrderList", "getMemberScoreOrderStatistics", "confirmScoreOrder",
                "reChargeMobile", "joinMarketing");
        // Shared with other areas (Mine, funds): answered here only when no area took them.
        for (String shared : new String[] {"requestMyInfromationQuery", "inquireBulletin",
                "sendIdentyingCodeForMemberDraw"}) {
            if (!server.hasAction(shared)) {
                server.register(shared, this);
            }
        }
    }

    @Override
    public Map<String, Object> handle(Request r) throws ApiException {
        String act = r.act();
        if ("activityHShopMobile".equals(act)) {
            return homeCollection(r);
        } else if ("requestHomePageAdList".equals(act)) {
            return homeAdList(r);
        } else if ("uploadHomeAdClickInfo".equals(act)) {
            return homeAdReward(r);
        } else if ("indexDailog".equals(act)) {
            return indexDialog(r);
        } else if ("inquireClickAdList".equals(act)) {
            return clickAdList(r);
        } else if ("requestAdDetailInfo".equals(act)) {
            return adDetail(r);
        } else if ("uploadAdClickInfo".equals(act)) {
            return adReadReward(r);
        } else if ("inquireQuestionList".equals(act)) {
            return questionList(r);
        } else if ("inquireCommitAnswer".equals(act)) {
            return commitAnswer(r);
        } else if ("inquireShareAdvSuccess".equals(act)) {
            return adShareReward(r);
        } else if ("requestAdCollect".equals(act)) {
            return collectAd(r, true);
        } else if ("cancelAdCollection".equals(act)) {
            return collectAd(r, false);
        } else if ("inquireHotPreferences".equals(act)) {
            return hotTags();
        } else if ("searchPreferencesList".equals(act)) {
            return searchTags(r, false);
        } else if ("searchRelatedPreferencesList".equals(act)) {
            return searchTags(r, true);
        } else if ("submitPreferences".equals(act)) {
            return submitTags(r);
        } else if ("countPreferences".equals(act)) {
            return Reply.data(tagCounts(r.requireUser()));
        } else if ("inquirePreferences".equals(act)) {
            return myTags(r);
        } else if ("deletePreference".equals(act)) {
            return deleteTag(r);
        } else if ("requestMemberSign".equals(act)) {
            return signIn(r);
        } else if ("requestMemberSignFill".equals(act)) {
            return signFill(r);
        } else if ("requestMemberSignList".equals(act)) {
            return signList(r);
        } else if ("lotteryDraw".equals(act)) {
            return draw(r);
        } else if ("getScoreProductList".equals(act)) {
            return productPage(r, scoreProducts);
        } else if ("getScoreMobileRechargeConfig".equals(act)) {
            return productPage(r, rechargeItems);
        } else if ("createScoreOrder".equals(act)) {
            return createScoreOrder(r);
        } else if ("getMemberScoreOrderList".equals(act)) {
            return scoreOrderList(r);
        } else if ("getMemberScoreOrderStatistics".equals(act)) {
            return scoreOrderCounts(r);
        } else if ("confirmScoreOrder".equals(act)) {
            return confirmScoreOrder(r);
        } else if ("reChargeMobile".equals(act)) {
            return recharge(r);
        } else if ("joinMarketing".equals(act)) {
            return joinMarketing(r);
        } else if ("requestMyInfromationQuery".equals(act)) {
            return myInformation(r);
        } else if ("inquireBulletin".equals(act)) {
            String content = bulletins.get(r.str("bulletinId"));
            if (content == null) {
                throw new ApiException(Codes.FAILED, "公告不存在");
            }
            return Reply.data(Json.obj("bulletinId", r.str("bulletinId"), "content", content));
        } else if ("sendIdentyingCodeForMemberDraw".equals(act)) {
            return sendDrawCode(r);
        }
        throw new ApiException(Codes.FAILED, "未知接口: " + act);
    }

    // ---- seed ----

    private void seed() {
        Ad a = new Ad("2001", "微乐新用户专享", "注册即送积分，签到天天领", 1);
        a.readAmount = 0;
        homeAds.add(a);
        homeAds.add(new Ad("2002", "周末美食节", "全城百家餐厅五折起", 1));

        a = new Ad("1001", "春季新品发布", "看广告了解新品，阅读即得收益", 1);
        a.shopName = "微乐优选";
        a.address = "福州市鼓楼区五一北路1号";
        Collections.addAll(a.goodsIds, "1001", "1002", "1003", "1004");
        clickAds.add(a);
        a = new Ad("1002", "小肥羊火锅周年庆", "全场菜品八折，阅读、答题、分享都得收益", 7);
        a.shopName = "小肥羊火锅(五一店)";
        a.address = "福州市鼓楼区五一中路88号";
        Question q = new Question("q1", "小肥羊火锅周年庆全场菜品打几折?", "b");
        q.answers.put("a", "五折");
        q.answers.put("b", "八折");
        q.answers.put("c", "九折");
        a.questions.add(q);
        clickAds.add(a);
        a = new Ad("1003", "万达影城观影季", "答题赢观影收益", 2);
        a.shopName = "万达影城(仓山店)";
        q = new Question("q2", "万达影城观影季在哪家影城?", "a");
        q.answers.put("a", "万达影城(仓山店)");
        q.answers.put("b", "麦乐迪KTV");
        a.questions.add(q);
        clickAds.add(a);
        // a web ad: the list opens its page (FleeAdWebActivity); the page tells the app when it is read
        a = new Ad("1004", "微乐商城周年庆", "打开网页了解活动，读完即得收益", 1);
        a.contentType = "1";
        a.url = "webapp/ad/1004.html?adId=1004";
        clickAds.add(a);
        store.putFile("webapp/ad/1004.html", AD_PAGE.getBytes(StandardCharsets.UTF_8));

        String[][] seedTags = {
            {"1", "火锅", "美食", "1"}, {"2", "自助餐", "美食", "1"}, {"3", "小吃快餐", "美食", "1"},
            {"4", "KTV", "休闲娱乐", "1"}, {"5", "电影", "休闲娱乐", "1"}, {"6", "美发", "丽人", "1"},
            {"7", "数码", "购物", "1"}, {"8", "服装", "购物", "0"}, {"9", "火锅底料", "美食", "0"},
            {"10", "电影票", "休闲娱乐", "0"}, {"11", "运动鞋", "购物", "0"}, {"12", "咖啡", "美食", "0"}};
        for (String[] t : seedTags) {
            tags.add(new Tag(t[0], t[1], t[2], "1".equals(t[3])));
        }

        ScoreProduct p = new ScoreProduct("501", "微乐定制保温杯", 300, 20);
        scoreProducts.add(p);
        scoreProducts.add(new ScoreProduct("502", "蓝牙耳机", 2000, 5));
        scoreProducts.add(new ScoreProduct("503", "电影兑换券", 800, 0));
        String[][] credits = {{"601", "10", "中国移动", "1000"}, {"602", "30", "中国移动", "3000"},
            {"603", "10", "中国联通", "1000"}, {"604", "10", "中国电信", "1000"}};
        for (String[] c : credits) {
            ScoreProduct item = new ScoreProduct(c[0], c[2] + c[1] + "元话费", Integer.parseInt(c[3]), 9999);
            item.bills = c[1];
            item.serviceProvider = c[2];
            rechargeItems.add(item);
        }

        Map<String, Map<String, Object>> fuzhou = new HashMap<String, Map<String, Object>>();
        fuzhou.put("left", Json.obj("haTitle", "福州美食节", "haTitleSub", "全城<font color=\"#ff0000\">5折</font>起",
                "imgUrl", "", "linkType", "1", "linkTarget", Json.obj("id", "1003", "name", "福州美食节")));
        tiles.put("53", fuzhou);
        bulletins.put("1020", "话费充值一般在10分钟内到账，如遇高峰期可能延迟，请耐心等待。");

        store.putFile("webapp/choujiang.html", LOTTERY_PAGE.getBytes(StandardCharsets.UTF_8));
        store.putFile("webapp/lottery/explain.html", ("<html><body><h3>活动说明</h3><p>每次抽奖消耗" + DRAW_COST
                + "积分，奖品为积分，中奖积分即时到账。</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** The page of the web ad; after 10 s of reading it calls the app's bridge (FleeAdWebActivity). */
    private static final String AD_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<title>微乐商城周年庆</title></head><body><h3>微乐商城周年庆</h3><p>全场满100减20</p>"
            + "<script>var q={};location.search.substring(1).split('&').forEach(function(p){var kv=p.split('=');q[kv[0]]=kv[1];});"
            + "setTimeout(function(){Android.hintReaderFinish(q.adId);},10000);</script></body></html>";

    /** The lottery page DatyForLotteryActivity opens; its button calls act=lotteryDraw. */
    private static final String LOTTERY_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<title>幸运抽奖</title></head><body><h3>幸运抽奖</h3><p>每次消耗" + DRAW_COST + "积分</p>"
            + "<button id=\"draw\">抽奖</button><p id=\"result\"></p><a href=\"javascript:Android.gotoGainIntegral(3)\">去签到赚积分</a>"
            + "<script>var q={};location.search.substring(1).split('&').forEach(function(p){var kv=p.split('=');q[kv[0]]=kv[1];});"
            + "document.getElementById('draw').onclick=function(){var x=new XMLHttpRequest();"
            + "x.open('POST','../WeiLeService?act=lotteryDraw');x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
            + "x.onload=function(){var r=JSON.parse(x.responseText);document.getElementById('result').innerHTML="
            + "r.resultCode==0?('获得'+JSON.parse(r.data).addScore+'积分'):r.msg;};"
            + "x.send('request='+encodeURIComponent(JSON.stringify({session:q.session,encryptType:0})));};</script>"
            + "</body></html>";

    // ---- helpers for tests and other areas ----

    /** The member's points, kept in the profile as "scoreBalance". */
    public static int score(Store.User user) {
        Object v = user.profile.get("scoreBalance");
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return v == null ? 0 : Integer.parseInt(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void setScore(Store.User user, int score) {
        user.profile.put("scoreBalance", score);
    }

    private static void addExp(Store.User user, int exp) {
        Object v = user.profile.get("exp");
        int old = v instanceof Number ? ((Number) v).intValue() : 0;
        user.profile.put("exp", old + exp);
    }

    public synchronized SignRecord signRecord(String memberId) {
        SignRecord rec = signs.get(memberId);
        if (rec == null) {
            rec = new SignRecord();
            signs.put(memberId, rec);
        }
        return rec;
    }

    public synchronized List<ScoreOrder> scoreOrders(String memberId) {
        List<ScoreOrder> list = new ArrayList<ScoreOrder>();
        for (ScoreOrder o : scoreOrders) {
            if (o.memberId.equals(memberId)) {
                list.add(o);
            }
        }
        return list;
    }

    /** Test side: an exchange of one piece of the product, as if placed before (no points spent). */
    public synchronized ScoreOrder addScoreOrder(String memberId, String productId) throws ApiException {
        String id = newId();
        ScoreOrder o = new ScoreOrder("SO" + id, "JF" + System.currentTimeMillis() + id, memberId,
                findProduct(productId), 1, now());
        scoreOrders.add(o);
        return o;
    }

    /** Seller side: ships an exchange order (state 1 -> 2). */
    public synchronized void ship(String orderId, String logisticsCode, String logisticsNo) {
        for (ScoreOrder o : scoreOrders) {
            if (o.id.equals(orderId) && o.state == 1) {
                o.state = 2;
                o.logisticsCode = logisticsCode;
                o.logisticsNo = logisticsNo;
            }
        }
    }

    public synchronized List<Recharge> recharges(String memberId) {
        List<Recharge> list = new ArrayList<Recharge>();
        for (Recharge rc : recharges) {
            if (rc.memberId.equals(memberId)) {
                list.add(rc);
            }
        }
        return list;
    }

    public synchronized List<MemberTag> memberTags(String memberId) {
        List<MemberTag> list = memberTags.get(memberId);
        if (list == null) {
            list = new ArrayList<MemberTag>();
            memberTags.put(memberId, list);
        }
        return list;
    }

    /** Done bits of an ad for a member (1 read, 2 answered, 4 shared). */
    public synchronized int adStatus(String memberId, String adId) {
        Map<String, Integer> m = adStatus.get(memberId);
        Integer v = m == null ? null : m.get(adId);
        return v == null ? 0 : v;
    }

    private synchronized void markAd(String memberId, String adId, int bit) {
        Map<String, Integer> m = adStatus.get(memberId);
        if (m == null) {
            m = new HashMap<String, Integer>();
            adStatus.put(memberId, m);
        }
        m.put(adId, adStatus(memberId, adId) | bit);
    }

    public synchronized boolean isAdCollected(String memberId, String adId) {
        Set<String> set = adCollections.get(memberId);
        return set != null && set.contains(adId);
    }

    /** Adds a merchant marketing game (LeShop's shop detail offers it; tests seed it here). */
    public synchronized MarketingGame addMarketingGame(int merchantMarketingId, String merchantId, int pluginId,
            int chances, String... couponIdsAndNames) {
        MarketingGame g = new MarketingGame(merchantMarketingId, merchantId, pluginId, chances);
        for (int i = 0; i + 1 < couponIdsAndNames.length; i += 2) {
            g.coupons.put(couponIdsAndNames[i], couponIdsAndNames[i + 1]);
        }
        games.put(merchantMarketingId, g);
        return g;
    }

    /** marketingList: the shop's games, shake (plugin 1) and flip (2), with the plays the member has left. */
    synchronized Map<String, Object> marketGames(String merchantId, Store.User user) {
        Map<Integer, Integer> plays = user == null ? null : gamePlays.get(user.memberId);
        List<Object> shake = new ArrayList<Object>();
        List<Object> flip = new ArrayList<Object>();
        for (MarketingGame g : games.values()) {
            if (g.merchantId.equals(merchantId) && (g.pluginId == 1 || g.pluginId == 2)) {
                List<Object> coupons = new ArrayList<Object>();
                for (Map.Entry<String, String> c : g.coupons.entrySet()) {
                    coupons.add(Json.obj("couponId", c.getKey(), "name", c.getValue()));
                }
                Integer used = plays == null ? null : plays.get(g.merchantMarketingId);
                (g.pluginId == 1 ? shake : flip).add(Json.obj("merchantMarketingId", g.merchantMarketingId,
                        "marketingPluginId", g.pluginId, "merchantId", g.merchantId, "isInsideGame", 0, "gameNumLimit",
                        g.chances - (used == null ? 0 : used), "coupons", coupons));
            }
        }
        return Json.obj("marketGameListShake", shake, "marketGameListFlip", flip);
    }

    public synchronized List<String> wonCoupons(String memberId) {
        List<String> list = wonCoupons.get(memberId);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    public synchronized List<Integer> draws(String memberId) {
        List<Integer> list = draws.get(memberId);
        return list == null ? new ArrayList<Integer>() : new ArrayList<Integer>(list);
    }

    private synchronized String newId() {
        return String.valueOf(nextId++);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static String now() {
        return time(System.currentTimeMillis());
    }

    /** A picture the stand-in serves, addressed through the host the app called. */
    String picture(Request r, String name) {
        if (store.file("files/" + name) == null) {
            store.putFile("files/" + name, PNG);
        }
        String host = r.header("host");
        return host == null ? "" : "http://" + host + "/WeiLe/files/" + name;
    }

    /** A page the stand-in serves (path below the service folder), addressed through the host the app called. */
    private static String page(Request r, String path) {
        String host = r.header("host");
        return host == null ? "" : "http://" + host + "/WeiLe/" + path;
    }

    /** A 48x48 PNG of one mid blue (#3366cc), the placeholder picture the stand-in serves. */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R', 0,
        0, 0, 48, 0, 0, 0, 48, 8, 2, 0, 0, 0, (byte) 0xd8, 96, 110, (byte) 0xd0, 0, 0, 0, 58, 'I', 'D', 'A', 'T', 120,
        (byte) 0xda, (byte) 0xed, (byte) 0xce, 65, 13, 0, 0, 8, 4, (byte) 0xa0, (byte) 0xeb, 100, 39, (byte) 0xd3, 26,
        (byte) 0xca, 22, (byte) 0xce, 7, 27, 1, 72, (byte) 0xf5, (byte) 0xbc, 18, 33, 33, 33, 33, 33, 33, 33, 33, 33,
        33, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33, (byte) 0xa1, 59, 11, 113, (byte) 0x9f,
        (byte) 0x8d, (byte) 0xb5, 101, 114, (byte) 0xe0, (byte) 0xf5, 0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xae, 66,
        96, (byte) 0x82};

    /** Puts up the home page's coupon invitation of a shop (coupon value in fen). */
    public synchronized void setInvitation(String merchantId, String merchantName, String couponId, String couponName,
            int cardValue, String rule) {
        invitation = Json.obj("merchantId", merchantId, "merchantName", merchantName, "coupon", Json.obj("couponId",
                couponId, "name", couponName, "cardValue", String.valueOf(cardValue), "logoUrl", "", "rule", rule));
        invited.clear();
    }

    public synchronized void clearInvitation() {
        invitation = null;
    }

    // ---- home page ----

    /**
     * indexDailog: -> {showDailog "1" with merchantId, merchantName, coupon} the first time a
     * member asks while an invitation is up, {showDailog "0"} otherwise.
     */
    private synchronized Map<String, Object> indexDialog(Request r) throws ApiException {
        Store.User user = r.requireUser();
        if (invitation == null || !invited.add(user.memberId)) {
            return Reply.data(Json.obj("showDailog", "0"));
        }
        Map<String, Object> data = Json.object();
        data.putAll(invitation);
        data.put("showDailog", "1");
        return Reply.data(data);
    }

    /**
     * activityHShopMobile: data {flag: cityId, lat, lng} -> the home collection of the city
     * (default 53): activity tiles (null where the city has none), banner, top-level shop types,
     * the city's shops by hot degree as the recommended list and the hottest as the recommended
     * shop, and the city's brands (chains) as the chain slots.
     */
    private Map<String, Object> homeCollection(Request r) throws ApiException {
        String cityId = r.str("flag");
        if (cityId == null || cityId.trim().length() == 0 || "null".equals(cityId)) {
            cityId = r.header("cityId");
        }
        if (cityId == null || cityId.trim().length() == 0) {
            cityId = "53";
        }
        Map<String, Object> data = Json.object();
        Map<String, Map<String, Object>> cityTiles = tiles.get(cityId);
        if (cityTiles != null) {
            data.put("leftPositionEntity", cityTiles.get("left"));
            data.put("topPositionEntity", cityTiles.get("top"));
            data.put("bottomPositionEntity", cityTiles.get("bottom"));
        }
        List<Object> banner = new ArrayList<Object>();
        banner.add(Json.obj("indexAdImage", picture(r, "home_banner_" + cityId + ".png")));
        data.put("indexAd", banner);
        List<Object> classes = new ArrayList<Object>();
        String[][] types = {{"1", "美食"}, {"2", "休闲娱乐"}, {"3", "丽人"}};
        for (String[] t : types) {
            classes.add(Json.obj("classId", t[0], "name", t[1], "normalImageUrl", "", "selectedImageUrl", ""));
        }
        data.put("merchantClass", classes);

        List<LeShopActions.Shop> shops = new ArrayList<LeShopActions.Shop>();
        LeShopActions leShop = LeShopActions.of(store);
        if (leShop != null) {
            for (LeShopActions.Shop s : leShop.shops()) {
                if (cityId.equals(s.cityId)) {
                    shops.add(s);
                }
            }
        }
        Collections.sort(shops, new Comparator<LeShopActions.Shop>() {
            @Override
            public int compare(LeShopActions.Shop a, LeShopActions.Shop b) {
                return b.hotDegree - a.hotDegree;
            }
        });
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < shops.size() && i < 10; i++) {
            LeShopActions.Shop s = shops.get(i);
            // the first card or coupon the shop's LeShop row offers (offerItems: price the face value, buyPrice the price)
            List<Object> onSale = leShop.onSale(s);
            Map<?, ?> card = onSale.isEmpty() ? Json.object() : (Map<?, ?>) onSale.get(0);
            list.add(Json.obj("merchantId", s.merchantId, "merchantName", s.name, "icon", leShop.icon(r, s), "distance",
                    "", "activityName", s.activityDesc, "marketGame", String.valueOf(s.marketGame), "cardId",
                    card.get("id"), "cardName", card.get("name"), "type", card.get("type"), "price", card.get("buyPrice"),
                    "cardValue", card.get("price"), "saleCount", card.get("buyNum"), "preferentialType",
                    card.get("preferentialType"), "preferentialFlage", card.get("preferentialFlage"), "merchantCount",
                    "1"));
        }
        data.put("merchantList", list);
        List<Object> chainList = new ArrayList<Object>();
        if (leShop != null) {
            for (LeShopActions.Chain c : leShop.chains()) {
                for (LeShopActions.Shop s : shops) {
                    if (c.chainId.equals(s.chainId)) {
                        chainList.add(Json.obj("chainId", c.chainId, "chainName", c.chainName, "chainImg", ""));
                        break;
                    }
                }
            }
        }
        data.put("chainMerchants", Json.obj("chainCount", String.valueOf(chainList.size()), "chainList", chainList));
        if (!shops.isEmpty()) {
            LeShopActions.Shop s = shops.get(0);
            data.put("recommendMerchant", Json.obj("merchantId", s.merchantId, "name", s.name, "smallPicture",
                    leShop.icon(r, s),
                    "hotDegree", String.valueOf(s.hotDegree), "star", String.valueOf(s.star), "distance", "",
                    "lat", String.valueOf(s.lat), "lng", String.valueOf(s.lng), "marketGame", s.marketGame,
                    "merchantMenuEnable", s.menuEnable ? "1" : "0", "cardOrCouponsList", new ArrayList<Object>()));
        }
        return Reply.data(data);
    }

    private Map<String, Object> adJson(Request r, Ad ad, String memberId) {
        int done = memberId == null ? 0 : adStatus(memberId, ad.adId);
        List<Object> images = new ArrayList<Object>();
        images.add(Json.obj("smallImage", picture(r, "ad_" + ad.adId + ".png")));
        return Json.obj("adId", ad.adId, "title", ad.title, "content", ad.content, "listImages", images,
                "isRead", String.valueOf(done & 1), "BenefitCategory", String.valueOf(ad.benefitCategory),
                "BenefitStatus", String.valueOf(done), "advType", "1", "adpId", "", "contentType", ad.contentType,
                "url", "1".equals(ad.contentType) ? page(r, ad.url) : ad.url);
    }

    private static String memberOf(Request r) {
        Store.Session s = r.session();
        return s == null || s.user == null ? null : s.user.memberId;
    }

    /** requestHomePageAdList: -> {adInfo: [home recommended ads]}, isRead for the member. */
    private Map<String, Object> homeAdList(Request r) throws ApiException {
        String memberId = memberOf(r);
        List<Object> list = new ArrayList<Object>();
        for (Ad ad : homeAds) {
            list.add(adJson(r, ad, memberId));
        }
        return Reply.data(Json.obj("adInfo", list));
    }

    private Ad findAd(String adId) throws ApiException {
        for (Ad ad : clickAds) {
            if (ad.adId.equals(adId)) {
                return ad;
            }
        }
        for (Ad ad : homeAds) {
            if (ad.adId.equals(adId)) {
                return ad;
            }
        }
        throw new ApiException(Codes.FAILED, "广告不存在");
    }

    /** uploadHomeAdClickInfo: data {adId} -> {exp}; once per member and ad. */
    private Map<String, Object> homeAdReward(Request r) throws ApiException {
        Store.User user = r.requireUser();
        Ad ad = findAd(r.required("adId"));
        synchronized (this) {
            if ((adStatus(user.memberId, ad.adId) & 1) != 0) {
                throw new ApiException(Codes.FAILED, "您已看过该广告");
            }
            markAd(user.memberId, ad.adId, 1);
            addExp(user, ad.readExp);
        }
        return Reply.data(Json.obj("exp", ad.readExp));
    }

    // ---- ads for money ----

    /** inquireClickAdList: data {regionId, currentIndex, pageCount} -> {adList}, with the member's state. */
    private Map<String, Object> clickAdList(Request r) throws ApiException {
        String memberId = r.requireUser().memberId;
        List<Object> list = new ArrayList<Object>();
        for (Ad ad : clickAds) {
            list.add(adJson(r, ad, memberId));
        }
        return Reply.data(Json.obj("adList", list));
    }

    /** requestAdDetailInfo: data {adId} -> the detail AdShowDetailEntity reads. */
    private Map<String, Object> adDetail(Request r) throws ApiException {
        Ad ad = findAd(r.required("adId"));
        String memberId = memberOf(r);
        int done = memberId == null ? 0 : adStatus(memberId, ad.adId);
        List<Object> big = new ArrayList<Object>();
        big.add(Json.obj("smallImage", picture(r, "ad_" + ad.adId + ".png"), "bigImage",
                picture(r, "ad_" + ad.adId + ".png")));
        return Reply.data(Json.obj("adId", ad.adId, "title", ad.title, "content", ad.content, "type", 1,
                "isProduct", 0, "isRead", done & 1, "status", 1,
                "isCollection", memberId != null && isAdCollected(memberId, ad.adId) ? 1 : 0,
                "bigImages", big, "detailImages", new ArrayList<Object>(), "BenefitCategory",
                String.valueOf(ad.benefitCategory), "BenefitStatus", String.valueOf(done), "address", ad.address,
                "shopName", ad.shopName, "advIntroduceTitle", ad.title, "advIntroduceContent", ad.content,
                "shareUrl", "", "linkMobile", "", "advTargetUrl", "", "latitude", 26.08, "longitude", 119.30,
                "goodsList", SpecialtyActions.of(store).goodsRows(r, ad.goodsIds)));
    }

    /** uploadAdClickInfo: data {adId} -> {exp, amount (1/1000 yuan)}; only a read ad not yet rewarded. */
    private Map<String, Object> adReadReward(Request r) throws ApiException {
        Store.User user = r.requireUser();
        Ad ad = findAd(r.required("adId"));
        return adReward(user, ad, 1, ad.readExp, ad.readAmount, "阅读");
    }

    /**
     * The reward of one kind (bit 1 read, 4 share) of an ad that has it, once per member and ad ->
     * {exp, amount (1/1000 yuan)}.
     */
    private synchronized Map<String, Object> adReward(Store.User user, Ad ad, int bit, int exp, int amount,
            String kind) throws ApiException {
        if ((ad.benefitCategory & bit) == 0) {
            throw new ApiException(Codes.FAILED, "该广告没有" + kind + "收益");
        }
        if ((adStatus(user.memberId, ad.adId) & bit) != 0) {
            throw new ApiException(Codes.FAILED, "您已领取过该广告的" + kind + "收益");
        }
        markAd(user.memberId, ad.adId, bit);
        addExp(user, exp);
        LeShopActions.setBalance(user, LeShopActions.balance(user) + amount / 1000.0);
        return Reply.data(Json.obj("exp", exp, "amount", amount));
    }

    /** inquireQuestionList: data {advId} -> {questionList: [{questionId, title, answer: JSON text}]}. */
    private Map<String, Object> questionList(Request r) throws ApiException {
        r.requireUser();
        Ad ad = findAd(r.required("advId"));
        List<Object> list = new ArrayList<Object>();
        for (Question q : ad.questions) {
            List<Object> answers = new ArrayList<Object>();
            for (Map.Entry<String, String> e : q.answers.entrySet()) {
                answers.add(Json.obj("id", e.getKey(), "name", e.getValue()));
            }
            list.add(Json.obj("questionId", q.questionId, "title", q.title, "answer", Json.write(answers)));
        }
        return Reply.data(Json.obj("questionList", list));
    }

    /**
     * inquireCommitAnswer: data {advId, question, answer} -> {adId, checkResult 1 right / 0 wrong,
     * exp, amount (1/1000 yuan), answerList: [{answer: the right id}]}. One answer per member and ad; a
     * right one is rewarded.
     */
    private Map<String, Object> commitAnswer(Request r) throws ApiException {
        Store.User user = r.requireUser();
        Ad ad = findAd(r.required("advId"));
        String questionId = r.required("question");
        String answer = r.required("answer");
        Question question = null;
        for (Question q : ad.questions) {
            if (q.questionId.equals(questionId)) {
                question = q;
            }
        }
        if (question == null) {
            throw new ApiException(Codes.FAILED, "问题不存在");
        }
        boolean right = question.rightAnswer.equals(answer);
        synchronized (this) {
            if ((adStatus(user.memberId, ad.adId) & 2) != 0) {
                throw new ApiException(Codes.FAILED, "您已回答过该广告的问题");
            }
            markAd(user.memberId, ad.adId, 2);
            if (right) {
                addExp(user, ad.answerExp);
                LeShopActions.setBalance(user, LeShopActions.balance(user) + ad.answerAmount / 1000.0);
            }
        }
        List<Object> answerList = new ArrayList<Object>();
        answerList.add(Json.obj("answer", question.rightAnswer));
        return Reply.data(Json.obj("adId", ad.adId, "checkResult", right ? 1 : 0, "exp", right ? ad.answerExp : 0,
                "amount", right ? ad.answerAmount : 0, "answerList", answerList));
    }

    /**
     * inquireShareAdvSuccess: data {advId, adpId (the shop of a shop's share ad), sharePlat} -> {exp,
     * amount (1/1000 yuan)}; only a share ad, once per member and ad.
     */
    private Map<String, Object> adShareReward(Request r) throws ApiException {
        Store.User user = r.requireUser();
        Ad ad = findAd(r.required("advId"));
        return adReward(user, ad, 4, ad.shareExp, ad.shareAmount, "分享");
    }

    /** requestAdCollect / cancelAdCollection: data {adId}; collecting twice answers 9038. */
    private Map<String, Object> collectAd(Request r, boolean collect) throws ApiException {
        Store.User user = r.requireUser();
        Ad ad = findAd(r.required("adId"));
        synchronized (this) {
            Set<String> set = adCollections.get(user.memberId);
            if (set == null) {
                set = new HashSet<String>();
                adCollections.put(user.memberId, set);
            }
            if (collect) {
                if (!set.add(ad.adId)) {
                    throw new ApiException(9038, "已经收藏过了");
                }
            } else {
                set.remove(ad.adId);
            }
        }
        return Reply.ok();
    }

    // ---- preferences ----

    private static Map<String, Object> tagJson(Tag t) {
        return Json.obj("tagId", t.tagId, "tagName", t.tagName, "tagClass", t.tagClass);
    }

    /** inquireHotPreferences -> {sysTagList: the hot tags}. */
    private Map<String, Object> hotTags() {
        List<Object> list = new ArrayList<Object>();
        for (Tag t : tags) {
            if (t.hot) {
                list.add(tagJson(t));
            }
        }
        return Reply.data(Json.obj("sysTagList", list));
    }

    /**
     * searchPreferencesList / searchRelatedPreferencesList: data {keyword, type (1 brand, 6 all),
     * currentIndex, pageCount} -> {sysTagList}: tags whose name (related: name or class) holds the
     * keyword.
     */
    private Map<String, Object> searchTags(Request r, boolean related) throws ApiException {
        String keyword = r.str("keyword");
        int pageCount = r.intValue("pageCount", 6);
        List<Object> list = new ArrayList<Object>();
        if (keyword != null && keyword.trim().length() > 0) {
            keyword = keyword.trim();
            for (Tag t : tags) {
                boolean hit = t.tagName.contains(keyword) || related && t.tagClass.contains(keyword);
                if (hit && list.size() < pageCount) {
                    list.add(tagJson(t));
                }
            }
        }
        return Reply.data(Json.obj("sysTagList", list));
    }

    private synchronized Map<String, Object> tagCounts(Store.User user) {
        int current = memberTags(user.memberId).size();
        return Json.obj("totalCount", TAG_LIMIT, "currentCount", current, "availableCount", TAG_LIMIT - current);
    }

    /**
     * submitPreferences: data [{tagId, tagName, tagClass}] -> the counts. Tags held already are
     * skipped; more than the free places is refused.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> submitTags(Request r) throws ApiException {
        Store.User user = r.requireUser();
        List<Object> items = r.list("list");
        synchronized (this) {
            List<MemberTag> mine = memberTags(user.memberId);
            List<Tag> adding = new ArrayList<Tag>();
            for (Object o : items) {
                if (!(o instanceof Map)) {
                    continue;
                }
                String tagId = String.valueOf(((Map<String, Object>) o).get("tagId"));
                Tag tag = null;
                for (Tag t : tags) {
                    if (t.tagId.equals(tagId)) {
                        tag = t;
                    }
                }
                if (tag == null) {
                    throw new ApiException(Codes.FAILED, "偏好不存在");
                }
                boolean held = adding.contains(tag);
                for (MemberTag mt : mine) {
                    held |= mt.tag == tag;
                }
                if (!held) {
                    adding.add(tag);
                }
            }
            if (mine.size() + adding.size() > TAG_LIMIT) {
                throw new ApiException(Codes.FAILED, "最多只能设置" + TAG_LIMIT + "个偏好");
            }
            for (Tag t : adding) {
                mine.add(new MemberTag("mt" + newId(), t));
            }
            return Reply.data(tagCounts(user));
        }
    }

    /** inquirePreferences -> {memberTagList: [{memberTagId, tagId, tagName, tagClass}]}. */
    private synchronized Map<String, Object> myTags(Request r) throws ApiException {
        Store.User user = r.requireUser();
        List<Object> list = new ArrayList<Object>();
        for (MemberTag mt : memberTags(user.memberId)) {
            Map<String, Object> m = tagJson(mt.tag);
            m.put("memberTagId", mt.memberTagId);
            list.add(m);
        }
        return Reply.data(Json.obj("memberTagList", list));
    }

    /** deletePreference: data {memberTagId}. */
    private synchronized Map<String, Object> deleteTag(Request r) throws ApiException {
        Store.User user = r.requireUser();
        String id = r.required("memberTagId");
        List<MemberTag> mine = memberTags(user.memberId);
        for (int i = 0; i < mine.size(); i++) {
            if (mine.get(i).memberTagId.equals(id)) {
                mine.remove(i);
                return Reply.ok();
            }
        }
        throw new ApiException(Codes.FAILED, "偏好不存在");
    }

    // ---- sign-in ----

    private static Calendar parseDay(String date) throws ApiException {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            f.setLenient(false);
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(date));
            return c;
        } catch (Exception e) {
            throw new ApiException(Codes.FAILED, "日期格式错误");
        }
    }

    private static String format(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** Bits of the days of the month of c that are in days (day n -> bit n-1). */
    private static long monthBits(Set<String> days, Calendar c) {
        String prefix = new SimpleDateFormat("yyyy-MM-", Locale.US).format(c.getTime());
        long bits = 0;
        for (String d : days) {
            if (d.startsWith(prefix)) {
                bits |= 1L << (Integer.parseInt(d.substring(8)) - 1);
            }
        }
        return bits;
    }

    /** Consecutive days signed or fill-signed up to today (or yesterday when today is not signed yet). */
    private static int streak(SignRecord rec) {
        Calendar c = Calendar.getInstance();
        if (!rec.signed.contains(format(c)) && !rec.filled.contains(format(c))) {
            c.add(Calendar.DATE, -1);
        }
        int n = 0;
        while (rec.signed.contains(format(c)) || rec.filled.contains(format(c))) {
            n++;
            c.add(Calendar.DATE, -1);
        }
        return n;
    }

    private static int fillsLeft(SignRecord rec, Calendar month) {
        return FILL_PER_MONTH - Long.bitCount(monthBits(rec.filled, month));
    }

    private static Map<String, Object> signResult(boolean success, String msg) {
        return Json.obj("success", success, "msg", msg);
    }

    /**
     * requestMemberSign: data {date: today} -> {success, msg, signDay, addExp, addScore,
     * totalScore}. Signing in again on the same day, or for another day, is not a success.
     */
    private Map<String, Object> signIn(Request r) throws ApiException {
        Store.User user = r.requireUser();
        String date = r.required("date");
        synchronized (this) {
            SignRecord rec = signRecord(user.memberId);
            if (!today().equals(date)) {
                return Reply.data(signResult(false, "只能签到今天"));
            }
            if (rec.signed.contains(date) || rec.filled.contains(date)) {
                Map<String, Object> result = signResult(false, "您今天已经签到过了");
                result.put("signDay", streak(rec));
                return Reply.data(result);
            }
            rec.signed.add(date);
            setScore(user, score(user) + SIGN_SCORE);
            addExp(user, SIGN_EXP);
            Map<String, Object> result = signResult(true, "签到成功");
            result.put("signDay", streak(rec));
            result.put("addExp", SIGN_EXP);
            result.put("addScore", SIGN_SCORE);
            result.put("totalScore", score(user));
            return Reply.data(result);
        }
    }

    /**
     * requestMemberSignFill: data {date} -> {success, msg, signDay, signNum, signFillAccount}. Only a
     * past, unsigned day; three a month; each costs FILL_PRICE yuan from the balance.
     */
    private Map<String, Object> signFill(Request r) throws ApiException {
        Store.User user = r.requireUser();
        String date = r.required("date");
        Calendar day = parseDay(date);
        synchronized (this) {
            SignRecord rec = signRecord(user.memberId);
            Calendar now = Calendar.getInstance();
            if (date.compareTo(today()) >= 0) {
                return Reply.data(signResult(false, "只能补签以前的日子"));
            }
            if (rec.signed.contains(date) || rec.filled.contains(date)) {
                return Reply.data(signResult(false, "这一天已经签到过了"));
            }
            if (fillsLeft(rec, now) <= 0) {
                return Reply.data(signResult(false, "本月补签机会已用完"));
            }
            double balance = LeShopActions.balance(user);
            if (balance < FILL_PRICE) {
                return Reply.data(signResult(false, "账户余额不足"));
            }
            LeShopActions.setBalance(user, balance - FILL_PRICE);
            rec.filled.add(format(day));
            Map<String, Object> result = signResult(true, "补签成功");
            result.put("signDay", streak(rec));
            result.put("signNum", fillsLeft(rec, now));
            result.put("signFillAccount", String.valueOf(FILL_PRICE));
            return Reply.data(result);
        }
    }

    /**
     * requestMemberSignList: data {date} -> for the month of date {sign, signFill (day bits as
     * decimal text), signDay, signNum (fill-signs left this month), signFillAccount, otherMonth:
     * [{month, day}] for this month and the two before (signed or filled bits)}.
     */
    private Map<String, Object> signList(Request r) throws ApiException {
        Store.User user = r.requireUser();
        Calendar month = parseDay(r.required("date"));
        synchronized (this) {
            SignRecord rec = signRecord(user.memberId);
            Map<String, Object> result = signResult(true, "");
            result.put("sign", String.valueOf(monthBits(rec.signed, month)));
            result.put("signFill", String.valueOf(monthBits(rec.filled, month)));
            result.put("signDay", streak(rec));
            result.put("signNum", fillsLeft(rec, Calendar.getInstance()));
            result.put("signFillAccount", String.valueOf(FILL_PRICE));
            List<Object> others = new ArrayList<Object>();
            Calendar c = Calendar.getInstance();
            for (int i = 0; i < 3; i++) {
                others.add(Json.obj("month", c.get(Calendar.MONTH) + 1, "day",
                        monthBits(rec.signed, c) | monthBits(rec.filled, c)));
                c.add(Calendar.MONTH, -1);
            }
            result.put("otherMonth", others);
            return Reply.data(result);
        }
    }

    // ---- lottery ----

    /** lotteryDraw (the lottery page's button): costs DRAW_COST points -> {addScore, totalScore}. */
    private Map<String, Object> draw(Request r) throws ApiException {
        Store.User user = r.requireUser();
        synchronized (this) {
            int score = score(user);
            if (score < DRAW_COST) {
                throw new ApiException(Codes.FAILED, "积分不足，每次抽奖需要" + DRAW_COST + "积分");
            }
            int roll = random.nextInt(10);
            int prize = roll == 0 ? 100 : roll < 4 ? 30 : 0;
            setScore(user, score - DRAW_COST + prize);
            List<Integer> list = draws.get(user.memberId);
            if (list == null) {
                list = new ArrayList<Integer>();
                draws.put(user.memberId, list);
            }
            list.add(prize);
            return Reply.data(Json.obj("addScore", prize, "totalScore", score(user)));
        }
    }

    // ---- points shop ----

    private static Map<String, Object> productJson(ScoreProduct p) {
        List<Object> imgs = new ArrayList<Object>();
        imgs.add(Json.obj("url", ""));
        Map<String, Object> m = Json.obj("id", p.id, "title", p.title, "imgs", Json.write(imgs), "price", p.price,
                "number", 1, "inventory", String.valueOf(p.inventory), "scorePrice", String.valueOf(p.price));
        if (p.bills != null) {
            m.put("bills", p.bills);
            m.put("serviceProvoider", p.serviceProvider);
        }
        return m;
    }

    /** getScoreProductList / getScoreMobileRechargeConfig: data {pageIndex, pageSize} -> {list}. */
    private Map<String, Object> productPage(Request r, List<ScoreProduct> all) throws ApiException {
        int pageIndex = Math.max(1, r.intValue("pageIndex", 1));
        int pageSize = r.intValue("pageSize", 20);
        List<Object> list = new ArrayList<Object>();
        synchronized (this) {
            for (ScoreProduct p : Request.page(all, pageIndex, pageSize <= 0 ? 20 : pageSize)) {
                list.add(productJson(p));
            }
        }
        return Reply.data(Json.obj("list", list));
    }

    private ScoreProduct findProduct(String id) throws ApiException {
        for (ScoreProduct p : scoreProducts) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        throw new ApiException(Codes.FAILED, "商品不存在");
    }

    /**
     * createScoreOrder: data {productId, quantity, receiverName, receiverAddr, receiverTel, ...} ->
     * {orderId, orderNo}. Refused without a receiver, beyond the stock or with too few points.
     */
    private Map<String, Object> createScoreOrder(Request r) throws ApiException {
        Store.User user = r.requireUser();
        ScoreProduct p = findProduct(r.required("productId"));
        int quantity = r.intValue("quantity", 1);
        if (quantity < 1) {
            throw new ApiException(Codes.FAILED, "兑换数量错误");
        }
        String name = r.str("receiverName");
        String tel = r.str("receiverTel");
        if (name == null || name.trim().length() == 0 || tel == null || tel.trim().length() == 0) {
            throw new ApiException(Codes.FAILED, "请填写收货地址");
        }
        synchronized (this) {
            if (quantity > p.inventory) {
                throw new ApiException(Codes.FAILED, "库存不足");
            }
            int cost = p.price * quantity;
            int score = score(user);
            if (score < cost) {
                throw new ApiException(Codes.FAILED, "积分不足，需要" + cost + "积分");
            }
            setScore(user, score - cost);
            p.inventory -= quantity;
            String id = newId();
            ScoreOrder o = new ScoreOrder("SO" + id, "JF" + System.currentTimeMillis() + id, user.memberId, p,
                    quantity, now());
            o.receiverName = name;
            o.receiverTel = tel;
            o.receiverAddr = r.str("receiverAddr") == null ? "" : r.str("receiverAddr");
            scoreOrders.add(o);
            return Reply.data(Json.obj("orderId", o.id, "orderNo", o.orderNo));
        }
    }

    /** getMemberScoreOrderList: data {state ("" all, 1, 2, 3), pageIndex, pageSize} -> {list}. */
    private Map<String, Object> scoreOrderList(Request r) throws ApiException {
        Store.User user = r.requireUser();
        String state = r.str("state");
        int pageIndex = Math.max(1, r.intValue("pageIndex", 1));
        int pageSize = r.intValue("pageSize", 20);
        List<ScoreOrder> mine = new ArrayList<ScoreOrder>();
        for (ScoreOrder o : scoreOrders(user.memberId)) {
            if (state == null || state.length() == 0 || state.equals(String.valueOf(o.state))) {
                mine.add(0, o);
            }
        }
        List<Object> list = new ArrayList<Object>();
        for (ScoreOrder o : Request.page(mine, pageIndex, pageSize)) {
            Map<String, Object> product = productJson(o.product);
            product.put("number", o.quantity);
            List<Object> products = new ArrayList<Object>();
            products.add(product);
            list.add(Json.obj("id", o.id, "orderNo", o.orderNo, "createTime", o.createTime, "orderTotalPrice",
                    String.valueOf(o.total), "state", o.state, "products", Json.write(products), "receiverName",
                    o.receiverName, "receiverTel", o.receiverTel, "receiverAddr", o.receiverAddr, "logisticsCode",
                    o.logisticsCode, "logisticsNo", o.logisticsNo));
        }
        return Reply.data(Json.obj("list", list));
    }

    /** getMemberScoreOrderStatistics -> {paySuccess: waiting for shipping, delivered: shipped}. */
    private Map<String, Object> scoreOrderCounts(Request r) throws ApiException {
        Store.User user = r.requireUser();
        int waiting = 0;
        int shipped = 0;
        for (ScoreOrder o : scoreOrders(user.memberId)) {
            if (o.state == 1) {
                waiting++;
            } else if (o.state == 2) {
                shipped++;
            }
        }
        return Reply.data(Json.obj("paySuccess", String.valueOf(waiting), "delivered", String.valueOf(shipped)));
    }

    /** confirmScoreOrder: data {orderId}; only a shipped order of the member. */
    private Map<String, Object> confirmScoreOrder(Request r) throws ApiException {
        Store.User user = r.requireUser();
        String id = r.required("orderId");
        synchronized (this) {
            for (ScoreOrder o : scoreOrders) {
                if (o.id.equals(id) && o.memberId.equals(user.memberId)) {
                    if (o.state != 2) {
                        throw new ApiException(Codes.FAILED, "订单尚未发货");
                    }
                    o.state = 3;
                    return Reply.ok();
                }
            }
        }
        throw new ApiException(Codes.FAILED, "订单不存在");
    }

    // ---- phone recharge ----

    /**
     * reChargeMobile: data {mobileNo, rechargeAmout (yuan), password, payType ("score" for
     * points), serviceProvider, type (1 pay password, 2 set the pay password with identifyCode)}.
     * A number that is not a mainland mobile number is refused; points pay the matching
     * phone-credit item's price, the balance pays the amount after the pay password is checked.
     */
    private Map<String, Object> recharge(Request r) throws ApiException {
        Store.User user = r.requireUser();
        String mobile = r.str("mobileNo");
        if (mobile == null || !mobile.trim().matches("1[3-9]\\d{9}")) {
            throw new ApiException(Codes.FAILED, "手机号码格式不正确");
        }
        mobile = mobile.trim();
        int amount = r.intValue("rechargeAmout", 0);
        if (amount <= 0) {
            throw new ApiException(Codes.FAILED, "请选择充值金额");
        }
        synchronized (this) {
            if ("score".equals(r.str("payType"))) {
                ScoreProduct item = null;
                for (ScoreProduct p : rechargeItems) {
                    if (p.bills.equals(String.valueOf(amount)) && (item == null
                            || p.serviceProvider.equals(r.str("serviceProvider"))
                            && !item.serviceProvider.equals(r.str("serviceProvider")))) {
                        item = p;
                    }
                }
                if (item == null) {
                    throw new ApiException(Codes.FAILED, "没有该面额的话费");
                }
                int score = score(user);
                if (score < item.price) {
                    throw new ApiException(Codes.FAILED, "积分不足，需要" + item.price + "积分");
                }
                setScore(user, score - item.price);
                recharges.add(new Recharge(user.memberId, mobile, amount, "score", item.price));
            } else {
                String password = r.str("password");
                if (password == null || password.length() == 0) {
                    throw new ApiException(Codes.FAILED, "请输入交易密码");
                }
                if (r.intValue("type", 1) == 2) {
                    if (!store.useCode(user.phone, r.str("identifyCode"))) {
                        throw new ApiException(Codes.CODE_WRONG, "验证码错误");
                    }
                    user.profile.put("payPassword", password);
                    user.profile.put("passwordBind", 1);
                } else {
                    Object set = user.profile.get("payPassword");
                    if (set == null || !(password.equals(String.valueOf(set))
                            || password.equalsIgnoreCase(Store.toMd5(String.valueOf(set))))) {
                        throw new ApiException(FundsActions.TRADE_PASSWORD_WRONG, "交易密码错误");
                    }
                }
                double balance = LeShopActions.balance(user);
                if (balance < amount) {
                    throw new ApiException(Codes.FAILED, "账户余额不足");
                }
                LeShopActions.setBalance(user, balance - amount);
                recharges.add(new Recharge(user.memberId, mobile, amount, "balance", amount));
            }
        }
        return Reply.ok();
    }

    /** sendIdentyingCodeForMemberDraw: an SMS code to the member's own phone (kept in the store). */
    private Map<String, Object> sendDrawCode(Request r) throws ApiException {
        Store.User user = r.requireUser();
        sendCode(user.phone, "验证码已发送");
        return Reply.ok();
    }

    /** requestMyInfromationQuery -> the member's counts and points, from the profile. */
    private Map<String, Object> myInformation(Request r) throws ApiException {
        Store.User user = r.requireUser();
        Map<String, Object> data = Json.object();
        for (String key : new String[] {"collectTotalCount", "createCardOrderCount", "acceptMenuOrderCount",
            "productOrderCount"}) {
            Object v = user.profile.get(key);
            data.put(key, v == null ? "0" : String.valueOf(v));
        }
        data.put("totleMoney", String.valueOf(LeShopActions.balance(user)));
        data.put("scoreBalance", String.valueOf(score(user)));
        return Reply.data(data);
    }

    // ---- merchant games ----

    /**
     * joinMarketing: data {merchantMarketingId} -> "data" is the won coupon's id; the coupon (the
     * merchant's offer of that id) lands in the member's card pack. With no play left the answer is 4004.
     */
    private Map<String, Object> joinMarketing(Request r) throws ApiException {
        Store.User user = r.requireUser();
        int id = r.intValue("merchantMarketingId", -1);
        String couponId;
        synchronized (this) {
            MarketingGame g = games.get(id);
            if (g == null || g.coupons.isEmpty()) {
                throw new ApiException(Codes.FAILED, "活动不存在");
            }
            Map<Integer, Integer> plays = gamePlays.get(user.memberId);
            if (plays == null) {
                plays = new HashMap<Integer, Integer>();
                gamePlays.put(user.memberId, plays);
            }
            int used = plays.containsKey(id) ? plays.get(id) : 0;
            if (used >= g.chances) {
                throw new ApiException(4004, "您的机会已用完");
            }
            plays.put(id, used + 1);
            List<String> ids = new ArrayList<String>(g.coupons.keySet());
            couponId = ids.get(random.nextInt(ids.size()));
            List<String> won = wonCoupons.get(user.memberId);
            if (won == null) {
                won = new ArrayList<String>();
                wonCoupons.put(user.memberId, won);
            }
            won.add(couponId);
        }
        // given outside this area's lock: the card pack asks the LeShop area, which asks this one
        CardPackActions.of(store).giveCard(user.memberId, couponId);
        Map<String, Object> reply = Reply.ok();
        reply.put("data", couponId);
        return reply;
    }
}
