/*
 * One shop comment as a mutable bean, plus getDateFormat, which turns the date field into a
 * yyyy-MM-dd string. The date may arrive as a timestamp in seconds or milliseconds or as ready
 * text, and getDateFormat picks the case from the string's content. expend is held together with
 * the server fields.
 */
package com.zalnetia.weile.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 一条商铺评论
 */
public class LeShopCommentEntity {
	private String user; // 评论人
	private String memberId; // 评论人ID；"我的评论"中为商家ID
	private String memberLevel; // 会员等级
	private String merchantName;
	private String star; // 评分
	private String content;
	private String date; // 评论时间，毫秒数或日期文字
	private String replyState; // "0" 商家未回复
	private String replyContent;
	private String replyDate;
	private boolean expend; // 内容是否展开

	/**
	 * 评论日期 yyyy-MM-dd。date 为时间戳（秒或毫秒）时按时间戳格式化，否则原样返回
	 */
	public String getDateFormat() {
		// Null, empty or any text with a non-digit character is returned unchanged;
		// "".matches("\\d+") is false, so an empty date comes back as "".
		if (date == null || !date.matches("\\d+")) {
			return date;
		}
		// A digit run too long for a long makes parseLong throw NumberFormatException.
		long time = Long.parseLong(date);
		// Values below this threshold are taken as seconds. For example, "1500000000" becomes
		// 1500000000000 ms, while a 13-digit millisecond value is already above the threshold and
		// is kept as is.
		if (time < 100000000000L) {
			time *= 1000;
		}
		// A new formatter is made on each call, and the output follows the device's default time
		// zone, so the same timestamp can give a different day on devices in other zones.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMemberLevel() {
		return memberLevel;
	}

	public void setMemberLevel(String memberLevel) {
		this.memberLevel = memberLevel;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getReplyState() {
		return replyState;
	}

	public void setReplyState(String replyState) {
		this.replyState = replyState;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public void setReplyDate(String replyDate) {
		this.replyDate = replyDate;
	}

	public boolean isExpend() {
		return expend;
	}

	public void setExpend(boolean expend) {
		this.expend = expend;
	}

}
