/*
 * Read-only holder for one shopping-cart item: every field, including the count and price, is a
 * String except buy, and with no setters Gson fills the private fields by reflection.
 */
package com.zalnetia.weile.entity;

/**
 * 购物车中的一件商品（由 Gson 解析）
 */
public class GoodEntity {
	private String gid; // 商品ID
	private String itemId; // 规格ID
	private String goodsCount; // 数量
	private String icon;
	private String desc; // 商品描述
	private String itemDesc; // 规格描述
	private String price; // 单价
	private boolean buy; // 是否选中购买

	public String getGid() {
		return gid;
	}

	public String getItemId() {
		return itemId;
	}

	public String getGoodsCount() {
		return goodsCount;
	}

	public String getIcon() {
		return icon;
	}

	public String getDesc() {
		return desc;
	}

	public String getItemDesc() {
		return itemDesc;
	}

	public String getPrice() {
		return price;
	}

	public boolean isBuy() {
		return buy;
	}

}
