/* Stand-in for the app's backend (WeiLeService): the specialty shop. Categories, goods lists and
 * search, goods detail and comments, collections (the collected shops are LeShopActions'), the
 * member's cart, freight, orders with their states (unpaid 1, paying 7, paid 2, shipped 4, received
 * 6, its lines commented or not, refund 9), shipping addresses, logistics, refunds and
 * returns, and comments. All in memory, seeded with a handful of goods from three sellers. The
 * member's balance (LeShopActions) pays an order at once; an outside payment answers "unpaid": such
 * an order is only paid or shipped through the seller-side methods (markPaid, ship) that tests call. */
package stub.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpecialtyActions extends Area {

    // ---- the shop's data ----

    public static class Category {
        public final String classId;
        public final String name;
        public final String parentId;
        public final int level;

        Category(String classId, String name, String parentId, int level) {
            this.classId = classId;
            this.name = name;
            this.parentId = parentId;
            this.level = level;
        }
    }

    public static class Seller {
        public final String proId;
        public final String name;
        public final String address;
        public final String mobile;
        public final String uuid;

        Seller(String proId, String name, String address, String mobile, String uuid) {
            this.proId = proId;
            this.name = name;
            this.address = address;
            this.mobile = mobile;
            this.uuid = uuid;
        }
    }

    /** One variant (spec) of a goods item, with its stock. */
    public static class Item {
        public final String itemId;
        public final String desc;
        public int quantity;

        Item(String itemId, String desc, int quantity) {
            this.itemId = itemId;
            this.desc = desc;
            this.quantity = quantity;
        }
    }

    public static class Goods {
        public final String gid;
        public final String name;
        public final String classId;
        public final Seller seller;
        public final double price;
        public final double specialPrice;
        public final String unit;
        public final String origin;
        /** 运费, yuan */
        public final double deliveryCosts;
        public final boolean chosen;
        /** marks, one bit each: 0 地理标志, 1 老字号, 2 驰名商标, 3 农产品, 4 特色食品, 5 包邮 */
        public int logo;
        public int sales;
        public final List<Item> items = new ArrayList<Item>();
        public final List<String[]> params = new ArrayList<String[]>();
        public final List<Comment> comments = new ArrayList<Comment>();

        Goods(String gid, String name, String classId, Seller seller, double price, double specialPrice, String unit,
                String origin, double deliveryCosts, boolean chosen, int sales) {
            this.gid = gid;
            this.name = name;
            this.classId = classId;
            this.seller = seller;
            this.price = price;
            this.specialPrice = specialPrice;
            this.unit = unit;
            this.origin = origin;
            this.deliveryCosts = deliveryCosts;
            this.chosen = chosen;
            this.sales = sales;
        }

        Item item(String itemId) {
            for (Item item : items) {
                if (item.itemId.equals(itemId)) {
                    return item;
                }
            }
            return null;
        }
    }

    public static class Comment {
        public final String commentId;
        public final String memberId;
        public final String user;
        public final String gid;
        public final String orderItemId;
        public final int star;
        public final String content;
        public final String date;
        public String reContent;
        public String reDate;

        Comment(String commentId, String memberId, String user, String gid, String orderItemId, int star,
                String content, String date) {
            this.commentId = commentId;
            this.memberId = memberId;
            this.user = user;
            this.gid = gid;
            this.orderItemId = orderItemId;
            this.star = star;
            this.content = content;
            this.date = date;
        }
    }

    public static class CartLine {
        public final String gid;
        public final String itemId;
        public int count;
        public final long addedAt;

        CartLine(String gid, String itemId, int count, long addedAt) {
            this.gid = gid;
            this.itemId = itemId;
            this.count = count;
            this.addedAt = addedAt;
        }
    }

    public static class Address {
        public final String addressId;
        public String persName;
        public String persMobile;
        public String province;
        public String city;
        public String county;
        public String postcode;
        public String address;
        public String location;
        public int isDefault;

        Address(String addressId) {
            this.addressId = addressId;
        }
    }

    public static class OrderLine {
        public final String orderItemId;
        public final Goods goods;
        public final Item item;
        public final int num;
        public boolean commented;
        /** 0 none, 1 applied, 2 refused, 4 seller agreed to a return, 5 goods sent back, 7 WeiLe help, 8 refunded */
        public int refundFlow;
        public double refundAmount;
        public String refundMessage;
        public String returnEmsCode;
        public String returnCompany;
        public String helpMessage;

        OrderLine(String orderItemId, Goods goods, Item item, int num) {
            this.orderItemId = orderItemId;
            this.goods = goods;
            this.item = item;
            this.num = num;
        }

        double total() {
            return goods.specialPrice * num;
        }
    }

    public static class Order {
        public final String orderId;
        public final String memberId;
        public final Seller seller;
        public final List<OrderLine> lines = new ArrayList<OrderLine>();
        public final Address address;
        public final String message;
        public double deliverFee;
        public final long createTime;
        public String status = "1";
        /** the state an order in refund (9) goes back to when the refund is cancelled */
        public String statusBeforeRefund;
        public long operateTime;
        public String companyName;
        public String deliverOrder;
        /** the number of the outside payment last started for it */
        public String payId;
        /** paid from the member's balance (微乐账户), not outside; a refund goes back the same way */
        public boolean paidFromBalance;
        /** the member's voucher taken off the goods (vouchersFlowIds), or null */
        public CardPackActions.Voucher voucher;

        Order(String orderId, String memberId, Seller seller, Address address, String message, double deliverFee,
                long createTime) {
            this.orderId = orderId;
            this.memberId = memberId;
            this.seller = seller;
            this.address = address;
            this.message = message;
            this.deliverFee = deliverFee;
            this.createTime = createTime;
            this.operateTime = createTime;
        }

        double goodsTotal() {
            double total = 0;
            for (OrderLine line : lines) {
                total += line.total();
            }
            return total;
        }

        /** What the member pays: the goods less the voucher, and the freight. */
        double due() {
            return CardPackActions.Voucher.due(voucher, goodsTotal()) + deliverFee;
        }

        int count() {
            int count = 0;
            for (OrderLine line : lines) {
                count += line.num;
            }
            return count;
        }

        boolean paid() {
            return "2".equals(status) || "8".equals(status) || "4".equals(status) || "6".equals(status)
                    || "9".equals(status);
        }
    }

    /** A member's part of the shop: cart, addresses, collections, orders. */
    public static class Member {
        public final List<CartLine> cart = new ArrayList<CartLine>();
        public final List<Address> addresses = new ArrayList<Address>();
        /** gid -> time collected */
        public final Map<String, Long> collectedGoods = new LinkedHashMap<String, Long>();
        public final List<Order> orders = new ArrayList<Order>();
    }

    private final List<Category> categories = new ArrayList<Category>();
    private final Map<String, Seller> sellers = new LinkedHashMap<String, Seller>();
    private final Map<String, Goods> goods = new LinkedHashMap<String, Goods>();
    private final Map<String, Member> members = new LinkedHashMap<String, Member>();
    private long nextId = 1;

    public SpecialtyActions(BackendServer server) {
        super(server);
        seed();
    }

    /** The specialty shop of a running stand-in, for tests that seed or check its state. */
    public static SpecialtyActions of(Store store) {
        return of(store, SpecialtyActions.class);
    }

    public void install() {
        server.register(this, "requestDesignationProductCategory", "requestProductCategory",
                "requestSearchProductList", "requestChoiceGoodsAndMerchant", "requestHotProductList",
                "requestSearchGoodsOrMerchant", "requestProductDetails", "requestGoodsCommentList",
                "requestGoodsCollect", "removeCollectGoodsService", "requestCollectGoodsList",
                "requestMyCollectMerchantList", "requestMyCollectNewsList", "batchCancleMyCollection",
                "AddGoodsCar", "UpdateGoodsCount", "requestGoodsCardList", "requestCleanUpGoodsCart",
                "getFreightByRegion", "getMyVouchersByMerchant", "requestGoodCreateOrder", "payGoodsOrder", "outerpayConfirm",
                "requestQueryDeliveryAddress", "addDeliveryAddress", "updateDeliveryAddress",
                "deleteDeliveryAddress", "requestGoodsOrderCount", "requestGoodsOrderList", "requestRemoveOrder",
                "checkOrder", "requestCallSendGoods", "requestRefundApply", "requestCancelApply",
                "requestReturnGoodsInfo", "requestOrderWeileHelp", "addCommentGoods", "addtoCommentGoods",
                "requestMyCommentgoodsList", "getUserGoodsComment", "requestMyNewsCommentList");
    }

    private void seed() {
        category("2", "水果生鲜", null, 0);
        category("21", "热带水果", "2", -1);
        category("22", "温带水果", "2", -1);
        category("3", "茶叶", null, 1);
        category("4", "腊味干货", null, 2);
        category("5", "酒水饮料", null, 3);
        category("6", "休闲零食", null, 4);
        category("7", "米面粮油", null, 5);
        category("8", "特色礼盒", null, 6);
        Seller tea = seller("501", "安溪茶叶店", "福建省泉州市安溪县茶都", "13900000501");
        Seller fruit = seller("502", "新疆果园", "新疆阿克苏市果园路8号", "13900000502");
        Seller north = seller("503", "东北山货铺", "黑龙江省五常市龙凤山", "13900000503");
        Goods g = goods("1001", "福建安溪铁观音", "3", tea, 128, 98, "盒", "福建安溪", 8, true, 120);
        g.items.add(new Item("100101", "250克装", 50));
        g.items.add(new Item("100102", "500克装", 20));
        g.params.add(new String[] {"净含量", "250克"});
        g.params.add(new String[] {"保质期", "18个月"});
        g.logo = 1 | 2 | 32;
        g = goods("1002", "新疆阿克苏苹果", "22", fruit, 59, 39.9, "箱", "新疆阿克苏", 12, true, 340);
        g.items.add(new Item("100201", "5斤装", 100));
        g.params.add(new String[] {"净含量", "2.5千克"});
        g.logo = 1 | 8;
        g = goods("1003", "海南椰子", "21", fruit, 45, 36, "箱", "海南文昌", 12, false, 80);
        g.items.add(new Item("100301", "4个装", 60));
        g = goods("1004", "云南普洱茶饼", "3", tea, 168, 138, "饼", "云南勐海", 8, true, 65);
        g.items.add(new Item("100401", "357克", 30));
        g.logo = 1 | 2;
        g = goods("1005", "东北五常大米", "7", north, 99, 79, "袋", "黑龙江五常", 10, false, 500);
        g.items.add(new Item("100501", "10斤装", 200));
        g.logo = 1 | 8 | 32;
        g = goods("1006", "东北黑木耳", "4", north, 58, 45, "袋", "黑龙江东宁", 10, false, 150);
        g.items.add(new Item("100601", "250克", 80));
        Goods tieguanyin = this.goods.get("1001");
        Comment c = new Comment(newId("c"), "0", "13800001111", "1001", null, 3, "茶香浓郁，回甘好", "2015-06-01 10:00:00");
        c.reContent = "第二泡更香";
        c.reDate = "2015-06-03 10:00:00";
        tieguanyin.comments.add(c);
        tieguanyin.comments.add(new Comment(newId("c"), "0", "13800002222", "1001", null, 2, "包装一般", "2015-06-02 09:30:00"));
    }

    private void category(String classId, String name, String parentId, int level) {
        categories.add(new Category(classId, name, parentId, level));
    }

    private Seller seller(String proId, String name, String address, String mobile) {
        Seller s = new Seller(proId, name, address, mobile, "seller" + proId);
        sellers.put(proId, s);
        return s;
    }

    private Goods goods(String gid, String name, String classId, Seller seller, double price, double special, String unit,
            String origin, double deliveryCosts, boolean chosen, int sales) {
        Goods g = new Goods(gid, name, classId, seller, price, special, unit, origin, deliveryCosts, chosen, sales);
        goods.put(gid, g);
        return g;
    }

    private synchronized String newId(String prefix) {
        return String.valueOf(nextId++ + ("o".equals(prefix) ? 20150000 : "i".equals(prefix) ? 30000 : 0));
    }

    // ---- methods for tests (the seller's side, and looking at what the shop holds) ----

    public synchronized Member member(String memberId) {
        Member m = members.get(memberId);
        if (m == null) {
            m = new Member();
            members.put(memberId, m);
        }
        return m;
    }

    public synchronized Goods goods(String gid) {
        return goods.get(gid);
    }

    public synchronized Order order(String orderId) {
        for (Member m : members.values()) {
            for (Order o : m.orders) {
                if (o.orderId.equals(orderId)) {
                    return o;
                }
            }
        }
        return null;
    }

    /** A shipping address kept for the member, as the address screen saves one; the first is the default. */
    public synchronized Address addAddress(String memberId, String name, String mobile, String province, String city,
            String county, String street) {
        Member m = member(memberId);
        Address a = new Address(newId("a"));
        a.persName = name;
        a.persMobile = mobile;
        a.province = province;
        a.city = city;
        a.county = county;
        a.address = street;
        a.postcode = "350000";
        a.isDefault = m.addresses.isEmpty() ? 1 : 0;
        m.addresses.add(a);
        return a;
    }

    /** Goods put in the member's cart, as AddGoodsCar does. */
    public synchronized void addToCart(String memberId, String gid, String itemId, int count) {
        member(memberId).cart.add(new CartLine(gid, itemId, count, System.currentTimeMillis()));
    }

    /** An unpaid order of one goods line to the member's first address, as requestGoodCreateOrder makes it. */
    public synchronized Order placeOrder(String memberId, String gid, String itemId, int count) {
        Member m = member(memberId);
        Goods g = goods.get(gid);
        Order o = new Order(newId("o"), memberId, g.seller, copy(m.addresses.get(0)), "", g.deliveryCosts,
                System.currentTimeMillis());
        o.lines.add(new OrderLine(newId("i"), g, g.item(itemId), count));
        m.orders.add(o);
        return o;
    }

    /** A further goods line in an order that placeOrder made, as an order from the cart holds. */
    public synchronized void addLine(String orderId, String gid, String itemId, int count) {
        Goods g = goods.get(gid);
        order(orderId).lines.add(new OrderLine(newId("i"), g, g.item(itemId), count));
    }

    /** The payment arrived (outside the app): an unpaid order becomes paid, waiting to be shipped. */
    public synchronized void markPaid(String orderId) {
        Order o = order(orderId);
        if (o != null && ("1".equals(o.status) || "7".equals(o.status))) {
            o.status = "2";
            o.operateTime = System.currentTimeMillis();
        }
    }

    /** The seller ships a paid order. */
    public synchronized void ship(String orderId, String companyName, String deliverOrder) {
        Order o = order(orderId);
        if (o != null && ("2".equals(o.status) || "8".equals(o.status))) {
            o.status = "4";
            o.companyName = companyName;
            o.deliverOrder = deliverOrder;
            o.operateTime = System.currentTimeMillis();
            // the logistics page the order's "url" names
            String page = "<html><body><h3>" + companyName + " " + deliverOrder + "</h3><p>" + time(o.operateTime)
                    + " 卖家已发货</p></body></html>";
            store.putFile("logistics/" + o.orderId, page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    /** The member has the goods (for tests that start after the receipt): a shipped order is received (6). */
    public synchronized void markReceived(String orderId) {
        Order o = order(orderId);
        if (o != null && "4".equals(o.status)) {
            o.status = "6";
            o.operateTime = System.currentTimeMillis();
        }
    }

    /**
     * The seller answers a refund application: agree to refund (8), agree to a return (4) or refuse (2).
     * A refund goes back the way the order was paid: to the member's balance, or outside.
     */
    public synchronized void answerRefund(String orderItemId, int flow) {
        Order o = orderWithLine(orderItemId);
        OrderLine line = o == null ? null : lineOf(o, orderItemId);
        if (line != null && line.refundFlow != 0) {
            if (flow == 8 && line.refundFlow != 8 && o.paidFromBalance) {
                Store.User user = store.userById(o.memberId);
                LeShopActions.setBalance(user, LeShopActions.balance(user) + line.refundAmount);
            }
            line.refundFlow = flow;
        }
    }

    // ---- dispatch ----

    @Override
    public Map<String, Object> handle(Request r) throws ApiException {
        String act = r.act();
        synchronized (this) {
            if ("requestDesignationProductCategory".equals(act)) {
                return homeCategories(r);
            } else if ("requestProductCategory".equals(act)) {
                return allCategories();
            } else if ("requestSearchProductList".equals(act)) {
                return searchGoods(r);
            } else if ("requestChoiceGoodsAndMerchant".equals(act)) {
                return chosenGoods(r);
            } else if ("requestHotProductList".equals(act)) {
                return hotGoods();
            } else if ("requestSearchGoodsOrMerchant".equals(act)) {
                return searchGoodsOrSellers(r);
            } else if ("requestProductDetails".equals(act)) {
                return detail(r);
            } else if ("requestGoodsCommentList".equals(act)) {
                return goodsComments(r);
            } else if ("requestGoodsCollect".equals(act)) {
                return collect(r, true);
            } else if ("removeCollectGoodsService".equals(act)) {
                return collect(r, false);
            } else if ("requestCollectGoodsList".equals(act)) {
                return collectedGoods(r);
            } else if ("requestMyCollectMerchantList".equals(act)) {
                return collectedSellers(r);
            } else if ("requestMyCollectNewsList".equals(act)) {
                // the news pages (SocialActions) offer no collecting or commenting: none is collected or commented
                user(r);
                return Reply.data(Json.obj("newsList", new ArrayList<Object>()));
            } else if ("requestMyNewsCommentList".equals(act)) {
                user(r);
                return Reply.data(Json.obj("commmentInfo", new ArrayList<Object>()));
            } else if ("batchCancleMyCollection".equals(act)) {
                return cancelCollections(r);
            } else if ("AddGoodsCar".equals(act)) {
                return addToCart(r);
            } else if ("UpdateGoodsCount".equals(act)) {
                return updateCartCount(r);
            } else if ("requestGoodsCardList".equals(act)) {
                return cart(r);
            } else if ("requestCleanUpGoodsCart".equals(act)) {
                return removeFromCart(r);
            } else if ("getFreightByRegion".equals(act)) {
                return freight(r);
            } else if ("getMyVouchersByMerchant".equals(act)) {
                return Reply.data(CardPackActions.of(store).vouchersByMerchant(user(r).memberId, r.str("merchantIds"),
                        r.str("source")));
            } else if ("requestGoodCreateOrder".equals(act)) {
                return createOrder(r);
            } else if ("payGoodsOrder".equals(act)) {
                return pay(r);
            } else if ("outerpayConfirm".equals(act)) {
                return payConfirm(r);
            } else if ("requestQueryDeliveryAddress".equals(act)) {
                return addresses(r);
            } else if ("addDeliveryAddress".equals(act)) {
                return saveAddress(r, true);
            } else if ("updateDeliveryAddress".equals(act)) {
                return saveAddress(r, false);
            } else if ("deleteDeliveryAddress".equals(act)) {
                return deleteAddress(r);
            } else if ("requestGoodsOrderCount".equals(act)) {
                return orderCount(r);
            } else if ("requestGoodsOrderList".equals(act)) {
                return orderList(r);
            } else if ("requestRemoveOrder".equals(act)) {
                return removeOrder(r);
            } else if ("checkOrder".equals(act)) {
                return confirmReceipt(r);
            } else if ("requestCallSendGoods".equals(act)) {
                return remindSeller(r);
            } else if ("requestRefundApply".equals(act)) {
                return refundApply(r);
            } else if ("requestCancelApply".equals(act)) {
                return refundCancel(r);
            } else if ("requestReturnGoodsInfo".equals(act)) {
                return returnGoodsInfo(r);
            } else if ("requestOrderWeileHelp".equals(act)) {
                return weileHelp(r);
            } else if ("addCommentGoods".equals(act)) {
                return addComment(r);
            } else if ("addtoCommentGoods".equals(act)) {
                return addToComment(r);
            } else if ("requestMyCommentgoodsList".equals(act)) {
                return myComments(r);
            } else if ("getUserGoodsComment".equals(act)) {
                return lineComment(r);
            }
        }
        throw new ApiException(Codes.FAILED, "未知接口: " + act);
    }

    // ---- request helpers ----

    /**
     * The request's fields. Some of the app's builders send AES text with encryptType 0; such text
     * is decrypted with the session key as well.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(Request r) throws ApiException {
        Object raw = r.root().get("data");
        if (raw instanceof String && ((String) raw).length() > 0 && !((String) raw).trim().startsWith("{")
                && !((String) raw).trim().startsWith("[") && Request.intOf(r.root().get("encryptType"), 0) != 1) {
            Store.Session session = r.requireSession();
            String text = Crypto.decrypt(session.key, (String) raw);
            if (text != null) {
                Object parsed = Json.parse(text);
                if (parsed instanceof Map) {
                    return (Map<String, Object>) parsed;
                }
                if (parsed instanceof List) {
                    return Json.obj("list", parsed);
                }
            }
        }
        return r.data();
    }

    private static String str(Request r, String key) throws ApiException {
        Object value = data(r).get(key);
        if (value == null) {
            value = r.root().get(key);
        }
        return value == null ? null : String.valueOf(value).trim();
    }

    private static String required(Request r, String key, String message) throws ApiException {
        String value = str(r, key);
        if (value == null || value.length() == 0 || "null".equals(value)) {
            throw new ApiException(Codes.FAILED, message);
        }
        return value;
    }

    private static int num(Request r, String key, int def) throws ApiException {
        Object value = data(r).get(key);
        if (value == null) {
            value = r.root().get(key);
        }
        return Request.intOf(value, def);
    }

    private Store.User user(Request r) throws ApiException {
        return r.requireUser();
    }

    /** The signed-in member's shop data. */
    private Member memberOf(Request r) throws ApiException {
        return member(user(r).memberId);
    }

    /** The signed-in member's shop data, or null for a visitor. */
    private Member memberOrNull(Request r) {
        Store.Session session = r.session();
        return session == null || session.user == null ? null : member(session.user.memberId);
    }

    private static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
        return Request.page(all, Math.max(1, pageNo), pageSize < 1 ? 20 : pageSize);
    }

    /** The goods' picture, a placeholder the file server serves. */
    private String icon(Request r, Goods g) {
        return HomeActions.of(store).picture(r, "goods/" + g.gid + ".png");
    }

    private static String milli(double yuan) {
        return String.valueOf(Math.round(yuan * 1000));
    }

    // ---- categories and goods lists ----

    private Map<String, Object> homeCategories(Request r) {
        List<Object> classes = new ArrayList<Object>();
        for (Category c : categories) {
            if (c.parentId == null) {
                classes.add(Json.obj("classId", c.classId, "name", c.name, "imageUrl", "", "level",
                        String.valueOf(c.level)));
            }
        }
        Goods first = goods.values().iterator().next();
        List<Object> banners = new ArrayList<Object>();
        banners.add(Json.obj("imgUrl", icon(r, first), "linkType", "5", "linkTarget",
                Collections.singletonList(Json.obj("id", first.gid, "name", first.name))));
        return Reply.data(Json.obj("productClass", classes, "activitydata", banners));
    }

    private Map<String, Object> allCategories() {
        List<Object> classes = new ArrayList<Object>();
        for (Category c : categories) {
            if (c.parentId != null) {
                continue;
            }
            List<Object> subs = new ArrayList<Object>();
            for (Category s : categories) {
                if (c.classId.equals(s.parentId)) {
                    subs.add(Json.obj("classId", s.classId, "name", s.name, "parentName", c.name));
                }
            }
            classes.add(Json.obj("classId", c.classId, "name", c.name, "subClass", subs));
        }
        return Reply.data(Json.obj("productClass", classes));
    }

    private boolean inCategory(Goods g, String classId) {
        if (classId == null || classId.length() == 0 || "1".equals(classId) || "0".equals(classId)
                || "null".equals(classId)) {
            return true;
        }
        if (classId.equals(g.classId)) {
            return true;
        }
        for (Category c : categories) {
            if (c.classId.equals(g.classId) && classId.equals(c.parentId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(Goods g, String text) {
        return text == null || text.length() == 0 || "null".equals(text) || g.name.contains(text)
                || g.origin.contains(text) || g.seller.proId.equals(text) || g.seller.name.contains(text);
    }

    private Map<String, Object> goodsRow(Request r, Goods g) {
        return Json.obj("gid", Long.parseLong(g.gid), "goodsName", g.name, "icon", icon(r, g), "specialPrice",
                String.valueOf(g.specialPrice), "marketPrice", String.valueOf(g.price), "sales",
                String.valueOf(g.sales), "unit", g.unit, "address", g.origin, "logo", g.logo, "type",
                g.chosen ? "15" : "1");
    }

    /** The goods of these ids as the goods lists show them (an ad's related goods). */
    synchronized List<Object> goodsRows(Request r, List<String> gids) {
        List<Object> rows = new ArrayList<Object>();
        for (String gid : gids) {
            rows.add(goodsRow(r, goods.get(gid)));
        }
        return rows;
    }

    private int cartCount(Member m) {
        int count = 0;
        if (m != null) {
            for (CartLine line : m.cart) {
                count += line.count;
            }
        }
        return count;
    }

    /**
     * requestSearchProductList: data {orderType, cityId, type (category id, 1 = all), keyword, orderValue,
     * proId (seller id or search text), logo (marks the goods must all have)}; the page (currentIndex,
     * pageCount) in data or beside it.
     * orderType 1 sorts by sales, 2 by price (orderValue 1 ascending, 2 descending), 3 by good (3-star)
     * comments, 4 the latest listed first; 5 (overall) keeps the list's order. -> {cardCount, goodsList}
     */
    private Map<String, Object> searchGoods(Request r) throws ApiException {
        String type = str(r, "type");
        String keyword = str(r, "keyword");
        String proId = str(r, "proId");
        int logo = num(r, "logo", 0);
        List<Goods> found = new ArrayList<Goods>();
        for (Goods g : goods.values()) {
            if (inCategory(g, type) && matches(g, keyword) && matches(g, proId) && (g.logo & logo) == logo) {
                found.add(g);
            }
        }
        final int orderType = num(r, "orderType", 1);
        final boolean desc = num(r, "orderValue", 1) == 2;
        if (orderType == 4) {
            Collections.reverse(found);
        } else if (orderType >= 1 && orderType <= 3) {
            Collections.sort(found, new java.util.Comparator<Goods>() {
                @Override
                public int compare(Goods a, Goods b) {
                    int c = orderType == 1 ? b.sales - a.sales : orderType == 3 ? goodComments(b) - goodComments(a)
                            : Double.compare(a.specialPrice, b.specialPrice);
                    return desc && orderType == 2 ? -c : c;
                }
            });
        }
        List<Object> rows = new ArrayList<Object>();
        for (Goods g : page(found, num(r, "currentIndex", 1), num(r, "pageCount", 20))) {
            rows.add(goodsRow(r, g));
        }
        return Reply.data(Json.obj("cardCount", String.valueOf(cartCount(memberOrNull(r))), "goodsList", rows));
    }

    private static int goodComments(Goods g) {
        int n = 0;
        for (Comment c : g.comments) {
            n += c.star == 3 ? 1 : 0;
        }
        return n;
    }

    private Map<String, Object> chosenGoods(Request r) {
        List<Object> rows = new ArrayList<Object>();
        for (Goods g : goods.values()) {
            if (g.chosen) {
                rows.add(Json.obj("gid", g.gid, "goodsName", g.name, "icon", icon(r, g), "specialPrice",
                        String.valueOf(g.specialPrice), "productValue", g.origin));
            }
        }
        return Reply.data(Json.obj("goodsList", rows));
    }

    /** requestHotProductList -> {hotProductList: [{gid, goodsName}]}, the best sellers first. */
    private Map<String, Object> hotGoods() {
        List<Goods> all = new ArrayList<Goods>(goods.values());
        Collections.sort(all, new java.util.Comparator<Goods>() {
            @Override
            public int compare(Goods a, Goods b) {
                return b.sales - a.sales;
            }
        });
        List<Object> rows = new ArrayList<Object>();
        for (Goods g : all) {
            rows.add(Json.obj("gid", g.gid, "goodsName", g.name, "name", g.name));
        }
        return Reply.data(Json.obj("hotProductList", rows));
    }

    /** requestSearchGoodsOrMerchant: data {keyword, type, currentIndex, pageCount} -> {dataList}. */
    private Map<String, Object> searchGoodsOrSellers(Request r) throws ApiException {
        String keyword = str(r, "keyword");
        List<Goods> found = new ArrayList<Goods>();
        for (Goods g : goods.values()) {
            if (matches(g, keyword)) {
                found.add(g);
            }
        }
        List<Object> rows = new ArrayList<Object>();
        for (Goods g : page(found, num(r, "currentIndex", 1), num(r, "pageCount", 20))) {
            rows.add(goodsRow(r, g));
        }
        return Reply.data(Json.obj("dataList", rows));
    }

    // ---- goods detail, comments, collections ----

    private Goods goodsOf(Request r) throws ApiException {
        String gid = required(r, "gid", "缺少商品编号");
        Goods g = goods.get(gid);
        if (g == null) {
            throw new ApiException(Codes.FAILED, "商品不存在或已下架");
        }
        return g;
    }

    private Map<String, Object> commentRow(Comment c) {
        return Json.obj("user", c.user, "lv", "V1", "star", c.star, "date", c.date, "content", c.content, "tagList", "",
                "replyContent", "", "reCommentTime", c.reDate == null ? "" : c.reDate, "reCommentContent",
                c.reContent == null ? "" : c.reContent, "reReplyContent", "");
    }

    /** requestProductDetails: data {gid} -> SpecialtyInformationEntity. */
    private Map<String, Object> detail(Request r) throws ApiException {
        Goods g = goodsOf(r);
        Member m = memberOrNull(r);
        List<Object> items = new ArrayList<Object>();
        for (Item item : g.items) {
            items.add(Json.obj("itemId", item.itemId, "itemDesc", item.desc, "quantity", item.quantity, "count", 0));
        }
        List<Object> params = new ArrayList<Object>();
        for (String[] p : g.params) {
            params.add(Json.obj("tagName", p[0], "tagValue", p[1]));
        }
        List<Object> comments = new ArrayList<Object>();
        for (int i = g.comments.size() - 1; i >= 0 && comments.size() < 3; i--) {
            comments.add(commentRow(g.comments.get(i)));
        }
        Map<String, Object> d = Json.obj("gid", g.gid, "goodsName", g.name, "desc", g.name + "，产地" + g.origin, "icon",
                icon(r, g), "price", g.price, "specialPrice", g.specialPrice, "unit", g.unit, "productAddress", g.origin,
                "promise", "正品保证 七天退换", "remarks", "", "isCollection",
                m != null && m.collectedGoods.containsKey(g.gid) ? "1" : "0", "cardCount", cartCount(m),
                "commentCount", g.comments.size(), "sellMonthNum", g.sales, "deliveryCosts", g.deliveryCosts);
        d.put("goodsDetailUrlList", Collections.singletonList(icon(r, g)));
        // 图文详情: a picture, its size in its name as the app reads it
        d.put("content", Collections.singletonList(HomeActions.of(store).picture(r,
                "goods/" + g.gid + "_detail_640X480.png")));
        d.put("productItemList", items);
        d.put("sellerList", Collections.singletonList(Json.obj("proId", g.seller.proId, "sellerName", g.seller.name,
                "address", g.seller.address, "personMobile", g.seller.mobile, "uuid", g.seller.uuid)));
        d.put("sysTagList", Collections.singletonList(Json.obj("tagName", "包邮")));
        d.put("paraExpandList", params);
        d.put("commentList", comments);
        return Reply.data(d);
    }

    /** requestGoodsCommentList: data {gid, currentIndex, pageCount} -> {commentList}, newest first. */
    private Map<String, Object> goodsComments(Request r) throws ApiException {
        Goods g = goodsOf(r);
        List<Comment> all = new ArrayList<Comment>(g.comments);
        Collections.reverse(all);
        List<Object> rows = new ArrayList<Object>();
        for (Comment c : page(all, num(r, "currentIndex", 1), num(r, "pageCount", 20))) {
            rows.add(commentRow(c));
        }
        return Reply.data(Json.obj("commentList", rows, "commentCount", g.comments.size()));
    }

    private Map<String, Object> collect(Request r, boolean add) throws ApiException {
        Member m = memberOf(r);
        Goods g = goodsOf(r);
        if (add) {
            if (m.collectedGoods.containsKey(g.gid)) {
                throw new ApiException(Codes.FAILED, "已经收藏过了");
            }
            m.collectedGoods.put(g.gid, System.currentTimeMillis());
        } else if (m.collectedGoods.remove(g.gid) == null) {
            throw new ApiException(Codes.FAILED, "没有收藏该商品");
        }
        return Reply.ok();
    }

    private Map<String, Object> collectedGoods(Request r) throws ApiException {
        Member m = memberOf(r);
        List<String> gids = new ArrayList<String>(m.collectedGoods.keySet());
        Collections.reverse(gids);
        List<Object> rows = new ArrayList<Object>();
        for (String gid : page(gids, num(r, "currentIndex", 1), num(r, "pageCount", 20))) {
            Goods g = goods.get(gid);
            rows.add(Json.obj("gid", g.gid, "icon", icon(r, g), "desc", g.name, "price", String.valueOf(g.specialPrice),
                    "collectDate", time(m.collectedGoods.get(gid))));
        }
        return Reply.data(Json.obj("goodsList", rows));
    }

    private Map<String, Object> collectedSellers(Request r) throws ApiException {
        LeShopActions leShop = LeShopActions.of(store);
        List<Object> rows = new ArrayList<Object>();
        for (Map.Entry<String, Long> e : leShop.collectedShops(user(r).memberId).entrySet()) {
            LeShopActions.Shop s = leShop.shop(e.getKey());
            rows.add(Json.obj("merchantId", s.merchantId, "icon", "", "name", s.name, "address", s.address, "collectDate",
                    time(e.getValue())));
        }
        return Reply.data(Json.obj("sellerList", rows));
    }

    /**
     * batchCancleMyCollection: data {ids: [{id, type}]} with type 2 goods, 3 news, 4 sellers (a comma list
     * in "ids" with one "type" is taken too). Ids that are not collected are refused.
     */
    private Map<String, Object> cancelCollections(Request r) throws ApiException {
        Member m = memberOf(r);
        Object ids = data(r).get("ids");
        List<String[]> wanted = new ArrayList<String[]>();
        if (ids instanceof List) {
            for (Object o : listOf(ids)) {
                Map<String, Object> one = asMap(o);
                wanted.add(new String[] {String.valueOf(one.get("id")), String.valueOf(one.get("type"))});
            }
        } else if (ids != null) {
            for (String id : String.valueOf(ids).split(",")) {
                wanted.add(new String[] {id.trim(), String.valueOf(num(r, "type", 2))});
            }
        }
        if (wanted.isEmpty()) {
            throw new ApiException(Codes.FAILED, "请选择要取消的收藏");
        }
        LeShopActions leShop = LeShopActions.of(store);
        String memberId = user(r).memberId;
        for (String[] w : wanted) {
            Map<String, Long> target = "4".equals(w[1]) ? leShop.collectedShops(memberId) : m.collectedGoods;
            if ("3".equals(w[1]) || !target.containsKey(w[0])) {
                throw new ApiException(Codes.FAILED, "没有找到要取消的收藏");
            }
        }
        for (String[] w : wanted) {
            if ("4".equals(w[1])) {
                leShop.uncollect(memberId, w[0]);
            } else {
                m.collectedGoods.remove(w[0]);
            }
        }
        return Reply.ok();
    }

    // ---- cart ----

    private CartLine cartLine(Member m, String gid, String itemId) {
        for (CartLine line : m.cart) {
            if (line.gid.equals(gid) && line.itemId.equals(itemId)) {
                return line;
            }
        }
        return null;
    }

    private Item itemOf(String gid, String itemId) throws ApiException {
        Goods g = goods.get(gid);
        Item item = g == null ? null : g.item(itemId);
        if (item == null) {
            throw new ApiException(Codes.FAILED, "商品规格不存在");
        }
        return item;
    }

    /** AddGoodsCar: data [{gid, itemId, count, isCard}]; a count below one or above the stock is refused. */
    private Map<String, Object> addToCart(Request r) throws ApiException {
        Member m = memberOf(r);
        List<Object> lines = listOf(data(r).get("list"));
        if (lines.isEmpty()) {
            throw new ApiException(Codes.FAILED, "请选择要加入购物车的商品");
        }
        // everything is checked before anything is added
        for (Object o : lines) {
            Map<String, Object> line = asMap(o);
            Item item = itemOf(String.valueOf(line.get("gid")), String.valueOf(line.get("itemId")));
            int count = Request.intOf(line.get("count"), 0);
            if (count < 1) {
                throw new ApiException(Codes.FAILED, "购买数量不能小于1");
            }
            CartLine have = cartLine(m, String.valueOf(line.get("gid")), item.itemId);
            if (count + (have == null ? 0 : have.count) > item.quantity) {
                throw new ApiException(Codes.FAILED, "库存不足");
            }
        }
        for (Object o : lines) {
            Map<String, Object> line = asMap(o);
            String gid = String.valueOf(line.get("gid"));
            String itemId = String.valueOf(line.get("itemId"));
            CartLine have = cartLine(m, gid, itemId);
            if (have == null) {
                m.cart.add(new CartLine(gid, itemId, Request.intOf(line.get("count"), 0), System.currentTimeMillis()));
            } else {
                have.count += Request.intOf(line.get("count"), 0);
            }
        }
        return Reply.data(Json.obj("cardCount", cartCount(m)));
    }

    /** UpdateGoodsCount: data {gid, itemId, count}; a count below one is refused. */
    private Map<String, Object> updateCartCount(Request r) throws ApiException {
        Member m = memberOf(r);
        String gid = required(r, "gid", "缺少商品编号");
        String itemId = required(r, "itemId", "缺少商品规格");
        CartLine line = cartLine(m, gid, itemId);
        if (line == null) {
            throw new ApiException(Codes.FAILED, "购物车中没有该商品");
        }
        int count = num(r, "count", 0);
        if (count < 1) {
            throw new ApiException(Codes.FAILED, "购买数量不能小于1");
        }
        if (count > itemOf(gid, itemId).quantity) {
            throw new ApiException(Codes.FAILED, "库存不足");
        }
        line.count = count;
        return Reply.data(Json.obj("cardCount", cartCount(m)));
    }

    /** requestGoodsCardList -> SpecialCartEntity {count, total (yuan), sellersList [{providerId, sellerName, goodsList}]}. */
    private Map<String, Object> cart(Request r) throws ApiException {
        Member m = memberOf(r);
        Map<String, List<Object>> bySeller = new LinkedHashMap<String, List<Object>>();
        double total = 0;
        for (CartLine line : m.cart) {
            Goods g = goods.get(line.gid);
            Item item = g.item(line.itemId);
            List<Object> rows = bySeller.get(g.seller.proId);
            if (rows == null) {
                rows = new ArrayList<Object>();
                bySeller.put(g.seller.proId, rows);
            }
            rows.add(Json.obj("uuid", g.seller.uuid, "gid", g.gid, "itemId", item.itemId, "goodsName", g.name,
                    "goodsUnit", g.unit, "goodType", item.desc, "icon", icon(r, g), "desc", g.name, "itemDesc", item.desc,
                    "itemQuantity", String.valueOf(item.quantity), "providerId", g.seller.proId, "price", g.price,
                    "specialPrice", g.specialPrice, "num", line.count, "buy", false));
            total += g.specialPrice * line.count;
        }
        List<Object> sellerRows = new ArrayList<Object>();
        for (Map.Entry<String, List<Object>> e : bySeller.entrySet()) {
            Seller s = sellers.get(e.getKey());
            sellerRows.add(Json.obj("providerId", s.proId, "sellerName", s.name, "goodsList", e.getValue(),
                    "gidcount", e.getValue().size()));
        }
        return Reply.data(Json.obj("count", cartCount(m), "total", Math.round(total * 100) / 100.0, "sellersList",
                sellerRows));
    }

    /** requestCleanUpGoodsCart: data {goods: [{gid, itemId}]} removes those lines. */
    private Map<String, Object> removeFromCart(Request r) throws ApiException {
        Member m = memberOf(r);
        List<Object> lines = listOf(data(r).get("goods"));
        if (lines.isEmpty()) {
            throw new ApiException(Codes.FAILED, "请选择要删除的商品");
        }
        for (Object o : lines) {
            Map<String, Object> line = asMap(o);
            CartLine have = cartLine(m, String.valueOf(line.get("gid")), String.valueOf(line.get("itemId")));
            if (have != null) {
                m.cart.remove(have);
            }
        }
        return Reply.data(Json.obj("cardCount", cartCount(m)));
    }

    // ---- freight, orders, payment ----

    /**
     * getFreightByRegion: data {regionId (county code), goodsGroup: JSON text [{merchantId, productId, count}]}
     * -> {deliverFeeGroup: [{merchantId, deliverFee (thousandths of a yuan)}]}: each seller charges the
     * highest delivery cost of its goods once, free from 99 yuan of goods.
     */
    private Map<String, Object> freight(Request r) throws ApiException {
        user(r);
        String region = str(r, "regionId");
        if (region == null || region.length() == 0 || "null".equals(region) || "-1".equals(region)) {
            throw new ApiException(Codes.FAILED, "请选择收货地址");
        }
        Object group = data(r).get("goodsGroup");
        List<Object> lines = listOf(group instanceof String ? Json.parse((String) group) : group);
        Map<String, double[]> perSeller = new LinkedHashMap<String, double[]>();
        for (Object o : lines) {
            Map<String, Object> line = asMap(o);
            Goods g = goods.get(String.valueOf(line.get("productId")));
            if (g == null) {
                throw new ApiException(Codes.FAILED, "商品不存在或已下架");
            }
            double[] fee = perSeller.get(g.seller.proId);
            if (fee == null) {
                fee = new double[2];
                perSeller.put(g.seller.proId, fee);
            }
            fee[0] = Math.max(fee[0], g.deliveryCosts);
            fee[1] += g.specialPrice * Request.intOf(line.get("count"), 0);
        }
        List<Object> rows = new ArrayList<Object>();
        for (Map.Entry<String, double[]> e : perSeller.entrySet()) {
            double fee = e.getValue()[1] >= 99 ? 0 : e.getValue()[0];
            rows.add(Json.obj("merchantId", e.getKey(), "deliverFee", milli(fee)));
        }
        return Reply.data(Json.obj("deliverFeeGroup", rows));
    }

    private Address addressOf(Member m, String addressId) {
        for (Address a : m.addresses) {
            if (a.addressId.equals(addressId)) {
                return a;
            }
        }
        return null;
    }

    /**
     * requestGoodCreateOrder: data {cardList: JSON text [{gid, itemId, count, isCard, content, addressId}],
     * vouchersFlowIds "providerId=vouchersFlowId,..."} -> OrderEntity_test {orderId, provider: [{providerId,
     * dispatchId, deliverFee, status}]}. One order per seller, unpaid (1), its voucher taken off its goods and
     * used. No address, an unknown address, a count below one or short stock is refused; lines bought from
     * the cart (isCard 1) leave the cart.
     */
    private Map<String, Object> createOrder(Request r) throws ApiException {
        Store.User user = user(r);
        Member m = member(user.memberId);
        Object raw = data(r).get("cardList");
        List<Object> lines = listOf(raw instanceof String ? Json.parse((String) raw) : raw);
        if (lines.isEmpty()) {
            throw new ApiException(Codes.FAILED, "请选择要购买的商品");
        }
        Address address = null;
        for (Object o : lines) {
            Map<String, Object> line = asMap(o);
            Object addressId = line.get("addressId");
            if (addressId == null || String.valueOf(addressId).length() == 0) {
                throw new ApiException(Codes.FAILED, "请选择收货地址");
            }
            address = addressOf(m, String.valueOf(addressId));
            if (address == null) {
                throw new ApiException(Codes.FAILED, "收货地址不存在，请重新选择");
            }
            Item item = itemOf(String.valueOf(line.get("gid")), String.valueOf(line.get("itemId")));
            int count = Request.intOf(line.get("count"), 0);
            if (count < 1) {
                throw new ApiException(Codes.FAILED, "购买数量不能小于1");
            }
            if (count > item.quantity) {
                throw new ApiException(Codes.FAILED, "库存不足");
            }
        }
        Map<String, CardPackActions.Voucher> vouchers = new LinkedHashMap<String, CardPackActions.Voucher>();
        for (String pair : String.valueOf(str(r, "vouchersFlowIds")).split(",")) {
            String[] parts = pair.split("=");
            if (parts.length == 2) {
                vouchers.put(parts[0], CardPackActions.of(store).voucherFor(user.memberId, parts[1]));
            }
        }
        Map<String, Order> bySeller = new LinkedHashMap<String, Order>();
        long now = System.currentTimeMillis();
        for (Object o : lines) {
            Map<String, Object> line = asMap(o);
            Goods g = goods.get(String.valueOf(line.get("gid")));
            Item item = g.item(String.valueOf(line.get("itemId")));
            int count = Request.intOf(line.get("count"), 0);
            Order order = bySeller.get(g.seller.proId);
            if (order == null) {
                Object content = line.get("content");
                order = new Order(newId("o"), user.memberId, g.seller, copy(address),
                        content == null || "无".equals(content) ? "" : String.valueOf(content), 0, now);
                bySeller.put(g.seller.proId, order);
            }
            order.lines.add(new OrderLine(newId("i"), g, item, count));
            item.quantity -= count;
            if ("1".equals(String.valueOf(line.get("isCard")))) {
                CartLine inCart = cartLine(m, g.gid, item.itemId);
                if (inCart != null) {
                    m.cart.remove(inCart);
                }
            }
        }
        List<Object> providers = new ArrayList<Object>();
        String firstId = null;
        for (Order order : bySeller.values()) {
            double fee = 0;
            for (OrderLine line : order.lines) {
                fee = Math.max(fee, line.goods.deliveryCosts);
            }
            // the same rule as getFreightByRegion
            order.deliverFee = order.goodsTotal() >= 99 ? 0 : fee;
            order.voucher = vouchers.get(order.seller.proId);
            CardPackActions.Voucher.use(order.voucher);
            m.orders.add(order);
            firstId = firstId == null ? order.orderId : firstId;
            providers.add(Json.obj("providerId", order.seller.proId, "dispatchId", order.orderId, "deliverFee",
                    order.deliverFee, "status", 1));
        }
        return Reply.data(Json.obj("orderId", firstId, "provider", providers));
    }

    private static Address copy(Address a) {
        Address c = new Address(a.addressId);
        c.persName = a.persName;
        c.persMobile = a.persMobile;
        c.province = a.province;
        c.city = a.city;
        c.county = a.county;
        c.postcode = a.postcode;
        c.address = a.address;
        c.location = a.location;
        return c;
    }

    private Order ownOrder(Member m, String orderId) throws ApiException {
        for (Order o : m.orders) {
            if (o.orderId.equals(orderId)) {
                return o;
            }
        }
        throw new ApiException(Codes.FAILED, "订单不存在");
    }

    /**
     * payGoodsOrder: data {dispatchIds, isEnableSyspay, payPassword, outerpayType (2 Alipay, 5 WeChat,
     * 6 UnionPay, 0 none)}. With an outside payment it hands out a payment number and the orders
     * become "paying" (7); the payment stand-ins then answer unpaid and outerpayConfirm finds nothing
     * paid. Without one, the member's balance pays (isEnableSyspay 1) as LeShop's and the card pack's
     * payments do: the trade password or the small-amount setting, and a balance that covers the total.
     */
    private Map<String, Object> pay(Request r) throws ApiException {
        Member m = memberOf(r);
        String ids = required(r, "dispatchIds", "请选择要支付的订单");
        List<Order> orders = new ArrayList<Order>();
        double total = 0;
        for (String id : ids.split(",")) {
            Order o = ownOrder(m, id.trim());
            if (!"1".equals(o.status) && !"7".equals(o.status)) {
                throw new ApiException(Codes.FAILED, "订单不是待付款状态");
            }
            orders.add(o);
            total += o.due();
        }
        int outer = num(r, "outerpayType", 0);
        if (outer != 2 && outer != 5 && outer != 6) {
            Store.User user = user(r);
            if (num(r, "isEnableSyspay", 0) != 1 || LeShopActions.balance(user) < total) {
                throw new ApiException(Codes.FAILED, "微乐账户余额不足");
            }
            LeShopActions.checkPayPassword(user, str(r, "payPassword"), total);
            LeShopActions.setBalance(user, LeShopActions.balance(user) - total);
            for (Order o : orders) {
                o.paidFromBalance = true;
                markPaid(o.orderId);
            }
            return Reply.data(Json.obj("result", "0"));
        }
        String payId = "P" + newId("p");
        for (Order o : orders) {
            o.status = "7";
            o.payId = payId;
        }
        Map<String, Object> reply = Json.obj("result", "0", "payId", payId, "price",
                String.valueOf(Math.round(total * 100) / 100.0));
        if (outer == 6) {
            reply.put("unionPayTn", "");
        }
        return Reply.data(reply);
    }

    /** outerpayConfirm: data {payId}: the payment stand-ins never take money, so nothing is paid. */
    private Map<String, Object> payConfirm(Request r) throws ApiException {
        Member m = memberOf(r);
        String payId = str(r, "payId");
        for (Order o : m.orders) {
            if (payId != null && payId.equals(o.payId)) {
                throw new ApiException(Codes.FAILED, "订单未支付");
            }
        }
        throw new ApiException(Codes.FAILED, "支付记录不存在");
    }

    // ---- addresses ----

    private Map<String, Object> addressRow(Address a) {
        return Json.obj("addressId", a.addressId, "persName", a.persName, "persMobile", a.persMobile, "province",
                a.province, "city", a.city, "county", a.county, "postcode", a.postcode, "address", a.address,
                "isDefault", a.isDefault, "location", a.location);
    }

    /** requestQueryDeliveryAddress -> {addressList}; with no address at all "data" is empty, as the app expects. */
    private Map<String, Object> addresses(Request r) throws ApiException {
        Member m = memberOf(r);
        if (m.addresses.isEmpty()) {
            return Json.obj("resultCode", Codes.OK, "msg", "", "encryptCode", 0, "data", "");
        }
        List<Object> rows = new ArrayList<Object>();
        for (Address a : m.addresses) {
            rows.add(addressRow(a));
        }
        return Reply.data(Json.obj("addressList", rows));
    }

    /**
     * addDeliveryAddress / updateDeliveryAddress: data {addressId (update), persName, persMobile, province,
     * city, county, postcode, address, isDefault, location}. Name, an 11-digit mobile, a province and the
     * street are needed. The first address is the default; a new default clears the old one.
     */
    private Map<String, Object> saveAddress(Request r, boolean add) throws ApiException {
        Member m = memberOf(r);
        Address a;
        if (add) {
            a = new Address(newId("a"));
        } else {
            a = addressOf(m, required(r, "addressId", "缺少地址编号"));
            if (a == null) {
                throw new ApiException(Codes.FAILED, "地址不存在");
            }
        }
        String name = required(r, "persName", "请填写收货人姓名");
        String mobile = required(r, "persMobile", "请填写收货人手机号");
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiException(Codes.FAILED, "手机号格式不正确");
        }
        String province = required(r, "province", "请选择所在地区");
        String street = required(r, "address", "请填写详细地址");
        a.persName = name;
        a.persMobile = mobile;
        a.province = province;
        a.city = str(r, "city");
        a.county = str(r, "county");
        a.postcode = str(r, "postcode");
        a.address = street;
        String location = str(r, "location");
        if (location != null && location.length() > 0) {
            a.location = location;
        }
        boolean makeDefault = num(r, "isDefault", 0) == 1 || m.addresses.isEmpty()
                || (m.addresses.size() == 1 && !add);
        if (add) {
            m.addresses.add(a);
        }
        if (makeDefault) {
            for (Address other : m.addresses) {
                other.isDefault = 0;
            }
            a.isDefault = 1;
        }
        return Reply.data(Json.obj("addressId", a.addressId));
    }

    private Map<String, Object> deleteAddress(Request r) throws ApiException {
        Member m = memberOf(r);
        Address a = addressOf(m, required(r, "addressId", "缺少地址编号"));
        if (a == null) {
            throw new ApiException(Codes.FAILED, "地址不存在");
        }
        m.addresses.remove(a);
        if (a.isDefault == 1 && !m.addresses.isEmpty()) {
            m.addresses.get(0).isDefault = 1;
        }
        return Reply.ok();
    }

    // ---- orders by state ----

    private Map<String, Object> orderCount(Request r) throws ApiException {
        Member m = memberOf(r);
        int[] counts = new int[6];
        for (Order o : m.orders) {
            String s = o.status;
            if ("1".equals(s)) {
                counts[0]++;
            } else if ("7".equals(s)) {
                counts[1]++;
            } else if ("2".equals(s) || "8".equals(s)) {
                counts[2]++;
            } else if ("4".equals(s)) {
                counts[3]++;
            } else if ("6".equals(s)) {
                counts[4]++;
            } else if ("9".equals(s)) {
                counts[5]++;
            }
        }
        return Reply.data(Json.obj("createOrderStatus", counts[0], "payedingOrderStatus", counts[1],
                "payedOrderStatus", counts[2], "sendOrderStatus", counts[3], "commentOrderStatus", counts[4],
                "drawbackStatus", counts[5]));
    }

    private Map<String, Object> orderRow(Request r, Order o) {
        List<Object> goodsRows = new ArrayList<Object>();
        for (OrderLine line : o.lines) {
            // what a finished refund (8) paid back, to the balance (sys) or outside (out), in yuan
            double refunded = line.refundFlow == 8 ? line.refundAmount : 0;
            goodsRows.add(Json.obj("gid", line.goods.gid, "orderItemId", line.orderItemId, "productItemId",
                    line.item.itemId, "providerId", o.seller.proId, "icon", icon(r, line.goods), "desc", line.goods.name,
                    "itemdesc", line.item.desc, "unit", line.goods.unit, "price", line.goods.specialPrice, "num",
                    String.valueOf(line.num), "totlePrice", line.total(), "isComment", line.commented ? "1" : "0",
                    "refundStatus", line.refundFlow == 0 ? 0 : 1, "refundFlow", line.refundFlow, "refundAmount",
                    line.refundFlow == 0 ? line.total() : line.refundAmount, "outRefundAmount",
                    String.valueOf(o.paidFromBalance ? 0 : refunded), "sysRefundAmount",
                    String.valueOf(o.paidFromBalance ? refunded : 0), "sellerMessage", "", "address",
                    o.seller.address, "name", o.seller.name, "phone", o.seller.mobile));
        }
        Map<String, Object> row = Json.obj("orderId", o.orderId, "type", 0, "status", o.status, "sellerName",
                o.seller.name, "proId", o.seller.proId, "goodsList", goodsRows, "orderTotlePrice",
                o.goodsTotal(), "orderTotleNum", o.count(), "deliverFee", String.valueOf(o.deliverFee),
                "payedAmount", o.paid() ? milli(o.due()) : "0", "message", o.message, "isVouchers", o.voucher != null,
                "vouchersFlowId", o.voucher == null ? "" : o.voucher.flowId, "uuid", o.seller.uuid, "persName",
                o.address.persName, "persMobile", o.address.persMobile, "province", o.address.province, "city",
                o.address.city, "county", o.address.county, "deliverAddress", o.address.address, "createTime",
                time(o.createTime), "operateTime", time(o.operateTime));
        if (o.deliverOrder != null) {
            row.put("companyName", o.companyName);
            row.put("deliverOrder", o.deliverOrder);
            row.put("url", server.getBaseUrl() + "/WeiLe/logistics/" + o.orderId);
        }
        return row;
    }

    /** requestGoodsOrderList: data {status: "-2" for all or a comma list, currentIndex, pageCount} -> {orderList}, newest first. */
    private Map<String, Object> orderList(Request r) throws ApiException {
        Member m = memberOf(r);
        String status = str(r, "status");
        List<String> wanted = new ArrayList<String>();
        if (status != null && !"-2".equals(status) && status.length() > 0) {
            for (String s : status.split(",")) {
                wanted.add(s.trim());
            }
        }
        List<Order> found = new ArrayList<Order>();
        for (int i = m.orders.size() - 1; i >= 0; i--) {
            Order o = m.orders.get(i);
            if (wanted.isEmpty() || wanted.contains(o.status)) {
                found.add(o);
            }
        }
        List<Object> rows = new ArrayList<Object>();
        for (Order o : page(found, num(r, "currentIndex", 1), num(r, "pageCount", 20))) {
            rows.add(orderRow(r, o));
        }
        return Reply.data(Json.obj("orderList", rows));
    }

    /**
     * requestRemoveOrder: data {dispatchId}. An unpaid order is cancelled (its goods go back to stock, its
     * voucher to the member), a finished one (6) is deleted; a paid order waiting for shipping or
     * delivery is refused.
     */
    private Map<String, Object> removeOrder(Request r) throws ApiException {
        Member m = memberOf(r);
        Order o = ownOrder(m, required(r, "dispatchId", "缺少订单编号"));
        if ("1".equals(o.status) || "7".equals(o.status)) {
            for (OrderLine line : o.lines) {
                line.item.quantity += line.num;
            }
            CardPackActions.Voucher.giveBack(o.voucher);
        } else if (!"6".equals(o.status)) {
            throw new ApiException(Codes.FAILED, "订单已付款，不能取消，请申请退款");
        }
        m.orders.remove(o);
        return Reply.ok();
    }

    /** checkOrder: data {dispatchId}; a shipped order (4) is received and waits for a comment (6). */
    private Map<String, Object> confirmReceipt(Request r) throws ApiException {
        Member m = memberOf(r);
        String id = str(r, "dispatchId");
        if (id == null || id.length() == 0) {
            id = required(r, "messageId", "缺少订单编号");
        }
        Order o = ownOrder(m, id);
        if (!"4".equals(o.status)) {
            throw new ApiException(Codes.FAILED, "订单还未发货，不能确认收货");
        }
        o.status = "6";
        o.operateTime = System.currentTimeMillis();
        for (OrderLine line : o.lines) {
            line.goods.sales += line.num;
        }
        return Reply.ok();
    }

    private Map<String, Object> remindSeller(Request r) throws ApiException {
        Member m = memberOf(r);
        Order o = ownOrder(m, required(r, "dispatchId", "缺少订单编号"));
        if (!"2".equals(o.status) && !"8".equals(o.status)) {
            throw new ApiException(Codes.FAILED, "只有待发货的订单可以提醒发货");
        }
        return Reply.data(Json.obj("success", "true"));
    }

    // ---- refunds and returns ----

    private Order orderWithLine(String orderItemId) {
        for (Member mm : members.values()) {
            for (Order o : mm.orders) {
                if (lineOf(o, orderItemId) != null) {
                    return o;
                }
            }
        }
        return null;
    }

    private Order orderOfLine(Member m, String orderItemId) throws ApiException {
        for (Order o : m.orders) {
            if (lineOf(o, orderItemId) != null) {
                return o;
            }
        }
        throw new ApiException(Codes.FAILED, "订单商品不存在");
    }

    private static OrderLine lineOf(Order o, String orderItemId) {
        for (OrderLine line : o.lines) {
            if (line.orderItemId.equals(orderItemId)) {
                return line;
            }
        }
        return null;
    }

    /**
     * requestRefundApply: data {orderItemId, amount (yuan), message, serviceType, pictureUrl, remark,
     * isRefundFee}. Only a paid order can be refunded, once per goods line, up to what was paid for it;
     * the order moves to the refund list (9).
     */
    private Map<String, Object> refundApply(Request r) throws ApiException {
        Member m = memberOf(r);
        String itemId = required(r, "orderItemId", "缺少订单商品编号");
        Order o = orderOfLine(m, itemId);
        OrderLine line = lineOf(o, itemId);
        if (!o.paid()) {
            throw new ApiException(Codes.FAILED, "订单未付款，不能申请退款");
        }
        if (line.refundFlow != 0) {
            throw new ApiException(Codes.FAILED, "已经申请过退款");
        }
        double amount;
        try {
            amount = Double.parseDouble(required(r, "amount", "请填写退款金额"));
        } catch (NumberFormatException e) {
            throw new ApiException(Codes.FAILED, "退款金额格式不正确");
        }
        if (amount <= 0 || amount > Math.min(line.total() + o.deliverFee, o.due()) + 0.001) {
            throw new ApiException(Codes.FAILED, "退款金额超出可退金额");
        }
        line.refundFlow = 1;
        line.refundAmount = amount;
        line.refundMessage = str(r, "message");
        if (!"9".equals(o.status)) {
            o.statusBeforeRefund = o.status;
            o.status = "9";
        }
        o.operateTime = System.currentTimeMillis();
        return Reply.ok();
    }

    private Map<String, Object> refundCancel(Request r) throws ApiException {
        Member m = memberOf(r);
        String itemId = required(r, "orderItemId", "缺少订单商品编号");
        Order o = orderOfLine(m, itemId);
        OrderLine line = lineOf(o, itemId);
        if (line.refundFlow == 0 || line.refundFlow == 8) {
            throw new ApiException(Codes.FAILED, "没有可取消的退款申请");
        }
        line.refundFlow = 0;
        line.refundAmount = 0;
        boolean anyOpen = false;
        for (OrderLine l : o.lines) {
            anyOpen |= l.refundFlow != 0;
        }
        if (!anyOpen && "9".equals(o.status) && o.statusBeforeRefund != null) {
            o.status = o.statusBeforeRefund;
        }
        return Reply.ok();
    }

    /** requestReturnGoodsInfo: data {orderItemId, emsCode, logisticsCompny, remark, pictureUrl}; needs an agreed return (4). */
    private Map<String, Object> returnGoodsInfo(Request r) throws ApiException {
        Member m = memberOf(r);
        String itemId = required(r, "orderItemId", "缺少订单商品编号");
        OrderLine line = lineOf(orderOfLine(m, itemId), itemId);
        if (line.refundFlow != 4) {
            throw new ApiException(Codes.FAILED, "卖家还未同意退货");
        }
        line.returnEmsCode = required(r, "emsCode", "请填写快递单号");
        line.returnCompany = required(r, "logisticsCompny", "请选择快递公司");
        line.refundFlow = 5;
        return Reply.ok();
    }

    private Map<String, Object> weileHelp(Request r) throws ApiException {
        Member m = memberOf(r);
        String itemId = required(r, "orderItemId", "缺少订单商品编号");
        OrderLine line = lineOf(orderOfLine(m, itemId), itemId);
        if (line.refundFlow != 2 && line.refundFlow != 6) {
            throw new ApiException(Codes.FAILED, "只有被拒绝的退款可以申请微乐介入");
        }
        line.helpMessage = required(r, "message", "请输入您遇到的问题");
        line.refundFlow = 7;
        return Reply.ok();
    }

    // ---- comments ----

    /**
     * addCommentGoods: data {orderItemId, star 1..3, content}. Only received goods (6) can be commented,
     * once; an empty comment is refused. The order stays completed (6), its lines saying isComment.
     */
    private Map<String, Object> addComment(Request r) throws ApiException {
        Store.User user = user(r);
        Member m = member(user.memberId);
        String itemId = required(r, "orderItemId", "缺少订单商品编号");
        Order o = orderOfLine(m, itemId);
        OrderLine line = lineOf(o, itemId);
        if (!"6".equals(o.status)) {
            throw new ApiException(Codes.FAILED, "确认收货后才能评价");
        }
        if (line.commented) {
            throw new ApiException(Codes.FAILED, "已经评价过了");
        }
        String content = str(r, "content");
        if (content == null || content.length() == 0) {
            throw new ApiException(Codes.FAILED, "评价内容不能为空");
        }
        int star = num(r, "star", 3);
        if (star < 1 || star > 3) {
            throw new ApiException(Codes.FAILED, "请选择评价等级");
        }
        line.commented = true;
        line.goods.comments.add(new Comment(newId("c"), user.memberId, user.phone, line.goods.gid, itemId, star,
                content, time(System.currentTimeMillis())));
        return Reply.ok();
    }

    private Comment commentOfLine(String orderItemId) {
        for (Goods g : goods.values()) {
            for (Comment c : g.comments) {
                if (orderItemId.equals(c.orderItemId)) {
                    return c;
                }
            }
        }
        return null;
    }

    /** addtoCommentGoods: data {orderItemId, content}: one addition to the member's comment. */
    private Map<String, Object> addToComment(Request r) throws ApiException {
        Store.User user = user(r);
        String itemId = required(r, "orderItemId", "缺少订单商品编号");
        Comment c = commentOfLine(itemId);
        if (c == null || !c.memberId.equals(user.memberId)) {
            throw new ApiException(Codes.FAILED, "请先评价再追加评价");
        }
        if (c.reContent != null) {
            throw new ApiException(Codes.FAILED, "已经追加过评价了");
        }
        String content = str(r, "content");
        if (content == null || content.length() == 0) {
            throw new ApiException(Codes.FAILED, "评价内容不能为空");
        }
        c.reContent = content;
        c.reDate = time(System.currentTimeMillis());
        return Reply.ok();
    }

    /** getUserGoodsComment: data {orderItemId} -> the member's comment on that line. */
    private Map<String, Object> lineComment(Request r) throws ApiException {
        user(r);
        Comment c = commentOfLine(required(r, "orderItemId", "缺少订单商品编号"));
        if (c == null) {
            throw new ApiException(Codes.FAILED, "还没有评价");
        }
        return Reply.data(commentRow(c));
    }

    /** requestMyCommentgoodsList: data {currentIndex, pageCount} -> {goodsList: [{gid, goodsName, star, content, date, ...}]}, newest first. */
    private Map<String, Object> myComments(Request r) throws ApiException {
        Store.User user = user(r);
        List<Comment> mine = new ArrayList<Comment>();
        for (Goods g : goods.values()) {
            for (Comment c : g.comments) {
                if (c.memberId.equals(user.memberId)) {
                    mine.add(c);
                }
            }
        }
        Collections.reverse(mine);
        List<Object> rows = new ArrayList<Object>();
        for (Comment c : page(mine, num(r, "currentIndex", 1), num(r, "pageCount", 20))) {
            Goods g = goods.get(c.gid);
            Map<String, Object> row = commentRow(c);
            row.put("gid", g.gid);
            row.put("goodsName", g.name);
            row.put("icon", icon(r, g));
            row.put("commentId", c.commentId);
            row.put("type", "1");
            rows.add(row);
        }
        return Reply.data(Json.obj("goodsList", rows));
    }

    // ---- JSON helpers ----

    @SuppressWarnings("unchecked")
    private static List<Object> listOf(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<Object>();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) throws ApiException {
        if (!(value instanceof Map)) {
            throw new ApiException(Codes.FAILED, "请求数据格式错误");
        }
        return (Map<String, Object>) value;
    }
}
