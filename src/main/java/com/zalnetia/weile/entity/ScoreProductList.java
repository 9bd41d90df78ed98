/*
 * Wraps one page of IntegralProduct items; list is null until the parser or a caller sets it.
 */
package com.zalnetia.weile.entity;

import java.util.List;

/**
 * 积分商城商品的一页（积分兑换商品或话费充值项），由 fastjson 解析。
 */
public class ScoreProductList {
    private List<IntegralProduct> list;

    public List<IntegralProduct> getList() {
        return list;
    }

    public void setList(List<IntegralProduct> list) {
        this.list = list;
    }
}
