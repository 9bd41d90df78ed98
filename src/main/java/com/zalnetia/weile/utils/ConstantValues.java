/*
 * Message what codes for list results: success, empty list and error.
 */
package com.zalnetia.weile.utils;

/** Handler 消息号 */
public class ConstantValues {
	public static final int MSG_WHAT_OK = 1;
	public static final int MSG_WHAT_EMPTY_LIST = 2;
	public static final int MSG_WHAT_ERROR = 3;
}
