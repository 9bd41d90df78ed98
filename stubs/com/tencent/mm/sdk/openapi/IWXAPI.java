/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): what the app asks about the
 * WeChat client. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();
}
