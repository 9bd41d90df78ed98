package com.zalnetia.weile.funds;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.MineMainActivity;
import com.zalnetia.weile.activity.MyCommissionActivity;
import com.zalnetia.weile.activity.allpeoplemarketing.ActiveDetail;
import com.zalnetia.weile.activity.allpeoplemarketing.TaskList;
import com.zalnetia.weile.entity.allpeoplemarketing.MarketingTask;
import com.zalnetia.weile.fragment.CommissionListFragment;

import org.junit.Test;

import stub.backend.Store;

/**
 * Job 8: the marketing tasks (全民营销), from "my commission" of the Mine tab: the list ordered by
 * commission, a task's detail.
 */
public class MarketingTest extends FundsTestBase {

	@Test
	public void listsTasksAndShowsADetail() {
		Store.User me = login();
		funds().join(me.memberId, 3002);

		MineMainActivity mine = open(MineMainActivity.class);
		click(mine, R.id.rl_commission);
		MyCommissionActivity commission = follow(mine, MyCommissionActivity.class);
		click(commission, R.id.goBtn);
		TaskList tasks = follow(commission, TaskList.class);

		CommissionListFragment highest = null;
		for (Fragment f : tasks.getSupportFragmentManager().getFragments()) {
			if (f instanceof CommissionListFragment && highest == null) {
				highest = (CommissionListFragment) f;
			}
		}
		final ListView list = ((PullToRefreshListView) highest.getView().findViewById(R.id.refreshView))
				.getRefreshableView();
		await("the tasks", new Condition() {
			@Override
			public boolean holds() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 3;
			}
		}, 10000);
		// "最高佣金": the highest commission first
		MarketingTask top = (MarketingTask) list.getAdapter().getItem(0);
		assertEquals(3003, top.getMarketingId());
		assertEquals(1, ((MarketingTask) list.getAdapter().getItem(2)).getIsIn());

		View row = list.getAdapter().getView(0, null, list);
		row.performClick();
		ActiveDetail detail = follow(tasks, ActiveDetail.class);
		assertEquals("3003", detail.getIntent().getStringExtra("marketingId"));
		awaitText(detail, R.id.tv_cardname, "福州车之家");
		assertEquals("洗车体验券", text(detail, R.id.tv_cardtag));
	}
}
