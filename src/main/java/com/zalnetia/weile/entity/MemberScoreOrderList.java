/*
 * One page of redemption orders as a single list, null when the response has none.
 */
package com.zalnetia.weile.entity;

import java.util.List;

/**
 * 积分兑换订单列表的一页。
 */
public class MemberScoreOrderList {
    private List<MemberScoreOrder> list;

    public List<MemberScoreOrder> getList() {
        return list;
    }

    public void setList(List<MemberScoreOrder> list) {
        this.list = list;
    }
}
