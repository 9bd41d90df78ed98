/*
 * Covers the card-order list with its unpaid count and its detail screen, and member-card refunds
 * started from a card's detail screen. It also covers the refund list and the refusal of a refund
 * larger than what was paid. Most tests open a screen, wait for its private lists to fill by
 * polling fields read by name, then act on adapter rows or view ids. Each result is checked on the
 * screen and against the backend's records. The confirm helpers press a button in the latest
 * dialog, so they must run right after the tap that raised that dialog.
 */
package com.zalnetia.weile.cardpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack_CardDetail;
import com.zalnetia.weile.activity.CardPack_Order;
import com.zalnetia.weile.activity.CardPack_Order_Refund;
import com.zalnetia.weile.activity.CardPack_Order_detail;
import com.zalnetia.weile.activity.CardPack_Refund;
import com.zalnetia.weile.activity.CardPack_Refund_Request_Success;
import com.zalnetia.weile.adapter.CardPackOrderAdapter;
import com.zalnetia.weile.adapter.RefundListAdapter;
import com.zalnetia.weile.base.TestTabActivity;
import com.zalnetia.weile.entity.CardPackOrderCount;
import com.zalnetia.weile.entity.CardPackOrderEntity;
import com.zalnetia.weile.entity.Refund;
import com.zalnetia.weile.utils.CardPackRequestUtil;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.CardPackActions;

/**
 * Card orders (list, counts, detail) and refunds: a member card's refund from its detail, the
 * refund list; a refund is never more than was paid, and one that would be is refused.
 */
public class OrdersRefundTest extends CardPackTestBase {

	/** Taps "确定" in the confirmation dialog that is showing. */
	static void confirm() {
		confirmWith("确定");
	}

	/** Taps the button with this text in the dialog that is showing. */
	static void confirmWith(String text) {
		// The dialog taken is whichever was shown last. A tap that raised no new dialog would
		// leave an older one here.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("a dialog", dialog);
		View ok = first(dialog.getWindow().getDecorView(), Button.class, text);
		assertNotNull("its 确定 button", ok);
		ok.performClick();
	}

