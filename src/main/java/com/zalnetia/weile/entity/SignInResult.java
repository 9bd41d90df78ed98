/*
 * Collects the server's answer to a sign-in, a make-up sign-in or a month query, plus one
 * client-side field. The day flags come packed into sign and signFill as decimal text, so readers
 * must parse them to an integer before testing bits. Every field except view is plain accessor
 * data.
 */
package com.zalnetia.weile.entity;

import android.view.View;
import java.util.List;

/**
 * 签到、补签或查询某月签到记录的结果。
 * sign、signFill 为十进制整数文本，第 n-1 位为 1 表示 n 号已签到/已补签；otherMonth 为往月的签到记录。
 * view 不来自服务器：签到时被点的日期格子，签到成功后据此刷新界面。
 */
public class SignInResult {
    private boolean success;
    private String msg;
    private int signDay; // 连续签到天数
    private int signNum; // 剩余补签次数
    private String signFillAccount; // 补签花费说明
    /**
     * Example: "5" is binary 101, so days 1 and 3 are signed and day 2 is not.
     */
    private String sign;
    /**
     * Same bit layout as sign, for the days filled in by make-up sign-in.
     */
    private String signFill;
    private int addExp;
    private int addScore;
    private int totalScore;
    /**
     * Left null unless the response or a caller sets it.
     */
    private List<OtherMonth> otherMonth;

    /**
     * transient keeps the View out of Java serialization and out of Gson, which skips transient
     * fields by default, so only client code ever sets it.
     */
    private transient View view;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getSignDay() {
        return signDay;
    }

    public void setSignDay(int signDay) {
        this.signDay = signDay;
    }

    public int getSignNum() {
        return signNum;
    }

    public void setSignNum(int signNum) {
        this.signNum = signNum;
    }

    public String getSignFillAccount() {
        return signFillAccount;
    }

    public void setSignFillAccount(String signFillAccount) {
        this.signFillAccount = signFillAccount;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSignFill() {
        return signFill;
    }

    public void setSignFill(String signFill) {
        this.signFill = signFill;
    }

    public int getAddExp() {
        return addExp;
    }

    public void setAddExp(int addExp) {
        this.addExp = addExp;
    }

    public int getAddScore() {
        return addScore;
    }

    public void setAddScore(int addScore) {
        this.addScore = addScore;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public List<OtherMonth> getOtherMonth() {
        return otherMonth;
    }

    public void setOtherMonth(List<OtherMonth> otherMonth) {
        this.otherMonth = otherMonth;
    }
}
