/*
 * Carries one request's body, response and time, filed under key for the page whose code is
 * action.
 */
package com.zalnetia.weile.stats;

public class RequestRecord {
    public String requestBody;
    public String response;
    public String requestTime;
    public String key;
    public String action;
}
