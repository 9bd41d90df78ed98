/*
 * Checks QR codes both ways. My code, reached from the friend page's menu, is read back with the
 * zxing reader and must carry my member id in Base64. A picture chosen on the capture screen
 * either opens the result screen with the decoded text or, when it holds no code, shows the
 * screen's message and starts nothing. pick answers the screen's album picker with a saved file,
 * and save writes the pictures as PNG.
 */
package com.zalnetia.weile.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalnetia.weile.R;
import com.zalnetia.weile.Zxing.decoding.BitmapLuminanceSource;
import com.zalnetia.weile.activity.CaptureActivity;
import com.zalnetia.weile.activity.CaptureResultActivity;
import com.zalnetia.weile.activity.FriendCircleTabBaseActivity;
import com.zalnetia.weile.activity.MakeDimensionsHeaderCode;
import com.zalnetia.weile.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;

import stub.backend.Store;

/** My QR code, and reading a code from a picture on the capture screen. */
public class QrCodeTest extends SocialTestBase {

	/** The phone is on silent: the scanner only vibrates, it plays no beep. */
	@Before
	public void phoneOnSilent() {
		// Set before every test so the scanner's feedback stays silent.
		android.media.AudioManager audio = (android.media.AudioManager) app().getSystemService(android.content.Context.AUDIO_SERVICE);
		audio.setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
	}

	@Test
	public void myCodeCarriesMyInviteLink() throws Exception {
		Store.User me = member("二维码");
		login(me);
		FriendCircleTabBaseActivity tab = open(FriendCircleTabBaseActivity.class, null);
		tab.findViewById(R.id.btn_friend).performClick();
		idle();
		// The menu button is looked up near the friend list, then its popup's invite entry opens
		// my code.
		Ui.near(tab.findViewById(R.id.friends_range_list), R.id.btn_menu).performClick();
		Ui.tapInPopup(R.id.ll_invitefan);
		MakeDimensionsHeaderCode code = next(tab, MakeDimensionsHeaderCode.class);
		ImageView qr = (ImageView) code.findViewById(R.id.iv_twodimensioncode);
		Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap))));
		// For example the id "1001" encodes to "MTAwMQ==", so the link may carry "MTAwMQ" or the
		// full padded form.
		String encodedId = android.util.Base64.encodeToString(me.memberId.getBytes(), android.util.Base64.NO_WRAP);
		assertTrue(result.getText(), result.getText().contains(encodedId.replace("=", ""))
				|| result.getText().contains(encodedId));
	}

	@Test
	public void aCodeInAPictureOpensTheResult() throws Exception {
		File picture = new File(app().getCacheDir(), "code.png");
		// A 300 by 300 code whose text the result screen must show.
		save(ImageUtil.createTwoDimensionCodeImage("http://example.invalid/hello", 300, 300), picture);
		CaptureActivity capture = open(CaptureActivity.class, null);
		pick(capture, picture);
		// Decoding the picture finishes later; the intent is only peeked so that next can still
		// take it.
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				Intent next = shadowOf(app()).peekNextStartedActivity();
				return next != null && CaptureResultActivity.class.getName().equals(next.getComponent().getClassName());
			}
		}, 10000));
		CaptureResultActivity shown = next(capture, CaptureResultActivity.class);
		assertTrue(Ui.allTexts(shown.getWindow().getDecorView()).contains("http://example.invalid/hello"));
	}

	@Test
	public void anUnreadablePictureGivesTheCaptureScreensMessage() throws Exception {
		File picture = new File(app().getCacheDir(), "blank.png");
		// A plain white picture with no code in it.
		Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		save(blank, picture);
		CaptureActivity capture = open(CaptureActivity.class, null);
		pick(capture, picture);
		assertTrue(toastShown("未发现二维码", 10000));
		// The picker's own start was removed in pick, so nothing at all may follow.
		assertEquals(null, shadowOf(app()).peekNextStartedActivity());
	}

	/** "From the album": the picker the screen starts answers with the picture. */
	private void pick(CaptureActivity capture, File picture) {
		// The album button must ask for content for a result.
		capture.findViewById(R.id.capture_btn_photo).performClick();
		Intent picker = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// That request is also recorded as a started activity; taking it here leaves only what the
		// screen starts afterwards.
		shadowOf(app()).getNextStartedActivity();
		// The picker answers OK with the picture file's Uri.
		shadowOf(capture).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	static void save(Bitmap bitmap, File file) throws Exception {
		// A null bitmap would fail only later, at compress; PNG is lossless, so the quality of 100
		// has no effect.
		assertNotNull(bitmap);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
