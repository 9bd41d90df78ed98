/*
 * Makes a random 32-hex-character id by stripping hyphens from a random UUID.
 */
package com.zalnetia.weile.utils;

import java.util.UUID;

/** 取不到设备号时使用的随机设备标识 */
public class WeiLeFakeUUID {

	/** 32 位十六进制的随机串 */
	public static String makeRandUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
