/*
 * Opens the member's voucher list, waits until the three vouchers loaded for the member are shown,
 * and checks that the first is the usable ten-yuan voucher. A click on that row opens its detail
 * screen with its name, threshold and status. The test then long-presses the voucher whose status
 * is 2, confirms the delete in the popup, and checks both the toast and the backend's remaining
 * vouchers.
 */
package com.zalnetia.weile.cardpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.MyVouchersActivity;
import com.zalnetia.weile.activity.MyVouchersDetailActivity;
import com.zalnetia.weile.adapter.VoucherAdapter;
import com.zalnetia.weile.entity.MineVouchersEntity;

import java.util.List;

import org.junit.Test;

import stub.backend.CardPackActions;

/**
 * The member's vouchers (抵用券): listed usable first, a voucher's detail (MyVouchersDetailActivity),
 * deleting a used one.
 */
public class MyVouchersTest extends CardPackTestBase {

	@Test
	public void vouchersTheirDetailAndDeletingAUsedOne() {
		final MyVouchersActivity screen = open(MyVouchersActivity.class);
		@SuppressWarnings("unchecked")
		final List<MineVouchersEntity> shown = (List<MineVouchersEntity>) field(screen, "vouchersEntities");
		// The list is filled after the screen opens, so the check polls its size for up to 10
		// seconds instead of reading it right away.
		assertTrue("vouchers listed", waitFor(new Condition() {
			@Override
			public boolean holds() {
				return shown.size() == 3;
			}
		}, 10000));
		assertEquals("全场通用10元抵用券", shown.get(0).getVouchersName());
		// Status 1 on the first row goes with the "可使用" text checked on the detail screen below.
		assertEquals(1, shown.get(0).getStatus());

		VoucherAdapter adapter = (VoucherAdapter) field(screen, "storeAdapter");
		// Asking the adapter for a fresh row gives a view with the adapter's click handling, so
		// the click reaches the activity without a laid-out list.
		View first = adapter.getView(0, null, new FrameLayout(screen));
		first.performClick();
		MyVouchersDetailActivity detail = next(screen, MyVouchersDetailActivity.class);
		assertTrue(waitForText(detail, "全场通用10元抵用券"));
		assertTrue(waitForText(detail, "满50元可用"));
		assertTrue(waitForText(detail, "可使用"));

		// long press the used one, confirm in the popup
		int used = -1;
		// The loop keeps the last index whose status is 2. The later check that two vouchers are
		// left, none of them status 2, needs there to be exactly one such voucher.
		for (int i = 0; i < shown.size(); i++) {
			if (shown.get(i).getStatus() == 2) {
				used = i;
			}
		}
		FrameLayout parent = new FrameLayout(screen);
		View row = adapter.getView(used, null, parent);
		parent.addView(row);
		row.performLongClick();
		idle();
		PopupWindow popup = (PopupWindow) field(screen, "deletePopup");
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.ly_delete).performClick();
		assertTrue(waitForToast("卡券删除成功"));
		// The check reads the backend's own record of the member's vouchers, so a row that only
		// vanished from the screen would not pass.
		List<CardPackActions.Voucher> left = cardpack().vouchersOf(memberId);
		assertEquals(2, left.size());
		for (CardPackActions.Voucher v : left) {
			assertTrue(v.status() != 2);
		}
	}
}
