/*
 * Holds one advertisement's display fields and its reward state, and passes it between Android
 * components as a Parcelable. The reward state is kept twice: as bit masks (BenefitCategory for
 * the tasks the ad offers, BenefitStatus for the tasks the user has done) and as derived int
 * fields (adType and the isRead, isAnswer and isShare flags). setBenefitCategory derives adType
 * and setBenefitStatus derives the three flags. calculateReadState goes the other way: it rebuilds
 * BenefitStatus from the flags, then sets finishRead from adType. writeToParcel and CREATOR must
 * list the fields in the same order, because a Parcel is read back by position.
 */
package com.zalnetia.weile.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnetia.weile.utils.BinaryUtil;

import java.util.ArrayList;

/**
 * 广告的实体对象
 */
public class ADEntity implements Parcelable {

	/* 广告ID */
	private String ad_id;
	/* 广告标题 */
	private String ad_title;
	/* 广告详情*/
	private String ad_content;
	/* 广告主题图片URL*/
	private String ad_imageURL;
	/* 广告小图片URL*/
	private String ad_smallImageURL;
	/* 广告日期*/
	private String ad_date;
	/* 广告地址*/
	private String ad_address;
	/* 是否阅读 1 ：已读 0：未读*/
	private int isRead;
	/* 是否收藏 1 ：已经收藏 0：未收藏*/
	private int iscollection;
	/* 广告分类，按位表示阅读、选择题、分享 */
	private int BenefitCategory;
	/* 广告阅读状态 */
	private int BenefitStatus;
	/* 根据 BenefitCategory判断出的广告类型的值为 0、1、2、3、4、5、6、7*/
	private int adType;
	/* 是否回答 1：已经回答 0：未回答*/
	private int isAnswer;
	/* 是否分享 1 ：分享 0：未分享*/
	private int isShare;
	/* 是否完成阅读 */
	private int finishRead;
	/* 跳转的url*/
	private String advTargetUrl;
	/* ADEntity实体对应的json对象数据*/
	private String json;
	/* 分享利益*/
	private String shareBenifit ;
	/* 选择题利益*/
	private String answerBenifit ;
	/* 阅读利益*/
	private String readBenifit ;
	/* 广告类型*/
	private String advType ;
	/* 广告展示的内容类型*/
	private String contentType ;
	private String adpId ;

	private String url;

	public ADEntity() {
	}
	
	/**
	 * Sets only the id, title and main image; every flag and adType stay 0, so calculateReadState
	 * on such an object gives BenefitStatus 0 and finishRead 0.
	 */
	public ADEntity(String ad_id, String ad_title, String ad_imageURL) {
		this.ad_id=ad_id;
		this.ad_title=ad_title;
		this.ad_imageURL=ad_imageURL;
	}



	/**
	 * 根据各阅读状态及广告类型计算完成阅读状态 1 完成 0 未完成
	 */
	public void calculateReadState() {

		try{
			// Joins the flags as share, answer, read, most significant first, and parses the
			// result as base 2: isShare=1, isAnswer=0, isRead=1 gives "101", so BenefitStatus
			// becomes 5, the layout setBenefitStatus documents. A flag outside 0 and 1, such as 2,
			// is not valid binary; the exception is caught and BenefitStatus keeps its old value.
			int n = Integer.parseInt(""+isShare+isAnswer+isRead,2);
			BenefitStatus = n ;
		}catch (NumberFormatException e){
			e.printStackTrace();
		}
		// finishRead is 1 only when every task the ad type includes is done. Types 1 to 3 copy a
		// single flag as it is, while the combined types test each flag for exactly 1. An adType
		// of 0, left when the category had no bits set, falls to the default and gives 0.
		switch (adType){
			case 1:
				finishRead = isRead ;
				break;
			case 2:
				finishRead = isShare ;
				break;
			case 3:
				finishRead = isAnswer ;
				break;
			case 4:
				if ( isRead ==1 && isShare == 1 ) {
					finishRead = 1;
				} else {
					finishRead = 0;
				}
				break;
			case 5:
				if ( isRead ==1 && isAnswer == 1 ) {
					finishRead = 1;
				} else {
					finishRead = 0;
				}
				break;
			case 6:
				if ( isAnswer ==1 && isShare == 1 ) {
					finishRead = 1;
				} else {
					finishRead = 0;
				}
				break;
			case 7:
				if ( isAnswer ==1 && isShare == 1 && isRead == 1 ) {
					finishRead = 1;
				} else {
					finishRead = 0;
				}
				break;
			default:
				finishRead = 0 ;

		}
	}

