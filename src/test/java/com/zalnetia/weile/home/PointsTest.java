package com.zalnetia.weile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPackIntegralDetail;
import com.zalnetia.weile.activity.IntegralCommintOrderActivity;
import com.zalnetia.weile.activity.IntegralDescripActivity;
import com.zalnetia.weile.activity.IntegralParadiseActivity;
import com.zalnetia.weile.activity.IntegralShopActivity;
import com.zalnetia.weile.activity.LogisticsInfoActivity;
import com.zalnetia.weile.activity.MyIntegralRecorderAvtivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

import stub.backend.CardPackActions;
import stub.backend.HomeActions;
import stub.backend.SpecialtyActions;

/** Points paradise and its rules, the points shop, exchanging goods and the exchange record. */
public class PointsTest extends HomeTestBase {

	/** Taps the goods row with this title and opens the exchange screen, its address chosen. */
	IntegralCommintOrderActivity exchange(IntegralShopActivity shop, String title) {
		ListView goods = list(shop, 0);
		List<String> rows = rowTexts(goods);
		int index = -1;
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(title)) {
				index = i;
			}
		}
		assertTrue(rows.toString(), index >= 0);
		goods.getAdapter().getView(index, null, goods).performClick();
		final IntegralCommintOrderActivity order = next(shop, IntegralCommintOrderActivity.class);
		await("address and balance", new Condition() {
			@Override
			public boolean holds() {
				return text(order, R.id.tv_use_score).endsWith(" " + HomeActions.score(member))
						&& order.findViewById(R.id.btn_pay).isClickable();
			}
		});
		idle();
		return order;
	}

	/** The points shop of a member with an address and the points. */
	IntegralShopActivity shopWithAddress(int points) {
		login();
		SpecialtyActions.of(store()).addAddress(member.memberId, "张三", "13805001234", "350000",
				"350100", "350102", "五一北路1号");
		HomeActions.setScore(member, points);
		return openShop();
	}

	/** A member with an address and the points exchanges the cup in the points shop; the shop. */
	IntegralShopActivity exchangeCup(int points) {
		IntegralShopActivity shop = shopWithAddress(points);
		exchange(shop, "微乐定制保温杯").findViewById(R.id.btn_pay).performClick();
		return shop;
	}

	void awaitOrderPlaced() {
		await("order placed", new Condition() {
			@Override
			public boolean holds() {
				return home().scoreOrders(member.memberId).size() == 1;
			}
		});
	}

	/** The exchange record, opened from the shop, once it lists the one order. */
	MyIntegralRecorderAvtivity openRecord(IntegralShopActivity shop) {
		shop.findViewById(R.id.tv_recorder).performClick();
		final MyIntegralRecorderAvtivity record = next(shop, MyIntegralRecorderAvtivity.class);
		await("record listed", new Condition() {
			@Override
			public boolean holds() {
				ListView all = list(record, 0);
				return all != null && rows(all) == 1;
			}
		});
		return record;
	}

	@Test
	public void exchangingGoodsSpendsPointsAndShowsInTheRecord() {
		IntegralShopActivity shop = exchangeCup(500);
		awaitOrderPlaced();
		assertEquals(200, HomeActions.score(member));
		assertTrue(toastShown("兑换成功", 10000));

		final MyIntegralRecorderAvtivity record = openRecord(shop);
		String row = rowTexts(list(record, 0)).get(1); // after the list's header
		assertTrue(row, row.contains("微乐定制保温杯") && row.contains("300积分") && row.contains("待发货"));
		await("waiting count", new Condition() {
			@Override
			public boolean holds() {
				return "1".equals(text(record, R.id.tv_dfh_num));
			}
		});
	}

	/**
	 * The count starts at one, so the first "+" asks for two; it stops at the stock (蓝牙耳机: 5) and
	 * "-" counts down; on the small screen the count and both buttons are in the window.
	 */
	@Test
	@Config(qualifiers = "w320dp-h470dp")
	public void plusCountsFromOneUpToTheStock() {
		IntegralCommintOrderActivity order = exchange(shopWithAddress(500), "蓝牙耳机");
		seen(order.findViewById(R.id.tv_num));
		seen(order.findViewById(R.id.iv_reduce));
		seen(order.findViewById(R.id.iv_add));
		click(order, R.id.iv_add);
		assertEquals("2", text(order, R.id.tv_num));
		for (int i = 0; i < 4; i++) {
			click(order, R.id.iv_add);
		}
		assertEquals("5", text(order, R.id.tv_num));
		assertEquals("对不起，已超过库存数量", lastToast());
		click(order, R.id.iv_reduce);
		assertEquals("4", text(order, R.id.tv_num));
	}

	@Test
	public void paradiseOpensThePointsRules() {
		login();
		IntegralParadiseActivity paradise = open(IntegralParadiseActivity.class);
		IntegralDescripActivity rules = tap(paradise, R.id.tv_descrip, IntegralDescripActivity.class);
		// the rules page at the host the app names (never contacted here)
		assertEquals("http://app.example/webapp/contract/integral.html",
				shadowOf((WebView) rules.findViewById(R.id.webView)).getLastLoadedUrl());
		click(rules, R.id.ib_back);
		assertTrue(rules.isFinishing());
	}

	/** A shipped exchange shows its logistics from the exchange record. */
	@Test
	public void aShippedExchangeShowsItsLogistics() {
		IntegralShopActivity shop = exchangeCup(500);
		awaitOrderPlaced();
		home().ship(home().scoreOrders(member.memberId).get(0).id, "zhongtong", "ZT3000003");
		final MyIntegralRecorderAvtivity record = openRecord(shop);
		ListView all = list(record, 0);
		all.getAdapter().getView(1, null, all).performClick();
		IntegralCommintOrderActivity order = next(record, IntegralCommintOrderActivity.class);
		assertEquals(View.VISIBLE, order.findViewById(R.id.bt_logistics).getVisibility());
		LogisticsInfoActivity logistics = tap(order, R.id.bt_logistics, LogisticsInfoActivity.class);
		assertEquals("http://m.kuaidi100.com/index_all.html?type=zhongtong&postid=ZT3000003",
				shadowOf((WebView) logistics.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/** Confirming receipt of the one shipped exchange clears the record's 待收货 count. */
	@Test
	public void confirmingReceiptClearsTheWaitingCount() {
		IntegralShopActivity shop = exchangeCup(500);
		awaitOrderPlaced();
		home().ship(home().scoreOrders(member.memberId).get(0).id, "zhongtong", "ZT3000003");
		final MyIntegralRecorderAvtivity record = openRecord(shop);
		await("one to receive", new Condition() {
			@Override
			public boolean holds() {
				return "1".equals(text(record, R.id.tv_dsh_num));
			}
		});
		ListView all = list(record, 0);
		all.getAdapter().getView(1, null, all).performClick();
		IntegralCommintOrderActivity order = next(record, IntegralCommintOrderActivity.class);
		click(order, R.id.bt_certain);
		PhoneRechargeTest.confirmDialog();
		await("none to receive", new Condition() {
			@Override
			public boolean holds() {
				return "".equals(text(record, R.id.tv_dsh_num));
			}
		});
	}

	@Test
	public void anExchangeWithTooFewPointsIsRefused() {
		exchangeCup(100);
		assertTrue(toastShown("兑换失败", 10000));
		assertEquals(0, home().scoreOrders(member.memberId).size());
		assertEquals(100, HomeActions.score(member));
	}

	/** A pull up on a card's gift list, all of it on one page, says so and its indicator stops. */
	@Test
	public void aPullUpOnTheLastPageOfACardsGiftsEnds() {
		login();
		String card = CardPackActions.of(store()).giveCard(member.memberId, "7001").id;
		CardPackIntegralDetail points = open(CardPackIntegralDetail.class,
				new Intent(app(), CardPackIntegralDetail.class).putExtra("membercardId", card));
		final PullToRefreshListView pull = (PullToRefreshListView) points.findViewById(R.id.list);
		await("the gifts", new Condition() {
			@Override
			public boolean holds() {
				return anyContains(rowTexts(pull.getRefreshableView()), "酸梅汤一扎");
			}
		});
		pull.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pull.setRefreshing(false);
		later(100);
		assertEquals("已经是最后一页", lastToast());
		assertFalse(pull.isRefreshing());
	}

	/** The same on the card's points page: a pull up there says it is the last page and its indicator stops. */
	@Test
	public void aPullUpOnTheLastPageOfACardsPointsEnds() {
		login();
		String card = CardPackActions.of(store()).giveCard(member.memberId, "7001").id;
		CardPackIntegralDetail detail = open(CardPackIntegralDetail.class, new Intent(app(),
				CardPackIntegralDetail.class).putExtra("membercardId", card).putExtra("tag", "1"));
		final View page = ((Fragment) ((List<?>) field(detail, "fragments")).get(1)).getView();
		await("the points", new Condition() {
			@Override
			public boolean holds() {
				return ((TextView) page.findViewById(R.id.tv_integral)).length() > 0;
			}
		});
		PullToRefreshListView pull = (PullToRefreshListView) page.findViewById(R.id.list);
		pull.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pull.setRefreshing(false);
		later(100);
		assertEquals("已经是最后一页了", lastToast());
		assertFalse(pull.isRefreshing());
	}

	/** 21 exchanges: the record shows the first 20, and a pull up from the end brings the 21st. */
	@Test
	public void aPullUpLoadsTheNextPageOfTheRecord() throws Exception {
		login();
		for (int i = 0; i < 21; i++) {
			home().addScoreOrder(member.memberId, "501");
		}
		MyIntegralRecorderAvtivity record = open(MyIntegralRecorderAvtivity.class);
		final ListView all = list(record, 0);
		await("the first page", new Condition() {
			@Override
			public boolean holds() {
				return rows(all) == 20;
			}
		});
		PullToRefreshListView pull = (PullToRefreshListView) all.getParent().getParent();
		pull.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pull.setRefreshing(false);
		await("the second page", new Condition() {
			@Override
			public boolean holds() {
				return rows(all) == 21;
			}
		});
	}
}
