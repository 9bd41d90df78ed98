package com.zalnetia.weile;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own shadows of TabActivity, TabHost and TabSpec keep the tabs in a list and never
 * start the tabs' activities. The app's main screen is a TabActivity whose tabs are activities, so
 * the tests use these shadows instead: they let the platform's own TabActivity/TabHost code run
 * (tabs from the layout's android:id/tabhost, tab content started by the LocalActivityManager).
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
}
