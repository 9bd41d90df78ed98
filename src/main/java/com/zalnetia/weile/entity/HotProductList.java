/*
 * Gson-filled hot-search response; goodsList is null when the response lacks it, and each
 * GoogsList entry carries only a name.
 */
package com.zalnetia.weile.entity;

import java.util.List;

/**
 * 特产热门搜索列表（由 Gson 解析）
 */
public class HotProductList {
	private List<GoogsList> goodsList; // 热门商品

	/** 一件热门商品 */
	public static class GoogsList {
		private String name;

		public String getName() {
			return name;
		}
	}

	public List<GoogsList> getGoodsList() {
		return goodsList;
	}

}
