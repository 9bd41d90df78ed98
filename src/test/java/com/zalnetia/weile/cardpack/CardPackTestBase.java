package com.zalnetia.weile.cardpack;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.AppTestBase;
import com.zalnetia.weile.activity.CardPack_CardDetail;
import com.zalnetia.weile.activity.MyCardPackActivity;
import com.zalnetia.weile.entity.CardPack_Entity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;

import stub.backend.CardPackActions;

/**
 * What the card pack tests share: a member of their own, logged in the way the app logs in (every
 * member starts with the stand-in's starter cards), screens started from the intents the app itself
 * fires, and a look at what a screen shows.
 */
public abstract class CardPackTestBase extends AppTestBase {

	protected String memberId;
	protected String phone;

	static CardPackActions cardpack() {
		return CardPackActions.of(store());
	}

	/** A fresh phone number for each member the tests register. */
	static String newPhone() {
		return newPhone("135");
	}

	@Before
	public void loginMember() {
		// the tab's merchant filter is static; no filter to begin with
		MyCardPackActivity.merchantId = null;
		MyCardPackActivity.merchantType = null;
		phone = newPhone();
		memberId = registerAndLogin(phone, PASSWORD);
	}

	/** The card pack tab, as MainTabActivity starts it. */
	MyCardPackActivity openTab() {
		Intent intent = new Intent(app(), MyCardPackActivity.class);
		intent.putExtra("isTabActivity", true);
		return open(intent);
	}

	static List<String> names(List<CardPack_Entity> cards) {
		List<String> out = new ArrayList<String>();
		for (CardPack_Entity c : cards) {
			out.add(c.getCardName());
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	static List<CardPack_Entity> list(Object fragment, String field) {
		return (List<CardPack_Entity>) field(fragment, field);
	}

	/** Waits until the card list (a fragment's list field) holds a card of that name. */
	static boolean waitForCard(final Object fragment, final String field, final String name) {
		return waitFor(new Condition() {
			@Override
			public boolean holds() {
				return names(list(fragment, field)).contains(name);
			}
		}, 10000);
	}

	/** Taps the row of the card in a card pack page (its pull-to-refresh list; row 0 is the header). */
	static void tapRow(Object fragment, String listField, String cardsField, String name) {
		int index = names(list(fragment, cardsField)).indexOf(name);
		PullToRefreshListView list = (PullToRefreshListView) field(fragment, listField);
		list.getRefreshableView().performItemClick(null, index + 1, 0);
	}

	/** The member card's detail, reached by tapping its row in the tab's member-card page. */
	CardPack_CardDetail openMemberCard() {
		MyCardPackActivity tab = openTab();
		Object members = field(tab, "memberFragment");
		assertTrue(waitForCard(members, "cards", "小肥羊储值会员卡"));
		tapRow(members, "listView", "cards", "小肥羊储值会员卡");
		CardPack_CardDetail detail = next(tab, CardPack_CardDetail.class);
		assertTrue("detail shown", waitForText(detail, "小肥羊储值会员卡"));
		return detail;
	}

	/** Waits until the screen shows a text containing part. */
	static boolean waitForText(final Activity screen, final String part) {
		return waitFor(new Condition() {
			@Override
			public boolean holds() {
				return anyContains(texts(screen.getWindow().getDecorView()), part);
			}
		}, 10000);
	}

	static boolean waitForToast(final String part) {
		return waitFor(new Condition() {
			@Override
			public boolean holds() {
				String toast = lastToast();
				return toast != null && toast.contains(part);
			}
		}, 10000);
	}
}
