/*
 * Envelope for every API reply: a result code, a message, an encryption flag and a data payload
 * that is always held as a String. While parsing, RawTextAdapter turns whatever JSON sits under
 * data into text. After parsing, the caller runs GsonEnncryptToString once to replace encrypted
 * data with plaintext, and only then reads getData. objString is a free slot that the caller fills
 * itself.
 */
package com.zalnetia.weile.entity;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.secret.AESCrypto;

import java.io.IOException;

/**
 * 接口应答的外层：resultCode（0 为成功）、msg、encryptCode（1 表示 data 已加密）和 data。
 * data 总按文本保存：对象或数组保存为它的 JSON 文本，加密的 data 由 GsonEnncryptToString() 解密。
 * objString 不来自服务器，供调用方在应答上附带一个值（如订单号）。
 */
public class YDHData {
    private int resultCode;
    private String msg;
    private int encryptCode;
    /**
     * Routes only this field through RawTextAdapter. Without the adapter, an object or array under
     * "data" would fail to bind to a String.
     */
    @JsonAdapter(RawTextAdapter.class)
    private String data;
    /**
     * Left out of toString, so it does not appear in logs of the reply.
     */
    private String objString;

    /**
     * encryptCode 为 1 时，用当前的 authKey 把 data 解密成明文；其他情况 data 不变。
     */
    public void GsonEnncryptToString() {
        // Decrypts only when the flag is exactly 1 and there is non-empty text. Null or empty data
        // is left as it is.
        if (encryptCode == 1 && data != null && data.length() > 0) {
            // encryptCode is not reset afterwards, so a second call would try to decrypt the
            // plaintext again. Call it once per parsed reply, and call it before reading data.
            data = AESCrypto.decrypt(DeviceConfig.getAuthKey(), data);
        }
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getEncryptCode() {
        return encryptCode;
    }

    public void setEncryptCode(int encryptCode) {
        this.encryptCode = encryptCode;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getObjString() {
        return objString;
    }

    public void setObjString(String objString) {
        this.objString = objString;
    }

    @Override
    public String toString() {
        return "YDHData{resultCode=" + resultCode + ", msg=" + msg + ", encryptCode=" + encryptCode
                + ", data=" + data + "}";
    }

    /**
     * Gson 读 data 时不论它是字符串、对象还是数组都取成文本：字符串取其值，其他取 JSON 文本。
     */
    static class RawTextAdapter extends TypeAdapter<String> {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            // Writes the text back as a JSON string. An object read in as text is therefore
            // written out as a quoted string, not as an object.
            out.value(value);
        }

        @Override
        public String read(JsonReader in) throws IOException {
            // The next token is peeked first so the adapter can choose how to consume it, and each
            // branch consumes exactly one value.
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // nextString also accepts number tokens and keeps the literal text, so 12.50 stays
            // "12.50" instead of becoming 12.5.
            if (token == JsonToken.STRING || token == JsonToken.NUMBER) {
                return in.nextString();
            }
            if (token == JsonToken.BOOLEAN) {
                return String.valueOf(in.nextBoolean());
            }
            // Objects and arrays are read whole into a JSON tree and printed back as compact JSON.
            // For example, { "a": 1 } becomes {"a":1}.
            return Streams.parse(in).toString();
        }
    }
}
