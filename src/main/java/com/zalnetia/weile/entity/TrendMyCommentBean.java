/*
 * Plain data holder for one comment, with a getter and setter per field and no logic. The ids and
 * createTime are primitive longs, so an unset value reads as 0 rather than null. Callers therefore
 * cannot tell a missing id from an id of 0, or a missing time from time 0.
 */
package com.zalnetia.weile.entity;

/**
 * 动态下的一条评论（我发出的或给我的）。createTime 为时间戳。
 */
public class TrendMyCommentBean {
    private long id;
    private long dynamicId;
    private long memberId;
    private String memberName;
    private String avatar;
    private String content;
    private long createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(long dynamicId) {
        this.dynamicId = dynamicId;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
