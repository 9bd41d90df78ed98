/*
 * One shared Gson instance serves all parsing here. The Class overloads suit plain beans, and the
 * Type overload takes generic types such as those built with ParameterizedTypeX.
 */
package com.zalnetia.weile.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** Gson 解析 */
public class MyGsonUitl {

	private static final Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	public static <T> T fromJson(String json, Type type) {
		return gson.fromJson(json, type);
	}

	/** 同 fromJson，结果以 Object 返回，由调用方转型 */
	public static Object fromJson2(String json, Class<?> clazz) {
		return gson.fromJson(json, clazz);
	}
}
