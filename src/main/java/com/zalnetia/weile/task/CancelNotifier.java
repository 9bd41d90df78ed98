/*
 * Observable whose CANCEL_CODE value cancels running BaseAsyncTask observers.
 */
package com.zalnetia.weile.task;

import java.util.Observable;

/**
 * 取消事件通知者
 * 
 */
public class CancelNotifier extends Observable {

	public static final Integer CANCEL_CODE = Integer.valueOf(1);

}
