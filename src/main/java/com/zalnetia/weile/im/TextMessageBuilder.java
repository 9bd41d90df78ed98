/*
 * Turns an IM_Message into a Rong TextMessage whose text is the message's JSON, encrypted by
 * MessageDispatcher.encryptMessage with a caller-supplied id.
 */
package com.zalnetia.weile.im;

import com.zalnetia.weile.entity.IM_Message;
import com.zalnetia.weile.utils.LogUitl;

import io.rong.message.TextMessage;

public class TextMessageBuilder {
    /**
     * 生成融云文本消息
     *
     * @param msg
     * @param uniqueId
     *            加密时使用的标识
     */
    public static TextMessage buildTextMessage(IM_Message msg, String uniqueId) {
        // Returns null when msg is null, its JSON is null or encryption gives null; otherwise the
        // cipher text becomes the message body.
        TextMessage txtMessage = null;
        if (msg != null) {
            // 生成JSON
            String JSON = msg.getJson();
            if (null == JSON) return null;
            LogUitl.SystemOut("生成的JSON： " + JSON);
            // 将JSON加密成密文
            String cipherText = MessageDispatcher.encryptMessage(JSON, uniqueId);
            LogUitl.SystemOut("加密后的JSON： " + cipherText);
            // 拼装成融云消息
            if (cipherText != null) {
                txtMessage = TextMessage.obtain(cipherText);
            }
        }

        return txtMessage;
    }
}
