/*
 * Holds one row of the conversation list and updates it as messages come in. The four-argument
 * constructor leaves the message type and unread count at 0; the six-argument one sets them too.
 * updata records an incoming message and adds one to the unread count. updata2 records a message
 * and who sent it without touching the count. Neither changes user_msg_type, and getCount and
 * setCount read and write the same unread field as the new_msg_num accessors.
 */
package com.zalnetia.weile.entity;

/**
 * 消息列表中与一个用户的会话：对方 id（JID）、最后一条消息、时间、类型（0 文字、1 图片、2 语音、3 位置）、
 * 未读数和最后一条是否由我发出。user_name、user_imageURL 是列表显示时查到的名字和头像。
 */
public class UserMsgListEntity {
    private String user_id;
    private String user_msg;
    private long user_msg_date;
    private int user_msg_type;
    private int new_msg_num;
    private boolean send;
    private String user_name;
    private String user_imageURL;

    /** 未读数，同 getNew_msg_num() */
    public int getCount() {
        return new_msg_num;
    }

    /** 设置未读数，同 setNew_msg_num() */
    public void setCount(int count) {
        this.new_msg_num = count;
    }

    public UserMsgListEntity(String userId, String msg, long date, boolean isSend) {
        this.user_id = userId;
        this.user_msg = msg;
        this.user_msg_date = date;
        this.send = isSend;
    }

    public UserMsgListEntity(String userId, String msg, long date, int msgType, int newMsgNum, boolean isSend) {
        this(userId, msg, date, isSend);
        this.user_msg_type = msgType;
        this.new_msg_num = newMsgNum;
    }

    /** 收到一条新消息：更新最后一条消息和时间，未读数加一 */
    public void updata(String msg, long date) {
        this.user_msg = msg;
        this.user_msg_date = date;
        this.new_msg_num++;
    }

    /** 更新最后一条消息、时间和发送方向，未读数不变 */
    public void updata2(String msg, long date, boolean isSend) {
        this.user_msg = msg;
        this.user_msg_date = date;
        this.send = isSend;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_msg() {
        return user_msg;
    }

    public void setUser_msg(String user_msg) {
        this.user_msg = user_msg;
    }

    public long getUser_msg_date() {
        return user_msg_date;
    }

    public void setUser_msg_date(long user_msg_date) {
        this.user_msg_date = user_msg_date;
    }

    public int getUser_msg_type() {
        return user_msg_type;
    }

    public void setUser_msg_type(int user_msg_type) {
        this.user_msg_type = user_msg_type;
    }

    public int getNew_msg_num() {
        return new_msg_num;
    }

    public void setNew_msg_num(int new_msg_num) {
        this.new_msg_num = new_msg_num;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_imageURL() {
        return user_imageURL;
    }

    public void setUser_imageURL(String user_imageURL) {
        this.user_imageURL = user_imageURL;
    }
}
