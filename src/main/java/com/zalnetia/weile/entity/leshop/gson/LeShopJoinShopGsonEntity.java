/*
 * Serializable value holder for one chain merchant: an id, a name, a letter and a merchant count,
 * all kept as strings behind plain getters and setters with no checks.
 */
package com.zalnetia.weile.entity.leshop.gson;

import java.io.Serializable;

public class LeShopJoinShopGsonEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String chainId;

    private String chainName;

    private String letter;

    /**
     * Kept as text, so a count such as "12" must be parsed by callers before any arithmetic.
     */
    private String merchantCount;

    public String getChainId()
    {
        return this.chainId;
    }

    public String getChainName()
    {
        return this.chainName;
    }

    public String getLetter()
    {
        return this.letter;
    }

    public String getMerchantCount()
    {
        return this.merchantCount;
    }

    public void setChainId(String chainId)
    {
        this.chainId = chainId;
    }

    public void setChainName(String chainName)
    {
        this.chainName = chainName;
    }

    public void setLetter(String letter)
    {
        this.letter = letter;
    }

    public void setMerchantCount(String merchantCount)
    {
        this.merchantCount = merchantCount;
    }
}
