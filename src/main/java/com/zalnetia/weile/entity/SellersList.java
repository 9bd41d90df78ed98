/*
 * Groups one seller's goods with derived totals and the user's choices on the cart page.
 * totalPrice and totalNumber change only when setTotalPrice or setTotalNumber runs.
 * totalPriceFreight is rebuilt by both setTotalPrice and setDeliverFee from the current totalPrice
 * plus deliverFee. After goodsList or any quantity changes, call setTotalPrice so the freight
 * total follows.
 */
package com.zalnetia.weile.entity;

import com.zalnetia.weile.utils.PriceUtil;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车/下单页中一个商家及其商品。金额单位为元。
 * setTotalPrice()、setTotalNumber() 按 goodsList 重新计算 totalPrice、totalNumber；totalPriceFreight 为含运费的总价。
 * 公开字段是界面状态和下单参数：isSelect 勾选、isEdit 编辑中、leave_message 留言、抵用券选择等。
 */
public class SellersList implements Serializable {
    private static final long serialVersionUID = 1L;

    public double totalPrice;
    public int totalNumber;
    public double totalPriceFreight;
    public double payedAmount; // 已付金额（元）
    public double vochersMoney; // 抵用券抵扣（元）
    /**
     * Starts at -1 and is not checked against the size of vouchersEntity here.
     */
    public int vochersSelectIndex = -1; // vouchersEntity 中选中的下标，-1 为未选
    public List<MineVouchersEntity> vouchersEntity = new ArrayList<MineVouchersEntity>(); // 可用的抵用券，或订单用了的那张
    public boolean isVouchers;
    public String vouchersFlowId;
    public String leave_message;
    public boolean isSelect;
    public boolean isEdit;
    private String providerId;
    private String sellerName;
    private String orderId;
    private String status; // 订单状态
    private int gidcount; // 商品件数
    private List<GoodEntity_S> goodsList;
    private double deliverFee; // 运费（元）

    /**
     * Uses the totalPrice already stored, so if goods changed since the last setTotalPrice, the
     * freight total stays stale until that method runs again.
     */
    public void setDeliverFee(double deliverFee) {
        this.deliverFee = deliverFee;
        this.totalPriceFreight = totalPrice + deliverFee;
    }

    /** 按商品的单价和数量重新计算 totalPrice 和 totalPriceFreight */
    public void setTotalPrice() {
        BigDecimal sum = new BigDecimal(0);
        if (goodsList != null) {
            for (GoodEntity_S good : goodsList) {
                // Each price and count is turned into text by string concatenation before
                // PriceUtil.mul, and the results are added as BigDecimal, so summing the items
                // adds no double rounding.
                sum = sum.add(PriceUtil.mul(good.getSpecialPrice() + "", good.getNum() + ""));
            }
        }
        totalPrice = sum.doubleValue();
        // Example: goods whose products add up to 25.0, with deliverFee 8.0, give totalPrice 25.0
        // and totalPriceFreight 33.0.
        totalPriceFreight = totalPrice + deliverFee;
    }

    /** 按商品数量重新计算 totalNumber */
    public void setTotalNumber() {
        // A null or empty goodsList yields 0; counts 2 and 3 give 5.
        int count = 0;
        if (goodsList != null) {
            for (GoodEntity_S good : goodsList) {
                count += good.getNum();
            }
        }
        totalNumber = count;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getGidcount() {
        return gidcount;
    }

    public void setGidcount(int gidcount) {
        this.gidcount = gidcount;
    }

    public List<GoodEntity_S> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<GoodEntity_S> goodsList) {
        this.goodsList = goodsList;
    }

    public double getDeliverFee() {
        return deliverFee;
    }
}
