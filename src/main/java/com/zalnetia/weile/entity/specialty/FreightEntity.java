/*
 * Uses one set of flat public fields for both the per-item freight request and the fee reply.
 */
package com.zalnetia.weile.entity.specialty;

import java.util.List;

/**
 * 运费：请求时每件商品一项（merchantId、productId、count，由 Gson 序列化），
 * 返回时 deliverFeeGroup 给出各商家的运费。
 */
public class FreightEntity {
    public String merchantId;
    public String productId;
    public int count;
    public List<DeliverFeeGroup> deliverFeeGroup;

    /**
     * 一个商家的运费，deliverFee 的单位是 1/1000 元。
     */
    public static class DeliverFeeGroup {
        public String merchantId;
        /**
         * The fee is text in thousandths of a yuan, so "5000" means 5 yuan; parse it and divide by
         * 1000 before showing it.
         */
        public String deliverFee;
    }
}
