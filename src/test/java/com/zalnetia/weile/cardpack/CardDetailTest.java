/*
 * Drives the card pack's detail screens as a member would: each test opens a screen by tapping
 * from the tab or by an intent the app fires, polls for up to 10 s until the data loaded from the
 * backend shows, then checks views or reads screen fields by name through field. codeShown and
 * assertPictureDetail are shared by the card and coupon tests. Every test relies on the base's
 * @Before, which registers a fresh member and seeds their cards, so the amounts and counts here
 * follow from seedCards.
 */
package com.zalnetia.weile.cardpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.ActivityLeshop;
import com.zalnetia.weile.activity.CardCodeActivity;
import com.zalnetia.weile.activity.CardPackIntegralDetail;
import com.zalnetia.weile.activity.CardPack_CardDetail;
import com.zalnetia.weile.activity.CardPack_Consumption;
import com.zalnetia.weile.activity.CardPack_Level;
import com.zalnetia.weile.activity.CardPack_TicketDetail;
import com.zalnetia.weile.activity.MyCardPackActivity;
import com.zalnetia.weile.base.BaseWebViewActivity;
import com.zalnetia.weile.entity.CardVipLevel;
import com.zalnetia.weile.entity.ScoreFlow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.CardPackActions;

/**
 * A card's detail reached from the card pack tab, the code shown at the counter (QR and bar code
 * drawn with zxing), the card's levels, its consumption and its points; a coupon's detail.
 */
public class CardDetailTest extends CardPackTestBase {

	@Test
	public void memberCardDetailAndItsCodeAtTheCounter() {
		CardPack_CardDetail detail = openMemberCard();
		CardPackActions.Held card = cardpack().cardOf(memberId, CardPackActions.MCARD, "小肥羊");
		// 49.5 is the balance left after seedCards' two uses of 32000 and 18500, amounts kept in
		// thousandths and shown with the decimal point.
		assertTrue(waitForText(detail, "49.5"));
		assertTrue(anyContains(texts(detail.getWindow().getDecorView()), "普通会员"));
		assertPictureDetail(detail);

		Dialog codeDialog = codeShown(detail, card.no);
		ImageView bar = (ImageView) codeDialog.findViewById(R.id.iv_onecode);
		assertEquals(View.VISIBLE, bar.getVisibility());

		// the bar code's number starts with the card number, big on its own screen
		bar.performClick();
		CardCodeActivity big = next(detail, CardCodeActivity.class);
		// The big code screen gets the bar code's value as the barCodeKey extra; only its prefix
		// is checked, so whatever follows the card number may vary.
		String barKey = big.getIntent().getStringExtra("barCodeKey");
		assertTrue(barKey, barKey.startsWith(card.no));
		assertNotNull(big);
	}

