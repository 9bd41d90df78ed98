/*
 * Subclasses AppStart, so that its tests run under this class's name along with three splash
 * checks. On a 320x480 dp screen the splash shows the default login image, checked by comparing
 * the top-left pixel. A saved splash ad with an empty link still leads on to the guide when
 * tapped. Pressing back and destroying the splash before its timers fire stops any later page from
 * opening.
 */
package com.zalnetia.weile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.zalnetia.weile.AppStart;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.AnimalGuideActivity;
import com.zalnetia.weile.activity.LogoActivity;
import com.zalnetia.weile.utils.system.SharePrefs;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The start command's test (AppStart) under the name the default test run picks up. */
public class StartTest extends AppStart {

	/**
	 * The qualifiers give a 320 by 480 dp screen, a 2:3 ratio. The test checks that this ratio
	 * gets the R.drawable.login image as its splash.
	 */
	@Test
	@Config(qualifiers = "w320dp-h480dp")
	public void aThreeByTwoScreenShowsItsOwnDefaultSplash() {
		LogoActivity logo = open(LogoActivity.class);
		ImageView image = (ImageView) logo.findViewById(R.id.login_logo);
		// Only the top-left pixel is compared, with the same pixel of the decoded
		// R.drawable.login.
		int shown = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
		assertEquals(BitmapFactory.decodeResource(logo.getResources(), R.drawable.login).getPixel(0, 0), shown);
	}

	@Test
	public void tappingASplashAdWithoutALinkStillLeavesTheSplash() throws Exception {
		// An 8x8 PNG in the cache folder serves as the saved splash ad. Its path goes under
		// "logoImage" and an empty link under "logoImageRelationUrl".
		File ad = new File(app().getCacheDir(), "splash_ad.png");
		FileOutputStream file = new FileOutputStream(ad);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file);
		file.close();
		SharePrefs.set(app(), "logoImage", ad.getPath());
		SharePrefs.set(app(), "logoImageRelationUrl", "");
		LogoActivity logo = open(LogoActivity.class);
		click(logo, R.id.login_logo);
		// 4500 ms covers the splash's own display time plus the guide's delay, so the guide must
		// have started by then.
		settle(4500); // the splash's own time and the guide's delay
		next(logo, AnimalGuideActivity.class);
		assertTrue(logo.isFinishing());
	}

	@Test
	public void leavingTheSplashEarlyOpensNoPageAfterwards() {
		LogoActivity logo = open(LogoActivity.class);
		logo.onBackPressed();
		// The splash's controller is the first in the list. It is taken out and run through pause,
		// stop and destroy, so that nothing is left to close it again later.
		controllers.remove(0).pause().stop().destroy();
		settle(4500); // the splash's own time and the guide's delay
		// Even after the full 4500 ms, the splash that was left starts no activity.
		assertNull(nextIntent(logo));
	}
}
