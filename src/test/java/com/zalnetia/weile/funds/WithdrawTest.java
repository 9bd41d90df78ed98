package com.zalnetia.weile.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FundsManagement;
import com.zalnetia.weile.activity.FundsPasswordPageActivity;
import com.zalnetia.weile.activity.FundsPasswordSettingActivity;
import com.zalnetia.weile.activity.FundsWithDrawAgain1;
import com.zalnetia.weile.activity.FundsWithDrawAgain2;
import com.zalnetia.weile.activity.IndividualCenter;
import com.zalnetia.weile.activity.MineBankCard;
import com.zalnetia.weile.activity.MineMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.LeShopActions;
import stub.backend.Store;

/**
 * Withdrawing from "my money". The first time the card (with the holder's identity) and the
 * funds password are asked for on the way; then the money is drawn to the card. A withdrawal above
 * the balance or below the least amount is refused, and so is a wrong funds password.
 */
public class WithdrawTest extends FundsTestBase {

	private Store.User me;
	private FundsManagement money;

	private MineMainActivity mine;

	/** Logs in with 200 yuan of income and 80 yuan of balance, and opens "my money". */
	private void openMoney() {
		me = login();
		LeShopActions.setBalance(me, 80);
		funds().credit(me.memberId, 200000, "佣金");
		mine = open(MineMainActivity.class);
		money = tap(mine, R.id.rl_money, FundsManagement.class);
		awaitText(money, R.id.balance_afterTax, "200元");
		assertEquals("80元", text(money, R.id.fund_cash_balance));
	}

	/** The first withdrawal: the card page, then the funds password page. */
	private void firstTimeSetUp() {
		MineBankCard card = openBankCard(money, R.id.fund_withdrawMoney);
		fillAndCommitCard(card, "李四", ID_NUMBER, "6222021234567890123");
		setFundsPassword(card);
	}

	/** The funds password page that a committed card leads to. */
	private void setFundsPassword(MineBankCard card) {
		FundsPasswordSettingActivity setting = awaitScreen(card, FundsPasswordSettingActivity.class);
		assertTrue(card.isFinishing());
		type(setting, R.id.edit_setbusinesspsd, "pay123456");
		type(setting, R.id.edit_setbusinesspsd2, "pay123456");
		click(setting, R.id.btn_getcode);
		await("the code is sent", new Condition() {
			@Override
			public boolean holds() {
				return store().lastCode(me.phone) != null;
			}
		}, 10000);
		type(setting, R.id.edit_setbusinesspsd_code, store().lastCode(me.phone));
		click(setting, R.id.btn_sure);
		awaitScreen(setting, FundsPasswordPageActivity.class);
		assertEquals("pay123456", me.profile.get("payPassword"));
	}

	/** "提现" on the money page, all set: the withdrawal page with the card loaded. */
	private FundsWithDrawAgain1 openWithdraw() {
		click(money, R.id.fund_withdrawMoney);
		final FundsWithDrawAgain1 draw = awaitScreen(money, FundsWithDrawAgain1.class);
		awaitText(draw, R.id.tv_bankNum, "尾号0123      储蓄卡");
		return draw;
	}

	private void withdraw(FundsWithDrawAgain1 draw, String amount, String password) {
		type(draw, R.id.ed_withdrawNum, amount);
		type(draw, R.id.ed_withdrawPSW, password);
		click(draw, R.id.btn_withdraw);
	}

	@Test
	public void firstTimeAsksForCardAndPasswordThenDraws() {
		openMoney();
		firstTimeSetUp();

		FundsWithDrawAgain1 draw = openWithdraw();
		assertEquals("中国工商银行", text(draw, R.id.tv_bankNameAndUserName));
		assertEquals("200元", text(draw, R.id.account_incoming_money));
		withdraw(draw, "100", "pay123456");
		confirmDialog();
		FundsWithDrawAgain2 done = awaitScreen(draw, FundsWithDrawAgain2.class);
		assertEquals("100.00 元", text(done, R.id.funds_realwithdrawaccount));
		assertEquals(100000, funds().incomeBalance(me.memberId));
		assertEquals(1, funds().withdrawals(me.memberId).size());
		assertEquals("6222021234567890123", funds().withdrawals(me.memberId).get(0).bankAccountNo);

		// again: straight to the withdrawal page, now from the 微乐 balance
		money = tap(mine, R.id.rl_money, FundsManagement.class);
		awaitText(money, R.id.balance_afterTax, "100元");
		FundsWithDrawAgain1 again = openWithdraw();
		click(again, R.id.rl_balance);
		withdraw(again, "25", "pay123456");
		confirmDialog();
		settle(1000);
		// 25 yuan is under the least amount: refused, nothing drawn
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals(1, funds().withdrawals(me.memberId).size());
		assertEquals(80.0, LeShopActions.cash(me), 0.001);
	}

