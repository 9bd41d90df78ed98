package com.zalnetia.weile.leshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.LeShopDetailActivity;
import com.zalnetia.weile.activity.LeShopMenuItemDetail;
import com.zalnetia.weile.activity.LeShopMenuMainActivity;
import com.zalnetia.weile.activity.LeShopMenuOrderActivity;
import com.zalnetia.weile.activity.LeShopMenuOrderReadingPayActivity;
import com.zalnetia.weile.activity.ToBeLeShopOrderActivity;
import com.zalnetia.weile.adapter.LeShopMenuAdapter;
import com.zalnetia.weile.entity.DeliveryAddressEntity;
import com.zalnetia.weile.entity.LeShopPendingPaymentEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.popupwindow.LeShopMenuItemBottomPopupWindow;
import com.zalnetia.weile.utils.LeShopMenuUrlUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.view.WheelView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.CardPackActions;
import stub.backend.LeShopActions;
import stub.backend.Store;

/**
 * Ordering at a shop, from its detail page: the menu by category (and its delivery times), the
 * cart, placing the order and paying it from the member's balance (less the voucher the page
 * offers) or from the member's card of the shop, also from the cart sheet; an order paid outside
 * (WeChat) stays unpaid, and cancelling it gives its voucher back, as cancelling a card-paid one
 * gives the card its amount back; an empty cart is refused.
 */
public class LeShopOrderTest extends LeShopTestBase {

	static final String SNACKS = "沙县小吃(鼓楼店)";
	static final String HOTPOT = "小肥羊火锅(五一店)";

	/** The detail page's "order" entry opens the shop's menu. */
	LeShopMenuMainActivity openMenu(String shopName) throws Exception {
		LeShopDetailActivity detail = openFromTab(shopName);
		detail.findViewById(R.id.rl_leshop_menu).performClick();
		idle();
		final LeShopMenuMainActivity menu = next(detail, LeShopMenuMainActivity.class);
		assertTrue("menu loaded", waitFor(new Condition() {
			@Override
			public boolean holds() {
				try {
					return menuAdapter(menu).getCount() > 0;
				} catch (Exception e) {
					return false;
				}
			}
		}, 10000));
		return menu;
	}

	static LeShopMenuAdapter menuAdapter(LeShopMenuMainActivity menu) throws Exception {
		return (LeShopMenuAdapter) field(menu, "menuAdapter");
	}

	/** Taps "+" (add) or "-" on the goods' row of the menu list. */
	static void tap(LeShopMenuMainActivity menu, String goods, boolean add) throws Exception {
		LeShopMenuAdapter adapter = menuAdapter(menu);
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, (ViewGroup) menu.findViewById(R.id.mlv_menu_value));
			if (texts(row).contains(goods)) {
				row.findViewById(add ? R.id.iv_add : R.id.iv_min).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError(goods + " not on the menu");
	}

	@Test
	public void menuShowsItsCategoriesItemsAndTimes() throws Exception {
		LeShopMenuMainActivity menu = openMenu(SNACKS);
		LeShopMenuAdapter adapter = menuAdapter(menu);
		assertEquals(2, adapter.getCategoryHeaders().size());
		List<String> rows = rowTexts((android.widget.AdapterView<?>) menu.findViewById(R.id.mlv_menu_value));
		assertTrue(rows.toString(), anyContains(rows, "拌面") && anyContains(rows, "蒸饺"));
		assertEquals(3, menu.merchantGoods.getReserveDay().size());
		// a goods row's "+" shows an image of a size to tap
		ImageView add = (ImageView) menu.findViewById(R.id.iv_add);
		assertTrue(add.isShown() && add.getWidth() > 0 && add.getDrawable() != null);
		awaitServedPicture((ImageView) menu.findViewById(R.id.img_menu), R.drawable.pic_delivery_default_gray);

		menu.openItemDetail(adapter, 1);
		LeShopMenuItemDetail item = next(menu, LeShopMenuItemDetail.class);
		assertTrue(texts(item.getWindow().getDecorView()).contains("拌面"));
	}

