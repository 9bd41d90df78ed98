/*
 * Covers the ad-preference screens against the stub backend: the ad list's add row, searching for
 * a tag and setting it, the search and hot pages after the activity is recreated, and the grid of
 * preferences already set with its delete buttons. Several checks read static fields on
 * AdAddPreferenceActivity and PreferenceSearchFragment, so state can carry over between tests
 * unless it is cleared. Backend results are read through home().memberTags. A rotation is done by
 * recreating the last controller in the base class's controllers list. Two helpers inspect views:
 * shownNames collects visible rows that have a delete button, and checkBox searches depth-first
 * for a CheckBox.
 */
package com.zalnetia.weile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.AdAddPreferenceActivity;
import com.zalnetia.weile.activity.AdPreferenceMineActivity;
import com.zalnetia.weile.activity.FleeAdListActivity;
import com.zalnetia.weile.activity.IndividualCenter;
import com.zalnetia.weile.activity.IntegralParadiseActivity;
import com.zalnetia.weile.fragment.HotPreferenceFragment;
import com.zalnetia.weile.fragment.PreferenceSearchFragment;
import com.zalnetia.weile.fragment.SearchPreferenceFragment;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.view.PreferenceCheckView;
import com.zalnetia.weile.view.ScaleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import stub.backend.Json;
import stub.backend.Request;

/** Choosing ad preferences, adding them and seeing mine. */
public class AdPreferenceTest extends HomeTestBase {

	/** The ad list's row, wired by its layout's android:onClick, opens the preference search. */
	@Test
	public void adListsAddRowOpensThePreferenceSearch() {
		login();
		// tap must return an AdAddPreferenceActivity for the test to pass, which proves the
		// layout's onClick starts that screen.
		tap(open(FleeAdListActivity.class), R.id.rl_add_pref, AdAddPreferenceActivity.class);
	}

	@Test
	public void searchChooseAndSetAPreferenceThenSeeItAmongMine() {
		login();
		// selectedPreferences is static, so choices from an earlier test would otherwise still be
		// counted here.
		AdAddPreferenceActivity.selectedPreferences.clear();
		final AdAddPreferenceActivity add = open(AdAddPreferenceActivity.class);
		await("free places counted", new Condition() {
			@Override
			public boolean holds() {
				// availableCount is static and is filled once the page has counted its free
				// places; the search waits until it reads 10.
				return AdAddPreferenceActivity.availableCount == 10;
			}
		});
		((EditText) add.findViewById(R.id.et_search_preference_text)).setText("火锅");
		add.findViewById(R.id.btn_search_preference).performClick();
		await("search results", new Condition() {
			@Override
			public boolean holds() {
				// The search fragment's static map is keyed by tag id; key "1" is 火锅, as the next
				// assertion confirms.
				return PreferenceSearchFragment.selectedPreferences.get("1") != null;
			}
		});
		PreferenceCheckView hotpot = PreferenceSearchFragment.selectedPreferences.get("1");
		assertEquals("火锅", hotpot.getPreference_entity().getTagName());
		CheckBox box = checkBox(hotpot);
		box.setPressed(true); // a finger on the box, as the view tells a tap from code
		box.performClick();
		box.setPressed(false);
		// Checking the box in the fragment must copy the choice into the activity's own static
		// map, which is what the set button submits.
		assertTrue(AdAddPreferenceActivity.selectedPreferences.containsKey("1"));

		add.findViewById(R.id.btn_set_preference).performClick();
		await("preference set", new Condition() {
			@Override
			public boolean holds() {
				// The backend is polled rather than the screen, because the set call is
				// asynchronous.
				return home().memberTags(member.memberId).size() == 1;
			}
		});
		assertEquals("火锅", home().memberTags(member.memberId).get(0).tag.tagName);

		// Setting the preference starts AdPreferenceMineActivity, so it is taken from the add
		// screen's next started activity.
		final AdPreferenceMineActivity mine = next(add, AdPreferenceMineActivity.class);
		final GridView set = (GridView) mine.findViewById(R.id.gridview_alreadySet);
		await("mine listed", new Condition() {
			@Override
			public boolean holds() {
				return set.getAdapter() != null && set.getAdapter().getCount() == 1;
			}
		});
		assertTrue(rowTexts(set).toString(), anyContains(rowTexts(set), "火锅"));
		// The count label must agree with the single tag the grid shows.
		assertEquals("1", text(mine, R.id.tv_preference_num));
	}

