/*
 * Checks the collection screens against the stub shop backend. One test switches the goods
 * collection's tabs and removes an item by long press and "确认", then reads the backend's map.
 * Another seeds the cache with an old first page of news that the server no longer holds. A third
 * fakes a news reply without its list. That test registers its own handler for the request and
 * restores `shop()` in a finally block, so later tests get the usual replies.
 */
package com.zalnetia.weile.specialty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.MineChoicenessCollect;
import com.zalnetia.weile.activity.specialty.CollectFragment;
import com.zalnetia.weile.activity.specialty.NewMyCollect;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestType;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Json;
import stub.backend.Reply;
import stub.backend.SpecialtyActions;

/** My collections, opened from the Mine tab; a collected goods item is taken out. */
public class CollectTest extends SpecialtyTestBase {

	@Test
	public void collectedGoodsAreListedAndRemoved() {
		String memberId = registerAndLogin("13700000101", "123456");
		final SpecialtyActions.Member member = shop().member(memberId);
		// Collected goods are a map from goods id to a time; two entries give two rows.
		member.collectedGoods.put("1002", System.currentTimeMillis());
		member.collectedGoods.put("1004", System.currentTimeMillis());

		// 特产, 资讯, 乐店, then 特产 again: one tab checked at a time; the 特产 page lists the goods
		NewMyCollect collect = Robolectric.buildActivity(NewMyCollect.class).setup().get();
		ViewPager pager = collect.findViewById(R.id.my_collect_viewpager);
		tapRadio(collect, R.id.radio_special);
		tapRadio(collect, R.id.radio_my_collect);
		// Each radio selects its own page: `radio_my_collect` shows item 2, and `radio_le_shop`
		// shows item 0.
		assertEquals(2, pager.getCurrentItem());
		tapRadio(collect, R.id.radio_le_shop);
		assertEquals(0, pager.getCurrentItem());
		tapRadio(collect, R.id.radio_special);
		@SuppressWarnings("unchecked")
		CollectFragment page = ((List<CollectFragment>) field(collect, "fragments")).get(pager.getCurrentItem());
		final ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.collect_list)).getRefreshableView();
		assertTrue(waitFor(() -> rows(list) == 2, 10000));

		// a long press on the first goods row (row 0 is the pull-to-refresh header), then "确认"
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		first(dialog.getWindow().getDecorView(), android.widget.Button.class, "确认").performClick();
		// The wait ends once the backend's map loses one entry.
		assertTrue(waitFor(() -> member.collectedGoods.size() == 1, 10000));
		assertEquals(1, member.collectedGoods.size());
	}

	@Test
	public void theFreshFirstPageOfCollectedNewsReplacesTheCachedOne() {
		registerAndLogin("13700000102", "123456");
		// the first page as shown last time, kept in the cache; the server now holds no collected news
		assertTrue(CacheManager.getInstance().saveWithKey(RequestType.UserChoicenessCollect,
				"{\"newsList\":[{\"id\":\"1\",\"title\":\"福州鱼丸\",\"content\":\"\",\"commnetNum\":\"0\"}]}"));

		MineChoicenessCollect collect = open(MineChoicenessCollect.class);
		final ListView list = collect.findViewById(R.id.listView_news);
		assertTrue(waitFor(() -> rows(list) == 0, 10000));
	}

	@Test
	public void aCollectedNewsReplyWithoutTheListEndsThePullToRefresh() {
		registerAndLogin("13700000103", "123456");
		backend().register("requestMyCollectNewsList", r -> Reply.data(Json.object()));
		try {
			MineChoicenessCollect collect = open(MineChoicenessCollect.class);
			ScrollView scroll = collect.findViewById(R.id.scrollView);
			LinearLayout content = collect.findViewById(R.id.linearLayout_content);
			// A drag from y 10 to y 1000, with all event times 0, is dispatched as down, move, up
			// to pull the scroll view down.
			scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 1000, 0));
			scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 1000, 0));
			final View header = content.getChildAt(0);
			// The header, the content's first child, must be visible right after the pull and
			// hidden once the listless reply is handled.
			assertEquals(View.VISIBLE, header.getVisibility());
			assertTrue(waitFor(() -> header.getVisibility() == View.GONE, 10000));
		} finally {
			backend().register("requestMyCollectNewsList", shop());
		}
	}
}
