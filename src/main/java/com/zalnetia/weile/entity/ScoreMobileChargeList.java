/*
 * Wraps one page of top-up records; list is not initialised here, so it is null until set.
 */
package com.zalnetia.weile.entity;

import java.util.List;

/**
 * 积分充话费记录的一页。
 */
public class ScoreMobileChargeList {
    private List<ScoreMobileCharge> list;

    public List<ScoreMobileCharge> getList() {
        return list;
    }

    public void setList(List<ScoreMobileCharge> list) {
        this.list = list;
    }
}
