/*
 * Holds one user's public profile, filled by Gson and passed between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor must handle the same fields in the
 * same order with matching read and write types, because Parcel data carries no field names. A new
 * field has to go in at the same position in both. The card list travels inside the parcel through
 * Java serialization.
 */
package com.zalnetia.weile.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个用户的公开资料，由 Gson 解析。sex 0 为男；oneCount 直接粉丝数，totalCount 粉丝总数。
 * Passed to GreetActivity as a Parcelable extra ("user_entity").
 */
public class UserInformationEntity implements Parcelable {

    private String memberId;
    private String uuid; // 手机号
    private String nickName;
    private int sex;
    private int age;
    private String signature;
    private String icon;
    private String middleIconUrl;
    private String homeProvince;
    private String homeCity;
    private String regionId;
    private int oneCount;
    private int totalCount;
    /**
     * Written with writeSerializable inside an ArrayList, so the element type must be Serializable
     * or writing the parcel fails.
     */
    private List<BorrowCard> cardList; // 可借的卡

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMiddleIconUrl() {
        return middleIconUrl;
    }

    public void setMiddleIconUrl(String middleIconUrl) {
        this.middleIconUrl = middleIconUrl;
    }

    public String getHomeProvince() {
        return homeProvince;
    }

    public void setHomeProvince(String homeProvince) {
        this.homeProvince = homeProvince;
    }

    public String getHomeCity() {
        return homeCity;
    }

    public void setHomeCity(String homeCity) {
        this.homeCity = homeCity;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public int getOneCount() {
        return oneCount;
    }

    public void setOneCount(int oneCount) {
        this.oneCount = oneCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<BorrowCard> getCardList() {
        return cardList;
    }

    public void setCardList(List<BorrowCard> cardList) {
        this.cardList = cardList;
    }

    public UserInformationEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; one mismatch shifts every later
     * value. The cast is unchecked because readSerializable returns an untyped object. A list
     * written as null reads back as null.
     */
    @SuppressWarnings("unchecked")
    private UserInformationEntity(Parcel in) {
        memberId = in.readString();
        uuid = in.readString();
        nickName = in.readString();
        sex = in.readInt();
        age = in.readInt();
        signature = in.readString();
        icon = in.readString();
        middleIconUrl = in.readString();
        homeProvince = in.readString();
        homeCity = in.readString();
        regionId = in.readString();
        oneCount = in.readInt();
        totalCount = in.readInt();
        cardList = (List<BorrowCard>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(memberId);
        dest.writeString(uuid);
        dest.writeString(nickName);
        dest.writeInt(sex);
        dest.writeInt(age);
        dest.writeString(signature);
        dest.writeString(icon);
        dest.writeString(middleIconUrl);
        dest.writeString(homeProvince);
        dest.writeString(homeCity);
        dest.writeString(regionId);
        dest.writeInt(oneCount);
        dest.writeInt(totalCount);
        // Copies into an ArrayList because the declared List type is not Serializable, whatever
        // the runtime list is. A null list is written as null, so it comes back null rather than
        // empty.
        dest.writeSerializable(cardList == null ? null : new ArrayList<BorrowCard>(cardList));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name to rebuild instances from a Parcel, so it must stay public,
     * static, final and named CREATOR.
     */
    public static final Creator<UserInformationEntity> CREATOR = new Creator<UserInformationEntity>() {
        @Override
        public UserInformationEntity createFromParcel(Parcel in) {
            return new UserInformationEntity(in);
        }

        @Override
        public UserInformationEntity[] newArray(int size) {
            return new UserInformationEntity[size];
        }
    };
}
