/*
 * Holds the server, download, payment-callback, IM and test page addresses as public, mutable
 * static strings.
 */
package com.zalnetia.weile.net;

public class ConfigurationUrl {
	public static  String SERVIVE_URL = "http://127.0.0.1:8080";
	public static  String SERVIVE_URL_CODE = "http://127.0.0.1";

	/**
	 * Derived URLs are computed once when the class loads, so assigning SERVIVE_URL later does not
	 * change COMMONURL, WEB_PAY_URL or the payment callback URLs built from them.
	 */
	public static  String COMMONURL = SERVIVE_URL + "/WeiLe/";

	public static  String DL_URL = "http://download.example/files";

	public static  String PAY_URL = COMMONURL+"/pay-web/pay_notify_alipay_ydkj.jsp";

	public static  String RECHARGE_URL = COMMONURL+"/pay-web/recharge_notify_alipay_ydkj.jsp";

	public static  String CARDPACK_PAY_URL = COMMONURL+"/pay-web/card_notify_alipay_ydkj.jsp";
	
	public static String SpecialWeiXingCallBack=COMMONURL+"/pay-web/payCallBack_weiXin_forProduct.jsp";
	
	public static String CardWeiXingCallBack=COMMONURL+"/pay-web/payCallBack_weiXin_forCard.jsp";
//	微信h5支付的地址	
	public static String WEB_PAY_URL= SERVIVE_URL;
	
    public static  String IM_URL="127.0.0.1";

	// TestNoLogin 的测试页面
	public static String TEST_PAGE_URL = "http://127.0.0.1:4321/1.htm";
	
	public static String PACK_FLAG = "com";
	
}
