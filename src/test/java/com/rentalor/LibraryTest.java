/*
 * Runs the helper library's HTTP tasks against a local JDK HttpServer that echoes each request
 * back as JSON with its Host header, path and query, content type and body. Each test sends a
 * request through HttpTaskExecuter, and run then polls, idling the Robolectric main looper, until
 * a success or failure callback arrives or about five seconds pass. Other tests cover the
 * server-routing property, JsonParser defaults, the base activities' title bars and opening a URI.
 */
package com.rentalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.rentalor.activity.ExActivity;
import com.rentalor.activity.ExFragmentActivity;
import com.rentalor.activity.HttpTaskExecuter;
import com.rentalor.http.request.HttpTaskRequest;
import com.rentalor.http.request.NameUriValuePair;
import com.rentalor.http.response.HttpTaskJsonResponse;
import com.rentalor.http.response.HttpTaskResponse;
import com.rentalor.http.task.HttpTask;
import com.rentalor.util.ActivityUtil;
import com.rentalor.util.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torbelio.android.microtrip.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The helper library: HTTP tasks, the server setting, JsonParser and the base title bar. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	private HttpServer mServer;
	/**
	 * Base URL of the echo server with the port it was given; set before each test.
	 */
	private String mUrl;
	/** The last request's path and body, as the server saw them. */
	private volatile String mSeen;

	/** A response that keeps the JSON text. */
	static class Echo implements HttpTaskJsonResponse {
		/**
		 * Stays null until setDataFromJson runs; invalid JSON is rethrown unchecked.
		 */
		JSONObject json;

		@Override
		public void setDataFromJson(String text) {
			try {
				json = new JSONObject(text);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Records the outcome of one task. */
	static class Result implements HttpTaskExecuter.HttpTaskCallback {
		HttpTaskResponse resp;
		/**
		 * -1 means no failure yet, since run stops waiting only once failed is 0 or more or resp
		 * is set.
		 */
		int failed = -1;

		public void onHttpTaskPre(int what) {
		}

		public void onHttpTaskResponseInBackground(int what, HttpTaskResponse r) {
		}

		public void onHttpTaskSuccess(int what, HttpTaskResponse r) {
			resp = r;
		}

		public void onHttpTaskFailed(int what, int code) {
			failed = code;
		}

		public void onHttpTaskAborted(int what) {
		}
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the OS choose a free port, which is read back below to build mUrl.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// InputStream.readAllBytes needs Java 9 or later on the test JVM.
				byte[] body = ex.getRequestBody().readAllBytes();
				try {
					JSONObject o = new JSONObject();
					o.put("host", ex.getRequestHeaders().getFirst("Host"));
					o.put("path", ex.getRequestURI().toString());
					// String.valueOf turns a missing header into the text "null", so the type key
					// is always present for getString.
					o.put("type", String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
					o.put("body", new String(body, "UTF-8"));
					// Written on the server thread and read on the test thread, which is why mSeen
					// is volatile.
					mSeen = o.getString("path") + " " + o.getString("body");
					byte[] out = o.toString().getBytes("UTF-8");
					// Sends the byte length rather than the character count, since Chinese text
					// takes more bytes than characters.
					ex.sendResponseHeaders(200, out.length);
					ex.getResponseBody().write(out);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				ex.close();
			}
		});
		mServer.start();
		mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	@After
	public void stopServer() {
		mServer.stop(0);
		// Clears the routing property so the setting from serverSettingRoutesHttpsHostsHere cannot
		// leak into later tests.
		System.clearProperty("microtrip.server");
	}

	private Result run(HttpTaskRequest req) throws Exception {
		return run(req, new Echo());
	}

	private Result run(HttpTaskRequest req, HttpTaskResponse resp) throws Exception {
		Result r = new Result();
		new HttpTaskExecuter().executeHttpTask(1, req, resp, r);
		// At most 500 rounds of 10 ms, about 5 s; idling the main looper lets callbacks posted to
		// it run.
		for (int i = 0; i < 500 && r.resp == null && r.failed < 0; i++) {
			Thread.sleep(10);
			org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		return r;
	}

	@Test
	public void formPostIsReadAsJson() throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Mixed Chinese and ASCII text checks UTF-8 percent-encoding and the + used for the space.
		params.add(new BasicNameValuePair("name", "微游 trip"));
		Result r = run(HttpTaskRequest.newPost(mUrl + "/album/add", params));
		JSONObject json = ((Echo) r.resp).json;
		assertEquals("/album/add", json.getString("path"));
		// startsWith allows a charset suffix after the media type.
		assertTrue(json.getString("type").startsWith("application/x-www-form-urlencoded"));
		assertEquals("name=%E5%BE%AE%E6%B8%B8+trip", json.getString("body"));
	}

	/** A response that takes no result still sends its request, with its data. */
	@Test
	public void markerResponseStillSendsTheRequest() throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", "7"));
		// The anonymous response is only an HttpTaskResponse, not an HttpTaskJsonResponse, so the
		// request is checked through mSeen rather than a parsed result.
		Result r = run(HttpTaskRequest.newPost(mUrl + "/user/follow", params), new HttpTaskResponse() {
		});
		// failed still at -1 means no failure callback arrived.
		assertEquals(-1, r.failed);
		// The form body for one pair is just uid=7, recorded after the path with a single space.
		assertEquals("/user/follow uid=7", mSeen);
	}

	@Test
	public void uploadSendsFilePart() throws Exception {
		File f = File.createTempFile("upload", ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		out.write("JPEGDATA".getBytes("UTF-8"));
		out.close();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("oauth_token", "t1"));
		List<NameUriValuePair> files = new ArrayList<NameUriValuePair>();
		files.add(new NameUriValuePair("avatar", f.getAbsolutePath()));
		Result r = run(HttpTaskRequest.newUpload(mUrl + "/user/edit_avatar", params, null, files));
		JSONObject json = ((Echo) r.resp).json;
		assertTrue(json.getString("type").startsWith("multipart/form-data; boundary="));
		String body = json.getString("body");
		// The boundary is random, so the body is checked by substrings rather than as a whole.
		assertTrue(body.contains("name=\"oauth_token\"") && body.contains("t1"));
		assertTrue(body.contains("name=\"avatar\"") && body.contains("JPEGDATA"));
	}

	@Test
	public void unreachableServerGivesFailureCode() throws Exception {
		// Stopping the server first makes connections to its port fail.
		mServer.stop(0);
		Result r = run(HttpTaskRequest.newPost(mUrl + "/x"));
		assertEquals(HttpTask.TASK_FAILED_OTHER, r.failed);
	}

	@Test
	public void serverSettingRoutesHttpsHostsHere() throws Exception {
		// With the property set, a request to an https host reaches the local server while the
		// Host header keeps the original name, as the asserts check.
		System.setProperty("microtrip.server", mUrl);
		Result r = run(HttpTaskRequest.newGet("https://api.journal.example/user/get_info?a=1"));
		JSONObject json = ((Echo) r.resp).json;
		assertEquals("api.journal.example", json.getString("host"));
		assertEquals("/user/get_info?a=1", json.getString("path"));
	}

	@Test
	public void jsonParserGivesDefaults() throws Exception {
		// n, t and b hold a number, a long and a boolean as strings; s is JSON null and x is text
		// that is not a number.
		JSONObject o = new JSONObject("{\"n\":\"12\",\"t\":\"1397702904000\",\"b\":\"1\",\"s\":null,\"x\":\"abc\"}");
		assertEquals(12, JsonParser.getIntegerFromJson(o, "n"));
		assertEquals(1397702904000L, JsonParser.getLongFromJson(o, "t"));
		assertTrue(JsonParser.getBoolFromJson(o, "b"));
		// A JSON null comes back as the text "null", not as an empty string.
		assertEquals("null", JsonParser.getStringFromJson(o, "s"));
		// A non-numeric value gives 0 rather than throwing.
		assertEquals(0, JsonParser.getIntegerFromJson(o, "x"));
		assertEquals("", JsonParser.getStringFromJson(o, "missing"));
		assertEquals(0L, JsonParser.getLongFromJson(o, "missing"));
		assertFalse(JsonParser.getBoolFromJson(o, "missing"));
		// A key whose value is not an array gives an empty array.
		assertEquals(0, JsonParser.getJsonArrayFromJson(o, "x").length());
	}

	/** A screen on the base class with a left and a right title button. */
	public static class TitleActivity extends ExActivity {
		final List<Integer> events = new ArrayList<Integer>();

		@Override
		protected void onCreate(android.os.Bundle b) {
			super.onCreate(b);
			setContentView(R.layout.activity_non);
			// Texts for left, middle and right; titleBarButtonsReachHandler expects the left click
			// to report event 1 and the right click event 0.
			setTitleBar("L", "Mid", "R");
		}

		@Override
		protected void handleTitleBarEvent(int clickEvent) {
			events.add(clickEvent);
		}

		protected void initData() {
		}

		protected void initView() {
		}

		protected void onViewClick(View view) {
		}
	}

	/** 0 as an icon means none, on both bases. */
	public static class NoIconActivity extends TitleActivity {
		@Override
		protected void onCreate(android.os.Bundle b) {
			super.onCreate(b);
			// Runs after the parent's onCreate has already set text titles, so this second call
			// with 0 icons must hide both image buttons.
			setTitleBar(0, "Mid", 0);
		}
	}

	public static class NoIconFragmentActivity extends ExFragmentActivity {
		@Override
		protected void onCreate(android.os.Bundle b) {
			super.onCreate(b);
			setContentView(R.layout.activity_non);
			setTitleBar(0, "Mid", 0);
		}

		protected void initData() {
		}

		protected void initView() {
		}

		protected void onViewClick(View view) {
		}
	}

	@Test
	public void zeroTitleIconsHideTheirButtons() {
		// Both base classes are checked in one loop, so each must treat an icon of 0 the same way.
		for (Activity act : new Activity[] { Robolectric.buildActivity(NoIconActivity.class).setup().get(),
				Robolectric.buildActivity(NoIconFragmentActivity.class).setup().get() }) {
			assertEquals(View.GONE, act.findViewById(com.rentalor.lib.R.id.exViewTitleBarLeftImageButton).getVisibility());
			assertEquals(View.GONE, act.findViewById(com.rentalor.lib.R.id.exViewTitleBarRightImageButton).getVisibility());
		}
	}

	/** A link opened from the application context starts its viewer. */
	@Test
	public void uriOpensFromTheApplication() {
		// Called on a new ActivityUtil with no activity, so the start has to go through the
		// application, where Robolectric records the intent.
		new ActivityUtil().startUriActivity("http://app.travel.example/guide.apk");
		Intent view = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://app.travel.example/guide.apk", view.getDataString());
	}

	@Test
	public void titleBarButtonsReachHandler() {
		TitleActivity act = Robolectric.buildActivity(TitleActivity.class).setup().get();
		assertEquals(View.VISIBLE, act.findViewById(com.rentalor.lib.R.id.exViewRlLayoutTitleBar).getVisibility());
		act.findViewById(com.rentalor.lib.R.id.exViewTitleBarLeftButton).performClick();
		act.findViewById(com.rentalor.lib.R.id.exViewTitleBarRightButton).performClick();
		// Left is clicked first, so the list reads [1, 0]: left reports event 1 and right event 0.
		assertEquals("[1, 0]", act.events.toString());
		// Clicking the back view finishes the activity.
		act.findViewById(com.rentalor.lib.R.id.exViewTitleBarBack).performClick();
		assertTrue(act.isFinishing());
	}
}
