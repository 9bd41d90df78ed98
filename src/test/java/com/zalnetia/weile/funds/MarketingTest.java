/*
 * Follows the marketing task list from "my commission". It checks the order by commission and the
 * joined markers, opens a task's detail and its coupon, and reaches the share panel. A second test
 * shares a task from its detail page, seeds commissions for this member and another one, and
 * reopens the page to check the participant count and the member's own numbers. The screens are
 * compared against the task records from funds().marketings().
 */
package com.zalnetia.weile.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack_TicketDetail;
import com.zalnetia.weile.activity.MineMainActivity;
import com.zalnetia.weile.activity.MyCommissionActivity;
import com.zalnetia.weile.activity.allpeoplemarketing.ActiveDetail;
import com.zalnetia.weile.activity.allpeoplemarketing.TaskList;
import com.zalnetia.weile.entity.allpeoplemarketing.MarketingTask;
import com.zalnetia.weile.fragment.CommissionListFragment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.backend.FundsActions;
import stub.backend.Store;

/**
 * The marketing tasks (全民营销), from "my commission" of the Mine tab: the list ordered by
 * commission, a task's detail, taking part in a task by sharing it.
 */
public class MarketingTest extends FundsTestBase {

	@Test
	public void listsTasksAndShowsADetail() {
		Store.User me = login();
		// Joins 3001 and 3002 but not 3003, which the isIn check below relies on.
		funds().join(me.memberId, 3001);
		funds().join(me.memberId, 3002);

		MyCommissionActivity commission = tap(open(MineMainActivity.class), R.id.rl_commission, MyCommissionActivity.class);
		TaskList tasks = tap(commission, R.id.goBtn, TaskList.class);

		// Takes the first CommissionListFragment in the manager as the "最高佣金" list.
		CommissionListFragment highest = null;
		for (Fragment f : tasks.getSupportFragmentManager().getFragments()) {
			if (f instanceof CommissionListFragment && highest == null) {
				highest = (CommissionListFragment) f;
			}
		}
		final ListView list = ((PullToRefreshListView) highest.getView().findViewById(R.id.refreshView))
				.getRefreshableView();
		// the tasks of the member's city; locating gives up after 20 s when no fix comes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		await("the tasks", new Condition() {
			@Override
			public boolean holds() {
				return rows(list) > 0;
			}
		}, 10000);
		// "最高佣金": the highest commission first
		int rows = list.getAdapter().getCount();
		// Each pair of neighbouring data rows must be non-increasing in money. Starting at 2
		// compares rows 1 and 2 first and skips the header.
		for (int i = 2; i < rows; i++) { // row 0 is the list's header
			assertTrue(((MarketingTask) list.getAdapter().getItem(i - 1)).getMoney()
					>= ((MarketingTask) list.getAdapter().getItem(i)).getMoney());
		}
		MarketingTask top = (MarketingTask) list.getAdapter().getItem(1);
		FundsActions.Marketing task = null;
		for (FundsActions.Marketing m : funds().marketings()) {
			if (m.marketingId == top.getMarketingId()) {
				task = m;
			}
		}
		assertEquals(task.merchantName, top.getMerchantName());
		// This member joined every seeded task except 3003, so isIn must be 1 for any other id.
		assertEquals(top.getMarketingId() != 3003 ? 1 : 0, top.getIsIn());
		// a joined task's row says so
		List<String> shown = rowTexts(list);
		for (int i = 1; i < rows; i++) {
			// shown.get(i) is compared with adapter item i, so a row's text must contain "已参加"
			// exactly when its task has isIn 1. The row text also serves as the failure message.
			assertEquals(shown.get(i), ((MarketingTask) list.getAdapter().getItem(i)).getIsIn() == 1,
					shown.get(i).contains("已参加"));
		}

		// Row 1 is the top task found above, so the detail it opens must carry that task's
		// marketingId.
		View row = list.getAdapter().getView(1, null, list);
		row.performClick();
		ActiveDetail detail = next(tasks, ActiveDetail.class);
		assertEquals(String.valueOf(task.marketingId), detail.getIntent().getStringExtra("marketingId"));
		awaitText(detail, R.id.tv_cardname, task.merchantName);
		assertEquals(task.couponName, text(detail, R.id.tv_cardtag));

		// 查看详情: the task's coupon, whose 分享 opens the share panel
		seen(detail.findViewById(R.id.rl_card)).performClick();
		CardPack_TicketDetail coupon = next(detail, CardPack_TicketDetail.class);
		awaitText(coupon, R.id.btn_buy, "分享优惠券");
		assertEquals(task.couponName, text(coupon, R.id.title_text));
		View share = coupon.findViewById(R.id.btn_buy);
		// Scrolls the page down to the share button before it is clicked.
		coupon.findViewById(R.id.scroll_main).scrollTo(0, share.getTop()); // down the page to it
		seen(share).performClick();
		settle(100);
		// The share first shows a tip dialog, and its cancel button closes it before the share
		// panel appears.
		seen(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel)).performClick();
		settle(100);
		assertNotNull(first(sharePanel(coupon), TextView.class, "微信好友"));
	}

	@Test
	public void sharingATaskTakesPartInIt() {
		Store.User me = login();
		// The same intent is used again below, so the page opens twice for the same marketingId.
		Intent task = new Intent(app(), ActiveDetail.class).putExtra("marketingId", "3003");
		ActiveDetail detail = open(ActiveDetail.class, task);
		awaitText(detail, R.id.tv_cardname, "福州车之家");
		// Read as a baseline before sharing, so the later check depends only on the change.
		int joined = Integer.parseInt(text(detail, R.id.tv_joinnum));
		assertTrue(texts((View) detail.findViewById(R.id.tv_joinnum).getParent()).contains("参加人数: "));
		// Before the member takes part, the personal income block is gone and the share count is
		// hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.ll_myincome).getVisibility());
		assertFalse(detail.findViewById(R.id.tv_sharenum).isShown());

		seen(detail.findViewById(R.id.btn_share));
		click(detail, R.id.btn_share);
		// the first share's tip, then the share panel
		seen(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel)).performClick();
		shareTo(detail, "微信好友");
		awaitToast("分享成功");
		// another member's two buyers (one used the coupon), and the member's one, who used it
		String other = store().addUser(newPhone(), PASSWORD).memberId;
		funds().addCommission(other, 3003, "小王", true);
		funds().addCommission(other, 3003, "小李", false);
		funds().addCommission(me.memberId, 3003, "小张", true);

		detail = open(ActiveDetail.class, task);
		// Expects two more participants than the baseline after the member's share and the
		// commissions seeded above.
		awaitText(detail, R.id.tv_joinnum, String.valueOf(joined + 2));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_myincome).getVisibility());
		// the member's numbers, each with its label
		List<String> income = texts(detail.findViewById(R.id.ll_myincome));
		assertTrue(income.toString(), income.containsAll(Arrays.asList("我的推广人数: ", "累计消费人数: ", "累计佣金(元): "))
				&& detail.findViewById(R.id.tv_commissionnum).isShown());
		// These are the member's own figures: one buyer, 小张, who also consumed. The other member's
		// 小王 and 小李 do not count here.
		assertEquals("1", text(detail, R.id.tv_sharenum));
		assertEquals("1", text(detail, R.id.tv_consumptionnum));
	}
}
