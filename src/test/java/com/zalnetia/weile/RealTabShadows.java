package com.zalnetia.weile;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/**
 * Robolectric's own shadows of TabActivity, TabHost and TabSpec keep the tabs in a list and never
 * start the tabs' activities. The app's main screen is a TabActivity whose tabs are activities, so
 * the tests use these shadows instead: they let the platform's own TabActivity/TabHost code run
 * (tabs from the layout's android:id/tabhost, tab content started by the LocalActivityManager),
 * and a tab's activity has the TabActivity as its parent (getParent()), as on the platform. As on
 * the platform too, an activity is started with a parcelled copy of the intent, taken when it is
 * started, not with the object its starter keeps and may change afterwards.
 */
public final class RealTabShadows {

	private RealTabShadows() {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
		@RealObject
		private TabActivity real;

		/** As the platform: the TabHost of the content view (a default content view if none). */
		@Implementation
		protected TabHost getTabHost() {
			TabHost host = ReflectionHelpers.getField(real, "mTabHost");
			if (host == null) {
				real.setContentView(ReflectionHelpers.<Integer> getStaticField(
						ReflectionHelpers.loadClass(real.getClassLoader(), "com.android.internal.R$layout"),
						"tab_content"));
				host = ReflectionHelpers.getField(real, "mTabHost");
			}
			return host;
		}

		@Implementation
		protected TabWidget getTabWidget() {
			return getTabHost().getTabWidget();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return real.getLocalActivityManager().getCurrentActivity();
		}
	}

	/** No replaced methods: the platform's TabHost runs as it is. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** No replaced methods: the platform's TabSpec keeps its indicator and content. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** As the platform: an activity the manager starts has the manager's activity as its parent. */
	@Implements(LocalActivityManager.class)
	public static class RealLocalActivityManager {
		@RealObject
		private LocalActivityManager real;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			Window window = Reflector.reflector(Started.class, real).startActivity(id, intent);
			Shadows.shadowOf(real.getActivity(id)).setParent(ReflectionHelpers.<Activity> getField(real, "mParent"));
			return window;
		}

		@ForType(LocalActivityManager.class)
		interface Started {
			@Direct
			Window startActivity(String id, Intent intent);
		}
	}

	/** Robolectric's instrumentation, given a parcelled copy of each intent that starts an activity. */
	@Implements(Instrumentation.class)
	public static class ParcellingInstrumentation extends ShadowInstrumentation {
		@Implementation
		@Override
		protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
				Activity target, Intent intent, int requestCode, Bundle options) {
			return super.execStartActivity(who, contextThread, token, target, copy(intent), requestCode, options);
		}

		@Implementation
		@Override
		protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
				String target, Intent intent, int requestCode, Bundle options) {
			return super.execStartActivity(who, contextThread, token, target, copy(intent), requestCode, options);
		}

		private static Intent copy(Intent intent) {
			Parcel parcel = Parcel.obtain();
			try {
				intent.writeToParcel(parcel, 0);
				parcel.setDataPosition(0);
				return Intent.CREATOR.createFromParcel(parcel);
			} finally {
				parcel.recycle();
			}
		}
	}
}
