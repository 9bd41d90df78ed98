/*
 * Performs the re-login that the fetch runnables use when the server rejects a session. Each
 * method posts a login request. When the answer has resultCode 0, it writes the returned session
 * and key into SystemVal and returns true, so the caller can rebuild its body and post again.
 * Otherwise it reports through the callback of whichever runnable type it was given and returns
 * false.
 */
package com.zalnetia.weile.net;

import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.system.SystemVal;

import org.json.JSONObject;

/**
 * @ClassName: ErrorCodeManager
 * @Description: 处理常见的错误码
 */
public class ErrorCodeManager {
    /**
     * Read and written by both runnable classes: set before a login call and cleared in a finally
     * block once that call returns or throws.
     */
    public static volatile boolean isRestartLogin = false;//保证在同时请求服务器时，只重新请求一次


    /**
     * session过期，注册用户处理
     */
    public static boolean onSessionOrAuthKeyInvalid(Runnable runnable) throws Exception {
            // Logs in with the stored uuid and password and coordinates of -1000.0. Exceptions
            // from the post or from JSON parsing propagate through the caller's finally to its
            // catch.
            String responeContent = JsonFetcher.post(HttpRequestUrl.getLoginUrl(SystemVal.getUuid(), SystemVal.getPassword(), -1000.0, -1000.0),
                    HttpRequestBody.requestLoginBody(SystemVal.getUuid(), SystemVal.getPassword(), -1000.0, -1000.0));
            if (responeContent != null) {
                JSONObject json = new JSONObject(responeContent);
                int resultCode = json.getInt("resultCode");
                if (resultCode == 0) {
                    // Both fields are written before returning true, because the caller rebuilds
                    // its body with the new session and key right after this returns.
                    JSONObject data_json = json.getJSONObject("data");
                    SystemVal.sessionID = data_json.getString("session");
					SystemVal.authKey = data_json.getString("key");
                    return true;

                } else {
                    // A rejected login is reported with the login's own code and its re-serialized
                    // JSON. A Runnable of any other type gets no callback.
                    if (runnable instanceof DataFetcherRunnable) {
                        ((DataFetcherRunnable) runnable).getCallback().errorMessage(resultCode, json.toString());
                    } else if (runnable instanceof DataFetcherRunnable_test) {
                        ((DataFetcherRunnable_test) runnable).getCallback().errorMessage(resultCode, json.toString());
                    }

                }
            } else {
                // A null answer is reported as code 8000 with null content.
                if (runnable instanceof DataFetcherRunnable) {
                    ((DataFetcherRunnable) runnable).getCallback().errorMessage(8000, null);
                } else if (runnable instanceof DataFetcherRunnable_test) {
                    ((DataFetcherRunnable_test) runnable).getCallback().errorMessage(8000, null);
                }
            }
            return false;

    }


    /**
     * session过期，临时用户处理
     */
    public static boolean onSessionOrAuthKeyInvalidVistor(Runnable runnable) throws Exception {
            // Visitors log in with the application's stored latitude and longitude instead of
            // credentials. The handling of the answer matches onSessionOrAuthKeyInvalid.
            String responeContent = JsonFetcher.post(HttpRequestUrl.getVistorLoginUrl(WeiLeApplication.latitude, WeiLeApplication.longitude), HttpRequestBody.requestLoginBody(WeiLeApplication.latitude, WeiLeApplication.longitude));
            if (responeContent != null) {
                JSONObject json = new JSONObject(responeContent);
                int resultCode = json.getInt("resultCode");
                if (resultCode == 0) {
                    JSONObject data_json = json.getJSONObject("data");
                    SystemVal.sessionID = data_json.getString("session");
                    SystemVal.authKey = data_json.getString("key");
                    return true;
                } else {
                    if (runnable instanceof DataFetcherRunnable) {
                        ((DataFetcherRunnable) runnable).getCallback().errorMessage(resultCode, json.toString());
                    } else if (runnable instanceof DataFetcherRunnable_test) {
                        ((DataFetcherRunnable_test) runnable).getCallback().errorMessage(resultCode, json.toString());
                    }

                }
            } else {
                if (runnable instanceof DataFetcherRunnable) {
                    ((DataFetcherRunnable) runnable).getCallback().errorMessage(8000, null);
                } else if (runnable instanceof DataFetcherRunnable_test) {
                    ((DataFetcherRunnable_test) runnable).getCallback().errorMessage(8000, null);
                }
            }
            return false;

    }
}
