/*
 * Pairs each request outcome constant with a string name and an int code, and lets callers look up
 * a code by that name.
 */
package com.zalnetia.weile.utils;

public enum RequestCode {
    /**
     * 查询返回码格式说明
     * 返回码字符串|代码含义
     */

    SystemError("SystemError", -1),// 系统错误
    RequestSuccess("RequestSuccess", 0), // 请求成功
    AddressCode("AddressCode", 2000),// 卡号错误，无此卡号

    Code0("AddressRequestSuccess", 10),// 地址请求成功
    Code1("AddressRequestError", 11),// 地址请求失败(按区代码)


    Code2("SpecialtyBuyActivity", 0),// 天天特价活动
    Code3("AddressRequestError", 1),// 部分商品两个系统审核未通过
    Code4("AddressRequestError", 2),// 除业务名称异常外其它错误
    Code5("NetworkAnomaly", 4),// 网点异常－－－待定


    /**
     *订单取消退单列表
     * */
    Code6("CancelRefundOrderSuccess", 10001), //请求成功

    /**
     *有乐卡帮请帮我退列表
     * */
    Code7("RequestWeiLeHelpSuccess", 10002);


    private String name;
    /**
     * Numeric code returned by getDesc and by the static lookup.
     */
    private int desc;


    private RequestCode(String name, int desc) {
        this.name = name;
        this.desc = desc;
    }

    /**
     * Scans constants in declaration order and returns the first match, so "AddressRequestError",
     * which Code1, Code3 and Code4 share, yields 11; an unmatched or null name yields 0, the same
     * value RequestSuccess carries.
     */
    public static int getName(String type) {
        int state = 0;
        for (RequestCode obj : RequestCode.values()) {
            String s = obj.getName();
            if (s.equals(type)) {
                state = obj.getDesc();
                break;
            }
        }
        return state;
    }

    public int getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }
}
