/*
 * Holds one discussion group, with the member list kept as raw JSON text and the avatar kept as a
 * local file path. getImage and getMemberList derive their results on every call without caching,
 * so each call rereads the file or reparses the text.
 */
package com.zalnetia.weile.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个讨论组（由 Gson 解析，详情另行补充）
 */
public class IM_DiscussionItem {
	private String groupId; // 讨论组ID
	private String groupName;
	private int version; // 资料版本
	private String members; // 成员列表（JSON 数组文本）
	private String imgPath; // 组头像本地路径

	/** 组头像，本地没有头像文件时为 null */
	public Bitmap getImage() {
		// Checks first so a missing file yields null without decoding; decodeFile can still return
		// null for an undecodable image.
		if (TextUtils.isEmpty(imgPath) || !new File(imgPath).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(imgPath);
	}

	/** 由 members 解析出的成员，没有时为空列表 */
	public List<IM_DiscussionMemberItem> getMemberList() {
		if (TextUtils.isEmpty(members)) {
			return new ArrayList<IM_DiscussionMemberItem>();
		}
		// Malformed text makes Gson throw, while the JSON literal null makes it return null, which
		// is handled below.
		List<IM_DiscussionMemberItem> list = new Gson().fromJson(members,
				new TypeToken<List<IM_DiscussionMemberItem>>() {
				}.getType());
		return list != null ? list : new ArrayList<IM_DiscussionMemberItem>();
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setMembers(String members) {
		this.members = members;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

}
