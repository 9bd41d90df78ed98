/* Stand-in for ShareSDK (cn.sharesdk.renren): the Renren platform. */
package cn.sharesdk.renren;

import cn.sharesdk.framework.Platform;

public class Renren extends Platform {

    public static final String NAME = "Renren";

    @Override
    public String getName() {
        return NAME;
    }
}
