/*
 * Describes one goods item for its detail page and carries the buyer's order choices to the
 * purchase page in the same object. Every nested type is Serializable too, as putting this object
 * graph into an Intent requires. Server data sits in private fields behind accessors, while the
 * public fields hold order state that callers change directly. Lists such as goodsDetailUrlList,
 * productItemList and commentList are null until set, so readers must check before iterating.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 特产商品详情，由 Gson 解析，随 Intent 传给购买页。价格单位为元。
 * 公开字段 totalPrice、totalNumber、buyer 是购买页的下单状态（总价、件数、买家留言）。
 */
public class SpecialtyInformationEntity implements Serializable {
    /**
     * A fixed version id keeps the serialized form stable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Public order state kept beside the parsed fields. Gson also fills public fields, so a
     * response key named totalPrice, totalNumber or buyer would land here too.
     */
    public double totalPrice;
    public int totalNumber;
    public String buyer;
    /**
     * A text id here, while SpecialEntity.GoogsList uses a long.
     */
    private String gid;
    private String goodsName;
    private String desc;
    private String icon;
    /**
     * price and specialPrice are doubles, so amounts such as 0.1 are not exact and sums of them
     * may need rounding before display.
     */
    private double price; // 市场价
    private double specialPrice; // 特价
    private String unit;
    private String productAddress; // 原产地
    private String promise;
    private String remarks;
    /**
     * Only "1" means collected; null or any other text reads as not collected.
     */
    private String isCollection; // "1" 已收藏
    /**
     * An int here, while SpecialEntity carries the cart count as text.
     */
    private int cardCount; // 购物车件数
    private int commentCount;
    /**
     * Monthly sales as an int; it stays 0 when nothing sets it.
     */
    private int sellMonthNum;
    /**
     * A double, so adding it to a double total carries the same inexactness as the prices.
     */
    private double deliveryCosts; // 运费（元）
    /**
     * Either image list may be null when the response omits it.
     */
    private List<String> goodsDetailUrlList; // 商品图
    private List<String> content; // 详情图
    /**
     * The nested types below are what Gson builds for the matching keys; Gson ignores unknown
     * keys, so a renamed key or field leaves the list null without an error.
     */
    private List<ProductItemList> productItemList;
    private List<SellerList> sellerList;
    private List<SysTagList> sysTagList;
    private List<ParaExpandList> paraExpandList;
    /**
     * commentCount is a separate field, so it need not match this list's size.
     */
    private List<CommentList> commentList;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(double specialPrice) {
        this.specialPrice = specialPrice;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getProductAddress() {
        return productAddress;
    }

    public void setProductAddress(String productAddress) {
        this.productAddress = productAddress;
    }

    public String getPromise() {
        return promise;
    }

    public void setPromise(String promise) {
        this.promise = promise;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(String isCollection) {
        this.isCollection = isCollection;
    }

    public int getCardCount() {
        return cardCount;
    }

    public void setCardCount(int cardCount) {
        this.cardCount = cardCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getSellMonthNum() {
        return sellMonthNum;
    }

    public void setSellMonthNum(int sellMonthNum) {
        this.sellMonthNum = sellMonthNum;
    }

    public double getDeliveryCosts() {
        return deliveryCosts;
    }

    public void setDeliveryCosts(double deliveryCosts) {
        this.deliveryCosts = deliveryCosts;
    }

    public List<String> getGoodsDetailUrlList() {
        return goodsDetailUrlList;
    }

    public void setGoodsDetailUrlList(List<String> goodsDetailUrlList) {
        this.goodsDetailUrlList = goodsDetailUrlList;
    }

    public List<String> getContent() {
        return content;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }

    public List<ProductItemList> getProductItemList() {
        return productItemList;
    }

    public void setProductItemList(List<ProductItemList> productItemList) {
        this.productItemList = productItemList;
    }

    public List<SellerList> getSellerList() {
        return sellerList;
    }

    public void setSellerList(List<SellerList> sellerList) {
        this.sellerList = sellerList;
    }

    public List<SysTagList> getSysTagList() {
        return sysTagList;
    }

    public void setSysTagList(List<SysTagList> sysTagList) {
        this.sysTagList = sysTagList;
    }

    public List<ParaExpandList> getParaExpandList() {
        return paraExpandList;
    }

    public void setParaExpandList(List<ParaExpandList> paraExpandList) {
        this.paraExpandList = paraExpandList;
    }

    public List<CommentList> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CommentList> commentList) {
        this.commentList = commentList;
    }

    /**
     * 一种规格：id、描述、库存；count 为购买页上选的件数。
     */
    public static class ProductItemList implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Set on the purchase page and never sent by the server; nothing here caps it at quantity.
         */
        public int count;
        private String itemId;
        private String itemDesc;
        private int quantity; // 库存

        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public String getItemDesc() {
            return itemDesc;
        }

        public void setItemDesc(String itemDesc) {
            this.itemDesc = itemDesc;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }
    }

    /**
     * 商品的卖家。
     */
    public static class SellerList implements Serializable {
        private static final long serialVersionUID = 1L;

        private String proId; // 卖家 id
        private String sellerName;
        private String address;
        /**
         * The contact number is held as text exactly as received.
         */
        private String personMobile;
        private String uuid; // 卖家 IM 账号

        public String getProId() {
            return proId;
        }

        public void setProId(String proId) {
            this.proId = proId;
        }

        public String getSellerName() {
            return sellerName;
        }

        public void setSellerName(String sellerName) {
            this.sellerName = sellerName;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPersonMobile() {
            return personMobile;
        }

        public void setPersonMobile(String personMobile) {
            this.personMobile = personMobile;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }

    /**
     * 商品的规格名称标签。
     */
    public static class SysTagList implements Serializable {
        /**
         * A fixed version id, as in each nested type, because each one is serialized inside the
         * parent.
         */
        private static final long serialVersionUID = 1L;

        private String tagName;

        public String getTagName() {
            return tagName;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }
    }

    /**
     * 商品参数的一项：名称和值。
     */
    public static class ParaExpandList extends ProductSysTagEntity {
        /**
         * Adds only a version id; its name and value properties come from ProductSysTagEntity, as
         * set through setTagName and setTagValue in ShopGoodsCommentBean.
         */
        private static final long serialVersionUID = 1L;
    }

    /**
     * 商品的一条评价。star 为 1~3（差、中、好）；tagList 为购买规格的文字；re* 为追加评价及商家对它的答复。
     */
    public static class CommentList implements Serializable {
        private static final long serialVersionUID = 1L;

        private String user;
        private String lv;
        /**
         * The class comment gives 1 to 3, but nothing here rejects other numbers, and it stays 0
         * when nothing sets it.
         */
        private int star;
        private String date;
        private String content;
        /**
         * Plain text here, unlike the list of ProductSysTagEntity that ShopGoodsCommentBean builds
         * from its own tagList key.
         */
        private String tagList;
        /**
         * replyContent answers the first comment, while reReplyContent answers the follow-up in
         * reCommentContent; any of them may be null when absent.
         */
        private String replyContent;
        /**
         * The follow-up time is text and is not parsed here.
         */
        private String reCommentTime;
        private String reCommentContent;
        private String reReplyContent;

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getLv() {
            return lv;
        }

        public void setLv(String lv) {
            this.lv = lv;
        }

        public int getStar() {
            return star;
        }

        public void setStar(int star) {
            this.star = star;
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

        public String getTagList() {
            return tagList;
        }

        public void setTagList(String tagList) {
            this.tagList = tagList;
        }

        public String getReplyContent() {
            return replyContent;
        }

        public void setReplyContent(String replyContent) {
            this.replyContent = replyContent;
        }

        public String getReCommentTime() {
            return reCommentTime;
        }

        public void setReCommentTime(String reCommentTime) {
            this.reCommentTime = reCommentTime;
        }

        public String getReCommentContent() {
            return reCommentContent;
        }

        public void setReCommentContent(String reCommentContent) {
            this.reCommentContent = reCommentContent;
        }

        public String getReReplyContent() {
            return reReplyContent;
        }

        public void setReReplyContent(String reReplyContent) {
            this.reReplyContent = reReplyContent;
        }
    }
}
