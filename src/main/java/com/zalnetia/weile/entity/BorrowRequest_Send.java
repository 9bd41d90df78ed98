/*
 * Outgoing card request built by the sender: the target card number and type, the message text, a
 * borrow or present code, and the sender's BorrowUserInfo.
 */
package com.zalnetia.weile.entity;

public class BorrowRequest_Send {

    public final static int RequestType_Borrow = 1;    //借的请求
    public final static int RequestType_Present = 2;  //送的请求

    private String cardNo;                  //发起人对目标卡请求的卡ID 卡类型为1时拥有卡ID，否则不发
    private int cardType;             //发起人对目标卡请求的卡类型。表明是通过什么借卡来请求借对方的该目标卡
    private String requestText;             //请求的文字信息
    /**
     * Unlike the String requestType in BorrowRequest_Get, this is an int, so it compares directly
     * with RequestType_Borrow and RequestType_Present.
     */
    private int requestType;       //请求类型（1-借，2-送）
    /**
     * Holds a reference to the sender's details; setUserInfo stores the given object itself, so
     * later changes to that object show here.
     */
    private BorrowUserInfo userInfo;     //请求发送者信息

    public String getCardNo() {
        return cardNo;
    }

    public int getCardType() {
        return cardType;
    }

    public String getRequestText() {
        return requestText;
    }

    public int getRequestType() {
        return requestType;
    }

    public BorrowUserInfo getUserInfo() {
        return userInfo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setRequestText(String requestText) {
        this.requestText = requestText;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setUserInfo(BorrowUserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