	/** The search page, made again after a rotation, is the page shown and shows the tags of the same search again. */
	@Test
	public void theSearchPageIsMadeAgainAfterARotation() {
		login();
		final AdAddPreferenceActivity add = open(AdAddPreferenceActivity.class);
		((EditText) add.findViewById(R.id.et_search_preference_text)).setText("火锅");
		add.findViewById(R.id.btn_search_preference).performClick();
		idle();
		// The last controller is the one open() just made; recreate() rebuilds the activity the
		// way a rotation does.
		AdAddPreferenceActivity again = (AdAddPreferenceActivity) controllers.get(controllers.size() - 1).recreate().get();
		// The fragment in R.id.content has to be the search page, not the hot page it starts with,
		// so the search is not lost.
		assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.content) instanceof PreferenceSearchFragment);
		// The loop returns as soon as it finds a search fragment, so the error below is reached
		// only when none survived the recreate.
		for (Fragment f : again.getSupportFragmentManager().getFragments()) {
			if (f instanceof PreferenceSearchFragment) {
				final GridView found = (GridView) f.getView().findViewById(R.id.gridview_search);
				await("search results again", () -> anyContains(rowTexts(found), "火锅"), 10000);
				return;
			}
		}
		throw new AssertionError("no search page after the rotation");
	}

	/** After a rotation the screen holds one hot page, and a tap on one of its tags searches that tag. */
	@Test
	public void theHotPageIsMadeAgainAfterARotationAndATagSearches() {
		login();
		open(AdAddPreferenceActivity.class);
		// Recreated without a search, the screen is expected to come back showing the hot page.
		final AdAddPreferenceActivity again = (AdAddPreferenceActivity) controllers.get(controllers.size() - 1).recreate().get();
		List<Fragment> hot = new ArrayList<Fragment>();
		for (Fragment f : again.getSupportFragmentManager().getFragments()) {
			if (f instanceof HotPreferenceFragment) {
				hot.add(f);
			}
		}
		// Exactly one: the recreate must not add a second hot fragment next to the restored one.
		assertEquals(1, hot.size());
		final View page = hot.get(0).getView();
		// Hot tags load asynchronously, so the wait ends only once a ScaleButton is in the page.
		await("hot tags", () -> first(page, ScaleButton.class, null) != null, 10000);
		ScaleButton tag = first(page, ScaleButton.class, null);
		tag.performClick();
		await("the tag searched", () -> again.getSupportFragmentManager().findFragmentById(R.id.content) instanceof PreferenceSearchFragment, 10000);
		// The tapped tag's text must be copied into the search box when the search page replaces
		// the hot page.
		assertEquals(tag.getMidText(), text(again, R.id.et_search_preference_text));
	}

	/** The other search page, made again after a rotation, shows the tags of the same search again. */
	@Test
	public void theOtherSearchPageIsMadeAgainAfterARotation() {
		login();
		FragmentActivity host = open(FragmentActivity.class);
		// commitNow adds the fragment synchronously, so it is already in the manager when the
		// activity is recreated.
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new SearchPreferenceFragment(host, 6, "火锅")).commitNow();
		idle();
		FragmentActivity again = (FragmentActivity) controllers.get(controllers.size() - 1).recreate().get();
		for (Fragment f : again.getSupportFragmentManager().getFragments()) {
			if (f instanceof SearchPreferenceFragment) {
				final GridView found = (GridView) f.getView().findViewById(R.id.gridview_search);
				await("search results again", () -> anyContains(rowTexts(found), "火锅"), 10000);
				return;
			}
		}
		throw new AssertionError("no search page after the rotation");
	}

	/** The points paradise's 个人中心 → 广告偏好设置 shows the five set, each with its 删除; one tap deletes one. */
	@Test
	public void fiveSetAreShownFromTheCentreAndOneIsDeleted() throws Exception {
		login();
		// five set before, through the stand-in's submitPreferences
		List<Object> five = new ArrayList<Object>();
		// Tag ids 1, 2, 4, 5 and 6 appear as the five names asserted below, in this same order.
		for (String tagId : new String[] {"1", "2", "4", "5", "6"}) {
			five.add(Json.obj("tagId", tagId));
		}
		home().handle(new Request("submitPreferences", new HashMap<String, String>(), new HashMap<String, String>(),
				Json.obj("session", DeviceConfig.getSessionId(), "encryptType", 0, "data", Json.obj("list", five)),
				store()));
		IndividualCenter centre = tap(open(IntegralParadiseActivity.class), R.id.rl_account, IndividualCenter.class);
		AdPreferenceMineActivity mine = tap(centre, R.id.rl_settingadlabel, AdPreferenceMineActivity.class);
		final GridView set = (GridView) mine.findViewById(R.id.gridview_alreadySet);
		await("five shown", new Condition() {
			@Override
			public boolean holds() {
				return shownNames(set).size() == 5;
			}
		});
		assertEquals("[火锅, 自助餐, KTV, 电影, 美发]", shownNames(set).toString());
		// Child 2 is the third row, KTV in the list above, so it is the name missing afterwards.
		set.getChildAt(2).findViewById(R.id.btn_delet_preference).performClick();
		await("four shown", new Condition() {
			@Override
			public boolean holds() {
				return shownNames(set).size() == 4;
			}
		});
		assertEquals("[火锅, 自助餐, 电影, 美发]", shownNames(set).toString());
		// The stub store must drop the deleted tag too, not only the grid.
		assertEquals(4, home().memberTags(member.memberId).size());
	}

	/** The names of the rows the grid shows on the screen, each with its 删除. */
	static List<String> shownNames(GridView grid) {
		// Only rows that are shown, have a height and show their delete button are counted, so
		// hidden or unlaid rows are not named.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View row = grid.getChildAt(i);
			if (row.isShown() && row.getHeight() > 0 && row.findViewById(R.id.btn_delet_preference).isShown()) {
				names.add(text(row, R.id.tv_preference_name));
			}
		}
		return names;
	}

	/**
	 * Searches depth-first in child order and returns the first CheckBox found, or null when the
	 * tree has none.
	 */
	static CheckBox checkBox(View view) {
		if (view instanceof CheckBox) {
			return (CheckBox) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				CheckBox found = checkBox(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
