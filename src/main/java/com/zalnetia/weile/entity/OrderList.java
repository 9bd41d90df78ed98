/*
 * Holds one specialty order from a single seller: the inherited consignee fields, the goods, price
 * parts in mixed units, and payment, delivery, refund and complaint data. Gson fills fields by
 * name, so each field name is its JSON key. The one field never taken from the server is time,
 * which is stamped when the list loads. Getters and setters only copy values and do no conversion,
 * so whoever reads the prices must handle the units.
 */
package com.zalnetia.weile.entity;

import java.util.List;

/**
 * 一个特产订单（一个商家），由 Gson 解析，随 Intent 传给订单详情页。
 * orderTotlePrice 为商品合计（不含运费），单位为元；payedAmount 单位为 1/1000 元；deliverFee、refundPrice 为元的文本。
 * time 不来自服务器：列表加载时记下的时间（秒），用于倒计时。
 */
public class OrderList extends ConsigneeEntity {
    /**
     * Fixed at 1 so that instances passed through an Intent still deserialize after compatible
     * field changes.
     */
    private static final long serialVersionUID = 1L;

    private String orderId;
    /**
     * Defaults to 0 when the key is missing, which matches no stated order type.
     */
    private int type; // 订单类型，4 为话费充值
    /**
     * Kept as text, so status checks must compare strings with equals.
     */
    private String status;
    private String sellerName;
    private String proId; // 卖家 id
    /**
     * Null when the JSON has no goodsList key; the getter returns the same list, so edits made
     * through it change this order.
     */
    private List<GoodsListEntity> goodsList;
    /**
     * Example: 20.0 here is 20 yuan, deliverFee "5" is 5 yuan and payedAmount "25000" is 25 yuan,
     * so convert all three to one unit before adding or comparing them.
     */
    private double orderTotlePrice;
    private int orderTotleNum;
    private String deliverFee;
    private String payedAmount;
    private String message; // 买家留言
    /**
     * Gson matches the key "isVouchers" to this field directly, so the unusual setter name does
     * not affect parsing.
     */
    private boolean isVouchers; // 是否用了抵用券
    private String vouchersFlowId;
    private String uuid; // 卖家 IM 账号
    private String deliverAddress;
    /**
     * Text, so it must be parsed before a countdown can be computed from it.
     */
    private String leaveTime; // 自动确认收货的截止时间
    private String companyName; // 快递公司
    private String deliverOrder; // 快递单号
    /**
     * Example: if it is stamped at T seconds and read at T+90, 90 seconds have passed; 0 means it
     * was never stamped.
     */
    private long time;
    private String outpayId; // 外部支付流水号
    /**
     * Text, so the two values are matched by string equality, not numerically.
     */
    private String payAccountType; // 2、3 为支付宝
    private String operateTime;
    private String createTime;
    /**
     * Yuan as text, for example "12.50"; unlike payedAmount it is not in thousandths.
     */
    private String refundPrice;
    private String url; // 物流查询地址
    /**
     * Complaint state and id are plain text read as given, and no state rule is enforced here.
     */
    private String complaintState;
    private String complaintId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public List<GoodsListEntity> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<GoodsListEntity> goodsList) {
        this.goodsList = goodsList;
    }

    public double getOrderTotlePrice() {
        return orderTotlePrice;
    }

    public void setOrderTotlePrice(double orderTotlePrice) {
        this.orderTotlePrice = orderTotlePrice;
    }

    public int getOrderTotleNum() {
        return orderTotleNum;
    }

    public void setOrderTotleNum(int orderTotleNum) {
        this.orderTotleNum = orderTotleNum;
    }

    public String getDeliverFee() {
        return deliverFee;
    }

    public void setDeliverFee(String deliverFee) {
        this.deliverFee = deliverFee;
    }

    public String getPayedAmount() {
        return payedAmount;
    }

    public void setPayedAmount(String payedAmount) {
        this.payedAmount = payedAmount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isVouchers() {
        return isVouchers;
    }

    public void setIsVouchers(boolean isVouchers) {
        this.isVouchers = isVouchers;
    }

    public String getVouchersFlowId() {
        return vouchersFlowId;
    }

    public void setVouchersFlowId(String vouchersFlowId) {
        this.vouchersFlowId = vouchersFlowId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDeliverAddress() {
        return deliverAddress;
    }

    public void setDeliverAddress(String deliverAddress) {
        this.deliverAddress = deliverAddress;
    }

    public String getLeaveTime() {
        return leaveTime;
    }

    public void setLeaveTime(String leaveTime) {
        this.leaveTime = leaveTime;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDeliverOrder() {
        return deliverOrder;
    }

    public void setDeliverOrder(String deliverOrder) {
        this.deliverOrder = deliverOrder;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getOutpayId() {
        return outpayId;
    }

    public void setOutpayId(String outpayId) {
        this.outpayId = outpayId;
    }

    public String getPayAccountType() {
        return payAccountType;
    }

    public void setPayAccountType(String payAccountType) {
        this.payAccountType = payAccountType;
    }

    public String getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(String operateTime) {
        this.operateTime = operateTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getRefundPrice() {
        return refundPrice;
    }

    public void setRefundPrice(String refundPrice) {
        this.refundPrice = refundPrice;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getComplaintState() {
        return complaintState;
    }

    public void setComplaintState(String complaintState) {
        this.complaintState = complaintState;
    }

    public String getComplaintId() {
        return complaintId;
    }

    public void setComplaintId(String complaintId) {
        this.complaintId = complaintId;
    }
}
