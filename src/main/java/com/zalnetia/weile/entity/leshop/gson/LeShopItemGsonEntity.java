/*
 * Describes one shop row: id, name, picture, heat, star rating, distance and map position, plus
 * flags for a marketing game and an ordering menu. The shop's cards and coupons are inherited from
 * CardOrTicketListGsonEntity. Apart from the int game flag every field is text as received, so
 * rating, distance and coordinates must be parsed by whatever code draws or maps the row.
 */
package com.zalnetia.weile.entity.leshop.gson;

/**
 * 乐店列表中的一个乐店，带其卡券列表。
 */
public class LeShopItemGsonEntity extends CardOrTicketListGsonEntity {
    private static final long serialVersionUID = 1L;

    private String merchantId;
    private String name;
    private String smallPicture;
    private String hotDegree;
    private String star; // 星级，数字文本
    private String distance;
    /**
     * These coordinates are text, unlike the double coordinates of ShopSearchEntity, and they have
     * no UNKNOWN_COORDINATE marker.
     */
    private String lat; // 纬度，地图显示用
    private String lng; // 经度
    /**
     * The game flag is an int while the menu flag below is text, so the two must be compared
     * differently.
     */
    private int marketGame; // 1 表示有营销游戏
    private String merchantMenuEnable; // "1" 表示可点菜

    public boolean hasMerchantMenu() {
        // Only the exact text "1" counts; null, "0" and " 1" with a leading space all give false.
        return "1".equals(merchantMenuEnable);
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSmallPicture() {
        return smallPicture;
    }

    public void setSmallPicture(String smallPicture) {
        this.smallPicture = smallPicture;
    }

    public String getHotDegree() {
        return hotDegree;
    }

    public void setHotDegree(String hotDegree) {
        this.hotDegree = hotDegree;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getMarketGame() {
        return marketGame;
    }

    public void setMarketGame(int marketGame) {
        this.marketGame = marketGame;
    }

    public String getMerchantMenuEnable() {
        return merchantMenuEnable;
    }

    public void setMerchantMenuEnable(String merchantMenuEnable) {
        this.merchantMenuEnable = merchantMenuEnable;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
