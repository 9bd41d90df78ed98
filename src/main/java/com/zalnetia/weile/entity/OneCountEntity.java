/*
 * Adds only a sex field to the inherited member data, for the fan list.
 */
package com.zalnetia.weile.entity;

/**
 * 一个直接粉丝。memberSex "0" 为男。
 */
public class OneCountEntity extends MemberInfo {
    private String memberSex;

    public String getMemberSex() {
        return memberSex;
    }

    public void setMemberSex(String memberSex) {
        this.memberSex = memberSex;
    }
}
