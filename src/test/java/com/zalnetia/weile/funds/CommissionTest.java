package com.zalnetia.weile.funds;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CommissionDetailActivity;
import com.zalnetia.weile.activity.Commission_Refund_Detail;
import com.zalnetia.weile.activity.MineMainActivity;
import com.zalnetia.weile.activity.MyCommissionActivity;
import com.zalnetia.weile.entity.MyCommissionDetailEntity;

import java.util.List;

import org.junit.Test;

import stub.backend.FundsActions;
import stub.backend.Store;

/**
 * My commission from the Mine tab: the total and the tasks shared, the commission details
 * (all, consumed, not consumed) and one commission's detail.
 */
public class CommissionTest extends FundsTestBase {

	/**
	 * Unwraps the pull-to-refresh wrapper with id list inside a page fragment's view, to reach the
	 * ListView that holds the adapter.
	 */
	private static ListView listOf(Fragment fragment) {
		return ((PullToRefreshListView) fragment.getView().findViewById(R.id.list)).getRefreshableView();
	}

	/**
	 * Polls until the list has exactly rows rows, failing with the message "N rows" after 10 s.
	 */
	private static void awaitRows(final ListView list, final int rows) {
		await(rows + " rows", new Condition() {
			@Override
			public boolean holds() {
				return rows(list) == rows;
			}
		}, 10000);
	}

	@Test
	public void showsCommissionsAndTheirDetails() {
		Store.User me = login();
		// The boolean marks whether the buyer consumed. Only 小王's commission, the consumed one, is
		// kept, for the moneyId checks further down.
		FundsActions.Commission paid = funds().addCommission(me.memberId, 3001, "小王", true);
		funds().addCommission(me.memberId, 3003, "小李", false);
		// a consumed commission is paid into the income
		assertEquals(5000, funds().incomeBalance(me.memberId));

		MyCommissionActivity commission = tap(open(MineMainActivity.class), R.id.rl_commission, MyCommissionActivity.class);
		awaitText(commission, R.id.totle_num_text, "13.00");
		ListAdapter tasks = ((ListView) commission.findViewById(R.id.list_recommend)).getAdapter();
		// Two rows, matching the two distinct marketing ids seeded above.
		assertEquals(2, tasks.getCount());

		CommissionDetailActivity details = tap(commission, R.id.seeDetailBtn, CommissionDetailActivity.class);
		@SuppressWarnings("unchecked")
		List<Fragment> pages = (List<Fragment>) field(details, "pageFragments");
		ListView all = listOf(pages.get(0));
		awaitRows(all, 2);
		// newest first: 小李's, not consumed yet
		MyCommissionDetailEntity first = (MyCommissionDetailEntity) all.getAdapter().getItem(1); // after the list's header
		assertEquals("小李", first.getMemberName());
		assertEquals(0, first.getState());

		// 未消费, 已消费, then 全部 again: one tab checked at a time, the pager on its page
		ViewPager pager = (ViewPager) details.findViewById(R.id.viewpager);
		// Each tap is checked against the pager index immediately, so switching the radio must
		// move the pager synchronously.
		tapRadio(details, R.id.radio_unpay);
		assertEquals(2, pager.getCurrentItem());
		ListView unconsumed = listOf(pages.get(2));
		awaitRows(unconsumed, 1);
		assertEquals("小李", ((MyCommissionDetailEntity) unconsumed.getAdapter().getItem(1)).getMemberName());
		tapRadio(details, R.id.radio_pay);
		assertEquals(1, pager.getCurrentItem());
		ListView consumed = listOf(pages.get(1));
		awaitRows(consumed, 1);
		MyCommissionDetailEntity only = (MyCommissionDetailEntity) consumed.getAdapter().getItem(1);
		assertEquals(paid.moneyId, only.getMoneyId());
		tapRadio(details, R.id.radio_all);
		assertEquals(0, pager.getCurrentItem());

		// a row opens that commission's detail
		View row = all.getAdapter().getView(2, null, all);
		row.findViewById(R.id.main_rl).performClick();
		Commission_Refund_Detail detail = next(details, Commission_Refund_Detail.class);
		assertEquals(String.valueOf(paid.moneyId), detail.getIntent().getStringExtra("moneyId"));
		// The merchant, content, status and buyer texts must match the consumed commission picked
		// from the list.
		awaitText(detail, R.id.tv_name, "巴贝拉自助餐厅");
		assertEquals("到店消费立减20元", text(detail, R.id.tv_content));
		assertEquals("已消费", text(detail, R.id.tv_status));
		assertEquals("小王", text(detail, R.id.tv_get_name));
	}

	/** 21 commissions: the details show the first 20, and a pull up from the end brings the 21st. */
	@Test
	public void aPullUpLoadsTheNextPageOfDetails() {
		Store.User me = login();
		// 21 commissions are one more than the first page of 20, so exactly one row should arrive
		// with the next page.
		for (int i = 0; i < 21; i++) {
			funds().addCommission(me.memberId, 3003, "买家" + i, false);
		}
		CommissionDetailActivity details = open(CommissionDetailActivity.class);
		@SuppressWarnings("unchecked")
		List<Fragment> pages = (List<Fragment>) field(details, "pageFragments");
		PullToRefreshListView pull = (PullToRefreshListView) pages.get(0).getView().findViewById(R.id.list);
		awaitRows(pull.getRefreshableView(), 20);
		// Setting PULL_FROM_END before setRefreshing makes the refresh load more from the end
		// instead of reloading from the start.
		pull.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pull.setRefreshing(false);
		// 21 rows means the next page was appended to the first page, not swapped in for it.
		awaitRows(pull.getRefreshableView(), 21);
	}
}
