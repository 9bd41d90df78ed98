/*
 * Holds one option row. The constructor sets all three values at once, so every instance starts
 * fully populated, though setters may change them later. Codes are ints here, while
 * UserBasisInfoEntity stores chosen codes as text.
 */
package com.zalnetia.weile.entity;

/**
 * 资料选项字典（info_code.db 的 user_info 表）中的一项：类型、代码和名称，列序同构造参数。
 */
public class UserBasisEntity {
    private int info_type;
    private int info_code;
    private String info_name;

    public UserBasisEntity(int info_type, int info_code, String info_name) {
        this.info_type = info_type;
        this.info_code = info_code;
        this.info_name = info_name;
    }

    public int getInfo_type() {
        return info_type;
    }

    public void setInfo_type(int info_type) {
        this.info_type = info_type;
    }

    public int getInfo_code() {
        return info_code;
    }

    public void setInfo_code(int info_code) {
        this.info_code = info_code;
    }

    public String getInfo_name() {
        return info_name;
    }

    public void setInfo_name(String info_name) {
        this.info_name = info_name;
    }
}
