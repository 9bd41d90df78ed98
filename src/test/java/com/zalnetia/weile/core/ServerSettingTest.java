/*
 * Checks how the server address is chosen. An address picked from the Service_url list, or typed
 * in and saved, becomes the base of ServiceUrl.serviceUrl, and ConfigTool.syncInterfaceUrl reloads
 * the saved value on a later start. The built URL is the base followed by "/WeiLe/WeiLeService?",
 * and one test sends a real request to it. The IM address box and an empty saved value are checked
 * as edge cases.
 */
package com.zalnetia.weile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalnetia.weile.AppTestBase;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.LogoActivity;
import com.zalnetia.weile.activity.SelectService;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.common.ConfigTool;
import com.zalnetia.weile.utils.system.SharePrefs;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The server setting: the Service_url list, a typed address and saved values reach the requests. */
public class ServerSettingTest extends AppTestBase {

	@Test
	public void addressPickedFromTheListIsWhereRequestsGo() throws JSONException {
		SelectService select = Robolectric.buildActivity(SelectService.class).setup().get();
		String[] listed = select.getResources().getStringArray(R.array.Service_url);

		select.findViewById(R.id.btn_web_service).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the picker dialog is the first entry of R.array.Service_url, so the expected
		// URL is built from listed[0].
		shadowOf(dialog).clickOnItem(0);

		assertEquals(listed[0] + "/WeiLe/WeiLeService?", ServiceUrl.serviceUrl);
		assertTrue(ServiceUrl.getVersionUpdateUrl().startsWith(listed[0] + "/WeiLe/WeiLeService?act="));
	}

	@Test
	public void typedAddressIsSavedAndUsedOnTheNextStart() throws JSONException {
		String address = backend().getBaseUrl();
		// The address is first pointed somewhere unreachable, so the later checks can only pass if
		// the typed address replaced it.
		ServiceUrl.setServerUrl("http://127.0.0.1:1", "Nowhere");
		SelectService select = Robolectric.buildActivity(SelectService.class).setup().get();
		((CheckBox) select.findViewById(R.id.checkBox1)).setChecked(true);
		((EditText) select.findViewById(R.id.editText1)).setText(address);
		select.findViewById(R.id.btn_next).performClick();

		assertEquals(address, SharePrefs.get(select, "WebServiceURL", ""));
		// The saved folder name is "WeiLe", which makes the path part of the URL
		// "/WeiLe/WeiLeService?".
		assertEquals("WeiLe", SharePrefs.get(select, "WebServiceURLFile", ""));
		assertEquals(address + "/WeiLe/WeiLeService?", ServiceUrl.serviceUrl);
		Intent next = shadowOf(select).getNextStartedActivity();
		assertEquals(LogoActivity.class.getName(), next.getComponent().getClassName());

		// A later start re-reads the saved address (LogoActivity and the main tabs call this).
		ServiceUrl.setServerUrl("http://127.0.0.1:1", "Nowhere");
		// The address was reset just before this call, so the saved value in prefs is the only
		// source it can come from.
		ConfigTool.syncInterfaceUrl();
		assertEquals(address + "/WeiLe/WeiLeService?", ServiceUrl.serviceUrl);
		// and the chooser itself forwards straight to the splash once something is saved
		SelectService again = Robolectric.buildActivity(SelectService.class).setup().get();
		// With an address saved, the chooser finishes at once instead of asking again.
		assertTrue(again.isFinishing());

		// a request built from the setting reaches the stand-in and gets its answer
		final String[] answer = new String[1];
		HttpClient.request(ServiceUrl.getVersionUpdateUrl(), ApiRequestBuilder.buildNullDataRequest(),
				new ResponseCallback() {
					@Override
					public void onSuccess(String response) {
						answer[0] = response;
					}
				});
		assertTrue(waitFor(new Condition() {
			@Override
			public boolean holds() {
				return answer[0] != null;
			}
		}, 5000));
		// The version request goes to the address typed earlier, and its answer must report
		// resultCode 0.
		assertTrue(answer[0], answer[0].contains("\"resultCode\":0"));
	}

	@Test
	public void typingTheImAddressSwapsTheImPickerForItsBox() {
		SelectService select = Robolectric.buildActivity(SelectService.class).setup().get();
		((CheckBox) select.findViewById(R.id.checkBox2)).setChecked(true);

		// Checking the IM box hides the IM picker button and shows its text box instead.
		assertEquals(View.GONE, select.findViewById(R.id.btn_im_service).getVisibility());
		assertEquals(View.VISIBLE, select.findViewById(R.id.editText2).getVisibility());
		assertEquals(View.VISIBLE, select.findViewById(R.id.btn_web_service_file).getVisibility());
		select.findViewById(R.id.btn_next).performClick();
		// Pressing next with that box left empty is refused with a toast, and the activity's flow
		// goes no further.
		assertEquals("IM服务器地址不可为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nothingSavedLeavesTheAddressAlone() {
		ServiceUrl.setServerUrl(backend().getBaseUrl(), "WeiLe");
		// An empty saved address counts as nothing saved, so the sync keeps the backend address
		// set just above.
		SharePrefs.set(app(), "WebServiceURL", "");
		ConfigTool.syncInterfaceUrl();
		assertEquals(backend().getBaseUrl() + "/WeiLe/WeiLeService?", ServiceUrl.serviceUrl);
		assertNotNull(ServiceUrl.serviceUrl);
	}
}
