package com.zalnetia.weile.cardpack;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.AppTestBase;
import com.zalnetia.weile.activity.CardPack_CardDetail;
import com.zalnetia.weile.activity.CardPack_TicketDetail;
import com.zalnetia.weile.activity.MyCardPackActivity;
import com.zalnetia.weile.entity.CardPack_Entity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.CardPackActions;

/**
 * What the card pack tests share: a member of their own, logged in the way the app logs in, given
 * cards and vouchers as an operator gives them (seedCards), screens started from the intents the
 * app itself fires, and a look at what a screen shows.
 */
public abstract class CardPackTestBase extends AppTestBase {

	protected String memberId;
	protected String phone;

	static CardPackActions cardpack() {
		return CardPackActions.of(store());
	}

	/** Waits for the latest dialog to show holding the view of that id (what it was opened for), and gives it. */
	static Dialog dialogWith(final int viewId) {
		assertTrue("dialog with " + viewId, waitFor(new Condition() {
			@Override
			public boolean holds() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(viewId) != null;
			}
		}, 10000));
		return ShadowDialog.getLatestDialog();
	}

	/** A fresh phone number for each member the tests register. */
	static String newPhone() {
		return newPhone("135");
	}

	@Before
	public void loginMember() {
		// the tab's merchant filter is static; no filter to begin with
		MyCardPackActivity.merchantId = null;
		MyCardPackActivity.merchantType = null;
		phone = newPhone();
		memberId = registerAndLogin(phone, PASSWORD);
		seedCards(memberId);
	}

	/**
	 * What the shops gave the member: a valid and an expired coupon, a valid (paid) and an expired
	 * cash coupon, the hot-pot member card with a balance and two uses, and three vouchers (usable,
	 * used, expired).
	 */
	static void seedCards(String memberId) {
		CardPackActions cp = cardpack();
		long now = System.currentTimeMillis();
		long day = 24L * 3600 * 1000;
		cp.giveCard(memberId, "7006").expireAt = now + 20 * day;
		CardPackActions.Held oldCoupon = cp.giveCard(memberId, "7005");
		oldCoupon.expireAt = now - 2 * day;
		oldCoupon.reviewState = 1;
		CardPackActions.Held cash = cp.giveCard(memberId, "7003");
		cash.expireAt = now + 60 * day;
		cash.paidCash = cash.def.price;
		CardPackActions.Held oldCash = cp.giveCard(memberId, "7004");
		oldCash.expireAt = now - day;
		oldCash.paidCash = oldCash.def.price;
		CardPackActions.Held vip = cp.giveCard(memberId, "7001");
		vip.paidCash = vip.def.price;
		cp.consume(vip, 32000, 0, "小肥羊火锅(五一店)", now - 3 * day);
		cp.consume(vip, 18500, 0, "小肥羊火锅(五一店)", now - day);
		cp.voucher(memberId, "全场通用10元抵用券", 10000, 50000, 1, now - 5 * day, now + 30 * day);
		cp.voucher(memberId, "卡券5元抵用券", 5000, 0, 2, now - 20 * day, now + 10 * day).used = true;
		cp.voucher(memberId, "外送3元抵用券", 3000, 20000, 4, now - 40 * day, now - 10 * day);
	}

	/** The shop list's card entries open a ticket this way (LeShopItemView.gotoCardOrTicketDetail). */
	CardPack_TicketDetail shopTicket(String ticketId, int cardType, String shopId, String shopName) {
		Intent intent = new Intent(app(), CardPack_TicketDetail.class);
		intent.putExtra("ticketId", ticketId);
		intent.putExtra("merchantType", "1");
		intent.putExtra("cardType", cardType);
		intent.putExtra("type", 1);
		intent.putExtra("shopName", shopName);
		intent.putExtra("shopId", shopId);
		return open(intent);
	}

	/** The card pack tab, as MainTabActivity starts it. */
	MyCardPackActivity openTab() {
		Intent intent = new Intent(app(), MyCardPackActivity.class);
		intent.putExtra("isTabActivity", true);
		return open(intent);
	}

	static List<String> names(List<CardPack_Entity> cards) {
		List<String> out = new ArrayList<String>();
		for (CardPack_Entity c : cards) {
			out.add(c.getCardName());
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	static List<CardPack_Entity> list(Object fragment, String field) {
		return (List<CardPack_Entity>) field(fragment, field);
	}

	/** Waits until the card list (a fragment's list field) holds a card of that name. */
	static boolean waitForCard(final Object fragment, final String field, final String name) {
		return waitFor(new Condition() {
			@Override
			public boolean holds() {
				return names(list(fragment, field)).contains(name);
			}
		}, 10000);
	}

	/** Taps the row of the card in a card pack page (its pull-to-refresh list; row 0 is the header). */
	static void tapRow(Object fragment, String listField, String cardsField, String name) {
		int index = names(list(fragment, cardsField)).indexOf(name);
		PullToRefreshListView list = (PullToRefreshListView) field(fragment, listField);
		list.getRefreshableView().performItemClick(null, index + 1, 0);
	}

	/** The hot-pot member card's detail, reached by tapping its row in the tab's member-card page. */
	CardPack_CardDetail openMemberCard() {
		return openMemberCard("小肥羊储值会员卡");
	}

	/** The detail of the member card of that name, reached by tapping its row in the tab's member-card page. */
	CardPack_CardDetail openMemberCard(String name) {
		MyCardPackActivity tab = openTab();
		Object members = field(tab, "memberFragment");
		assertTrue(waitForCard(members, "cards", name));
		tapRow(members, "listView", "cards", name);
		CardPack_CardDetail detail = next(tab, CardPack_CardDetail.class);
		assertTrue("detail shown", waitForText(detail, name));
		return detail;
	}

	/** Waits until the screen shows a text containing part. */
	static boolean waitForText(final Activity screen, final String part) {
		return waitFor(new Condition() {
			@Override
			public boolean holds() {
				return anyContains(texts(screen.getWindow().getDecorView()), part);
			}
		}, 10000);
	}

	static boolean waitForToast(final String part) {
		return waitFor(new Condition() {
			@Override
			public boolean holds() {
				String toast = lastToast();
				return toast != null && toast.contains(part);
			}
		}, 10000);
	}
}
