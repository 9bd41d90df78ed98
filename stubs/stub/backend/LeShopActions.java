/* Stand-in for the app's backend (WeiLeService): the LeShop (乐商) area. Shop types, the shop list
 * with its type / city / region / distance / flag / keyword filters and sort modes, brand (chain)
 * shops, shop detail (with its share ad and the marketing task it runs), nearby shops, comments
 * (reading and writing), collecting a shop, the
 * services list, delivery shops and their types, a shop's menu (by category, with reserve times),
 * collecting menu goods, menu orders (place, pay, list, detail, cancel, confirm receipt, refund
 * request, counts), the activities shops take part in (their shops listed, their detail). State
 * is kept in memory and seeded with a handful of shops in 福州 (city 53, the app's default city)
 * and 北京 (city 1). Paying from the member's balance (the income after tax,
 * FundsActions' "lebiMoney", then the recharge balance "usefulMoney" in the member's profile, yuan)
 * deducts it; outside payments (Alipay, WeChat, UnionPay) only hand back
 * the pay info, so such an order stays unpaid (status 8). */
package stub.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LeShopActions extends Area {

    // ---- model ----

    /** A shop type; parentId null for a top-level type. */
    public static class Type {
        public final String classId;
        public final String name;
        public final String parentId;
        public final List<Type> subs = new ArrayList<Type>();

        Type(String classId, String name, String parentId) {
            this.classId = classId;
            this.name = name;
            this.parentId = parentId;
        }
    }

    /** A shop (merchant). */
    public static class Shop {
        public final String merchantId;
        public String name;
        /** Its (sub) type. */
        public String classId;
        /** Its delivery (express) type, null when it does not deliver. */
        public String expressClassId;
        public String cityId;
        public String regionId;
        public double lat;
        public double lng;
        public double star;
        public int hotDegree;
        public int sales;
        public boolean hasCard;
        public boolean hasCoupon;
        public boolean hasActivity;
        public int marketGame;
        public String chainId;
        /** The marketing activity the shop takes part in (ActivityLeshop lists them). */
        public String activityId;
        /** Its share ad (HomeActions' ads), whose share reward a share of the shop earns; "" for none. */
        public String shareAdId = "";
        public boolean menuEnable;
        public double minimumAmount = 20;
        public String desc = "";
        public String address = "";
        public String phone = "";
        public String businessTime = "09:00-22:00";
        public String activityDesc = "";
        public final List<String> services = new ArrayList<String>();
        public final List<Goods> menu = new ArrayList<Goods>();
        public final List<Comment> comments = new ArrayList<Comment>();
        public int collectionCount;

        Shop(String merchantId) {
            this.merchantId = merchantId;
        }

        public boolean delivers() {
            return expressClassId != null;
        }
    }

    /** A brand owning several shops. */
    public static class Chain {
        public final String chainId;
        public final String chainName;
        public final String letter;
        public String description = "";

        Chain(String chainId, String chainName, String letter) {
            this.chainId = chainId;
            this.chainName = chainName;
            this.letter = letter;
        }
    }

    /** A marketing activity that shops take part in (ActivityLeshop lists its shops). */
    public static class Activity {
        public final String activityId;
        public final String title;
        /** The detail page (HTML) that the activity's banner opens. */
        public final String note;

        Activity(String activityId, String title, String note) {
            this.activityId = activityId;
            this.title = title;
            this.note = note;
        }
    }

    /** A goods of a shop's menu. */
    public static class Goods {
        public final String goodsId;
        public final String categoryId;
        public final String categoryName;
        public final String name;
        public final double price;
        public final String unit;
        public int sales;
        public String descript = "";

        Goods(String goodsId, String categoryId, String categoryName, String name, double price, String unit) {
            this.goodsId = goodsId;
            this.categoryId = categoryId;
            this.categoryName = categoryName;
            this.name = name;
            this.price = price;
            this.unit = unit;
        }
    }

    /** A comment (review) on a shop. */
    public static class Comment {
        public final String memberId;
        public final String memberName;
        public final int level;
        public final String content;
        public final String createTime;
        public final String sourceId;

        Comment(String memberId, String memberName, int level, String content, String createTime, String sourceId) {
            this.memberId = memberId;
            this.memberName = memberName;
            this.level = level;
            this.content = content;
            this.createTime = createTime;
            this.sourceId = sourceId;
        }
    }

    /** One line of a menu order. */
    public static class OrderLine {
        public final Goods goods;
        public final int quantity;

        OrderLine(Goods goods, int quantity) {
            this.goods = goods;
            this.quantity = quantity;
        }
    }

    /** A menu order. Status: 1 awaiting confirmation, 2 awaiting delivery, 3 delivering, 4 delivered,
     * 5 done, 6 closed, 7 cancelled, 8 awaiting payment. */
    public static class Order {
        public final String orderId;
        public final String memberId;
        public final Shop shop;
        public final List<OrderLine> lines = new ArrayList<OrderLine>();
        public String consignor;
        public String address;
        public String smsPhone;
        public String expectedTime;
        public String comments;
        /** 1 pay at delivery, 2 member card, 3 Alipay, 4 WeChat, 5 UnionPay, 6 balance. */
        public int payment;
        public int isWeiLePayment;
        /** The member card's number a card (2) order is paid with. */
        public String vcardNo;
        /** The member card (its id) that has paid the order, or null. */
        public String paidCard;
        public String status;
        public boolean paid;
        public int isApplyBackOrder;
        public final String createTime;
        /** The member's voucher taken off the order (vouchersFlowId), or null. */
        public CardPackActions.Voucher voucher;

        Order(String orderId, String memberId, Shop shop, String createTime) {
            this.orderId = orderId;
            this.memberId = memberId;
            this.shop = shop;
            this.createTime = createTime;
        }

        public double total() {
            double sum = 0;
            for (OrderLine line : lines) {
                sum += line.goods.price * line.quantity;
            }
            return Math.round(sum * 100) / 100.0;
        }

        /** What the member pays: the total less the voucher. */
        public double due() {
            return CardPackActions.Voucher.due(voucher, total());
        }
    }

    /** The LeShop state of a server's store (for tests and other areas). */
    public static LeShopActions of(Store store) {
        return of(store, LeShopActions.class);
    }

    private final List<Type> types = new ArrayList<Type>();
    private final List<Type> expressTypes = new ArrayList<Type>();
    private final List<Shop> shops = new ArrayList<Shop>();
    private final List<Chain> chains = new ArrayList<Chain>();
    private final Map<String, Activity> activities = new LinkedHashMap<String, Activity>();
    /** memberId -> merchantId -> time collected */
    private final Map<String, Map<String, Long>> collectedShops = new LinkedHashMap<String, Map<String, Long>>();
    private final Map<String, Set<String>> collectedGoods = new LinkedHashMap<String, Set<String>>();
    private final Map<String, String> reviewSources = new LinkedHashMap<String, String>();
    private final List<Order> orders = new ArrayList<Order>();
    private long nextOrderId = 80001;

    public LeShopActions(BackendServer server) {
        super(server);
        seed();
    }

    public void install() {
        server.register(this, "getMerchantList", "requestMerchantCategory", "getMerchantIndexCategory",
                "getChainList", "getChainMerchantList", "getChainDetail", "requestSellerDetail",
                "requestMerchantCollect", "getMerchantAroundMerchant", "marketingList", "getMerchantCardReview",
                "getMemberMerchantCardReview", "addMerchantCardReview", "requestServiceList",
                "requestExpressCategory", "getExpressMerchantList", "requestMerchantMenuGoodsList",
                "collectMerchantMenuGoods", "addMerchantMenuOrder", "payMenuOrder", "getMerchantMenuOrderList",
                "getMerchantMenuOrderInfo", "cancelMerchantMenuOrder", "submitMerchantMenuOrder",
                "applyOrCancelBackMerchantMenuOrder", "remindMerchantMenuOrder", "getAppMerchantMenuOrderCount",
                "getActivityInfor");
        // The member's account, which the menu's pay page reads before paying from the balance;
        // the funds area's own answer, when it registers one, takes its place.
        if (!server.hasAction("requestWeiLeAccount")) {
            server.register(this, "requestWeiLeAccount");
        }
    }

    @Override
    public Map<String, Object> handle(Request r) throws ApiException {
        String act = r.act();
        if ("cancelMerchantMenuOrder".equals(act)) {
            return cancelOrder(r);
        }
        synchronized (this) {
            if ("getMerchantList".equals(act)) {
                return merchantList(r, false);
            } else if ("getExpressMerchantList".equals(act)) {
                return merchantList(r, true);
            } else if ("requestMerchantCategory".equals(act) || "getMerchantIndexCategory".equals(act)) {
                return Reply.data(Json.obj("merchantClass", typesJson(types)));
            } else if ("requestExpressCategory".equals(act)) {
                return Reply.data(Json.obj("merchantClass", typesJson(expressTypes)));
            } else if ("getChainList".equals(act)) {
                return chainList(r);
            } else if ("getChainMerchantList".equals(act)) {
                return chainMerchantList(r);
            } else if ("getChainDetail".equals(act)) {
                return chainDetail(r);
            } else if ("requestSellerDetail".equals(act)) {
                return sellerDetail(r);
            } else if ("requestMerchantCollect".equals(act)) {
                return collect(r);
            } else if ("getMerchantAroundMerchant".equals(act)) {
                return aroundMerchants(r);
            } else if ("marketingList".equals(act)) {
                Store.Session session = r.session();
                return Reply.data(HomeActions.of(store).marketGames(requireShop(firstOf(r, "merchantId", "flag")).merchantId,
                        session == null ? null : session.user));
            } else if ("getMerchantCardReview".equals(act)) {
                return shopReviews(r);
            } else if ("getMemberMerchantCardReview".equals(act)) {
                return memberReviews(r);
            } else if ("addMerchantCardReview".equals(act)) {
                return addReview(r);
            } else if ("requestServiceList".equals(act)) {
                return serviceList(r);
            } else if ("requestMerchantMenuGoodsList".equals(act)) {
                return menu(r);
            } else if ("collectMerchantMenuGoods".equals(act)) {
                return collectGoods(r);
            } else if ("addMerchantMenuOrder".equals(act)) {
                return addOrder(r);
            } else if ("payMenuOrder".equals(act)) {
                return payOrder(r);
            } else if ("getMerchantMenuOrderList".equals(act)) {
                return orderList(r);
            } else if ("getMerchantMenuOrderInfo".equals(act)) {
                return Reply.data(orderInfo(myOrder(r, firstOf(r, "order_id", "orderId"))));
            } else if ("submitMerchantMenuOrder".equals(act)) {
                return confirmReceipt(r);
            } else if ("applyOrCancelBackMerchantMenuOrder".equals(act)) {
                return applyBack(r);
            } else if ("remindMerchantMenuOrder".equals(act)) {
                myOrder(r, firstOf(r, "order_id", "orderId"));
                return Reply.ok();
            } else if ("getAppMerchantMenuOrderCount".equals(act)) {
                return orderCounts(r);
            } else if ("requestWeiLeAccount".equals(act)) {
                return Reply.data(account(r.requireUser()));
            } else if ("getActivityInfor".equals(act)) {
                Activity a = activities.get(r.str("activityId"));
                if (a == null) {
                    throw new ApiException(Codes.FAILED, "活动不存在");
                }
                // read as an object (ActivityLeshop.requestDetail)
                return Reply.object(Json.obj("activityId", a.activityId, "title", a.title, "mobileNote", a.note));
            }
        }
        throw new ApiException(Codes.FAILED, "未知接口: " + act);
    }

    // ---- seed ----

    private void seed() {
        Type food = addType(types, "1", "美食", null);
        addType(types, "101", "火锅", food);
        addType(types, "102", "自助餐", food);
        addType(types, "103", "小吃快餐", food);
        Type fun = addType(types, "2", "休闲娱乐", null);
        addType(types, "201", "KTV", fun);
        addType(types, "202", "电影院", fun);
        Type beauty = addType(types, "3", "丽人", null);
        addType(types, "301", "美发", beauty);

        Type meal = addType(expressTypes, "11", "外卖", null);
        addType(expressTypes, "1101", "快餐", meal);
        addType(expressTypes, "1102", "甜品", meal);
        Type life = addType(expressTypes, "12", "生活服务", null);
        addType(expressTypes, "1201", "洗衣", life);

        chains.add(new Chain("9001", "小肥羊", "X"));
        chains.get(0).description = "火锅连锁品牌";
        chains.add(new Chain("9002", "万达影城", "W"));
        chains.get(1).description = "影院连锁品牌";
        activities.put("801", new Activity("801", "周末特惠", "<h3>周末特惠</h3><p>周末到参加活动的商家消费，享会员特惠。</p>"));

        // 福州 (53): 鼓楼 520, 台江 521, 仓山 522, 晋安 523; centre about 26.08, 119.30.
        Shop s = addShop("1001", "小肥羊火锅(五一店)", "101", "53", "520", 26.0800, 119.3000, 4.5, 320, 900);
        s.chainId = "9001";
        s.shareAdId = "1002";
        s.hasCard = true;
        s.menuEnable = true;
        s.expressClassId = "1101";
        s.address = "鼓楼区五一北路1号";
        s.phone = "0591-87000001";
        s.desc = "正宗内蒙古火锅";
        s.services.add("免费WiFi");
        s.services.add("停车位");
        addGoods(s, "20001", "c1", "热菜", "羊肉卷", 38, "份", 120);
        addGoods(s, "20002", "c1", "热菜", "肥牛", 42, "份", 98);
        addGoods(s, "20003", "c2", "主食", "手工面", 8, "碗", 60);
        addGoods(s, "20004", "c3", "饮品", "酸梅汤", 12, "扎", 45);
        s.comments.add(new Comment("0", "老王", 5, "羊肉很新鲜", "2024-05-01 12:00:00", null));
        s.comments.add(new Comment("0", "小李", 4, "服务不错", "2024-05-02 19:30:00", null));

        s = addShop("1002", "小肥羊火锅(仓山店)", "101", "53", "522", 26.0400, 119.3200, 4.2, 210, 500);
        s.chainId = "9001";
        s.hasCoupon = true;
        s.address = "仓山区万达广场3层";
        s.phone = "0591-87000002";

        s = addShop("1003", "巴贝拉自助餐厅", "102", "53", "521", 26.0600, 119.3100, 4.8, 520, 1500);
        s.hasActivity = true;
        s.activityId = "801";
        s.hasCoupon = true;
        s.marketGame = 1;
        s.menuEnable = true;
        s.address = "台江区中亭街8号";
        s.phone = "0591-87000003";
        addGoods(s, "20101", "d1", "套餐", "双人套餐", 168, "份", 80);
        addGoods(s, "20102", "d2", "甜点", "提拉米苏", 28, "块", 50);

        s = addShop("1004", "麦乐迪KTV", "201", "53", "523", 26.1200, 119.3300, 4.0, 150, 300);
        s.hasCard = true;
        s.address = "晋安区福新路18号";
        s.phone = "0591-87000004";

        s = addShop("1005", "万达影城(仓山店)", "202", "53", "522", 26.0350, 119.3250, 4.6, 700, 2000);
        s.chainId = "9002";
        s.hasActivity = true;
        s.activityId = "801";
        s.address = "仓山区万达广场4层";
        s.phone = "0591-87000005";

        s = addShop("1006", "沙县小吃(鼓楼店)", "103", "53", "520", 26.0810, 119.2990, 3.9, 90, 2500);
        s.expressClassId = "1101";
        s.menuEnable = true;
        s.minimumAmount = 15;
        s.address = "鼓楼区杨桥路6号";
        s.phone = "0591-87000006";
        addGoods(s, "20201", "e1", "拌面扁肉", "拌面", 6, "份", 800);
        addGoods(s, "20202", "e1", "拌面扁肉", "扁肉", 7, "碗", 700);
        addGoods(s, "20203", "e2", "蒸饺", "蒸饺", 8, "笼", 500);

        s = addShop("1007", "丝情美发", "301", "53", "521", 26.0580, 119.3050, 4.3, 60, 120);
        s.address = "台江区八一七中路30号";
        s.phone = "0591-87000007";

        // 北京 (1): 东城 500, 朝阳 502.
        s = addShop("1101", "小肥羊火锅(王府井店)", "101", "1", "500", 39.9150, 116.4100, 4.4, 400, 1200);
        s.chainId = "9001";
        s.address = "东城区王府井大街100号";
        s.phone = "010-65000001";
        s = addShop("1102", "万达影城(CBD店)", "202", "1", "502", 39.9080, 116.4700, 4.7, 900, 3000);
        s.chainId = "9002";
        s.address = "朝阳区建国路93号";
        s.phone = "010-65000002";
    }

    private static Type addType(List<Type> list, String id, String name, Type parent) {
        Type t = new Type(id, name, parent == null ? null : parent.classId);
        if (parent == null) {
            list.add(t);
        } else {
            parent.subs.add(t);
        }
        return t;
    }

    private Shop addShop(String id, String name, String classId, String cityId, String regionId, double lat, double lng,
            double star, int hot, int sales) {
        Shop s = new Shop(id);
        s.name = name;
        s.classId = classId;
        s.cityId = cityId;
        s.regionId = regionId;
        s.lat = lat;
        s.lng = lng;
        s.star = star;
        s.hotDegree = hot;
        s.sales = sales;
        shops.add(s);
        return s;
    }

    private static void addGoods(Shop shop, String id, String categoryId, String categoryName, String name, double price,
            String unit, int sales) {
        Goods g = new Goods(id, categoryId, categoryName, name, price, unit);
        g.sales = sales;
        shop.menu.add(g);
    }

    // ---- public helpers (tests, other areas) ----

    public synchronized Shop shop(String merchantId) {
        for (Shop s : shops) {
            if (s.merchantId.equals(merchantId)) {
                return s;
            }
        }
        return null;
    }

    /** The activity the shop takes part in, or null. */
    public synchronized Activity activityOf(String merchantId) {
        Shop s = shop(merchantId);
        return s == null || s.activityId == null ? null : activities.get(s.activityId);
    }

    public synchronized List<Shop> shops() {
        return new ArrayList<Shop>(shops);
    }

    public synchronized List<Chain> chains() {
        return new ArrayList<Chain>(chains);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<Order>(orders);
    }

    public synchronized Order order(String orderId) {
        for (Order o : orders) {
            if (o.orderId.equals(orderId)) {
                return o;
            }
        }
        return null;
    }

    public synchronized boolean isCollected(String memberId, String merchantId) {
        Map<String, Long> set = collectedShops.get(memberId);
        return set != null && set.containsKey(merchantId);
    }

    /** The shops the member has collected, merchantId -> time collected, oldest first. */
    public synchronized Map<String, Long> collectedShops(String memberId) {
        Map<String, Long> set = collectedShops.get(memberId);
        return set == null ? new LinkedHashMap<String, Long>() : new LinkedHashMap<String, Long>(set);
    }

    /** Takes the shop out of the member's collection; false when it was not in it. */
    public synchronized boolean uncollect(String memberId, String merchantId) {
        Map<String, Long> set = collectedShops.get(memberId);
        if (set == null || set.remove(merchantId) == null) {
            return false;
        }
        shop(merchantId).collectionCount--;
        return true;
    }

    /** Lets a card or ticket id (the source of a review) stand for the shop it was used at. */
    public synchronized void bindReviewSource(String sourceId, String merchantId) {
        reviewSources.put(sourceId, merchantId);
    }

    /** What the member pays with, in yuan: the income after tax and the recharge balance. */
    public static double balance(Store.User user) {
        return FundsActions.income(user) / 1000.0 + cash(user);
    }

    /** requestWeiLeAccount's figures, in 1/1000 yuan as the app reads them (StringUtils.getAmout). */
    static Map<String, Object> account(Store.User user) {
        String lebi = String.valueOf(FundsActions.income(user));
        return Json.obj("lebiMoney", lebi, "aferTaxLebiMoney", lebi, "cashMoney",
                String.valueOf(Math.round(cash(user) * 1000)));
    }

    /** The member's recharge balance in yuan, kept in the member's profile as "usefulMoney". */
    public static double cash(Store.User user) {
        Object v = user.profile.get("usefulMoney");
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        try {
            return v == null ? 0 : Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Sets what the member pays with: a payment takes the income first, money coming in goes to the recharge balance. */
    public static void setBalance(Store.User user, double yuan) {
        long income = FundsActions.income(user);
        income -= Math.min(income, Math.max(0, Math.round((balance(user) - yuan) * 1000)));
        user.profile.put("lebiMoney", income);
        user.profile.put("usefulMoney", Math.round((yuan - income / 1000.0) * 100) / 100.0);
    }

    // ---- shop list ----

    private Map<String, Object> merchantList(Request r, boolean express) throws ApiException {
        String type = r.str(express ? "expressCategory" : "type");
        String cityId = r.str("cityId");
        String regionId = r.str("regionId");
        double lat = r.doubleValue("lat", -1000);
        double lng = r.doubleValue("lng", -1000);
        boolean located = lat != -1000 && lng != -1000;
        int distance = r.intValue("distance", 0);
        int mode = r.intValue("mode", 0);
        String keyword = r.str("keyword");
        String chainId = r.str("chainMerchantId");
        String activityId = r.str("activityId");

        List<Shop> list = new ArrayList<Shop>();
        for (Shop s : shops) {
            if (express && !s.delivers()) {
                continue;
            }
            if (!isBlank(cityId) && !cityId.equals(s.cityId)) {
                continue;
            }
            if (!isBlank(regionId) && !regionId.equals(cityId) && !regionId.equals(s.regionId)) {
                continue;
            }
            if (!matchesType(express ? expressTypes : types, type, express ? s.expressClassId : s.classId)) {
                continue;
            }
            if (distance > 0 && located && distanceMeters(lat, lng, s) > distance) {
                continue;
            }
            if (!isBlank(keyword) && !s.name.contains(keyword.trim()) && !typeName(s.classId).contains(keyword.trim())) {
                continue;
            }
            if (!isBlank(chainId) && !chainId.equals(s.chainId)) {
                continue;
            }
            if (!isBlank(activityId) && !activityId.equals(s.activityId)) {
                continue;
            }
            if (r.intValue("hasDeliver", -1) == 1 && !s.delivers()) {
                continue;
            }
            if (r.intValue("hasCardOrCashcoupon", -1) == 1 && !s.hasCard) {
                continue;
            }
            if (r.intValue("hasCoupon", -1) == 1 && !s.hasCoupon) {
                continue;
            }
            if (r.intValue("hasMarketGame", -1) == 1 && s.marketGame != 1) {
                continue;
            }
            if (r.intValue("hasActivity", -1) == 1 && !s.hasActivity) {
                continue;
            }
            list.add(s);
        }
        sort(list, express ? expressMode(mode) : mode, lat, lng, located);
        List<Object> page0 = new ArrayList<Object>();
        for (Shop s : r.page(list)) {
            page0.add(shopItemJson(r, s, lat, lng, located));
        }
        Map<String, Object> data = Json.obj("sellerList", page0);
        if (activities.containsKey(activityId)) {
            data.put("activityImage", HomeActions.of(store).picture(r, "activity_" + activityId + ".png"));
        }
        return Reply.data(data);
    }

    /** The delivery list's codes (LeShopSortPopupView) in the shop list's codes. */
    private static int expressMode(int mode) {
        switch (mode) {
        case 2:
            return 1;
        case 3:
            return 2;
        case 4:
            return 7;
        case 5:
            return 5;
        default:
            return 6;
        }
    }

    /** Sort modes: 1 nearest, 2 best rated, 5 best selling, 7 most popular, others keep the default order. */
    private static void sort(List<Shop> list, final int mode, final double lat, final double lng, final boolean located) {
        Collections.sort(list, new Comparator<Shop>() {
            @Override
            public int compare(Shop a, Shop b) {
                switch (mode) {
                case 1:
                    return located ? Double.compare(distanceMeters(lat, lng, a), distanceMeters(lat, lng, b)) : 0;
                case 2:
                    return Double.compare(b.star, a.star);
                case 5:
                    return b.sales - a.sales;
                case 7:
                    return b.hotDegree - a.hotDegree;
                default:
                    return 0;
                }
            }
        });
    }

    /** "0", empty or null: all; a top-level type: it and its sub types; a sub type: only it. */
    private static boolean matchesType(List<Type> all, String type, String shopClassId) {
        if (isBlank(type) || "0".equals(type)) {
            return true;
        }
        if (shopClassId == null) {
            return false;
        }
        if (type.equals(shopClassId)) {
            return true;
        }
        for (Type t : all) {
            if (t.classId.equals(type)) {
                for (Type sub : t.subs) {
                    if (sub.classId.equals(shopClassId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private String typeName(String classId) {
        for (Type t : types) {
            if (t.classId.equals(classId)) {
                return t.name;
            }
            for (Type sub : t.subs) {
                if (sub.classId.equals(classId)) {
                    return sub.name;
                }
            }
        }
        return "";
    }

    static double distanceMeters(double lat, double lng, Shop s) {
        double r = 6371000;
        double dLat = Math.toRadians(s.lat - lat);
        double dLng = Math.toRadians(s.lng - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(s.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The shop's cards and coupons on sale, as its rows show them (the home page's too): the card pack's offers. */
    public List<Object> onSale(Shop s) {
        CardPackActions cardpack = CardPackActions.of(store);
        return cardpack == null ? new ArrayList<Object>() : cardpack.offerItems(s.merchantId);
    }

    /** The shop's icon, a picture served as the specialty goods' are (HomeActions.picture). */
    public String icon(Request r, Shop s) {
        return HomeActions.of(store).picture(r, "shop_" + s.merchantId + ".png");
    }

    /** Card and ticket prices go out in 1/1000 yuan, as the app shows them (StringUtils.getAmout): the card pack's offers. */
    private Map<String, Object> shopItemJson(Request r, Shop s, double lat, double lng, boolean located) {
        List<Object> cards = onSale(s);
        // distance in metres (the lists format it); icon, sales, categoryList and the card / coupon
        // flags are what the search result list (ShopListAdapter) reads
        List<Object> categories = new ArrayList<Object>();
        categories.add(Json.obj("categoryName", typeName(s.classId)));
        return Json.obj("merchantId", s.merchantId, "name", s.name, "smallPicture", icon(r, s), "icon", icon(r, s),
                "hotDegree", String.valueOf(s.hotDegree), "star", String.valueOf(s.star), "distance",
                located ? String.valueOf(Math.round(distanceMeters(lat, lng, s))) : "", "marketGame", s.marketGame,
                "merchantMenuEnable", s.menuEnable ? "1" : "0", "cardOrCouponsList", cards, "lat",
                String.valueOf(s.lat), "lng", String.valueOf(s.lng), "address", s.address, "sales",
                String.valueOf(s.sales), "categoryList", categories, "mcard", s.hasCard ? 1 : 0, "coupon",
                s.hasCoupon ? 1 : 0);
    }

    private static List<Object> typesJson(List<Type> list) {
        List<Object> out = new ArrayList<Object>();
        for (Type t : list) {
            List<Object> subs = new ArrayList<Object>();
            // The first sub entry, "全部", stands for the whole type.
            subs.add(Json.obj("classId", t.classId, "name", "全部", "normalImageUrl", "", "selectedImageUrl", "",
                    "subClass", new ArrayList<Object>()));
            for (Type sub : t.subs) {
                subs.add(Json.obj("classId", sub.classId, "name", sub.name, "normalImageUrl", "", "selectedImageUrl",
                        "", "subClass", new ArrayList<Object>()));
            }
            out.add(Json.obj("classId", t.classId, "name", t.name, "normalImageUrl", "", "selectedImageUrl", "",
                    "subClass", subs));
        }
        return out;
    }

    // ---- chains ----

    private List<Shop> chainShops(String chainId, String cityId) {
        List<Shop> list = new ArrayList<Shop>();
        for (Shop s : shops) {
            if (chainId.equals(s.chainId) && (isBlank(cityId) || cityId.equals(s.cityId))) {
                list.add(s);
            }
        }
        return list;
    }

    private Map<String, Object> chainJson(Chain c) {
        return Json.obj("chainId", c.chainId, "chainName", c.chainName, "chainImg", "", "description", c.description,
                "cardOrCouponsList", new ArrayList<Object>());
    }

    /** getChainList: data {cityId, currentIndex, pageCount} -> {chainList}: the brands with shops in the city. */
    private Map<String, Object> chainList(Request r) throws ApiException {
        String cityId = r.str("cityId");
        List<Chain> found = new ArrayList<Chain>();
        for (Chain c : chains) {
            if (!chainShops(c.chainId, cityId).isEmpty()) {
                found.add(c);
            }
        }
        List<Object> list = new ArrayList<Object>();
        for (Chain c : r.page(found)) {
            list.add(chainJson(c));
        }
        return Reply.data(Json.obj("chainList", list));
    }

    /** getChainMerchantList: data {cityId} -> {chainMerchant: [{chainId, chainName, letter, merchantCount}]}. */
    private Map<String, Object> chainMerchantList(Request r) throws ApiException {
        String cityId = r.str("cityId");
        List<Object> list = new ArrayList<Object>();
        for (Chain c : chains) {
            int count = chainShops(c.chainId, cityId).size();
            if (count > 0) {
                list.add(Json.obj("chainId", c.chainId, "chainName", c.chainName, "letter", c.letter, "merchantCount",
                        String.valueOf(count)));
            }
        }
        return Reply.data(Json.obj("chainMerchant", list));
    }

    private Map<String, Object> chainDetail(Request r) throws ApiException {
        String chainId = firstOf(r, "chainId", "flag");
        for (Chain c : chains) {
            if (c.chainId.equals(chainId)) {
                return Reply.data(chainJson(c));
            }
        }
        throw new ApiException(Codes.FAILED, "品牌不存在");
    }

    // ---- detail, collect, nearby ----

    private Shop requireShop(String merchantId) throws ApiException {
        Shop s = merchantId == null ? null : shop(merchantId);
        if (s == null) {
            throw new ApiException(Codes.FAILED, "商家不存在");
        }
        return s;
    }

    private static String firstOf(Request r, String... keys) throws ApiException {
        for (String key : keys) {
            String v = r.str(key);
            if (!isBlank(v)) {
                return v.trim();
            }
        }
        return null;
    }

    private String memberIdOrNull(Request r) {
        Store.Session session = r.session();
        return session == null || session.user == null ? null : session.user.memberId;
    }

    /**
     * requestSellerDetail: data {merchantId} -> the shop's detail with its served pictures, its offers, its share ad
     * (shopShareAdvId), the marketing task it runs (FundsActions; isMarketing, marketingId), isCollection for the
     * signed-in member.
     */
    private Map<String, Object> sellerDetail(Request r) throws ApiException {
        Shop s = requireShop(firstOf(r, "merchantId", "flag"));
        String memberId = memberIdOrNull(r);
        List<Object> services = new ArrayList<Object>();
        for (String name : s.services) {
            services.add(Json.obj("serviceImage", "", "serviceName", name));
        }
        List<Object> comments = new ArrayList<Object>();
        for (int i = s.comments.size() - 1; i >= 0 && comments.size() < 3; i--) {
            Comment c = s.comments.get(i);
            comments.add(Json.obj("content", c.content, "star", String.valueOf(c.level), "user", c.memberName,
                    "memberId", c.memberId, "date", c.createTime, "memberLevel", "1"));
        }
        List<Object> icons = new ArrayList<Object>();
        for (int i = 1; i <= 2; i++) {
            String picture = HomeActions.of(store).picture(r, "shop_" + s.merchantId + "_" + i + ".png");
            icons.add(Json.obj("smallImage", picture, "bigImage", picture));
        }
        FundsActions funds = of(store, FundsActions.class);
        FundsActions.Marketing task = funds == null ? null : funds.taskOf(s.merchantId);
        Map<String, Object> d = Json.obj("desc", s.desc, "icon", icon(r, s), "collectionCount",
                String.valueOf(s.collectionCount), "hotDegree", String.valueOf(s.hotDegree), "isMarketing",
                task != null ? "1" : "0", "marketingId", task == null ? "" : String.valueOf(task.marketingId),
                "detailIcon", icons, "name", s.name, "address", s.address, "phone", s.phone, "businessTime", s.businessTime,
                "serviceList", services, "commentCount", String.valueOf(s.comments.size()), "commentList", comments,
                "star", String.valueOf(s.star), "activityDesc", s.activityDesc, "uuid", "", "isCollection",
                memberId != null && isCollected(memberId, s.merchantId) ? "1" : "0", "lat", String.valueOf(s.lat),
                "lng", String.valueOf(s.lng), "weilePrivInfo", "", "merchantMenuEnable", s.menuEnable ? "1" : "0",
                "merchantMenuMsg", s.menuEnable ? "" : "该商家暂未开通点菜", "shopShareAdvId", s.shareAdId);
        CardPackActions cardpack = CardPackActions.of(store);
        if (cardpack != null) {
            d.putAll(cardpack.offers(s.merchantId, memberId == null ? null : store.userById(memberId)));
        }
        return Reply.data(d);
    }

    /** requestMerchantCollect: data {merchantId, type: 1 collect, 0 cancel}; signed-in member only. */
    private Map<String, Object> collect(Request r) throws ApiException {
        Store.User user = r.requireUser();
        Shop s = requireShop(r.str("merchantId"));
        int type = r.intValue("type", -1);
        Map<String, Long> set = collectedShops.get(user.memberId);
        if (set == null) {
            set = new LinkedHashMap<String, Long>();
            collectedShops.put(user.memberId, set);
        }
        if (type == 1) {
            if (set.put(s.merchantId, System.currentTimeMillis()) == null) {
                s.collectionCount++;
            }
        } else if (type == 0) {
            uncollect(user.memberId, s.merchantId);
        } else {
            throw new ApiException(Codes.FAILED, "参数错误");
        }
        return Reply.ok();
    }

    /** getMerchantAroundMerchant: data {merchantId} -> {sellerList}: other shops of its city, nearest first. */
    private Map<String, Object> aroundMerchants(Request r) throws ApiException {
        Shop s = requireShop(firstOf(r, "merchantId", "flag"));
        List<Shop> list = new ArrayList<Shop>();
        for (Shop o : shops) {
            if (o != s && o.cityId.equals(s.cityId)) {
                list.add(o);
            }
        }
        sort(list, 1, s.lat, s.lng, true);
        List<Object> out = new ArrayList<Object>();
        for (Shop o : list) {
            out.add(shopItemJson(r, o, s.lat, s.lng, true));
        }
        return Reply.data(Json.obj("sellerList", out));
    }

    // ---- comments ----

    /** getMerchantCardReview: data {merchantId, currentIndex, pageCount} -> {reviews}, newest first. */
    private Map<String, Object> shopReviews(Request r) throws ApiException {
        Shop s = requireShop(r.str("merchantId"));
        List<Object> out = new ArrayList<Object>();
        List<Comment> list = new ArrayList<Comment>(s.comments);
        Collections.reverse(list);
        for (Comment c : r.page(list)) {
            out.add(Json.obj("memberName", c.memberName, "reviewLevel", String.valueOf(c.level), "content", c.content,
                    "createTime", c.createTime, "memberLevel", "1"));
        }
        return Reply.data(Json.obj("reviews", out));
    }

    /** getMemberMerchantCardReview: the signed-in member's own reviews -> {reviews}. */
    private Map<String, Object> memberReviews(Request r) throws ApiException {
        Store.User user = r.requireUser();
        List<Object> out = new ArrayList<Object>();
        for (Shop s : shops) {
            for (Comment c : s.comments) {
                if (user.memberId.equals(c.memberId)) {
                    out.add(Json.obj("merchantName", s.name, "merchantId", s.merchantId, "star",
                            String.valueOf(c.level), "content", c.content, "date", c.createTime));
                }
            }
        }
        return Reply.data(Json.obj("reviews", out));
    }

    /**
     * addMerchantCardReview: data {sourceId, content, cardType, reviewLevel}. The source is a card
     * or ticket used at a shop (bindReviewSource) or the shop itself. Content must not be empty, the
     * level is 1..5, and a member reviews a source once.
     */
    private Map<String, Object> addReview(Request r) throws ApiException {
        Store.User user = r.requireUser();
        String sourceId = r.required("sourceId");
        String content = r.str("content");
        int level = r.intValue("reviewLevel", 0);
        if (isBlank(content)) {
            throw new ApiException(Codes.FAILED, "评论内容不能为空");
        }
        if (level < 1 || level > 5) {
            throw new ApiException(Codes.FAILED, "请给商家评分");
        }
        String merchantId = reviewSources.containsKey(sourceId) ? reviewSources.get(sourceId) : sourceId;
        Shop s = shop(merchantId);
        if (s == null) {
            throw new ApiException(Codes.FAILED, "评论对象不存在");
        }
        for (Comment c : s.comments) {
            if (user.memberId.equals(c.memberId) && sourceId.equals(c.sourceId)) {
                throw new ApiException(Codes.FAILED, "您已经评论过了");
            }
        }
        String name = user.nickName == null || user.nickName.length() == 0 ? user.phone : user.nickName;
        s.comments.add(new Comment(user.memberId, name, level, content.trim(), now(), sourceId));
        return Reply.ok();
    }

    /** requestServiceList: data {cityId} -> [{merchantId, merchantName}]: the delivering shops of the city. */
    private Map<String, Object> serviceList(Request r) throws ApiException {
        String cityId = r.str("cityId");
        List<Object> out = new ArrayList<Object>();
        for (Shop s : shops) {
            if (s.delivers() && (isBlank(cityId) || cityId.equals(s.cityId))) {
                out.add(Json.obj("merchantId", s.merchantId, "merchantName", s.name));
            }
        }
        return Reply.data(out);
    }

    // ---- menu ----

    /**
     * requestMerchantMenuGoodsList: data {merchant_id} -> {enable, titleMsg, isCard, respTime,
     * payment, minimumAmount, goodsList: [{categoryName, categoryId, subList}], reserveDay: [{day,
     * time: the day's delivery slots "HH:mm-HH:mm", space separated}], cards}. Goods carry
     * isCollect for the signed-in member; isCard "1" when the shop has a
     * member card, cards the signed-in member's cards of the shop that can pay.
     */
    private Map<String, Object> menu(Request r) throws ApiException {
        Shop s = requireShop(firstOf(r, "merchant_id", "merchantId"));
        if (!s.menuEnable) {
            throw new ApiException(Codes.FAILED, "该商家暂未开通点菜");
        }
        String memberId = memberIdOrNull(r);
        Set<String> liked = memberId == null ? null : collectedGoods.get(memberId);
        Map<String, List<Object>> byCategory = new LinkedHashMap<String, List<Object>>();
        Map<String, String> names = new LinkedHashMap<String, String>();
        for (Goods g : s.menu) {
            if (!byCategory.containsKey(g.categoryId)) {
                byCategory.put(g.categoryId, new ArrayList<Object>());
                names.put(g.categoryId, g.categoryName);
            }
            byCategory.get(g.categoryId).add(Json.obj("goodsId", g.goodsId, "name", g.name, "price", money(g.price),
                    "sales", String.valueOf(g.sales), "isCollect", liked != null && liked.contains(g.goodsId) ? "1" : "0",
                    "descript", g.descript, "unit", g.unit, "amount", "999", "image",
                    HomeActions.of(store).picture(r, "menu_" + g.goodsId + ".png"), "isCard", "0"));
        }
        List<Object> goodsList = new ArrayList<Object>();
        for (Map.Entry<String, List<Object>> e : byCategory.entrySet()) {
            goodsList.add(Json.obj("categoryName", names.get(e.getKey()), "categoryId", e.getKey(), "subList",
                    e.getValue()));
        }
        List<Object> days = new ArrayList<Object>();
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (int i = 0; i < 3; i++) {
            days.add(Json.obj("day", day.format(cal.getTime()), "time", "11:00-11:30 11:30-12:00 12:00-12:30 17:30-18:00 18:00-18:30 18:30-19:00"));
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return Reply.data(Json.obj("enable", "1", "titleMsg", "", "isCard", s.hasCard ? "1" : "0", "respTime", "30",
                "payment", "1,3,4,5,6", "minimumAmount", money(s.minimumAmount), "goodsList", goodsList, "reserveDay",
                days, "cards", CardPackActions.of(store).payCards(memberId, s.merchantId)));
    }

    /** collectMerchantMenuGoods: data {merchantId, goodsId, status: 1 collect, 0 cancel}. */
    private Map<String, Object> collectGoods(Request r) throws ApiException {
        Store.User user = r.requireUser();
        Shop s = requireShop(r.str("merchantId"));
        String goodsId = r.required("goodsId");
        Goods goods = null;
        for (Goods g : s.menu) {
            if (g.goodsId.equals(goodsId)) {
                goods = g;
            }
        }
        if (goods == null) {
            throw new ApiException(Codes.FAILED, "菜品不存在");
        }
        Set<String> set = collectedGoods.get(user.memberId);
        if (set == null) {
            set = new HashSet<String>();
            collectedGoods.put(user.memberId, set);
        }
        if ("0".equals(r.str("status"))) {
            set.remove(goodsId);
        } else {
            set.add(goodsId);
        }
        return Reply.ok();
    }

    // ---- orders ----

    private static String[] splitList(String text) {
        if (isBlank(text)) {
            return new String[0];
        }
        List<String> out = new ArrayList<String>();
        for (String part : text.split(",")) {
            if (part.trim().length() > 0) {
                out.add(part.trim());
            }
        }
        return out.toArray(new String[out.size()]);
    }

    /**
     * addMerchantMenuOrder: data {merchant_id, consignor, address, smsPhone, expectedTime, payment,
     * comments, goods_id, quantity, price (comma lists), isWeiLePayment, vcardNo, vouchersFlowId,
     * payPassword} -> {orderId}. An empty cart, unknown goods, a total under the shop's minimum or
     * a missing address is refused. Payment 1 (at delivery) starts at status 1; every other way
     * starts unpaid (8), except the balance (isWeiLePayment 1 with payment 6), which is paid at once
     * when it covers the total. The voucher named is taken off what the order charges and used.
     */
    private Map<String, Object> addOrder(Request r) throws ApiException {
        Store.User user = r.requireUser();
        Shop s = requireShop(firstOf(r, "merchant_id", "merchantId"));
        if (!s.menuEnable) {
            throw new ApiException(Codes.FAILED, "该商家暂未开通点菜");
        }
        String[] ids = splitList(r.str("goods_id"));
        String[] quantities = splitList(r.str("quantity"));
        List<OrderLine> lines = new ArrayList<OrderLine>();
        for (int i = 0; i < ids.length; i++) {
            int qty = i < quantities.length ? Request.intOf(quantities[i], 0) : 0;
            if (qty <= 0) {
                continue;
            }
            Goods goods = null;
            for (Goods g : s.menu) {
                if (g.goodsId.equals(ids[i])) {
                    goods = g;
                }
            }
            if (goods == null) {
                throw new ApiException(Codes.FAILED, "菜品不存在: " + ids[i]);
            }
            lines.add(new OrderLine(goods, qty));
        }
        if (lines.isEmpty()) {
            throw new ApiException(Codes.FAILED, "购物车为空，请先选择菜品");
        }
        if (isBlank(r.str("address"))) {
            throw new ApiException(Codes.FAILED, "请选择收货地址");
        }
        Order order = new Order(String.valueOf(nextOrderId++), user.memberId, s, now());
        order.lines.addAll(lines);
        if (order.total() < s.minimumAmount) {
            nextOrderId--;
            throw new ApiException(Codes.FAILED, "未达到起送金额¥" + money(s.minimumAmount));
        }
        order.consignor = r.str("consignor");
        order.address = r.str("address");
        order.smsPhone = r.str("smsPhone");
        order.expectedTime = r.str("expectedTime");
        order.comments = r.str("comments");
        order.payment = r.intValue("payment", 1);
        order.isWeiLePayment = r.intValue("isWeiLePayment", 0);
        order.vcardNo = r.str("vcardNo");
        order.status = order.payment == 1 ? "1" : "8";
        order.voucher = CardPackActions.of(store).voucherFor(user.memberId, r.str("vouchersFlowId"));
        if (order.payment == 6 && order.isWeiLePayment == 1) {
            payFromBalance(user, order, r.str("payPassword"));
        }
        CardPackActions.Voucher.use(order.voucher);
        orders.add(order);
        return Reply.data(Json.obj("orderId", order.orderId));
    }

    private void payFromBalance(Store.User user, Order order, String payPasswordMd5) throws ApiException {
        checkPayPassword(user, payPasswordMd5, order.due());
        double balance = balance(user);
        if (balance < order.due()) {
            throw new ApiException(Codes.FAILED, "账户余额不足");
        }
        setBalance(user, balance - order.due());
        order.paid = true;
        order.status = "1";
    }

    /**
     * A password sent must be the member's trade password; none sent is the small no-password
     * payment, within the member's setting for the amount (yuan).
     */
    static void checkPayPassword(Store.User user, String payPasswordMd5, double yuan) throws ApiException {
        Object set = user.profile.get("payPassword");
        boolean given = payPasswordMd5 != null && payPasswordMd5.length() > 0
                && !payPasswordMd5.equalsIgnoreCase(Crypto.md5(""));
        if (!given) {
            AccountActions.checkLittleLimit(user, yuan);
        }
        if (given && set == null) {
            throw new ApiException(Codes.FAILED, "请先设置交易密码");
        }
        if (given && !payPasswordMd5.equalsIgnoreCase(Store.toMd5(String.valueOf(set)))) {
            throw new ApiException(Codes.PASSWORD_WRONG, "交易密码错误");
        }
    }

    /**
     * payMenuOrder: data {orderId, payPassword}. Only an unpaid (8) order of the member. A balance
     * order is paid from the balance; any other way gets its pay info {orderId, payprice, tn} and
     * stays unpaid until the outside payment is confirmed.
     */
    private Map<String, Object> payOrder(Request r) throws ApiException {
        Store.User user = r.requireUser();
        Order order = myOrder(r, firstOf(r, "orderId", "order_id"));
        if (!"8".equals(order.status)) {
            throw new ApiException(Codes.FAILED, "订单不是待付款状态");
        }
        if (order.isWeiLePayment == 1 || order.payment == 6) {
            payFromBalance(user, order, r.str("payPassword"));
            return Reply.data(Json.obj("orderId", order.orderId, "payprice", money(order.due()), "tn", ""));
        }
        return Reply.data(Json.obj("orderId", order.orderId, "payprice", money(order.due()), "tn",
                "TN" + order.orderId));
    }

    /** The member's order that menuUseMerchantVcard names (orderId), awaiting payment by member card (2). */
    public synchronized Order unpaidCardOrder(Request r) throws ApiException {
        Order order = myOrder(r, firstOf(r, "orderId", "order_id"));
        if (!"8".equals(order.status) || order.payment != 2) {
            throw new ApiException(Codes.FAILED, "订单不是待付款状态");
        }
        return order;
    }

    /** The card (its id) has paid the order (CardPackActions, menuUseMerchantVcard). */
    public synchronized void cardPaid(Order order, String cardId) {
        order.paid = true;
        order.status = "1";
        order.paidCard = cardId;
    }

    private Order myOrder(Request r, String orderId) throws ApiException {
        Store.User user = r.requireUser();
        Order order = orderId == null ? null : order(orderId);
        if (order == null || !order.memberId.equals(user.memberId)) {
            throw new ApiException(Codes.FAILED, "订单不存在");
        }
        return order;
    }

    private List<Object> linesJson(Order o) {
        List<Object> goods = new ArrayList<Object>();
        for (OrderLine line : o.lines) {
            goods.add(Json.obj("goodsId", line.goods.goodsId, "name", line.goods.name, "price", money(line.goods.price),
                    "unit", line.goods.unit, "amount", String.valueOf(line.quantity), "cart_nums", line.quantity,
                    "categoryId", line.goods.categoryId, "categoryName", line.goods.categoryName));
        }
        return goods;
    }

    /** getMerchantMenuOrderList: data {status ("1,8" ...), currentIndex, pageCount} -> {orderList}, newest first. */
    private Map<String, Object> orderList(Request r) throws ApiException {
        Store.User user = r.requireUser();
        String status = r.str("status");
        Set<String> wanted = new HashSet<String>();
        for (String st : splitList(status)) {
            wanted.add(st);
        }
        List<Order> mine = new ArrayList<Order>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.memberId.equals(user.memberId) && (wanted.isEmpty() || wanted.contains(o.status))) {
                mine.add(o);
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (Order o : r.page(mine)) {
            out.add(Json.obj("createTime", o.createTime, "merchantName", o.shop.name, "money", money(o.total()),
                    "status", o.status, "id", o.orderId, "applyResult", "", "goodsList", linesJson(o),
                    "merchantId", o.shop.merchantId, "reason", "", "isApplyBackOrder", o.isApplyBackOrder));
        }
        return Reply.data(Json.obj("orderList", out));
    }

    /** An order's detail: prices in yuan; the balance's part and the voucher in 1/1000 yuan, as the app reads them. */
    private Map<String, Object> orderInfo(Order o) {
        return Json.obj("orderId", o.orderId, "merchantID", o.shop.merchantId, "merchantName", o.shop.name,
                "merchantMemberId", "", "merchantSmsNO", o.shop.phone, "merchantIsDel", false, "msg", "", "status",
                o.status, "payment", String.valueOf(o.payment), "showVcard", o.vcardNo, "cards",
                CardPackActions.of(store).payCards(o.memberId, o.shop.merchantId),
                "goodsList", linesJson(o), "comments", o.comments == null ? "" : o.comments, "address", o.address,
                "consignor", o.consignor, "smsPhone", o.smsPhone, "create_time", o.createTime, "expectedTime",
                o.expectedTime, "autoTime", "", "systemTime", now(), "isApplyBackOrder", o.isApplyBackOrder,
                "applyResult", "", "reason", "", "reasonMerchant", "", "isWeiLePayment", o.isWeiLePayment,
                "isPayWeiLeAccAcount", o.paid && o.isWeiLePayment == 1 ? 1 : 0, "weiLeAccount",
                o.isWeiLePayment == 1 ? Math.round(o.due() * 1000) : 0, "alreadyAccAcount",
                o.paid && o.isWeiLePayment == 1 ? Math.round(o.due() * 1000) : 0, "vouchers", o.voucher == null ? null
                : Json.obj("vouchersName", o.voucher.name, "rmbValue", o.voucher.money));
    }

    /**
     * cancelMerchantMenuOrder: an order awaiting confirmation or payment is cancelled (7); a paid
     * balance is refunded, and what a member card paid goes back on the card, outside this area's
     * lock (the card pack area takes its own lock, then this one's).
     */
    private Map<String, Object> cancelOrder(Request r) throws ApiException {
        Store.User user = r.requireUser();
        String card = null;
        long cardLi = 0;
        synchronized (this) {
            Order o = myOrder(r, firstOf(r, "order_id", "orderId"));
            if (!"1".equals(o.status) && !"8".equals(o.status)) {
                throw new ApiException(Codes.FAILED, "商家已接单，无法取消");
            }
            if (o.paid && o.isWeiLePayment == 1) {
                setBalance(user, balance(user) + o.due());
                o.paid = false;
            }
            if (o.paid && o.paidCard != null) {
                card = o.paidCard;
                cardLi = Math.round(o.due() * 1000);
                o.paid = false;
            }
            CardPackActions.Voucher.giveBack(o.voucher);
            o.status = "7";
        }
        if (card != null) {
            CardPackActions.of(store).refundCard(card, cardLi);
        }
        Map<String, Object> reply = Reply.ok();
        reply.put("msg", "订单已取消");
        return reply;
    }

    /** submitMerchantMenuOrder: the member confirms receipt of an order on its way (2, 3, 4) -> done (5). */
    private Map<String, Object> confirmReceipt(Request r) throws ApiException {
        Order o = myOrder(r, firstOf(r, "orderId", "order_id"));
        if (!"2".equals(o.status) && !"3".equals(o.status) && !"4".equals(o.status)) {
            throw new ApiException(Codes.FAILED, "订单当前状态不能确认收货");
        }
        o.status = "5";
        Map<String, Object> reply = Reply.ok();
        reply.put("msg", "已确认收货");
        return reply;
    }

    /** applyOrCancelBackMerchantMenuOrder: data {orderId, handleValue "1" apply / "0" withdraw}. */
    private Map<String, Object> applyBack(Request r) throws ApiException {
        Order o = myOrder(r, firstOf(r, "orderId", "order_id"));
        if ("1".equals(r.str("handleValue"))) {
            if ("5".equals(o.status) || "6".equals(o.status) || "7".equals(o.status) || "8".equals(o.status)) {
                throw new ApiException(Codes.FAILED, "订单当前状态不能退单");
            }
            o.isApplyBackOrder = 1;
        } else {
            o.isApplyBackOrder = 0;
        }
        Map<String, Object> reply = Reply.ok();
        reply.put("msg", o.isApplyBackOrder == 1 ? "已申请退款" : "已取消退款申请");
        return reply;
    }

    /** getAppMerchantMenuOrderCount -> {DDQR: orders awaiting confirmation or payment, DDSH: orders on their way}. */
    private Map<String, Object> orderCounts(Request r) throws ApiException {
        Store.User user = r.requireUser();
        int confirm = 0, send = 0;
        for (Order o : orders) {
            if (o.memberId.equals(user.memberId)) {
                if ("1".equals(o.status) || "8".equals(o.status)) {
                    confirm++;
                } else if ("2".equals(o.status) || "3".equals(o.status) || "4".equals(o.status)) {
                    send++;
                }
            }
        }
        return Reply.data(Json.obj("DDQR", String.valueOf(confirm), "DDSH", String.valueOf(send)));
    }

    // ---- helpers ----

    private static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0 || "null".equals(s.trim());
    }

    private static String money(double yuan) {
        return String.format(Locale.US, "%.2f", yuan);
    }

    private static String now() {
        return time(System.currentTimeMillis());
    }
}
