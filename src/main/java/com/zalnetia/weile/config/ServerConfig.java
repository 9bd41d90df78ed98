package com.zalnetia.weile.config;

/**
 * 服务器配置: the IM server used until the server's config list names another one.
 */
public class ServerConfig {

	/** 默认IM服务器地址 (this machine) */
	public static final String DEFAULT_IM_IP = "127.0.0.1";

	/** 测试账号名 */
	public static final String TEST_NAME = "test";
}
