/*
 * Holds one of my comments under a news item, read from a JSONObject, plus a per-row selection
 * flag for the list's edit mode.
 */
package com.zalnetia.weile.entity;

import com.zalnetia.weile.utils.JSONReadUtils;
import org.json.JSONObject;

/**
 * 我在资讯下的一条评论；select 是列表编辑时的勾选状态。
 */
public class MineMyNewsCommentEntity {
    private String id;
    private String title;
    private String content;
    private String date;
    private String username;
    /**
     * Starts false unless the JSON passed to the constructor has a same-named key; setSelect
     * changes only this object, so the ticks live in the entries themselves and last as long as
     * the same objects are kept.
     */
    private boolean select;

    /** 按同名键填充字段 */
    public MineMyNewsCommentEntity(JSONObject json) {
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
