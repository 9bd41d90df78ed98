/*
 * Checks in a Robolectric run that a guide page fragment added to a bare FragmentActivity gets a
 * view, and that the app's string resources resolve through the app's R class.
 */
package com.zalnetia.weile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.FragmentActivity;

import com.zalnetia.weile.activity.Guide01Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildPipelineTest {

	@Test
	public void guidePageInflatesItsLayoutFromTheResourcePackage() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Guide01Fragment page = new Guide01Fragment();
		// commitNow runs the add synchronously, so the fragment's view exists by the next
		// assertion.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		assertNotNull(page.getView());
		assertEquals("微乐", activity.getString(R.string.app_name));
	}
}
