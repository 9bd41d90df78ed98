/*
 * One complaint's details, parsed by Gson and exposed only through getters. Status codes are ints
 * and every time is a string.
 */
package com.zalnetia.weile.entity;

/**
 * 一条投诉的详情（由 Gson 解析）
 */
public class ComplaintsEntity {
	private String complaintNo; // 投诉编号
	private String createTime;
	private String contact; // 联系电话
	private String content; // 投诉原因
	private int state; // 投诉状态
	private int isCancel; // 0 未撤销
	private String cancelTime;
	private String dealTime; // 受理时间
	private String dealReply; // 受理结果
	private String finishTime;
	/**
	 * Callers split this string on commas to get each address; for example, "a.jpg,b.jpg" gives
	 * two.
	 */
	private String imageUrl; // 图片地址，逗号分隔

	public String getComplaintNo() {
		return complaintNo;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getContact() {
		return contact;
	}

	public String getContent() {
		return content;
	}

	public int getState() {
		return state;
	}

	public int getIsCancel() {
		return isCancel;
	}

	public String getCancelTime() {
		return cancelTime;
	}

	public String getDealTime() {
		return dealTime;
	}

	public String getDealReply() {
		return dealReply;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public String getImageUrl() {
		return imageUrl;
	}

}
