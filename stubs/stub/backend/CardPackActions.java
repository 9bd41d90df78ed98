/* Stand-in for the app's backend (WeiLeService): the card pack (卡包) area. Merchants offer coupons
 * (优惠券, free to take), cash coupons (代金券, bought) and member cards (会员卡, free or bought, with
 * a balance, recharge combos, levels, points and prizes). A member's cards and tickets have a
 * validity: an expired one lists under the unusable ("usable" 0) list, never under the usable one.
 * Card orders (buy a cash coupon or member card, recharge a member card) are paid from the member's
 * balance (LeShopActions' balance, trade password "payPassword" in the profile, or none within the
 * member's small-amount setting) or by an
 * outside payment; the outside payments never confirm here, so such an order stays unpaid and
 * payMerchantCardOrderSuccess is refused. Refunds never exceed what was paid and is not yet
 * refunded. Borrowing: a member asks a card's holder to lend (or give) it; a request to oneself is
 * refused; the holder accepts or refuses; an accepted loan shows in the borrower's card pack until
 * the holder takes the card back. Complaints about completed card orders can be filed and
 * cancelled. The member's vouchers (抵用券) are listed (for a payment: the usable ones of its kind),
 * shown one by one (an order's, also used), taken off the order that names one (card, specialty and
 * LeShop orders) and then used, given back when that order is cancelled, and used or expired ones
 * deleted. The shops' offers are what the
 * LeShop area lists; a member card carries the activity its shop takes part in, and each offer its
 * picture details (图文详情), served as placeholder pictures. Amounts are
 * in 厘 (1/1000 yuan) as the app sends and reads them. A member holds only what they bought, took or
 * were given (giveCard, voucher: what an operator seeds; giveCard also for a shop game's prize). */
