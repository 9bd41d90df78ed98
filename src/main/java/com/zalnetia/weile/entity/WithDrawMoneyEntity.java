/*
 * Serializable holder for a withdrawal account and a withdrawal request. There are two ways to
 * fill it. The six-argument constructor fills the request fields: amount, password, account
 * number, account name, bank and branch. The JSONObject constructor fills the account fields read
 * from a response, including drawAccountId, idNumber, province and city. Fields that a constructor
 * does not touch stay null, and type stays 0 until setType is called.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * 提现账户和提现请求：银行卡信息、身份证号、金额、资金密码和提现类型（1、2 两种到账方式）。
 * 从接口读取时的键：drawAccountId、bankAccountNo、bankAccountName、idNumber、bankName、bankBranch、provinceName、cityName。
 */
public class WithDrawMoneyEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String drawAccountId;
    private String accountNo;
    private String accountName;
    private String idNumber;
    private String brandName; // 银行名
    private String branchName; // 支行
    private String provinceName;
    private String cityName;
    private String withDrawAmout;
    private String password;
    private int type;

    public WithDrawMoneyEntity() {
    }

    /**
     * Leaves drawAccountId, idNumber, provinceName, cityName and type unset, so a caller that
     * needs them must use the setters afterwards.
     */
    public WithDrawMoneyEntity(String withDrawAmout, String password, String accountNo, String accountName,
            String brandName, String branchName) {
        this.withDrawAmout = withDrawAmout;
        this.password = password;
        this.accountNo = accountNo;
        this.accountName = accountName;
        this.brandName = brandName;
        this.branchName = branchName;
    }

    /** 从提现账户应答读取，键与提交时相同 */
    public WithDrawMoneyEntity(JSONObject json) {
        // Keys differ from field names here: "bankAccountNo" fills accountNo, "bankAccountName"
        // fills accountName, "bankName" fills brandName and "bankBranch" fills branchName.
        // Renaming a field does not change which key it reads.
        drawAccountId = optText(json, "drawAccountId");
        accountNo = optText(json, "bankAccountNo");
        accountName = optText(json, "bankAccountName");
        idNumber = optText(json, "idNumber");
        brandName = optText(json, "bankName");
        branchName = optText(json, "bankBranch");
        provinceName = optText(json, "provinceName");
        cityName = optText(json, "cityName");
    }

    /**
     * Returns null when the object is null, when the key is absent or when its value is JSON null.
     * The isNull check matters because optString on a JSON null yields the text "null" rather than
     * null. Other values come back as text, so a numeric 123 becomes "123".
     */
    private static String optText(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    public String getDrawAccountId() {
        return drawAccountId;
    }

    public void setDrawAccountId(String drawAccountId) {
        this.drawAccountId = drawAccountId;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getWithDrawAmout() {
        return withDrawAmout;
    }

    public void setWithDrawAmout(String withDrawAmout) {
        this.withDrawAmout = withDrawAmout;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
