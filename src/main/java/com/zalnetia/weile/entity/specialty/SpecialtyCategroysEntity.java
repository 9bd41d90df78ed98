/*
 * Holds a two-level category tree in public fields. The tree and both node types are Serializable,
 * so the whole tree fits in an Intent extra.
 */
package com.zalnetia.weile.entity.specialty;

import java.io.Serializable;
import java.util.List;

/**
 * 特产分类树（大类 -> 小类），由 Gson/fastjson 按公开字段解析，随 Intent 传给特产列表页。
 * isSelect、clazzId 是界面状态：isSelect 标记选中的分类，clazzId 标记列表里高亮的大类。
 */
public class SpecialtyCategroysEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<ProductClassValues> productClass;

    public static class ProductClassValues implements Serializable {
        private static final long serialVersionUID = 1L;

        public String classId;
        public String name;
        public List<SubClass> subClass;
        public boolean isSelect;
        /**
         * A boolean flag kept apart from isSelect, so a major category can be highlighted without
         * being the selected one.
         */
        public boolean clazzId; // 高亮显示的大类
    }

    public static class SubClass implements Serializable {
        private static final long serialVersionUID = 1L;

        public String classId;
        public String name;
        public String parentName;
        public boolean isSelect;
    }
}
