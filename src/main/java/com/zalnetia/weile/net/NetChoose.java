package com.zalnetia.weile.net;

import android.content.Context;
import android.text.TextUtils;

import com.zalnetia.weile.utils.system.TelephoneUtil;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * @ClassName: NetChoose
 * @Description: 按当前网络打开连接: 不在 WIFI 下且系统设置了代理时经代理连接
 */
public class NetChoose {

	/**
	 * @return 未连接的 HttpURLConnection; 地址无效时返回 null
	 */
	public static HttpURLConnection getAvailableNetwork(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		try {
			Proxy proxy = null;
			if (context != null && !TelephoneUtil.isWifiEnable(context)) {
				String host = android.net.Proxy.getDefaultHost();
				if (!TextUtils.isEmpty(host)) {
					proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, android.net.Proxy.getDefaultPort()));
				}
			}
			if (proxy == null) {
				return (HttpURLConnection) new URL(url).openConnection();
			}
			return (HttpURLConnection) new URL(url).openConnection(proxy);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
