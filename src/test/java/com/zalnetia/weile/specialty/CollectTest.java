package com.zalnetia.weile.specialty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.specialty.CollectFragment;
import com.zalnetia.weile.activity.specialty.NewMyCollect;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.SpecialtyActions;

/** Issue 9, job 5: my collections, opened from the Mine tab; a collected goods item is taken out. */
public class CollectTest extends SpecialtyTestBase {

	@Test
	public void collectedGoodsAreListedAndRemoved() {
		String memberId = registerAndLogin("13700000101", "123456");
		final SpecialtyActions.Member member = shop().member(memberId);
		member.collectedGoods.put("1002", System.currentTimeMillis());
		member.collectedGoods.put("1004", System.currentTimeMillis());

		NewMyCollect collect = Robolectric.buildActivity(NewMyCollect.class).setup().get();
		final List<ListView> lists = new ArrayList<ListView>();
		for (Fragment page : collect.getSupportFragmentManager().getFragments()) {
			if (page instanceof CollectFragment && page.getView() != null) {
				lists.add(((PullToRefreshListView) page.getView().findViewById(R.id.collect_list)).getRefreshableView());
			}
		}
		final ListView[] goods = new ListView[1];
		assertTrue(waitFor(() -> {
			for (ListView list : lists) {
				if (rows(list) == 2) {
					goods[0] = list;
					return true;
				}
			}
			return false;
		}, 10000));

		// a long press on the first goods row (row 0 is the pull-to-refresh header), then "确认"
		ListView list = goods[0];
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		first(dialog.getWindow().getDecorView(), android.widget.Button.class, "确认").performClick();
		assertTrue(waitFor(() -> member.collectedGoods.size() == 1, 10000));
		assertEquals(1, member.collectedGoods.size());
	}
}
