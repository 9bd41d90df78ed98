/*
 * Carries one flushed row for StatsDatabase.insertRecord: member ids, the combined action string
 * and the JSON data.
 */
package com.zalnetia.weile.stats;

public class StatsRecord {
    public String memberId;
    public String memberNo;
    public String action;
    public String data;
}
