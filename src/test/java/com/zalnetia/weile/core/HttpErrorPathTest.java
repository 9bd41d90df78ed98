/*
 * Calls the network client against a backend that answers with error codes, against an address
 * where nothing listens, and against a page that answers plain text. It checks which callback each
 * case reaches and with what code. Outcome records the result for all four callback styles.
 * arrived() polls it, because the answers come back asynchronously. Success is checked only for
 * the one upload test that expects it, and a final test parses an ad reply with null coordinates.
 */
package com.zalnetia.weile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnetia.weile.AppTestBase;
import com.zalnetia.weile.entity.AdShowDetailEntity;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.AppConfig;
import com.zalnetia.weile.net.DataFetcherRunnable;
import com.zalnetia.weile.net.DataFetcherRunnable_test;
import com.zalnetia.weile.net.FetchDataHelper;
import com.zalnetia.weile.net.FetchDataHelper_test;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.HttpListener;
import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.net.ServiceUrl;

import org.json.JSONObject;
import org.junit.Test;

/** The backend client when the server answers an error code, or does not answer at all. */
public class HttpErrorPathTest extends AppTestBase {

	/** What a callback got: the failure's code and text, or that onSuccess ran. */
	static class Outcome extends ResponseCallback implements HttpListener {
		/**
		 * Integer.MIN_VALUE marks "no failure yet", so any real code, 0 included, shows that a
		 * callback ran. The fields are volatile because the callbacks may run on another thread
		 * while the test polls.
		 */
		volatile int code = Integer.MIN_VALUE;
		volatile String text;
		volatile boolean succeeded;

		@Override
		public void onSuccess(String response) {
			succeeded = true;
		}

		@Override
		public void onSuccess(JSONObject data) {
			succeeded = true;
		}

		@Override
		public void onFailure(int resultCode, String response) {
			code = resultCode;
			text = response;
		}

		/**
		 * True once either callback has run, or false after 5 seconds with no result.
		 */
		boolean arrived() {
			return waitFor(new Condition() {
				@Override
				public boolean holds() {
					return succeeded || code != Integer.MIN_VALUE;
				}
			}, 5000);
		}
	}

	@Test
	public void errorCodeFromTheServerGoesToOnFailureWithThatCode() throws Exception {
		// login2 with a phone nobody registered: the server answers 9008 and its message
		Outcome login = new Outcome();
		HttpClient.request(ServiceUrl.getLoginUrl("13900000009", "secret1", -1000, -1000),
				ApiRequestBuilder.buildLoginLocationRequest("13900000009", "secret1", -1000, -1000),
				(ResponseCallback) login);
		assertTrue(login.arrived());
		assertFalse(login.succeeded);
		// The code passed to onFailure matches the resultCode inside the response text, and the
		// text also carries a message that is not empty.
		assertEquals(9008, login.code);
		assertEquals(9008, new JSONObject(login.text).getInt("resultCode"));
		assertTrue(login.text, new JSONObject(login.text).getString("msg").length() > 0);

		// the same through the HttpListener form: an act the server does not know is 9999
		Outcome unknown = new Outcome();
		// The same Outcome is passed as an HttpListener this time, so the listener form of request
		// is exercised too.
		HttpClient.request(ServiceUrl.serviceUrl + "act=noSuchAction", ApiRequestBuilder.buildNullDataRequest(),
				(HttpListener) unknown);
		assertTrue(unknown.arrived());
		assertFalse(unknown.succeeded);
		assertEquals(9999, unknown.code);
	}

	@Test
	public void noAnswerIsANetworkError() throws Exception {
		ServiceUrl.setServerUrl("http://127.0.0.1:1", "WeiLe"); // nothing listens there
		Outcome outcome = new Outcome();
		HttpClient.request(ServiceUrl.getVersionUpdateUrl(), ApiRequestBuilder.buildNullDataRequest(),
				(ResponseCallback) outcome);
		assertTrue(outcome.arrived());
		assertFalse(outcome.succeeded);
		// With no answer at all, the client reports its own NETWORK_ERROR constant instead of a
		// server code.
		assertEquals(HttpClient.NETWORK_ERROR, outcome.code);
	}

