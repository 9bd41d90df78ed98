package com.zalnetia.weile.cardpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack_CardDetail;
import com.zalnetia.weile.activity.CardPack_GetTicketSuccess;
import com.zalnetia.weile.activity.CardPack_Order;
import com.zalnetia.weile.activity.CardPack_TicketDetail;
import com.zalnetia.weile.activity.CardPack_pay;
import com.zalnetia.weile.activity.Cardpack_Recharge;
import com.zalnetia.weile.activity.Cardpack_RechargeRecord;
import com.zalnetia.weile.adapter.CardPackOrderAdapter;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.view.UISwitchButton;
import com.zalnetia.weile.weixingpay.WxPay;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.CardPackActions;
import stub.backend.Codes;
import stub.backend.LeShopActions;
import stub.backend.Reply;
import stub.backend.SpecialtyActions;
import stub.backend.Store;

/**
 * Buying and taking: recharging the member card from its detail with two combos (Cardpack_Recharge, CardPack_pay),
 * paid from the balance with the trade password, buying a cash coupon a shop offers and paying
 * outside (the payment stand-in answers unpaid, so the order stays unpaid and no coupon is issued;
 * cancelling it gives its voucher back; each WeChat try answers once, and the closed screen stops listening),
 * or from the balance less a voucher, buying a shop's paid member card, taking a free coupon.
 */
public class BuyPayTest extends CardPackTestBase {

	/** Pays outside with Alipay: the balance switch off, Alipay chosen, submit. */
	static void payWithAlipay(CardPack_pay pay) {
		UISwitchButton balance = (UISwitchButton) pay.findViewById(R.id.pay_checked);
		balance.setChecked(false);
		pay.findViewById(R.id.rl_pay_alipay).performClick();
		pay.findViewById(R.id.btn_submit).performClick();
	}

	List<CardPackActions.Order> orders() {
		return cardpack().ordersOf(memberId);
	}

	/** A member of the test's own with the trade password 654321 and a balance, logged in (nothing given yet). */
	Store.User payingMember(double balance) {
		Store.User me = store().addUser(newPhone(), PASSWORD);
		me.profile.put("payPassword", "654321");
		me.profile.put("passwordBind", 1);
		LeShopActions.setBalance(me, balance);
		memberId = registerAndLogin(me.phone, PASSWORD);
		return me;
	}

	/** Submits the pay screen from the balance, typing the trade password it asks for. */
	static void payFromTheBalance(CardPack_pay pay) {
		pay.findViewById(R.id.btn_submit).performClick();
		Dialog dialog = dialogWith(R.id.et_input_info);
		((EditText) dialog.findViewById(R.id.et_input_info)).setText("654321");
		dialog.findViewById(R.id.confirmation).performClick();
	}

