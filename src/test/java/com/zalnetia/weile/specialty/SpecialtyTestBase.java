package com.zalnetia.weile.specialty;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalnetia.weile.AppTestBase;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.SpecialtyInformationActivity;
import com.zalnetia.weile.cache.CacheManager;

import org.junit.Before;

import stub.backend.SpecialtyActions;

/** Helpers of the specialty tests: the stand-in's shop, waiting for lists, the next started screen. */
public abstract class SpecialtyTestBase extends AppTestBase {

	/** The cache keeps its database files in the app's folders, which are new for every test. */
	@Before
	public void freshCache() {
		CacheManager.clearInstance();
	}

	protected static SpecialtyActions shop() {
		return SpecialtyActions.of(store());
	}

	/** Waits until the list shows at least count rows. */
	protected static boolean waitForRows(final AdapterView<?> list, final int count) {
		return waitFor(new Condition() {
			@Override
			public boolean holds() {
				Adapter adapter = list.getAdapter();
				return adapter != null && adapter.getCount() >= count;
			}
		}, 10000);
	}

	/** The detail as the goods lists open it: the goods id in the intent's type. */
	protected SpecialtyInformationActivity openDetail(String gid) {
		final SpecialtyInformationActivity detail = open(SpecialtyInformationActivity.class, new Intent().setType(gid));
		assertTrue(waitFor(() -> ((TextView) detail.findViewById(R.id.tv_goods_name)).getText().length() > 0, 10000));
		return detail;
	}

	/** Each title bar control is seen at a size to tap, within the window's width too. */
	protected static void withinWidth(View... controls) {
		for (View control : controls) {
			int[] at = new int[2];
			seen(control).getLocationInWindow(at);
			assertTrue(control + " at x " + at[0], at[0] >= 0 && at[0] + control.getWidth() <= control.getRootView().getWidth());
		}
	}

	/** The back button is shown above the list, where no number of rows pushes it off; a tap closes the screen. */
	protected static void tapBackAboveList(Activity screen, int back, int list) {
		View button = seen(screen.findViewById(back));
		int[] at = new int[2], listAt = new int[2];
		button.getLocationInWindow(at);
		screen.findViewById(list).getLocationInWindow(listAt);
		assertTrue(at[1] + button.getHeight() <= listAt[1]);
		button.performClick();
		assertTrue(screen.isFinishing());
	}

	/**
	 * The screen the activity started last, checked to be of the given class, as the started screen
	 * gets it: parcelled, so its extras are copies taken at the time of the start.
	 */
	protected static Intent nextStarted(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return delivered;
	}
}
