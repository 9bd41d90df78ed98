/* Stand-in for ShareSDK (cn.sharesdk.framework): what a platform stores about the signed-in
 * user. Nobody ever signs in here, so every value is null. */
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {

    private final HashMap<String, String> values = new HashMap<String, String>();

    public String get(String key) {
        return values.get(key);
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getToken() {
        return get("token");
    }
}
