/* Stand-in for ShareSDK (cn.sharesdk.wechat.utils): no WeChat client to hand the request to. */
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {

    public WechatClientNotExistException() {
        super("WeChat client is not installed");
    }
}