	@Test
	public void aboveTheBalanceOrWrongPasswordIsRefused() {
		openMoney();
		firstTimeSetUp();
		FundsWithDrawAgain1 draw = openWithdraw();

		// more than the income waiting: caught on the page
		withdraw(draw, "250", "pay123456");
		awaitToast("提现余额不足");

		// a wrong funds password: refused by the backend
		withdraw(draw, "100", "wrong000");
		confirmDialog();
		awaitToast("交易密码错误");
		assertEquals(200000, funds().incomeBalance(me.memberId));

		// the page thinks the balance is 80 yuan, but it was spent meanwhile: the backend refuses
		click(draw, R.id.rl_balance);
		LeShopActions.setBalance(me, 10);
		withdraw(draw, "60", "pay123456");
		confirmDialog();
		settle(1000);
		assertNull(shadowOf(draw).getNextStartedActivity());
		assertEquals(10.0, LeShopActions.balance(me), 0.001);
		assertEquals(0, funds().withdrawals(me.memberId).size());
	}

	@Test
	public void anAmountWithFenIsRefusedOnThePage() {
		openMoney();
		firstTimeSetUp();
		FundsWithDrawAgain1 draw = openWithdraw();
		withdraw(draw, "100.5", "pay123456");
		awaitToast("请输入正确的整数金额");
		assertEquals(0, funds().withdrawals(me.memberId).size());
	}

	/** 北京市 is a municipality: the picker gives no city of its own, and the card is kept and drawn to. */
	@Test
	public void aMunicipalityCardIsKeptAndDrawnTo() {
		openMoney();
		MineBankCard card = openBankCard(money, R.id.fund_withdrawMoney);
		click(card, R.id.btn_add);
		type(card, R.id.et_name, "李四");
		type(card, R.id.et_idcard, ID_NUMBER);
		type(card, R.id.ed_mine_bankcard_cardnum, "6222021234567890123");
		type(card, R.id.ed_mine_bankcard_cardsubbranch, "北京西单支行");
		click(card, R.id.rl_mine_bankcard_cardprovince);
		// the picker opens on its first province, 北京市
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_submit).performClick();
		assertEquals("北京市", text(card, R.id.tv_mine_bankcard_cardprovince));
		click(card, R.id.btn_commit);
		setFundsPassword(card);
		assertEquals("北京市", funds().account(me.memberId).provinceName);

		FundsWithDrawAgain1 draw = openWithdraw();
		withdraw(draw, "100", "pay123456");
		confirmDialog();
		awaitScreen(draw, FundsWithDrawAgain2.class);
		assertEquals(1, funds().withdrawals(me.memberId).size());
	}

	/** Opens the little-limit dialog from the personal centre's switch, picks a level and confirms with the password. */
	private Dialog littleLimit(IndividualCenter centre, int level, String password) {
		click(centre, R.id.sb_little_limit);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("the little-limit dialog", dialog.isShowing());
		dialog.findViewById(level).performClick();
		((EditText) dialog.findViewById(R.id.et_input_info)).setText(password);
		dialog.findViewById(R.id.confirmation).performClick();
		return dialog;
	}

	@Test
	public void littleLimitIsOpenedWithTheFundsPassword() {
		me = login();
		me.profile.put("payPassword", "pay123456");
		IndividualCenter centre = tap(open(MineMainActivity.class), R.id.rl_user_center, IndividualCenter.class);

		// a wrong funds password: refused by the backend, the limit stays closed
		littleLimit(centre, R.id.rb_level2, "wrong000");
		awaitToast("设置小额免密时,交易密码错误");
		assertNull(me.profile.get("littleLimitOpen"));

		Dialog dialog = littleLimit(centre, R.id.rb_level2, "pay123456");
		assertEquals("200元以内免密支付", ((TextView) dialog.findViewById(R.id.txt_little_limit_without_pwd_tip)).getText().toString());
		awaitToast("设置小额免密成功");
		assertEquals("1", me.profile.get("littleLimitOpen"));
		assertEquals("200", me.profile.get("littleLimitValue"));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.rl_setting_detail).getVisibility());
		assertEquals(R.id.rb_level2, ((RadioGroup) centre.findViewById(R.id.rg_little_limit_select)).getCheckedRadioButtonId());
		assertEquals("200元以内免密支付", text(centre, R.id.txt_little_limit_without_pwd_tip));
	}
}
