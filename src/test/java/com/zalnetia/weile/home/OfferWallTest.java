/*
 * Covers the offer wall in two tests. The first follows the home page's money icon to OfferWall
 * and checks the member's estimated earnings line, the entry row and the help button's target. The
 * second taps the entry row and polls the statistics database until the visit's row appears.
 */
package com.zalnetia.weile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.HomePageActity;
import com.zalnetia.weile.activity.OfferWall;
import com.zalnetia.weile.activity.OfferWallHelp;
import com.zalnetia.weile.stats.StatsDatabase;

import java.util.List;

import org.junit.Test;

/** The offer wall the Home tab's money icon opens, through the ad network stand-ins. */
public class OfferWallTest extends HomeTestBase {

	@Test
	public void moneyIconOpensTheOfferWallWithTheMembersEarnings() {
		login();
		final HomePageActity page = open(HomePageActity.class);
		final View money = page.findViewById(R.id.menu_get_money);
		await("money icon shown", new Condition() {
			@Override
			public boolean holds() {
				return money.getVisibility() == View.VISIBLE;
			}
		});
		money.performClick();
		idle();
		final OfferWall wall = next(page, OfferWall.class);
		await("earnings shown", new Condition() {
			@Override
			public boolean holds() {
				// A freshly registered member has earned nothing, so the earnings line reads 0.0.
				return anyContains(texts(wall.findViewById(R.id.ll_offer)), "预估历史收益 : 0.0");
			}
		});
		List<String> shown = texts(wall.findViewById(R.id.ll_offer));
		assertTrue(shown.toString(), shown.contains("乐乐赚钱入口"));

		wall.findViewById(R.id.btn_help).performClick();
		// Only the target class of the help intent is checked.
		assertEquals(OfferWallHelp.class.getName(), nextIntent(wall).getComponent().getClassName());
	}

	@Test
	public void tappingAnOfferWallSavesTheVisitToTheStatistics() {
		login();
		// The database is deleted first so that only this test's visit can match the query below.
		StatsDatabase.deleteDatabase();
		final OfferWall wall = open(OfferWall.class);
		final ViewGroup offers = (ViewGroup) wall.findViewById(R.id.ll_offer);
		await("乐乐 entry shown", new Condition() {
			@Override
			public boolean holds() {
				return anyContains(texts(offers), "乐乐赚钱入口");
			}
		});
		// Every child row whose texts include the entry name is clicked.
		for (int i = 0; i < offers.getChildCount(); i++) {
			if (texts(offers.getChildAt(i)).contains("乐乐赚钱入口")) {
				offers.getChildAt(i).performClick();
			}
		}
		// the app's version name (1.0) is stored in the row
		await("visit saved", new Condition() {
			@Override
			public boolean holds() {
				SQLiteDatabase db = StatsDatabase.openDatabase();
				if (db == null) {
					return false; // the app's thread was making the same folder or file just then
				}
				try {
					// stringForQuery reads the first matching row, one whose act contains 213, and
					// throws when there is none; that throw is caught below as "not saved yet".
					return "1.0".equals(DatabaseUtils.stringForQuery(db,
							"select weile_version from statistics where act like ?", new String[] { "%213%" }));
				} catch (RuntimeException noRowYet) {
					return false;
				} finally {
					// The database is closed on every poll, so each attempt opens it afresh.
					db.close();
				}
			}
		}, 5000);
	}
}
