/*
 * Serializable description of one card package: id, name, creation time, price and a recharge
 * amount, all kept as Strings.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

public class CardCombo implements Serializable {
    private String comboId;
    private String comboName;
    private String createTime;
    /**
     * Price and rechargeAmount are text, so parse them, for example with BigDecimal, before adding
     * or comparing amounts; a plain string comparison puts "10" before "9".
     */
    private String price;
    private String rechargeAmount;

    public CardCombo() {
    }

    public String getComboId() {
        return comboId;
    }

    public void setComboId(String comboId) {
        this.comboId = comboId;
    }

    public String getComboName() {
        return comboName;
    }

    public void setComboName(String comboName) {
        this.comboName = comboName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(String rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }
}
