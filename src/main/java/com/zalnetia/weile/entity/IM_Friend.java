/*
 * Stores IM friend details in member* fields and overrides the FriendEntity user_* and sex
 * accessors so both naming schemes read and write the same fields; for example, setUser_name
 * changes what getMemberNickname returns. Phone, version and notification setting have no user_*
 * counterpart. equals and hashCode use only memberId, so two objects with different nicknames but
 * the same id count as one entry in a set or as one map key.
 */
package com.zalnetia.weile.entity;

/**
 * IM 好友（由 Gson 解析，或从本地好友库读出）。
 * 作为 FriendEntity 使用时，user_* 各项对应本类的 member* 字段。
 * 两个好友的 memberId 相同即视为同一好友。
 */
public class IM_Friend extends FriendEntity {
	private String memberId;
	private String memberNickname; // 昵称
	private String memberRemarkname; // 备注名
	private String memberHeadImgUrl; // 头像地址
	private int memberGender; // 性别
	private String memberSignature; // 个性签名
	private String memberMobilePhone; // 手机号
	private String memberVersion; // 资料版本
	private int isNotifacation; // 消息提醒开关

	public IM_Friend() {
	}

	/**
	 * Fills only id, nickname, avatar and signature; remark name, gender, phone, version and
	 * notification setting stay at their defaults, and the availability flag goes to setAvailable
	 * inherited from FriendEntity.
	 */
	public IM_Friend(String memberId, String memberNickname, String memberHeadImgUrl, String memberSignature, boolean available) {
		this.memberId = memberId;
		this.memberNickname = memberNickname;
		this.memberHeadImgUrl = memberHeadImgUrl;
		this.memberSignature = memberSignature;
		setAvailable(available);
	}

	@Override
	public String getUser_id() {
		return memberId;
	}

	@Override
	public void setUser_id(String user_id) {
		this.memberId = user_id;
	}

	@Override
	public String getUser_name() {
		return memberNickname;
	}

	@Override
	public void setUser_name(String user_name) {
		this.memberNickname = user_name;
	}

	@Override
	public String getUser_remark_name() {
		return memberRemarkname;
	}

	@Override
	public void setUser_remark_name(String user_remark_name) {
		this.memberRemarkname = user_remark_name;
	}

	@Override
	public String getUser_image_url() {
		return memberHeadImgUrl;
	}

	@Override
	public void setUser_image_url(String user_image_url) {
		this.memberHeadImgUrl = user_image_url;
	}

	@Override
	public String getUser_detail() {
		return memberSignature;
	}

	@Override
	public void setUser_detail(String user_detail) {
		this.memberSignature = user_detail;
	}

	@Override
	public int getSex() {
		return memberGender;
	}

	@Override
	public void setSex(int sex) {
		this.memberGender = sex;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// instanceof lets any subclass of IM_Friend compare equal by id, while a FriendEntity that
		// is not an IM_Friend never equals one here.
		if (!(o instanceof IM_Friend)) {
			return false;
		}
		String otherId = ((IM_Friend) o).memberId;
		// Two friends whose memberId is null are treated as equal.
		return memberId == null ? otherId == null : memberId.equals(otherId);
	}

	@Override
	public int hashCode() {
		// Matches equals: a null id hashes to 0, and equal ids give equal hashes.
		return memberId == null ? 0 : memberId.hashCode();
	}

	public String getMemberId() {
		return memberId;
	}

	/**
	 * memberId feeds equals and hashCode, so changing it on an object already inside a HashSet or
	 * used as a HashMap key leaves it filed under the old hash.
	 */
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMemberNickname() {
		return memberNickname;
	}

	public void setMemberNickname(String memberNickname) {
		this.memberNickname = memberNickname;
	}

	public String getMemberRemarkname() {
		return memberRemarkname;
	}

	public void setMemberRemarkname(String memberRemarkname) {
		this.memberRemarkname = memberRemarkname;
	}

	public String getMemberHeadImgUrl() {
		return memberHeadImgUrl;
	}

	public void setMemberHeadImgUrl(String memberHeadImgUrl) {
		this.memberHeadImgUrl = memberHeadImgUrl;
	}

	public int getMemberGender() {
		return memberGender;
	}

	public void setMemberGender(int memberGender) {
		this.memberGender = memberGender;
	}

	public String getMemberSignature() {
		return memberSignature;
	}

	public void setMemberSignature(String memberSignature) {
		this.memberSignature = memberSignature;
	}

	public String getMemberMobilePhone() {
		return memberMobilePhone;
	}

	public void setMemberMobilePhone(String memberMobilePhone) {
		this.memberMobilePhone = memberMobilePhone;
	}

	public String getMemberVersion() {
		return memberVersion;
	}

	public void setMemberVersion(String memberVersion) {
		this.memberVersion = memberVersion;
	}

	public int getIsNotifacation() {
		return isNotifacation;
	}

	public void setIsNotifacation(int isNotifacation) {
		this.isNotifacation = isNotifacation;
	}

}
