/*
 * Tests the help centre reached from the Mine tab. Its web view must load the help page the
 * backend serves. The feedback screen it links to must send the entered text, tagged with device
 * details, to the backend as the logged-in member. Empty text must be refused on the device, and a
 * visitor must get the login prompt instead.
 */
package com.zalnetia.weile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.HelpCenterActivity;
import com.zalnetia.weile.activity.MineMainActivity;
import com.zalnetia.weile.activity.UserFeedBack;
import com.zalnetia.weile.net.AppConfig;
import com.zalnetia.weile.view.pullToRefresh.PullToRefreshWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

import stub.backend.AccountActions;

/** The help centre from the Mine tab, and feedback sent to the backend from it. */
public class HelpFeedbackTest extends AccountTestBase {

	private HelpCenterActivity openHelp() {
		return tap(open(MineMainActivity.class), R.id.rl_help, HelpCenterActivity.class);
	}

	@Test
	public void helpCentreLoadsTheHelpPageTheBackendServes() throws Exception {
		// the web pages' root is a copy of the service root (setServerUrl leaves it as it was)
		String webRoot = AppConfig.BASE_URL;
		// BASE_URL is swapped only while the help screen opens, because the page address it loads
		// is built from that root. It is restored in finally so a failing open cannot leak the
		// change into later tests.
		AppConfig.BASE_URL = AppConfig.serviceRoot;
		HelpCenterActivity help;
		try {
			help = openHelp();
		} finally {
			AppConfig.BASE_URL = webRoot;
		}
		WebView web = ((PullToRefreshWebView) help.findViewById(R.id.webView)).getRefreshableView();
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(AppConfig.serviceRoot + AccountActions.HELP_PAGE, url);
		// Beyond checking the loaded URL, the test fetches the page itself to prove the backend
		// serves it, reading the whole body before searching it.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at end of stream, and it never returns 0 for a non-empty buffer, so the
		// loop ends exactly when the body is used up.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		assertTrue(out.toString("UTF-8").contains("常见问题"));
	}

	@Test
	public void sendsFeedbackToTheBackend() {
		String phone = newPhone();
		String memberId = registerAndLogin(phone, PASSWORD);
		HelpCenterActivity help = openHelp();
		UserFeedBack feedback = tap(help, R.id.tv_mine_idea, UserFeedBack.class);

		// Counting first and indexing by that count finds this test's entry even when earlier
		// tests left feedback in the shared backend.
		int before = account().feedbacks().size();
		type(feedback, R.id.feedback_content, "希望增加夜间模式");
		click(feedback, R.id.feedback_submit);
		awaitToast("反馈意见成功");
		assertEquals(before + 1, account().feedbacks().size());
		AccountActions.Feedback sent = account().feedbacks().get(before);
		// The app appends a bracketed phone-brand suffix to the text, so only the prefix is
		// compared; the full content serves as the failure message.
		assertTrue(sent.content, sent.content.startsWith("希望增加夜间模式[手机品牌:"));
		assertEquals(memberId, sent.memberId);
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void emptyFeedbackIsCaughtAndAVisitorIsAskedToLogIn() {
		String phone = newPhone();
		registerAndLogin(phone, PASSWORD);
		HelpCenterActivity help = openHelp();
		UserFeedBack feedback = tap(help, R.id.tv_mine_idea, UserFeedBack.class);
		int before = account().feedbacks().size();
		click(feedback, R.id.feedback_submit);
		assertEquals("亲,请输入您的意见", lastToast());
		settle(300);
		// After the wait the count must be unchanged, showing the empty text never reached the
		// backend.
		assertEquals(before, account().feedbacks().size());

		// a visitor gets the login prompt instead
		com.zalnetia.weile.utils.LoginUtil.setLoginType(com.zalnetia.weile.utils.LoginUtil.USER_TYPE_VISITER);
		click(help, R.id.tv_mine_idea);
		Dialog login = lastDialog();
		assertTrue(login.isShowing());
		assertTrue(login.findViewById(R.id.button_login) != null);
	}
}
