/*
 * Groups the parts of one shop-type page payload: a list of index ads, one recommended-merchant
 * item, the list of merchant classes and a chain-merchant block. Each part is stored and returned
 * by reference through its getter and setter, with no checks. Every getter yields null until its
 * setter has run.
 */
package com.zalnetia.weile.entity.leshop.gson;

import com.zalnetia.weile.entity.gson.HomeChainMerchantGsonEntity;

import java.util.List;

public class LeShopTypeCollectionGsonEntity
{
    private List<LeShopHomeAdGsonEntity> indexAd;

    private LeShopItemGsonEntity recommendMerchant;

    /**
     * Top-level classes; each may carry its own nested subClass list, as LeShopTypeGsonEntity
     * shows.
     */
    private List<LeShopTypeGsonEntity> merchantClass;

    private HomeChainMerchantGsonEntity homeChainMerchantGsonEntity;

    public HomeChainMerchantGsonEntity getHomeChainMerchantGsonEntity()
    {
        return homeChainMerchantGsonEntity;
    }

    public List<LeShopHomeAdGsonEntity> getIndexAd()
    {
        return this.indexAd;
    }

    public List<LeShopTypeGsonEntity> getMerchantClass()
    {
        return this.merchantClass;
    }

    public LeShopItemGsonEntity getRecommendMerchant()
    {
        return this.recommendMerchant;
    }

    public void setHomeChainMerchantGsonEntity(HomeChainMerchantGsonEntity homeChainMerchantGsonEntity)
    {
        this.homeChainMerchantGsonEntity = homeChainMerchantGsonEntity;
    }

    public void setIndexAd(List<LeShopHomeAdGsonEntity> indexAd)
    {
        this.indexAd = indexAd;
    }

    public void setMerchantClass(List<LeShopTypeGsonEntity> merchantClass)
    {
        this.merchantClass = merchantClass;
    }

    public void setRecommendMerchant(LeShopItemGsonEntity recommendMerchant)
    {
        this.recommendMerchant = recommendMerchant;
    }
}