package stub.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CardPackActions extends Area {

    /** Kinds of card, as the card pack list's "type": 1 coupon, 2 cash coupon, 3 member card. */
    public static final int COUPON = 1;
    public static final int CASH = 2;
    public static final int MCARD = 3;

    /** Held card states: 1 usable, 3 used, 4 expired, 5 refunded / cancelled. */
    public static final int USABLE = 1;
    public static final int USED = 3;
    public static final int EXPIRED = 4;
    public static final int CLOSED = 5;

    /** Order states: 1 unpaid, 2 cancelled, 3 waiting for an outside payment, 5 completed. */
    public static final int ORDER_UNPAID = 1;
    public static final int ORDER_CANCELLED = 2;
    public static final int ORDER_PAYING = 3;
    public static final int ORDER_DONE = 5;

    private static final long DAY = 24L * 3600 * 1000;

    // ---- model ----

    public static class Merchant {
        public final String merchantId;
        public String name;
        public String merchantType = "1";
        public String address = "";
        public String phone = "";
        public double lat;
        public double lng;

        Merchant(String merchantId, String name) {
            this.merchantId = merchantId;
            this.name = name;
        }
    }

    public static class Combo {
        public final String comboId;
        public final String name;
        /** Price paid, 厘. */
        public final long price;
        /** Amount put on the card, 厘. */
        public final long rechargeAmount;

        Combo(String comboId, String name, long price, long rechargeAmount) {
            this.comboId = comboId;
            this.name = name;
            this.price = price;
            this.rechargeAmount = rechargeAmount;
        }
    }

    public static class Level {
        public final int level;
        public final String name;
        /** Total consumption (厘) from which the level applies. */
        public final long from;
        public final String desc;

        Level(int level, String name, long from, String desc) {
            this.level = level;
            this.name = name;
            this.from = from;
            this.desc = desc;
        }
    }

    public static class Prize {
        public final String productId;
        public final String name;
        public final String info;
        public final int cost;
        public int stock;

        Prize(String productId, String name, String info, int cost, int stock) {
            this.productId = productId;
            this.name = name;
            this.info = info;
            this.cost = cost;
            this.stock = stock;
        }
    }

    /** What a merchant offers: a coupon, a cash coupon or a member card. */
    public static class CardDef {
        public final String id;
        public final int kind;
        public final Merchant merchant;
        public String name;
        public String description = "";
        public String rule = "";
        /** Face value (cash coupon, coupon) or opening balance (member card), 厘. */
        public long cardValue;
        /** Price, 厘; 0 for a free one. */
        public long price;
        public long validFrom;
        public long validTo;
        public int stock = 100;
        public final List<Combo> combos = new ArrayList<Combo>();
        public final List<Level> levels = new ArrayList<Level>();
        public final List<Prize> prizes = new ArrayList<Prize>();
        /** 图文详情: the pictures the operator put up, each named with its size ("_640X480."). */
        public final List<String> pictures = new ArrayList<String>();

        CardDef(String id, int kind, Merchant merchant, String name) {
            this.id = id;
            this.kind = kind;
            this.merchant = merchant;
            this.name = name;
        }

        public boolean free() {
            return price <= 0;
        }
    }

    /** A card or ticket a member holds. */
    public static class Held {
        public final String id;
        public final CardDef def;
        public String ownerId;
        public final String no;
        public int state = USABLE;
        public long expireAt;
        public final long createdAt;
        /** Member card balance, 厘. */
        public long amount;
        public int integral;
        public long useAmount;
        public int useTimes;
        /** Paid in cash (outside) and from the balance, and refunded so far, 厘. */
        public long paidCash;
        public long paidLebi;
        public long refunded;
        public int reviewState;
        public String useTime = "";
        public String useMerchantName = "";
        public boolean deleted;
        /** The member the card is lent to, or null. */
        public String lentTo;
        /** When the loan ends by itself, 0 for a loan until taken back. */
        public long lentUntil;
        /** What the borrower may still spend from the balance (厘), -1 for no limit. */
        public long lentLimit = -1;
        public final List<Map<String, Object>> uses = new ArrayList<Map<String, Object>>();
        public final List<Map<String, Object>> flows = new ArrayList<Map<String, Object>>();

        Held(String id, CardDef def, String ownerId, String no, long createdAt) {
            this.id = id;
            this.def = def;
            this.ownerId = ownerId;
            this.no = no;
            this.createdAt = createdAt;
        }

        /** The state as of now: a usable card past its validity is expired. */
        public int stateNow() {
            if (state == USABLE && expireAt > 0 && System.currentTimeMillis() > expireAt) {
                return EXPIRED;
            }
            return state;
        }

        public boolean usable() {
            return !deleted && stateNow() == USABLE;
        }

        public long paid() {
            return paidCash + paidLebi;
        }
    }

    public static class Order {
        public final String orderId;
        public final String memberId;
        /** 1 cash coupon, 2 and 4 member card, 5 recharge. */
        public final int source;
        public final CardDef def;
        public final Combo combo;
        /** The recharged card (source 5). */
        public Held card;
        public final int quantity;
        /** Unit price, 厘. */
        public final long price;
        public int state = ORDER_UNPAID;
        public final String createTime;
        public String finishTime = "";
        public int isEnableSyspay;
        public long sysPrice;
        public String outerpayId = "";
        public String outerpayType = "";
        public String complaintId = "";
        /** 0 none, 2 a complaint being handled, 3 handled, 4 cancelled (no new one then). */
        public int complaintState;
        public final List<Held> issued = new ArrayList<Held>();
        /** The member's voucher taken off the order (vouchersFlowIds), or null. */
        public Voucher voucher;

        Order(String orderId, String memberId, int source, CardDef def, Combo combo, int quantity, long price,
                String createTime) {
            this.orderId = orderId;
            this.memberId = memberId;
            this.source = source;
            this.def = def;
            this.combo = combo;
            this.quantity = quantity;
            this.price = price;
            this.createTime = createTime;
        }

        public long total() {
            return price * quantity;
        }

        /** What the member pays, 厘: the total less the voucher. */
        public long due() {
            return Math.round(Voucher.due(voucher, total() / 1000.0) * 1000);
        }
    }

    public static class Refund {
        public final String refundId;
        public final String memberId;
        public final Held card;
        public final long amount;
        public final String reason;
        public final String createTime;
        /** 1 accepted, being refunded. */
        public int refundState = 1;

        Refund(String refundId, String memberId, Held card, long amount, String reason, String createTime) {
            this.refundId = refundId;
            this.memberId = memberId;
            this.card = card;
            this.amount = amount;
            this.reason = reason;
            this.createTime = createTime;
        }
    }

    /** A request to borrow (requestType 1) or be given (2) a card. */
    public static class Lend {
        public final String lendId;
        public final Held card;
        public final String requesterId;
        public final String msg;
        public final int requestType;
        public final String requestTime;
        /** 0 waiting, 1 accepted, 2 refused. */
        public int state;
        public int days;

        Lend(String lendId, Held card, String requesterId, String msg, int requestType, String requestTime) {
            this.lendId = lendId;
            this.card = card;
            this.requesterId = requesterId;
            this.msg = msg;
            this.requestType = requestType;
            this.requestTime = requestTime;
        }
    }

    public static class Complaint {
        public final String complaintId;
        public final String memberId;
        public final int type;
        public final String source;
        public final String contact;
        public final String content;
        public final String imageUrl;
        public final String createTime;
        /** 1 being handled, 3 finished. */
        public int state = 1;
        public int isCancel;
        public String cancelTime = "";
        public String dealTime;
        public String dealReply = "";
        public String finishTime = "";

        Complaint(String complaintId, String memberId, int type, String source, String contact, String content,
                String imageUrl, String createTime) {
            this.complaintId = complaintId;
            this.memberId = memberId;
            this.type = type;
            this.source = source;
            this.contact = contact;
            this.content = content;
            this.imageUrl = imageUrl;
            this.createTime = createTime;
            this.dealTime = createTime;
        }
    }

    /** A member's voucher (抵用券): money off a payment, within its scope and validity. */
    public static class Voucher {
        public final String flowId;
        public final String ownerId;
        public final String name;
        /** 厘. */
        public final long money;
        public final long useLimit;
        /** 1 anywhere, 2 cards and tickets, 3 specialties, 4 delivery. */
        public final int scope;
        public final long begin;
        public final long end;
        public boolean used;
        public boolean deleted;

        Voucher(String flowId, String ownerId, String name, long money, long useLimit, int scope, long begin, long end) {
            this.flowId = flowId;
            this.ownerId = ownerId;
            this.name = name;
            this.money = money;
            this.useLimit = useLimit;
            this.scope = scope;
            this.begin = begin;
            this.end = end;
        }

        /** 1 usable, 2 used, 0 expired. */
        public int status() {
            return used ? 2 : System.currentTimeMillis() > end ? 0 : 1;
        }

        /** What a payment of yuan comes to with the voucher (none: null) taken off it. */
        public static double due(Voucher v, double yuan) {
            return v == null ? yuan : Math.max(0, yuan - v.money / 1000.0);
        }

        /** Marks the voucher an order took (none: null) used, once the order stands. */
        public static void use(Voucher v) {
            if (v != null) {
                v.used = true;
            }
        }

        /** Gives the voucher an order took (none: null) back to the member, when the order is cancelled. */
        public static void giveBack(Voucher v) {
            if (v != null) {
                v.used = false;
            }
        }
    }

    // ---- state ----

    /** The card pack state of a server's store (for tests). */
    public static CardPackActions of(Store store) {
        return of(store, CardPackActions.class);
    }

    private final Map<String, Merchant> merchants = new LinkedHashMap<String, Merchant>();
    private final Map<String, CardDef> defs = new LinkedHashMap<String, CardDef>();
    private final Map<String, Held> held = new LinkedHashMap<String, Held>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final List<Refund> refunds = new ArrayList<Refund>();
    private final Map<String, Lend> lends = new LinkedHashMap<String, Lend>();
    /** memberId -> the member's message box (getUserMessageList), newest first */
    private final Map<String, List<Map<String, Object>>> messages = new LinkedHashMap<String, List<Map<String, Object>>>();
    private final Map<String, Complaint> complaints = new LinkedHashMap<String, Complaint>();
    private final Map<String, Voucher> vouchers = new LinkedHashMap<String, Voucher>();
    private boolean merchantsFilled;
    private long nextId = 500001;
    private long nextNo = 6210000000001L;

    public CardPackActions(BackendServer server) {
        super(server);
        seed();
    }

    public void install() {
        server.register(this, "getMyKabawList", "getMyKabawMerchantList", "delUnusableCoupon",
                "deleteMerchantCoupon", "deleteMerchantCashCoupon", "getMemberCard", "getMemberVCard", "getCard",
                "getVCard", "getMemberVCardList", "getMemberCoupon", "getMemberCashCoupon", "getCoupon", "getCashCoupon",
                "requestCardCouponsCode", "getMerchantCardLevelList", "getMemberCardUrList", "getMemberVCardUrList",
                "getMerchantScoreFlowListApp", "getMerchantScoreProductListApp", "getMerchantScoreProductDetailApp",
                "reuqestScoreExchangeMerchantScoreInfo", "useMerchantCard", "useMerchantCoupon",
                "useMerchantCashCoupon", "receiveMerchantCoupon", "receiveMerchantCard", "getMerchantCardComboList",
                "getMerchantCardComboOrdreMemberList", "makeMerchantCardOrder", "payMerchantCardOrder",
                "payMerchantCardOrderSuccess", "cancalMerchantCardOrder", "getMerchantCardOrderCount",
                "searchCardOrderList", "getMerchantCardRefundMoney", "appMerchantCardRefund", "cancelledCard",
                "getMerchantCardRefundMemberList", "requestBorrowCard", "getBorrowCardLendList", "cardLendInfo",
                "responseBorrowCard", "cardTakeBack", "addMerchantComplaint", "getMerchantComplaint",
                "cancelMerchantComplaint", "requestMyVouchers", "getMyVouchersDetail", "deleteMyVouchers",
                "getUserMessageList", "delUserMessageList", "menuUseMerchantVcard");
    }

    @Override
    public Map<String, Object> handle(Request r) throws ApiException {
        String act = r.act();
        Store.User user = r.requireUser();
        synchronized (this) {
            fillMerchants();
            endLoans();
            if ("getMyKabawList".equals(act)) {
                return cardPackList(r, user);
            } else if ("getMyKabawMerchantList".equals(act)) {
                return merchantList(user);
            } else if ("delUnusableCoupon".equals(act)) {
                return deleteUnusable(r, user);
            } else if ("deleteMerchantCoupon".equals(act)) {
                return deleteOne(user, r.required("couponMemberId"), COUPON);
            } else if ("deleteMerchantCashCoupon".equals(act)) {
                return deleteOne(user, r.required("cashCouponMemberId"), CASH);
            } else if ("getMemberCard".equals(act)) {
                return Reply.data(memberCardJson(r, visibleCard(user, rawId(r, "memberCardId"), MCARD), user));
            } else if ("getMemberVCard".equals(act)) {
                return Reply.data(memberCardJson(r, visibleCard(user, r.required("memberVcardId"), MCARD), user));
            } else if ("getMemberVCardList".equals(act)) {
                return memberCardsJson(r, user);
            } else if ("getCard".equals(act) || "getVCard".equals(act)) {
                CardDef def = requireDef(r.required("getCard".equals(act) ? "cardId" : "vcardId"), MCARD);
                // read flat (CardEntity(json, type)), the stores with it
                Map<String, Object> d = pictures(r, cardDefJson(def, user), def);
                d.put("stores", storesJson(def.merchant));
                return Reply.data(d);
            } else if ("getMemberCoupon".equals(act)) {
                return Reply.data(memberTicketJson(r, visibleCard(user, r.required("memberCouponId"), COUPON)));
            } else if ("getMemberCashCoupon".equals(act)) {
                return Reply.data(memberTicketJson(r, visibleCard(user, r.required("memberCashCouponId"), CASH)));
            } else if ("getCoupon".equals(act)) {
                return Reply.data(shopTicketJson(r, requireDef(r.required("couponId"), COUPON), user));
            } else if ("getCashCoupon".equals(act)) {
                return Reply.data(shopTicketJson(r, requireDef(r.required("cashCouponId"), CASH), user));
            } else if ("requestCardCouponsCode".equals(act)) {
                return code(r, user);
            } else if ("getMerchantCardLevelList".equals(act)) {
                return levels(visibleCard(user, rawId(r, "memberCardId"), MCARD));
            } else if ("getMemberCardUrList".equals(act) || "getMemberVCardUrList".equals(act)) {
                String id = "getMemberCardUrList".equals(act) ? r.required("cardMemberId") : r.required("vcardMemberId");
                return useList(r, visibleCard(user, id, MCARD));
            } else if ("getMerchantScoreFlowListApp".equals(act)) {
                return scoreFlows(r, visibleCard(user, r.required("cardMemberId"), MCARD));
            } else if ("getMerchantScoreProductListApp".equals(act)) {
                return prizes(r, visibleCard(user, r.required("cardMemberId"), MCARD));
            } else if ("getMerchantScoreProductDetailApp".equals(act)) {
                Held card = visibleCard(user, r.required("cardMemberId"), MCARD);
                Prize p = requirePrize(card, r.required("scoreProductId"));
                return Reply.data(Json.obj("scoreProductName", p.name, "scoreProductInfo", p.info, "scoreCost",
                        String.valueOf(p.cost), "stock", String.valueOf(p.stock), "effectTimeBegin", date(now()),
                        "effectTimeEnd", date(card.expireAt), "effectDay", "30"));
            } else if ("reuqestScoreExchangeMerchantScoreInfo".equals(act)) {
                return exchange(r, user);
            } else if ("useMerchantCard".equals(act)) {
                return useMemberCard(r, user);
            } else if ("menuUseMerchantVcard".equals(act)) {
                return payMenuOrder(r, user);
            } else if ("useMerchantCoupon".equals(act)) {
                return useTicket(user, r.required("couponMemberId"), COUPON, r.str("useMerchantId"));
            } else if ("useMerchantCashCoupon".equals(act)) {
                checkTradePassword(user, r.str("payPassword"),
                        visibleCard(user, r.required("cashCouponMemberId"), CASH).def.cardValue);
                return useTicket(user, r.required("cashCouponMemberId"), CASH, r.str("useMerchantId"));
            } else if ("receiveMerchantCoupon".equals(act)) {
                return receiveCoupon(r, user);
            } else if ("receiveMerchantCard".equals(act)) {
                return receiveCard(r, user);
            } else if ("getMerchantCardComboList".equals(act)) {
                return comboList(r);
            } else if ("getMerchantCardComboOrdreMemberList".equals(act)) {
                return rechargeRecords(user, visibleCard(user, r.required("memberCardId"), MCARD));
            } else if ("makeMerchantCardOrder".equals(act)) {
                return makeOrder(r, user);
            } else if ("payMerchantCardOrder".equals(act)) {
                return payOrder(r, user);
            } else if ("payMerchantCardOrderSuccess".equals(act)) {
                Order o = myOrder(user, r.required("orderId"));
                if (o.state != ORDER_DONE) {
                    throw new ApiException(Codes.FAILED, "未收到支付平台的付款通知，订单仍未付款");
                }
                return Reply.ok();
            } else if ("cancalMerchantCardOrder".equals(act)) {
                Order o = myOrder(user, r.required("orderId"));
                if (o.state != ORDER_UNPAID && o.state != ORDER_PAYING) {
                    throw new ApiException(Codes.FAILED, "该订单不能取消");
                }
                o.state = ORDER_CANCELLED;
                o.finishTime = time(now());
                Voucher.giveBack(o.voucher);
                return Reply.ok();
            } else if ("getMerchantCardOrderCount".equals(act)) {
                int create = 0;
                int paying = 0;
                for (Order o : orders.values()) {
                    if (o.memberId.equals(user.memberId)) {
                        if (o.state == ORDER_UNPAID) {
                            create++;
                        } else if (o.state == ORDER_PAYING) {
                            paying++;
                        }
                    }
                }
                return Reply.data(Json.obj("createCount", create, "paymentCount", paying));
            } else if ("searchCardOrderList".equals(act)) {
                return orderList(r, user);
            } else if ("getMerchantCardRefundMoney".equals(act)) {
                Held card = ownCard(user, r.required("memberCardId"));
                long[] split = refundable(card);
                return Reply.data(Json.obj("memberCardId", card.id, "cardNo", card.no, "cardType",
                        card.def.kind == CASH ? 2 : 5, "cash", String.valueOf(split[0]), "lebi", String.valueOf(split[1])));
            } else if ("appMerchantCardRefund".equals(act)) {
                return refund(r, user);
            } else if ("cancelledCard".equals(act)) {
                Held card = ownCard(user, r.required("memberCardId"));
                if (card.lentTo != null) {
                    throw new ApiException(Codes.FAILED, "卡已借出，暂时无法退卡");
                }
                if (card.def.kind == MCARD && card.amount > 0) {
                    throw new ApiException(Codes.FAILED, "卡内还有余额，请申请退款");
                }
                card.state = CLOSED;
                card.deleted = true;
                return Reply.ok();
            } else if ("getMerchantCardRefundMemberList".equals(act)) {
                return refundList(r, user);
            } else if ("requestBorrowCard".equals(act)) {
                return borrowRequest(r, user);
            } else if ("getUserMessageList".equals(act)) {
                return Reply.data(Json.obj("messageList", r.page(messagesOf(user.memberId))));
            } else if ("delUserMessageList".equals(act)) {
                for (Object id : r.list("ids")) {
                    Object msgId = ((Map<?, ?>) id).get("id");
                    messagesOf(user.memberId).removeIf(m -> m.get("msgId").equals(msgId));
                }
                return Reply.ok();
            } else if ("getBorrowCardLendList".equals(act)) {
                return lendList(r, user);
            } else if ("cardLendInfo".equals(act)) {
                return lendInfo(r, user);
            } else if ("responseBorrowCard".equals(act)) {
                return answerLend(r, user);
            } else if ("cardTakeBack".equals(act)) {
                return takeBack(r, user);
            } else if ("addMerchantComplaint".equals(act)) {
                return addComplaint(r, user);
            } else if ("getMerchantComplaint".equals(act)) {
                return Reply.data(complaintJson(myComplaint(user, r.required("complaintId"))));
            } else if ("cancelMerchantComplaint".equals(act)) {
                Complaint c = myComplaint(user, r.required("complaintId"));
                if (c.isCancel == 1 || c.state == 3) {
                    throw new ApiException(Codes.FAILED, "该投诉已结束，不能取消");
                }
                c.isCancel = 1;
                c.cancelTime = time(now());
                Order o = orders.get(c.source);
                if (o != null && c.complaintId.equals(o.complaintId)) {
                    o.complaintState = 4;
                }
                return Reply.ok();
            } else if ("requestMyVouchers".equals(act)) {
                return voucherList(r, user);
            } else if ("getMyVouchersDetail".equals(act)) {
                return Reply.data(voucherJson(ownVoucher(r, user)));
            } else if ("deleteMyVouchers".equals(act)) {
                Voucher v = ownVoucher(r, user);
                if (v.status() == 1) {
                    throw new ApiException(Codes.FAILED, "未使用的抵用券不能删除");
                }
                v.deleted = true;
                return Reply.data(Json.obj("success", "true"));
            }
        }
        throw new ApiException(Codes.FAILED, "未知接口: " + act);
    }

    // ---- public helpers (tests) ----

    public synchronized List<Held> cardsOf(String memberId) {
        fillMerchants();
        List<Held> list = new ArrayList<Held>();
        for (Held h : held.values()) {
            if (h.ownerId.equals(memberId) && !h.deleted) {
                list.add(h);
            }
        }
        return list;
    }

    /** The first card the member holds of the given kind whose name contains the text. */
    public synchronized Held cardOf(String memberId, int kind, String nameContains) {
        for (Held h : cardsOf(memberId)) {
            if (h.def.kind == kind && h.def.name.contains(nameContains)) {
                return h;
            }
        }
        return null;
    }

    public synchronized Held card(String id) {
        return held.get(id);
    }

    public synchronized CardDef def(String id) {
        return defs.get(id);
    }

    public synchronized List<CardDef> defs() {
        return new ArrayList<CardDef>(defs.values());
    }

    public synchronized List<Order> ordersOf(String memberId) {
        List<Order> list = new ArrayList<Order>();
        for (Order o : orders.values()) {
            if (o.memberId.equals(memberId)) {
                list.add(o);
            }
        }
        return list;
    }

    public synchronized Order order(String orderId) {
        return orders.get(orderId);
    }

    /** The order as searchCardOrderList lists it (JSON text). */
    public synchronized String orderJsonText(Order o) {
        return Json.write(orderJson(o));
    }

    /** A completed order of a cash coupon, paid in cash (as a finished outside payment would leave it). */
    public synchronized Order addPaidOrder(String memberId, String defId, int quantity) {
        CardDef def = defs.get(defId);
        Order o = new Order(newId(), memberId, def.kind == CASH ? 1 : 2, def, null, quantity, def.price,
                time(now()));
        orders.put(o.orderId, o);
        o.outerpayType = "2";
        fulfil(o, 0);
        return o;
    }

    /** Gives the member a card of the offer (as a merchant's gift: nothing paid), valid as the offer is. */
    public synchronized Held giveCard(String memberId, String defId) {
        CardDef def = defs.get(defId);
        Held h = give(memberId, def, def.validTo);
        if (def.kind == MCARD) {
            h.amount = def.cardValue;
        }
        return h;
    }

    public synchronized List<Refund> refundsOf(String memberId) {
        List<Refund> list = new ArrayList<Refund>();
        for (Refund f : refunds) {
            if (f.memberId.equals(memberId)) {
                list.add(f);
            }
        }
        return list;
    }

    public synchronized List<Lend> lends() {
        return new ArrayList<Lend>(lends.values());
    }

    public synchronized List<Voucher> vouchersOf(String memberId) {
        List<Voucher> list = new ArrayList<Voucher>();
        for (Voucher v : vouchers.values()) {
            if (v.ownerId.equals(memberId) && !v.deleted) {
                list.add(v);
            }
        }
        return list;
    }

    public synchronized List<Complaint> complaints() {
        return new ArrayList<Complaint>(complaints.values());
    }

    /**
     * The shop's offers on sale as the shop list shows them: type "0" cash coupon, "1" coupon, "2"
     * member card. Read without this area's lock: the LeShop area asks holding its own.
     */
    public List<Object> offerItems(String merchantId) {
        List<Object> out = new ArrayList<Object>();
        for (CardDef d : defs.values()) {
            if (d.merchant.merchantId.equals(merchantId) && now() <= d.validTo) {
                out.add(Json.obj("id", d.id, "type", d.kind == CASH ? "0" : d.kind == COUPON ? "1" : "2", "name", d.name,
                        "activityName", "", "price", String.valueOf(d.cardValue), "buyPrice", String.valueOf(d.price),
                        "buyNum", String.valueOf(holders(d)), "preferentialType", "", "preferentialFlage",
                        ""));
            }
        }
        return out;
    }

    /**
     * The member's member cards of the shop that can pay its menu orders, as the menu and its orders
     * list them (PayStoreCardEntity; amount in 厘, isLent "1" while lent out). Read without this
     * area's lock: the LeShop area asks holding its own.
     */
    public List<Object> payCards(String memberId, String merchantId) {
        List<Object> out = new ArrayList<Object>();
        for (Held h : held.values()) {
            if (h.def.kind == MCARD && h.usable() && h.def.merchant.merchantId.equals(merchantId)
                    && (h.ownerId.equals(memberId) || (h.lentTo != null && h.lentTo.equals(memberId)))) {
                out.add(Json.obj("memeberCardId", h.id, "vcardId", h.def.id, "name", h.def.name, "showVcardsNo", h.no,
                        "amount", String.valueOf(h.amount), "isLent", h.ownerId.equals(memberId) && h.lentTo != null
                                ? "1" : "0"));
            }
        }
        return out;
    }

    /** The shop's offers on sale as its detail shows them: {cards, coupons, cashCoupons} (user null for a visitor). */
    @SuppressWarnings("unchecked")
    public Map<String, Object> offers(String merchantId, Store.User user) {
        Map<String, Object> out = Json.obj("cards", new ArrayList<Object>(), "coupons", new ArrayList<Object>(),
                "cashCoupons", new ArrayList<Object>());
        for (CardDef d : defs.values()) {
            if (d.merchant.merchantId.equals(merchantId) && now() <= d.validTo) {
                String key = d.kind == MCARD ? "cards" : d.kind == COUPON ? "coupons" : "cashCoupons";
                ((List<Object>) out.get(key)).add(d.kind == MCARD ? cardDefJson(d, user) : ticketDefJson(d, user));
            }
        }
        return out;
    }

    // ---- seed ----

    private void seed() {
        Merchant hotpot = merchant("1001", "小肥羊火锅(五一店)", "鼓楼区五一北路1号", "0591-87654321", 26.08, 119.30);
        Merchant buffet = merchant("1003", "巴贝拉自助餐厅", "台江区中亭街8号", "0591-83330000", 26.06, 119.31);
        Merchant ktv = merchant("1004", "麦乐迪KTV", "晋安区福新路18号", "0591-87770000", 26.12, 119.33);
        Merchant cinema = merchant("1005", "万达影城(仓山店)", "仓山区万达广场4层", "0591-88880000", 26.035, 119.325);
        long now = now();

        CardDef vip = def("7001", MCARD, hotpot, "小肥羊储值会员卡", "储值消费享会员价，消费累积积分可兑换礼品。",
                "1. 本卡限本店使用；2. 每消费1元积1分；3. 余额可申请退款。", 100000, 100000, now, 30, 365);
        vip.combos.add(new Combo("7101", "充100送10", 100000, 110000));
        vip.combos.add(new Combo("7102", "充300送50", 300000, 350000));
        vip.levels.add(new Level(1, "普通会员", 0, "消费享9.5折"));
        vip.levels.add(new Level(2, "银卡会员", 500000, "累计消费满500元，享9折"));
        vip.levels.add(new Level(3, "金卡会员", 2000000, "累计消费满2000元，享8.5折"));
        vip.prizes.add(new Prize("7201", "招牌肥牛一份", "凭兑换码到店领取招牌肥牛一份", 100, 20));
        vip.prizes.add(new Prize("7202", "酸梅汤一扎", "凭兑换码到店领取酸梅汤一扎", 30, 50));

        CardDef ktvCard = def("7002", MCARD, ktv, "麦乐迪会员卡", "免费领取，欢唱享会员价。",
                "1. 本卡限本店使用；2. 每消费1元积1分。", 0, 0, now, 10, 180);
        ktvCard.levels.add(new Level(1, "普通会员", 0, "欢唱享9折"));
        ktvCard.combos.add(new Combo("7103", "充200送20", 200000, 220000));
        def("7007", MCARD, cinema, "万达影城会员卡", "免费领取，观影享会员价。", "1. 本卡限本店使用；2. 每消费1元积1分。", 0, 0,
                now, 10, 180).levels.add(new Level(1, "普通会员", 0, "观影享9折"));

        def("7003", CASH, buffet, "50元代金券", "巴贝拉自助餐厅50元代金券，全场通用。", "每桌限用2张，不与其他优惠同享。",
                50000, 45000, now, 5, 90);
        def("7004", CASH, cinema, "40元观影代金券", "万达影城40元观影代金券。", "限2D/3D普通场次使用。", 40000, 35000,
                now, 60, 60);
        def("7005", COUPON, buffet, "免费饮品券", "到店消费赠送饮品一杯。", "每人限领1张。", 10000, 0, now, 5, 30);
        def("7006", COUPON, hotpot, "满100减20优惠券", "堂食满100元减20元。", "每桌限用1张。", 20000, 0, now, 5, 30);
        // the coupons of the marketing tasks' merchants that LeShop does not list (FundsActions)
        def("7008", COUPON, merchant("1301", "厦门鹭岛茶饮", "思明区中山路20号", "0592-2020000", 24.456, 118.080),
                "第二杯半价券", "新品奶茶第二杯半价。", "每人每天限用1张。", 10000, 0, now, 5, 30);
        def("7009", COUPON, merchant("1302", "福州车之家", "晋安区福马路66号", "0591-83660000", 26.090, 119.340),
                "洗车体验券", "首次洗车体验价。", "限5座轿车使用。", 30000, 0, now, 5, 30);
    }

    /**
     * The coupon on sale of the merchant of that name, the one its marketing task (FundsActions) shares, or null.
     * Read without this area's lock: the funds area asks holding its own.
     */
    public String couponOf(String merchantName) {
        for (CardDef d : defs.values()) {
            if (d.kind == COUPON && d.merchant.name.equals(merchantName) && now() <= d.validTo) {
                return d.id;
            }
        }
        return null;
    }

    private Merchant merchant(String id, String name, String address, String phone, double lat, double lng) {
        Merchant m = new Merchant(id, name);
        m.address = address;
        m.phone = phone;
        m.lat = lat;
        m.lng = lng;
        merchants.put(id, m);
        return m;
    }

    /** A card on offer from {@code fromDays} days ago to {@code toDays} days on. */
    private CardDef def(String id, int kind, Merchant m, String name, String description, String rule,
            long cardValue, long price, long now, int fromDays, int toDays) {
        CardDef d = new CardDef(id, kind, m, name);
        d.description = description;
        d.rule = rule;
        d.cardValue = cardValue;
        d.price = price;
        d.validFrom = now - fromDays * DAY;
        d.validTo = now + toDays * DAY;
        d.pictures.add("card_" + id + "_640X480.png");
        defs.put(id, d);
        return d;
    }

    /** Takes the shops' own names and places from the LeShop area when it runs. */
    private void fillMerchants() {
        if (merchantsFilled) {
            return;
        }
        merchantsFilled = true;
        LeShopActions shops = LeShopActions.of(store);
        if (shops == null) {
            return;
        }
        for (Merchant m : merchants.values()) {
            LeShopActions.Shop s = shops.shop(m.merchantId);
            if (s != null) {
                m.name = s.name;
                m.address = s.address;
                m.phone = s.phone;
                m.lat = s.lat;
                m.lng = s.lng;
            }
        }
    }

    /** Gives the member a voucher (as an operator does). */
    public synchronized Voucher voucher(String memberId, String name, long money, long useLimit, int scope, long begin, long end) {
        Voucher v = new Voucher(newId(), memberId, name, money, useLimit, scope, begin, end);
        vouchers.put(v.flowId, v);
        return v;
    }

    /**
     * The member's voucher that an order names (flowId; null when none), which the order takes off
     * what it charges (Voucher.due) and uses once it stands (Voucher.use); one not the member's, used
     * or expired is refused. Read without this area's lock: the LeShop area asks holding its own.
     */
    public Voucher voucherFor(String memberId, String flowId) throws ApiException {
        if (isBlank(flowId)) {
            return null;
        }
        Voucher v = vouchers.get(flowId);
        if (v == null || !v.ownerId.equals(memberId) || v.deleted || v.status() != 1) {
            throw new ApiException(Codes.FAILED, "该抵用券不可用");
        }
        return v;
    }

    /** The member's voucher that the request names (vouchersFlowId), also a used one; none such is refused. */
    private Voucher ownVoucher(Request r, Store.User user) throws ApiException {
        Voucher v = vouchers.get(r.required("vouchersFlowId"));
        if (v == null || v.deleted || !v.ownerId.equals(user.memberId)) {
            throw new ApiException(Codes.FAILED, "抵用券不存在");
        }
        return v;
    }

    /** requestMyVouchers: {currentIndex, pageCount} -> {vouchers}: usable first, then used and expired. */
    private Map<String, Object> voucherList(Request r, Store.User user) throws ApiException {
        List<Map<String, Object>> usable = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> others = new ArrayList<Map<String, Object>>();
        for (Voucher v : vouchers.values()) {
            if (v.deleted || !v.ownerId.equals(user.memberId)) {
                continue;
            }
            (v.status() == 1 ? usable : others).add(voucherJson(v));
        }
        usable.addAll(others);
        return Reply.data(Json.obj("vouchers", r.page(usable)));
    }

    private Map<String, Object> voucherJson(Voucher v) {
        return Json.obj("vouchersFlowId", v.flowId, "vouchersId", v.flowId, "vouchersNo", "V" + v.flowId,
                "vouchersName", v.name, "beginTime", date(v.begin), "endTime", date(v.end), "voucherRMB", v.money,
                "rmbValue", v.money, "descript", v.useLimit > 0 ? "满" + yuan(v.useLimit) + "元可用" : "无门槛", "scope",
                v.scope, "applyId", "", "status", v.status(), "useLimit", v.useLimit);
    }

    /**
     * getMyVouchersByMerchant: {merchantIds "a,b", source KQ cards and tickets | TC specialties | WS
     * delivery} -> {merchantId: the member's usable vouchers whose scope (anywhere, or the source's) covers it}.
     */
    public synchronized Map<String, Object> vouchersByMerchant(String memberId, String merchantIds, String source) {
        int scope = "KQ".equals(source) ? 2 : "TC".equals(source) ? 3 : "WS".equals(source) ? 4 : 1;
        List<Object> usable = new ArrayList<Object>();
        for (Voucher v : vouchersOf(memberId)) {
            if (v.status() == 1 && (v.scope == 1 || v.scope == scope)) {
                usable.add(voucherJson(v));
            }
        }
        Map<String, Object> out = Json.object();
        for (String id : isBlank(merchantIds) ? new String[0] : merchantIds.split(",")) {
            out.put(id.trim(), usable);
        }
        return out;
    }

    private Held give(String memberId, CardDef def, long expireAt) {
        Held h = new Held(newId(), def, memberId, String.valueOf(nextNo++), now());
        h.expireAt = expireAt;
        held.put(h.id, h);
        return h;
    }

    /** Records a use of a member card: balance down, points and consumption up, level by consumption. */
    public synchronized void consume(Held card, long fromCard, long cash, String shopName, long at) {
        card.amount -= fromCard;
        card.useAmount += fromCard + cash;
        card.useTimes++;
        int points = (int) ((fromCard + cash) / 1000);
        card.integral += points;
        String useId = newId();
        // the use can be reviewed (LeShopIWantCommentActivity): it stands for the card's shop
        LeShopActions shops = LeShopActions.of(store);
        if (shops != null) {
            shops.bindReviewSource(useId, card.def.merchant.merchantId);
        }
        card.uses.add(0, Json.obj("id", useId, "createTime", time(at), "approvalTime", time(at), "consumeAmount",
                String.valueOf(fromCard), "consumeAmountCash", String.valueOf(cash), "useMerchantName", shopName,
                "integral", String.valueOf(points), "isMenu", "0", "menuMessage", "", "approvalState", "1",
                "approvalResult", "1", "reviewState", "0"));
        card.flows.add(0, Json.obj("type", "1", "score", "+" + points, "description", "消费 ¥" + yuan(fromCard + cash),
                "time", time(at)));
    }

    // ---- lists ----

    /** getMyKabawList: {usable "1"|"0", currentIndex, pageCount, type 1|2|3, merchantId, merchantType} -> {cards}. */
    private Map<String, Object> cardPackList(Request r, Store.User user) throws ApiException {
        boolean usable = !"0".equals(r.str("usable"));
        int type = r.intValue("type", 0);
        String merchantId = r.str("merchantId");
        List<Held> list = new ArrayList<Held>();
        for (Held h : held.values()) {
            boolean mine = h.ownerId.equals(user.memberId);
            boolean borrowed = user.memberId.equals(h.lentTo);
            if (h.deleted || !(mine || borrowed) || (type != 0 && h.def.kind != type)) {
                continue;
            }
            if (!isBlank(merchantId) && !"null".equals(merchantId) && !merchantId.equals(h.def.merchant.merchantId)) {
                continue;
            }
            if (borrowed && !usable) {
                continue;
            }
            if (h.usable() == usable) {
                list.add(h);
            }
        }
        Collections.sort(list, new Comparator<Held>() {
            @Override
            public int compare(Held a, Held b) {
                return a.createdAt == b.createdAt ? b.id.compareTo(a.id) : (a.createdAt > b.createdAt ? -1 : 1);
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (Held h : r.page(list)) {
            out.add(listItem(h, user));
        }
        return Reply.data(Json.obj("cards", out));
    }

    private Map<String, Object> listItem(Held h, Store.User user) {
        Merchant m = h.def.merchant;
        Map<String, Object> o = Json.obj("merchantId", m.merchantId, "merchantName", m.name, "merchantType",
                m.merchantType, "logoUrl", "", "cardName", h.def.name, "cardValue", String.valueOf(h.def.cardValue),
                "amount", String.valueOf(h.amount), "no", h.no, "state", String.valueOf(h.stateNow()), "reviewState",
                String.valueOf(h.reviewState), "expireTime", time(h.expireAt), "isLend",
                h.lentTo != null && h.ownerId.equals(user.memberId) ? "1" : "0", "isBorrow",
                user.memberId.equals(h.lentTo) ? "1" : "0");
        if (h.def.kind == COUPON) {
            o.put("memberCouponId", h.id);
        } else if (h.def.kind == CASH) {
            o.put("memberCashCouponId", h.id);
        } else {
            o.put("memberMcardId", h.id);
        }
        return o;
    }

    /** getMyKabawMerchantList: the merchants of the member's cards -> {merchants}. */
    private Map<String, Object> merchantList(Store.User user) {
        Map<String, Merchant> mine = new LinkedHashMap<String, Merchant>();
        for (Held h : held.values()) {
            if (!h.deleted && (h.ownerId.equals(user.memberId) || user.memberId.equals(h.lentTo))) {
                mine.put(h.def.merchant.merchantId, h.def.merchant);
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (Merchant m : mine.values()) {
            out.add(Json.obj("merchantId", m.merchantId, "merchantName", m.name, "merchantType", m.merchantType,
                    "logoUrl", ""));
        }
        return Reply.data(Json.obj("merchants", out));
    }

    /** delUnusableCoupon: {type 1|2, isDelAll "1"|"0", ids "a,b"}: only unusable cards are deleted. */
    private Map<String, Object> deleteUnusable(Request r, Store.User user) throws ApiException {
        int type = r.intValue("type", 0);
        boolean all = "1".equals(r.str("isDelAll"));
        List<String> ids = new ArrayList<String>();
        if (!isBlank(r.str("ids"))) {
            for (String id : r.str("ids").split(",")) {
                if (id.trim().length() > 0) {
                    ids.add(id.trim());
                }
            }
        }
        if (!all && ids.isEmpty()) {
            throw new ApiException(Codes.FAILED, "请选择要删除的卡券");
        }
        int n = 0;
        for (Held h : held.values()) {
            if (h.ownerId.equals(user.memberId) && !h.deleted && !h.usable() && (type == 0 || h.def.kind == type)
                    && (all || ids.contains(h.id))) {
                h.deleted = true;
                n++;
            }
        }
        if (n == 0) {
            throw new ApiException(Codes.FAILED, "没有可删除的失效卡券");
        }
        return Reply.ok();
    }

    private Map<String, Object> deleteOne(Store.User user, String id, int kind) throws ApiException {
        Held h = ownCard(user, id);
        if (h.def.kind != kind) {
            throw new ApiException(Codes.FAILED, "卡券不存在");
        }
        if (h.lentTo != null) {
            throw new ApiException(Codes.FAILED, "卡券已借出，不能删除");
        }
        h.deleted = true;
        return Reply.ok();
    }

    // ---- details ----

    /** How many cards of this offer are held (not deleted, expired ones included). */
    private int holders(CardDef def) {
        int holders = 0;
        for (Held h : held.values()) {
            if (h.def == def && !h.deleted) {
                holders++;
            }
        }
        return holders;
    }

    private Map<String, Object> cardDefJson(CardDef def, Store.User user) {
        boolean received = false;
        for (Held h : held.values()) {
            if (user != null && h.def == def && !h.deleted && h.ownerId.equals(user.memberId)) {
                received = true;
            }
        }
        int holders = holders(def);
        Map<String, Object> d = Json.obj("vcardId", def.id, "merchantId", def.merchant.merchantId, "merchantType",
                def.merchant.merchantType, "merchantIsDel", "0", "name", def.merchant.name, "displayName", def.name,
                "description", def.description, "rule", def.rule, "provideDateBegin", date(def.validFrom),
                "provideDateEnd", date(def.validTo), "logoUrl", "", "cardTempId", "1", "cardValue",
                String.valueOf(def.cardValue), "amount", String.valueOf(def.cardValue), "receiveType",
                def.free() ? "1" : "2", "receiveCount",
                String.valueOf(holders), "saleCount", String.valueOf(holders), "stockCount", String.valueOf(def.stock),
                "isReceive", received ? "1" : "0", "functionEnable", "1");
        if (!def.free()) {
            d.put("receivePrice", String.valueOf(def.price));
            d.put("price", String.valueOf(def.price));
        }
        if (!def.combos.isEmpty()) {
            d.put("comboCount", String.valueOf(def.combos.size()));
        }
        return activity(d, def);
    }

    /** Puts the LeShop activity that the offer's merchant takes part in (乐店活动) into its detail. */
    private Map<String, Object> activity(Map<String, Object> d, CardDef def) {
        LeShopActions.Activity activity = LeShopActions.of(store).activityOf(def.merchant.merchantId);
        if (activity != null) {
            d.put("activityId", activity.activityId);
            d.put("activityTitle", activity.title);
        }
        return d;
    }

    private List<Object> storesJson(Merchant m) {
        List<Object> list = new ArrayList<Object>();
        list.add(Json.obj("storeId", m.merchantId, "name", m.name, "address", m.address, "phone", m.phone, "longitude",
                m.lng, "latitude", m.lat, "distance", "", "regionId", ""));
        return list;
    }

    /** A member card as getMemberCard answers it: {vcards, stores, merchantVCards}. */
    private Map<String, Object> memberCardJson(Request r, Held h, Store.User user) {
        Map<String, Object> vcards = pictures(r, cardDefJson(h.def, user), h.def);
        vcards.put("cardNo", h.no);
        vcards.put("amount", String.valueOf(h.amount));
        vcards.put("levelName", levelOf(h).name);
        Map<String, Object> member = Json.obj("merchantVCardId", h.id, "amount", String.valueOf(h.amount), "useAmount",
                String.valueOf(h.useAmount), "integralBalance", String.valueOf(h.integral), "integralConsume", "0",
                "modifyTime", time(h.createdAt), "unReviewCount", "0", "reviewState", String.valueOf(h.reviewState),
                "isBorrow", user.memberId.equals(h.lentTo) ? "1" : "0", "isLend",
                h.lentTo != null && h.ownerId.equals(user.memberId) ? "1" : "0", "borrowExpirationTime",
                h.lentUntil > 0 ? String.valueOf(Math.max(0, (h.lentUntil - now()) / DAY)) : "0");
        return Json.obj("vcards", vcards, "stores", storesJson(h.def.merchant), "merchantVCards", member);
    }

    /** getMemberVCardList: a page of the member's cards as {vcards, stores, merchantVCards}, each a list. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> memberCardsJson(Request r, Store.User user) throws ApiException {
        List<Held> cards = new ArrayList<Held>();
        for (Held h : cardsOf(user.memberId)) {
            if (h.def.kind == MCARD) {
                cards.add(h);
            }
        }
        List<Object> vcards = new ArrayList<Object>(), stores = new ArrayList<Object>(), member = new ArrayList<Object>();
        for (Held h : r.page(cards)) {
            Map<String, Object> one = memberCardJson(r, h, user);
            vcards.add(one.get("vcards"));
            stores.addAll((List<Object>) one.get("stores"));
            ((Map<String, Object>) one.get("merchantVCards")).put("vcardId", h.def.id);
            member.add(one.get("merchantVCards"));
        }
        return Reply.data(Json.obj("vcards", vcards, "stores", stores, "merchantVCards", member));
    }

    private Map<String, Object> ticketDefJson(CardDef def, Store.User user) {
        String holders = String.valueOf(holders(def));
        Map<String, Object> t = Json.obj("merchantId", def.merchant.merchantId, "merchantType",
                def.merchant.merchantType, "merchantName", def.merchant.name, "name", def.merchant.name, "description",
                def.description, "rule", def.rule, "provideDateBegin", date(def.validFrom), "provideDateEnd",
                date(def.validTo), "logoUrl", "", "displayName", def.name, "cardValue", String.valueOf(def.cardValue),
                "stockCount", String.valueOf(def.stock), "type", "1", "effectiveType", "1", "effectiveDate",
                date(def.validTo), "receiveLimitType", "1", "receiveLimitCount", "1", "useCount", "0", "isMarketing",
                "0", "createTime", time(def.validFrom), "receiveCount", holders, "saleCount", holders);
        if (def.kind == CASH) {
            t.put("cashCouponId", def.id);
            t.put("price", String.valueOf(def.price));
        } else {
            t.put("couponId", def.id);
            boolean received = false;
            for (Held h : held.values()) {
                if (h.def == def && user != null && h.ownerId.equals(user.memberId) && h.usable()) {
                    received = true;
                }
            }
            t.put("isReceive", received ? "1" : "0");
            t.put("isAllowReceive", received ? "1" : "0");
            t.put("receivePrice", "0");
        }
        return activity(t, def);
    }

    /** Puts the offer's 图文详情 (imageInfo) into its detail: the addresses its pictures are served at. */
    private Map<String, Object> pictures(Request r, Map<String, Object> card, CardDef def) {
        List<Object> urls = new ArrayList<Object>();
        for (String name : def.pictures) {
            urls.add(HomeActions.of(store).picture(r, name));
        }
        card.put("imageInfo", urls);
        return card;
    }

    /** getCoupon / getCashCoupon: a merchant's ticket as the shop shows it (flat). */
    private Map<String, Object> shopTicketJson(Request r, CardDef def, Store.User user) {
        Map<String, Object> t = pictures(r, ticketDefJson(def, user), def);
        t.put("stores", storesJson(def.merchant));
        return t;
    }

    /**
     * getMemberCoupon / getMemberCashCoupon: {coupons|cashCoupons, stores, memberCoupons|memberCashCoupons};
     * the held ticket's number goes under the key "", where the app reads it (and asks its code with it).
     */
    private Map<String, Object> memberTicketJson(Request r, Held h) {
        Store.User owner = store.userById(h.ownerId);
        Map<String, Object> def = pictures(r, ticketDefJson(h.def, owner), h.def);
        Map<String, Object> member = Json.obj("useMerchantName", h.useMerchantName, "state",
                String.valueOf(h.stateNow()), "useTime", h.useTime, "reviewState", String.valueOf(h.reviewState),
                "expireTime", time(h.expireAt), "guaranteeRate", "100", "merchantIsDel", "0", "msg", "", "", h.no);
        if (h.def.kind == CASH) {
            member.put("memberCashCouponId", h.id);
            return Json.obj("cashCoupons", def, "stores", storesJson(h.def.merchant), "memberCashCoupons", member);
        }
        member.put("memberCouponId", h.id);
        return Json.obj("coupons", def, "stores", storesJson(h.def.merchant), "memberCoupons", member);
    }

    /**
     * requestCardCouponsCode: {cardType 1 coupon | 2 cash coupon | 5 member card, no} -> {barCodeKey,
     * qrCodeKey}: the code the counter scans. Only for a usable card the member holds or has borrowed.
     */
    private Map<String, Object> code(Request r, Store.User user) throws ApiException {
        int cardType = r.intValue("cardType", 0);
        int kind = cardType == 1 ? COUPON : cardType == 2 ? CASH : MCARD;
        String no = r.required("no");
        Held h = null;
        for (Held c : held.values()) {
            if (c.no.equals(no) && !c.deleted && c.def.kind == kind) {
                h = c;
            }
        }
        if (h == null) {
            throw new ApiException(Codes.FAILED, "卡券不存在");
        }
        boolean mine = h.ownerId.equals(user.memberId) && h.lentTo == null;
        boolean borrowed = user.memberId.equals(h.lentTo);
        if (!mine && !borrowed) {
            throw new ApiException(Codes.FAILED, h.lentTo != null ? "卡已借出，暂时无法使用" : "卡券不存在");
        }
        if (!h.usable()) {
            throw new ApiException(Codes.FAILED, h.stateNow() == EXPIRED ? "卡券已过期" : "卡券已失效");
        }
        String token = Crypto.randomDigits(6);
        String bar = h.no + token;
        String qr = "WL" + cardType + ":" + h.no + ":" + token;
        return Reply.data(Json.obj("barCodeKey", bar, "qrCodeKey", qr));
    }

    private Level levelOf(Held h) {
        Level level = h.def.levels.isEmpty() ? new Level(1, "普通会员", 0, "") : h.def.levels.get(0);
        for (Level l : h.def.levels) {
            if (h.useAmount >= l.from) {
                level = l;
            }
        }
        return level;
    }

    /** getMerchantCardLevelList: data = the member card id -> {level, useAmount, useTimes, levels}. */
    private Map<String, Object> levels(Held h) {
        List<Object> list = new ArrayList<Object>();
        for (Level l : h.def.levels) {
            list.add(Json.obj("level", String.valueOf(l.level), "levelName", l.name, "cardWhere",
                    l.from == 0 ? "领卡即可" : "累计消费满" + yuan(l.from) + "元", "cardDesc", l.desc));
        }
        return Reply.data(Json.obj("level", String.valueOf(levelOf(h).level), "useAmount", String.valueOf(h.useAmount),
                "useTimes", String.valueOf(h.useTimes), "levels", list));
    }

    /** getMemberCardUrList: {cardMemberId, currentIndex, pageCount} -> the uses, newest first, under the key "". */
    private Map<String, Object> useList(Request r, Held h) throws ApiException {
        return Reply.data(Json.obj("", r.page(h.uses)));
    }

    private Map<String, Object> scoreFlows(Request r, Held h) throws ApiException {
        return Reply.data(Json.obj("scoreFlowList", r.page(h.flows), "residualIntegral", String.valueOf(h.integral)));
    }

    private Map<String, Object> prizes(Request r, Held h) throws ApiException {
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (Prize p : h.def.prizes) {
            all.add(Json.obj("scoreProductId", p.productId, "scoreProductName", p.name, "scoreCost",
                    String.valueOf(p.cost), "stock", String.valueOf(p.stock)));
        }
        return Reply.data(Json.obj("scoreProductList", r.page(all), "residualIntegral", String.valueOf(h.integral)));
    }

    private Prize requirePrize(Held h, String productId) throws ApiException {
        for (Prize p : h.def.prizes) {
            if (p.productId.equals(productId)) {
                return p;
            }
        }
        throw new ApiException(Codes.FAILED, "礼品不存在");
    }

    /** reuqestScoreExchangeMerchantScoreInfo: {scoreProductId, cardMemberId}: points down, stock down. */
    private Map<String, Object> exchange(Request r, Store.User user) throws ApiException {
        Held h = ownCard(user, r.required("cardMemberId"));
        Prize p = requirePrize(h, r.required("scoreProductId"));
        if (!h.usable()) {
            throw new ApiException(Codes.FAILED, "会员卡已失效");
        }
        if (p.stock <= 0) {
            throw new ApiException(Codes.FAILED, "礼品已兑完");
        }
        if (h.integral < p.cost) {
            throw new ApiException(Codes.FAILED, "积分不足");
        }
        h.integral -= p.cost;
        p.stock--;
        h.flows.add(0, Json.obj("type", "2", "score", "-" + p.cost, "description", "兑换" + p.name, "time", time(now())));
        return Reply.data(Json.obj("scoreProductName", p.name, "scoreCost", String.valueOf(p.cost), "effectTimeEnd",
                date(now() + 30 * DAY)));
    }

    // ---- use ----

    /**
     * useMerchantCard: {cardMemberId, amount (from the card, 厘), payPassword, useMerchantId, amountCash
     * (paid in cash, 厘), paymentType}: the card pays its part from its balance.
     */
    private Map<String, Object> useMemberCard(Request r, Store.User user) throws ApiException {
        useCard(user, r.required("cardMemberId"), Math.round(r.doubleValue("amount", 0)),
                Math.round(r.doubleValue("amountCash", 0)), r.str("payPassword"), r.str("useMerchantId"));
        return Reply.ok();
    }

    /**
     * menuUseMerchantVcard: {orderId, vcardMemberId, payPassword, useMerchantId}: the member's menu
     * order awaiting payment by member card is paid from the card's balance.
     */
    private Map<String, Object> payMenuOrder(Request r, Store.User user) throws ApiException {
        LeShopActions shops = LeShopActions.of(store);
        LeShopActions.Order o = shops.unpaidCardOrder(r);
        useCard(user, r.required("vcardMemberId"), Math.round(o.due() * 1000), 0, r.str("payPassword"),
                o.shop.merchantId);
        shops.cardPaid(o, r.required("vcardMemberId"));
        return Reply.ok();
    }

    /** A menu order the card (its id) paid is cancelled: what it paid (厘) goes back on the card. */
    public synchronized void refundCard(String cardId, long li) {
        held.get(cardId).amount += li;
    }

    /** A member card the member holds or has borrowed pays fromCard (厘) from its balance, cash (厘) beside it. */
    private void useCard(Store.User user, String cardMemberId, long fromCard, long cash, String payPassword,
            String useMerchantId) throws ApiException {
        Held h = visibleCard(user, cardMemberId, MCARD);
        if (h.ownerId.equals(user.memberId) && h.lentTo != null) {
            throw new ApiException(Codes.FAILED, "卡已借出，暂时无法使用");
        }
        if (!h.usable()) {
            throw new ApiException(Codes.FAILED, "会员卡已失效");
        }
        checkTradePassword(user, payPassword, fromCard);
        if (fromCard < 0 || cash < 0 || fromCard + cash <= 0) {
            throw new ApiException(Codes.FAILED, "请输入消费金额");
        }
        if (fromCard > h.amount) {
            throw new ApiException(Codes.FAILED, "卡内余额不足");
        }
        boolean borrowed = user.memberId.equals(h.lentTo);
        if (borrowed && h.lentLimit >= 0 && fromCard > h.lentLimit) {
            throw new ApiException(Codes.FAILED, "超出借用金额");
        }
        if (borrowed && h.lentLimit >= 0) {
            h.lentLimit -= fromCard;
        }
        consume(h, fromCard, cash, shopName(useMerchantId, h), now());
    }

    private Map<String, Object> useTicket(Store.User user, String id, int kind, String useMerchantId) throws ApiException {
        Held h = visibleCard(user, id, kind);
        if (h.ownerId.equals(user.memberId) && h.lentTo != null) {
            throw new ApiException(Codes.FAILED, "卡券已借出，暂时无法使用");
        }
        if (!h.usable()) {
            throw new ApiException(Codes.FAILED, h.stateNow() == EXPIRED ? "卡券已过期" : "卡券已使用");
        }
        h.state = USED;
        h.useTime = time(now());
        h.useMerchantName = shopName(useMerchantId, h);
        LeShopActions shops = LeShopActions.of(store);
        if (shops != null) {
            shops.bindReviewSource(h.id, h.def.merchant.merchantId);
        }
        return Reply.ok();
    }

    private String shopName(String merchantId, Held h) {
        Merchant m = merchantId == null ? null : merchants.get(merchantId);
        return m != null ? m.name : h.def.merchant.name;
    }

    /**
     * A trade password sent must be the member's; none (or the MD5 of nothing) is the small
     * no-password payment, within the member's setting for the amount (厘).
     */
    private void checkTradePassword(Store.User user, String md5, long li) throws ApiException {
        LeShopActions.checkPayPassword(user, "null".equals(md5) ? null : md5, li / 1000.0);
    }

    // ---- take / buy / pay ----

    /** receiveMerchantCoupon: {couponId, receiveMerchantId}: a free coupon, one usable per member. */
    private Map<String, Object> receiveCoupon(Request r, Store.User user) throws ApiException {
        CardDef def = requireDef(r.required("couponId"), COUPON);
        checkOnSale(def);
        for (Held h : held.values()) {
            if (h.def == def && h.ownerId.equals(user.memberId) && h.usable()) {
                throw new ApiException(Codes.FAILED, "您已领取过该优惠券");
            }
        }
        def.stock--;
        give(user.memberId, def, def.validTo);
        return Reply.ok();
    }

    /** receiveMerchantCard: {cardId, buyMerchantId}: a free member card, one per member. */
    private Map<String, Object> receiveCard(Request r, Store.User user) throws ApiException {
        CardDef def = requireDef(r.required("cardId"), MCARD);
        checkOnSale(def);
        if (!def.free()) {
            throw new ApiException(Codes.FAILED, "该会员卡需要购买");
        }
        for (Held h : held.values()) {
            if (h.def == def && h.ownerId.equals(user.memberId) && !h.deleted && h.stateNow() != CLOSED) {
                throw new ApiException(Codes.FAILED, "您已持有该会员卡");
            }
        }
        def.stock--;
        Held h = give(user.memberId, def, def.validTo);
        h.amount = def.cardValue;
        return Reply.ok();
    }

    private void checkOnSale(CardDef def) throws ApiException {
        long now = now();
        if (now > def.validTo) {
            throw new ApiException(Codes.FAILED, "该卡券已过期");
        }
        if (def.stock <= 0) {
            throw new ApiException(Codes.FAILED, "该卡券已领完");
        }
    }

    private Map<String, Object> comboList(Request r) throws ApiException {
        CardDef def = requireDef(r.required("cardId"), MCARD);
        List<Object> list = new ArrayList<Object>();
        for (Combo c : def.combos) {
            list.add(Json.obj("comboId", c.comboId, "comboName", c.name, "createTime", date(def.validFrom), "price",
                    String.valueOf(c.price), "rechargeAmount", String.valueOf(c.rechargeAmount)));
        }
        return Reply.data(Json.obj("combos", list));
    }

    private Map<String, Object> rechargeRecords(Store.User user, Held card) {
        List<Object> list = new ArrayList<Object>();
        List<Order> mine = ordersOf(user.memberId);
        Collections.reverse(mine);
        for (Order o : mine) {
            if (o.source == 5 && o.card == card) {
                list.add(Json.obj("orderId", o.orderId, "comboName", o.combo.name, "price", String.valueOf(o.total()),
                        "rechargeAmount", String.valueOf(o.combo.rechargeAmount * o.quantity), "state", o.state, "createTime",
                        o.createTime, "finishTime", o.finishTime));
            }
        }
        return Reply.data(Json.obj("orders", list));
    }

    /**
     * makeMerchantCardOrder: {source 1 cash coupon | 2, 4 member card | 5 recharge, sourceId (the ticket,
     * card, or for 5 the combo), comboId (5: the member card, optional), quantity, buyMerchantId,
     * vouchersFlowIds (a voucher, taken off and used)} -> {orderId}. The order is unpaid until
     * payMerchantCardOrder.
     */
    private Map<String, Object> makeOrder(Request r, Store.User user) throws ApiException {
        int source = r.intValue("source", 0);
        String sourceId = r.required("sourceId");
        int quantity = r.intValue("quantity", 1);
        if (quantity < 1 || quantity > 99) {
            throw new ApiException(Codes.FAILED, "请选择正确的购买个数");
        }
        Order o;
        if (source == 5) {
            Combo combo = null;
            CardDef def = null;
            for (CardDef d : defs.values()) {
                for (Combo c : d.combos) {
                    if (c.comboId.equals(sourceId)) {
                        combo = c;
                        def = d;
                    }
                }
            }
            if (combo == null) {
                throw new ApiException(Codes.FAILED, "充值套餐不存在");
            }
            Held card = null;
            String cardId = r.str("comboId");
            if (!isBlank(cardId) && held.get(cardId) != null) {
                card = ownCard(user, cardId);
            } else {
                for (Held h : held.values()) {
                    if (h.def == def && h.ownerId.equals(user.memberId) && h.usable()) {
                        card = h;
                    }
                }
            }
            if (card == null || card.def != def || !card.usable()) {
                throw new ApiException(Codes.FAILED, "您没有可充值的该商家会员卡");
            }
            if (card.lentTo != null) {
                throw new ApiException(Codes.FAILED, "卡已借出，暂时无法充值");
            }
            o = new Order(newId(), user.memberId, 5, def, combo, quantity, combo.price, time(now()));
            o.card = card;
        } else if (source == 1 || source == 2 || source == 4) {
            CardDef def = requireDef(sourceId, source == 1 ? CASH : MCARD);
            checkOnSale(def);
            if (def.free()) {
                throw new ApiException(Codes.FAILED, "免费卡券请直接领取");
            }
            if (def.stock < quantity) {
                throw new ApiException(Codes.FAILED, "库存不足");
            }
            o = new Order(newId(), user.memberId, source, def, null, source == 1 ? quantity : 1, def.price, time(now()));
        } else {
            throw new ApiException(Codes.FAILED, "订单类型错误");
        }
        o.voucher = voucherFor(user.memberId, r.str("vouchersFlowIds"));
        Voucher.use(o.voucher);
        orders.put(o.orderId, o);
        return Reply.data(Json.obj("orderId", o.orderId));
    }

    /**
     * payMerchantCardOrder: {orderId, isEnableSyspay 1 = from the balance, payPassword (MD5),
     * outerpayType 0 | 2 Alipay | 5 WeChat | 6 UnionPay} -> {outerpayId, amount (厘, left to pay
     * outside), unionPayTn}. Fully paid from the balance completes the order; otherwise the order
     * waits (state 3) for an outside payment, which never confirms here.
     */
    private Map<String, Object> payOrder(Request r, Store.User user) throws ApiException {
        Order o = myOrder(user, r.required("orderId"));
        if (o.state != ORDER_UNPAID && o.state != ORDER_PAYING) {
            throw new ApiException(Codes.FAILED, o.state == ORDER_DONE ? "订单已支付" : "订单已取消");
        }
        boolean useBalance = r.intValue("isEnableSyspay", 0) == 1;
        int outer = r.intValue("outerpayType", 0);
        long total = o.due();
        long fromBalance = 0;
        if (useBalance) {
            long balance = Math.round(LeShopActions.balance(user) * 1000);
            fromBalance = Math.min(balance, total);
            checkTradePassword(user, r.str("payPassword"), fromBalance);
        }
        long rest = total - fromBalance;
        if (rest <= 0) {
            LeShopActions.setBalance(user, LeShopActions.balance(user) - fromBalance / 1000.0);
            o.isEnableSyspay = 1;
            o.sysPrice = fromBalance;
            fulfil(o, fromBalance);
            return Reply.data(Json.obj("outerpayId", "", "amount", "0", "unionPayTn", ""));
        }
        if (outer != 2 && outer != 5 && outer != 6) {
            throw new ApiException(Codes.FAILED, "您的微乐账户余额不足,请使用其他的支付方式进行支付");
        }
        o.state = ORDER_PAYING;
        o.isEnableSyspay = useBalance ? 1 : 0;
        o.sysPrice = fromBalance;
        o.outerpayType = String.valueOf(outer);
        o.outerpayId = newId();
        return Reply.data(Json.obj("outerpayId", o.outerpayId, "amount", String.valueOf(rest), "unionPayTn",
                outer == 6 ? "TN" + o.outerpayId : ""));
    }

    /** A paid order: the bought cards are issued, or the recharge goes onto the card. */
    private void fulfil(Order o, long fromBalance) {
        o.state = ORDER_DONE;
        o.finishTime = time(now());
        if (o.source == 5) {
            o.card.amount += o.combo.rechargeAmount * o.quantity;
            o.card.paidLebi += fromBalance;
            o.card.paidCash += o.due() - fromBalance;
            return;
        }
        long lebiLeft = fromBalance;
        long offLeft = o.total() - o.due();
        for (int i = 0; i < o.quantity; i++) {
            Held h = give(o.memberId, o.def, o.def.validTo);
            long lebi = Math.min(lebiLeft, o.price);
            lebiLeft -= lebi;
            long off = Math.min(offLeft, o.price - lebi);
            offLeft -= off;
            h.paidLebi = lebi;
            h.paidCash = o.price - lebi - off;
            if (o.def.kind == MCARD) {
                h.amount = o.def.cardValue;
            }
            o.def.stock--;
            o.issued.add(h);
        }
    }

    /** searchCardOrderList: {currentIndex, pageCount, state 1 all | 2 to pay | 3 completed} -> {orders}. */
    private Map<String, Object> orderList(Request r, Store.User user) throws ApiException {
        int filter = r.intValue("state", 1);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        List<Order> mine = ordersOf(user.memberId);
        Collections.reverse(mine);
        for (Order o : mine) {
            if (filter == 2 && o.state != ORDER_UNPAID && o.state != ORDER_PAYING) {
                continue;
            }
            if (filter == 3 && o.state != ORDER_DONE) {
                continue;
            }
            list.add(orderJson(o));
        }
        return Reply.data(Json.obj("orders", r.page(list)));
    }

    private Map<String, Object> orderJson(Order o) {
        Merchant m = o.def.merchant;
        String cardNo = o.card != null ? o.card.no : o.issued.isEmpty() ? "" : o.issued.get(0).no;
        return Json.obj("orderId", o.orderId, "state", o.state, "source", o.source, "type", String.valueOf(o.def.kind),
                "merchantId", m.merchantId, "merchantName", m.name, "merchantType", m.merchantType, "cardId", o.def.id,
                "cardName", o.def.name, "cardValue", String.valueOf(o.combo != null ? o.combo.rechargeAmount
                        : o.def.cardValue), "comboName", o.combo != null ? o.combo.name : "", "memberCardNo", cardNo,
                "description", o.def.description, "effectiveDate", date(o.def.validTo), "price", String.valueOf(o.price),
                "quantity", o.quantity, "amount", String.valueOf(o.total()), "createTime", o.createTime, "finishTime",
                o.finishTime, "isEnableSyspay", String.valueOf(o.isEnableSyspay), "sysPrice", String.valueOf(o.sysPrice),
                "outerpayId", o.outerpayId, "outerpayType", o.outerpayType, "vouchersId", o.voucher == null ? ""
                : o.voucher.flowId, "vouchersMoney", o.voucher == null ? "" : String.valueOf(o.total() - o.due()),
                "vouchersName", o.voucher == null ? "" : o.voucher.name, "complaintId", o.complaintId, "complaintState",
                o.complaintState);
    }

    // ---- refunds ----

    /** What a refund of the card would give back: {cash, lebi}, never more than was paid and not yet refunded. */
    private long[] refundable(Held card) throws ApiException {
        if (card.lentTo != null) {
            throw new ApiException(Codes.FAILED, "卡已借出，暂时无法退款");
        }
        if (card.deleted || card.stateNow() == CLOSED) {
            throw new ApiException(Codes.FAILED, "该卡券已退款");
        }
        if (card.def.kind == COUPON) {
            throw new ApiException(Codes.FAILED, "优惠券不支持退款");
        }
        if (card.def.kind == CASH && card.stateNow() == USED) {
            throw new ApiException(Codes.FAILED, "已使用的代金券不能退款");
        }
        long value = card.def.kind == CASH ? card.def.price : card.amount;
        long left = card.paid() - card.refunded;
        long total = Math.min(value, left);
        if (total <= 0) {
            throw new ApiException(Codes.FAILED, "退款金额超出实付金额，不能退款");
        }
        long lebi = Math.min(total, Math.max(0, card.paidLebi - card.refunded));
        return new long[] { total - lebi, lebi };
    }

    /**
     * appMerchantCardRefund: {cardType 2 | 5, memberCardId, refundReason}: refunds what refundable()
     * allows; the balance part goes back to the member's balance, and the card is closed.
     */
    private Map<String, Object> refund(Request r, Store.User user) throws ApiException {
        Held card = ownCard(user, r.required("memberCardId"));
        String reason = r.str("refundReason");
        if (isBlank(reason)) {
            throw new ApiException(Codes.FAILED, "请选择退款原因");
        }
        long[] split = refundable(card);
        long total = split[0] + split[1];
        card.refunded += total;
        card.state = CLOSED;
        if (card.def.kind == MCARD) {
            card.amount = 0;
        }
        if (split[1] > 0) {
            LeShopActions.setBalance(user, LeShopActions.balance(user) + split[1] / 1000.0);
        }
        refunds.add(new Refund(newId(), user.memberId, card, total, reason.trim(), time(now())));
        return Reply.ok();
    }

    /** getMerchantCardRefundMemberList: {cardType 0 member cards | 2 cash coupons, currentIndex, pageCount} -> {refunds}. */
    private Map<String, Object> refundList(Request r, Store.User user) throws ApiException {
        int type = r.intValue("cardType", 0);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = refunds.size() - 1; i >= 0; i--) {
            Refund f = refunds.get(i);
            boolean cash = f.card.def.kind == CASH;
            if (!f.memberId.equals(user.memberId) || (type == 2) != cash) {
                continue;
            }
            list.add(Json.obj("merchantName", f.card.def.merchant.name, "cardName", f.card.def.name, "memberCardNo",
                    f.card.no, "cardType", cash ? 2 : 5, "cardPrice", String.valueOf(f.card.paid()), "cardValue",
                    String.valueOf(f.card.def.cardValue), "refundAmout", String.valueOf(f.amount), "createTime",
                    f.createTime, "refundState", f.refundState));
        }
        return Reply.data(Json.obj("refunds", r.page(list)));
    }

    // ---- borrowing ----

    /**
     * requestBorrowCard: {holder (member id), msg, cardType, cardNo, requestType 1 borrow | 2 give}:
     * the holder must hold the card and not be the one asking; a card already lent is refused.
     */
    private Map<String, Object> borrowRequest(Request r, Store.User user) throws ApiException {
        String holder = r.required("holder");
        String msg = r.str("msg");
        String cardNo = r.required("cardNo");
        int requestType = r.intValue("requestType", 1);
        if (holder.equals(user.memberId)) {
            throw new ApiException(Codes.FAILED, "不能向自己借卡");
        }
        if (isBlank(msg)) {
            throw new ApiException(Codes.FAILED, "请求信息不能为空");
        }
        Held card = null;
        for (Held h : held.values()) {
            if (h.no.equals(cardNo) && !h.deleted) {
                card = h;
            }
        }
        if (card == null || !card.ownerId.equals(holder)) {
            throw new ApiException(Codes.FAILED, "持卡人没有这张卡");
        }
        if (!card.usable()) {
            throw new ApiException(Codes.FAILED, "这张卡已失效");
        }
        if (card.lentTo != null) {
            throw new ApiException(Codes.FAILED, "这张卡已借出");
        }
        for (Lend l : lends.values()) {
            if (l.card == card && l.requesterId.equals(user.memberId) && l.state == 0) {
                throw new ApiException(Codes.FAILED, "您已发送过请求，请等待对方处理");
            }
        }
        Lend l = new Lend(newId(), card, user.memberId, msg.trim(), requestType == 2 ? 2 : 1, time(now()));
        lends.put(l.lendId, l);
        // to the holder's message box: 12 a request to borrow a member card; 14, 15, 16 a request to be
        // given a member card, cash coupon, coupon (MessageBoxAdapter's types)
        String id = newId();
        messagesOf(holder).add(0, Json.obj("id", id, "msgId", id, "type", l.requestType == 1 ? 12
                : card.def.kind == MCARD ? 14 : card.def.kind == CASH ? 15 : 16, "source", l.lendId, "content", l.msg,
                "createTime", l.requestTime, "createUserName", name(user)));
        return Reply.ok();
    }

    private List<Map<String, Object>> messagesOf(String memberId) {
        if (!messages.containsKey(memberId)) {
            messages.put(memberId, new ArrayList<Map<String, Object>>());
        }
        return messages.get(memberId);
    }

    /** The cards a member holds that can be lent or given (requestUserInfo's cardList, as BorrowCard). */
    public synchronized List<Object> lendableCards(String memberId) {
        List<Object> list = new ArrayList<Object>();
        for (Held h : cardsOf(memberId)) {
            if (h.usable()) {
                list.add(Json.obj("cardId", h.def.id, "cardMemberId", h.id, "cardName", h.def.name, "cardNo", h.no,
                        "cardType", h.def.kind == MCARD ? "5" : h.def.kind == CASH ? "2" : "1", "isLend",
                        h.lentTo != null ? "1" : "0", "bgImgUrl", ""));
            }
        }
        return list;
    }

    /** getBorrowCardLendList: {cardType, cardId (the holder's card), currentIndex, pageCount} -> {lends}. */
    private Map<String, Object> lendList(Request r, Store.User user) throws ApiException {
        Held card = ownCard(user, r.required("cardId"));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        List<Lend> all = new ArrayList<Lend>(lends.values());
        Collections.reverse(all);
        for (Lend l : all) {
            if (l.card == card) {
                Store.User from = store.userById(l.requesterId);
                list.add(Json.obj("lendId", l.lendId, "requestMemberName", name(from), "requestMemberIconUrl",
                        from == null ? "" : from.icon, "requestMsg", l.msg, "requestTime", l.requestTime, "state",
                        String.valueOf(l.state)));
            }
        }
        return Reply.data(Json.obj("lends", r.page(list)));
    }

    /** cardLendInfo: {lendId, cardType} -> the request as the holder sees it. */
    private Map<String, Object> lendInfo(Request r, Store.User user) throws ApiException {
        Lend l = myLend(user, r.required("lendId"));
        Store.User from = store.userById(l.requesterId);
        Object age = from == null ? null : from.profile.get("age");
        return Reply.data(Json.obj("amout", String.valueOf(l.card.amount), "requestCardBgImgUrl", "",
                "requestCardMemberId", l.card.id, "requestCardName", l.card.def.name, "requestCardNo", l.card.no,
                "requestCardType", l.card.def.kind == MCARD ? "5" : l.card.def.kind == CASH ? "2" : "1",
                "requestLendId", l.lendId, "requestMemberAge", age == null ? "0" : String.valueOf(age),
                "requestMemberGender", from == null ? "0" : from.sex, "requestMemberHeadImgUrl",
                from == null ? "" : from.icon, "requestMemberId", l.requesterId, "requestMemberNickName", name(from),
                "requestMemberNo", from == null ? "" : from.memberNo, "requestMsg", l.msg, "requestType",
                String.valueOf(l.requestType), "requestVcardType", "1", "state", String.valueOf(l.state)));
    }

    /**
     * responseBorrowCard: {handle 0 accept | 1 refuse, cardType, lendId, timelimit (days), limitationAmount,
     * limitationNumber}: an accepted loan lends the card for the days given; an accepted gift hands it over.
     */
    private Map<String, Object> answerLend(Request r, Store.User user) throws ApiException {
        Lend l = myLend(user, r.required("lendId"));
        if (l.state != 0) {
            throw new ApiException(Codes.FAILED, "该请求已处理");
        }
        int handle = r.intValue("handle", -1);
        if (handle == 1) {
            l.state = 2;
            return Reply.ok();
        }
        if (handle != 0) {
            throw new ApiException(Codes.FAILED, "参数错误");
        }
        if (l.card.lentTo != null) {
            throw new ApiException(Codes.FAILED, "这张卡已借出");
        }
        if (!l.card.usable()) {
            throw new ApiException(Codes.FAILED, "这张卡已失效");
        }
        if (l.requestType == 2) {
            l.state = 1;
            l.card.ownerId = l.requesterId;
            return Reply.ok();
        }
        // timelimit: days, or -1 until the holder takes the card back; limitationAmount: what the
        // borrower may spend from the balance (厘), empty or 0 for all of it.
        int days = r.intValue("timelimit", 0);
        if (days == 0 || days < -1) {
            throw new ApiException(Codes.FAILED, "请选择收回时间");
        }
        long limit = Math.round(r.doubleValue("limitationAmount", 0));
        if (limit < 0 || (l.card.def.kind == MCARD && limit > l.card.amount)) {
            throw new ApiException(Codes.FAILED, "借用金额不能超过卡内余额");
        }
        l.state = 1;
        l.days = days;
        l.card.lentTo = l.requesterId;
        l.card.lentUntil = days > 0 ? now() + days * DAY : 0;
        l.card.lentLimit = limit > 0 ? limit : -1;
        return Reply.ok();
    }

    /** Loans whose time is up go back to their holders. */
    private void endLoans() {
        long now = now();
        for (Held h : held.values()) {
            if (h.lentTo != null && h.lentUntil > 0 && now > h.lentUntil) {
                h.lentTo = null;
                h.lentUntil = 0;
                h.lentLimit = -1;
            }
        }
    }

    /** cardTakeBack: {cardNo, cardType}: the holder takes a lent card back. */
    private Map<String, Object> takeBack(Request r, Store.User user) throws ApiException {
        String no = r.required("cardNo");
        for (Held h : held.values()) {
            if (h.no.equals(no) && h.ownerId.equals(user.memberId) && !h.deleted) {
                if (h.lentTo == null) {
                    throw new ApiException(Codes.FAILED, "这张卡没有借出");
                }
                h.lentTo = null;
                h.lentUntil = 0;
                h.lentLimit = -1;
                return Reply.ok();
            }
        }
        throw new ApiException(Codes.FAILED, "卡券不存在");
    }

    private Lend myLend(Store.User user, String lendId) throws ApiException {
        Lend l = lends.get(lendId);
        if (l == null || !l.card.ownerId.equals(user.memberId)) {
            throw new ApiException(Codes.FAILED, "借卡请求不存在");
        }
        return l;
    }

    // ---- complaints ----

    /**
     * addMerchantComplaint: {complaintType (2 = card order), complaintSource (the order id), contact,
     * content, imageUrl}. A card order must be the member's, completed, and have no open complaint.
     */
    private Map<String, Object> addComplaint(Request r, Store.User user) throws ApiException {
        int type = r.intValue("complaintType", 0);
        String source = r.required("complaintSource");
        String contact = r.str("contact");
        String content = r.str("content");
        if (isBlank(contact)) {
            throw new ApiException(Codes.FAILED, "请填写联系方式");
        }
        if (isBlank(content)) {
            throw new ApiException(Codes.FAILED, "请选择投诉原因");
        }
        Order o = orders.get(source);
        if (type == 2) {
            if (o == null || !o.memberId.equals(user.memberId)) {
                throw new ApiException(Codes.FAILED, "订单不存在");
            }
            if (o.state != ORDER_DONE) {
                throw new ApiException(Codes.FAILED, "只能投诉已完成的订单");
            }
            if (o.complaintState == 2) {
                throw new ApiException(Codes.FAILED, "该订单的投诉正在受理中");
            }
            if (o.complaintState == 4) {
                throw new ApiException(Codes.FAILED, "投诉已取消，不能再申请投诉");
            }
        }
        Complaint c = new Complaint(newId(), user.memberId, type, source, contact.trim(), content.trim(),
                r.str("imageUrl") == null ? "" : r.str("imageUrl"), time(now()));
        complaints.put(c.complaintId, c);
        if (type == 2) {
            o.complaintId = c.complaintId;
            o.complaintState = 2;
        }
        return Reply.ok();
    }

    private Complaint myComplaint(Store.User user, String id) throws ApiException {
        Complaint c = complaints.get(id);
        if (c == null || !c.memberId.equals(user.memberId)) {
            throw new ApiException(Codes.FAILED, "投诉不存在");
        }
        return c;
    }

    private Map<String, Object> complaintJson(Complaint c) {
        return Json.obj("complaintNo", c.complaintId, "createTime", c.createTime, "contact", c.contact, "content",
                c.content, "state", c.state, "isCancel", c.isCancel, "cancelTime", c.cancelTime, "dealTime", c.dealTime,
                "dealReply", c.dealReply, "finishTime", c.finishTime, "imageUrl", c.imageUrl);
    }

    // ---- lookups and helpers ----

    private CardDef requireDef(String id, int kind) throws ApiException {
        CardDef def = defs.get(id);
        if (def == null || def.kind != kind) {
            throw new ApiException(Codes.FAILED, "卡券不存在");
        }
        return def;
    }

    /** A card the member holds (not deleted). */
    private Held ownCard(Store.User user, String id) throws ApiException {
        Held h = held.get(id);
        if (h == null || h.deleted || !h.ownerId.equals(user.memberId)) {
            throw new ApiException(Codes.FAILED, "卡券不存在");
        }
        return h;
    }

    /** A card the member holds or has borrowed, of the given kind. */
    private Held visibleCard(Store.User user, String id, int kind) throws ApiException {
        Held h = held.get(id);
        if (h == null || h.deleted || h.def.kind != kind
                || !(h.ownerId.equals(user.memberId) || user.memberId.equals(h.lentTo))) {
            throw new ApiException(Codes.FAILED, "卡券不存在");
        }
        return h;
    }

    private Order myOrder(Store.User user, String orderId) throws ApiException {
        Order o = orders.get(orderId);
        if (o == null || !o.memberId.equals(user.memberId)) {
            throw new ApiException(Codes.FAILED, "订单不存在");
        }
        return o;
    }

    /**
     * A raw id sent as the whole (encrypted) data, as getMemberCard and getMerchantCardLevelList do;
     * an object with the key is read too.
     */
    private static String rawId(Request r, String key) throws ApiException {
        Object raw = r.root().get("data");
        String text = raw instanceof String ? (String) raw : null;
        if (text != null && Request.intOf(r.root().get("encryptType"), 0) == 1) {
            text = Crypto.decrypt(r.requireSession().key, text);
            if (text == null) {
                throw new ApiException(Codes.AUTH_KEY_INVALID, "数据解密失败");
            }
        }
        if (text == null || text.trim().length() == 0 || text.trim().startsWith("{")) {
            return r.required(key);
        }
        String id = text.trim();
        if (id.startsWith("\"") && id.endsWith("\"") && id.length() >= 2) {
            id = id.substring(1, id.length() - 1);
        }
        return id;
    }

    /** Ids are numbers: the app parses some of them (a member card's id) as int. */
    private String newId() {
        return String.valueOf(nextId++);
    }

    private static String name(Store.User u) {
        if (u == null) {
            return "";
        }
        return u.nickName == null || u.nickName.length() == 0 ? u.phone : u.nickName;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    private static String yuan(long li) {
        return String.valueOf(li / 1000.0).replaceAll("\\.0$", "");
    }
}
