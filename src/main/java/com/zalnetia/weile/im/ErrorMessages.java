/*
 * Maps IM error codes to Chinese prompt text through a single switch, with no state.
 */
package com.zalnetia.weile.im;

/**
 * IM 错误码对应的提示信息
 */
public class ErrorMessages
{
    /**
     * Codes outside the switch return null, while several listed codes return an empty string.
     * Callers that show the result should test with TextUtils.isEmpty rather than only for null.
     */
    public static String getErrorMessage(int errorCode)
    {
        String message = null;
        // Each case only assigns and breaks. A new code needs its own case, and a repeated case
        // label would not compile.
        switch (errorCode)
        {
            case 10009:
                // 验证信息不能为空
                message = "验证信息不能为空";
                break;
            case 10002:
                message = "";
                break;
            case 10001:
                message = "";
                break;
            case 10003:
                message = "";
                break;
            case 10004:
                message = "";
                break;
            case 10005:
                message = "";
                break;
            case 10006:
                // 用户拒绝添加好友
                message = "用户拒绝添加好友";
                break;
            case 10007:
                message = "";
                break;
            case 10008:
                message = "";
                break;
            case 10010:
                // 好友请求不存在
                message = "好友请求不存在";
                break;
            case 10012:
                // 操作目标在用户黑名单中
                message = "操作目标在用户黑名单中";
                break;
            case 10013:
                // 对方是禁止用户
                message = "对方是禁止用户";
                break;
            case 10014:
                // 要添加的乐友已经是操作用户好友
                message = "要添加的乐友已经是操作用户好友";
                break;
            case 10015:
                // 不能添加自己
                message = "不能添加自己";
                break;
            case 20001:
                message = "";
                break;
            case 20002:
                message = "";
                break;
            case 30003:
                // 讨论组不存在
                message = "讨论组不存在";
                break;
            case 30001:
                // 人数超过上限
                message = "人数超过上限";
                break;
            case 30002:
                message = "";
                break;
            case 30004:
                // 群组操作权限不足
                message = "群组操作权限不足";
                break;


        }

        return message;
    }


}
