/*
 * Holds one menu order with its goods items and the fields used when asking to return it, and
 * passes it through Parcel. Only createTime, merchantName, money, status, id and goodsList are
 * written and read back; applyResult, vouchersFlowId, merchantId, reason and isApplyBackOrder come
 * out of a parcel as null or 0. goodsList is non-null after either constructor, and setGoodsList
 * stores a copy of the caller's list.
 */
package com.zalnetia.weile.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LeShopMenuOrderEntity implements Parcelable{
	private String createTime;
	private String merchantName;
	private String money;
	private String status;
	private String id;
	/** 申请退货结果 */
	private String applyResult;

	private List<LeShopItemEntity> goodsList;

	private String vouchersFlowId;
	private String merchantId;
	/** 原因 请求退货使用的 */
	private String reason;
	/** 是否可申请退单 */
	private int isApplyBackOrder;

	public LeShopMenuOrderEntity() {
		super();
		goodsList = new ArrayList<>();
	}

	public LeShopMenuOrderEntity(Parcel in) {
		super();
		createTime = in.readString();
		merchantName = in.readString();
		money = in.readString();
		status = in.readString();
		id = in.readString();
		// The list is created before readList because readList fills an existing list rather than
		// making one.
		goodsList = new ArrayList<>();
		in.readList(goodsList, getClass().getClassLoader());

	}

	public String getApplyResult() {
		return applyResult;
	}

	public String getCreateTime() {
		return createTime;
	}

	public List<LeShopItemEntity> getGoodsList() {
		return goodsList;
	}

	public String getId() {
		return id;
	}

	public int getIsApplyBackOrder() {
		return isApplyBackOrder;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getMoney() {
		return money;
	}

	public String getReason() {
		return reason;
	}

	public String getStatus() {
		return status;
	}

	public String getVouchersFlowId() {
		return vouchersFlowId;
	}

	public void setApplyResult(String applyResult) {
		this.applyResult = applyResult;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setGoodsList(List<LeShopItemEntity> goodsList) {
		// Copies into a new list so later adds or removes on the caller's list do not change this
		// order; passing null throws a NullPointerException from data.size() in toArrayList.
		this.goodsList = toArrayList(goodsList);

	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsApplyBackOrder(int isApplyBackOrder) {
		this.isApplyBackOrder = isApplyBackOrder;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setVouchersFlowId(String vouchersFlowId) {
		this.vouchersFlowId = vouchersFlowId;
	}

	/**
	 * 将集合中的数据复制到新的列表
	 */
	private List<LeShopItemEntity> toArrayList(List<LeShopItemEntity> data) {

		// Shallow copy: a list of three items gives a new ArrayList holding the same three item
		// objects, so edits to an item are still shared.
		List<LeShopItemEntity> _data = new ArrayList<>();
		for (int i = 0; i < data.size(); i++) {
			_data.add(data.get(i));
		}

		return _data;
	}

	public static final Parcelable.Creator<LeShopMenuOrderEntity> CREATOR = new Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			return new LeShopMenuOrderEntity(source);
		}

		@Override
		public Object[] newArray(int size) {
			return new LeShopMenuOrderEntity[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor: five strings, then the goods list.
		dest.writeString(createTime);
		dest.writeString(merchantName);
		dest.writeString(money);
		dest.writeString(status);
		dest.writeString(id);
		dest.writeList(goodsList);
	}

}
