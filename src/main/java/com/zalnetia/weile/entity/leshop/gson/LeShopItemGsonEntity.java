package com.zalnetia.weile.entity.leshop.gson;

import java.io.Serializable;
import java.util.List;

/**
 * 乐店列表中的一个乐店，带其卡券列表。
 * diaplayCardAndTicketAll 是界面状态：为 true 时展开显示全部卡券，否则最多显示 DISPLAY_DEFAULT_SIZE 张。
 */
public class LeShopItemGsonEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String merchantId;
    private String name;
    private String smallPicture;
    private String hotDegree;
    private String star; // 星级，数字文本
    private String distance;
    private String lat; // 纬度，地图显示用
    private String lng; // 经度
    private int marketGame; // 1 表示有营销游戏
    private String merchantMenuEnable; // "1" 表示可点菜
    private List<CardOrTicketGsonEntity> cardOrCouponsList;
    private boolean diaplayCardAndTicketAll;

    /** 收起时显示的卡券数 */
    public static final int DISPLAY_DEFAULT_SIZE = 2;

    public boolean hasMerchantMenu() {
        return "1".equals(merchantMenuEnable);
    }

    /** 卡券总数，列表为空时为 0 */
    public int getCardOrTicketTotalSize() {
        return cardOrCouponsList == null ? 0 : cardOrCouponsList.size();
    }

    /** 当前要显示的卡券数：展开时为全部，否则最多 DISPLAY_DEFAULT_SIZE 张 */
    public int getCardOrTicketDisplaySize() {
        int total = getCardOrTicketTotalSize();
        return diaplayCardAndTicketAll ? total : Math.min(total, DISPLAY_DEFAULT_SIZE);
    }

    /**
     * 视图池需要的卡券视图数：展开时为全部，否则为总数与 limit 中的较小者，
     * 但不少于当前显示数。
     */
    public int getCardOrTicketTotalSizeSmart(int limit) {
        int total = getCardOrTicketTotalSize();
        if (diaplayCardAndTicketAll) {
            return total;
        }
        return Math.max(getCardOrTicketDisplaySize(), Math.min(total, limit));
    }

    /** 第 index 张卡券，越界时返回 null */
    public CardOrTicketGsonEntity getCardOrTicket(int index) {
        if (cardOrCouponsList == null || index < 0 || index >= cardOrCouponsList.size()) {
            return null;
        }
        return cardOrCouponsList.get(index);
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

    public List<CardOrTicketGsonEntity> getCardOrCouponsList() {
        return cardOrCouponsList;
    }

    public void setCardOrCouponsList(List<CardOrTicketGsonEntity> cardOrCouponsList) {
        this.cardOrCouponsList = cardOrCouponsList;
    }

    public boolean isDiaplayCardAndTicketAll() {
        return diaplayCardAndTicketAll;
    }

    public void setDiaplayCardAndTicketAll(boolean diaplayCardAndTicketAll) {
        this.diaplayCardAndTicketAll = diaplayCardAndTicketAll;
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
