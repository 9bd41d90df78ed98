/*
 * Value object for one city entry. The integer fields default to 0 when absent, so a city with no
 * count and a city with zero activities look the same. totalNum is carried on each city entry
 * rather than on the enclosing list.
 */
package com.zalnetia.weile.entity.allpeoplemarketing;

/**
 * 有营销活动的城市，由 Gson 解析；totalNum 是所有城市的活动总数。
 */
public class MarketingCity {
    private int homeCity; // 城市 id
    private String cityName;
    private int marketingNum; // 该城市的活动数
    private int totalNum;

    public int getHomeCity() {
        return homeCity;
    }

    public void setHomeCity(int homeCity) {
        this.homeCity = homeCity;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getMarketingNum() {
        return marketingNum;
    }

    public void setMarketingNum(int marketingNum) {
        this.marketingNum = marketingNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }
}
