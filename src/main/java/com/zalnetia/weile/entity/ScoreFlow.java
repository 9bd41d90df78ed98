/*
 * Plain bean for one merchant points entry; all four values are kept as received text.
 */
package com.zalnetia.weile.entity;

/**
 * 一条商家积分流水，由 Gson 解析。type "0" 为获得，其他为消耗。
 */
public class ScoreFlow {
    /**
     * Compared as text: any value other than "0", including null when nothing set it, falls on the
     * spending side.
     */
    private String type;
    private String score;
    private String description;
    private String time;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
