/* Stand-in for the app's backend (WeiLeService): builders for the reply envelope the app parses.
 * Every reply is {"resultCode": int, "msg": String, "encryptCode": 0, "data": ...}. Most screens
 * read "data" only when it is a String (JSONReadUtils.JsonEnncryptToString then returns it as is,
 * since encryptCode is 0), so data(...) sends the payload as JSON text; the login replies put an
 * object in "data" (LoginUtil reads getJSONObject("data")), which object(...) does. */
package stub.backend;

import java.util.Map;

public final class Reply {

    private Reply() {
    }

    private static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> reply = Json.object();
        reply.put("resultCode", code);
        reply.put("msg", msg == null ? "" : msg);
        reply.put("encryptCode", 0);
        reply.put("data", data);
        return reply;
    }

    /** Success with an empty payload ("data": "{}"). */
    public static Map<String, Object> ok() {
        return envelope(Codes.OK, "", "{}");
    }

    /** Success; the payload goes out as JSON text in "data". */
    public static Map<String, Object> data(Object payload) {
        return envelope(Codes.OK, "", Json.write(payload));
    }

    /** Success; the payload goes out as a JSON object in "data". */
    public static Map<String, Object> object(Map<String, Object> payload) {
        return envelope(Codes.OK, "", payload);
    }

    /** Refusal with the given code and message, "data" is null. */
    public static Map<String, Object> error(int code, String msg) {
        return envelope(code, msg, null);
    }
}
