/*
 * Carries the outcome of answering questions for an ad: a pass or fail code, the shopping amount
 * and experience granted, the per-question result items and the ad id.
 */
package com.zalnetia.weile.entity;

import java.util.List;

public class AnswerResult {
    private int checkResult;    //答题结果，0--失败，1--成功
    private int amount;         //奖励的购物金额
    private int exp;             //奖励的经验值（用于显示等级）
    private List<AnswerResultItem> answerList;      //结果列表（包括正确答案、选择答案、解析）
    private String adId;                            //答题的广告ID

    /**
     * Leaves every int at 0, which reads as a failed check with no reward, and both references
     * null.
     */
    public AnswerResult() {
    }

    /**
     * adId is not set here and stays null until setAdId is called.
     */
    public AnswerResult(int checkResult, int amount, int exp, List<AnswerResultItem> answerList) {
        this.checkResult = checkResult;
        this.amount = amount;
        this.exp = exp;
        this.answerList = answerList;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public List<AnswerResultItem> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<AnswerResultItem> answerList) {
        this.answerList = answerList;
    }

    public int getCheckResult() {
        return checkResult;
    }

    public void setCheckResult(int checkResult) {
        this.checkResult = checkResult;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }
}
