/* Stand-in for the app's backend (WeiLeService): what every area of actions has: the server it is
 * installed in, that server's store, and the look-up of an area by store (other areas and tests
 * reach an area's state through it). */
package stub.backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

abstract class Area implements Action {

    private static final Map<Store, Map<Class<?>, Area>> AREAS = new WeakHashMap<Store, Map<Class<?>, Area>>();

    final BackendServer server;
    final Store store;

    Area(BackendServer server) {
        this.server = server;
        this.store = server.getStore();
        synchronized (AREAS) {
            Map<Class<?>, Area> areas = AREAS.get(store);
            if (areas == null) {
                areas = new HashMap<Class<?>, Area>();
                AREAS.put(store, areas);
            }
            areas.put(getClass(), this);
        }
    }

    /** The member with that id; refuses with USER_NOT_FOUND. */
    Store.User user(String memberId) throws ApiException {
        Store.User user = store.userById(memberId);
        if (user == null) {
            throw new ApiException(Codes.USER_NOT_FOUND, "用户不存在");
        }
        return user;
    }

    /** The phone bound to the member: one bound later (kept as "mobile"), else the login phone. */
    static String phoneOf(Store.User user) {
        Object bound = user.profile.get("mobile");
        if (bound != null && String.valueOf(bound).length() > 0) {
            return String.valueOf(bound);
        }
        return user.phone;
    }

    /** Sends a new code to the phone (printed, as an SMS stand-in); refuses with busy within a minute of the last. */
    void sendCode(String phone, String busy) throws ApiException {
        String code = store.sendCode(phone);
        if (code == null) {
            throw new ApiException(Codes.CODE_ALREADY_SENT, busy);
        }
        System.out.println("[backend] SMS to " + phone + ": " + code);
    }

    /** A time as the replies write it: yyyy-MM-dd HH:mm:ss. */
    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** The area of that type installed with the store, or null. */
    static <T extends Area> T of(Store store, Class<T> type) {
        synchronized (AREAS) {
            Map<Class<?>, Area> areas = AREAS.get(store);
            return areas == null ? null : type.cast(areas.get(type));
        }
    }
}