	@Test
	public void orderListCountsAndDetail() {
		// One paid order for shop "7003" is put straight into the backend. The second order, made
		// through the app's request helper below, stays unpaid.
		CardPackActions.Order paid = cardpack().addPaidOrder(memberId, "7003", 2);
		// an unpaid one, made as CardPack_pay makes it
		final int[] made = { 0 };
		CardPackRequestUtil.makeMerchantCardOrder(1, "7004", null, 1, "1005", null, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				// The handler records the message code only. The wait below needs the code 900
				// before it opens the screen, so both orders exist before the list loads.
				made[0] = msg.what;
			}
		});
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return made[0] == 900;
			}
		}, 10000));

		final CardPack_Order orders = open(CardPack_Order.class);
		@SuppressWarnings("unchecked")
		List<Object> pages = (List<Object>) field(orders, "fragments");
		// The first page holds every order. Both the paid and the unpaid order must show up in its
		// list.
		final Object all = pages.get(0);
		assertTrue("orders listed", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return ((List<?>) field(all, "orders")).size() == 2;
			}
		}, 10000));
		assertTrue("count loaded", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return field(orders, "orderCount") != null;
			}
		}, 10000));
		// Of the two orders only the one made through the request helper is unpaid, so the created
		// count is 1.
		assertEquals(1, ((CardPackOrderCount) field(orders, "orderCount")).getCreateCount());

		@SuppressWarnings("unchecked")
		List<CardPackOrderEntity> list = (List<CardPackOrderEntity>) field(all, "orders");
		// The paid order sits at index 1 of the page's list. Its id, state 5 and price are checked
		// against what the backend recorded for it.
		CardPackOrderEntity done = list.get(1);
		assertEquals(paid.orderId, done.getOrderId());
		assertEquals(5, done.getState());
		assertEquals("45", done.getPrice());

		CardPackOrderAdapter adapter = (CardPackOrderAdapter) field(all, "adapter");
		View row = adapter.getView(1, null, new android.widget.FrameLayout(orders));
		// The click goes to the row's title area, which opens the order detail. The detail screen
		// must show the voucher's name and the order id.
		row.findViewById(R.id.rl_title).performClick();
		CardPack_Order_detail detail = next(orders, CardPack_Order_detail.class);
		assertTrue(waitForText(detail, "50元代金券"));
		assertTrue(waitForText(detail, paid.orderId));
	}

	@Test
	public void memberCardRefundGivesBackWhatIsLeftOfThePaidAmount() {
		CardPack_CardDetail detail = openMemberCard();
		// A handle on the card is taken before the refund so that its state can be checked once
		// the refund is made.
		CardPackActions.Held card = cardpack().cardOf(memberId, CardPackActions.MCARD, "小肥羊");
		detail.findViewById(R.id.rl_tuika).performClick();
		confirm();
		CardPack_Refund refund = next(detail, CardPack_Refund.class);
		// 100 paid, 49.5 left on the card: 49.5 goes back, not 100
		assertTrue(waitForText(refund, "49.5"));
		// Reason 2 is picked. Its text is what the backend must record as the refund's reason.
		refund.findViewById(R.id.ll_reason_2).performClick();
		refund.findViewById(R.id.btn_commit).performClick();
		CardPack_Refund_Request_Success ok = next(refund, CardPack_Refund_Request_Success.class);
		assertTrue(waitForText(ok, "退款申请已提交"));

		List<CardPackActions.Refund> refunds = cardpack().refundsOf(memberId);
		assertEquals(1, refunds.size());
		// The refund that showed as 49.5 is recorded as 49500, and the card is closed in the same
		// step.
		assertEquals(49500, refunds.get(0).amount);
		assertEquals("计划有变,没时间消费", refunds.get(0).reason);
		assertEquals(CardPackActions.CLOSED, card.state);

		// the refund list of the card orders shows it
		CardPack_Order_Refund list = open(CardPack_Order_Refund.class);
		@SuppressWarnings("unchecked")
		final List<Object> pages = (List<Object>) field(list, "fragments");
		assertTrue("refund listed", waitFor(new Condition() {
			@Override
			public boolean holds() {
				@SuppressWarnings("unchecked")
				List<Refund> shown = (List<Refund>) field(pages.get(0), "refunds");
				// The page loads its refunds after it opens, so the field can be null at first.
				// The poll checks for null before it reads the size.
				return shown != null && shown.size() == 1 && "49500".equals(shown.get(0).getRefundAmout());
			}
		}, 10000));
		// a refund row offers no cancel or pay
		View row = ((RefundListAdapter) field(pages.get(0), "adapter")).getView(0, null, new android.widget.FrameLayout(list));
		// The row's texts are read from the adapter's view, so the check needs no laid-out list.
		assertFalse(texts(row).contains("去付款"));
	}

	@Test
	public void aCardTakenBackFromAFriendCanBeRefunded() {
		CardPackActions.Held card = cardpack().cardOf(memberId, CardPackActions.MCARD, "小肥羊");
		// Lending the card to a newly made user makes the detail screen offer the take-back row.
		card.lentTo = store().addUser(newPhone(), PASSWORD).memberId;
		CardPack_CardDetail detail = openMemberCard();
		detail.findViewById(R.id.rl_shouhui).performClick();
		// The take-back dialog is kept so that the next check can tell whether the refund row
		// raised a new dialog.
		Dialog takeBack = ShadowDialog.getLatestDialog();
		confirm();
		assertTrue(waitForToast("收回成功"));
		assertNull(card.lentTo);

		// the refund row now asks to confirm the refund
		detail.findViewById(R.id.rl_tuika).performClick();
		// The refund row must now raise its own confirmation, not just leave the take-back dialog
		// as the latest one.
		assertNotSame("refund asked", takeBack, ShadowDialog.getLatestDialog());
		confirm();
		CardPack_Refund refund = next(detail, CardPack_Refund.class);
		assertTrue(waitForText(refund, "49.5"));
	}

	@Test
	public void refundBeyondThePaidAmountIsRefused() {
		// a merchant's gift card: a balance, nothing paid
		CardPackActions.Held gift = cardpack().giveCard(memberId, "7002");
		// The gift card gets a balance of 30000 while nothing was paid for it. Any refund would
		// therefore be more than the paid amount.
		gift.amount = 30000;
		MyCardPackActivityHolder tab = new MyCardPackActivityHolder();
		tab.open();
		tapRow(tab.members, "listView", "cards", "麦乐迪会员卡");
		CardPack_CardDetail detail = next(tab.screen, CardPack_CardDetail.class);
		assertTrue(waitForText(detail, "麦乐迪会员卡"));
		detail.findViewById(R.id.rl_tuika).performClick();
		confirm();
		// After the refusal no refund is recorded, and the card stays usable with its balance of
		// 30000 unchanged.
		assertTrue(waitForToast("退款金额超出实付金额"));
		assertTrue(cardpack().refundsOf(memberId).isEmpty());
		assertTrue(gift.usable());
		assertEquals(30000, gift.amount);
	}

	@Test
	public void payOnACancelledOrderStartsNoScreen() {
		cardpack().addPaidOrder(memberId, "7003", 1).state = CardPackActions.ORDER_CANCELLED;
		CardPack_Order orders = open(CardPack_Order.class);
		final Object all = ((List<?>) field(orders, "fragments")).get(0);
		assertTrue("order listed", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return ((List<?>) field(all, "orders")).size() == 1;
			}
		}, 10000));
		// Intents started by opening the list are drained first. This way the null check after the
		// pay click sees only what that click started.
		while (nextIntent(orders) != null) {
		}
		((CardPackOrderAdapter) field(all, "adapter")).getView(0, null, new android.widget.FrameLayout(orders))
				.findViewById(R.id.btn_pay).performClick();
		// an intent with no target would throw ActivityNotFoundException on a device
		assertNull(nextIntent(orders));
	}

	@Test
	public void noOrdersShowsTheEmptyHintInPlaceOfTheList() {
		CardPack_Order orders = open(CardPack_Order.class);
		final Object all = ((List<?>) field(orders, "fragments")).get(0);
		assertTrue("empty hint shown", waitFor(new Condition() {
			@Override
			public boolean holds() {
				// The empty hint appears once loading ends with no orders, so the test polls for
				// it. The list's scroll view must then be gone.
				return ((View) field(all, "emptyView")).getVisibility() == View.VISIBLE;
			}
		}, 10000));
		assertEquals(View.GONE, ((View) field(all, "scrollView")).getVisibility());
	}

	@Test
	public void theCardOrderPagesKeepTheirOrderTypeWhenTheSystemMakesThemAgain() {
		open(TestTabActivity.class);
		// The last controller is the tab activity just opened. recreate() rebuilds it as the
		// system does after a configuration change, and the rebuilt fragments come back from saved
		// state.
		TestTabActivity again = (TestTabActivity) controllers.get(controllers.size() - 1).recreate().get();
		for (Fragment page : again.getSupportFragmentManager().getFragments()) {
			// Every page restored by the fragment manager must still carry an order type other
			// than 0.
			assertNotEquals(0, field(page, "orderType"));
		}
	}

	/** The tab with its member-card page loaded. */
	class MyCardPackActivityHolder {
		com.zalnetia.weile.activity.MyCardPackActivity screen;
		Object members;

		/**
		 * Opens the card-pack tab and keeps its member-card fragment. It waits until that
		 * fragment's cards include "麦乐迪会员卡", so that callers can tap that row at once.
		 */
		void open() {
			screen = openTab();
			members = field(screen, "memberFragment");
			assertTrue(waitForCard(members, "cards", "麦乐迪会员卡"));
		}
	}
}
