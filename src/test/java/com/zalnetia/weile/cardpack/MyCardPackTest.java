/*
 * Tests the card pack tab and the screens around it against the member seeded in @Before: the
 * valid lists in the tab's three pages, the expired lists with deleting expired cash coupons,
 * filtering by merchant, and the request helpers' failure message. Screens are opened by intent or
 * through MainTabActivity, and their list fields are read by name and polled for up to 10 s. Two
 * tests work below the screens: one binds CardPackAdapter2 rows by hand to check recycling, one
 * re-creates the expired-cards screen. filterByMerchant sets the static
 * MyCardPackActivity.merchantId, which the base's @Before clears for the next test.
 */
package com.zalnetia.weile.cardpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack;
import com.zalnetia.weile.activity.MainTabActivity;
import com.zalnetia.weile.activity.MyCardPackActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.activity.CradPack_SelectMearch;
import com.zalnetia.weile.activity.MyCardPackFailureActivity;
import com.zalnetia.weile.adapter.CardPackAdapter2;
import com.zalnetia.weile.fragment.CouponFragment;
import com.zalnetia.weile.entity.CardEntity;
import com.zalnetia.weile.entity.CardPack_Entity;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.view.LoadDataView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.CardPackActions;

/**
 * The card pack tab (MyCardPackActivity, as MainTabActivity starts it): coupons, cash coupons and
 * member cards that are valid, each in its own page; the expired ones under "查看失效券".
 */
public class MyCardPackTest extends CardPackTestBase {

	@Test
	public void tabListsValidCardsTicketsAndVouchers() {
		MyCardPackActivity tab = openTab();
		Object coupons = field(tab, "voucherFragment");
		Object cash = field(tab, "cardFragment");
		Object members = field(tab, "memberFragment");
		assertTrue("coupon listed", waitForCard(coupons, "cardList", "满100减20优惠券"));
		assertTrue("cash coupon listed", waitForCard(cash, "cards", "50元代金券"));
		assertTrue("member card listed", waitForCard(members, "cards", "小肥羊储值会员卡"));
		// the expired ones are not among the valid
		assertFalse(names(list(coupons, "cardList")).contains("免费饮品券"));
		assertFalse(names(list(cash, "cards")).contains("40元观影代金券"));
		// the member card's row shows its balance (100 - 32 - 18.5)
		CardPack_Entity card = list(members, "cards").get(0);
		// The amount stays the raw string in thousandths, the unit of seedCards' uses of 32000 and
		// 18500, so 49.5 appears as 49500.
		assertTrue(card.getAmount(), "49500".equals(card.getAmount()));
	}

