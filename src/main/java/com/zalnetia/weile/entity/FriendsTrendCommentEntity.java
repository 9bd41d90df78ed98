/*
 * One comment on a post, serializable for Intents, that can hold either API shape. The JSON
 * constructor reads both key sets at once, leaving absent strings null and absent numbers 0 or
 * false. The long constructor builds a locally sent comment in the old shape only. getCommentText
 * bridges the two shapes by preferring content and falling back to comentContent.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态的一条评论。新接口用 id/memberId/memberName/avatar/content，旧接口用 fromMember、toMember 各项和 comentContent。
 */
@SuppressWarnings("serial")
public class FriendsTrendCommentEntity implements Serializable {
	private long id; // 评论ID
	private long memberId; // 评论人ID
	private String memberName; // 评论人昵称
	private String avatar; // 评论人头像
	private String content; // 评论内容
	private long createTime; // 评论时间（毫秒）
	private boolean hasParent; // 是否是回复
	private String parentMemberName; // 被回复人昵称
	private String traceId; // 所属动态ID
	/**
	 * Both the JSON key and the local constructor set this. The new API can also mark a reply
	 * through hasParent.
	 */
	private int type; // 1 评论 2 回复
	private String fromMemberId;
	private String fromMemberIcon;
	private String fromMemberName;
	private String toMemberId;
	private String toMemberIcon;
	private String toMemberName;
	private String comentContent; // 评论内容（旧接口）

	public FriendsTrendCommentEntity() {
	}

	/**
	 * Every key is optional. An object with only new keys ends with the from and to fields null,
	 * and one with only old keys ends with id and memberId at 0.
	 */
	public FriendsTrendCommentEntity(JSONObject json) throws JSONException {
		id = json.optLong("id");
		memberId = json.optLong("memberId");
		memberName = optStr(json, "memberName");
		avatar = optStr(json, "avatar");
		content = optStr(json, "content");
		createTime = json.optLong("createTime");
		hasParent = json.optBoolean("hasParent");
		parentMemberName = optStr(json, "parentMemberName");
		traceId = optStr(json, "traceId");
		type = json.optInt("type");
		fromMemberId = optStr(json, "fromMemberId");
		fromMemberIcon = optStr(json, "fromMemberIcon");
		fromMemberName = optStr(json, "fromMemberName");
		toMemberId = optStr(json, "toMemberId");
		toMemberIcon = optStr(json, "toMemberIcon");
		toMemberName = optStr(json, "toMemberName");
		comentContent = optStr(json, "comentContent");
	}

	/**
	 * 本地刚发出的评论。date 为 yyyy-MM-dd HH:mm:ss，无法解析时取当前时间
	 */
	public FriendsTrendCommentEntity(String fromMemberId, String fromMemberIcon, String fromMemberName, String date,
			String toMemberId, String toMemberIcon, String toMemberName, String comentContent, String traceId, int type) {
		this.fromMemberId = fromMemberId;
		this.fromMemberIcon = fromMemberIcon;
		this.fromMemberName = fromMemberName;
		this.toMemberId = toMemberId;
		this.toMemberIcon = toMemberIcon;
		this.toMemberName = toMemberName;
		this.comentContent = comentContent;
		this.traceId = traceId;
		this.type = type;
		createTime = System.currentTimeMillis();
		if (date != null) {
			try {
				// The pattern has no zone, so the text is read in the device's default time zone.
				// A new SimpleDateFormat per call avoids sharing that non-thread-safe class.
				createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date).getTime();
			} catch (ParseException e) {
				// 保留当前时间
			}
		}
	}

	/**
	 * hasParent is filled only from JSON, so the local constructor leaves it false even when type
	 * is 2.
	 */
	public boolean getHasParent() {
		return hasParent;
	}

	/** 复制评论时使用的文字 */
	public String getCommentText() {
		// Old-API and locally built comments have content null, so they fall back to
		// comentContent. If both fields are null, the result is null.
		return content != null ? content : comentContent;
	}

	/** 字段不存在或为 null 时返回 null */
	private static String optStr(JSONObject json, String key) throws JSONException {
		return json.has(key) && !json.isNull(key) ? json.getString(key) : null;
	}

	public long getId() {
		return id;
	}

	public long getMemberId() {
		return memberId;
	}

	public String getMemberName() {
		return memberName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getParentMemberName() {
		return parentMemberName;
	}

	public String getTraceId() {
		return traceId;
	}

	public int getType() {
		return type;
	}

	public String getFromMemberId() {
		return fromMemberId;
	}

	public String getFromMemberIcon() {
		return fromMemberIcon;
	}

	public String getFromMemberName() {
		return fromMemberName;
	}

	public String getToMemberName() {
		return toMemberName;
	}

	public String getComentContent() {
		return comentContent;
	}

}
