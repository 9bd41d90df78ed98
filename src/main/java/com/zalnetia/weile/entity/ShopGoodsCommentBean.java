/*
 * Builds one comment from a JSON object in two steps: JSONReadUtils fills the plain fields, then
 * the constructor parses tagList by hand into ProductSysTagEntity items. After construction
 * tagList is a list, empty when the key is missing or holds no objects.
 */
package com.zalnetia.weile.entity;

import com.zalnetia.weile.utils.JSONReadUtils;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品的一条评价。star 为 1~3（差、中、好）；tagList 为购买的规格。
 */
public class ShopGoodsCommentBean {
    private String user;
    private String lv; // 用户等级
    private String date;
    private String content;
    private int star;
    private List<ProductSysTagEntity> tagList;

    /** 按同名键填充字段，tagList 为 {tagName, tagValue} 对象的数组 */
    public ShopGoodsCommentBean(JSONObject json) {
        JSONReadUtils.jsonToObject(json, this);
        // Assigned after jsonToObject, so whatever that helper may have put in tagList is replaced
        // by the list built below.
        tagList = new ArrayList<ProductSysTagEntity>();
        JSONArray tags = json.optJSONArray("tagList");
        if (tags != null) {
            for (int i = 0; i < tags.length(); i++) {
                // Entries that are not JSON objects come back null and are skipped, so
                // [{"tagName":"color","tagValue":"red"}, 5] adds only one tag.
                JSONObject tag = tags.optJSONObject(i);
                if (tag != null) {
                    ProductSysTagEntity entity = new ProductSysTagEntity();
                    // optString gives "" for a missing key, so a tag may hold empty text but not
                    // null.
                    entity.setTagName(tag.optString("tagName"));
                    entity.setTagValue(tag.optString("tagValue"));
                    tagList.add(entity);
                }
            }
        }
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getLv() {
        return lv;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public List<ProductSysTagEntity> getTagList() {
        return tagList;
    }

    public void setTagList(List<ProductSysTagEntity> tagList) {
        this.tagList = tagList;
    }
}
