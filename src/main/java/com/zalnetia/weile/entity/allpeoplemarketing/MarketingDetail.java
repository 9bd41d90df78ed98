/*
 * Serializable detail record for one marketing activity. Every field is a String, so default Java
 * serialization covers the whole object, and numbers and flags stay as text until a caller parses
 * them. It is built either empty, through the no-arg constructor and setters, or from a JSONObject
 * handed to JSONReadUtils.jsonToObject. The record carries the activity's own stats plus four
 * named tiers, each with a money value.
 */
package com.zalnetia.weile.entity.allpeoplemarketing;

import com.zalnetia.weile.utils.JSONReadUtils;
import java.io.Serializable;
import org.json.JSONObject;

/**
 * 全民营销活动详情，从接口返回的 JSON 按同名字段填充，随 Intent 传给券详情页分享。
 * 金额字段的单位是 1/1000 元。
 */
public class MarketingDetail implements Serializable {
    /**
     * A fixed serialVersionUID keeps already-serialized instances readable after compatible
     * changes to this class.
     */
    private static final long serialVersionUID = 1L;

    private String merchantName;
    private String image;
    private String url; // 分享页地址
    private String couponId;
    private String couponName;
    /**
     * isIn and openState are text flags, so compare them with "1".equals(...). null means the
     * value was absent.
     */
    private String isIn; // "1" 表示已参加
    private String openState; // "1" 表示已开启分享
    private String shareTime;
    private String attendNum; // 参加人数
    private String promoteNum; // 推广人数
    private String totalDealNum; // 累计消费人数
    /**
     * Money values are text in thousandths of a yuan. For example, "12500" is 12.50 yuan, so
     * divide by 1000 before building a WeilePrice, which takes yuan.
     */
    private String totalMoney; // 累计佣金
    private String payMoney; // 已发放佣金
    /**
     * There are four tiers, each with a Name and a Money field.
     */
    private String lv1Name;
    private String lv2Name;
    private String lv3Name;
    private String lv4Name;
    private String lv1Money;
    private String lv2Money;
    private String lv3Money;
    private String lv4Money;
    /**
     * There are only three UpNum fields, one fewer than the four Name/Money tiers.
     */
    private String lv1UpNum;
    private String lv2UpNum;
    private String lv3UpNum;

    /**
     * Leaves every field null. Callers must set what they later read.
     */
    public MarketingDetail() {
    }

    /**
     * Whatever jsonToObject fills, it fills into this instance. Fields it does not set stay null.
     */
    public MarketingDetail(JSONObject json) {
        JSONReadUtils.jsonToObject(json, this);
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getIsIn() {
        return isIn;
    }

    public void setIsIn(String isIn) {
        this.isIn = isIn;
    }

    public String getOpenState() {
        return openState;
    }

    public void setOpenState(String openState) {
        this.openState = openState;
    }

    public String getShareTime() {
        return shareTime;
    }

    public void setShareTime(String shareTime) {
        this.shareTime = shareTime;
    }

    public String getAttendNum() {
        return attendNum;
    }

    public void setAttendNum(String attendNum) {
        this.attendNum = attendNum;
    }

    public String getPromoteNum() {
        return promoteNum;
    }

    public void setPromoteNum(String promoteNum) {
        this.promoteNum = promoteNum;
    }

    public String getTotalDealNum() {
        return totalDealNum;
    }

    public void setTotalDealNum(String totalDealNum) {
        this.totalDealNum = totalDealNum;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getLv1Name() {
        return lv1Name;
    }

    public void setLv1Name(String lv1Name) {
        this.lv1Name = lv1Name;
    }

    public String getLv2Name() {
        return lv2Name;
    }

    public void setLv2Name(String lv2Name) {
        this.lv2Name = lv2Name;
    }

    public String getLv3Name() {
        return lv3Name;
    }

    public void setLv3Name(String lv3Name) {
        this.lv3Name = lv3Name;
    }

    public String getLv4Name() {
        return lv4Name;
    }

    public void setLv4Name(String lv4Name) {
        this.lv4Name = lv4Name;
    }

    public String getLv1Money() {
        return lv1Money;
    }

    public void setLv1Money(String lv1Money) {
        this.lv1Money = lv1Money;
    }

    public String getLv2Money() {
        return lv2Money;
    }

    public void setLv2Money(String lv2Money) {
        this.lv2Money = lv2Money;
    }

    public String getLv3Money() {
        return lv3Money;
    }

    public void setLv3Money(String lv3Money) {
        this.lv3Money = lv3Money;
    }

    public String getLv4Money() {
        return lv4Money;
    }

    public void setLv4Money(String lv4Money) {
        this.lv4Money = lv4Money;
    }

    public String getLv1UpNum() {
        return lv1UpNum;
    }

    public void setLv1UpNum(String lv1UpNum) {
        this.lv1UpNum = lv1UpNum;
    }

    public String getLv2UpNum() {
        return lv2UpNum;
    }

    public void setLv2UpNum(String lv2UpNum) {
        this.lv2UpNum = lv2UpNum;
    }

    public String getLv3UpNum() {
        return lv3UpNum;
    }

    public void setLv3UpNum(String lv3UpNum) {
        this.lv3UpNum = lv3UpNum;
    }
}
