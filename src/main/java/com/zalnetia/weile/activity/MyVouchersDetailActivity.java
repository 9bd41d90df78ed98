/*
 * Fills the voucher detail screen from the MineVouchersEntity in the extra "data", and closes at
 * once if it is missing. Amounts go through StringUtils.getAmout for display. The status and scope
 * codes are mapped to labels in two switches, and the scope label is joined with the voucher's
 * description on the last line.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.MineVouchersEntity;
import com.zalnetia.weile.utils.StringUtils;

/**
 * 抵用券详情：VoucherAdapter 点选一张券时打开，券在 extra "data" 里。
 * 金额以厘为单位；status 1 可用、2 已使用、0 已失效；scope 1 全场、2 卡券、3 特产、4 外送。
 */
public class MyVouchersDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_vouchers_detail);
		((TextView) findViewById(R.id.title_text)).setText("抵用券详情");
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		MineVouchersEntity voucher = (MineVouchersEntity) getIntent().getSerializableExtra("data");
		// finish alone does not stop onCreate, so the return keeps the code below from reading a
		// null voucher.
		if (voucher == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.tv_voucher_name)).setText(voucher.getVouchersName());
		((TextView) findViewById(R.id.tv_voucher_money)).setText("¥" + StringUtils.getAmout("" + voucher.getVoucherRMB()));
		((TextView) findViewById(R.id.tv_voucher_limit)).setText(voucher.getUseLimit() > 0
				? "满" + StringUtils.getAmout("" + voucher.getUseLimit()) + "元可用" : "无使用门槛");
		((TextView) findViewById(R.id.tv_voucher_date)).setText("有效期 : " + voucher.getBeginTime() + " 至 " + voucher.getEndTime());
		String state;
		switch (voucher.getStatus()) {
		case 1:
			state = "可使用";
			break;
		case 2:
			state = "已使用";
			break;
		// Status 0, and any code other than 1 or 2, shows as expired.
		default:
			state = "已失效";
			break;
		}
		((TextView) findViewById(R.id.tv_voucher_state)).setText(state);
		String scope;
		switch (voucher.getScope()) {
		case 1:
			scope = "全场通用券";
			break;
		case 2:
			scope = "卡券";
			break;
		case 3:
			scope = "特产券";
			break;
		case 4:
			scope = "外送券";
			break;
		// An unknown scope gives an empty label, but the separator is still added in front of a
		// non-empty description.
		default:
			scope = "";
			break;
		}
		// With scope 1 and description "x" the line reads 全场通用券 · x; with no description it reads
		// just 全场通用券.
		String descript = voucher.getDescript() == null ? "" : voucher.getDescript();
		((TextView) findViewById(R.id.tv_voucher_descript)).setText(scope + (descript.length() > 0 ? " · " + descript : ""));
	}
}
