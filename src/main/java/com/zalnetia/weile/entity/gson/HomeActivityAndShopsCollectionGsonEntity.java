/*
 * Root object of the home screen reply. It groups three activity slots, an ad list, a category
 * list, a chain block, one recommended shop and a recommendation list. There is no logic here:
 * each part is read separately by its getter, and any part can be null independently, so the
 * screen code must check each one before use.
 */
package com.zalnetia.weile.entity.gson;

import com.zalnetia.weile.entity.leshop.gson.LeShopHomeAdGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopItemGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopTypeGsonEntity;
import java.util.List;

/**
 * 首页整体数据：活动位、广告条、分类、连锁商家、推荐乐店与推荐列表。各部分缺省时为 null。
 */
public class HomeActivityAndShopsCollectionGsonEntity {
    /**
     * The left, top and bottom slots share one type and are independent; any of them may be null
     * while the others are present.
     */
    private HomeActivityGsonEntity leftPositionEntity;
    private HomeActivityGsonEntity topPositionEntity;
    private HomeActivityGsonEntity bottomPositionEntity;
    /**
     * Ad and category entries reuse the shop-module types, so a change to those classes also
     * changes how this reply is read.
     */
    private List<LeShopHomeAdGsonEntity> indexAd;
    private List<LeShopTypeGsonEntity> merchantClass;
    /**
     * A single object rather than a list, because it carries the total chain count alongside the
     * entries shown.
     */
    private HomeChainMerchantGsonEntity chainMerchants;
    /**
     * One shop item, not a list. It is separate from merchantList below and is not part of it.
     */
    private LeShopItemGsonEntity recommendMerchant;
    /**
     * Recommendation rows. Each row pairs a shop with its main card; see HomeLeShopGsonEntity.
     */
    private List<HomeLeShopGsonEntity> merchantList;

    public HomeActivityGsonEntity getLeftPositionEntity() {
        return leftPositionEntity;
    }

    public void setLeftPositionEntity(HomeActivityGsonEntity leftPositionEntity) {
        this.leftPositionEntity = leftPositionEntity;
    }

    public HomeActivityGsonEntity getTopPositionEntity() {
        return topPositionEntity;
    }

    public void setTopPositionEntity(HomeActivityGsonEntity topPositionEntity) {
        this.topPositionEntity = topPositionEntity;
    }

    public HomeActivityGsonEntity getBottomPositionEntity() {
        return bottomPositionEntity;
    }

    public void setBottomPositionEntity(HomeActivityGsonEntity bottomPositionEntity) {
        this.bottomPositionEntity = bottomPositionEntity;
    }

    public List<LeShopHomeAdGsonEntity> getIndexAd() {
        return indexAd;
    }

    public void setIndexAd(List<LeShopHomeAdGsonEntity> indexAd) {
        this.indexAd = indexAd;
    }

    public List<LeShopTypeGsonEntity> getMerchantClass() {
        return merchantClass;
    }

    public void setMerchantClass(List<LeShopTypeGsonEntity> merchantClass) {
        this.merchantClass = merchantClass;
    }

    public HomeChainMerchantGsonEntity getChainMerchants() {
        return chainMerchants;
    }

    public void setChainMerchants(HomeChainMerchantGsonEntity chainMerchants) {
        this.chainMerchants = chainMerchants;
    }

    public LeShopItemGsonEntity getRecommendMerchant() {
        return recommendMerchant;
    }

    public void setRecommendMerchant(LeShopItemGsonEntity recommendMerchant) {
        this.recommendMerchant = recommendMerchant;
    }

    public List<HomeLeShopGsonEntity> getMerchantList() {
        return merchantList;
    }

    public void setMerchantList(List<HomeLeShopGsonEntity> merchantList) {
        this.merchantList = merchantList;
    }
}
