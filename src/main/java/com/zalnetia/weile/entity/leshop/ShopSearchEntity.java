/*
 * Holds the query state that every shop list screen shares: category, city and region, location,
 * sort, distance filter, keyword, a chain or activity restriction, and paging. Subclasses add
 * their own conditions. Because it is Serializable, the whole query can be carried to another
 * screen in an Intent. Paging keeps two separate counters, one for the page being requested and
 * one for the page already shown, so the request in flight and the displayed state can be told
 * apart.
 */
package com.zalnetia.weile.entity.leshop;

import java.io.Serializable;

/**
 * 乐店列表查询条件的公共部分（DeliveryShopSearchEntity、LeShopSearchEntity），随 Intent 传递。
 * lat、lng 为 UNKNOWN_COORDINATE 时表示没有定位。
 */
public abstract class ShopSearchEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The category is kept as text, but the only setter takes a long and converts it with
     * String.valueOf, so 5 is stored as "5"; calling setLeshopType(0) restores the default "0".
     */
    private String leshopType = "0"; // 分类 id（乐店或商品分类），"0" 为全部
    private String cityId;
    private String regionId;
    /**
     * Both coordinates start at UNKNOWN_COORDINATE, -1000. No real position can have that value,
     * since latitude stays within ±90 and longitude within ±180, so checking for it separates "no
     * fix" from a real point such as 0,0.
     */
    private double lat = UNKNOWN_COORDINATE;
    private double lng = UNKNOWN_COORDINATE;
    private int sortMode;
    private int distanceType; // 距离筛选（米），0 表示不限
    private String search; // 搜索关键字
    private String displayTitle; // 列表页标题
    private String chainMerchantId; // 连锁商家 id，只查该连锁的门店
    private String activityId; // 活动 id，只查参加该活动的乐店
    /**
     * Both page counters start at 1, so pages are numbered from 1.
     */
    private int currentPage = 1; // 已显示的页
    private int tempPage = 1; // 正在请求的页
    private int pageSize = DEFAULT_PAGE_SIZE;

    public static final double UNKNOWN_COORDINATE = -1000;
    public static final int DEFAULT_PAGE_SIZE = 20;

    public void setLeshopType(long leshopType) {
        this.leshopType = String.valueOf(leshopType);
    }

    /** 距离筛选（米），0 表示不限 */
    public int getDistanceFromType() {
        // Returns the same field as getDistanceType, so the two getters always agree.
        return distanceType;
    }

    public String getLeshopType() {
        return leshopType;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getSortMode() {
        return sortMode;
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    public int getDistanceType() {
        return distanceType;
    }

    public void setDistanceType(int distanceType) {
        this.distanceType = distanceType;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public String getChainMerchantId() {
        return chainMerchantId;
    }

    public void setChainMerchantId(String chainMerchantId) {
        this.chainMerchantId = chainMerchantId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTempPage() {
        return tempPage;
    }

    public void setTempPage(int tempPage) {
        this.tempPage = tempPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
