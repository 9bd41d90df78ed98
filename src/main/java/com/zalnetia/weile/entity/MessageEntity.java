/*
 * One message-box message as a mutable bean of text fields plus an int type. How source and
 * content are read depends on type: source points at the card, coupon or order concerned, and for
 * some types content must be parsed as JSON. The class itself does no parsing.
 */
package com.zalnetia.weile.entity;

/**
 * 消息盒子里的一条消息。type 为消息类型，source 是消息所指对象（卡、券、订单等）的 id，
 * content 对部分类型是 JSON 文本。
 */
public class MessageEntity {
    /**
     * id and msgId are two separate values; setting one does not fill the other.
     */
    private String id;
    private String msgId;
    /**
     * An int, so a message missing its type reads as 0.
     */
    private int type;
    private String source;
    private String title;
    /**
     * Kept as raw text even when it holds JSON; any parsing is up to the reader.
     */
    private String content;
    private String createTime;
    private String createUserName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }
}
