/*
 * Drives the daily sign-in through the points paradise. Each test logs in, opens the sign-in
 * screen from the paradise's sign-in row, waits until the streak hint shows the month has loaded,
 * and then finds today's calendar cell by walking the view tree of the pager's page. The tests
 * check that tapping today records a sign-in dated today and credits HomeActions.SIGN_SCORE. They
 * also check that a second request the same day is refused and changes nothing, that leaving
 * before the answer shows no ConfirmationDialog, and that under a UK default locale the week head
 * starts with 一 and ends with 日.
 */
package com.zalnetia.weile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.IntegralParadiseActivity;
import com.zalnetia.weile.activity.SignInActivity;
import com.zalnetia.weile.entity.SignInResult;
import com.zalnetia.weile.utils.SignInUtil;
import com.zalnetia.weile.view.ConfirmationDialog;
import com.zalnetia.weile.view.calender.CalendarCellView;
import com.zalnetia.weile.view.calender.MonthCellDescriptor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.HomeActions;

/** The daily sign-in on its calendar, and its rule of one sign-in a day. */
public class SignInTest extends HomeTestBase {

	/**
	 * Formats the current date as yyyy-MM-dd in the default time zone. The same string is passed
	 * to SignInUtil.requestMemberSign and looked up in the record's signed dates, so both sides
	 * must use this one form.
	 */
	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** The sign-in screen as the points paradise's sign-in row opens it, its month loaded. */
	SignInActivity openSignIn() {
		return openSignIn(open(IntegralParadiseActivity.class));
	}

	/**
	 * The hint starting with "您已连续签到" is what marks the month as loaded. Callers rely on the
	 * calendar cells existing once this returns, since todayCell asserts that it finds one.
	 */
	SignInActivity openSignIn(IntegralParadiseActivity paradise) {
		paradise.findViewById(R.id.rl_sign).performClick();
		final SignInActivity signIn = next(paradise, SignInActivity.class);
		await("month loaded", new Condition() {
			@Override
			public boolean holds() {
				return text(signIn, R.id.tv_hint).startsWith("您已连续签到");
			}
		});
		return signIn;
	}

	/** Today's cell of the current month's page. */
	static CalendarCellView todayCell(SignInActivity signIn) {
		// Searches only below the pager's view with id 1000. A missing cell fails the test here
		// instead of returning null to the caller.
		CalendarCellView cell = todayCell(signIn.findViewById(R.id.viewpager).findViewById(1000));
		assertNotNull("today's cell", cell);
		return cell;
	}

	/**
	 * Depth-first search in child order. It returns the first CalendarCellView whose tag is a
	 * MonthCellDescriptor reporting isToday(); it returns null when none matches, and also for a
	 * null view, because instanceof is false for null.
	 */
	static CalendarCellView todayCell(View view) {
		if (view instanceof CalendarCellView && view.getTag() instanceof MonthCellDescriptor
				&& ((MonthCellDescriptor) view.getTag()).isToday()) {
			return (CalendarCellView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				CalendarCellView found = todayCell(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void tappingTodaySignsInAndEarnsPoints() {
		login();
		final SignInActivity signIn = openSignIn();
		todayCell(signIn).performClick();
		await("signed in", new Condition() {
			@Override
			public boolean holds() {
				return home().signRecord(member.memberId).signed.contains(today());
			}
		});
		await("streak shown", new Condition() {
			@Override
			public boolean holds() {
				return text(signIn, R.id.tv_hint).startsWith("您已连续签到 1 天");
			}
		});
		// This equality holds only if the member had no points before the tap, so the whole score
		// is the sign-in credit.
		assertEquals(HomeActions.SIGN_SCORE, HomeActions.score(member));
		assertTrue(todayCell(signIn).isSignin());
	}

	@Test
	public void signingInTwiceOnOneDayIsRefused() {
		login();
		SignInActivity signIn = openSignIn();
		todayCell(signIn).performClick();
		await("signed in", new Condition() {
			@Override
			public boolean holds() {
				return HomeActions.score(member) == HomeActions.SIGN_SCORE;
			}
		});
		// the second request the calendar would send for today
		Answer answer = new Answer();
		// The request is sent directly with a fresh View, bypassing the calendar, so the server's
		// refusal is checked even if the calendar would not send a second tap; the answer's
		// message.obj carries the SignInResult.
		SignInUtil.requestMemberSign(today(), answer, new View(app()));
		assertTrue("second answer", answer.await(10000));
		SignInResult second = (SignInResult) answer.message.obj;
		assertTrue(!second.isSuccess());
		assertEquals("您今天已经签到过了", second.getMsg());
		assertEquals(HomeActions.SIGN_SCORE, HomeActions.score(member));
		assertEquals(1, home().signRecord(member.memberId).signed.size());
	}

	@Test
	public void leavingBeforeTheSignInAnswersShowsNoDialog() {
		login();
		IntegralParadiseActivity paradise = open(IntegralParadiseActivity.class);
		SignInActivity signIn = openSignIn(paradise);
		// Back is pressed right after the tap, before the answer arrives. The test then waits on
		// the score to know the request finished, and settle(500) gives any late callback time to
		// try to show its dialog.
		todayCell(signIn).performClick();
		signIn.findViewById(R.id.back_button).performClick();
		backTo(paradise);
		await("signed in", new Condition() {
			@Override
			public boolean holds() {
				return HomeActions.score(member) == HomeActions.SIGN_SCORE;
			}
		});
		settle(500);
		assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmationDialog);
	}

	@Test
	public void aWeekStartingOnMondayEndsOnSunday() {
		Locale before = Locale.getDefault();
		// The default locale is process-wide, so it is restored in finally even when an assertion
		// fails; children 0 and 6 of the head view are the first and last weekday labels.
		Locale.setDefault(Locale.UK);
		try {
			login();
			SignInActivity signIn = openSignIn();
			ViewGroup head = (ViewGroup) signIn.findViewById(R.id.viewpager).findViewById(1000)
					.findViewById(R.id.headView);
			assertEquals("一", ((TextView) head.getChildAt(0)).getText().toString());
			assertEquals("日", ((TextView) head.getChildAt(6)).getText().toString());
		} finally {
			Locale.setDefault(before);
		}
	}
}
