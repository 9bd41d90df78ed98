/*
 * Holds one collected featured article, filled from a JSONObject at construction; the setters
 * allow later changes.
 */
package com.zalnetia.weile.entity;

import com.zalnetia.weile.utils.JSONReadUtils;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 收藏的一篇精选文章。
 */
public class MineChoicenessCollectEntity implements Serializable {
    /**
     * Fixed so that a serialized instance still reads back after compatible field changes.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private String content;
    /**
     * Kept as text, so it must be parsed before any arithmetic; its exact spelling is the key the
     * constructor fills it from.
     */
    private String commnetNum; // 跟帖数

    /** 按同名键填充字段 */
    public MineChoicenessCollectEntity(JSONObject json) {
        JSONReadUtils.jsonToObject(json, this);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommnetNum() {
        return commnetNum;
    }

    public void setCommnetNum(String commnetNum) {
        this.commnetNum = commnetNum;
    }
}
