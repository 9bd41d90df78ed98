package com.zalnetia.weile.entity;

/**
 * 退货申请。HttpRequestBody.requestReturnGoodApplyFor 目前不读取其中任何字段，所以这里没有字段。
 */
public class ReturnGoodEntity {
}
