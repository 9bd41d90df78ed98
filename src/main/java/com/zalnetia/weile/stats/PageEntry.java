/*
 * Holds one tracked page view: its page code, the event code before it, and the attached request
 * JSON.
 */
package com.zalnetia.weile.stats;

public class PageEntry {
    public String pageCode;
    public String eventCode;
    public String data;
}
