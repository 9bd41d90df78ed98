/*
 * Describes one of the user's vouchers: identifiers, face value and threshold in thousandths of a
 * yuan, scope, status and validity window, all read and written through plain accessors.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

/**
 * 我的抵用券。金额 voucherRMB、rmbValue、useLimit 的单位是 1/1000 元，useLimit 为 0 表示不限。
 */
public class MineVouchersEntity implements Serializable {
    /**
     * Fixed at 1 so that serialized vouchers can be read back across compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String vouchersId;
    private String vouchersFlowId;
    private String vouchersNo;
    private String vouchersName;
    /**
     * Example: 5000 here is 5 yuan, so divide by 1000 before showing it; because it is an int, the
     * largest value is 2147483647, about 2.1 million yuan.
     */
    private int voucherRMB;
    private int rmbValue;
    /**
     * Example: 100000 means the voucher is usable once the spend reaches 100 yuan, and 0 skips the
     * threshold check.
     */
    private int useLimit; // 满多少可用
    private int scope; // 使用范围
    /**
     * Only 1 has a stated meaning here, so test for it exactly rather than for any nonzero value.
     */
    private int status; // 1 可用
    /**
     * Both times are text, so they need parsing before any ordering or expiry check.
     */
    private String beginTime;
    private String endTime;
    private String descript;
    private String applyId;

    public String getVouchersId() {
        return vouchersId;
    }

    public void setVouchersId(String vouchersId) {
        this.vouchersId = vouchersId;
    }

    public String getVouchersFlowId() {
        return vouchersFlowId;
    }

    public void setVouchersFlowId(String vouchersFlowId) {
        this.vouchersFlowId = vouchersFlowId;
    }

    public String getVouchersNo() {
        return vouchersNo;
    }

    public void setVouchersNo(String vouchersNo) {
        this.vouchersNo = vouchersNo;
    }

    public String getVouchersName() {
        return vouchersName;
    }

    public void setVouchersName(String vouchersName) {
        this.vouchersName = vouchersName;
    }

    public int getVoucherRMB() {
        return voucherRMB;
    }

    public void setVoucherRMB(int voucherRMB) {
        this.voucherRMB = voucherRMB;
    }

    public int getRmbValue() {
        return rmbValue;
    }

    public void setRmbValue(int rmbValue) {
        this.rmbValue = rmbValue;
    }

    public int getUseLimit() {
        return useLimit;
    }

    public void setUseLimit(int useLimit) {
        this.useLimit = useLimit;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }
}
