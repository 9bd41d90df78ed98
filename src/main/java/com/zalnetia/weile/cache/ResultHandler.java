/*
 * A Handler subclass that also carries one value of type T, set and read through setData and
 * getData.
 */
package com.zalnetia.weile.cache;

import android.os.Handler;

public class ResultHandler<T> extends Handler {

	// 数据
	private T data;

	/**
	 * 返回数据
	 * 
	 * @return
	 */
	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

}
