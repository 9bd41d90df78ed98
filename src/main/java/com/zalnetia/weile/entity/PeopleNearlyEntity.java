/*
 * Holds the short form of a nearby person: name, sex and two icon URLs.
 */
package com.zalnetia.weile.entity;

/**
 * 附近的人（简略）。sex 0 为男，1 为女。
 */
public class PeopleNearlyEntity {
    private String userName;
    /**
     * An int here, so compare it with ==, whereas NearbyPeopleEntity keeps sex as text; when unset
     * it defaults to 0, which reads as male.
     */
    private int sex;
    private String iconUrl;
    private String middleIconUrl;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getMiddleIconUrl() {
        return middleIconUrl;
    }

    public void setMiddleIconUrl(String middleIconUrl) {
        this.middleIconUrl = middleIconUrl;
    }
}