	public int getAdType() {
		return adType;
	}

	public String getAd_address() {
		return ad_address;
	}

	public String getAd_content() {
		return ad_content;
	}

	public String getAd_date() {
		return ad_date;
	}

	public String getAd_id() {
		return ad_id;
	}

	public String getAd_imageURL() {
		return ad_imageURL;
	}

	public String getAd_smallImageURL() {
		return ad_smallImageURL;
	}

	public String getAd_title() {
		return ad_title;
	}

	public String getAdpId() {
		return adpId;
	}

	public String getAdvTargetUrl() {
		return advTargetUrl;
	}

	public String getAdvType() {
		return advType;
	}

	public String getAnswerBenifit() {
		return answerBenifit;
	}

	public int getBenefitCategory() {
		return BenefitCategory;
	}

	public int getBenefitStatus() {
		return BenefitStatus;
	}

	public String getContentType() {
		return contentType;
	}

	public int getFinishRead() {
		return finishRead;
	}

	public int getIsAnswer() {
		return isAnswer;
	}

	public int getIsRead() {
		return isRead;
	}

	public int getIsShare() {
		return isShare;
	}

	public int getIscollection() {
		return iscollection;
	}

	public String getJson() {
		return json;
	}

	public String getReadBenifit() {
		return readBenifit;
	}

	public String getShareBenifit() {
		return shareBenifit;
	}
	public boolean isShareAd() {

		// Checks only the share entry (index 2), so an ad that also offers reading or answering
		// still counts: categories mapping to adType 2, 4, 6 and 7 all return true.
		ArrayList<Integer> list = BinaryUtil.decryptBinary(BenefitCategory,3) ;
		return list.get(2) == 1 ;

	}




