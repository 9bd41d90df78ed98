/*
 * Groups a shop's menu: goods items, reservation days, payable store cards and a set of string
 * settings, and passes them through Parcel. writeToParcel writes the three lists first, then seven
 * strings, and the Parcel constructor reads them back in that same order. The lists start empty,
 * so a default-constructed object returns empty lists, not null, until a setter replaces them.
 */
package com.zalnetia.weile.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LeShopMenuGoodsEntity implements Parcelable{

	private List<LeShopItemEntity> menuList = new ArrayList<>();
	private List<LeShopMenuTimeEntity> reserveDay = new ArrayList<>();
	private List<PayStoreCardEntity> cards = new ArrayList<>();
	private String enable;
	private String respTime;
	private String minimumAmount;
	private String titleMsg;
	private String merchantName;
	private String payment;
	private String isCard;

	public LeShopMenuGoodsEntity() {
	}

	public LeShopMenuGoodsEntity(Parcel in) {
		// readList appends into the empty lists already created by the field initialisers, which
		// run before this body, and uses this class's loader to find the element classes.
		in.readList(menuList, getClass().getClassLoader());
		in.readList(reserveDay, getClass().getClassLoader());
		in.readList(cards, getClass().getClassLoader());
		enable = in.readString();
		respTime = in.readString();
		minimumAmount = in.readString();
		titleMsg = in.readString();
		merchantName = in.readString();
		payment = in.readString();
		isCard = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public List<PayStoreCardEntity> getCards() {
		return cards;
	}

	public String getEnable() {
		return enable;
	}

	public String getIsCard() {
		return isCard;
	}

	public List<LeShopItemEntity> getMenuList() {
		return menuList;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getMinimumAmount() {
		return minimumAmount;
	}

	public String getPayment() {
		return payment;
	}

	public List<LeShopMenuTimeEntity> getReserveDay() {
		return reserveDay;
	}

	public String getRespTime() {
		return respTime;
	}

	public String getTitleMsg() {
		return titleMsg;
	}

	public void setCards(List<PayStoreCardEntity> cards) {
		this.cards = cards;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public void setIsCard(String isCard) {
		this.isCard = isCard;
	}

	/**
	 * Stores the caller's list reference itself, so later changes the caller makes to it show up
	 * here and in the next parcel write.
	 */
	public void setMenuList(List<LeShopItemEntity> menuList) {
		this.menuList = menuList;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setMinimumAmount(String minimumAmount) {
		this.minimumAmount = minimumAmount;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public void setReserveDay(List<LeShopMenuTimeEntity> reserveDay) {
		this.reserveDay = reserveDay;
	}

	public void setRespTime(String respTime) {
		this.respTime = respTime;
	}

	public void setTitleMsg(String titleMsg) {
		this.titleMsg = titleMsg;
	}

	public static final Parcelable.Creator<LeShopMenuGoodsEntity> CREATOR = new Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			return new LeShopMenuGoodsEntity(source);
		}

		@Override
		public Object[] newArray(int size) {
			return new LeShopMenuGoodsEntity[size];
		}

	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeList writes each element as a generic value, so every element must be a type the
		// Parcel can write, such as the Parcelable LeShopItemEntity.
		dest.writeList(menuList);
		dest.writeList(reserveDay);
		dest.writeList(cards);
		dest.writeString(enable);
		dest.writeString(respTime);
		dest.writeString(minimumAmount);
		dest.writeString(titleMsg);
		dest.writeString(merchantName);
		dest.writeString(payment);
		dest.writeString(isCard);
	}

}
