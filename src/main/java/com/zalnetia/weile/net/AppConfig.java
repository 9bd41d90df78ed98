package com.zalnetia.weile.net;

/**
 * @ClassName: AppConfig
 * @Description: 服务器地址等应用配置。默认指向本机 (127.0.0.1:8080) 的后台服务,
 *               ServiceUrl.setServerUrl 修改 baseUrl 和 serviceRoot。
 */
public class AppConfig {

	/**
	 * 环境标识, "com" 为正式环境, 其他值会显示在版本号后面
	 */
	public static String environment = ConfigurationUrl.PACK_FLAG;

	/**
	 * 服务器地址(协议+主机+端口), 不以 "/" 结尾
	 */
	public static String baseUrl = "http://127.0.0.1:8080";

	/**
	 * 服务根路径: baseUrl + "/" + 目录 + "/", 以 "/" 结尾
	 */
	public static String serviceRoot = baseUrl + "/WeiLe/";

	/**
	 * 网页地址的根路径, 以 "/" 结尾
	 */
	public static String BASE_URL = serviceRoot;

	/**
	 * 支付宝卡券支付的服务器通知地址
	 */
	public static String ALIPAY_NOTIFY_URL = serviceRoot + "pay-web/card_notify_alipay_ydkj.jsp";

	/**
	 * 乐店分享页的二级域名前缀
	 */
	public static String leShopHostPrefix = "m";
}
