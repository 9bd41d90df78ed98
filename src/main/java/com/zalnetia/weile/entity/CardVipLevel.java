/*
 * Member-level data for one card. Gson fills the current level and the usage totals, while the
 * level list is attached afterwards through setVipLevelLists, so getVipLevelLists may return null
 * before that call.
 */
package com.zalnetia.weile.entity;

import java.util.List;

/**
 * 会员卡的会员等级信息（由 Gson 解析）
 */
public class CardVipLevel {
	private String level; // 当前等级
	private String useAmount; // 累计消费金额
	private String useTimes; // 累计消费次数
	private List<VipLevelList> vipLevelLists; // 各等级（由 levels 数组另行解析）

	public String getLevel() {
		return level;
	}

	public String getUseAmount() {
		return useAmount;
	}

	public String getUseTimes() {
		return useTimes;
	}

	public List<VipLevelList> getVipLevelLists() {
		return vipLevelLists;
	}

	public void setVipLevelLists(List<VipLevelList> vipLevelLists) {
		this.vipLevelLists = vipLevelLists;
	}

}