	@Test
	public void anAnswerThatIsNotJsonIsAnError() throws Exception {
		// a page the server does not have: it answers 404 with plain text
		final Outcome outcome = new Outcome();
		FetchDataHelper.post(AppConfig.serviceRoot + "noSuchPage.html", ApiRequestBuilder.buildNullDataRequest(),
				new DataFetcherRunnable.IFetchCallback() {
					@Override
					public void fetchSuccess(String object) {
						outcome.succeeded = true;
					}

					@Override
					public void errorMessage(int resultCode, String responseContent) {
						// The callback forwards to Outcome.onFailure, so arrived() and the checks
						// below work the same as for the other forms.
						outcome.onFailure(resultCode, responseContent);
					}
				});
		assertTrue(outcome.arrived());
		assertFalse(outcome.succeeded);
		// A 404 answer in plain text fails with 8000 through the fetch helper, not through
		// fetchSuccess.
		assertEquals(8000, outcome.code);
	}

	@Test
	public void anUploadThatGetsNoAnswerIsReported() throws Exception {
		final Outcome outcome = new Outcome();
		FetchDataHelper_test.postPic("http://127.0.0.1:1/WeiLe/WeiLeService", ApiRequestBuilder.buildNullDataRequest(),
				new DataFetcherRunnable_test.IFetchCallback_test() {
					@Override
					public void fetchSuccess(Object object) {
						outcome.succeeded = true;
					}

					@Override
					public void errorMessage(int resultCode, Object object) {
						// Only the code is kept, since this callback's second argument is not a
						// string.
						outcome.onFailure(resultCode, null);
					}
				});
		assertTrue(outcome.arrived());
		// No code is checked here. It is enough that the error callback ran and fetchSuccess did
		// not.
		assertFalse(outcome.succeeded);
	}

	@Test
	public void anUploadThatIsAnsweredHandsOnTheAnswer() throws Exception {
		final Outcome outcome = new Outcome();
		FetchDataHelper_test.postPic(ServiceUrl.getVersionUpdateUrl(), ApiRequestBuilder.buildNullDataRequest(),
				new DataFetcherRunnable_test.IFetchCallback_test() {
					@Override
					public void fetchSuccess(Object object) {
						// The code field is reused to carry the parsed reply's resultCode on
						// success. This is why 0 is checked below, even though succeeded is also
						// set.
						outcome.code = ((YDHData) object).getResultCode();
						outcome.succeeded = true;
					}

					@Override
					public void errorMessage(int resultCode, Object object) {
						outcome.onFailure(resultCode, null);
					}
				});
		assertTrue(outcome.arrived());
		assertTrue(outcome.succeeded);
		assertEquals(0, outcome.code);
	}

	@Test
	public void aNullNumberInAReplyLeavesTheFieldsAfterItRead() throws Exception {
		// an ad detail whose place is not known: no latitude or longitude
		AdShowDetailEntity ad = new AdShowDetailEntity(new JSONObject("{\"adId\":\"1001\",\"title\":\"春季新品发布\","
				+ "\"isProduct\":0,\"isRead\":0,\"status\":1,\"isCollection\":0,\"bigImages\":[],\"detailImages\":[],"
				+ "\"latitude\":null,\"longitude\":null,\"shopName\":\"万达影城\",\"advIntroduceContent\":\"新品上市\"}"));
		// The fields checked come after the null coordinates in this JSON. Their values being set
		// shows that the constructor got past the nulls.
		assertEquals("春季新品发布", ad.getTitle());
		assertEquals("万达影城", ad.getShopName());
		assertEquals("新品上市", ad.getAdvIntroduceContent());
	}
}
