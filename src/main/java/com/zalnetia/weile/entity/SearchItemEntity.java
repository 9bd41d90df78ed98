/*
 * Plain bean for one saved search term with its row id and timestamp.
 */
package com.zalnetia.weile.entity;

/**
 * 一条搜索历史：关键字和搜索时间（毫秒）。id 为数据库行号。
 */
public class SearchItemEntity {
    private int id;
    private String searchName;
    /**
     * Milliseconds held as a long, so entries sort by plain numeric comparison.
     */
    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
