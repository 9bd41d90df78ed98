/*
 * Holds a list of chain-merchant entries and can build a fixed sample list of them. getTestData
 * fills five batches of twenty entries through the entry setters, then stores the list with
 * setChainMerchant. Callers read that same list instance back through getChainMerchant.
 */
package com.zalnetia.weile.entity.leshop.gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LeShopJoinShopCollectionGsonEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until setChainMerchant runs; the getter returns whatever list was last stored.
     */
    private List<LeShopJoinShopGsonEntity> chainMerchant;

    public List<LeShopJoinShopGsonEntity> getChainMerchant()
    {
        return this.chainMerchant;
    }

    /**
     * Builds a new instance whose list holds 100 entries from five loops of i = 0..19 that differ
     * only in the chain-name prefix. Ids are "00000" followed by unpadded i, so i = 3 gives
     * "000003" and i = 12 gives "0000012". Each id therefore appears five times, once per batch.
     * merchantCount is i as text, and letter is left null.
     */
    public static LeShopJoinShopCollectionGsonEntity getTestData()
    {
        LeShopJoinShopCollectionGsonEntity t = new LeShopJoinShopCollectionGsonEntity();
        List<LeShopJoinShopGsonEntity> list = new ArrayList<LeShopJoinShopGsonEntity>();

        for (int i = 0; i < 20; i++)
        {
            LeShopJoinShopGsonEntity entity = new LeShopJoinShopGsonEntity();
            entity.setChainId("00000" + i);
            entity.setChainName("连锁乐商" + i);
            entity.setMerchantCount(i + "");
            list.add(entity);
        }

        for (int i = 0; i < 20; i++)
        {
            LeShopJoinShopGsonEntity entity = new LeShopJoinShopGsonEntity();
            entity.setChainId("00000" + i);
            entity.setChainName("嘻哈乐商" + i);
            entity.setMerchantCount(i + "");
            list.add(entity);
        }

        for (int i = 0; i < 20; i++)
        {
            LeShopJoinShopGsonEntity entity = new LeShopJoinShopGsonEntity();
            entity.setChainId("00000" + i);
            entity.setChainName("搞笑乐商" + i);
            entity.setMerchantCount(i + "");
            list.add(entity);
        }

        for (int i = 0; i < 20; i++)
        {
            LeShopJoinShopGsonEntity entity = new LeShopJoinShopGsonEntity();
            entity.setChainId("00000" + i);
            entity.setChainName("垃圾乐商" + i);
            entity.setMerchantCount(i + "");
            list.add(entity);
        }

        for (int i = 0; i < 20; i++)
        {
            LeShopJoinShopGsonEntity entity = new LeShopJoinShopGsonEntity();
            entity.setChainId("00000" + i);
            entity.setChainName("恶心乐商" + i);
            entity.setMerchantCount(i + "");
            list.add(entity);
        }

        t.setChainMerchant(list);
        return t;
    }

    public void setChainMerchant(List<LeShopJoinShopGsonEntity> chainMerchant)
    {
        this.chainMerchant = chainMerchant;
    }
}
