/*
 * Holds one page of the goods list and the cart badge count. The page is Serializable, and each
 * GoogsList item is both Serializable and Parcelable, so a single item can go into a Bundle either
 * way. The Parcel constructor and writeToParcel must handle the same fields in the same order and
 * types, so adding a field means changing both.
 */
package com.zalnetia.weile.entity;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;
import java.util.List;

/**
 * 特产商品列表的一页，由 Gson 解析；cardCount 为购物车件数的文本。
 */
public class SpecialEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The badge count is text and needs parsing before any arithmetic.
     */
    private String cardCount;
    private List<GoogsList> goodsList;

    public String getCardCount() {
        return cardCount;
    }

    public void setCardCount(String cardCount) {
        this.cardCount = cardCount;
    }

    public List<GoogsList> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<GoogsList> goodsList) {
        this.goodsList = goodsList;
    }

    /**
     * 列表中的一个商品。type "1" 普通、"14" 新品、"15" 推荐；logo 为角标类型；价格为元的文本。
     */
    public static class GoogsList implements Serializable, Parcelable {
        /**
         * A fixed version id keeps serialized items readable while the fields are unchanged.
         */
        private static final long serialVersionUID = 1L;

        /**
         * A long here, unlike the text ids in the other goods beans, and written with writeLong.
         */
        private long gid;
        private String goodsName;
        private String icon;
        private String specialPrice;
        private String marketPrice;
        private String sales; // 销量
        private String unit;
        private String address; // 原产地
        private int logo;
        /**
         * The field accepts any text; only the codes listed in the class comment have a meaning
         * given here.
         */
        private String type;

        /**
         * Kept public alongside the Parcel constructor, so an item can still be created empty and
         * filled through setters.
         */
        public GoogsList() {
        }

        /**
         * Reads in exactly the writeToParcel order: the long gid, seven strings, the int logo,
         * then type. Any mismatch shifts every later field.
         */
        protected GoogsList(Parcel in) {
            gid = in.readLong();
            goodsName = in.readString();
            icon = in.readString();
            specialPrice = in.readString();
            marketPrice = in.readString();
            sales = in.readString();
            unit = in.readString();
            address = in.readString();
            logo = in.readInt();
            type = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(gid);
            dest.writeString(goodsName);
            dest.writeString(icon);
            dest.writeString(specialPrice);
            dest.writeString(marketPrice);
            dest.writeString(sales);
            dest.writeString(unit);
            dest.writeString(address);
            dest.writeInt(logo);
            dest.writeString(type);
        }

        @Override
        public int describeContents() {
            // 0 declares that the parcel holds no file descriptors.
            return 0;
        }

        /**
         * Android rebuilds items through this public static CREATOR, and unparcelling fails
         * without it.
         */
        public static final Creator<GoogsList> CREATOR = new Creator<GoogsList>() {
            @Override
            public GoogsList createFromParcel(Parcel in) {
                return new GoogsList(in);
            }

            @Override
            public GoogsList[] newArray(int size) {
                // Used when unparcelling arrays of items; every slot starts null.
                return new GoogsList[size];
            }
        };

        public long getGid() {
            return gid;
        }

        public void setGid(long gid) {
            this.gid = gid;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getSpecialPrice() {
            return specialPrice;
        }

        public void setSpecialPrice(String specialPrice) {
            this.specialPrice = specialPrice;
        }

        public String getMarketPrice() {
            return marketPrice;
        }

        public void setMarketPrice(String marketPrice) {
            this.marketPrice = marketPrice;
        }

        public String getSales() {
            return sales;
        }

        public void setSales(String sales) {
            this.sales = sales;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getLogo() {
            return logo;
        }

        public void setLogo(int logo) {
            this.logo = logo;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
