/*
 * Detail of a pending food order filled by Gson. The class exposes getters only, so every value
 * comes from the parsed response and the object is read-only afterwards. Merchant, payment, refund
 * and complaint state sit side by side in flat fields, and the nested Voucher holds the voucher
 * used.
 */
package com.zalnetia.weile.entity;

import java.util.List;

/**
 * 待处理的点菜订单详情（由 Gson 解析）
 */
public class LeShopPendingPaymentEntity {
	private String orderId;
	private String merchantID; // 商家ID
	private String merchantName;
	private String merchantMemberId; // 商家的会员账号
	private String merchantSmsNO; // 商家电话
	/**
	 * When this is true, msg carries the text to show instead of the merchant's details.
	 */
	private boolean merchantIsDel; // 商家是否已删除
	private String msg; // 商家已删除时的提示
	private String status; // 订单状态
	/**
	 * payment is text, so it is compared as "1" or "2" rather than as a number.
	 */
	private String payment; // 1 到货付款 2 会员卡支付
	private String showVcard; // 支付用的会员卡号
	/**
	 * Both lists stay null when the response leaves them out, because Gson only fills keys that
	 * are present.
	 */
	private List<PayStoreCardEntity> cards; // 可用的会员卡
	private List<LeShopItemEntity> goodsList; // 点的菜品
	private String comments; // 备注
	private String address;
	private String consignor; // 收货人
	private String smsPhone; // 收货人电话
	private String create_time; // 下单时间
	private String expectedTime; // 期望送达时间
	/**
	 * autoTime and systemTime are both strings from the server; working out time left needs both
	 * parsed in the same format.
	 */
	private String autoTime; // 自动取消时间
	private String systemTime; // 服务器当前时间
	/**
	 * A refund in progress (1) and a refused refund ("2" in applyResult, reason in reason) are
	 * kept in separate fields of different types: one is an int, the other text.
	 */
	private int isApplyBackOrder; // 1 退单处理中
	private String applyResult; // "2" 退单被拒
	private String reason; // 退单被拒原因
	private String reasonMerchant; // 商家取消订单原因
	/**
	 * The two account amounts are doubles, while Voucher.rmbValue is an int in li, so sums across
	 * them need the units and types matched.
	 */
	private int isWeiLePayment; // 1 使用微乐账户支付
	private int isPayWeiLeAccAcount; // 1 已从微乐账户扣款
	private double weiLeAccount; // 应从微乐账户支付的金额
	private double alreadyAccAcount; // 已从微乐账户支付的金额
	private String complaintId; // 投诉ID
	private String complaintState; // 投诉状态
	/**
	 * Stays null when the order used no voucher, since Gson leaves an absent object field unset.
	 */
	private Voucher vouchers; // 使用的代金券

	/** 订单使用的代金券 */
	public static class Voucher {
		/**
		 * Filled by Gson through reflection; the class has no setters.
		 */
		private String vouchersName;
		/** 面值（厘） */
		private int rmbValue;

		public String getVouchersName() {
			return vouchersName;
		}

		/**
		 * Value in li as an int, e.g. 5000 for 5 yuan.
		 */
		public int getRmbValue() {
			return rmbValue;
		}
	}

	public String getOrderId() {
		return orderId;
	}

	public String getMerchantID() {
		return merchantID;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getMerchantMemberId() {
		return merchantMemberId;
	}

	public String getMerchantSmsNO() {
		return merchantSmsNO;
	}

	public boolean isMerchantIsDel() {
		return merchantIsDel;
	}

	public String getMsg() {
		return msg;
	}

	public String getStatus() {
		return status;
	}

	public String getPayment() {
		return payment;
	}

	public String getShowVcard() {
		return showVcard;
	}

	public List<PayStoreCardEntity> getCards() {
		return cards;
	}

	public List<LeShopItemEntity> getGoodsList() {
		return goodsList;
	}

	public String getComments() {
		return comments;
	}

	public String getAddress() {
		return address;
	}

	public String getConsignor() {
		return consignor;
	}

	public String getSmsPhone() {
		return smsPhone;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getExpectedTime() {
		return expectedTime;
	}

	public String getAutoTime() {
		return autoTime;
	}

	public String getSystemTime() {
		return systemTime;
	}

	public int getIsApplyBackOrder() {
		return isApplyBackOrder;
	}

	public String getApplyResult() {
		return applyResult;
	}

	public String getReason() {
		return reason;
	}

	public String getReasonMerchant() {
		return reasonMerchant;
	}

	public int getIsWeiLePayment() {
		return isWeiLePayment;
	}

	public int getIsPayWeiLeAccAcount() {
		return isPayWeiLeAccAcount;
	}

	public double getWeiLeAccount() {
		return weiLeAccount;
	}

	public double getAlreadyAccAcount() {
		return alreadyAccAcount;
	}

	public String getComplaintId() {
		return complaintId;
	}

	public String getComplaintState() {
		return complaintState;
	}

	public Voucher getVouchers() {
		return vouchers;
	}

}
