/*
 * Holds one specialty cart or order item, parsed by Gson and passed between screens through Java
 * serialization. Besides the parsed fields it carries two public fields, tNum and tTotal, which
 * setGoodsPrice fills from num and specialPrice for the order-confirmation step. Those two are
 * snapshots, so setGoodsPrice must run after num and specialPrice hold their final values.
 */
package com.zalnetia.weile.entity;

import com.zalnetia.weile.utils.PriceUtil;

import java.io.Serializable;

/**
 * 特产购物车/订单中的一件商品（由 Gson 解析，随商家列表经 Intent 传递）
 */
@SuppressWarnings("serial")
public class GoodEntity_S implements Serializable {
	/** 确认订单时的数量 */
	public int tNum;
	/** 确认订单时的小计 */
	public double tTotal;

	private String uuid; // 商家客服账号
	private String gid; // 商品ID
	private String itemId; // 规格ID
	private String goodsName;
	private String goodsUnit; // 单位
	private String goodType; // 商品类型（规格描述）
	private String icon;
	private String desc; // 商品描述
	private String itemDesc; // 规格描述
	/**
	 * Stock is kept as text from the server, unlike the numeric num and prices.
	 */
	private String itemQuantity; // 库存
	private String providerId; // 供应商ID
	private double price; // 市场价
	private double specialPrice; // 特价
	private int num; // 购买数量
	private boolean buy; // 是否选中购买

	/**
	 * 按特价和数量算出小计，数量同时记入 tNum
	 */
	public void setGoodsPrice() {
		// Copies num at this moment; a later setNum or setSpecialPrice leaves tNum and tTotal
		// unchanged until this is called again.
		tNum = num;
		// The subtotal uses specialPrice, not the market price field, and is whatever
		// PriceUtil.mul returns for those two operands.
		tTotal = PriceUtil.mul(specialPrice, num);
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsUnit() {
		return goodsUnit;
	}

	public void setGoodsUnit(String goodsUnit) {
		this.goodsUnit = goodsUnit;
	}

	public void setGoodType(String goodType) {
		this.goodType = goodType;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getItemDesc() {
		return itemDesc;
	}

	public void setItemDesc(String itemDesc) {
		this.itemDesc = itemDesc;
	}

	public String getItemQuantity() {
		return itemQuantity;
	}

	public void setItemQuantity(String itemQuantity) {
		this.itemQuantity = itemQuantity;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getSpecialPrice() {
		return specialPrice;
	}

	public void setSpecialPrice(double specialPrice) {
		this.specialPrice = specialPrice;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public boolean isBuy() {
		return buy;
	}

	public void setBuy(boolean buy) {
		this.buy = buy;
	}

}
