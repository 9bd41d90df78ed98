/*
 * Carries one menu goods item, including its menu type and a cart count, and moves it between
 * Android components through Parcel. writeToParcel writes two ints then twelve strings, and the
 * Parcel constructor reads them back in exactly that order, which is what keeps each value in its
 * own field. Any field added to one of these two methods must be added at the same position in the
 * other.
 */
package com.zalnetia.weile.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LeShopItemEntity implements Parcelable{

	/** 菜单类型 */
	public int menuType;
	/** 购物车需要的属性 */
	public int cart_nums;

	private String categoryName;
	private String categoryId;
	private String name;
	private String price;
	private String sales;
	private String isCollect;
	private String goodsId;
	private String descript;
	private String unit;
	private String amount;
	private String image;
	private String isCard;

	/**
	 * Reading order mirrors writeToParcel; reading a string where an int was written, or swapping
	 * two strings, would silently shift values into the wrong fields.
	 */
	public LeShopItemEntity(Parcel in) {
		menuType = in.readInt();
		cart_nums = in.readInt();
		categoryName = in.readString();
		categoryId = in.readString();
		name = in.readString();
		price = in.readString();
		sales = in.readString();
		isCollect = in.readString();
		goodsId = in.readString();
		descript = in.readString();
		unit = in.readString();
		amount = in.readString();
		image = in.readString();
		isCard = in.readString();
	}

	public LeShopItemEntity() {
		super();
	}

	/**
	 * Sets eleven fields; cart_nums stays 0 and amount and isCard stay null until their setters
	 * are called.
	 */
	public LeShopItemEntity(String categoryName, String categoryId, String name, String price, String sales, String isCollect, String goodsId, String descript, String unit, int menuType, String image) {
		this.categoryName = categoryName;
		this.categoryId = categoryId;
		this.name = name;
		this.price = price;
		this.sales = sales;
		this.isCollect = isCollect;
		this.goodsId = goodsId;
		this.descript = descript;
		this.unit = unit;
		this.menuType = menuType;
		this.image = image;
	}

	@Override
	public int describeContents() {
		// Zero says the parcel holds no file descriptors, which fits since every field is an int
		// or a String.
		return 0;
	}

	public String getAmount() {
		return amount;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getDescript() {
		return descript;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getImage() {
		return image;
	}

	public String getIsCard() {
		return isCard;
	}

	public String getIsCollect() {
		return isCollect;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getSales() {
		return sales;
	}

	public String getUnit() {
		return unit;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setIsCard(String isCard) {
		this.isCard = isCard;
	}

	public void setIsCollect(String isCollect) {
		this.isCollect = isCollect;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Raw Creator, so the overrides return Object; createFromParcel rebuilds an item from a parcel
	 * and newArray sizes arrays of items.
	 */
	public static final Parcelable.Creator<LeShopItemEntity> CREATOR = new Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			return new LeShopItemEntity(source);
		}

		@Override
		public Object[] newArray(int size) {
			return new LeShopItemEntity[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(menuType);
		dest.writeInt(cart_nums);
		dest.writeString(categoryName);
		dest.writeString(categoryId);
		dest.writeString(name);
		dest.writeString(price);
		dest.writeString(sales);
		dest.writeString(isCollect);
		dest.writeString(goodsId);
		dest.writeString(descript);
		dest.writeString(unit);
		dest.writeString(amount);
		dest.writeString(image);
		dest.writeString(isCard);

	}
}
