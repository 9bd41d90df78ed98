/*
 * One withdrawal bank card, serializable with a fixed version. It can be built empty and filled
 * through setters, or read from one item of the withdrawal-account list by the JSONObject
 * constructor. Only isdefault is numeric; every other field is text, including the ones whose
 * names end in Id.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * 我的提现银行卡。bankId、bankCardProvinceId、bankCardCityId 存放的是银行名和省、市名。
 * 从接口读取时的键：drawAccountId、bankName、bankAccountNo、bankAccountName、bankBranch、provinceName、cityName、isdefault。
 */
public class MineBankCardEntity implements Serializable {
    /**
     * A fixed version keeps serialized cards readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String bankId; // 银行名
    private String bankCardNum;
    private String bankCardName; // 开户人
    private String bankCardSubbranch; // 支行
    private String bankCardProvinceId;
    private String bankCardCityId;
    private int isdefault; // 1 为默认卡

    /**
     * Leaves every text field null and isdefault 0 until the setters fill them.
     */
    public MineBankCardEntity() {
    }

    /** 从提现账户列表的一项读取，键与提交时相同 */
    public MineBankCardEntity(JSONObject json) {
        // Each field comes from a key with a different name, so renaming a field here does not
        // change the key read, and the reverse.
        id = Store.optText(json, "drawAccountId");
        bankId = Store.optText(json, "bankName");
        bankCardNum = Store.optText(json, "bankAccountNo");
        bankCardName = Store.optText(json, "bankAccountName");
        bankCardSubbranch = Store.optText(json, "bankBranch");
        bankCardProvinceId = Store.optText(json, "provinceName");
        bankCardCityId = Store.optText(json, "cityName");
        // optInt gives 0 for a missing or non-numeric value, which counts as not the default card.
        isdefault = json.optInt("isdefault");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getBankCardNum() {
        return bankCardNum;
    }

    public void setBankCardNum(String bankCardNum) {
        this.bankCardNum = bankCardNum;
    }

    public String getBankCardName() {
        return bankCardName;
    }

    public void setBankCardName(String bankCardName) {
        this.bankCardName = bankCardName;
    }

    public String getBankCardSubbranch() {
        return bankCardSubbranch;
    }

    public void setBankCardSubbranch(String bankCardSubbranch) {
        this.bankCardSubbranch = bankCardSubbranch;
    }

    public String getBankCardProvinceId() {
        return bankCardProvinceId;
    }

    public void setBankCardProvinceId(String bankCardProvinceId) {
        this.bankCardProvinceId = bankCardProvinceId;
    }

    public String getBankCardCityId() {
        return bankCardCityId;
    }

    public void setBankCardCityId(String bankCardCityId) {
        this.bankCardCityId = bankCardCityId;
    }

    public int getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(int isdefault) {
        this.isdefault = isdefault;
    }
}
