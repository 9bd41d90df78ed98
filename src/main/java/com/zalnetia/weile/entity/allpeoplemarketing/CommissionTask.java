/*
 * Container for two independent lists, cities and tasks. Neither list is linked to the other here,
 * and each one stays null until it is set.
 */
package com.zalnetia.weile.entity.allpeoplemarketing;

import java.util.List;

/**
 * 全民营销任务列表：城市分组和营销任务。
 */
public class CommissionTask {
    private List<MarketingCity> marketingCities;
    private List<MarketingTask> marketingTasks;

    public List<MarketingCity> getMarketingCities() {
        return marketingCities;
    }

    public void setMarketingCities(List<MarketingCity> marketingCities) {
        this.marketingCities = marketingCities;
    }

    public List<MarketingTask> getMarketingTasks() {
        return marketingTasks;
    }

    public void setMarketingTasks(List<MarketingTask> marketingTasks) {
        this.marketingTasks = marketingTasks;
    }
}
