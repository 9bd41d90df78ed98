package com.zalnetia.weile.utils;

/** 服务端状态值与页面参数名 */
public class Constants {
	/** 应答 status 字段的成功值 */
	public static final String SUCCESS = "0";
	/** 动态 id 的 Intent 参数名 */
	public static final String TREND_ID = "trendId";
}
