/*
 * Holds one friend post carrying both the current fields (id, memberName, avatar, createTime) and
 * the older text fields (tid, user, icon, date), plus its image and comment lists. The image list
 * is the single source for getSmallImageList, getMiddleImageList and getBigImageList, each of
 * which builds a fresh list of URLs at call time. For Parcel transport, writeToParcel and the
 * private Parcel constructor must handle the same fields in the same order, and CREATOR wires that
 * constructor in. No serialVersionUID is declared, so Java serialization derives one from the
 * class shape, and adding or removing fields stops objects serialized before the change from being
 * read back.
 */
package com.zalnetia.weile.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一条好友动态。新旧页面分别以 Serializable 和 Parcelable 传递；
 * 两种方式下图片和评论列表都随之传递（列表元素为 Serializable）。
 */
@SuppressWarnings("serial")
public class FriendsTrendEntity implements Parcelable, Serializable {
	private long id; // 动态ID
	private long memberId; // 发布人ID
	private String memberName; // 发布人昵称
	private String memberNo;
	private String avatar; // 发布人头像
	private String tid; // 动态ID（旧接口）
	private String user; // 发布人昵称（旧接口）
	private String icon; // 发布人头像（旧接口）
	private String date; // 发布时间（旧接口）
	private String content;
	private String data; // 附加数据（JSON 文本）
	private long createTime; // 发布时间（毫秒）
	private String commentCount; // 评论数
	private String location;
	private String equipment; // 发布设备
	private int type; // 2 带附加数据的动态
	private int visibility; // 可见范围
	private String imgContentUrl;
	private String smallURL;
	private String middleURL;
	private ArrayList<FriendTrendImageEntity> images; // 图片
	private ArrayList<FriendsTrendCommentEntity> commentsList; // 评论

	/**
	 * Both lists start empty so the URL getters, getCommentsList and writeToParcel work on a new
	 * instance without null checks.
	 */
	public FriendsTrendEntity() {
		images = new ArrayList<FriendTrendImageEntity>();
		commentsList = new ArrayList<FriendsTrendCommentEntity>();
	}

	/**
	 * Stores the count as decimal text, e.g. 7 becomes "7", so getCommentCount and the parcel
	 * carry the same String form that setCommentCount(String) sets.
	 */
	public void setCommentCount(long commentCount) {
		this.commentCount = String.valueOf(commentCount);
	}

	/** 图片列表，可直接向其中添加 */
	public ArrayList<FriendTrendImageEntity> getImageContentUrls() {
		return images;
	}

	public void setImages(ArrayList<FriendTrendImageEntity> images) {
		// A null argument becomes an empty list, so images stays non-null for the loops below and
		// for writeSerializable.
		this.images = images != null ? images : new ArrayList<FriendTrendImageEntity>();
	}

	/**
	 * Entries whose small URL is null are skipped, so positions need not match images or the other
	 * two lists: images A(small s1, middle m1) and B(small null, middle m2) give [s1] here but
	 * [m1, m2] from getMiddleImageList.
	 */
	public ArrayList<String> getSmallImageList() {
		ArrayList<String> list = new ArrayList<String>();
		for (FriendTrendImageEntity image : images) {
			if (image.getSmallImage() != null) {
				list.add(image.getSmallImage());
			}
		}
		return list;
	}

	public ArrayList<String> getMiddleImageList() {
		ArrayList<String> list = new ArrayList<String>();
		for (FriendTrendImageEntity image : images) {
			if (image.getMiddleImage() != null) {
				list.add(image.getMiddleImage());
			}
		}
		return list;
	}

	public ArrayList<String> getBigImageList() {
		ArrayList<String> list = new ArrayList<String>();
		for (FriendTrendImageEntity image : images) {
			if (image.getBigImage() != null) {
				list.add(image.getBigImage());
			}
		}
		return list;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written to the parcel, hence 0.
		return 0;
	}

	/** 写入顺序必须与 FriendsTrendEntity(Parcel) 的读取顺序一致 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(memberId);
		dest.writeString(memberName);
		dest.writeString(memberNo);
		dest.writeString(avatar);
		dest.writeString(tid);
		dest.writeString(user);
		dest.writeString(icon);
		dest.writeString(date);
		dest.writeString(content);
		dest.writeString(data);
		dest.writeLong(createTime);
		dest.writeString(commentCount);
		dest.writeString(location);
		dest.writeString(equipment);
		dest.writeInt(type);
		dest.writeInt(visibility);
		dest.writeString(imgContentUrl);
		dest.writeString(smallURL);
		dest.writeString(middleURL);
		// Each list is Java-serialized whole into the parcel, so every element class must be
		// serializable or the write fails.
		dest.writeSerializable(images);
		dest.writeSerializable(commentsList);
	}

	@SuppressWarnings("unchecked")
	private FriendsTrendEntity(Parcel in) {
		id = in.readLong();
		memberId = in.readLong();
		memberName = in.readString();
		memberNo = in.readString();
		avatar = in.readString();
		tid = in.readString();
		user = in.readString();
		icon = in.readString();
		date = in.readString();
		content = in.readString();
		data = in.readString();
		createTime = in.readLong();
		commentCount = in.readString();
		location = in.readString();
		equipment = in.readString();
		type = in.readInt();
		visibility = in.readInt();
		imgContentUrl = in.readString();
		smallURL = in.readString();
		middleURL = in.readString();
		images = (ArrayList<FriendTrendImageEntity>) in.readSerializable();
		commentsList = (ArrayList<FriendsTrendCommentEntity>) in.readSerializable();
	}

	/**
	 * Android looks up this static field by the name CREATOR to rebuild instances from a Parcel
	 * and to allocate typed arrays.
	 */
	public static final Parcelable.Creator<FriendsTrendEntity> CREATOR = new Parcelable.Creator<FriendsTrendEntity>() {
		@Override
		public FriendsTrendEntity createFromParcel(Parcel source) {
			return new FriendsTrendEntity(source);
		}

		@Override
		public FriendsTrendEntity[] newArray(int size) {
			return new FriendsTrendEntity[size];
		}
	};

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getMemberNo() {
		return memberNo;
	}

	public void setMemberNo(String memberNo) {
		this.memberNo = memberNo;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setEquipment(String equipment) {
		this.equipment = equipment;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getVisibility() {
		return visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public void setImgContentUrl(String imgContentUrl) {
		this.imgContentUrl = imgContentUrl;
	}

	public void setSmallURL(String smallURL) {
		this.smallURL = smallURL;
	}

	public void setMiddleURL(String middleURL) {
		this.middleURL = middleURL;
	}

	/**
	 * Returns the live list; with no setter, callers fill in comments by adding to it.
	 */
	public ArrayList<FriendsTrendCommentEntity> getCommentsList() {
		return commentsList;
	}

}
