/*
 * Posts a request string through api.post and hands the result back through a typed callback. On
 * success the response is parsed as JSON, its "data" field must be a string, and the object is
 * turned into a string by JSONReadUtils and parsed into the given class. Any failure, whether
 * transport, a missing or non-string "data", or a parse error, ends in callback.onFailure.
 */
package com.zalnetia.weile.net;

import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.MyGsonUitl;

import org.json.JSONObject;

public class JsonRequest {
    /**
     * Exactly one of the two methods is called for each request: onSuccess with the parsed object,
     * or onFailure with a code and a message.
     */
    public interface ResultCallback<T> {
        public void onSuccess(T t);

        public void onFailure(int returnCode, String errormessage);
    }

    public static void requestJson(String url, String strReq, final Class claz,
                                   final ResultCallback callback) {
        // The class and the callback are raw types, so the object passed to onSuccess is not
        // type-checked against the callback's type parameter.
        api.post(url, strReq, new HttpCallbacks.ResponseCallback() {
            @Override
            public void onSuccess(String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // get throws JSONException when "data" is missing; the catch below turns that
                    // into onFailure(0, message).
                    if (!(jsonObject.get("data") instanceof String)) {
                        callback.onFailure(0, "data is not string");
                        return;
                    }

                    // The whole JSON object is passed in, not just the "data" string, and the
                    // result is what gets deserialized into claz.
                    String json = JSONReadUtils.JsonEnncryptToString(jsonObject);
                    Object t = MyGsonUitl.fromJson(json, claz);
                    callback.onSuccess(t);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Code 0 marks failures found on the client side, as distinct from the return
                    // codes passed in by the transport's onFailure.
                    callback.onFailure(0, e.getMessage());
                }
            }

            @Override
            public void onFailure(int returnCode, String errorMessage) {
                // Transport failures are forwarded with their original code and message only when
                // a callback was given.
                if (callback != null) {
                    callback.onFailure(returnCode, errorMessage);
                }
            }
        });

    }
}
