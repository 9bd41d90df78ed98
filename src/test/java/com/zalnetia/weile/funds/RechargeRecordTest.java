/*
 * Seeds a points-paid phone recharge by calling HomeActions' reChargeMobile handler directly. The
 * body uses the app's request envelope: session, encryptType 0 and a data object built with
 * Json.obj. The test then opens the points shop, switches to its second page and follows 充值记录 to
 * the record list. It waits until exactly one row is listed and checks that row's amount, points
 * charged and phone number.
 */
package com.zalnetia.weile.funds;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.IntegralShopActivity;
import com.zalnetia.weile.activity.MyRechargeRecorder;
import com.zalnetia.weile.system.DeviceConfig;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import stub.backend.HomeActions;
import stub.backend.Json;
import stub.backend.Request;
import stub.backend.Store;

/**
 * A phone recharge paid with points shows in the record opened from
 * the points shop's "话费直充" page.
 */
public class RechargeRecordTest extends FundsTestBase {

	@Test
	public void showsThePhoneRechargesMade() throws Exception {
		Store.User me = login();
		// 5000 points leaves room for this recharge, which row 128 shows cost 1000 points.
		HomeActions.setScore(me, 5000);
		// the member recharged 10 yuan to his phone with points (the home area's act)
		Map<String, Object> root = Json.obj("session", DeviceConfig.getSessionId(), "encryptType", 0, "data",
				Json.obj("mobileNo", me.phone, "rechargeAmout", 10, "payType", "score", "serviceProvider", "中国移动"));
		// The handler is called in-process with empty maps, so the record exists in the store
		// before any screen asks for it.
		HomeActions.of(store()).handle(new Request("reChargeMobile", new HashMap<String, String>(),
				new HashMap<String, String>(), root, store()));

		IntegralShopActivity shop = open(IntegralShopActivity.class);
		((ViewPager) shop.findViewById(R.id.viewpager)).setCurrentItem(1);
		// A short settle lets the page switch finish so tv_recorder is on the shown page before
		// its text is read.
		settle(200);
		assertEquals("充值记录", text(shop, R.id.tv_recorder));
		MyRechargeRecorder record = tap(shop, R.id.tv_recorder, MyRechargeRecorder.class);

		final ListView list = ((PullToRefreshListView) record.findViewById(R.id.refreshView)).getRefreshableView();
		await("the recharge listed", new Condition() {
			@Override
			public boolean holds() {
				return rows(list) == 1;
			}
		}, 10000);
		// Position 1, not 0, because the pull-to-refresh list puts its header at position 0; a
		// fresh view is built from the adapter.
		View row = list.getAdapter().getView(1, null, list); // after the list's header
		assertEquals("(10元)", text(row, R.id.tv_charge_money));
		// 10 yuan cost 1000 points, so the record shows 100 points per yuan here.
		assertEquals("-1000积分", text(row, R.id.tv_score));
		assertEquals(me.phone, text(row, R.id.tv_phone_number));
	}
}
