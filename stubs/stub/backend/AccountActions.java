/* Stand-in for the app's backend (WeiLeService): the account area. Password recovery (SMS code to a
 * registered phone, reset with that code), password change of the signed-in member, phone and
 * inviter binding, profile edits, user feedback, the small-amount no-password setting (set and
 * read), the signed-in member's info with its binding states, and the help-centre and rules pages
 * served as files. State lives in the Store's users (password, nickname, sex, signature, profile)
 * and here (feedback). The rules are real: a code is checked and used up, a wrong old password is
 * refused, an inviter must be another registered member and is bound once. */
package stub.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AccountActions extends Area {

    /** A feedback text as the app sent it. */
    public static class Feedback {
        public final String memberId;
        public final String content;
        public final long time;

        Feedback(String memberId, String content, long time) {
            this.memberId = memberId;
            this.content = content;
            this.time = time;
        }
    }

    /** Path of the help-centre page below the service root (HelpCenterActivity loads it). */
    public static final String HELP_PAGE = "webapp/help/weile-FAQ.html";

    /** The rules pages SafeGuardInfoActivity shows (merchant guarantee, rules), below the service root. */
    public static final String GUARANTEE_PAGE = "webapp/contract/contract2.html";
    public static final String RULES_PAGE = "webapp/contract/contract3.html";

    /** Profile keys updateMemberProfile keeps as sent (nickName, sex and signature go to the user). */
    private static final String[] PROFILE_KEYS = { "memberBirthday", "local", "homeProvince", "homeCity",
            "regionId", "monthIncomeScope", "hasHouse", "isMarraied", "jobPosition", "height", "weight", "industry",
            "degree", "tansportation" };

    private final List<Feedback> feedbacks = new ArrayList<Feedback>();

    public AccountActions(BackendServer server) {
        super(server);
    }

    /** The account actions of a running stand-in (for tests that read the feedback received). */
    public static AccountActions of(BackendServer server) {
        return of(server.getStore(), AccountActions.class);
    }

    public void install() {
        // requestLoginUserInfo is registered after StartupActions' and replaces it: the same info
        // plus the binding states.
        server.register(this, "sendRestPasswordCode", "resetPassword", "updatePassword", "bindPhoneNo",
                "bindRecommendNo", "updateMemberProfile", "requestFeedBack", "userAmountFreeUpdate",
                "queryMemberAmountFree", "requestLoginUserInfo");
        store.putFile(HELP_PAGE, ("<html><head><meta charset=\"utf-8\"><title>帮助中心</title></head><body>"
                + "<h3>常见问题</h3><p>忘记密码：在登录页点“忘记密码”，用注册手机收到的验证码重设密码。</p>"
                + "<p>绑定邀请人：在个人中心的账号绑定中填写邀请人的手机号。</p></body></html>")
                .getBytes(StandardCharsets.UTF_8));
        store.putFile(GUARANTEE_PAGE, page("商家保障", "在微乐购买的卡券，商家未按约定提供服务的，可申请退款。"));
        store.putFile(RULES_PAGE, page("规则", "每天签到一次可得积分，每月可补签三次。"));
    }

    private static byte[] page(String title, String text) {
        return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** The feedback received so far, oldest first. */
    public synchronized List<Feedback> feedbacks() {
        return Collections.unmodifiableList(new ArrayList<Feedback>(feedbacks));
    }

    @Override
    public Map<String, Object> handle(Request r) throws ApiException {
        String act = r.act();
        if ("sendRestPasswordCode".equals(act)) {
            return sendResetCode(r);
        } else if ("resetPassword".equals(act)) {
            return resetPassword(r);
        } else if ("updatePassword".equals(act)) {
            return updatePassword(r);
        } else if ("bindPhoneNo".equals(act)) {
            return bindPhone(r);
        } else if ("bindRecommendNo".equals(act)) {
            return bindInviter(r);
        } else if ("updateMemberProfile".equals(act)) {
            return updateProfile(r);
        } else if ("requestFeedBack".equals(act)) {
            return feedback(r);
        } else if ("userAmountFreeUpdate".equals(act)) {
            return littleLimit(r);
        } else if ("queryMemberAmountFree".equals(act)) {
            Store.User user = r.requireUser();
            synchronized (store) {
                Object open = user.profile.get("littleLimitOpen");
                Object amount = user.profile.get("littleLimitValue");
                return Reply.data(Json.obj("status", open == null ? "0" : open, "amount", amount == null ? "0" : amount));
            }
        } else if ("requestLoginUserInfo".equals(act)) {
            return Reply.data(ownInfo(r.requireUser()));
        }
        throw new ApiException(Codes.FAILED, "未知接口: " + act);
    }

    /** The signed-in member's info (as StartupActions gives it) with bindInfo, loginPasswordBind and the balances (厘, as requestWeiLeAccount). */
    static Map<String, Object> ownInfo(Store.User user) {
        Map<String, Object> info = StartupActions.userInfo(user, true);
        String phone = phoneOf(user);
        String inviter = user.recommendTelephone;
        info.put("bindInfo", Json.obj(
                "phone", bindItem(phone != null && phone.length() > 0, "绑定手机号，账号更安全"),
                "weixin", bindItem(Boolean.TRUE.equals(user.profile.get("weixinBind")), "绑定微信，可用微信登录"),
                "qq", bindItem(Boolean.TRUE.equals(user.profile.get("qqBind")), "绑定QQ，可用QQ登录"),
                "inviter", bindItem(inviter != null && inviter.length() > 0, "绑定邀请人，参与幸运抽奖")));
        info.put("loginPasswordBind", user.passwordMd5 != null);
        info.putAll(LeShopActions.account(user));
        return info;
    }

    private static Map<String, Object> bindItem(boolean bind, String description) {
        return bind ? Json.obj("bind", true) : Json.obj("bind", false, "description", description);
    }

    /**
     * sendRestPasswordCode: {uuid: phone} -> ok, msg "验证码已发送". An unregistered phone gets
     * USER_NOT_FOUND, a second request within a minute CODE_ALREADY_SENT.
     */
    private Map<String, Object> sendResetCode(Request r) throws ApiException {
        String phone = r.required("uuid");
        if (store.userByPhone(phone) == null) {
            throw new ApiException(Codes.USER_NOT_FOUND, "该手机号未注册");
        }
        sendCode(phone, "验证码已发送，请稍后再试");
        Map<String, Object> reply = Reply.ok();
        reply.put("msg", "验证码已发送");
        return reply;
    }

    /**
     * resetPassword: {uuid: phone, identifyCode, password (plain)} -> ok. A wrong or used code gets
     * CODE_WRONG and leaves the password as it was.
     */
    private Map<String, Object> resetPassword(Request r) throws ApiException {
        String phone = r.required("uuid");
        String password = r.required("password");
        Store.User user = store.userByPhone(phone);
        if (user == null) {
            throw new ApiException(Codes.USER_NOT_FOUND, "该手机号未注册");
        }
        if (!store.useCode(phone, r.str("identifyCode"))) {
            throw new ApiException(Codes.CODE_WRONG, "验证码错误");
        }
        synchronized (store) {
            user.passwordMd5 = Store.toMd5(password);
        }
        return Reply.ok();
    }

    /**
     * updatePassword (signed in): {oldPassword, password} (plain) -> ok. A wrong old password gets
     * PASSWORD_WRONG; a member without a password (third-party account) sets one without it.
     */
    private Map<String, Object> updatePassword(Request r) throws ApiException {
        Store.User user = r.requireUser();
        String password = r.required("password");
        synchronized (store) {
            if (user.passwordMd5 != null && !user.passwordMd5.equalsIgnoreCase(Store.toMd5(r.str("oldPassword")))) {
                throw new ApiException(Codes.PASSWORD_WRONG, "原密码错误");
            }
            user.passwordMd5 = Store.toMd5(password);
        }
        return Reply.ok();
    }

    /**
     * bindPhoneNo (signed in): {phoneNo, identifyingCode, oldAccountNotify} -> ok. The code sent to
     * the phone must match (CODE_WRONG). A phone that belongs to another member is answered with
     * code 4 and a question first; the retry with oldAccountNotify "0" binds it.
     */
    private Map<String, Object> bindPhone(Request r) throws ApiException {
        Store.User user = r.requireUser();
        String phone = r.required("phoneNo");
        if (!phone.matches("1\\d{10}")) {
            throw new ApiException(Codes.FAILED, "手机号码格式不正确");
        }
        if (phone.equals(phoneOf(user))) {
            throw new ApiException(Codes.FAILED, "您已绑定该手机号");
        }
        Store.User owner = store.userByPhone(phone);
        if (owner != null && owner != user && !"0".equals(r.str("oldAccountNotify"))) {
            throw new ApiException(4, "该手机号已是微乐账号，绑定后将以该手机号登录，是否继续？");
        }
        if (!store.useCode(phone, r.str("identifyingCode"))) {
            throw new ApiException(Codes.CODE_WRONG, "验证码错误");
        }
        synchronized (store) {
            user.profile.put("mobile", phone);
        }
        return Reply.ok();
    }

    /**
     * bindRecommendNo (signed in): {recommendNo: the inviter's phone or member number} -> ok, msg.
     * The inviter must be another registered member; a member binds an inviter once.
     */
    private Map<String, Object> bindInviter(Request r) throws ApiException {
        Store.User user = r.requireUser();
        String no = r.required("recommendNo");
        Store.User inviter = store.userByPhone(no);
        if (inviter == null) {
            inviter = store.userById(no);
        }
        if (inviter == null) {
            throw new ApiException(Codes.USER_NOT_FOUND, "邀请人不存在，请确认后重新输入");
        }
        if (inviter == user) {
            throw new ApiException(Codes.FAILED, "不能绑定自己为邀请人");
        }
        synchronized (store) {
            if (user.recommendTelephone != null && user.recommendTelephone.length() > 0) {
                throw new ApiException(Codes.FAILED, "您已绑定邀请人");
            }
            user.recommendTelephone = inviter.phone;
        }
        Map<String, Object> reply = Reply.ok();
        reply.put("msg", "绑定邀请人成功，快去参加幸运抽奖吧");
        return reply;
    }

    /**
     * updateMemberProfile (signed in): the profile fields the app sends (nickName, sex, signature,
     * memberBirthday, local, homeProvince, homeCity, regionId, monthIncomeScope, hasHouse,
     * isMarraied, jobPosition, height, weight, industry, degree, tansportation, address) -> ok. Each
     * sent field replaces the kept one; the home address is read back as "homeAddress".
     */
    private Map<String, Object> updateProfile(Request r) throws ApiException {
        Store.User user = r.requireUser();
        Map<String, Object> data = r.data();
        synchronized (store) {
            String nickName = r.str("nickName");
            if (nickName != null && nickName.trim().length() > 0) {
                user.nickName = nickName.trim();
            }
            if (data.get("sex") != null) {
                user.sex = r.str("sex");
            }
            if (data.containsKey("signature")) {
                String signature = r.str("signature");
                user.signature = signature == null ? "" : signature;
            }
            for (String key : PROFILE_KEYS) {
                if (data.get(key) != null) {
                    user.profile.put(key, data.get(key));
                }
            }
            if (data.get("address") != null) {
                user.profile.put("homeAddress", data.get("address"));
            }
        }
        return Reply.ok();
    }

    /** requestFeedBack: {content} -> ok; the text is kept with the sender (null for a visitor). */
    private Map<String, Object> feedback(Request r) throws ApiException {
        Store.Session session = r.requireSession();
        String content = r.required("content");
        synchronized (this) {
            feedbacks.add(new Feedback(session.user == null ? null : session.user.memberId, content,
                    System.currentTimeMillis()));
        }
        return Reply.ok();
    }

    /**
     * userAmountFreeUpdate (signed in): {status "1" open / "0" close, amount, passWord (MD5 of the
     * trade password)} -> ok. Opening needs the trade password ("payPassword" in the profile).
     */
    private Map<String, Object> littleLimit(Request r) throws ApiException {
        Store.User user = r.requireUser();
        boolean open = "1".equals(r.str("status"));
        synchronized (store) {
            if (open) {
                Object pay = user.profile.get("payPassword");
                if (pay == null) {
                    throw new ApiException(Codes.FAILED, "请先设置交易密码");
                }
                if (!Store.toMd5(String.valueOf(pay)).equalsIgnoreCase(String.valueOf(r.str("passWord")))) {
                    throw new ApiException(Codes.PASSWORD_WRONG, "交易密码错误");
                }
                user.profile.put("littleLimitValue", r.str("amount"));
            }
            user.profile.put("littleLimitOpen", open ? "1" : "0");
        }
        return Reply.ok();
    }

    /** A payment or withdrawal of that many yuan sent without the trade password passes only within the open setting. */
    static void checkLittleLimit(Store.User user, double yuan) throws ApiException {
        Object limit = user.profile.get("littleLimitValue");
        if (!"1".equals(user.profile.get("littleLimitOpen")) || limit == null
                || yuan > Double.parseDouble(String.valueOf(limit))) {
            throw new ApiException(Codes.FAILED, "请输入交易密码");
        }
    }
}
