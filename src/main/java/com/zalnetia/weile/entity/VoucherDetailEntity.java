/*
 * Mutable holder for a voucher's name plus two integer codes, one for scope and one for target.
 * The codes are stored exactly as given and default to 0 when never set, so a code of 0 cannot be
 * told apart from an unset one.
 */
package com.zalnetia.weile.entity;

/**
 * 抵用券的使用说明：名称、使用范围 useScope 和使用对象 useObject 的代码。
 */
public class VoucherDetailEntity {
    private String name;
    private int useScope;
    private int useObject;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUseScope() {
        return useScope;
    }

    public void setUseScope(int useScope) {
        this.useScope = useScope;
    }

    public int getUseObject() {
        return useObject;
    }

    public void setUseObject(int useObject) {
        this.useObject = useObject;
    }
}
