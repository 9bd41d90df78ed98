package com.zalnetia.weile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.HomePageActity;
import com.zalnetia.weile.activity.IntegralParadiseActivity;

import org.junit.Test;

/** Job 1: the home page, loaded from the backend stand-in. */
public class HomePageTest extends HomeTestBase {

	@Test
	public void homePageShowsTheCityTilesAndRecommendedShops() {
		final HomePageActity page = start(HomePageActity.class);
		final ListView shops = (ListView) page.findViewById(R.id.list_recommend);
		await("recommended shops", new Condition() {
			@Override
			public boolean holds() {
				return shops.getAdapter() != null && shops.getAdapter().getCount() > 0;
			}
		});
		assertTrue(rowTexts(shops).toString(), anyContains(rowTexts(shops), "巴贝拉自助餐厅"));
		assertEquals("福州美食节", text(page, R.id.title_left));
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_recommend_shops).getVisibility());
	}
}
