/* Stand-in for the app's backend (WeiLeService): one call as the app sends it. The app posts a form
 * field "request" holding JSON {"session": ..., "encryptType": 0|1, "data": ...}; with encryptType 1
 * "data" is AES text under the session's key, otherwise a JSON object. The act name and an unused
 * "sign" come in the query string; headers carry device facts (phoneuuid, cityId, lat, lng...). */
package stub.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Request {

    private final String act;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final Map<String, Object> root;
    private final Store store;
    private Map<String, Object> data;
    private Map<String, byte[]> files = Collections.emptyMap();

    public Request(String act, Map<String, String> params, Map<String, String> headers, Map<String, Object> root,
            Store store) {
        this.act = act;
        this.params = params;
        this.headers = headers;
        this.root = root == null ? Json.object() : root;
        this.store = store;
    }

    /** The uploaded files of a multipart request, by file name (empty for other requests). */
    public Map<String, byte[]> files() {
        return files;
    }

    void setFiles(Map<String, byte[]> files) {
        this.files = files == null ? Collections.<String, byte[]>emptyMap() : files;
    }

    public String act() {
        return act;
    }

    public Store store() {
        return store;
    }

    /** A query or form parameter. */
    public String param(String name) {
        return params.get(name);
    }

    /** A request header, by lower-case name. */
    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    /** The whole request JSON. */
    public Map<String, Object> root() {
        return root;
    }

    public String sessionId() {
        Object session = root.get("session");
        return session == null ? null : String.valueOf(session);
    }

    /** The request's session, or null when it names none or an unknown one. */
    public Store.Session session() {
        return store.session(sessionId());
    }

    /** The request's session; refuses with SESSION_INVALID when there is none. */
    public Store.Session requireSession() throws ApiException {
        Store.Session session = session();
        if (session == null) {
            throw new ApiException(Codes.SESSION_INVALID, "会话已失效,请重新登录");
        }
        return session;
    }

    /** The signed-in user; refuses with SESSION_INVALID or NOT_LOGGED_IN. */
    public Store.User requireUser() throws ApiException {
        Store.Session session = requireSession();
        if (session.user == null) {
            throw new ApiException(Codes.NOT_LOGGED_IN, "请先登录");
        }
        return session.user;
    }

    /**
     * The "data" object, decrypted with the session key when encryptType is 1. Empty when the
     * request has no data. Refuses with SESSION_INVALID when encrypted data comes without a known
     * session, and AUTH_KEY_INVALID when it does not decrypt.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> data() throws ApiException {
        if (data != null) {
            return data;
        }
        Object raw = root.get("data");
        Map<String, Object> result = Json.object();
        if (raw instanceof Map) {
            result = (Map<String, Object>) raw;
        } else if (raw instanceof String && ((String) raw).length() > 0) {
            String text = (String) raw;
            if (intOf(root.get("encryptType"), 0) == 1) {
                Store.Session session = requireSession();
                text = Crypto.decrypt(session.key, text);
                if (text == null) {
                    throw new ApiException(Codes.AUTH_KEY_INVALID, "数据解密失败");
                }
            }
            try {
                Object parsed = Json.parse(text);
                if (parsed instanceof Map) {
                    result = (Map<String, Object>) parsed;
                } else if (parsed instanceof List) {
                    result = Json.obj("list", parsed);
                }
            } catch (IllegalArgumentException e) {
                throw new ApiException(Codes.FAILED, "请求数据格式错误");
            }
        }
        data = result;
        return data;
    }

    /** A data field as text, or null. */
    public String str(String key) throws ApiException {
        Object value = data().get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** A data field as text; refuses with FAILED when it is missing or empty. */
    public String required(String key) throws ApiException {
        String value = str(key);
        if (value == null || value.trim().length() == 0) {
            throw new ApiException(Codes.FAILED, "缺少参数 " + key);
        }
        return value.trim();
    }

    public int intValue(String key, int def) throws ApiException {
        return intOf(data().get(key), def);
    }

    public double doubleValue(String key, double def) throws ApiException {
        Object value = data().get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value == null ? def : Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A data field that is a JSON array, or an empty list. */
    @SuppressWarnings("unchecked")
    public List<Object> list(String key) throws ApiException {
        Object value = data().get(key);
        return value instanceof List ? (List<Object>) value : Collections.<Object>emptyList();
    }

    /** The page of list that the data fields currentIndex (from 1) and pageCount (20 when missing) name. */
    public <T> List<T> page(List<T> list) throws ApiException {
        return page(list, "currentIndex", "pageCount", 20);
    }

    /** The page of list that the data fields pageKey (from 1) and sizeKey name; a number below 1 counts as 1. */
    public <T> List<T> page(List<T> list, String pageKey, String sizeKey, int defaultSize) throws ApiException {
        return page(list, Math.max(1, intValue(pageKey, 1)), Math.max(1, intValue(sizeKey, defaultSize)));
    }

    /** Page pageNo (from 1) of list, pageSize long, as a new list; empty past the end. */
    static <T> List<T> page(List<T> list, int pageNo, int pageSize) {
        List<T> page = new ArrayList<T>();
        int from = (pageNo - 1) * pageSize;
        if (pageSize > 0 && from < list.size()) {
            page.addAll(list.subList(from, Math.min(list.size(), from + pageSize)));
        }
        return page;
    }

    static int intOf(Object value, int def) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? def : Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
