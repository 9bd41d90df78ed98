/*
 * Turns an encrypted IM packet into a handler call. handleIncoming decrypts it with AES under a
 * key decoded by KeyCodec, parses the JSON and checks the sign field when one is present. It then
 * passes the packet to dispatchByCode, which skips blacklisted senders and runs the handler class
 * registered for the packet's code. encryptMessage is the outgoing counterpart over the same
 * decoded key, and signMessage with buildSignPayload computes the value compared to the sign
 * field. Every method is static with no shared state, and failures are printed and swallowed, so a
 * bad packet is dropped without reaching the caller.
 */
package com.zalnetia.weile.im;

import android.text.TextUtils;
import android.util.Log;

import com.zalnetia.weile.im.handler.MessageHandler;
import com.zalnetia.weile.im.handler.MessageHandlerRegistry;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.secret.AESCrypto;

import java.io.IOException;

import org.json.JSONObject;

/**
 * IM 消息的加解密、签名校验与分发
 */
public class MessageDispatcher
{

    /**
     * Returns null when the key cannot be decoded, since decodeKey's IOException is caught here.
     */
    public static String decryptMessage(String ciphertext, String symmetricKey)
    {
        String decryptMessage = null;
        try
        {
            decryptMessage = aesDecrypt(decodeKey(symmetricKey),
                    ciphertext);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return decryptMessage;
    }

    public static void logPacket(String packet)
    {
    }

    public static void handleIncoming(String ciphertext, String symmetricKey,
            boolean checkMac)
    {
        String packet = decryptMessage(ciphertext, symmetricKey);
        System.out.println("" + packet);
        // A null or empty result triggers one retry with an empty key argument. If that is empty
        // too, the packet is dropped without logging.
        if (TextUtils.isEmpty(packet))
        {
            packet = decryptMessage(ciphertext, "");
        }

        if (!TextUtils.isEmpty(packet))
        {
            if (!packet.contains("body"))
            {
                // 解密结果不含消息体时,改用空密钥重新解密
                packet = decryptMessage(ciphertext, "");
            }
            // JSON parse errors and any missing field land in the catch below, so malformed
            // packets are printed and dropped.
            try
            {
                JSONObject json = new JSONObject(packet);
                logPacket(packet);

                // 带签名的消息需先验签
                if (json != null && json.has("sign")
                        && !TextUtils.isEmpty(json.getString("sign")))
                {
                    boolean verifyMsg;

                    // 签名不同,直接丢掉
                    String computedSign = MessageDispatcher.signMessage(packet,
                            symmetricKey);
                    // The match is exact string equality with the computed value. A null computed
                    // value counts as a mismatch, and the packet is dropped.
                    boolean signBoolean = !TextUtils.isEmpty(computedSign)
                            && computedSign.equals(json.getString("sign")) ? true
                            : false;

                    // 验证签名
                    if (signBoolean)
                    {
                        if (json.has("") && json.getString("code")
                                .substring(4, 5).equals("1"))
                        {
                        }
                        verifyMsg = MessageDispatcher.verifySignature(
                                json.getString("sign"),
                                json.getString(""));
                        if (verifyMsg) // 验证通过
                        {
                            dispatchByCode(packet, checkMac);
                        }
                        else
                        {
                            Log.v("weile", "服务端验证消息不通过,不做处理");
                        }
                    }
                    else
                    {
                        Log.v("weile", "签名不同,不做处理");
                    }// 签名不同

                }
                else
                {
                    // 无签名,直接分发
                    dispatchByCode(packet, checkMac);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both code and sourceFromId must be present, or getString throws and the catch drops the
     * packet. An empty code is skipped without logging.
     */
    public static void dispatchByCode(String packet, boolean checkMac)
    {
        try
        {
            JSONObject json = new JSONObject(packet);
            if (!TextUtils.isEmpty(json.getString("code")))
            {
                String code = json.getString("code");
                String sourceFromId = json.getString("sourceFromId");
                // 检测发送人是否在黑名单中
                if (!UserInfoManager.getUserInfo().isBlackFriend(
                        sourceFromId))
                {
                    // Looks up the registry entry by the code string; an unknown code is only
                    // logged.
                    MessageHandlerRegistry messageHandlerRegistry = MessageHandlerRegistry
                            .find(code);
                    if (messageHandlerRegistry != null)
                    {
                        // Creates a fresh handler per packet through reflection. A handler class
                        // therefore needs an accessible no-argument constructor and keeps no
                        // instance state between packets.
                        MessageHandler handler = (MessageHandler) messageHandlerRegistry
                                .getHandlerClass().newInstance();
                        handler.handle(packet, checkMac);
                    }
                    else
                    {
                        LogUitl.SystemOut("没有找到操作码对应的处理类,该操作码为: " + code);
                    }
                }
                else
                {
                    LogUitl.SystemOut("收到黑名单好友消息,---------> 过滤");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String decodeKey(String symmetricKey) throws IOException
    {
        return KeyCodec.decode(symmetricKey);
    }

    /**
     * Returns null when the key cannot be decoded.
     */
    public static String encryptMessage(String raw, String symmetricKey)
    {
        String encryptMes = null;
        try
        {
            encryptMes = aesEncrypt(decodeKey(symmetricKey),
                    raw);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return encryptMes;
    }

    /**
     * Any exception, including a missing field in buildSignPayload, gives null, which
     * handleIncoming treats as a signature mismatch.
     */
    public static String signMessage(String raw, String symmetricKey)
    {
        String signMessage = null;
        try
        {
            signMessage = MessageDispatcher.decodeKey(buildSignPayload(raw, symmetricKey));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return signMessage;
    }

    public static boolean verifySignature(String signature, String appId)
    {
        return true;
    }

    public static String aesEncrypt(String keyString, String plainText)
    {
        return AESCrypto.encrypt(keyString, plainText);
    }

    public static String aesDecrypt(String keyString, String plainText)
    {
        return AESCrypto.decrypt(keyString, plainText);
    }

    /**
     * Concatenates labelled fields in a fixed order. For time 5 and code A the segment reads
     * time5codeA, followed by sourceFromId, sourceToId, then body's callbackUrl, content and
     * messageType, and finally the decoded key. Any reordering changes the signature, and a
     * missing field throws.
     */
    public static String buildSignPayload(String packet, String symmetricKey) throws Exception
    {
        JSONObject json = new JSONObject(packet);
        String user_code = "";
        String operation_code, request_time, send_user_id, to_user_id, green_code, info_content;

        user_code += json.getString("");
        request_time = "time" + json.getString("time");
        operation_code = "code" + json.getString("code");
        send_user_id = "sourceFromId"
                + json.getString("sourceFromId");
        to_user_id = "sourceToId" + json.getString("sourceToId");

        green_code = "callbackUrl"
                + json.getJSONObject("body").getString("callbackUrl");

        info_content = "content"
                + json.getJSONObject("body").getString("content");

        String info_typ = "messageType"
                + json.getJSONObject("body").getString("messageType");

        return user_code + request_time + operation_code + send_user_id
                + to_user_id + green_code + info_content
                + info_typ + decodeKey(symmetricKey);
    }

}
