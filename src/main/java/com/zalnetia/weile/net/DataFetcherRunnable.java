/*
 * Posts a JSON body to a url on the thread that runs it, and routes the server's resultCode to an
 * IFetchCallback: 0 goes to fetchSuccess, and other codes pass through managerResultCode. The run
 * loop repeats the post while managerResultCode sets isAgainRequest. That happens only after a
 * session code, when ErrorCodeManager has logged in again. Before the repeat, the body is
 * rewritten with the new session and, for encrypted bodies, with data re-encrypted under the new
 * key. The static ErrorCodeManager.isRestartLogin flag is shared across fetches and guards that
 * login step.
 */
package com.zalnetia.weile.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.system.SystemVal;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.secret.AESCrypto;
import com.zalnetia.weile.utils.system.SharePrefs;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONObject;

/**
 * @description 抓取服务器数据的Runnable，主要是时刻监听返回的错误码，来判断需不需要重新请求。
 */
public class DataFetcherRunnable implements Runnable {


    /**
     * Set through setUrl and setBody before run. After a successful re-login, managerResultCode
     * replaces body, so the repeated post sends the updated session.
     */
    private String url;
    private String body;

    /**
     * Loop condition for run. Only the session branch of managerResultCode can set it true;
     * success and every other branch set it false.
     */
    private boolean isAgainRequest = false;     //是否重新请求

    private IFetchCallback callback;

    /**
     * Package-visible; holds the latest response and is overwritten on each pass of the loop.
     */
    String responseContent;

    @Override
    public void run() {
        try {
            // Each pass posts the current body. A pass that re-logged in has replaced body, so the
            // next post carries the new session.
            do {
                responseContent = post();

                LogUitl.LogD("weile", "=DataFetcherRunnable===responseContent======" + responseContent);
                // getInt throws when resultCode is missing or not a number, which sends control to
                // the catch below.
                int resultCode = new JSONObject(responseContent).getInt("resultCode");
                LogUitl.LogD("weile", "=DataFetcherRunnable===resultCode======" + resultCode);

//                        调用成功 且回掉接口不为空
                if (resultCode == 0 && callback != null) {
                    callback.fetchSuccess(responseContent);
                    isAgainRequest = false;
                } else if (resultCode != 0 && callback != null) {
                    // Non-zero codes reach managerResultCode only when a callback is set, since
                    // its branches call the callback without a null check.
                    managerResultCode(resultCode, responseContent);
                }
            } while (isAgainRequest);
        } catch (Exception e) {
            // Any exception, including timeouts and JSON errors, is reported as code 8000 with an
            // empty body when a callback is set.
            if (callback != null) {
                callback.errorMessage(8000, "");
            }
            e.printStackTrace();
        }
    }

    public String post() throws Exception {
        // A missing url or body skips the network. The empty string then fails JSON parsing in
        // run() and is reported as an error.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(body)) {
            return "";
        }
        return JsonFetcher.post(url, body);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public IFetchCallback getCallback() {
        return callback;
    }

    public void setCallback(IFetchCallback callback) {
        this.callback = callback;
    }

    /**
     * http线程回调接口
     */
    public interface IFetchCallback {
        /**
         * 请求成功回调
         *
         * @param object 返回的json数据
         */
        void fetchSuccess(String object);

        /**
         * 请求错误回调
         *
         * @param resultCode      错误码
         * @param responseContent 返回的json数据
         */
        void errorMessage(int resultCode, String responseContent);
    }

