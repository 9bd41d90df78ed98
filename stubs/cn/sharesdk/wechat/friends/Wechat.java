/* Stand-in for ShareSDK (cn.sharesdk.wechat.friends): the WeChat platform; with no WeChat client
 * to sign in through, authorize() reports WechatClientNotExistException. */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected Throwable authorizeError() {
        return new WechatClientNotExistException();
    }
}
