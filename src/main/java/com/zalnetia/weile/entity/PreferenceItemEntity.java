/*
 * Holds one ad-preference tag read from a JSONObject, plus the user's choice, which setSelected
 * changes afterwards.
 */
package com.zalnetia.weile.entity;

import com.zalnetia.weile.utils.JSONReadUtils;
import org.json.JSONObject;

/**
 * 一个广告偏好标签；selected 表示用户已选。
 */
public class PreferenceItemEntity {
    private String tagId;
    private String tagName;
    /**
     * Text read as given; the class gives it no meaning.
     */
    private String tagClass;
    /**
     * False after construction unless the JSON has a same-named key; the flag lives only in this
     * object.
     */
    private boolean selected;

    /** 按同名键填充字段 */
    public PreferenceItemEntity(JSONObject json) {
        JSONReadUtils.jsonToObject(json, this);
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagClass() {
        return tagClass;
    }

    public void setTagClass(String tagClass) {
        this.tagClass = tagClass;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
