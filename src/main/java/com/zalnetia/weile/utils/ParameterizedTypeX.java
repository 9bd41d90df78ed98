/*
 * Builds a ParameterizedType by hand so Gson can parse generic JSON. Create it with the raw class,
 * then call addParameterizedTypeX once per type argument in declaration order; each call returns
 * this, so calls can be chained.
 */
package com.zalnetia.weile.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/** 手工拼出的泛型类型，如 Map&lt;String, Integer&gt;，供 Gson 解析 */
public class ParameterizedTypeX implements ParameterizedType {

	private final Class<?> rawType;
	private final List<Type> arguments = new ArrayList<Type>();

	public ParameterizedTypeX(Class<?> rawType) {
		this.rawType = rawType;
	}

	/** 按顺序加入一个类型参数 */
	public ParameterizedTypeX addParameterizedTypeX(Type argument) {
		arguments.add(argument);
		return this;
	}

	@Override
	public Type[] getActualTypeArguments() {
		// Each call returns a new array sized to the list, so changing the returned array leaves
		// the stored arguments unchanged.
		return arguments.toArray(new Type[arguments.size()]);
	}

	@Override
	public Type getRawType() {
		return rawType;
	}

	@Override
	public Type getOwnerType() {
		// A null owner describes a top-level generic class.
		return null;
	}
}
