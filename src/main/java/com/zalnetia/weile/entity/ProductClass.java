/*
 * Holds one top-level specialty category with its subcategories, and keeps a selection flag on the
 * entity itself.
 */
package com.zalnetia.weile.entity;

import java.util.ArrayList;

/**
 * 特产列表的一级分类及其二级分类；select 为列表中的选中状态。
 */
public class ProductClass {
    private String classId;
    private String name;
    /**
     * May be null if never set, and the getter returns the same list.
     */
    private ArrayList<SubProductClass> subClass;
    /**
     * Defaults to false; clearing the other categories' flags is left to the caller.
     */
    private boolean select;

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

    public ArrayList<SubProductClass> getSubClass() {
        return subClass;
    }

    public void setSubClass(ArrayList<SubProductClass> subClass) {
        this.subClass = subClass;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
