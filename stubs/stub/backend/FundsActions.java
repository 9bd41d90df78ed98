/* Stand-in for the app's backend (WeiLeService): the member's funds and marketing area. Income and
 * its statistics, the withdrawal account (identity and bank card), withdrawals, the funds (trade)
 * password, commissions and their details, the marketing tasks and taking part in one by sharing it
 * (shareMarketing), direct fans and the members among
 * the address book and the phone recharge record (getScoreMobileChargeList).
 *
 * Money is kept in 1/1000 yuan (厘), as the app's StringUtils.getAmout reads it. The 微乐余额
 * (recharge balance, "usefulMoney", yuan) and the income waiting to be drawn (待到账, after tax,
 * "lebiMoney", 厘) are kept in the member's profile; LeShopActions' balance pays with both. The
 * funds password is the member's "payPassword" in the profile, as the other areas check it, with
 * "passwordBind"; "isAccountBind"
 * and "bankBind" go to the profile too, so the member's info carries them. Income and commissions
 * are earned in other areas (a fan's consumption); credit() and addCommission() record them. */
package stub.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FundsActions extends Area {

    /** withDrawMoney refuses a wrong funds password with this code (FundsWithDrawAgain1). */
    public static final int TRADE_PASSWORD_WRONG = 9034;
    /** The least amount, in yuan, that can be drawn. */
    public static final int MIN_WITHDRAW_YUAN = 50;

    /** Income types as IncomeListAdapter shows them: credited 1 (commission), debited 5 (withdrawal, yuan). */
    public static final int INCOME_COMMISSION = 1;
    public static final int INCOME_WITHDRAW = 5;

    /** One income or expense line. */
    public static class Income {
        public final String incomeId;
        public final int type;
        /** 厘; a withdrawal (type 5) keeps whole yuan, as the app shows it unscaled */
        public final long amount;
        public final String name;
        public final long time;

        Income(String incomeId, int type, long amount, String name, long time) {
            this.incomeId = incomeId;
            this.type = type;
            this.amount = amount;
            this.name = name;
            this.time = time;
        }
    }

    /** The member's withdrawal account: identity and bank card. */
    public static class DrawAccount {
        public String drawAccountId;
        public String accountName;
        public String idNumber;
        public String bankAccountNo;
        public String bankAccountName;
        public String bankName;
        public String bankBranch;
        public String provinceName;
        public String cityName;
    }

    /** A withdrawal made. type 1 from income, 2 from the recharge balance. */
    public static class Withdrawal {
        public final String memberId;
        public final int yuan;
        public final int type;
        public final String bankAccountNo;
        public final long time;

        Withdrawal(String memberId, int yuan, int type, String bankAccountNo, long time) {
            this.memberId = memberId;
            this.yuan = yuan;
            this.type = type;
            this.bankAccountNo = bankAccountNo;
            this.time = time;
        }
    }

    /** A marketing task (全民营销): a merchant's coupon that members share for a commission. */
    public static class Marketing {
        public final int marketingId;
        public final String marketingName;
        /** The LeShop shop (LeShopActions) that runs the task, null for a merchant the LeShop area does not list. */
        public final String merchantId;
        public final String merchantName;
        public final String couponName;
        public final String cityId;
        public final String cityName;
        /** commission of one consumption, 厘 */
        public final long money;
        public final long publishTime;
        public int attendNum;
        public final String image = "";

        Marketing(int marketingId, String marketingName, String merchantId, String merchantName, String couponName,
                String cityId, String cityName, long money, long publishTime, int attendNum) {
            this.marketingId = marketingId;
            this.marketingName = marketingName;
            this.merchantId = merchantId;
            this.merchantName = merchantName;
            this.couponName = couponName;
            this.cityId = cityId;
            this.cityName = cityName;
            this.money = money;
            this.publishTime = publishTime;
            this.attendNum = attendNum;
        }
    }

    /** A commission earned when someone the member shared a task to consumed it. */
    public static class Commission {
        public final long moneyId;
        public final String memberId;
        public final int marketingId;
        /** who got the coupon */
        public final String buyerName;
        public final String buyerIcon;
        /** 厘 */
        public final long money;
        public final long addTime;
        public final long shareTime;
        /** 0 not consumed, 1 consumed */
        public int state;
        public long useTime;

        Commission(long moneyId, String memberId, int marketingId, String buyerName, String buyerIcon, long money,
                long addTime, long shareTime) {
            this.moneyId = moneyId;
            this.memberId = memberId;
            this.marketingId = marketingId;
            this.buyerName = buyerName;
            this.buyerIcon = buyerIcon;
            this.money = money;
            this.addTime = addTime;
            this.shareTime = shareTime;
        }
    }

    private final Map<String, List<Income>> incomes = new LinkedHashMap<String, List<Income>>();
    private final Map<String, DrawAccount> accounts = new LinkedHashMap<String, DrawAccount>();
    private final List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();
    private final List<Marketing> marketings = new ArrayList<Marketing>();
    /** memberId -> ids of the tasks the member takes part in */
    private final Map<String, List<Integer>> joined = new LinkedHashMap<String, List<Integer>>();
    private final List<Commission> commissions = new ArrayList<Commission>();
    private long nextId = 1;

    public FundsActions(BackendServer server) {
        super(server);
        long day = 24 * 3600 * 1000L;
        long now = System.currentTimeMillis();
        // The tasks on offer; city ids are those of the city list (Store), 1003 a shop of LeShopActions.
        marketings.add(new Marketing(3001, "到店消费立减20元", "1003", "巴贝拉自助餐厅", "免费饮品券", "53", "福州", 5000, now - 3 * day, 12));
        marketings.add(new Marketing(3002, "新品奶茶第二杯半价", null, "厦门鹭岛茶饮", "第二杯半价券", "54", "厦门", 1500, now - day, 40));
        marketings.add(new Marketing(3003, "洗车卡首次体验价", null, "福州车之家", "洗车体验券", "53", "福州", 8000, now - 7 * day, 5));
    }

    /** The instance installed in the server (tests seed and read state through it). */
    public static FundsActions of(BackendServer server) {
        return of(server.getStore(), FundsActions.class);
    }

    public void install() {
        server.register(this, "requestIncomeStatics", "inquireHomePageStatics", "inquireIncomeListTo27",
                "requestIncomeDetail", "requestDrawAccountInfo", "updateAccount", "updateAccountAndBindDrawBank",
                "saveOrUpdateAccount", "updateAccDrawAccount", "withDrawMoney", "sendIdentyingCodeForTradeCode",
                "setAccountPassword", "updateAccountPassword", "getMyCommission", "getMyCommissionDetail",
                "getMoneyDetail", "getMarketingList", "getMarketingDetail", "shareMarketing", "requestAllUser",
                "requestRecomandedRelationshipList", "inquireDirectMemberByName", "getScoreMobileChargeList");
        server.register(this, "requestRecomandedRelationshipStatistics");
    }

    @Override
    public Map<String, Object> handle(Request r) throws ApiException {
        String act = r.act();
        if ("requestAllUser".equals(act)) {
            return members(r);
        }
        Store.User user = r.requireUser();
        synchronized (this) {
            if ("requestIncomeStatics".equals(act)) {
                return Reply.data(statics(user));
            } else if ("inquireHomePageStatics".equals(act)) {
                return Reply.data(homeStatics(user));
            } else if ("inquireIncomeListTo27".equals(act)) {
                return incomeList(r, user);
            } else if ("requestIncomeDetail".equals(act)) {
                return incomeDetail(r, user);
            } else if ("requestDrawAccountInfo".equals(act)) {
                return drawAccountInfo(user);
            } else if ("updateAccount".equals(act)) {
                return verifyIdentity(r, user);
            } else if ("updateAccountAndBindDrawBank".equals(act)) {
                return addCard(r, user);
            } else if ("saveOrUpdateAccount".equals(act)) {
                return bindCard(r, user);
            } else if ("updateAccDrawAccount".equals(act)) {
                return modifyCard(r, user);
            } else if ("withDrawMoney".equals(act)) {
                return withdraw(r, user);
            } else if ("sendIdentyingCodeForTradeCode".equals(act)) {
                return sendTradeCode(user);
            } else if ("setAccountPassword".equals(act)) {
                return setPassword(r, user);
            } else if ("updateAccountPassword".equals(act)) {
                return changePassword(r, user);
            } else if ("getMyCommission".equals(act)) {
                return myCommission(r, user);
            } else if ("getMyCommissionDetail".equals(act)) {
                return commissionDetails(r, user);
            } else if ("getMoneyDetail".equals(act)) {
                return moneyDetail(r, user);
            } else if ("getMarketingList".equals(act)) {
                return marketingList(r, user);
            } else if ("getMarketingDetail".equals(act)) {
                return marketingDetail(r, user);
            } else if ("shareMarketing".equals(act)) {
                return shareMarketing(r, user);
            } else if ("requestRecomandedRelationshipStatistics".equals(act)) {
                return fanCounts(user);
            } else if ("requestRecomandedRelationshipList".equals(act)) {
                return directFans(r, user);
            } else if ("inquireDirectMemberByName".equals(act)) {
                return searchFans(r, user);
            } else if ("getScoreMobileChargeList".equals(act)) {
                return rechargeList(r, user);
            }
        }
        throw new ApiException(Codes.FAILED, "未知接口: " + act);
    }

    // ---- money held ----

    /** The income waiting to be drawn (after tax), 厘. */
    public synchronized long incomeBalance(String memberId) {
        Store.User user = store.userById(memberId);
        return user == null ? 0 : income(user);
    }

    /** The member's income after tax, 厘 ("lebiMoney" in the profile). */
    static long income(Store.User user) {
        Object v = user.profile.get("lebiMoney");
        return v == null ? 0 : Long.parseLong(String.valueOf(v));
    }

    /** Records an income of the member (e.g. a commission paid out) and adds it to the balance. */
    public synchronized Income credit(String memberId, long amountLi, String name) {
        Income income = new Income(String.valueOf(nextId++), INCOME_COMMISSION, amountLi, name,
                System.currentTimeMillis());
        incomesOf(memberId).add(income);
        store.userById(memberId).profile.put("lebiMoney", incomeBalance(memberId) + amountLi);
        return income;
    }

    public synchronized List<Income> incomes(String memberId) {
        return new ArrayList<Income>(incomesOf(memberId));
    }

    public synchronized List<Withdrawal> withdrawals(String memberId) {
        List<Withdrawal> list = new ArrayList<Withdrawal>();
        for (Withdrawal w : withdrawals) {
            if (w.memberId.equals(memberId)) {
                list.add(w);
            }
        }
        return list;
    }

    public synchronized DrawAccount account(String memberId) {
        return accounts.get(memberId);
    }

    private List<Income> incomesOf(String memberId) {
        List<Income> list = incomes.get(memberId);
        if (list == null) {
            list = new ArrayList<Income>();
            incomes.put(memberId, list);
        }
        return list;
    }

    private static long rechargeBalance(Store.User user) {
        return Math.round(LeShopActions.cash(user) * 1000);
    }

    /** requestIncomeStatics -> {totalMoney, balance, aferTaxLebiMoney, rechargeBalance, bussineMoney, historyBalance} (厘). */
    private Map<String, Object> statics(Store.User user) {
        long history = 0;
        for (Income income : incomesOf(user.memberId)) {
            if (income.type != INCOME_WITHDRAW) {
                history += income.amount;
            }
        }
        long balance = incomeBalance(user.memberId);
        long recharge = rechargeBalance(user);
        return Json.obj("totalMoney", String.valueOf(balance + recharge), "balance", String.valueOf(balance),
                "aferTaxLebiMoney", String.valueOf(balance), "rechargeBalance", String.valueOf(recharge),
                "bussineMoney", "0", "historyBalance", String.valueOf(history));
    }

    /** inquireHomePageStatics -> {lastDayIncome, historyBalance, currentBalance, lastDayFanCount, directFanCount, inDirectFanCount}. */
    private Map<String, Object> homeStatics(Store.User user) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long today = c.getTimeInMillis();
        long yesterday = today - 24 * 3600 * 1000L;
        long lastDay = 0;
        long history = 0;
        for (Income income : incomesOf(user.memberId)) {
            if (income.type == INCOME_WITHDRAW) {
                continue;
            }
            history += income.amount;
            if (income.time >= yesterday && income.time < today) {
                lastDay += income.amount;
            }
        }
        List<Store.User> direct = fansOf(user);
        int indirect = 0;
        int lastDayFans = 0;
        for (Store.User fan : direct) {
            indirect += fansOf(fan).size();
            if (fan.registerTime >= yesterday && fan.registerTime < today) {
                lastDayFans++;
            }
        }
        return Json.obj("lastDayIncome", lastDay, "historyBalance", history, "currentBalance",
                incomeBalance(user.memberId), "lastDayFanCount", lastDayFans, "directFanCount", direct.size(),
                "inDirectFanCount", indirect);
    }

    /**
     * inquireIncomeListTo27: data {type 0 all / 1 in / 2 out, currentIndex, pageCount} -> {incomeList:
     * [{date, week, contentList: [{incomeId, type, rewardAmount, rewaredItemName}]}]}, newest first,
     * a page of lines grouped by day.
     */
    private Map<String, Object> incomeList(Request r, Store.User user) throws ApiException {
        int type = r.intValue("type", 0);
        List<Income> all = new ArrayList<Income>();
        for (Income income : incomesOf(user.memberId)) {
            boolean out = income.type == INCOME_WITHDRAW;
            if (type == 0 || (type == 1 && !out) || (type == 2 && out)) {
                all.add(income);
            }
        }
        Collections.reverse(all);
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat weekFormat = new SimpleDateFormat("EEEE", Locale.CHINA);
        List<Object> days = new ArrayList<Object>();
        Map<String, Object> current = null;
        String currentDay = null;
        for (Income income : r.page(all)) {
            String day = dayFormat.format(income.time);
            if (!day.equals(currentDay)) {
                current = Json.obj("date", day, "week", weekFormat.format(income.time), "contentList",
                        new ArrayList<Object>());
                days.add(current);
                currentDay = day;
            }
            @SuppressWarnings("unchecked")
            List<Object> lines = (List<Object>) current.get("contentList");
            lines.add(Json.obj("incomeId", income.incomeId, "type", income.type, "rewardAmount",
                    String.valueOf(income.amount), "rewaredItemName", income.name));
        }
        return Reply.data(Json.obj("incomeList", days));
    }

    /** requestIncomeDetail: data {incomeId, type} -> the line with its time. */
    private Map<String, Object> incomeDetail(Request r, Store.User user) throws ApiException {
        String id = r.required("incomeId");
        for (Income income : incomesOf(user.memberId)) {
            if (income.incomeId.equals(id)) {
                return Reply.data(Json.obj("incomeId", income.incomeId, "type", income.type, "rewardAmount",
                        String.valueOf(income.amount), "rewaredItemName", income.name, "createTime",
                        String.valueOf(income.time)));
            }
        }
        throw new ApiException(Codes.FAILED, "没有该收支记录");
    }

    // ---- withdrawal account ----

    /**
     * requestDrawAccountInfo -> {drawAccountId, bankAccountNo, bankAccountName, idNumber, bankName,
     * bankBranch, provinceName, cityName}; without any account "data" is null (not a string).
     */
    private Map<String, Object> drawAccountInfo(Store.User user) {
        DrawAccount a = accounts.get(user.memberId);
        if (a == null) {
            Map<String, Object> reply = Reply.ok();
            reply.put("data", null);
            return reply;
        }
        Map<String, Object> data = Json.obj("idNumber", a.idNumber, "bankAccountName",
                a.bankAccountName != null ? a.bankAccountName : a.accountName);
        if (a.drawAccountId != null) {
            data.putAll(Json.obj("drawAccountId", a.drawAccountId, "bankAccountNo", a.bankAccountNo, "bankName",
                    a.bankName, "bankBranch", a.bankBranch, "provinceName", a.provinceName, "cityName", a.cityName));
        }
        return Reply.data(data);
    }

    private DrawAccount accountOf(Store.User user) {
        DrawAccount a = accounts.get(user.memberId);
        if (a == null) {
            a = new DrawAccount();
            accounts.put(user.memberId, a);
        }
        return a;
    }

    /** Checks a name and an 18-digit (or old 15-digit) identity number with its check digit. */
    private static void checkIdentity(String name, String idNumber) throws ApiException {
        if (name == null || name.trim().length() == 0) {
            throw new ApiException(Codes.FAILED, "请输入真实姓名");
        }
        if (!validIdNumber(idNumber)) {
            throw new ApiException(Codes.FAILED, "身份证号码有误");
        }
    }

    static boolean validIdNumber(String id) {
        if (id == null) {
            return false;
        }
        id = id.trim().toUpperCase(Locale.ROOT);
        if (id.matches("\\d{15}")) {
            return true;
        }
        if (!id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
        String checks = "10X98765432";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return checks.charAt(sum % 11) == id.charAt(17);
    }

    /** updateAccount: data {accountName, type, idNumber} -> ok; the identity is kept (isAccountBind 1). */
    private Map<String, Object> verifyIdentity(Request r, Store.User user) throws ApiException {
        String name = r.str("accountName");
        String id = r.str("idNumber");
        checkIdentity(name, id);
        DrawAccount a = accountOf(user);
        a.accountName = name.trim();
        a.idNumber = id.trim();
        user.profile.put("isAccountBind", 1);
        return Reply.ok();
    }

    private void readCard(Request r, DrawAccount a) throws ApiException {
        String no = r.str("bankAccountNo");
        if (no == null || !no.trim().matches("\\d{12,19}")) {
            throw new ApiException(Codes.FAILED, "请输入正确的银行卡号");
        }
        a.bankAccountNo = no.trim();
        a.bankAccountName = r.str("bankAccountName") != null ? r.str("bankAccountName") : a.accountName;
        a.bankName = r.required("bankName");
        a.bankBranch = r.required("bankBranch");
        a.provinceName = r.required("provinceName");
        a.cityName = r.str("cityName") == null ? "" : r.str("cityName");
        if (a.drawAccountId == null) {
            a.drawAccountId = String.valueOf(nextId++);
        }
    }

    /** updateAccountAndBindDrawBank: identity and card at once (first add) -> ok. */
    private Map<String, Object> addCard(Request r, Store.User user) throws ApiException {
        String name = r.str("accountName");
        String id = r.str("idNumber");
        checkIdentity(name, id);
        DrawAccount a = new DrawAccount();
        a.accountName = name.trim();
        a.idNumber = id.trim();
        DrawAccount old = accounts.get(user.memberId);
        if (old != null) {
            a.drawAccountId = old.drawAccountId;
        }
        readCard(r, a);
        accounts.put(user.memberId, a);
        user.profile.put("isAccountBind", 1);
        user.profile.put("bankBind", 1);
        return Reply.ok();
    }

    /** saveOrUpdateAccount: a card for a member whose identity is on record -> ok. */
    private Map<String, Object> bindCard(Request r, Store.User user) throws ApiException {
        DrawAccount a = accounts.get(user.memberId);
        if (a == null || a.idNumber == null) {
            throw new ApiException(Codes.FAILED, "请先完成实名认证");
        }
        readCard(r, a);
        user.profile.put("bankBind", 1);
        return Reply.ok();
    }

    /** updateAccDrawAccount: data {drawAccountId, card fields} -> ok; only the member's own card. */
    private Map<String, Object> modifyCard(Request r, Store.User user) throws ApiException {
        DrawAccount a = accounts.get(user.memberId);
        if (a == null || a.drawAccountId == null || !a.drawAccountId.equals(r.str("drawAccountId"))) {
            throw new ApiException(Codes.FAILED, "没有该提款账户");
        }
        readCard(r, a);
        return Reply.ok();
    }

    // ---- withdrawal ----

    /**
     * withDrawMoney: data {withDrawAmout (yuan), password, bankAccountNo, bankAccountName, bankName,
     * type 1 income / 2 recharge balance} -> {realDrawAmount}. Refused: no card, a card other than
     * the bound one, a wrong funds password (9034), under MIN_WITHDRAW_YUAN, a type-1 amount not a
     * multiple of 50, more than the balance of the chosen source.
     */
    private Map<String, Object> withdraw(Request r, Store.User user) throws ApiException {
        DrawAccount a = accounts.get(user.memberId);
        if (a == null || a.bankAccountNo == null) {
            throw new ApiException(Codes.FAILED, "请先绑定提款银行卡");
        }
        String card = r.str("bankAccountNo");
        if (card != null && card.length() > 0 && !card.equals(a.bankAccountNo)) {
            throw new ApiException(Codes.FAILED, "提款卡与绑定的银行卡不符");
        }
        int yuan;
        try {
            yuan = Integer.parseInt(r.required("withDrawAmout").trim());
        } catch (NumberFormatException e) {
            throw new ApiException(Codes.FAILED, "提现金额须为整数元");
        }
        if (!checkPayPassword(user, r.str("password"), yuan)) {
            throw new ApiException(TRADE_PASSWORD_WRONG, "交易密码错误");
        }
        int type = r.intValue("type", 1);
        if (yuan < MIN_WITHDRAW_YUAN) {
            throw new ApiException(Codes.FAILED, "提现金额不能少于" + MIN_WITHDRAW_YUAN + "元");
        }
        if (type == 1 && yuan % 50 != 0) {
            throw new ApiException(Codes.FAILED, "提现金额必须是50的倍数");
        }
        long li = yuan * 1000L;
        if (type == 2) {
            if (rechargeBalance(user) < li) {
                throw new ApiException(Codes.FAILED, "提现余额不足");
            }
            user.profile.put("usefulMoney", (rechargeBalance(user) - li) / 1000.0);
        } else {
            if (incomeBalance(user.memberId) < li) {
                throw new ApiException(Codes.FAILED, "提现余额不足");
            }
            user.profile.put("lebiMoney", incomeBalance(user.memberId) - li);
        }
        long now = System.currentTimeMillis();
        withdrawals.add(new Withdrawal(user.memberId, yuan, type, a.bankAccountNo, now));
        incomesOf(user.memberId).add(new Income(String.valueOf(nextId++), INCOME_WITHDRAW, yuan, "提现", now));
        return Reply.data(Json.obj("realDrawAmount", String.valueOf(yuan)));
    }

    /** True when the funds password given matches (plain text or its MD5); none given passes within the small-amount setting. */
    private static boolean checkPayPassword(Store.User user, String given, int yuan) throws ApiException {
        Object set = user.profile.get("payPassword");
        if (given == null || given.length() == 0) {
            AccountActions.checkLittleLimit(user, yuan);
            return true;
        }
        return set != null && matches(String.valueOf(set), given);
    }

    private static boolean matches(String set, String given) {
        if (given == null) {
            return false;
        }
        return given.equals(set) || Store.toMd5(given).equalsIgnoreCase(Store.toMd5(set));
    }

    // ---- funds password ----

    /** sendIdentyingCodeForTradeCode: a code to the member's phone -> ok; again within a minute: 9009. */
    private Map<String, Object> sendTradeCode(Store.User user) throws ApiException {
        String phone = phoneOf(user);
        if (phone == null || phone.length() == 0) {
            throw new ApiException(Codes.CODE_SEND_FAILED, "请先绑定手机号");
        }
        sendCode(phone, "验证码已发送，请稍后再试");
        return Reply.ok();
    }

    /** Keeps the new password (6 to 16 characters) when the code sent to the member's phone matches. */
    private void newPassword(Request r, Store.User user) throws ApiException {
        String password = r.str("password");
        if (password == null || password.length() < 6 || password.length() > 16) {
            throw new ApiException(Codes.FAILED, "密码需在6到16个字符之间");
        }
        if (!store.useCode(phoneOf(user), r.str("identifyCode"))) {
            throw new ApiException(Codes.CODE_WRONG, "验证码错误");
        }
        user.profile.put("payPassword", password);
    }

    /** setAccountPassword: data {identifyCode, password} -> ok; a wrong code: 9010. */
    private Map<String, Object> setPassword(Request r, Store.User user) throws ApiException {
        newPassword(r, user);
        user.profile.put("passwordBind", 1);
        return Reply.ok();
    }

    /** updateAccountPassword: data {oldPassword, identifyCode, password} -> ok; wrong old password 9018, wrong code 9010. */
    private Map<String, Object> changePassword(Request r, Store.User user) throws ApiException {
        Object set = user.profile.get("payPassword");
        if (set == null) {
            throw new ApiException(Codes.FAILED, "请先设置交易密码");
        }
        if (!matches(String.valueOf(set), r.str("oldPassword"))) {
            throw new ApiException(Codes.PASSWORD_WRONG, "旧密码错误");
        }
        newPassword(r, user);
        return Reply.ok();
    }

    // ---- marketing and commission ----

    public synchronized List<Marketing> marketings() {
        return new ArrayList<Marketing>(marketings);
    }

    /** The task the LeShop shop runs, or null. */
    public synchronized Marketing taskOf(String merchantId) {
        for (Marketing m : marketings) {
            if (merchantId.equals(m.merchantId)) {
                return m;
            }
        }
        return null;
    }

    private Marketing marketing(int id) {
        for (Marketing m : marketings) {
            if (m.marketingId == id) {
                return m;
            }
        }
        return null;
    }

    /** The member takes part in a task (shares it). */
    public synchronized void join(String memberId, int marketingId) {
        List<Integer> ids = joined.get(memberId);
        if (ids == null) {
            ids = new ArrayList<Integer>();
            joined.put(memberId, ids);
        }
        Marketing m = marketing(marketingId);
        if (m != null && !ids.contains(marketingId)) {
            ids.add(marketingId);
            m.attendNum++;
        }
    }

    private boolean hasJoined(String memberId, int marketingId) {
        List<Integer> ids = joined.get(memberId);
        return ids != null && ids.contains(marketingId);
    }

    /**
     * A commission of the member for a coupon of the task that someone got through his share;
     * consumed (state 1) when the buyer has used it, then it is paid into the member's income.
     */
    public synchronized Commission addCommission(String memberId, int marketingId, String buyerName, boolean consumed) {
        Marketing m = marketing(marketingId);
        if (m == null) {
            throw new IllegalArgumentException("no marketing " + marketingId);
        }
        join(memberId, marketingId);
        long now = System.currentTimeMillis();
        Commission c = new Commission(nextId++, memberId, marketingId, buyerName, "", m.money, now, now);
        commissions.add(c);
        if (consumed) {
            consume(c);
        }
        return c;
    }

    /** The buyer used the coupon: the commission is paid into the member's income. */
    public synchronized void consume(Commission c) {
        if (c.state == 1) {
            return;
        }
        c.state = 1;
        c.useTime = System.currentTimeMillis();
        Marketing m = marketing(c.marketingId);
        credit(c.memberId, c.money, "佣金-" + m.marketingName);
    }

    private List<Commission> commissionsOf(String memberId) {
        List<Commission> list = new ArrayList<Commission>();
        for (Commission c : commissions) {
            if (c.memberId.equals(memberId)) {
                list.add(c);
            }
        }
        return list;
    }

    /** getMyCommission: data {currentIndex, pageCount} -> {totalMoney, marketing: [{marketingId, merchantName, marketingName, level, openState}]}. */
    private Map<String, Object> myCommission(Request r, Store.User user) throws ApiException {
        long total = 0;
        for (Commission c : commissionsOf(user.memberId)) {
            total += c.money;
        }
        List<Integer> ids = joined.get(user.memberId);
        List<Object> list = new ArrayList<Object>();
        if (ids != null) {
            for (int id : r.page(ids)) {
                Marketing m = marketing(id);
                list.add(Json.obj("marketingId", m.marketingId, "merchantName", m.merchantName, "marketingName",
                        m.marketingName, "level", 1, "openState", 1));
            }
        }
        return Reply.data(Json.obj("totalMoney", String.valueOf(total), "marketing", list));
    }

    /** getMyCommissionDetail: data {currentIndex, pageCount, state (absent: all)} -> [{moneyId, memberName, iconUrl, merchantName, money, addTime, state}], newest first. */
    private Map<String, Object> commissionDetails(Request r, Store.User user) throws ApiException {
        int state = r.intValue("state", -1);
        List<Commission> all = new ArrayList<Commission>();
        for (Commission c : commissionsOf(user.memberId)) {
            if (state == -1 || c.state == state) {
                all.add(c);
            }
        }
        Collections.reverse(all);
        List<Object> list = new ArrayList<Object>();
        for (Commission c : r.page(all)) {
            list.add(Json.obj("moneyId", c.moneyId, "memberName", c.buyerName, "iconUrl", c.buyerIcon,
                    "merchantName", marketing(c.marketingId).merchantName, "money", c.money, "addTime",
                    String.valueOf(c.addTime), "state", c.state));
        }
        return Reply.data(list);
    }

    /** getMoneyDetail: data {moneyId} -> the commission with its task and the share. */
    private Map<String, Object> moneyDetail(Request r, Store.User user) throws ApiException {
        String id = r.required("moneyId");
        for (Commission c : commissionsOf(user.memberId)) {
            if (String.valueOf(c.moneyId).equals(id)) {
                Marketing m = marketing(c.marketingId);
                return Reply.data(Json.obj("merchantName", m.merchantName, "marketingName", m.marketingName,
                        "state", c.state, "image", c.buyerIcon, "shareMemberName", user.nickName, "shareTime",
                        String.valueOf(c.shareTime), "shareLevel", 1, "memberName", c.buyerName, "addTime",
                        String.valueOf(c.addTime), "useTime", c.state == 1 ? String.valueOf(c.useTime) : null,
                        "money", c.money, "isUp", 0));
            }
        }
        throw new ApiException(Codes.FAILED, "没有该佣金记录");
    }

    /**
     * getMarketingList: data {cityId (an id or a city name; none: all), orderFlag "1" highest
     * commission / "2" newest / "3" most popular, currentIndex, pageCount} -> {marketingCount:
     * [{homeCity, cityName, marketingNum}], marketingList: [{marketingId, marketingName,
     * merchantName, merchantImage, money, isIn}], totalNum}.
     */
    private Map<String, Object> marketingList(Request r, Store.User user) throws ApiException {
        String city = r.str("cityId");
        String flag = r.str("orderFlag");
        Map<String, Object[]> counts = new LinkedHashMap<String, Object[]>();
        for (Marketing m : marketings) {
            Object[] count = counts.get(m.cityId);
            if (count == null) {
                count = new Object[] { m.cityName, 0 };
                counts.put(m.cityId, count);
            }
            count[1] = (Integer) count[1] + 1;
        }
        List<Marketing> list = new ArrayList<Marketing>();
        for (Marketing m : marketings) {
            if (city == null || city.length() == 0 || !counts.containsKey(city) && !cityNames(counts).contains(city)
                    || city.equals(m.cityId) || city.equals(m.cityName)) {
                list.add(m);
            }
        }
        Comparator<Marketing> order;
        if ("2".equals(flag)) {
            order = new Comparator<Marketing>() {
                public int compare(Marketing a, Marketing b) {
                    return Long.compare(b.publishTime, a.publishTime);
                }
            };
        } else if ("3".equals(flag)) {
            order = new Comparator<Marketing>() {
                public int compare(Marketing a, Marketing b) {
                    return b.attendNum - a.attendNum;
                }
            };
        } else {
            order = new Comparator<Marketing>() {
                public int compare(Marketing a, Marketing b) {
                    return Long.compare(b.money, a.money);
                }
            };
        }
        Collections.sort(list, order);
        List<Object> tasks = new ArrayList<Object>();
        for (Marketing m : r.page(list)) {
            tasks.add(Json.obj("marketingId", m.marketingId, "marketingName", m.marketingName, "merchantName",
                    m.merchantName, "merchantImage", m.image, "money", m.money, "isIn",
                    hasJoined(user.memberId, m.marketingId) ? 1 : 0));
        }
        List<Object> cities = new ArrayList<Object>();
        for (Map.Entry<String, Object[]> e : counts.entrySet()) {
            cities.add(Json.obj("homeCity", Integer.parseInt(e.getKey()), "cityName", e.getValue()[0],
                    "marketingNum", e.getValue()[1]));
        }
        return Reply.data(Json.obj("marketingCount", cities, "marketingList", tasks, "totalNum", marketings.size()));
    }

    private static List<Object> cityNames(Map<String, Object[]> counts) {
        List<Object> names = new ArrayList<Object>();
        for (Object[] v : counts.values()) {
            names.add(v[0]);
        }
        return names;
    }

    /** getMarketingDetail: data {marketingId} -> MarketingDetail (amounts in 厘). */
    private Map<String, Object> marketingDetail(Request r, Store.User user) throws ApiException {
        int id = r.intValue("marketingId", -1);
        Marketing m = marketing(id);
        if (m == null) {
            throw new ApiException(Codes.FAILED, "活动不存在");
        }
        long total = 0;
        long paid = 0;
        int promoted = 0; // the member's own buyers, and those of them who used the coupon
        int dealt = 0;
        for (Commission c : commissions) {
            if (c.marketingId == id && c.memberId.equals(user.memberId)) {
                total += c.money;
                promoted++;
                if (c.state == 1) {
                    paid += c.money;
                    dealt++;
                }
            }
        }
        Map<String, Object> d = Json.obj("merchantName", m.merchantName, "image", m.image, "url",
                server.getBaseUrl() + "/WeiLe/marketing.jsp?id=" + m.marketingId, "couponId",
                CardPackActions.of(store).couponOf(m.merchantName), // its merchant's coupon in the card pack
                "couponName", m.couponName, "isIn", hasJoined(user.memberId, id) ? "1" : "0", "openState", "1",
                "attendNum", String.valueOf(m.attendNum), "promoteNum", String.valueOf(promoted),
                "totalDealNum", String.valueOf(dealt), "totalMoney", String.valueOf(total), "payMoney",
                String.valueOf(paid));
        String[] names = { "普通会员", "铜牌会员", "银牌会员", "金牌会员" };
        for (int i = 0; i < 4; i++) {
            d.put("lv" + (i + 1) + "Name", names[i]);
            d.put("lv" + (i + 1) + "Money", String.valueOf(m.money * (i + 2) / 2));
        }
        d.put("lv1UpNum", "5");
        d.put("lv2UpNum", "20");
        d.put("lv3UpNum", "50");
        return Reply.data(d);
    }

    /** shareMarketing: data {marketingId, shareType (platform), shareTime} -> {}; the member takes part in the task shared. */
    private Map<String, Object> shareMarketing(Request r, Store.User user) throws ApiException {
        int id = r.intValue("marketingId", -1);
        if (marketing(id) == null) {
            throw new ApiException(Codes.FAILED, "活动不存在");
        }
        join(user.memberId, id);
        return Reply.ok();
    }

    // ---- fans and inviter ----

    /** The members who named this member's phone as their inviter. */
    private List<Store.User> fansOf(Store.User user) {
        List<Store.User> fans = new ArrayList<Store.User>();
        String phone = user.phone;
        for (Store.User u : store.users()) {
            if (u != user && phone != null && phone.equals(u.recommendTelephone)) {
                fans.add(u);
            }
        }
        return fans;
    }

    private static Map<String, Object> fanJson(Store.User u) {
        return Json.obj("memberSex", u.sex, "memberId", u.memberId, "iconUrl", u.icon, "nickName", u.nickName,
                "memberNo", u.memberNo, "signature", u.signature);
    }

    /** requestRecomandedRelationshipList: data {currentIndex, pageCount, memberDegree} -> {userInfo: [fans]}. */
    private Map<String, Object> directFans(Request r, Store.User user) throws ApiException {
        List<Store.User> fans = fansOf(user);
        if (r.intValue("memberDegree", 1) == 2) {
            List<Store.User> indirect = new ArrayList<Store.User>();
            for (Store.User fan : fans) {
                indirect.addAll(fansOf(fan));
            }
            fans = indirect;
        }
        List<Object> list = new ArrayList<Object>();
        for (Store.User fan : r.page(fans)) {
            list.add(fanJson(fan));
        }
        return Reply.data(Json.obj("userInfo", list));
    }

    /** requestRecomandedRelationshipStatistics -> {totalCount: direct and indirect fans, oneCount: direct fans}. */
    private Map<String, Object> fanCounts(Store.User user) {
        List<Store.User> direct = fansOf(user);
        int total = direct.size();
        for (Store.User fan : direct) {
            total += fansOf(fan).size();
        }
        return Reply.data(Json.obj("totalCount", String.valueOf(total), "oneCount", String.valueOf(direct.size())));
    }

    /** inquireDirectMemberByName: data {keywords} -> {memberList: direct fans whose nickname or phone contains it}. */
    private Map<String, Object> searchFans(Request r, Store.User user) throws ApiException {
        String key = r.str("keywords");
        List<Object> list = new ArrayList<Object>();
        for (Store.User u : fansOf(user)) {
            if (key == null || key.length() == 0 || (u.nickName != null && u.nickName.contains(key))
                    || (u.phone != null && u.phone.contains(key))) {
                list.add(fanJson(u));
            }
        }
        return Reply.data(Json.obj("memberList", list));
    }

    /**
     * requestAllUser: data {memberidList: phone numbers, comma separated} -> data object {memberList:
     * those of them that are members, comma separated}. The app sends it without a session
     * (choosing an inviter while registering, too).
     */
    private Map<String, Object> members(Request r) throws ApiException {
        String phones = r.str("memberidList");
        StringBuilder found = new StringBuilder();
        if (phones != null) {
            for (String p : phones.split(",")) {
                String phone = p.trim();
                if (phone.length() > 0 && store.userByPhone(phone) != null) {
                    if (found.length() > 0) {
                        found.append(',');
                    }
                    found.append(phone);
                }
            }
        }
        return Reply.object(Json.obj("memberList", found.toString()));
    }

    // ---- recharge record ----

    /** getScoreMobileChargeList: data {pageSize, pageIndex} -> {list: [{phoneNumber, chargeMoney, score, isCancel, createTime}]}. */
    private Map<String, Object> rechargeList(Request r, Store.User user) throws ApiException {
        List<Object> list = new ArrayList<Object>();
        // The recharges are made in the home area (reChargeMobile).
        HomeActions home = HomeActions.of(store);
        List<HomeActions.Recharge> all = home != null ? home.recharges(user.memberId)
                : new ArrayList<HomeActions.Recharge>();
        Collections.reverse(all);
        for (HomeActions.Recharge rc : r.page(all, "pageIndex", "pageSize", 20)) {
            list.add(Json.obj("phoneNumber", rc.mobileNo, "chargeMoney", String.valueOf(rc.amount), "score",
                    "score".equals(rc.payType) ? String.valueOf(rc.cost) : "0", "isCancel", "0"));
        }
        return Reply.data(Json.obj("list", list));
    }
}
