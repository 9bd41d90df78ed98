/*
 * Drives the goods search screens under Robolectric against the stub backend. The first test goes
 * from the specialty home page through SpecialSearch to SpecialSearchActivity, checking that the
 * keyword travels in the "keyWord" extra and that two goods are listed. The other two open
 * SearchAllActivity with type 1. One replaces the requestSearchGoodsOrMerchant handler for a
 * single bare reply, and restores the shop's handlers in finally so later tests get normal
 * answers. The other recreates the screen and checks the goods are found again.
 */
package com.zalnetia.weile.specialty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.SearchAllActivity;
import com.zalnetia.weile.activity.SpecialHompPagerActivity;
import com.zalnetia.weile.activity.SpecialSearch;
import com.zalnetia.weile.activity.SpecialSearchActivity;
import com.zalnetia.weile.entity.SpecialEntity;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.backend.Reply;

/** Searching goods from the specialty home page. */
public class SpecialSearchTest extends SpecialtyTestBase {

	@Test
	public void searchFromTheHomePageListsTheMatchingGoods() {
		registerAndLogin("13700000051", "123456");
		SpecialHompPagerActivity home = Robolectric.buildActivity(SpecialHompPagerActivity.class).setup().get();
		home.findViewById(R.id.btn_searchLeShop).performClick();
		SpecialSearch search = Robolectric.buildActivity(SpecialSearch.class, nextStarted(home, SpecialSearch.class))
				.setup().get();
		// The text goes straight into the search bar's edit field, with no typing simulated.
		search.searchBar.mSearchEditText.setText("茶");
		search.findViewById(R.id.btn_search).performClick();
		Intent results = nextStarted(search, SpecialSearchActivity.class);
		assertEquals("茶", results.getStringExtra("keyWord"));

		SpecialSearchActivity list = Robolectric.buildActivity(SpecialSearchActivity.class, results).setup().get();
		final ListView goods = list.findViewById(R.id.lv_leShop_search_specialty);
		// 铁观音 and 普洱茶饼
		assertTrue(waitFor(() -> rows(goods) == 2, 10000));
		// The adapter's positions include header rows, so the first goods item sits at
		// getHeaderViewsCount().
		assertEquals("福建安溪铁观音", ((SpecialEntity.GoogsList) goods.getAdapter().getItem(goods.getHeaderViewsCount())).getGoodsName());
		tapBackAboveList(list, R.id.btn_back_search, R.id.lv_leShop_search_specialty);
	}

	/** A search whose reply lacks the goods list leaves the list as it was, and the next search is made. */
	@Test
	public void aSearchAfterAnUnreadableReplyIsMade() {
		registerAndLogin(newPhone("137"), "123456");
		final SearchAllActivity search = open(SearchAllActivity.class,
				new Intent(app(), SearchAllActivity.class).putExtra("type", 1).putExtra("data", "茶"));
		final ListView goods = search.findViewById(R.id.listView);
		assertTrue(waitFor(() -> rows(goods) == 2, 10000));
		final AtomicInteger calls = new AtomicInteger();
		// getAndIncrement makes only the first call answer a bare ok with no goods list; every
		// later call goes to the shop's normal handler.
		backend().register("requestSearchGoodsOrMerchant", r -> calls.getAndIncrement() == 0 ? Reply.ok() : shop().handle(r));
		try {
			((EditText) search.findViewById(R.id.et_searchData)).setText("普洱");
			search.findViewById(R.id.btn_search).performClick();
			assertTrue(waitFor(() -> calls.get() == 1, 10000));
			// After that reply the list still shows the two tea rows from the opening search.
			assertEquals(2, rows(goods));
			// pressed again until the search is made: 云南普洱茶饼
			assertTrue(waitFor(() -> {
				// Each poll taps search again, so the wait ends on the first tap whose reply lists
				// the single matching row.
				search.findViewById(R.id.btn_search).performClick();
				return rows(goods) == 1;
			}, 10000));
		} finally {
			shop().install();
		}
	}

	/** The goods found, made again after a rotation, are listed again. */
	@Test
	public void theGoodsFoundAreListedAgainAfterARotation() {
		registerAndLogin(newPhone("137"), "123456");
		// Without a "data" extra nothing is searched until the text is typed and search is tapped.
		SearchAllActivity search = open(SearchAllActivity.class, new Intent(app(), SearchAllActivity.class).putExtra("type", 1));
		((EditText) search.findViewById(R.id.et_searchData)).setText("茶");
		search.findViewById(R.id.btn_search).performClick();
		idle();
		final ListView goods = search.findViewById(R.id.listView);
		assertTrue(waitFor(() -> rows(goods) == 2, 10000));
		// The last entry in controllers is taken as the controller of the screen opened above.
		// recreate returns a new instance, so its list is looked up again rather than reusing
		// goods.
		SearchAllActivity again = (SearchAllActivity) controllers.get(controllers.size() - 1).recreate().get();
		final ListView found = again.findViewById(R.id.listView);
		assertTrue(waitFor(() -> rows(found) == 2, 10000));
	}
}
