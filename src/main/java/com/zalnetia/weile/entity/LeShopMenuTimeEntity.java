/*
 * One bookable day for ordering, filled by Gson and written to and read from a Parcel as a list
 * element. writeToParcel and the Parcel constructor must handle the same fields in the same order,
 * because a Parcel holds values by position and not by name. CREATOR is what Android uses to
 * rebuild the object and its arrays.
 */
package com.zalnetia.weile.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 点菜可预订的一天（由 Gson 解析）；作为 LeShopMenuGoodsEntity 的列表元素写入 Parcel
 */
public class LeShopMenuTimeEntity implements Parcelable {
	private String day; // 日期 yyyy-MM-dd
	private String time; // 可预订时间

	/**
	 * The no-argument constructor lets Gson create the object before it fills the fields.
	 */
	public LeShopMenuTimeEntity() {
	}

	/** 读取顺序与 writeToParcel 一致：day、time */
	public LeShopMenuTimeEntity(Parcel in) {
		day = in.readString();
		time = in.readString();
	}

	@Override
	public int describeContents() {
		// 0 means the object holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writing day before time must match the reading order in the Parcel constructor; swapping
		// either side exchanges the two values.
		dest.writeString(day);
		dest.writeString(time);
	}

	/**
	 * Android finds this public static field by the name CREATOR to rebuild instances, so it must
	 * keep that name.
	 */
	public static final Parcelable.Creator<LeShopMenuTimeEntity> CREATOR = new Parcelable.Creator<LeShopMenuTimeEntity>() {
		@Override
		public LeShopMenuTimeEntity createFromParcel(Parcel source) {
			return new LeShopMenuTimeEntity(source);
		}

		@Override
		public LeShopMenuTimeEntity[] newArray(int size) {
			return new LeShopMenuTimeEntity[size];
		}
	};

	public String getDay() {
		return day;
	}

	public String getTime() {
		return time;
	}

}