	/** Waits until the member's only order is paid. */
	CardPackActions.Order awaitPaidOrder() {
		assertTrue("order paid", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return orders().size() == 1 && orders().get(0).state == CardPackActions.ORDER_DONE;
			}
		}, 10000));
		return orders().get(0);
	}

	@Test
	public void rechargeFromTheCardDetailIsPaidFromTheBalanceWithThePassword() {
		// a member with a trade password and a balance, as the login reads them
		Store.User me = payingMember(250);
		seedCards(memberId);
		CardPack_CardDetail detail = openMemberCard();
		CardPackActions.Held card = cardpack().cardOf(memberId, CardPackActions.MCARD, "小肥羊");
		long before = card.amount;

		detail.findViewById(R.id.rl_chongzhi).performClick();
		final Cardpack_Recharge recharge = next(detail, Cardpack_Recharge.class);
		final ListView combos = (ListView) recharge.findViewById(R.id.lv_list);
		assertTrue("combos listed", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return combos.getAdapter().getCount() == 2;
			}
		}, 10000));
		assertTrue(String.valueOf(((ArrayAdapter<?>) combos.getAdapter()).getItem(0)).contains("充100送10"));
		combos.performItemClick(null, 0, 0);
		CardPack_pay pay = next(recharge, CardPack_pay.class);
		assertTrue(waitForText(pay, "充100送10"));
		assertTrue(waitForText(pay, "250"));
		// two combos: charged 200 and credited 220
		pay.findViewById(R.id.iv_buy_plus).performClick();
		assertTrue(waitForText(pay, "总计 : ¥ 200.00"));
		payFromTheBalance(pay);
		assertEquals(5, awaitPaidOrder().source);
		assertEquals(before + 220000, card.amount);
		assertEquals(50, LeShopActions.balance(me), 0.001);
		// 充值记录 shows the paid (finished) recharge as 充值成功
		assertTrue(waitForText(tap(detail, R.id.rl_recharge_record, Cardpack_RechargeRecord.class), "充值成功"));
	}

	@Test
	public void buyingACashCouponPaidOutsideStaysUnpaidAndCancellingItGivesTheVoucherBack() {
		CardPackActions.Voucher voucher = cardVoucher();
		CardPack_pay pay = buyTheCashCoupon();
		payWithAlipay(pay);
		assertTrue("outside payment refused", waitForToast("支付宝支付不可用"));
		assertEquals(1, orders().size());
		final CardPackActions.Order order = orders().get(0);
		assertEquals(1, order.source);
		assertEquals(CardPackActions.ORDER_PAYING, order.state);
		assertEquals("2", order.outerpayType);
		assertTrue(order.issued.isEmpty());

		// reporting a payment the payment platform never confirmed leaves the order unpaid
		CardPackRequestUtil.payMerchantCardOrderSuccess(order.orderId);
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				return false;
			}
		}, 500);
		assertEquals(CardPackActions.ORDER_PAYING, order.state);
		int held = 0;
		for (CardPackActions.Held h : cardpack().cardsOf(memberId)) {
			if (h.def.id.equals("7003")) {
				held++;
			}
		}
		assertEquals("only the coupon given before", 1, held);
		assertEquals(2, voucher.status());

		// cancelled in the card orders' list, the unpaid order gives the voucher back: paying offers it again
		CardPack_Order list = open(CardPack_Order.class);
		final Object all = ((List<?>) field(list, "fragments")).get(0);
		assertTrue("order listed", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return ((List<?>) field(all, "orders")).size() == 1;
			}
		}, 10000));
		((CardPackOrderAdapter) field(all, "adapter")).getView(0, null, new FrameLayout(list))
				.findViewById(R.id.btn_canel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmation).performClick();
		assertTrue(waitForToast("取消订单成功"));
		assertEquals(CardPackActions.ORDER_CANCELLED, order.state);
		buyTheCashCoupon();
	}

	@Test
	public void payingWithWeChatAgainAnswersOnceAndLeavingStopsListening() {
		cardVoucher();
		CardPack_pay pay = buyTheCashCoupon();
		((UISwitchButton) pay.findViewById(R.id.pay_checked)).setChecked(false);
		pay.findViewById(R.id.rl_pay_weixing).performClick();
		pay.findViewById(R.id.btn_submit).performClick();
		assertTrue(waitForToast("请检查微信是否已经下线"));
		// the second try, unpaid as well, gives one notice, not one for each try so far
		int shown = ShadowToast.shownToastCount();
		pay.findViewById(R.id.btn_submit).performClick();
		assertTrue(waitFor(() -> ShadowToast.shownToastCount() > shown, 10000));
		settle(500);
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		// the closed screen no longer hears payment results
		Object receiver = field(pay, "payResultReceiver");
		closeScreens();
		assertFalse(shadowOf(app()).getReceiversForIntent(new Intent(WxPay.ACTION_PAY_RESULT)).contains(receiver));
	}

	private CardPackActions.Voucher cardVoucher() {
		long now = System.currentTimeMillis();
		return cardpack().voucher(memberId, "卡券8元抵用券", 8000, 0, 2, now - 60000, now + 86400000);
	}

	/** The shop's 50-yuan cash coupon's 立即购买: its pay screen, once it offers the member's card voucher. */
	private CardPack_pay buyTheCashCoupon() {
		CardPack_TicketDetail ticket = shopTicket("7003", 0, "1003", "巴贝拉自助餐厅");
		assertTrue(waitForText(ticket, "50元代金券"));
		ticket.findViewById(R.id.btn_buy).performClick();
		CardPack_pay pay = next(ticket, CardPack_pay.class);
		assertTrue(waitForText(pay, "卡券8元抵用券"));
		return pay;
	}

	@Test
	public void thePayScreenOffersTheMembersVoucherForCards() {
		long now = System.currentTimeMillis();
		cardVoucher();
		cardpack().voucher(memberId, "特产20元抵用券", 20000, 0, 3, now - 60000, now + 86400000);
		// the card-pack voucher, not the specialty one (nor the 10-yuan one, from 50 yuan on)
		CardPack_pay pay = buyTheCashCoupon();
		assertFalse(anyContains(texts(pay.getWindow().getDecorView()), "特产20元抵用券"));
		// its voucher row, +/-, pay ways and the balance switch, on as the screen charges it, are there to tap
		for (int id : new int[] { R.id.rl_pay_cardpack, R.id.iv_buy_minus, R.id.iv_buy_plus, R.id.rl_pay_weixing,
				R.id.rl_pay_alipay, R.id.rl_pay_union, R.id.pay_checked }) {
			View v = pay.findViewById(id);
			assertTrue(v.isShown() && v.getHeight() > 0);
		}
		assertTrue(((UISwitchButton) pay.findViewById(R.id.pay_checked)).isChecked());
		pay.findViewById(R.id.iv_buy_plus).performClick();
		assertTrue(waitForText(pay, "总计 : ¥ 90.00"));
		pay.findViewById(R.id.rl_pay_cardpack).performClick();
		assertTrue(((PopupWindow) field(pay, "voucherPopup")).isShowing());
	}

	@Test
	public void aVoucherRowTappedAfterTheVoucherListFailedDoesNotCrash() {
		CardPack_TicketDetail ticket = shopTicket("7003", 0, "1003", "巴贝拉自助餐厅");
		assertTrue(waitForText(ticket, "50元代金券"));
		ticket.findViewById(R.id.btn_buy).performClick();
		// a voucher named by the caller, before any order is made; the member's voucher list fails
		Intent intent = nextIntent(ticket).putExtra("vouchersId", "1");
		backend().register("getMyVouchersByMerchant", r -> Reply.error(Codes.FAILED, "查询失败"));
		try {
			CardPack_pay pay = open(intent);
			assertTrue(waitForToast("抵用券解析异常"));
			pay.findViewById(R.id.rl_pay_cardpack).performClick();
			assertTrue(pay.findViewById(R.id.rl_pay_cardpack).isShown());
		} finally {
			backend().register("getMyVouchersByMerchant", SpecialtyActions.of(store()));
		}
	}

	@Test
	public void aCashCouponIsPaidLessTheVoucherWhichIsThenUsed() {
		Store.User me = payingMember(100);
		CardPackActions.Voucher voucher = cardVoucher();
		CardPack_pay pay = buyTheCashCoupon();
		// without the balance: 45 less the voucher's 8 is left to pay
		((UISwitchButton) pay.findViewById(R.id.pay_checked)).setChecked(false);
		assertTrue(waitForText(pay, "还需支付 : ¥37.00"));
		((UISwitchButton) pay.findViewById(R.id.pay_checked)).setChecked(true);
		payFromTheBalance(pay);
		assertEquals(37000, awaitPaidOrder().issued.get(0).paidLebi);
		assertEquals(100 - 37, LeShopActions.balance(me), 0.001);
		assertEquals(2, voucher.status());
		assertTrue(((List<?>) cardpack().vouchersByMerchant(memberId, "1003", "KQ").get("1003")).isEmpty());
	}

	@Test
	public void aPaidMemberCardBoughtFromItsShopIsHeldOncePaid() {
		Store.User me = payingMember(150);
		// the shop list's card entry opens it this way (LeShopItemView.gotoCardOrTicketDetail)
		Intent intent = new Intent(app(), CardPack_CardDetail.class);
		intent.putExtra("cardId", "7001");
		intent.putExtra("type", 1);
		intent.putExtra("shopName", "小肥羊火锅(五一店)");
		intent.putExtra("shopId", "1001");
		CardPack_CardDetail detail = open(intent);
		assertTrue(waitForText(detail, "小肥羊储值会员卡"));
		// the offer's face value, on its detail and on the pay screen
		assertEquals("¥100", text(detail, R.id.tv_cardprice));
		detail.findViewById(R.id.btn_buy).performClick();
		CardPack_pay pay = next(detail, CardPack_pay.class);
		assertTrue(waitForText(pay, "100"));
		assertEquals("¥ 100", text(pay, R.id.tv_par_value));
		payFromTheBalance(pay);
		CardPackActions.Order order = awaitPaidOrder();
		assertEquals(4, order.source);
		CardPackActions.Held card = cardpack().cardOf(memberId, CardPackActions.MCARD, "小肥羊");
		assertEquals(100000, card.amount);
		assertEquals(50, LeShopActions.balance(me), 0.001);
	}

	@Test
	public void takingAFreeCoupon() {
		CardPack_TicketDetail ticket = shopTicket("7005", 1, "1003", "巴贝拉自助餐厅");
		assertTrue(waitForText(ticket, "免费饮品券"));
		ticket.findViewById(R.id.btn_buy).performClick();
		assertTrue("taken", waitForToast("领取优惠券成功"));
		CardPack_GetTicketSuccess done = next(ticket, CardPack_GetTicketSuccess.class);
		assertNotNull(done);
		CardPackActions.Held coupon = null;
		for (CardPackActions.Held h : cardpack().cardsOf(memberId)) {
			if (h.def.id.equals("7005") && h.usable()) {
				coupon = h;
			}
		}
		assertNotNull("a usable coupon is held now", coupon);
	}
}
