/*
 * Seeds a cash balance and one income credit for a fresh member, then follows the Mine tab to "my
 * money" and the income list, checking how the two amounts add up and how each screen formats
 * them.
 */
package com.zalnetia.weile.funds;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FundsInComeList;
import com.zalnetia.weile.activity.FundsManagement;
import com.zalnetia.weile.activity.MineMainActivity;

import org.junit.Test;

import stub.backend.LeShopActions;
import stub.backend.Store;

/** The balance and the income list, from the Mine tab's "my money". */
public class FundsTest extends FundsTestBase {

	@Test
	public void showsTheBalanceAndTheIncomeList() {
		Store.User me = login();
		// setBalance takes yuan and credit takes thousandths of a yuan: 120000 shows as "120元" and
		// "+ 120.000 元", so the total is 30 + 120 = 150.
		LeShopActions.setBalance(me, 30);
		funds().credit(me.memberId, 120000, "佣金-到店消费立减20元");

		// the Mine tab shows the whole of it, as "my money" does
		MineMainActivity mine = open(MineMainActivity.class);
		// The Mine tab shows the same total with a ￥ sign and one decimal place, while "my money"
		// uses whole yuan.
		awaitText(mine, R.id.tv_money, "￥150.0");
		FundsManagement money = tap(mine, R.id.rl_money, FundsManagement.class);
		awaitText(money, R.id.totalMoney, "150元");
		assertEquals("120元", text(money, R.id.balance_afterTax));
		assertEquals("30元", text(money, R.id.fund_cash_balance));
		assertEquals("120元", text(money, R.id.historyMoney));

		FundsInComeList list = tap(money, R.id.fund_incomeDetail, FundsInComeList.class);
		final ExpandableListView listView = (ExpandableListView) list.findViewById(R.id.listView);
		// The income list groups entries by day, so one credit gives one group holding one child.
		await("a day of income", new Condition() {
			@Override
			public boolean holds() {
				return listView.getExpandableListAdapter().getGroupCount() == 1;
			}
		}, 10000);
		ExpandableListAdapter adapter = listView.getExpandableListAdapter();
		assertEquals(1, adapter.getChildrenCount(0));
		// Passing null as convertView makes the adapter build a fresh row, whose texts can then be
		// read directly.
		View row = adapter.getChildView(0, 0, true, null, listView);
		assertEquals("+ 120.000 元", text(row, R.id.funds_income_money));
		assertEquals("佣金-到店消费立减20元", text(row, R.id.funds_income_text));
	}
}