	@Test
	public void cartTotalAndCountFollowAddsAndRemovals() throws Exception {
		LeShopMenuMainActivity menu = openMenu(SNACKS);
		tap(menu, "拌面", true);
		tap(menu, "拌面", true);
		tap(menu, "扁肉", true);
		assertEquals("已选:3份", text(menu, R.id.tv_total_unit));
		assertEquals("¥19.00", text(menu, R.id.tv_total_price));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_next_step).getVisibility());
		tap(menu, "拌面", false);
		assertEquals("已选:2份", text(menu, R.id.tv_total_unit));
		assertEquals("¥13.00", text(menu, R.id.tv_total_price));
		// under the shop's minimum of 15 the order cannot go on
		assertEquals("还差¥2.00起送", text(menu, R.id.tv_to_send_price));
		assertEquals(View.GONE, menu.findViewById(R.id.btn_next_step).getVisibility());
	}

	@Test
	public void anOrderWithAnEmptyCartIsRefused() throws Exception {
		registerAndLogin("13700002002", "abc123");
		LeShopMenuMainActivity menu = openMenu(SNACKS);
		menu.goToOrder();
		assertEquals("请先选择菜单", lastToast());
		assertNull(shadowOf(menu).getNextStartedActivity());

		// and the stand-in refuses one sent without goods
		Answer answer = new Answer();
		LeShopMenuUrlUtils.addMerchantMenuOrder(answer, shopId(SNACKS), "张三", "鼓楼区杨桥路1号", "13700002002",
				"2030-01-01 12:00", 1, "", "", "", "", "", 0, null, null);
		assertTrue(answer.await(10000));
		assertEquals(0, answer.message.what);
		assertTrue(String.valueOf(answer.message.obj), String.valueOf(answer.message.obj).contains("购物车为空"));
		assertTrue(leshop().orders().isEmpty() || !ordersOf("13700002002").iterator().hasNext());
	}

	@Test
	public void anOrderIsPlacedAndPaidFromTheBalance() throws Exception {
		Store.User member = payingMember("13700003003", 100);
		LeShopMenuOrderReadingPayActivity pay = toPayPage(member);
		// a delivery slot picked on the time sheet: today's second
		View time = pay.findViewById(R.id.rl_send_time);
		time.requestRectangleOnScreen(new android.graphics.Rect(0, 0, time.getWidth(), time.getHeight()), true);
		idle();
		seen(time).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		((WheelView) sheet.findViewById(R.id.wl_time_list)).setCurrentItem(2);
		sheet.findViewById(R.id.tv_sure).performClick();
		assertTrue(text(pay, R.id.tv_time), text(pay, R.id.tv_time).endsWith(" 11:30-12:00"));
		// the pay page picks the balance itself when it covers the total
		payWithPassword(pay);
		LeShopActions.Order order = awaitOrder(member.phone);
		assertTrue(order.paid);
		assertEquals("1", order.status);
		assertEquals(19.0, order.total(), 0.001);
		assertEquals(100 - 19.0, LeShopActions.balance(member), 0.001);

		// the order page of the order awaiting use opens and shows it (once the app has the
		// stand-in's answer, which may come after the stand-in holds the order)
		ToBeLeShopOrderActivity orderPage = next(pay, ToBeLeShopOrderActivity.class);
		assertEquals(order.orderId, orderPage.getIntent().getStringExtra("EXTRA_ORDER_ID"));
		final ToBeLeShopOrderActivity page = orderPage;
		assertTrue("order shown", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return anyContains(texts(page.getWindow().getDecorView()), "拌面");
			}
		}, 10000));
		// the part paid from the account as the page reads it (1/1000 yuan)
		assertEquals(19000, ((LeShopPendingPaymentEntity) field(page, "order")).getAlreadyAccAcount(), 0.001);

		// once the shop has accepted it (on its own side), its page opens with the slot picked
		assertTrue(order.expectedTime, order.expectedTime.endsWith(" 11:30-12:00"));
		order.status = "2";
		final ToBeLeShopOrderActivity accepted = open(new Intent(app(), ToBeLeShopOrderActivity.class)
				.putExtra("EXTRA_ORDER_ID", order.orderId).putExtra("EXTRA_PAGER_INDEX", 0));
		await("accepted order shown", () -> order.expectedTime.equals(text(accepted, R.id.tv_send_time)), 10000);
	}

	@Test
	public void theVoucherIsTakenOffWhatTheBalancePaysAndUsed() throws Exception {
		Store.User member = payingMember("13700003023", 100);
		CardPackActions.Voucher voucher = deliveryVoucher(member);
		LeShopMenuOrderReadingPayActivity pay = toPayPage(member);
		assertEquals("还需支付 : ¥ 14.00", text(pay, R.id.tv_total));
		payWithPassword(pay);
		assertTrue(awaitOrder(member.phone).paid);
		assertEquals(100 - 14.0, LeShopActions.balance(member), 0.001);
		assertEquals(2, voucher.status());
		final ToBeLeShopOrderActivity page = next(pay, ToBeLeShopOrderActivity.class);
		assertTrue("voucher shown on the order", waitFor(() -> "省: ¥5.00".equals(text(page, R.id.tv_voucher_price)), 10000));
	}

	@Test
	public void aVoucherThePageDidNotTakeOffStaysUsable() throws Exception {
		Store.User member = payingMember("13700003033", 0);
		CardPackActions.Voucher voucher = deliveryVoucher(member);
		// WeChat is picked before the page has the member's vouchers: none is offered
		LeShopMenuOrderReadingPayActivity pay = toPayPage(member, R.id.rl_pay_weixing);
		assertTrue(text(pay, R.id.tv_total), text(pay, R.id.tv_total).startsWith("还需支付 : ¥ 19.0"));
		pay.findViewById(R.id.btn_pay).performClick();
		assertEquals(19.0, awaitOrder(member.phone).due(), 0.001);
		assertEquals(1, voucher.status());
	}

	@Test
	public void withoutThePasswordOnlyWithinTheSmallAmountSetting() throws Exception {
		Store.User member = payingMember("13700003013", 100);
		member.profile.put("littleLimitOpen", "1");
		member.profile.put("littleLimitValue", "50");
		LeShopMenuOrderReadingPayActivity pay = toPayPage(member);
		assertTrue(waitFor(() -> UserInfoManager.getUserInfo().littleLimitEntity.getLittleLimitValue() == 50, 10000));
		// lowered elsewhere after the page loaded it: 19 yuan without the password is refused
		member.profile.put("littleLimitValue", "10");
		pay.findViewById(R.id.btn_pay).performClick();
		assertTrue(toastShown("请输入交易密码", 10000));
		assertEquals(100, LeShopActions.balance(member), 0.001);

		member.profile.put("littleLimitValue", "20");
		pay.findViewById(R.id.btn_pay).performClick();
		assertTrue(awaitOrder(member.phone).paid);
		assertEquals(100 - 19.0, LeShopActions.balance(member), 0.001);
		next(pay, ToBeLeShopOrderActivity.class);
	}

	@Test
	public void anOrderPaidOutsideStaysUnpaidAndCancellingItGivesTheVoucherBack() throws Exception {
		Store.User member = payingMember("13700004004", 0);
		CardPackActions.Voucher voucher = deliveryVoucher(member);
		LeShopMenuOrderReadingPayActivity pay = toPayPage(member);
		// the pay way is a row to see and tap, with its word
		View weixin = pay.findViewById(R.id.rl_pay_weixing);
		assertTrue(weixin.isShown() && weixin.getHeight() > 0 && texts(weixin).contains("微信支付"));
		weixin.performClick();
		pay.findViewById(R.id.btn_pay).performClick();
		LeShopActions.Order order = awaitOrder(member.phone);
		idle();
		assertFalse(order.paid);
		assertEquals("8", order.status);
		assertEquals(2, voucher.status());

		// cancelled on its page (as the order list opens it), the unpaid order gives the voucher back
		final ToBeLeShopOrderActivity page = open(new Intent(app(), ToBeLeShopOrderActivity.class)
				.putExtra("EXTRA_ORDER_ID", order.orderId).putExtra("EXTRA_PAGER_INDEX", 0));
		await("cancel offered", () -> page.findViewById(R.id.bt_order_action).isShown() && "取消订单".equals(text(page, R.id.bt_order_action)), 10000);
		page.findViewById(R.id.bt_order_action).performClick();
		first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "确定").performClick();
		assertTrue(waitFor(() -> "7".equals(order.status), 10000));
		assertEquals(1, voucher.status());
		// the toast says what was done
		assertTrue(toastShown("订单已取消", 10000));
		// and its row in 美食订单 offers no more cancelling
		final View orders = open(LeShopMenuOrderActivity.class).getWindow().getDecorView();
		await("cancelled order listed", () -> texts(orders).contains("订单取消"), 10000);
		assertFalse(texts(orders).toString(), texts(orders).contains("取消订单"));
	}

	@Test
	public void aMemberPaysWithTheShopsStoredValueCard() throws Exception {
		Store.User member = payingMember("13700005005", 0);
		CardPackActions.Held card = CardPackActions.of(store()).giveCard(member.memberId, "7001");
		LeShopMenuOrderReadingPayActivity pay = hotpotPayPage();
		// the card way lists the member's card of the shop, picked
		android.widget.ListView cards = (android.widget.ListView) pay.findViewById(R.id.mlv_card_pay);
		assertTrue(cards.isShown());
		assertEquals("[小肥羊储值会员卡支付 余额:¥100.00]", rowTexts(cards).toString());
		payWithPassword(pay);
		LeShopActions.Order order = awaitOrder(member.phone);
		assertTrue("paid from the card", waitFor(() -> order.paid, 10000));
		assertEquals(100000 - 38000, card.amount);
		assertEquals("1", order.status);
		final ToBeLeShopOrderActivity page = next(pay, ToBeLeShopOrderActivity.class);
		assertTrue("card shown on the order", waitFor(() -> text(page, R.id.tv_pay_way).contains("小肥羊储值会员卡(NO." + card.no), 10000));
	}

	@Test
	public void theBalanceTurnedOnAndOffAgainLeavesTheCardToPay() throws Exception {
		Store.User member = payingMember("13700005055", 10);
		CardPackActions.Held card = CardPackActions.of(store()).giveCard(member.memberId, "7001");
		LeShopMenuOrderReadingPayActivity pay = hotpotPayPage();
		pay.findViewById(R.id.rl_pay_leb).performClick();
		pay.findViewById(R.id.rl_pay_leb).performClick();
		payWithPassword(pay);
		LeShopActions.Order order = awaitOrder(member.phone);
		assertTrue("paid from the card", waitFor(() -> order.paid, 10000));
		assertEquals(100000 - 38000, card.amount);
		assertEquals(10, LeShopActions.balance(member), 0.001);
		next(pay, ToBeLeShopOrderActivity.class);
	}

	@Test
	public void theCartSheetsNextStepOffersTheMembersCardToo() throws Exception {
		Store.User member = payingMember("13700005025", 0);
		CardPackActions.Held card = CardPackActions.of(store()).giveCard(member.memberId, "7001");
		LeShopMenuMainActivity menu = openMenu(HOTPOT);
		tap(menu, "羊肉卷", true);
		tap(menu, "肥牛", true);
		tap(menu, "手工面", true);
		menu.findViewById(R.id.tv_total_price).performClick();
		idle();
		// the sheet's 下一步 stays on it below the cart's rows
		View sheet = ((LeShopMenuItemBottomPopupWindow) field(menu, "bottomPopup")).getContentView();
		LeShopMenuOrderReadingPayActivity pay = payPage(menu, seen(sheet.findViewById(R.id.btn_next_step)));
		assertTrue(pay.findViewById(R.id.mlv_card_pay).isShown());
		payWithPassword(pay);
		LeShopActions.Order order = awaitOrder(member.phone);
		assertTrue("paid from the card", waitFor(() -> order.paid, 10000));
		assertEquals(100000 - 88000, card.amount);
	}

	@Test
	public void cancellingACardPaidOrderBeforeTheShopAcceptsPutsItBackOnTheCard() throws Exception {
		Store.User member = payingMember("13700005035", 0);
		CardPackActions.Held card = CardPackActions.of(store()).giveCard(member.memberId, "7001");
		LeShopMenuOrderReadingPayActivity pay = hotpotPayPage();
		payWithPassword(pay);
		LeShopActions.Order order = awaitOrder(member.phone);
		assertTrue("paid from the card", waitFor(() -> order.paid, 10000));
		final ToBeLeShopOrderActivity page = next(pay, ToBeLeShopOrderActivity.class);
		await("cancel offered", () -> page.findViewById(R.id.bt_order_action).isShown() && "取消订单".equals(text(page, R.id.bt_order_action)), 10000);
		page.findViewById(R.id.bt_order_action).performClick();
		first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "确定").performClick();
		assertTrue(waitFor(() -> "7".equals(order.status), 10000));
		assertEquals(100000, card.amount);
	}

	@Test
	public void aCardTooShortForTheOrderIsRefusedAndTheOrderStaysUnpaid() throws Exception {
		Store.User member = payingMember("13700005015", 0);
		CardPackActions.Held card = CardPackActions.of(store()).giveCard(member.memberId, "7001");
		LeShopMenuOrderReadingPayActivity pay = hotpotPayPage();
		card.amount = 30000; // spent elsewhere after the page showed it
		payWithPassword(pay);
		assertTrue(toastShown("卡内余额不足", 10000));
		assertEquals(30000, card.amount);
		assertEquals("8", awaitOrder(member.phone).status);
	}

	// ---- helpers ----

	/** A usable 5 yuan delivery voucher of the member. */
	CardPackActions.Voucher deliveryVoucher(Store.User member) {
		long now = System.currentTimeMillis();
		return CardPackActions.of(store()).voucher(member.memberId, "外送5元抵用券", 5000, 0, 4, now - 60000, now + 86400000);
	}

	/** Pays on the pay page, typing the trade password it asks for. */
	static void payWithPassword(LeShopMenuOrderReadingPayActivity pay) {
		pay.findViewById(R.id.btn_pay).performClick();
		// (the card way asks once the order is placed)
		assertTrue("trade password asked", waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, null) != null, 10000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText password = first(dialog.getWindow().getDecorView(), EditText.class, null);
		password.setText("654321");
		first(dialog.getWindow().getDecorView(), TextView.class, "确定").performClick();
	}

	/** A signed-in member with a trade password, the balance given and a delivery address. */
	Store.User payingMember(String phone, double balance) {
		Store.User user = store().addUser(phone, "abc123");
		user.profile.put("payPassword", "654321");
		user.profile.put("passwordBind", 1);
		LeShopActions.setBalance(user, balance);
		registerAndLogin(phone, "abc123");
		DeliveryAddressEntity address = new DeliveryAddressEntity();
		address.setPersName("张三");
		address.setPersMobile(phone);
		address.setProvince("福建省");
		address.setCity("福州市");
		address.setCounty("鼓楼区");
		address.setAddress("杨桥路1号");
		address.setIsDefault(1);
		final boolean[] saved = { false };
		try {
			HttpClient.request(ServiceUrl.getAddDeliveryAddressUrl(), ApiRequestBuilder.buildAddressSaveRequest(address),
					new ResponseCallback() {
						@Override
						public void onSuccess(String response) {
							saved[0] = true;
						}
					});
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		assertTrue("address saved", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return saved[0];
			}
		}, 10000));
		return user;
	}

	/**
	 * Menu: 2 拌面 and 1 扁肉 (¥19, over the minimum), then "next step" to the pay page, where the pay
	 * ways given are tapped before the stand-in answers the member's vouchers.
	 */
	LeShopMenuOrderReadingPayActivity toPayPage(Store.User member, int... payWaysFirst) throws Exception {
		LeShopMenuMainActivity menu = openMenu(SNACKS);
		tap(menu, "拌面", true);
		tap(menu, "拌面", true);
		tap(menu, "扁肉", true);
		return payPage(menu, payWaysFirst);
	}

	/** "Next step" from the menu to the pay page, where the pay ways given are tapped before the vouchers' answer. */
	LeShopMenuOrderReadingPayActivity payPage(LeShopMenuMainActivity menu, int... payWaysFirst) throws Exception {
		return payPage(menu, menu.findViewById(R.id.btn_next_step), payWaysFirst);
	}

	/** The given "next step" (the menu's or its cart sheet's) to the pay page. */
	LeShopMenuOrderReadingPayActivity payPage(LeShopMenuMainActivity menu, View nextStep, int... payWaysFirst) throws Exception {
		final LeShopMenuOrderReadingPayActivity pay;
		synchronized (CardPackActions.of(store())) { // the vouchers' answer waits meanwhile
			nextStep.performClick();
			pay = next(menu, LeShopMenuOrderReadingPayActivity.class);
			for (int way : payWaysFirst) {
				pay.findViewById(way).performClick();
			}
		}
		assertTrue("pay page ready", waitFor(new Condition() {
			@Override
			public boolean holds() {
				try {
					return Boolean.TRUE.equals(field(pay, "isFundCom"))
							&& field(pay, "deliveryAddress") != null;
				} catch (Exception e) {
					return false;
				}
			}
		}, 10000));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		return pay;
	}

	/** 小肥羊's menu: 1 羊肉卷 (¥38), then the pay page. */
	LeShopMenuOrderReadingPayActivity hotpotPayPage() throws Exception {
		LeShopMenuMainActivity menu = openMenu(HOTPOT);
		tap(menu, "羊肉卷", true);
		return payPage(menu);
	}

	static String shopId(String name) {
		for (LeShopActions.Shop s : leshop().shops()) {
			if (s.name.equals(name)) {
				return s.merchantId;
			}
		}
		throw new AssertionError(name);
	}

	/** Waits until the member has placed an order; his first. */
	static LeShopActions.Order awaitOrder(final String phone) {
		assertTrue("order placed", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return ordersOf(phone).iterator().hasNext();
			}
		}, 10000));
		return ordersOf(phone).iterator().next();
	}

	static List<LeShopActions.Order> ordersOf(String phone) {
		String memberId = store().userByPhone(phone) == null ? null
				: store().userByPhone(phone).memberId;
		List<LeShopActions.Order> out = new java.util.ArrayList<LeShopActions.Order>();
		for (LeShopActions.Order o : leshop().orders()) {
			if (o.memberId.equals(memberId)) {
				out.add(o);
			}
		}
		return out;
	}
}
