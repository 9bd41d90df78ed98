/*
 * Reapplies the service address and folder saved in SharePrefs to ServiceUrl. It skips this when
 * the application instance is missing or no address was saved.
 */
package com.zalnetia.weile.utils.common;

import android.text.TextUtils;

import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.system.SharePrefs;

/** 接口地址配置 */
public class ConfigTool {

	/**
	 * 把在服务器选择页（SelectService）保存的接口地址重新设给 ServiceUrl；没有保存过时不改动
	 */
	public static void syncInterfaceUrl() {
		if (WeiLeApplication.instance == null) {
			return;
		}
		String web = SharePrefs.get(WeiLeApplication.instance, "WebServiceURL", "");
		String folder = SharePrefs.get(WeiLeApplication.instance, "WebServiceURLFile", "");
		// An empty saved folder is still passed on whenever the address is set.
		if (!TextUtils.isEmpty(web)) {
			ServiceUrl.setServerUrl(web, folder);
		}
	}
}
