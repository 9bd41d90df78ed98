/*
 * Outcome values that compute returns and listeners receive in onTaskResult.
 */
package com.zalnetia.weile.task;

/**
 * 异步处理返回结果
 * 
 */
public enum TaskResult {
	OK, FAILED, CANCELLED, IO_ERROR, AUTH_ERROR, IMAGEURL_ERROR, TICKET_AUTH_ERROR, No_RESULT, WAIT
}
