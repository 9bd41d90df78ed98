package com.zalnetia.weile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.IntegralCommintOrderActivity;
import com.zalnetia.weile.activity.IntegralShopActivity;
import com.zalnetia.weile.activity.MyIntegralRecorderAvtivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.backend.HomeActions;
import stub.backend.SpecialtyActions;

/** Job 6: points paradise, the points shop, exchanging goods and the exchange record. */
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

	void memberWithAddressAndPoints(int points) {
		login();
		SpecialtyActions.of(backend().getStore()).addAddress(member.memberId, "张三", "13805001234", "350000",
				"350100", "350102", "五一北路1号");
		HomeActions.setScore(member, points);
	}

	@Test
	public void exchangingGoodsSpendsPointsAndShowsInTheRecord() {
		memberWithAddressAndPoints(500);
		IntegralShopActivity shop = openShop();
		IntegralCommintOrderActivity order = exchange(shop, "微乐定制保温杯");
		order.findViewById(R.id.btn_pay).performClick();
		await("order placed", new Condition() {
			@Override
			public boolean holds() {
				return home().scoreOrders(member.memberId).size() == 1;
			}
		});
		assertEquals(200, HomeActions.score(member));
		await("exchanged", new Condition() {
			@Override
			public boolean holds() {
				return "兑换成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		shop.findViewById(R.id.tv_recorder).performClick();
		final MyIntegralRecorderAvtivity record = next(shop, MyIntegralRecorderAvtivity.class);
		await("record listed", new Condition() {
			@Override
			public boolean holds() {
				ListView all = list(record, 0);
				return all != null && all.getAdapter() != null && all.getAdapter().getCount() == 1;
			}
		});
		String row = rowTexts(list(record, 0)).get(0);
		assertTrue(row, row.contains("微乐定制保温杯") && row.contains("300积分") && row.contains("待发货"));
		await("waiting count", new Condition() {
			@Override
			public boolean holds() {
				return "1".equals(text(record, R.id.tv_dfh_num));
			}
		});
	}

	@Test
	public void anExchangeWithTooFewPointsIsRefused() {
		memberWithAddressAndPoints(100);
		IntegralShopActivity shop = openShop();
		IntegralCommintOrderActivity order = exchange(shop, "微乐定制保温杯");
		order.findViewById(R.id.btn_pay).performClick();
		await("refused", new Condition() {
			@Override
			public boolean holds() {
				return "兑换失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, home().scoreOrders(member.memberId).size());
		assertEquals(100, HomeActions.score(member));
	}
}