	/** The card pack screen's member card page shows the held card with its name, as a member card. */
	@Test
	public void theMemberCardPageShowsTheCardsNameAndKind() {
		CardPack screen = open(CardPack.class);
		Fragment pack = screen.getSupportFragmentManager().findFragmentById(R.id.content);
		@SuppressWarnings("unchecked")
		final List<CardEntity> cards = (List<CardEntity>) field(((List<?>) field(pack, "fragments")).get(0), "cards");
		assertTrue("member card listed", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return cards.size() == 1;
			}
		}, 10000));
		assertEquals("小肥羊储值会员卡", cards.get(0).getCardName());
		assertEquals(1, cards.get(0).getCardType());
	}

	@Test
	public void aFailedCashCouponCouponOrMemberCardListTellsItsPageOfTheFailure() {
		// the stand-in serves none of these three lists, so each request fails
		Answer cash = new Answer(), coupons = new Answer(), cards = new Answer();
		CardPackRequestUtil.getMemberCashCouponList(1, 20, cash);
		CardPackRequestUtil.getMemberCouponList(1, 20, coupons);
		CardPackRequestUtil.getMemberMCardList(1, 20, cards);
		// Each helper reports to its own Answer, so one request's failure cannot satisfy another's
		// wait; all three must end with what 902.
		for (Answer answer : Arrays.asList(cash, coupons, cards)) {
			assertTrue(answer.await(10000));
			assertEquals(902, answer.message.what);
		}
	}

	@Test
	public void aNewMemberHoldsOnlyWhatTheyWereGiven() {
		String newcomer = registerAndLogin(newPhone(), PASSWORD);
		// seedCards runs only for memberId in @Before, so the newcomer starts with no cards and no
		// vouchers.
		assertTrue(cardpack().cardsOf(newcomer).isEmpty());
		assertTrue(cardpack().vouchersOf(newcomer).isEmpty());
		cardpack().giveCard(newcomer, "7002");
		MyCardPackActivity tab = openTab();
		Object members = field(tab, "memberFragment");
		assertTrue(waitForCard(members, "cards", "麦乐迪会员卡"));
		// Exactly one member card means the hot-pot card seeded for memberId is not among the
		// newcomer's.
		assertEquals(1, list(members, "cards").size());
	}

	@Test
	public void theFirstRowOfTheCashCouponsOpensThatCoupon() {
		MyCardPackActivity tab = openTab();
		Object cash = field(tab, "cardFragment");
		assertTrue(waitForCard(cash, "cards", "50元代金券"));
		CardPack_Entity first = list(cash, "cards").get(0);
		// the first coupon's row comes after the list's loading header
		ListView rows = ((PullToRefreshListView) field(cash, "listView")).getRefreshableView();
		// Row 1 is the first coupon, since position 0 is the header; performItemClick uses the
		// same offset.
		assertTrue(rowTexts(rows).get(1).contains(first.getCardName()));
		assertFalse(rowTexts(rows).get(1).contains("去评价"));
		rows.performItemClick(null, 1, 1);
		assertEquals(first.getMemberCashCouponId(), nextIntent(tab).getStringExtra("userCardId"));
	}

	@Test
	public void expiredCardsListUnderExpiredWhereTheCashCouponsAreDeleted() {
		// a valid cash coupon whose time runs out moves from the valid list to the expired one
		CardPackActions.Held cash = cardpack().cardOf(memberId, CardPackActions.CASH, "50元代金券");
		// The expiry is moved one second into the past before any screen loads, so the first load
		// already counts it as expired.
		cash.expireAt = System.currentTimeMillis() - 1000;

		// the card pack tab of the main screen
		MainTabActivity main = open(MainTabActivity.class);
		main.findViewById(R.id.radio_button3).performClick();
		// radio_button3 switches the main screen to the card pack tab, which its
		// LocalActivityManager hosts under tab_cardpack.
		MyCardPackActivity tab = (MyCardPackActivity) main.getLocalActivityManager().getActivity("tab_cardpack");
		Object validCash = field(tab, "cardFragment");
		assertTrue("valid list loaded", waitForCard(field(tab, "voucherFragment"), "cardList", "满100减20优惠券"));
		// idle lets the cash page finish its load too, since only the coupon page's load was
		// waited for.
		idle();
		assertFalse(names(list(validCash, "cards")).contains("50元代金券"));

		tab.findViewById(R.id.tv_failure).performClick();
		MyCardPackFailureActivity expired = next(tab, MyCardPackFailureActivity.class);
		Object expiredCash = field(expired, "cardFragment");
		Object expiredCoupons = field(expired, "voucherFragment");
		assertTrue("expired cash coupon listed", waitForCard(expiredCash, "cards", "50元代金券"));
		assertTrue(names(list(expiredCash, "cards")).contains("40元观影代金券"));
		assertTrue("expired coupon listed", waitForCard(expiredCoupons, "cardList", "免费饮品券"));
		assertFalse(names(list(expiredCoupons, "cardList")).contains("满100减20优惠券"));

		// the two expired cash coupons: 编辑, 全选, then 删除 below the list and confirm
		expired.findViewById(R.id.btn_daijin).performClick();
		final LoadDataView loading = (LoadDataView) field(expiredCash, "loadView");
		// The loading view hides once the cash page's reload ends; selecting all before that could
		// find no rows.
		assertTrue("page reloaded", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return !loading.isShow();
			}
		}, 10000));
		expired.findViewById(R.id.tv_checkall).performClick();
		expired.findViewById(R.id.tv_checkall).performClick();
		// settle lets the layout run, so the delete bar shown by select-all has a measured height.
		settle(100);
		View delete = ((Fragment) expiredCash).getView().findViewById(R.id.tv_del);
		assertTrue(delete.isShown() && delete.getHeight() > 0);
		delete.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitForToast("删除成功"));
		assertTrue("page emptied", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return list(expiredCash, "cards").isEmpty() && !loading.isShow();
			}
		}, 10000));
		// Every card the backend still holds for the member must be of a non-cash kind, so both
		// expired cash coupons, including the one expired above, were deleted in the backend.
		for (CardPackActions.Held h : cardpack().cardsOf(memberId)) {
			assertTrue(h.def.name, h.def.kind != CardPackActions.CASH);
		}
	}

	@Test
	public void filterByMerchant() {
		MyCardPackActivity tab = openTab();
		final Object cash = field(tab, "cardFragment");
		assertTrue(waitForCard(cash, "cards", "50元代金券"));
		tab.findViewById(R.id.ll_search).performClick();
		CradPack_SelectMearch select = next(tab, CradPack_SelectMearch.class);
		@SuppressWarnings("unchecked")
		final List<CardPack_Entity> merchants = (List<CardPack_Entity>) field(select, "entities");
		assertTrue("merchants of my cards listed", waitFor(new Condition() {
			@Override
			public boolean holds() {
				// The picker lists the merchants of the member's cards, three for the seeded set.
				return merchants.size() == 3;
			}
		}, 10000));
		int cinema = -1;
		for (int i = 0; i < merchants.size(); i++) {
			if ("1005".equals(merchants.get(i).getMerchantId())) {
				cinema = i;
			}
		}
		PullToRefreshListView list = (PullToRefreshListView) field(select, "listView");
		// The picker's position is the merchant's index plus one for the header row.
		list.getRefreshableView().performItemClick(null, cinema + 1, 0);
		assertEquals(10, shadowOf(select).getResultCode());
		Intent picked = shadowOf(select).getResultIntent();

		// back on the tab with the cinema picked: its cash coupon is expired, so the page empties
		shadowOf(tab).receiveResult(new Intent(app(), CradPack_SelectMearch.class), 10, picked);
		// The pick lands in the static merchantId, which is why the base's @Before resets it for
		// every test.
		assertEquals("1005", MyCardPackActivity.merchantId);
		((CouponFragment) cash).reload();
		assertTrue("filtered", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return list(cash, "cards").isEmpty();
			}
		}, 10000));
	}

	@Test
	public void aRecycledRowShowsNothingOfTheCardItShowedBefore() {
		Gson gson = new Gson();
		List<CardPack_Entity> cards = Arrays.asList(
				gson.fromJson("{cardName:'已用券',state:'3',reviewState:'0',merchantType:'2'}", CardPack_Entity.class),
				gson.fromJson("{cardName:'可用券',state:'1',merchantType:''}", CardPack_Entity.class));
		// The row is bound first to a used card (state 3) and then, as the recycled view, to a
		// usable one, so everything the first binding showed must be reset by the second.
		CardPackAdapter2 adapter = new CardPackAdapter2(app(), cards, 2, false, null);
		View row = adapter.getView(0, null, new FrameLayout(app()));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_commit).getVisibility());
		// the same row, recycled for a usable card of a shop of no known type
		adapter.getView(1, row, new FrameLayout(app()));
		assertEquals("", text(row, R.id.tv_status));
		assertEquals(View.GONE, row.findViewById(R.id.tv_commit).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.img_chain).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.img_alliance).getVisibility());
	}

	@Test
	public void theExpiredCardsScreenLoadsAgainWhenRecreated() {
		ActivityController<MyCardPackFailureActivity> screen = Robolectric.buildActivity(MyCardPackFailureActivity.class).setup();
		controllers.add(screen);
		idle();
		// as after a rotation: the system re-creates the pages with their no-argument constructors
		screen.recreate();
		// The support library's FragmentPagerAdapter tags its pages android:switcher:<pager
		// id>:<position>; position 1 is the cash-coupon page, looked up on the re-created screen.
		Object cash = screen.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
		// 40元观影代金券 is the cash coupon seeded as expired, so it shows only if the re-created page
		// loads its data again.
		assertTrue("expired cash coupon listed", waitForCard(cash, "cards", "40元观影代金券"));
	}
}
