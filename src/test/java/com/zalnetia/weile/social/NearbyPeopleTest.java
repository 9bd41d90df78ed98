/*
 * Places three members at set distances from the device's position and checks that the nearby page
 * lists them nearest first and opens a person's page with that member's id. The device position is
 * given before and after the page opens.
 */
package com.zalnetia.weile.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FriendCircle_Find_NearbyPeople;
import com.zalnetia.weile.activity.FriendCircle_FriendDetail;

import java.util.List;

import org.junit.Test;

import stub.backend.Store;

/** People near the device's position, nearest first, and one's page. */
public class NearbyPeopleTest extends SocialTestBase {

	@Test
	public void nearbyPeopleNearestFirstAndTheirPage() {
		Store.User me = member("附近的我");
		Store.User near = member("隔壁老王");
		Store.User far = member("城东老李");
		Store.User away = member("远方的人");
		// The neighbour is 0.0001 degrees off in both directions, the second member about 0.02 and
		// 0.04, the third many degrees away.
		social().trends().setPosition(near.memberId, 30.2501, 120.1601);
		social().trends().setPosition(far.memberId, 30.27, 120.20);
		social().trends().setPosition(away.memberId, 39.90, 116.40);
		login(me);
		devicePosition(30.25, 120.16);

		FriendCircle_Find_NearbyPeople nearby = fromTab(R.id.btn_find, R.id.rl_nearby_friend, FriendCircle_Find_NearbyPeople.class);
		// Given again after the screen opens, so a fix also arrives once the page has started.
		devicePosition(30.25, 120.16);
		final ListView list = (ListView) nearby.findViewById(R.id.xListView);
		assertTrue(rowsShow(list, 10000, "城东老李"));
		List<String> texts = Ui.rowTexts(list);
		// The nearest row comes before the middle one, and the farthest comes after it.
		assertTrue(texts.indexOf("隔壁老王") < texts.indexOf("城东老李"));
		assertTrue(texts.indexOf("远方的人") > texts.indexOf("城东老李"));

		// a person's page
		Ui.row(list, "隔壁老王").performClick();
		final FriendCircle_FriendDetail detail = next(nearby, FriendCircle_FriendDetail.class);
		assertEquals(near.memberId, detail.getIntent().getStringExtra("memberId"));
		assertTrue(shows(detail, 5000, "隔壁老王"));
	}
}
