package com.zalnetia.weile.specialty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.SpecialHompPagerActivity;
import com.zalnetia.weile.activity.SpecialSearch;
import com.zalnetia.weile.activity.SpecialSearchActivity;
import com.zalnetia.weile.entity.SpecialEntity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Searching goods from the specialty home page. */
public class SpecialSearchTest extends SpecialtyTestBase {

	@Test
	public void searchFromTheHomePageListsTheMatchingGoods() {
		registerAndLogin("13700000051", "123456");
		SpecialHompPagerActivity home = Robolectric.buildActivity(SpecialHompPagerActivity.class).setup().get();
		home.findViewById(R.id.btn_searchLeShop).performClick();
		SpecialSearch search = Robolectric.buildActivity(SpecialSearch.class, nextStarted(home, SpecialSearch.class))
				.setup().get();
		search.searchBar.mSearchEditText.setText("茶");
		search.findViewById(R.id.btn_search).performClick();
		Intent results = nextStarted(search, SpecialSearchActivity.class);
		assertEquals("茶", results.getStringExtra("keyWord"));

		SpecialSearchActivity list = Robolectric.buildActivity(SpecialSearchActivity.class, results).setup().get();
		final ListView goods = list.findViewById(R.id.lv_leShop_search_specialty);
		// 铁观音 and 普洱茶饼
		assertTrue(waitFor(() -> rows(goods) == 2, 10000));
		assertEquals("福建安溪铁观音", ((SpecialEntity.GoogsList) goods.getAdapter().getItem(goods.getHeaderViewsCount())).getGoodsName());
		tapBackAboveList(list, R.id.btn_back_search, R.id.lv_leShop_search_specialty);
	}
}