	/**
	 * Exposes CREATOR, the static field the Parcelable mechanism uses to rebuild instances.
	 */
	public static Parcelable.Creator<ADEntity> getCreator() {
		return CREATOR;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public void setAd_address(String ad_address) {
		this.ad_address = ad_address;
	}

	public void setAd_content(String ad_content) {
		this.ad_content = ad_content;
	}

	public void setAd_date(String ad_date) {
		this.ad_date = ad_date;
	}

	public void setAd_id(String ad_id) {
		this.ad_id = ad_id;
	}

	public void setAd_imageURL(String ad_imageURL) {
		this.ad_imageURL = ad_imageURL;
	}

	public void setAd_smallImageURL(String ad_smallImageURL) {
		this.ad_smallImageURL = ad_smallImageURL;
	}

	public void setAd_title(String ad_title) {
		this.ad_title = ad_title;
	}

	public void setAdpId(String adpId) {
		this.adpId = adpId;
	}

	public void setAdvTargetUrl(String advTargetUrl) {
		this.advTargetUrl = advTargetUrl;
	}

	public void setAdvType(String advType) {
		this.advType = advType;
	}

	public void setAnswerBenifit(String answerBenifit) {
		this.answerBenifit = answerBenifit;
	}

	public void setBenefitCategory(int benefitCategory) {
		BenefitCategory = benefitCategory;
		//根据BenefitCategory算出 广告类型adType
		ArrayList<Integer> list = BinaryUtil.decryptBinary(BenefitCategory,3) ;

		// Entries 0, 1 and 2 are read as the read, answer and share bits, so the list needs at
		// least three entries or get throws. adType numbering does not follow the bit value: share
		// alone is type 2 and answer alone is type 3. A category with none of the three bits set
		// matches no branch and leaves adType at its previous value.
		boolean isRead = list.get(0) == 1;//阅读
		boolean isAnswer = list.get(1) == 1 ;//选择题
		boolean isShare = list.get(2) == 1 ;//分享


		//确定广告类型
		if (isRead  && !isAnswer && !isShare ) {//类型1 阅读
			adType = 1 ;
		} else if (!isRead && isAnswer  && !isShare ) {//类型 3 回答
			adType  = 3 ;
		} else if (!isRead  && !isAnswer && isShare ) {//类型 2 分享
			adType = 2 ;
		} else if (isRead && isShare   && !isAnswer) { //类型4 阅读及分享
			adType = 4 ;
		} else if (isRead   && isAnswer    && !isShare) {//类型5 阅读及答题
			adType = 5 ;
		} else if ( !isRead  && isAnswer  && isShare) { //类型6 回答及分享
			adType = 6 ;
		} else if (isRead  && isAnswer && isShare) { //类型7 阅读 回答及分享
			adType = 7 ;
		}


	}
	/**
	 *	01---只有阅读。
	 *	10---只有回答。
	 *	11---阅读，回答。
	 *	100---只有分享。
	 *	101---分享，阅读。
	 *	110---分享，回答。
	 *  111 分享，回答，阅读。
	 */
	public void setBenefitStatus(int benefitStatus) {
		BenefitStatus = benefitStatus;
		// Entry 0 goes to isRead, 1 to isAnswer and 2 to isShare, and any later entries are
		// ignored. adType and finishRead are not touched, so calculateReadState must be called
		// afterwards for finishRead to follow.
		ArrayList<Integer> status = BinaryUtil.decryptBinary(BenefitStatus,3) ;

		for (int i=0;i<status.size();i++){
			if (i == 0 ){
				isRead = status.get(i) ;
			}else if (i == 1){
				isAnswer = status.get(i) ;
			}else if (i == 2){
				isShare = status.get(i) ;
			}
		}


	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setFinishRead(int finishRead) {
		this.finishRead = finishRead;
	}

	public void setIsAnswer(int isAnswer) {
		this.isAnswer = isAnswer;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public void setIsShare(int isShare) {
		this.isShare = isShare;
	}

	public void setIscollection(int iscollection) {
		this.iscollection = iscollection;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public void setReadBenifit(String readBenifit) {
		this.readBenifit = readBenifit;
	}

	public void setShareBenifit(String shareBenifit) {
		this.shareBenifit = shareBenifit;
	}


	@Override
	public int describeContents() {
		// 0 states that the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the read order in CREATOR. Any field added, removed or moved must
		// change in both places, or every later value is read into the wrong field.
		dest.writeString(ad_id);
		dest.writeString(ad_title);
		dest.writeString(ad_content);
		dest.writeString(ad_imageURL);
		dest.writeString(ad_smallImageURL);
		dest.writeString(ad_date);
		dest.writeString(ad_address);
		dest.writeInt(isRead);
		dest.writeInt(iscollection);
		dest.writeInt(BenefitCategory);
		dest.writeInt(BenefitStatus);
		dest.writeInt(adType);
		dest.writeInt(isAnswer);
		dest.writeInt(isShare);
		dest.writeInt(finishRead);
		dest.writeString(advTargetUrl);
		dest.writeString(shareBenifit);
		dest.writeString(answerBenifit);
		dest.writeString(readBenifit);
		dest.writeString(advType);
		dest.writeString(contentType);
		dest.writeString(adpId);
		dest.writeString(url);
		dest.writeString(json);

	}

	public static final Creator<ADEntity> CREATOR = new Creator<ADEntity>() {
		@Override
		public ADEntity createFromParcel(Parcel in) {
			ADEntity entity = new ADEntity();
			entity.setAd_id(in.readString());
			entity.setAd_title(in.readString());
			entity.setAd_content(in.readString());
			entity.setAd_imageURL(in.readString());
			entity.setAd_smallImageURL(in.readString());
			entity.setAd_date(in.readString());
			entity.setAd_address(in.readString());
			// Read at its written position, before iscollection, but applied only after the
			// setters below that overwrite the flags.
			int isRead = in.readInt();
			entity.setIscollection(in.readInt());
			// setBenefitCategory and setBenefitStatus recompute adType and the three flags here.
			// The setAdType, setIsAnswer, setIsShare and setIsRead calls below then restore the
			// written values.
			entity.setBenefitCategory(in.readInt());
			entity.setBenefitStatus(in.readInt());
			entity.setAdType(in.readInt());
			entity.setIsAnswer(in.readInt());
			entity.setIsShare(in.readInt());
			entity.setIsRead(isRead);
			entity.setFinishRead(in.readInt());
			entity.setAdvTargetUrl(in.readString());
			entity.setShareBenifit(in.readString());
			entity.setAnswerBenifit(in.readString());
			entity.setReadBenifit(in.readString());
			entity.setAdvType(in.readString());
			entity.setContentType(in.readString());
			entity.setAdpId(in.readString());
			entity.setUrl(in.readString());
			entity.setJson(in.readString());
			return entity;
		}

		@Override
		public ADEntity[] newArray(int size) {
			return new ADEntity[size];
		}
	};

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {

		return url;
	}
}