	@Test
	public void cardsShopActivityRowListsTheActivitysShopsAndItsDetail() {
		// the cinema takes part in the shops' activity 801
		cardpack().giveCard(memberId, "7007");
		// giveCard runs before the tab opens, so the tab's first load already includes the cinema
		// card next to the seeded ones.
		CardPack_CardDetail detail = openMemberCard("万达影城会员卡");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_leshophuodong).getVisibility());
		assertTrue(waitForText(detail, "周末特惠"));
		detail.findViewById(R.id.rl_leshophuodong).performClick();
		final ActivityLeshop shops = next(detail, ActivityLeshop.class);
		assertEquals("周末特惠", text(shops, R.id.title_text));
		// The shop list fills later, so sellerList is polled until both participating shops are in
		// it; reading the rows earlier would see an empty list.
		assertTrue("shops listed", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return ((List<?>) field(shops, "sellerList")).size() == 2;
			}
		}, 10000));
		List<String> rows = rowTexts(((PullToRefreshListView) shops.findViewById(R.id.listview)).getRefreshableView());
		assertTrue(rows.toString(), anyContains(rows, "巴贝拉自助餐厅") && anyContains(rows, "万达影城(仓山店)"));

		// the activity's banner opens its detail page
		((View) field(shops, "headerImageView")).performClick();
		BaseWebViewActivity page = next(shops, BaseWebViewActivity.class);
		assertTrue(page.getIntent().getStringExtra("htmlData").contains("周末特惠"));
	}

	@Test
	public void aShopsTicketShowsHowManyHoldIt() {
		CardPack_TicketDetail ticket = shopTicket("7005", 1, "1003", "巴贝拉自助餐厅");
		assertTrue(waitForText(ticket, "人持有"));
		// the shop takes part in 周末特惠: its cash coupon shows the 乐店活动 row, a 优惠券 none
		assertEquals(View.GONE, ticket.findViewById(R.id.rl_leshophuodong).getVisibility());
		CardPack_TicketDetail cash = shopTicket("7003", 0, "1003", "巴贝拉自助餐厅");
		assertTrue(waitForText(cash, "周末特惠"));
		assertEquals(View.VISIBLE, cash.findViewById(R.id.rl_leshophuodong).getVisibility());
		// The holder count is read by stripping every non-digit from tv_buynum, e.g. 已有3人持有 gives
		// 3; a second member given 7005 must raise it by one on a newly opened ticket.
		int before = Integer.parseInt(text(ticket, R.id.tv_buynum).replaceAll("\\D", ""));
		cardpack().giveCard(store().addUser(newPhone(), PASSWORD).memberId, "7005");
		ticket = shopTicket("7005", 1, "1003", "巴贝拉自助餐厅");
		assertTrue(waitForText(ticket, "已有" + (before + 1) + "人持有"));
	}

	@Test
	public void levelsConsumptionAndPoints() {
		CardPack_CardDetail detail = openMemberCard();

		detail.findViewById(R.id.tv_levelname).performClick();
		final CardPack_Level level = next(detail, CardPack_Level.class);
		// cardVipLevel and its list stay null until the response arrives, so both are checked
		// before the size.
		assertTrue("levels loaded", waitFor(new Condition() {
			@Override
			public boolean holds() {
				CardVipLevel l = (CardVipLevel) field(level, "cardVipLevel");
				return l != null && l.getVipLevelLists() != null && l.getVipLevelLists().size() == 3;
			}
		}, 10000));
		CardVipLevel levels = (CardVipLevel) field(level, "cardVipLevel");
		assertEquals("金卡会员", levels.getVipLevelLists().get(2).getLevelName());
		// 50500 is the card's total use, 32000 + 18500 from seedCards, as the unconverted amount
		// string.
		assertEquals("50500", levels.getUseAmount());

		detail.findViewById(R.id.rl_record).performClick();
		final CardPack_Consumption consumption = next(detail, CardPack_Consumption.class);
		assertTrue("two uses listed", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return ((List<?>) field(consumption, "historyList")).size() == 2;
			}
		}, 10000));

		detail.findViewById(R.id.lay_point).performClick();
		CardPackIntegralDetail points = next(detail, CardPackIntegralDetail.class);
		@SuppressWarnings("unchecked")
		final List<Object> fragments = (List<Object>) field(points, "fragments");
		assertTrue("points flow listed", waitFor(new Condition() {
			@Override
			public boolean holds() {
				@SuppressWarnings("unchecked")
				List<ScoreFlow> flows = (List<ScoreFlow>) field(fragments.get(1), "flowList");
				return flows.size() == 2 && "+18".equals(flows.get(0).getScore());
			}
		}, 10000));
	}

	@Test
	public void couponDetailFromTheTab() {
		MyCardPackActivity tab = openTab();
		Object coupons = field(tab, "voucherFragment");
		assertTrue(waitForCard(coupons, "cardList", "满100减20优惠券"));
		tapRow(coupons, "listView", "cardList", "满100减20优惠券");
		CardPack_TicketDetail detail = next(tab, CardPack_TicketDetail.class);
		assertTrue(waitForText(detail, "满100减20优惠券"));
		assertTrue(waitForText(detail, "小肥羊火锅"));
		// valid for 20 more days: its date, not "expired"
		long expireAt = cardpack().cardOf(memberId, CardPackActions.COUPON, "满100减20").expireAt;
		assertTrue(waitForText(detail, "有效期至: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(expireAt))));
		assertTrue(waitForText(detail, "还有20天过期"));
		assertPictureDetail(detail);
		// codeShown gets the coupon's own number, so the dialog must show this coupon's code, not
		// the member card's.
		Dialog code = codeShown(detail, cardpack().cardOf(memberId, CardPackActions.COUPON, "满100减20").no);
		code.findViewById(R.id.main).performClick(); // a tap closes it
		assertFalse(code.isShowing());

		// a cash coupon's code too
		Object cash = field(tab, "cardFragment");
		assertTrue(waitForCard(cash, "cards", "50元代金券"));
		tapRow(cash, "listView", "cards", "50元代金券");
		CardPack_TicketDetail cashDetail = next(tab, CardPack_TicketDetail.class);
		assertTrue(waitForText(cashDetail, "50元代金券"));
		codeShown(cashDetail, cardpack().cardOf(memberId, CardPackActions.CASH, "50元代金券").no);
	}

	/**
	 * Taps the detail's QR icon: the code dialog shows the QR code (drawn by zxing), the bar code and the
	 * card's number, each in full inside the window (the tests' screen is the small one, 320x470 dp).
	 */
	private static Dialog codeShown(Activity detail, String no) {
		// dialogWith waits until the latest dialog is showing and holds iv_code, which tells the
		// code dialog apart from any other.
		detail.findViewById(R.id.iv_twodimensioncode).performClick();
		Dialog codeDialog = dialogWith(R.id.iv_code);
		assertTrue(((ImageView) seen(codeDialog.findViewById(R.id.iv_code))).getDrawable() instanceof BitmapDrawable);
		seen(codeDialog.findViewById(R.id.iv_onecode));
		TextView number = (TextView) seen(codeDialog.findViewById(R.id.tv_no));
		// The number view must be at least one text line high, so a view clipped below a line
		// fails with its pixel height as message.
		assertTrue(number.getHeight() + " px", number.getHeight() >= number.getLineHeight());
		// Only the first four characters are compared, so the check holds however the rest of the
		// shown number is spaced.
		assertTrue(number.getText().toString(), number.getText().toString().startsWith(no.substring(0, 4)));
		return codeDialog;
	}

	/**
	 * The detail shows 图文详情, its row a picture, not the picture's address, right below the
	 * heading in the page's scroll view.
	 */
	private static void assertPictureDetail(Activity detail) {
		assertTrue(waitForText(detail, "图文详情"));
		ListView graphic = detail.findViewById(R.id.mlv_graphic);
		View row = graphic.getAdapter().getView(0, null, graphic);
		assertTrue(graphic.isShown() && row.findViewById(R.id.iv_graphic).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row.findViewById(R.id.tv_text).getVisibility());
		View heading = detail.findViewById(R.id.tuwen_tx);
		int[] headingAt = new int[2];
		int[] graphicAt = new int[2];
		heading.getLocationOnScreen(headingAt);
		graphic.getLocationOnScreen(graphicAt);
		// The list's top on screen must equal the heading's bottom, so nothing may sit between
		// them.
		assertEquals(headingAt[1] + heading.getHeight(), graphicAt[1]);
		// Finding the list again from scroll_main proves it is the same view and lies inside the
		// page's scroll view.
		assertSame(graphic, detail.findViewById(R.id.scroll_main).findViewById(R.id.mlv_graphic));
	}

	/** A link of the activity's detail page (inline HTML) that the page can't open goes, once confirmed, to the browser. */
	@Test
	public void anOutsideLinkOfTheActivityPageOpensThatLink() {
		Intent intent = new Intent(app(), BaseWebViewActivity.class);
		intent.putExtra("activityLeShop", "activityLeShop");
		intent.putExtra("htmlData", "<a href=\"weixin://dl/business\">周末特惠</a>");
		BaseWebViewActivity page = open(intent);
		WebView web = (WebView) field(page, "webView");
		// The error a WebView reports for an unsupported URL scheme (WebViewClient's
		// ERROR_UNSUPPORTED_SCHEME, -10) is sent by hand to the page's own client, which answers
		// with a confirm dialog.
		web.getWebViewClient().onReceivedError(web, -10, "net::ERR_UNKNOWN_URL_SCHEME", "weixin://dl/business");
		// Tapping 确定 confirms leaving; nextIntent then gives the intent started, which must view
		// the very same link.
		first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "确定").performClick();
		Intent browser = nextIntent(page);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("weixin://dl/business", browser.getDataString());
	}
}