    /**
     * 管理返回码
     *
     * @param resultCode      返回码
     * @param responseContent 返回的json数据
     */
    private void managerResultCode(int resultCode, String responseContent) throws Exception {
        switch (resultCode) {
            // For 8000 and 9999 a non-empty "msg" is shown as a toast before the callback runs.
            // Otherwise the callback runs directly.
            case 8000:
                isAgainRequest = false;

                try {
                    final JSONObject json = new JSONObject(responseContent);
                    final String msg = json.optString("msg");
                    if (TextUtils.isEmpty(msg)) {
                        callback.errorMessage(resultCode, responseContent);
                    } else {

                        // The toast is shown on the main thread. A short-lived thread posts
                        // message 0 to a Handler bound to the main Looper, and both the toast and
                        // errorMessage then run on the main thread. Other paths report on the
                        // thread running run().
                        new Thread() {

                            @Override
                            public void run() {
                                //进行消息处理

                                Looper mainLooper = Looper.getMainLooper(); //主线程的Looper对象

                                Handler handler = new Handler(mainLooper) {
                                    @Override
                                    public void handleMessage(Message msg1) {
                                        Toast.makeText(WeiLeApplication.weiLeCtx, msg, Toast.LENGTH_SHORT).show();
                                        callback.errorMessage(resultCode, responseContent);
                                        super.handleMessage(msg1);
                                    }
                                };
                                //移除之前的 限制 handler messsage 残留
                                handler.removeMessages(0);
                                handler.sendEmptyMessage(0);

                            }
                        }.start();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

//                session过期 重新登录
            case 9000:
            case 9006:
            case 9012:
            case 9021:
                // A fetch that finds the flag already set skips the login and reports the code.
                // Otherwise the flag is set here, and the finally block clears it after the login,
                // even when the login throws.
                if (!ErrorCodeManager.isRestartLogin) {
                    ErrorCodeManager.isRestartLogin = true;
                    try {
                    // The body is parsed and, when encryptType is 1, its data is decrypted before
                    // the login call. That call stores a new SystemVal.authKey, so the data is
                    // read with the key held before the login.
                    JSONObject body_json = new JSONObject(body);
                    String data = null;
                    if (body_json.getInt("encryptType") == 1 && !body_json.isNull("data")) {
                        String data_Aes = body_json.getString("data");
                        data = AESCrypto.decrypt(SystemVal.getAuthKey(), data_Aes);
                    }

//                    是注册用户的情况
                    if (SharePrefs.get(WeiLeApplication.weiLeCtx, "IsNormalUser", false)) {
                        // Registered users log in again with the stored uuid and password, and
                        // visitors with the app's coordinates. Both calls return true only when
                        // the login answer has resultCode 0.
                        isAgainRequest = ErrorCodeManager.onSessionOrAuthKeyInvalid(this);
                    }
//                    临时用户的情况
                    else {
                        isAgainRequest = ErrorCodeManager.onSessionOrAuthKeyInvalidVistor(this);
                    }
                    // On success the body gets the new session id, and encrypted data is
                    // re-encrypted with the key read now, so the repeated post matches the new
                    // login. Example: with encryptType 1 and data present, the data goes decrypt,
                    // login, encrypt; with encryptType 0, only the session is replaced.
                    if (isAgainRequest) {
                        body_json.put("session", SystemVal.getSssionId());
                        if (body_json.getInt("encryptType") == 1 && !body_json.isNull("data")) {
                            body_json.put("data", AESCrypto.encrypt(SystemVal.getAuthKey(), data));
                        }
                        body = body_json.toString();
                    } else {
                        callback.errorMessage(resultCode, responseContent);
                    }
                    } finally {
                        ErrorCodeManager.isRestartLogin = false;
                    }
                } else {
                    isAgainRequest = false;
                    callback.errorMessage(resultCode, responseContent);
                }
                break;

            case 9999:
                isAgainRequest = false;

                try {
                    final JSONObject json = new JSONObject(responseContent);
                    final String msg = json.optString("msg");
                    if (TextUtils.isEmpty(msg)) {
                        callback.errorMessage(resultCode, responseContent);
                    } else {

                        new Thread() {

                            @Override
                            public void run() {
                                //进行消息处理

                                Looper mainLooper = Looper.getMainLooper(); //主线程的Looper对象

                                Handler handler = new Handler(mainLooper) {
                                    @Override
                                    public void handleMessage(Message msg1) {
                                        Toast.makeText(WeiLeApplication.weiLeCtx, msg, Toast.LENGTH_SHORT).show();
                                        callback.errorMessage(resultCode, responseContent);
                                        super.handleMessage(msg1);
                                    }
                                };
                                //移除之前的 限制 handler messsage 残留
                                handler.removeMessages(0);
                                handler.sendEmptyMessage(0);

                            }
                        }.start();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            // Any code not listed, for example 1, stops the loop and goes straight to errorMessage
            // with the raw response.
            default:
                isAgainRequest = false;
                callback.errorMessage(resultCode, responseContent);
                break;
        }
    }
}
