/*
 * Describes one incoming card request: which card is asked for, who asked, their profile details,
 * the message and whether it is a borrow or a gift. Every field is a String, while the codes it is
 * checked against are int constants. A field such as requestType therefore has to be parsed, or
 * compared as the text "1" or "2", before it can be matched with Borrow and Present. Being
 * Serializable, a request can be handed on whole.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

/**
 * 借卡请求实体（请求数据列表）
 */
public class BorrowRequest_Get implements Serializable {

    /**
     * These int codes are not used by the fields here, which all hold Strings; if a type field is
     * compared with them, the String must be parsed first, for example Integer.parseInt("2") ==
     * Ticket_Daijin.
     */
    public final static int Ticket_Youhui = 1;            //优惠券
    public final static int Ticket_Daijin = 2;            //代金券

    /**
     * Borrow and Present share the values 1 and 2 with Ticket_Youhui and Ticket_Daijin, so which
     * group a value belongs to depends on the field it came from.
     */
    public final static int Borrow = 1;    //借的请求
    public final static int Present = 2;  //送的请求

    /**
     * Card type value for a name card; a String card type equal to "5" matches it.
     */
    public static final int Card_Member = 5;//名片对应值

    private String amout;
    private String requestCardBgImgUrl;     //请求卡卡片背景图片
    private String requestCardMemberId;     //请求卡用户Id
    private String requestCardName;         //请求卡名称
    private String requestCardNo;           //请求卡 卡号
    private String requestCardType;         //请求卡 卡类型


    private String requestLendId;         //请求lendId
    /**
     * Age is text in years; parse it before doing arithmetic, which throws NumberFormatException
     * on an empty or non-numeric value.
     */
    private String requestMemberAge;      //请求发送者年龄  年
    /**
     * Gender arrives as the text "1" or "0", so compare it with equals rather than ==.
     */
    private String requestMemberGender;   //请求发送者性别 1 男 0 女
    private String requestMemberHeadImgUrl;     //请求发送者头像
    private String requestMemberId;             //请求发送者id
    private String requestMemberNickName;       //请求发送者昵称
    private String requestMemberNo;             //请求发送者会员编号

    private String requestMsg;              //请求发送者的留言
    /**
     * Holds "1" for borrow or "2" for present; Integer.parseInt(requestType) == Borrow is one way
     * to test it.
     */
    private String requestType;             //请求（1--借，2--送）
    private String requestVcardType;             //请求者所持名片的卡



    public String getAmout() {
        return amout;
    }

    public String getRequestCardBgImgUrl() {
        return requestCardBgImgUrl;
    }

    public String getRequestCardMemberId() {
        return requestCardMemberId;
    }

    public String getRequestCardName() {
        return requestCardName;
    }

    public String getRequestCardNo() {
        return requestCardNo;
    }

    public String getRequestCardType() {
        return requestCardType;
    }

    public String getRequestLendId() {
        return requestLendId;
    }

    public String getRequestMemberAge() {
        return requestMemberAge;
    }

    public String getRequestMemberGender() {
        return requestMemberGender;
    }

    public String getRequestMemberHeadImgUrl() {
        return requestMemberHeadImgUrl;
    }

    public String getRequestMemberId() {
        return requestMemberId;
    }

    public String getRequestMemberNickName() {
        return requestMemberNickName;
    }

    public String getRequestMemberNo() {
        return requestMemberNo;
    }

    public String getRequestMsg() {
        return requestMsg;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getRequestVcardType() {
        return requestVcardType;
    }

    public void setAmout(String amout) {
        this.amout = amout;
    }

    public void setRequestCardBgImgUrl(String requestCardBgImgUrl) {
        this.requestCardBgImgUrl = requestCardBgImgUrl;
    }

    public void setRequestCardMemberId(String requestCardMemberId) {
        this.requestCardMemberId = requestCardMemberId;
    }

    public void setRequestCardName(String requestCardName) {
        this.requestCardName = requestCardName;
    }

    public void setRequestCardNo(String requestCardNo) {
        this.requestCardNo = requestCardNo;
    }

    public void setRequestCardType(String requestCardType) {
        this.requestCardType = requestCardType;
    }

    public void setRequestLendId(String requestLendId) {
        this.requestLendId = requestLendId;
    }

    public void setRequestMemberAge(String requestMemberAge) {
        this.requestMemberAge = requestMemberAge;
    }

    public void setRequestMemberGender(String requestMemberGender) {
        this.requestMemberGender = requestMemberGender;
    }

    public void setRequestMemberHeadImgUrl(String requestMemberHeadImgUrl) {
        this.requestMemberHeadImgUrl = requestMemberHeadImgUrl;
    }

    public void setRequestMemberId(String requestMemberId) {
        this.requestMemberId = requestMemberId;
    }

    public void setRequestMemberNickName(String requestMemberNickName) {
        this.requestMemberNickName = requestMemberNickName;
    }

    public void setRequestMemberNo(String requestMemberNo) {
        this.requestMemberNo = requestMemberNo;
    }

    public void setRequestMsg(String requestMsg) {
        this.requestMsg = requestMsg;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setRequestVcardType(String requestVcardType) {
        this.requestVcardType = requestVcardType;
    }
}
