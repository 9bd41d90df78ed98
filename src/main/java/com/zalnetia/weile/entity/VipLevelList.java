/*
 * Plain holder for one membership-card tier. Every field is a String with a matching getter and
 * setter, and nothing is checked or converted. A value that is never set stays null, and the tier
 * level is text, so it must be parsed before tiers can be compared numerically.
 */
package com.zalnetia.weile.entity;

/**
 * 会员卡的一个等级：等级、名称、获得条件和特权说明，由 Gson 解析。
 */
public class VipLevelList {
    private String level;
    private String levelName;
    private String cardWhere;
    private String cardDesc;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getCardWhere() {
        return cardWhere;
    }

    public void setCardWhere(String cardWhere) {
        this.cardWhere = cardWhere;
    }

    public String getCardDesc() {
        return cardDesc;
    }

    public void setCardDesc(String cardDesc) {
        this.cardDesc = cardDesc;
    }
}
