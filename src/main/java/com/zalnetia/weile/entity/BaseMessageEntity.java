package com.zalnetia.weile.entity;

/**
 * 服务器返回消息的公共字段名
 */
public class BaseMessageEntity {
	/** 返回状态字段 */
	public static final String FIELD_STATUS = "status";
}
