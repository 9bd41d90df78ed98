package com.zalnetia.weile.core;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.zalnetia.weile.AppStart;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.LogoActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The start command's test (AppStart) under the name the default test run picks up. */
public class StartTest extends AppStart {

	@Test
	@Config(qualifiers = "w320dp-h480dp")
	public void aThreeByTwoScreenShowsItsOwnDefaultSplash() {
		LogoActivity logo = open(LogoActivity.class);
		ImageView image = (ImageView) logo.findViewById(R.id.login_logo);
		int shown = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
		assertEquals(BitmapFactory.decodeResource(logo.getResources(), R.drawable.login).getPixel(0, 0), shown);
	}
}
