/*
 * Serializable pair of a target id and a name, both kept as text. The two-argument constructor
 * builds a target in code, and the no-arg constructor leaves both values null until the setters
 * are called.
 */
package com.zalnetia.weile.entity.gson;

import java.io.Serializable;

/**
 * 活动位的跳转目标：id 是目标标识（网页活动时为页面地址），name 是目标名称。
 */
public class ActivityLinkTypeEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public ActivityLinkTypeEntity() {
    }

    public ActivityLinkTypeEntity(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
