package com.zalnetia.weile.entity.leshop;

import java.io.Serializable;

/**
 * 乐店列表的查询条件，随 Intent 在页面间传递（"leshop_search"）。
 * 筛选项 hasSendServer、hasCard、hasCoupon、hasSale、hasMarketGame 为 null 时表示不限，getHasXxx() 此时返回 -1，否则返回 1 或 0。
 * lat、lng 为 UNKNOWN_COORDINATE 时表示没有定位。
 */
public class LeShopSearchEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String leshopType = "0"; // 乐店分类 id，"0" 为全部
    private String cityId;
    private String regionId;
    private double lat = UNKNOWN_COORDINATE;
    private double lng = UNKNOWN_COORDINATE;
    private int sortMode;
    private int distanceType; // 距离筛选（米），0 表示不限
    private String search; // 搜索关键字
    private String displayTitle; // 列表页标题
    private String chainMerchantId; // 连锁商家 id，只查该连锁的门店
    private String activityId; // 活动 id，只查参加该活动的乐店
    private int currentPage = 1; // 已显示的页
    private int tempPage = 1; // 正在请求的页
    private int pageSize = DEFAULT_PAGE_SIZE;
    private Boolean hasSendServer; // 送货上门
    private Boolean hasCard; // 有卡券
    private Boolean hasCoupon; // 有优惠券
    private Boolean hasSale; // 有活动
    private Boolean hasMarketGame; // 有营销游戏

    public static final double UNKNOWN_COORDINATE = -1000;
    public static final int DEFAULT_PAGE_SIZE = 20;

    public void setLeshopType(long leshopType) {
        this.leshopType = String.valueOf(leshopType);
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    /** 文本形式的排序方式，不是数字时保持原值 */
    public void setSortMode(String sortMode) {
        try {
            this.sortMode = Integer.parseInt(sortMode.trim());
        } catch (Exception e) {
            // 保持原值
        }
    }

    /** 距离筛选（米），0 表示不限 */
    public int getDistanceFromType() {
        return distanceType;
    }

    public int getHasSendServer() {
        return flag(hasSendServer);
    }

    public int getHasCard() {
        return flag(hasCard);
    }

    public int getHasCoupon() {
        return flag(hasCoupon);
    }

    public int getHasSale() {
        return flag(hasSale);
    }

    public int getHasMarketGame() {
        return flag(hasMarketGame);
    }

    private static int flag(Boolean value) {
        if (value == null) {
            return -1;
        }
        return value.booleanValue() ? 1 : 0;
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

    public Boolean isHasSendServer() {
        return hasSendServer;
    }

    public void setHasSendServer(Boolean hasSendServer) {
        this.hasSendServer = hasSendServer;
    }

    public Boolean isHasCard() {
        return hasCard;
    }

    public void setHasCard(Boolean hasCard) {
        this.hasCard = hasCard;
    }

    public Boolean isHasCoupon() {
        return hasCoupon;
    }

    public void setHasCoupon(Boolean hasCoupon) {
        this.hasCoupon = hasCoupon;
    }

    public Boolean isHasSale() {
        return hasSale;
    }

    public void setHasSale(Boolean hasSale) {
        this.hasSale = hasSale;
    }

    public Boolean isHasMarketGame() {
        return hasMarketGame;
    }

    public void setHasMarketGame(Boolean hasMarketGame) {
        this.hasMarketGame = hasMarketGame;
    }
}
