/*
 * Supplies a wheel picker with one label per voucher, built from the formatted amount and the
 * voucher name.
 */
package com.zalnetia.weile.adapter;

import com.zalnetia.weile.entity.MineVouchersEntity;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.view.WheelAdapter;

import java.util.List;

public class MineVouchersWheelAdapter implements WheelAdapter {

	private List<MineVouchersEntity> vouchers;
	private MineVouchersEntity currentVoucher;
	
	public MineVouchersWheelAdapter(List<MineVouchersEntity> vouchers) {
		this.vouchers = vouchers;
	}
	
	@Override
	public String getItem(int index) {
		currentVoucher = vouchers.get(index);
		String voucher = "¥" + StringUtils.customizeOp(SafetyUitl.trydouble(StringUtils.getAmout(currentVoucher.getVoucherRMB() + ""))) +" "+ currentVoucher.getVouchersName();
		// Labels over 20 characters keep the first 20 plus "...", so a 25-character label shows
		// 23; getItem also leaves currentVoucher on the last entry asked for.
		if (voucher.length() > 20) {
			return voucher.substring(0,20)+"...";
		}
		return voucher;
	}

	@Override
	public int getItemsCount() {
		return vouchers == null ? 0 : vouchers.size();
	}

	@Override
	public int getMaximumLength() {
		return 0;
	}

}
