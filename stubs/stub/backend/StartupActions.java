/* Stand-in for the app's backend (WeiLeService): the actions the app calls while it starts and signs
 * in: visitor (terminal) login, phone login, registration and its SMS code, the signed-in user's
 * info and another user's info, version check, splash images, client configuration list and city
 * list. IM login and IM user info are SocialActions'. */
package stub.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StartupActions extends Area {

    public StartupActions(BackendServer server) {
        super(server);
    }

    public void install() {
        server.register(this, "inquirePublicInfo", "login2", "register", "sendIdentyingCode",
                "requestLoginUserInfo", "requestUserInfo", "requestVersionUpdate", "inquireBootImages", "requestConfigList", "requestCityList",
                "queryLogFileUploadConfig");
    }

    @Override
    public Map<String, Object> handle(Request r) throws ApiException {
        String act = r.act();
        if ("inquirePublicInfo".equals(act)) {
            return visitorLogin(r);
        } else if ("login2".equals(act)) {
            return login(r);
        } else if ("register".equals(act)) {
            return register(r);
        } else if ("sendIdentyingCode".equals(act)) {
            return sendCode(r);
        } else if ("requestLoginUserInfo".equals(act)) {
            return Reply.data(userInfo(r.requireUser(), true));
        } else if ("requestUserInfo".equals(act)) {
            return otherUserInfo(r);
        } else if ("requestVersionUpdate".equals(act)) {
            return versionUpdate(r);
        } else if ("inquireBootImages".equals(act)) {
            return bootImages(r);
        } else if ("requestConfigList".equals(act)) {
            return configList();
        } else if ("requestCityList".equals(act)) {
            return cityList();
        } else if ("queryLogFileUploadConfig".equals(act)) {
            return uploadConfig();
        }
        throw new ApiException(Codes.FAILED, "未知接口: " + act);
    }

    /** inquirePublicInfo: a visitor session. data {lat, lng} (optional) -> object {session, key}. */
    private Map<String, Object> visitorLogin(Request r) throws ApiException {
        Store.Session session = store.newSession(null);
        session.lat = r.doubleValue("lat", -1000);
        session.lng = r.doubleValue("lng", -1000);
        return Reply.object(Json.obj("session", session.id, "key", session.key));
    }

    /**
     * login2: data {uuid: phone, password: MD5 of the password, lat, lng} -> object {session, key,
     * memberId, memberNo, uuid, nickName}. Unknown phone: USER_NOT_FOUND; wrong password:
     * PASSWORD_WRONG.
     */
    private Map<String, Object> login(Request r) throws ApiException {
        String phone = r.required("uuid");
        String password = r.str("password");
        Store.User user = store.userByPhone(phone);
        if (user == null) {
            throw new ApiException(Codes.USER_NOT_FOUND, "用户不存在");
        }
        if (password == null || !user.passwordMd5.equalsIgnoreCase(Store.toMd5(password))) {
            throw new ApiException(Codes.PASSWORD_WRONG, "用户名或密码错误");
        }
        Store.Session session = store.newSession(user);
        session.lat = r.doubleValue("lat", -1000);
        session.lng = r.doubleValue("lng", -1000);
        return Reply.object(Json.obj("session", session.id, "key", session.key, "memberId", user.memberId,
                "memberNo", user.memberNo, "uuid", user.phone, "nickName", user.nickName));
    }

    /**
     * register: data {uuid: phone, password, recommendTelephone, identifyingCode (or vcode),
     * nickName} -> data {memberId, memberNo, uuid}. The phone must give the code it was sent
     * (CODE_WRONG otherwise); a registered phone gets PHONE_REGISTERED.
     */
    private Map<String, Object> register(Request r) throws ApiException {
        String phone = r.required("uuid");
        String password = r.required("password");
        if (store.userByPhone(phone) != null) {
            throw new ApiException(Codes.PHONE_REGISTERED, "该手机号已注册");
        }
        String code = r.str("identifyingCode");
        if (code == null) {
            code = r.str("vcode");
        }
        if (!store.useCode(phone, code)) {
            throw new ApiException(Codes.CODE_WRONG, "验证码错误");
        }
        Store.User user = store.addUser(phone, password);
        if (user == null) {
            throw new ApiException(Codes.PHONE_REGISTERED, "该手机号已注册");
        }
        String nickName = r.str("nickName");
        if (nickName != null && nickName.trim().length() > 0) {
            user.nickName = nickName.trim();
        }
        String referrer = r.str("recommendTelephone");
        user.recommendTelephone = referrer == null ? "" : referrer;
        return Reply.data(Json.obj("memberId", user.memberId, "memberNo", user.memberNo, "uuid", user.phone));
    }

    /**
     * sendIdentyingCode: data {uuid: phone, ...} -> ok, msg "验证码已发送". The code is kept in the
     * store (Store.lastCode) and printed, as an SMS stand-in. A registered phone gets
     * PHONE_REGISTERED when registering (from "1"); a second request within a minute gets CODE_ALREADY_SENT.
     */
    private Map<String, Object> sendCode(Request r) throws ApiException {
        String phone = r.required("uuid");
        if (!phone.matches("1\\d{10}")) {
            throw new ApiException(Codes.CODE_SEND_FAILED, "手机号码格式不正确");
        }
        // from "1" is registration; phone binding (no from) may ask for a registered phone.
        if ("1".equals(r.str("from")) && store.userByPhone(phone) != null) {
            throw new ApiException(Codes.PHONE_REGISTERED, "该手机号已注册");
        }
        sendCode(phone, "验证码已发送");
        Map<String, Object> reply = Reply.ok();
        reply.put("msg", "验证码已发送");
        return reply;
    }

    /** The fields of a user's info; the own info adds phone and referrer. */
    static Map<String, Object> userInfo(Store.User user, boolean own) {
        Map<String, Object> info = Json.obj("memberId", user.memberId, "memberNo", user.memberNo, "uuid", user.phone,
                "nickName", user.nickName, "memberName", user.nickName, "sex", user.sex, "signature", user.signature,
                "icon", user.icon, "iconUrl", user.icon, "imageURL", user.icon, "middleURL", user.icon, "smallURL",
                user.icon);
        if (own) {
            info.putAll(Json.obj("phone", user.phone, "mobile", user.phone, "recommendTelephone",
                    user.recommendTelephone, "registerTime", user.registerTime));
        }
        info.putAll(user.profile);
        return info;
    }

    /**
     * requestUserInfo: data {uuid: phone} or {memberId} -> data with that user's info and the cards
     * they can lend or give (cardList).
     */
    private Map<String, Object> otherUserInfo(Request r) throws ApiException {
        r.requireSession();
        Store.User user = store.userByPhone(r.str("uuid"));
        if (user == null) {
            // a chat address names the member by memberId
            user = user(r.str("memberId") != null ? r.str("memberId") : r.str("uuid"));
        }
        Map<String, Object> info = userInfo(user, false);
        info.put("cardList", CardPackActions.of(store).lendableCards(user.memberId));
        return Reply.data(info);
    }

    /**
     * requestVersionUpdate: data {temernalType}; the client's versionCode comes in the header
     * weiLeversion -> data {versionCode, versionName, url, content, isForce,
     * needUpdate} where needUpdate is 1 when the store's version is newer.
     */
    private Map<String, Object> versionUpdate(Request r) {
        Store.Version v = store.version();
        int client = Request.intOf(r.header("weiLeversion"), 0);
        return Reply.data(Json.obj("versionCode", v.versionCode, "versionName", v.versionName,
                "url", v.downloadUrl, "content", v.updateContent, "isForce", v.force ? 1 : 0,
                "needUpdate", v.versionCode > client ? 1 : 0));
    }

    /**
     * inquireBootImages: {imageType} (at the top of the request, or in data) -> data {imageList:
     * [{imageType, imageUrl, relationUrl, advTitle}]}.
     */
    private Map<String, Object> bootImages(Request r) throws ApiException {
        int type = Request.intOf(r.root().get("imageType"), r.intValue("imageType", 0));
        List<Object> list = new ArrayList<Object>();
        for (Store.BootImage image : store.bootImages(type)) {
            list.add(Json.obj("imageType", image.imageType, "imageUrl", image.imageUrl, "relationUrl",
                    image.relationUrl, "advTitle", image.advTitle));
        }
        return Reply.data(Json.obj("imageList", list));
    }

    /**
     * queryLogFileUploadConfig -> object {network_type, interval}: the usage statistics are sent
     * only on that network type (or better) and at most once per interval (hours).
     */
    private Map<String, Object> uploadConfig() {
        Map<String, String> config = store.config();
        return Reply.object(Json.obj("network_type", config.get("statsNetworkType"), "interval",
                config.get("statsIntervalHours")));
    }

    /** requestConfigList -> data {key: value, ...}: the client configuration as one object. */
    private Map<String, Object> configList() {
        Map<String, Object> data = new java.util.LinkedHashMap<String, Object>();
        data.putAll(store.config());
        return Reply.data(data);
    }

    /** requestCityList -> data {cityList: [{cityId, cityName, pinyin, cityLId, regionId, regionCode, isHot}]}. */
    private Map<String, Object> cityList() {
        List<Object> list = new ArrayList<Object>();
        for (Store.City c : store.cities()) {
            list.add(Json.obj("cityId", c.cityId, "cityName", c.cityName, "pinyin", c.pinyin, "cityLId", c.cityId,
                    "regionId", c.regionId, "regionCode", c.regionCode, "isHot", c.hot ? 1 : 0));
        }
        return Reply.data(Json.obj("cityList", list));
    }
}
