/* Stand-in for the app's backend (WeiLeService): the data the stand-in keeps in memory while it
 * runs: users, sessions, verification codes, client configuration, splash images, cities and the
 * current app version. Methods are synchronized on the store. Other areas add their own fields
 * and methods here (or keep their own state in their action class). */
package stub.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    /** A registered member. */
    public static class User {
        public final String memberId;
        public final String memberNo;
        public final String phone;
        /** MD5 (lower-case hex) of the password, as login2 sends it. */
        public String passwordMd5;
        public String nickName;
        /** "1" male, "2" female, "0" unknown. */
        public String sex = "0";
        public String signature = "";
        public String icon = "";
        public String recommendTelephone = "";
        public final long registerTime;
        /** Further profile fields that other actions keep, sent with the user info. */
        public final Map<String, Object> profile = new LinkedHashMap<String, Object>();

        User(String memberId, String memberNo, String phone, String passwordMd5, long registerTime) {
            this.memberId = memberId;
            this.memberNo = memberNo;
            this.phone = phone;
            this.passwordMd5 = passwordMd5;
            this.registerTime = registerTime;
            this.nickName = phone;
        }
    }

    /** A session handed out by inquirePublicInfo (visitor, user null) or login2 (user set). */
    public static class Session {
        public final String id;
        /** AES key of the session: the app encrypts "data" with it when encryptType is 1. */
        public final String key;
        public final User user;
        public final long created;
        public double lat = -1000;
        public double lng = -1000;
        /** Token handed out by imLogin. */
        public String imToken;

        Session(String id, String key, User user, long created) {
            this.id = id;
            this.key = key;
            this.user = user;
            this.created = created;
        }
    }

    /** A verification code sent to a phone. */
    public static class SentCode {
        public final String code;
        public final long sentAt;

        SentCode(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    /** A cell of the city list. */
    public static class City {
        public final String cityId;
        public final String cityName;
        public final String pinyin;
        public final String regionId;
        public final String regionCode;
        public final boolean hot;

        public City(String cityId, String cityName, String pinyin, String regionId, String regionCode, boolean hot) {
            this.cityId = cityId;
            this.cityName = cityName;
            this.pinyin = pinyin;
            this.regionId = regionId;
            this.regionCode = regionCode;
            this.hot = hot;
        }
    }

    /** A start-up (splash) or guide image. */
    public static class BootImage {
        public final int imageType;
        public final String imageUrl;
        public final String relationUrl;
        public final String advTitle;

        public BootImage(int imageType, String imageUrl, String relationUrl, String advTitle) {
            this.imageType = imageType;
            this.imageUrl = imageUrl;
            this.relationUrl = relationUrl;
            this.advTitle = advTitle;
        }
    }

    /** The newest client version. */
    public static class Version {
        public int versionCode;
        public String versionName;
        public String downloadUrl;
        public String updateContent;
        public boolean force;
    }

    /** How long a verification code stays valid. */
    public static final long CODE_VALID_MILLIS = 10 * 60 * 1000L;
    /** A new code is refused within this time after the last one. */
    public static final long CODE_RESEND_MILLIS = 60 * 1000L;

    private final Map<String, User> usersByPhone = new LinkedHashMap<String, User>();
    private final Map<String, User> usersById = new LinkedHashMap<String, User>();
    private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    private final Map<String, SentCode> codes = new LinkedHashMap<String, SentCode>();
    private final Map<String, String> config = new LinkedHashMap<String, String>();
    private final List<BootImage> bootImages = new ArrayList<BootImage>();
    private final List<City> cities = new ArrayList<City>();
    private final Version version = new Version();
    /** Files the stand-in serves on GET, by path below the service root (e.g. "files/splash.png"). */
    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    private long nextMemberNo = 100001;

    public Store() {
        version.versionCode = 1;
        version.versionName = "1.0";
        version.downloadUrl = "";
        version.updateContent = "";
        // The client configuration, read by the app's DeviceConfig and XmppConnectionManager:
        // "qzsy" per channel switches the money entries (xzrjzq offer wall, kggzq ads) on ("1");
        // "lzb" lists the offer walls as [{key, name}]; "lzbBroadcast" is the notice shown above
        // them; "imIP"/"imDomain" name the chat server, which is this machine.
        config.put("qzsy", "{\"other\":{\"xzrjzq\":\"1\",\"kggzq\":\"1\"}}");
        config.put("lzb", "[{\"key\":\"duole\",\"name\":\"乐乐\"}]");
        config.put("lzbBroadcast", "");
        config.put("imIP", "127.0.0.1");
        config.put("imDomain", "127.0.0.1");
        // When the app may send its usage statistics (queryLogFileUploadConfig): on wifi, once a day.
        config.put("statsNetworkType", "wifi");
        config.put("statsIntervalHours", "24");
        // City ids are those of the app's own address database (res/raw/address2.db), which the
        // app uses to look up a city's districts.
        cities.add(new City("1", "北京", "beijing", "110000", "110100", true));
        cities.add(new City("2", "上海", "shanghai", "310000", "310100", true));
        cities.add(new City("197", "广州", "guangzhou", "440000", "440100", true));
        cities.add(new City("198", "深圳", "shenzhen", "440000", "440300", true));
        cities.add(new City("53", "福州", "fuzhou", "350000", "350100", false));
        cities.add(new City("54", "厦门", "xiamen", "350000", "350200", false));
        cities.add(new City("190", "武汉", "wuhan", "420000", "420100", false));
    }

    // ---- users ----

    /**
     * Registers a member. The password may be plain text or already its MD5; it is kept as MD5.
     * Returns null when the phone is registered already.
     */
    public synchronized User addUser(String phone, String password) {
        if (phone == null || usersByPhone.containsKey(phone)) {
            return null;
        }
        long no = nextMemberNo++;
        User user = new User(String.valueOf(no), "WL" + no, phone, toMd5(password), System.currentTimeMillis());
        usersByPhone.put(phone, user);
        usersById.put(user.memberId, user);
        return user;
    }

    public synchronized User userByPhone(String phone) {
        return phone == null ? null : usersByPhone.get(phone);
    }

    public synchronized User userById(String memberId) {
        return memberId == null ? null : usersById.get(memberId);
    }

    public synchronized List<User> users() {
        return new ArrayList<User>(usersByPhone.values());
    }

    /** Keeps a password as MD5: text that is already 32 hex digits is taken as an MD5. */
    public static String toMd5(String password) {
        if (password == null) {
            return null;
        }
        if (password.matches("[0-9a-fA-F]{32}")) {
            return password.toLowerCase();
        }
        return Crypto.md5(password);
    }

    // ---- sessions ----

    /** A new session with its own 16-character AES key; user null for a visitor. */
    public synchronized Session newSession(User user) {
        Session session = new Session(Crypto.randomToken(32), Crypto.randomToken(16), user, System.currentTimeMillis());
        sessions.put(session.id, session);
        return session;
    }

    public synchronized Session session(String id) {
        return id == null ? null : sessions.get(id);
    }

    public synchronized void endSession(String id) {
        sessions.remove(id);
    }

    // ---- verification codes ----

    /**
     * Sends (stores) a new 6-digit code for the phone. Returns null when the last code went out
     * less than CODE_RESEND_MILLIS ago.
     */
    public synchronized String sendCode(String phone) {
        long now = System.currentTimeMillis();
        SentCode last = codes.get(phone);
        if (last != null && now - last.sentAt < CODE_RESEND_MILLIS) {
            return null;
        }
        String code = Crypto.randomDigits(6);
        codes.put(phone, new SentCode(code, now));
        return code;
    }

    /** The code last sent to the phone, or null. */
    public synchronized String lastCode(String phone) {
        SentCode sent = codes.get(phone);
        return sent == null ? null : sent.code;
    }

    /** Checks a code; a matching code is used up. */
    public synchronized boolean useCode(String phone, String code) {
        SentCode sent = codes.get(phone);
        if (sent == null || code == null || !sent.code.equals(code.trim())
                || System.currentTimeMillis() - sent.sentAt > CODE_VALID_MILLIS) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    // ---- configuration, images, cities, version, files ----

    public synchronized void putConfig(String key, String value) {
        config.put(key, value);
    }

    public synchronized Map<String, String> config() {
        return new LinkedHashMap<String, String>(config);
    }

    public synchronized void addBootImage(BootImage image) {
        bootImages.add(image);
    }

    public synchronized List<BootImage> bootImages(int imageType) {
        List<BootImage> list = new ArrayList<BootImage>();
        for (BootImage image : bootImages) {
            if (image.imageType == imageType) {
                list.add(image);
            }
        }
        return list;
    }

    public synchronized void addCity(City city) {
        cities.add(city);
    }

    public synchronized List<City> cities() {
        return Collections.unmodifiableList(new ArrayList<City>(cities));
    }

    public synchronized Version version() {
        return version;
    }

    public synchronized void putFile(String path, byte[] content) {
        files.put(path, content);
    }

    public synchronized byte[] file(String path) {
        return files.get(path);
    }
}
