/*
 * Describes one merchant class that can nest: subClass holds child classes and parent points back
 * up, forming a tree. The is... predicates compare classType against the CLASS_TYPE_* codes and
 * classId against TYPE_MORE_ID. Each predicate calls equals on the constant, so a null field
 * yields false. getNameAsTitle uses parent to replace the generic "全部" name with the parent's
 * name.
 */
package com.zalnetia.weile.entity.leshop.gson;

import java.io.Serializable;
import java.util.List;

public class LeShopTypeGsonEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String classId;

    private String name;

    private String selectedImageUrl;

    private String normalImageUrl;

    private String classType;

    private List<LeShopTypeGsonEntity> subClass;

    /**
     * Nothing shown here fills this. getNameAsTitle needs it set through setParent; otherwise it
     * falls back to name.
     */
    private LeShopTypeGsonEntity parent;

    /**
     * Codes compared against classType by isServerHome and isSpecial; CLASS_TYPE_COMMON has no
     * predicate in this class.
     */
    public static final String CLASS_TYPE_COMMON = "1";

    public static final String CLASS_TYPE_SERVER_HOME = "2";

    public static final String CLASS_TYPE_SPECIAL = "3";

    public static final String TYPE_ALL_ID = "0";//全部 
    
    /**
     * Among these sentinel ids, only TYPE_MORE_ID is tested in this class, through isMoreType.
     */
    public static final String TYPE_MORE_ID = "-88888888";
    
    public static final String TYPE_SPECIAL_ID = "-77777777";
    
    public static final String TYPE_JOIN_ID = "-66666666";//我要入驻

    public String getClassId()
    {
        return this.classId;
    }

    public String getClassType()
    {
        return this.classType;
    }

    public String getName()
    {
        return this.name;
    }

    /**
     * For example, a child named "全部" under a parent named "Food" returns "Food". The same child
     * with no parent, or any other name, returns its own name. Only one level is climbed, so a
     * parent also named "全部" yields "全部".
     */
    public String getNameAsTitle()
    {
        if ("全部".equals(name) && parent != null)
        {
            return parent.getName();
        }

        return name;
    }

    public String getNormalImageUrl()
    {
        return this.normalImageUrl;
    }

    public LeShopTypeGsonEntity getParent()
    {
        return parent;
    }

    public String getSelectedImageUrl()
    {
        return this.selectedImageUrl;
    }

    public List<LeShopTypeGsonEntity> getSubClass()
    {
        return this.subClass;
    }

    public boolean isMoreType()
    {
        return TYPE_MORE_ID.equals(this.classId);
    }

    public boolean isServerHome()
    {
        return CLASS_TYPE_SERVER_HOME.equals(this.classType);
    }

    public boolean isSpecial()
    {
        return CLASS_TYPE_SPECIAL.equals(this.classType);
    }

    /**
     * Returns false whatever classType or classId hold; isSpecial is the check that reads
     * classType.
     */
    public boolean isSpecialType()
    {
    	return false;
    }

    public void setClassId(String classId)
    {
        this.classId = classId;
    }

    public void setClassType(String classType)
    {
        this.classType = classType;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setNormalImageUrl(String normalImageUrl)
    {
        this.normalImageUrl = normalImageUrl;
    }

    public void setParent(LeShopTypeGsonEntity parent)
    {
        this.parent = parent;
    }

    public void setSelectedImageUrl(String selectedImageUrl)
    {
        this.selectedImageUrl = selectedImageUrl;
    }

    public void setSubClass(List<LeShopTypeGsonEntity> subClass)
    {
        this.subClass = subClass;
    }
}
