/*
 * Posts a JSON body, parses the answer into a YDHData with Gson and hands that object to an
 * IFetchCallback_test. Unlike DataFetcherRunnable, non-zero result codes also reach fetchSuccess,
 * so the callback reads the code from the object. This class calls errorMessage only for
 * exceptions: -1 for timeout and connection failures, -2 for anything else. Session codes 9000,
 * 9006, 9012 and 9021 trigger the same re-login, body rewrite and repeated post, guarded by
 * ErrorCodeManager.isRestartLogin.
 */
package com.zalnetia.weile.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.YDHData;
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
public class DataFetcherRunnable_test implements Runnable {


    private String url;
    private String body;

    private boolean isAgainRequest = false;     //是否重新请求

    private IFetchCallback_test callback;

    private String responseContent;

    @Override
    public void run() {
        int resultCode;
        try {
            do {
                responseContent = post();
                LogUitl.LogD("weile", "=DataFetcherRunnable===responseContent======" + responseContent);
                Gson gson = new Gson();
                // Gson fills the typed fields, then data is taken again from the raw JSON with
                // getString. An empty response makes Gson return null and makes the JSONObject
                // constructor throw, which ends in the -2 branch.
                YDHData ydhData = gson.fromJson(responseContent, YDHData.class);
                JSONObject json = new JSONObject(responseContent);
                if (!json.isNull("data")) {
                    ydhData.setData(json.getString("data"));
                }
                ydhData.GsonEnncryptToString();
                resultCode = ydhData.getResultCode();
                LogUitl.LogD("weile", "=DataFetcherRunnable===resultCode======" + resultCode);
                LogUitl.LogD("weile", "=DataFetcherRunnable===resultCode======" + ydhData.toString());
//                        调用成功 且回掉接口不为空
                if (resultCode == 0 && callback != null) {
                    callback.fetchSuccess(ydhData);
                    isAgainRequest = false;
                } else {
                    if (resultCode != 0 && callback != null) {
                        managerResultCode(resultCode, ydhData);
                    }
                }
            } while (isAgainRequest);
        } catch (Exception e) {
            // Socket and connect timeouts and failed host connections map to -1. Any other
            // exception, including parse errors, maps to -2. Both pass null as the object.
            if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException || e instanceof HttpHostConnectException) {
                //超时
                LogUitl.SystemOut("ydh-----连接超时错误");
                if (callback != null) {
                    callback.errorMessage(-1, null);
                }

            } else {
                //其他异常
                LogUitl.SystemOut("ydh------其他异常");
                if (callback != null) {
                    callback.errorMessage(-2, null);
                }
            }
            e.printStackTrace();
        }
    }

    public String post() throws Exception {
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

    public IFetchCallback_test getCallback() {
        return callback;
    }

    public void setCallback(IFetchCallback_test callback) {
        this.callback = callback;
    }

    /**
     * http线程回调接口
     */
    public interface IFetchCallback_test {
        /**
         * 请求成功回调
         *
         * @param object 返回的数据
         */
        void fetchSuccess(Object object);

        /**
         * @description 当调用异常和其他问题时进行回调
         */
        void errorMessage(int resultCode, Object object);
    }

    /**
     * 管理返回码
     *
     * @param resultCode 返回码
     * @param obj        返回的数据
     */
    private void managerResultCode(int resultCode, Object obj) throws Exception {
        // Codes outside the session group end the loop by passing the YDHData to fetchSuccess, and
        // so do session codes whose re-login does not succeed. Callers must check the result code
        // held in that object.
        switch (resultCode) {
//                session过期 重新登录
            case 9000:
            case 9006:
            case 9012:
            case 9021:
                // The flag check, the decrypt-before-login order and the body rewrite mirror
                // DataFetcherRunnable. Data is decrypted with the key held before the login, which
                // stores a new SystemVal.authKey, and re-encrypted with the key held after it.
                if (!ErrorCodeManager.isRestartLogin) {
                    ErrorCodeManager.isRestartLogin = true;
                    try {
                    JSONObject body_json = new JSONObject(body);
                    String data = null;
                    if (body_json.getInt("encryptType") == 1 && !body_json.isNull("data")) {
                        String data_Aes = body_json.getString("data");
                        data = AESCrypto.decrypt(SystemVal.getAuthKey(), data_Aes);
                    }

//                    是注册用户的情况
                    if (SharePrefs.get(WeiLeApplication.weiLeCtx, "IsNormalUser", false)) {
                        isAgainRequest = ErrorCodeManager.onSessionOrAuthKeyInvalid(this);
                    }
//                    临时用户的情况
                    else {
                        isAgainRequest = ErrorCodeManager.onSessionOrAuthKeyInvalidVistor(this);
                    }
                    if (isAgainRequest) {
                        body_json.put("session", SystemVal.getSssionId());
                        if (body_json.getInt("encryptType") == 1 && !body_json.isNull("data")) {
                            body_json.put("data", AESCrypto.encrypt(SystemVal.getAuthKey(), data));
                        }
                        body = body_json.toString();
                    } else {
                        callback.fetchSuccess(obj);
                    }
                    } finally {
                        ErrorCodeManager.isRestartLogin = false;
                    }
                } else {
                    // Another fetch is already logging in, so this one stops retrying and delivers
                    // the object as it is.
                    isAgainRequest = false;
                    callback.fetchSuccess(obj);
                }
                break;

            default:
                isAgainRequest = false;
                callback.fetchSuccess(obj);
                break;
        }
    }
}
