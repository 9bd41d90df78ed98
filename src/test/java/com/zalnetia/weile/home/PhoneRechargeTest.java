/*
 * Tests phone recharge along two paths. On the points path, openCredit goes through openShop to
 * the phone-credit page and taps the 10 yuan row priced at 1000 points. The test then types a
 * number and presses the confirm alert's positive button. On the balance path,
 * confirmFromTheBalance credits the member, sets the pay password and lets the Mine tab load the
 * figures. It then picks an amount and returns the confirm screen where each test types a
 * password. Each test checks the backend's recharge list and the member's points or balance.
 */
package com.zalnetia.weile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FundsManagement;
import com.zalnetia.weile.activity.IntegralShopActivity;
import com.zalnetia.weile.activity.MineMainActivity;
import com.zalnetia.weile.activity.MinePhoneRecharge;
import com.zalnetia.weile.activity.MinePhoneRechargeConfirm;
import com.zalnetia.weile.activity.MinePhoneRechargeResult;
import com.zalnetia.weile.activity.TelePhoneChargeActivity;
import com.zalnetia.weile.utils.UserInfoManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.backend.FundsActions;
import stub.backend.HomeActions;
import stub.backend.LeShopActions;

/** Phone recharge, with points from the points shop and with the balance from the Mine tab. */
public class PhoneRechargeTest extends HomeTestBase {

	@Test
	public void rechargingWithPointsReachesTheResult() {
		login();
		// 1500 points cover the 1000-point row and leave 500, the score asserted after the
		// recharge.
		HomeActions.setScore(member, 1500);
		TelePhoneChargeActivity charge = openCredit();
		((EditText) charge.findViewById(R.id.et_phone_num)).setText("13905001234");
		charge.findViewById(R.id.btn_phonerecharge_confirm).performClick();
		// The confirm button raises an alert, and the recharge goes ahead only through its
		// positive button.
		confirmDialog();
		await("recharged", new Condition() {
			@Override
			public boolean holds() {
				return home().recharges(member.memberId).size() == 1;
			}
		});
		assertEquals("13905001234", home().recharges(member.memberId).get(0).mobileNo);
		assertEquals(10, home().recharges(member.memberId).get(0).amount);
		assertEquals(500, HomeActions.score(member));
		idle();
		// Idling lets the reply handler start the result screen before next() looks for it.
		next(charge, MinePhoneRechargeResult.class);
	}

	@Test
	public void aRechargeToAnInvalidNumberIsRefused() {
		login();
		HomeActions.setScore(member, 1500);
		final TelePhoneChargeActivity charge = openCredit();
		((EditText) charge.findViewById(R.id.et_phone_num)).setText("12345678901");
		charge.findViewById(R.id.btn_phonerecharge_confirm).performClick();
		confirmDialog();
		await("answered", new Condition() {
			@Override
			public boolean holds() {
				// The confirm button turning clickable again marks that the refusal has been
				// handled.
				return charge.findViewById(R.id.btn_phonerecharge_confirm).isClickable();
			}
		});
		assertEquals(0, home().recharges(member.memberId).size());
		assertEquals(1500, HomeActions.score(member));
		assertNull(nextIntent(charge));
	}

	/** The server refuses a recharge the points don't cover, and the recharge screen says why. */
	@Test
	public void aRechargeWithTooFewPointsSaysWhy() {
		login();
		// 500 points against a 1000-point row, so the server refuses.
		HomeActions.setScore(member, 500);
		final TelePhoneChargeActivity charge = openCredit();
		((EditText) charge.findViewById(R.id.et_phone_num)).setText("13905001234");
		charge.findViewById(R.id.btn_phonerecharge_confirm).performClick();
		confirmDialog();
		// toastShown waits up to 10000 ms for the server's reason to appear as a toast.
		assertTrue(toastShown("积分不足，需要1000积分", 10000));
		assertEquals(0, home().recharges(member.memberId).size());
		assertEquals(500, HomeActions.score(member));
	}

