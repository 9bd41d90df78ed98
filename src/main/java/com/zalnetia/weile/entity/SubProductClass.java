/*
 * Plain holder for a second-level category, with accessors for id and name. parentName is a public
 * field that is read and written directly.
 */
package com.zalnetia.weile.entity;

/**
 * 特产列表的二级分类；parentName 为所属一级分类的名称。
 */
public class SubProductClass {
    private String classId;
    private String name;
    public String parentName;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
