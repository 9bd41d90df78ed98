package com.zalnetia.weile.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.MakeDimensionsHeaderCode;
import com.zalnetia.weile.activity.SendMyLink;

import org.junit.Test;

/**
 * From my invitation QR code the menu sends the invitation link by SMS to a
 * friend's number (the system SMS screen gets it); a wrong number is caught. Its share opens the
 * share panel with the platforms.
 */
public class ShareLinkTest extends FundsTestBase {

	@Test
	public void sendsMyInvitationLinkBySms() {
		login();
		MakeDimensionsHeaderCode code = open(MakeDimensionsHeaderCode.class);
		click(code, R.id.btn_menu);
		PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		assertNotNull("the QR code menu", menu);

		// share: the share panel lists the platforms; leaving it starts nothing
		menu.getContentView().findViewById(R.id.ll_share).performClick();
		ListView panel = sharePanel(code);
		seen(first(panel, TextView.class, "新浪微博"));
		((android.app.Activity) panel.getContext()).onBackPressed();
		backTo(code);
		assertNull(shadowOf(code).getNextStartedActivity());

		click(code, R.id.btn_menu);
		menu = shadowOf(app()).getLatestPopupWindow();
		android.view.View sendRow = menu.getContentView().findViewById(R.id.ll_send);
		assertTrue("the menu shows its send row", sendRow.isShown() && sendRow.getHeight() > 0);
		sendRow.performClick();
		SendMyLink send = next(code, SendMyLink.class);
		String content = send.getIntent().getStringExtra("send_content");
		assertTrue(content, content.startsWith("打开链接可直接下载注册微乐"));
		assertTrue(content, !content.endsWith("null"));

		type(send, R.id.editText_send_num, "12345");
		click(send, R.id.send_message);
		awaitToast("请输入正确邀请号码");
		assertNull(shadowOf(send).getNextStartedActivity());

		type(send, R.id.editText_send_num, "13912345678");
		click(send, R.id.send_message);
		Intent sms = shadowOf(send).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13912345678", sms.getData().toString());
		assertEquals(content, sms.getStringExtra("sms_body"));
	}
}