	@Test
	public void rechargingFromTheBalanceWithThePayPassword() {
		MinePhoneRechargeConfirm confirm = confirmFromTheBalance();
		((EditText) confirm.findViewById(R.id.et_recharge_psw)).setText("654321");
		confirm.findViewById(R.id.btn_comfirm).performClick();
		await("recharged", new Condition() {
			@Override
			public boolean holds() {
				return home().recharges(member.memberId).size() == 1;
			}
		});
		assertEquals(30, home().recharges(member.memberId).get(0).amount);
		// The credit of 100000 shows as 100 yuan, so the backend counts thousandths of a yuan: 100
		// − 30 = 70 yuan is 70000.
		assertEquals(70, LeShopActions.balance(member), 0.001);
		assertEquals(70000, FundsActions.of(backend()).incomeBalance(member.memberId));
		idle();
		MinePhoneRechargeResult result = next(confirm, MinePhoneRechargeResult.class);
		assertTrue(texts(result.getWindow().getDecorView()).toString(),
				anyContains(texts(result.getWindow().getDecorView()), "成功"));
	}

	@Test
	public void aWrongPayPasswordSaysSo() {
		MinePhoneRechargeConfirm confirm = confirmFromTheBalance();
		((EditText) confirm.findViewById(R.id.et_recharge_psw)).setText("111111");
		confirm.findViewById(R.id.btn_comfirm).performClick();
		MinePhoneRechargeResult result = next(confirm, MinePhoneRechargeResult.class);
		// A wrong password still leads to the result screen, which shows the error hint; nothing
		// is recharged and the balance stays 100.
		assertEquals("交易密码错误,请输入正确的交易密码后,重试!", text(result, R.id.iv_recharge_result_hint));
		assertEquals(0, home().recharges(member.memberId).size());
		assertEquals(100, LeShopActions.balance(member), 0.001);
	}

	/** The confirm screen of a 30 yuan recharge from the balance (100 yuan, pay password 654321), from the Mine tab. */
	MinePhoneRechargeConfirm confirmFromTheBalance() {
		login();
		// 100000 in thousandths is the 100 yuan asserted on the recharge page.
		FundsActions.of(backend()).credit(member.memberId, 100000, "佣金");
		member.profile.put("payPassword", "654321");
		member.profile.put("passwordBind", 1);
		// the Mine tab's "my money" loads the member's figures, which the recharge page shows
		tap(open(MineMainActivity.class), R.id.rl_money, FundsManagement.class);
		// Waits until the cached user info shows balance 100, the figure the recharge page reads.
		await("figures loaded", () -> "100".equals(UserInfoManager.getUserInfo().user_balance_afterTax), 10000);
		// The bind flag is set on the backend profile above and here on the client's cached user
		// info.
		UserInfoManager.getUserInfo().passwordBind = 1;
		// Bulletin 1020 is the notice the recharge page shows, awaited below.
		home().bulletins.put("1020", "本周话费充值九五折");
		final MinePhoneRecharge recharge = open(MinePhoneRecharge.class);
		await("the recharge notice", new Condition() {
			@Override
			public boolean holds() {
				return "本周话费充值九五折".equals(text(recharge, R.id.tv_recharge_notice));
			}
		});
		assertTrue(text(recharge, R.id.tv_mineAccount).endsWith("100.0元"));
		((EditText) recharge.findViewById(R.id.et_recharge_phone)).setText("13905001234");
		((RadioButton) recharge.findViewById(R.id.rb_1)).performClick();
		recharge.findViewById(R.id.btn_phonerecharge_confirm).performClick();
		return next(recharge, MinePhoneRechargeConfirm.class);
	}

	/** The recharge screen of the points shop's "中国移动10元话费" row (the phone-credit page). */
	TelePhoneChargeActivity openCredit() {
		IntegralShopActivity shop = openShop();
		((android.support.v4.view.ViewPager) shop.findViewById(R.id.viewpager)).setCurrentItem(1);
		idle();
		final IntegralShopActivity s = shop;
		await("credit listed", new Condition() {
			@Override
			public boolean holds() {
				ListView credit = list(s, 1);
				// The credit page is ready once its list has four rows.
				return credit != null && rows(credit) == 4;
			}
		});
		ListView credit = list(shop, 1);
		List<String> rows = rowTexts(credit);
		int index = rows.indexOf("中国移动 10元 1000积分");
		assertTrue(rows.toString(), index >= 0);
		// The adapter builds a new row view for that position and the test clicks it, so the row
		// itself must carry the click handler that opens the recharge screen.
		credit.getAdapter().getView(index, null, credit).performClick();
		return next(shop, TelePhoneChargeActivity.class);
	}

	static void confirmDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Throws if no alert was shown, since getLatestAlertDialog then gives null.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
