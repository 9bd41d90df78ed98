/*
 * Builds the detail model of one advertisement from a server JSON object and keeps it
 * Serializable. The JSON constructor does all the work. It hands the object to
 * JSONReadUtils.jsonToObject, then reads several keys explicitly and collects the image, goods,
 * card and coupon lists. It also decodes BenefitStatus into the isRead, isAnswer and isShare flags
 * and BenefitCategory into adType, then calls calculateReadState to set finishRead. The raw JSON
 * text is kept in json. The setters only store values; none of them recompute the flags, adType or
 * finishRead.
 */
package com.zalnetia.weile.entity;

import android.text.TextUtils;

import com.zalnetia.weile.utils.BinaryUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.MyGsonUitl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdShowDetailEntity implements Serializable {

    private int status;

    private String adId;
    private String title;
    private String content;
    private int type;
    private int isProduct;
    private String productId;
    private String date;
    private int isRead;
    private int isCollection;
    private String advImageUrl;
    private String address;
    private double latitude;
    private double longitude;
    private String linkMobile;
    private String advTargetUrl;
    private String urlSupport;
    private String advIntroduceTitle;
    /**
     * Starts as an empty string, so getShareUrl gives "" rather than null when the JSON has no
     * shareUrl key.
     */
    private String shareUrl = "";


    private int adType;
    private int isShare;
    private int isAnswer;
    private int finishRead;
    private int BenefitStatus;//用户完成的情况
    private int BenefitCategory;//广告分类
    private String salesId;
    private List<SpecialEntity.GoogsList> goodsList;
    private List<TicketEntity> coupons;
    private List<CardEntity> mcards;
    private List<TicketEntity> cashCoupons;

    private String advIntroduceContent;
    private String shopName;
    private String shopDesc;

    /**
     * Filled from the detailImages array; the JSON constructor always sets it to a list, which may
     * be empty.
     */
    private ArrayList<AdShowImageEntity> produetimages;

    private String json;

    public AdShowDetailEntity() {
    }

    /**
     * Throws if any of isProduct, isRead, status, isCollection, bigImages or detailImages is
     * missing or of the wrong type, because plain get calls read them; the other keys are
     * optional.
     */
    public AdShowDetailEntity(JSONObject jsonObject) throws Exception {

        // Runs first, so the explicit reads below override whatever it assigns to the same fields.
        JSONReadUtils.jsonToObject(jsonObject, this);
        isProduct =jsonObject.getInt("isProduct");
        isRead = jsonObject.getInt("isRead");
        status = jsonObject.getInt("status");
        isCollection = jsonObject.getInt("isCollection");


        JSONArray jsonArray = jsonObject.getJSONArray("bigImages");
        // Only the first big image is used, and its smallImage key supplies advImageUrl; an empty
        // array leaves advImageUrl as it was.
        if(jsonArray.length()>0) {
            advImageUrl=jsonArray.getJSONObject(0).getString("smallImage");
        }

        JSONArray produetimgs=jsonObject.getJSONArray("detailImages");
        produetimages = new ArrayList<>();
        if(produetimgs!=null&&produetimgs.length()>0) {
            for(int i=0;i<produetimgs.length();i++){
                produetimages.add(new AdShowImageEntity(produetimgs.getJSONObject(i)));
            }
        }
        // BenefitCategory and BenefitStatus are read only when present and non-empty as text, so a
        // value sent as "" does not make getInt throw; when skipped they keep their current
        // values.
        if(jsonObject.has("BenefitCategory")&&!TextUtils.isEmpty(jsonObject.getString("BenefitCategory")))
        BenefitCategory = jsonObject.getInt("BenefitCategory") ;
        if(jsonObject.has("BenefitStatus")&&!TextUtils.isEmpty(jsonObject.getString("BenefitStatus")))
            BenefitStatus = jsonObject.getInt("BenefitStatus") ;

        // The three flags come from BenefitStatus, so the isRead taken from the isRead key above
        // is replaced by the read entry whenever the decoded list has one; entry 0 is read, 1
        // answer, 2 share.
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

        //根据BenefitCategory算出 广告类型adType
        ArrayList<Integer> list = BinaryUtil.decryptBinary(BenefitCategory,3) ;

        // Same mapping as ADEntity.setBenefitCategory: share alone is type 2 and answer alone type
        // 3. A category with no bits set leaves adType as it was; if that is 0, finishRead ends as
        // 0.
        boolean tempIsRead = list.get(0) == 1;//阅读
        boolean tempIsAnswer = list.get(1) == 1 ; //选择题
        boolean tempIsShare = list.get(2) == 1 ;//分享
        //确定广告类型
        if (tempIsRead  && !tempIsAnswer && !tempIsShare ) {//类型1 阅读
            adType = 1 ;
        } else if (!tempIsRead && tempIsAnswer  && !tempIsShare ) {//类型 3 回答
            adType  = 3 ;
        } else if (!tempIsRead  && !tempIsAnswer && tempIsShare ) {//类型 2 分享
            adType = 2 ;
        } else if (tempIsRead && tempIsShare   && !tempIsAnswer) { //类型4 阅读及分享
            adType = 4 ;
        } else if (tempIsRead   && tempIsAnswer   && !tempIsShare) {//类型5 阅读及答题
            adType = 5 ;
        } else if ( !tempIsRead  && tempIsAnswer  && tempIsShare) { //类型6 回答及分享
            adType = 6 ;
        } else if (tempIsRead  && tempIsAnswer && tempIsShare) { //类型7 阅读 回答及分享
            adType = 7 ;
        }


        // Each list is built only when its key holds a JSON array with at least one element. A
        // missing key, a non-array value or an empty array leaves the field as it was, which is
        // null unless something set it earlier.
        if(jsonObject.has("goodsList")&&jsonObject.get("goodsList") instanceof JSONArray){
            JSONArray goodsLists=jsonObject.getJSONArray("goodsList");
            if(goodsLists!=null&&goodsLists.length()>0) {
                goodsList = new ArrayList<>();
                for(int i=0;i<goodsLists.length();i++){
                    // Each goods entry is turned back into text and parsed with MyGsonUitl into
                    // SpecialEntity.GoogsList.
                    SpecialEntity.GoogsList googsList = MyGsonUitl.fromJson(goodsLists.getJSONObject(i).toString(), SpecialEntity.GoogsList.class);
                    goodsList.add(googsList);
                }
            }
        }
        if(jsonObject.has("cards")&&jsonObject.get("cards") instanceof JSONArray){
            JSONArray mcardarray=jsonObject.getJSONArray("cards");
            if(mcardarray!=null&&mcardarray.length()>0) {
                mcards = new ArrayList<>();
                for(int i=0;i<mcardarray.length();i++){
                    CardEntity cardEntity=new CardEntity(mcardarray.getJSONObject(i), 0);
                    mcards.add(cardEntity);
                }
            }
        }
        if(jsonObject.has("coupons")&&jsonObject.get("coupons") instanceof JSONArray){
            JSONArray couponsarray=jsonObject.getJSONArray("coupons");
            if(couponsarray!=null&&couponsarray.length()>0) {
                coupons = new ArrayList<>();
                for(int i=0;i<couponsarray.length();i++){
                    // coupons and cashCoupons use the same TicketEntity constructor and differ
                    // only in its last argument, 1 here and 0 for cashCoupons.
                    TicketEntity ticketEntity=new TicketEntity(couponsarray.getJSONObject(i),null,1);
                    coupons.add(ticketEntity);
                }
            }
        }
        if(jsonObject.has("cashCoupons")&&jsonObject.get("cashCoupons") instanceof JSONArray){
            JSONArray couponsarray=jsonObject.getJSONArray("cashCoupons");
            if(couponsarray!=null&&couponsarray.length()>0) {
                cashCoupons = new ArrayList<>();
                for(int i=0;i<couponsarray.length();i++){
                    TicketEntity ticketEntity=new TicketEntity(couponsarray.getJSONObject(i),null,0);
                    cashCoupons.add(ticketEntity);
                }
            }
        }
        if(jsonObject.has("shareUrl")){
            setShareUrl(jsonObject.getString("shareUrl"));
        }
        // Must run after the flags and adType are set above, because finishRead is computed from
        // them.
        calculateReadState();
        // Keeps the whole source JSON as text, including keys this class does not map.
        json=jsonObject.toString();

    }

    /**
     * Same rule as ADEntity.calculateReadState, but BenefitStatus is not rebuilt from the flags.
     * finishRead is 1 only when every task of adType is done; for example, adType 5 with isRead 1
     * and isAnswer 0 gives 0. Types 1 to 3 copy one flag as it is, and any adType outside 1 to 7
     * gives 0.
     */
    public void calculateReadState() {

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

    public int getIsProduct() {
        return isProduct;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAdId() {
        return adId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public String getProductId() {
        return productId;
    }

    public String getDate() {
        return date;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getIsCollection() {
        return isCollection;
    }

    public String getAdvImageUrl() {
        return advImageUrl;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getLinkMobile() {
        return linkMobile;
    }

    public String getAdvTargetUrl() {
        return advTargetUrl;
    }

    public String getUrlSupport() {
        return urlSupport;
    }

    public String getAdvIntroduceTitle() {
        return advIntroduceTitle;
    }

    public int getAdType() {
        return adType;
    }

    public int getFinishRead() {
        return finishRead;
    }

    public int getIsShare() {
        return isShare;
    }

    public int getIsAnswer() {
        return isAnswer;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getBenefitStatus() {
        return BenefitStatus;
    }

    public int getBenefitCategory() {
        return BenefitCategory;
    }

    public String getSalesId() {
        return salesId;
    }

    public void setSalesId(String salesId) {
        this.salesId = salesId;
    }

    public List<TicketEntity> getCoupons() {
        return coupons;
    }

    public List<CardEntity> getMcards() {
        return mcards;
    }

    public void setMcards(List<CardEntity> mcards) {
        this.mcards = mcards;
    }

    public List<SpecialEntity.GoogsList> getGoodsList() {

        return goodsList;
    }

    public List<TicketEntity> getCashCoupons() {
        return cashCoupons;
    }

    public String getAdvIntroduceContent() {
        return advIntroduceContent;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopDesc() {
        return shopDesc;
    }

    /**
     * Returns the same list as getProduetimages.
     */
    public ArrayList<AdShowImageEntity> getImages() {
        return produetimages;
    }

    public String getJson() {
        return json;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setFinishRead(int finishRead) {
        this.finishRead = finishRead;
    }

    public void setIsShare(int isShare) {
        this.isShare = isShare;
    }

    public void setIsAnswer(int isAnswer) {
        this.isAnswer = isAnswer;
    }

    /**
     * Stores the mask only. Unlike ADEntity, it does not split the mask into isRead, isAnswer and
     * isShare, so set those flags and call calculateReadState to keep finishRead in step.
     */
    public void setBenefitStatus(int benefitStatus) {
        BenefitStatus = benefitStatus;
    }

    /**
     * Stores the mask only; adType is not recomputed and must be set separately with setAdType.
     */
    public void setBenefitCategory(int benefitCategory) {
        BenefitCategory = benefitCategory;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIsProduct(int isProduct) {
        this.isProduct = isProduct;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setIsCollection(int isCollection) {
        this.isCollection = isCollection;
    }

    public void setAdvImageUrl(String advImageUrl) {
        this.advImageUrl = advImageUrl;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLinkMobile(String linkMobile) {
        this.linkMobile = linkMobile;
    }

    /**
     * Assigns the same field as setProduetimages.
     */
    public void setImages(ArrayList<AdShowImageEntity> images) {
        this.produetimages = images;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public ArrayList<AdShowImageEntity> getProduetimages() {
        return produetimages;
    }

    public void setProduetimages(ArrayList<AdShowImageEntity> produetimages) {
        this.produetimages = produetimages;
    }

    public void setAdvTargetUrl(String advTargetUrl) {
        this.advTargetUrl = advTargetUrl;
    }

    public void setUrlSupport(String urlSupport) {
        this.urlSupport = urlSupport;
    }

    public void setAdvIntroduceTitle(String advIntroduceTitle) {
        this.advIntroduceTitle = advIntroduceTitle;
    }

    public void setGoodsList(List<SpecialEntity.GoogsList> goodsList) {
        this.goodsList = goodsList;
    }

    public void setCoupons(List<TicketEntity> coupons) {
        this.coupons = coupons;
    }

    public void setCashCoupons(List<TicketEntity> cashCoupons) {
        this.cashCoupons = cashCoupons;
    }

    public void setAdvIntroduceContent(String advIntroduceContent) {
        this.advIntroduceContent = advIntroduceContent;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setShopDesc(String shopDesc) {
        this.shopDesc = shopDesc;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
