/*
 * Drives ShareManager's Sina Weibo and Qzone authorise, share and revoke calls under Robolectric,
 * with a recording listener collecting what each call reports. A ShareManager call starts
 * OauthActivity or EditActivity from a plain host activity. nextStarted catches that intent and
 * start builds the screen. redirect then feeds the login screen's WebView client a callback URL,
 * and the screen finishes once its token calls are done. Results are read from Lisn.result, from
 * ShareManager's isAuthorized checks and, for Sina posts, from the server's private mWeibos field,
 * which is read by reflection.
 */
package com.rentalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.rentalor.lib.R;
import com.rentalor.zsns.activity.EditActivity;
import com.rentalor.zsns.activity.OauthActivity;
import com.rentalor.zsns.activity.ShareManager;
import com.rentalor.zsns.listener.OauthListener;
import com.rentalor.zsns.listener.QzoneShareListener;
import com.rentalor.zsns.listener.SinaShareListener;
import com.rentalor.zsns.prefs.TencentPrefs;
import com.torbelio.android.microtrip.AppTest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

/** ShareManager's Sina Weibo / QQ authorise, share, check and revoke calls. */
public class ShareTest extends AppTest {

	private static final String KEY = "key", SEC = "sec", SINA_BACK = "http://back.example/sina", QQ_BACK = "back.example/qq";

	/** Records what ShareManager reports. */
	private static class Lisn implements OauthListener, SinaShareListener, QzoneShareListener {
		/**
		 * Stays null until ShareManager calls back. It then holds 0 for success or the error code.
		 * JUnit makes a new test instance, and so a new mLisn, for each test, so no result carries
		 * over.
		 */
		Integer result;

		public void onSuccess() {
			result = 0;
		}

		public void onFailed(int errorCode) {
			result = errorCode;
		}
	}

	private final Lisn mLisn = new Lisn();
	private Activity mHost;

	@Before
	public void setUpHostActivity() {
		mHost = host();
	}

	/** Hands the page's redirect to the web login screen as its WebView would, and waits for the token calls. */
	public static Activity redirect(Activity oauth, String url) throws Exception {
		// The WebView's client gets the callback URL through onPageStarted, as it would when the
		// page begins loading it. waitFinishing then blocks until the login screen closes itself,
		// and idleUntil throws a timeout error if it never does.
		WebView wv = (WebView) oauth.findViewById(R.id.wvSnsOauth);
		shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
		waitFinishing(oauth);
		return oauth;
	}

	/** The Sina page's redirect with a fresh authorisation code. */
	public static Activity redirectSina(Activity oauth, Intent intent) throws Exception {
		// The base URL is read from the intent's "redirectUrl" extra, so the redirect matches
		// whatever callback ShareManager configured. A random code makes each authorisation
		// distinct.
		return redirect(oauth, intent.getStringExtra("redirectUrl") + "?code=" + UUID.randomUUID());
	}

	private Activity started() throws Exception {
		// Must follow a ShareManager call that starts a screen from the host; otherwise
		// nextStarted times out.
		return start(nextStarted(mHost));
	}

	private void waitResult() throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return mLisn.result != null;
			}
		});
	}

	@Test
	public void authoriseSinaThenRevoke() throws Exception {
		// Checks that no Sina token is present before authorising, so the later true result comes
		// from this test's redirect.
		assertFalse(ShareManager.isAuthorizedSina());
		ShareManager.oauthSina(mHost, KEY, SEC, SINA_BACK, mLisn);
		Intent intent = nextStarted(mHost);
		assertEquals(OauthActivity.class.getName(), intent.getComponent().getClassName());
		redirectSina(start(intent), intent);
		assertEquals(Integer.valueOf(0), mLisn.result);
		assertTrue(ShareManager.isAuthorizedSina());
		ShareManager.writeOffSinaAccount();
		assertFalse(ShareManager.isAuthorizedSina());
	}

	@Test
	public void authoriseQzoneThenRevoke() throws Exception {
		ShareManager.oauthQzone(mHost, KEY, SEC, QQ_BACK, mLisn);
		// Qzone's redirect carries the access token in the URL fragment, whereas Sina's carries a
		// code in the query.
		redirect(started(), "http://" + QQ_BACK + "#access_token=" + UUID.randomUUID() + "&expires_in=7776000");
		assertEquals(Integer.valueOf(0), mLisn.result);
		assertTrue(ShareManager.isAuthorizedQzone());
		// The open id that authorisation stores in TencentPrefs is expected to be 32 characters
		// long.
		assertEquals(32, TencentPrefs.newInstance(mHost).getOpenId().length());
		ShareManager.writeOffQzoneAccount();
		assertFalse(ShareManager.isAuthorizedQzone());
	}

	/** Authorised on the way, the editor shows the account and posts. */
	@Test
	public void shareToSina() throws Exception {
		// Sina is not yet authorised here, so sharing first goes through OauthActivity. The editor
		// is then started by the login screen, not by the host, which is why nextStarted is called
		// on redirectSina's result.
		ShareManager.shareSina(mHost, KEY, SEC, SINA_BACK, "第一条 " + UUID.randomUUID(), mLisn);
		Intent intent = nextStarted(mHost);
		Activity edit = start(nextStarted(redirectSina(start(intent), intent)));
		final TextView account = (TextView) edit.findViewById(R.id.tvAccount);
		// The account label is filled asynchronously after the editor starts, so the test polls
		// until it shows the expected prefix.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return account.getText().toString().startsWith("微博用户");
			}
		});
		// The editor's text is captured before posting so that it can be found in the server's
		// stored posts afterwards.
		String text = text(edit.getWindow().getDecorView(), R.id.etShareContent);
		edit.findViewById(R.id.viewTitleBarRight).performClick();
		waitResult();
		assertEquals(Integer.valueOf(0), mLisn.result);
		assertTrue(edit.isFinishing());
		assertTrue(String.valueOf(held("mWeibos")).contains(text));
	}

	@Test
	public void shareToQzone() throws Exception {
		// The editor opens straight away, without a login screen, and the fourth text argument
		// prefills its content.
		ShareManager.shareQzone(mHost, KEY, SEC, QQ_BACK, "狮城三日", "http://share.example/1001", null, "第一次去新加坡",
				"http://img.example/1.jpg", "微游记", "http://share.example/1001", mLisn);
		Activity edit = started();
		assertEquals("第一次去新加坡", text(edit.getWindow().getDecorView(), R.id.etShareContent));
		type(edit, R.id.etShareContent, "第一次去新加坡，很热");
		// getQzoneShareParams is private, so reflection checks that the edited text, not the
		// original argument, goes out as "summary".
		Method params = EditActivity.class.getDeclaredMethod("getQzoneShareParams");
		params.setAccessible(true);
		assertEquals("第一次去新加坡，很热", ((Bundle) params.invoke(edit)).getString("summary"));
		edit.findViewById(R.id.viewTitleBarRight).performClick();
		waitResult();
		assertEquals(Integer.valueOf(0), mLisn.result);
		assertTrue(edit.isFinishing());
	}

	@Test
	public void refusedOrOfflineAuthorisationFails() throws Exception {
		ShareManager.oauthQzone(mHost, KEY, SEC, QQ_BACK, mLisn);
		// A refusal in the fragment has no token, so the listener gets ERROR_OAUTH2_PARSE.
		redirect(started(), "http://" + QQ_BACK + "#error=access_denied");
		assertEquals(Integer.valueOf(OauthListener.ERROR_OAUTH2_PARSE), mLisn.result);
		networkOff();
		ShareManager.shareSina(mHost, KEY, SEC, SINA_BACK, "离线", mLisn);
		// The result is asserted with no wait, so with no active network the failure is reported
		// before shareSina returns.
		assertEquals(Integer.valueOf(OauthListener.ERROR_INTERNET_DISABLE), mLisn.result);
		assertFalse(ShareManager.isAuthorizedSina() || ShareManager.isAuthorizedQzone());
	}

	/** What the server stand-in holds in one of its lists. */
	public static Object held(String field) throws Exception {
		// getDeclaredField throws NoSuchFieldException for a field name that sServer's class does
		// not declare.
		Field f = sServer.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(sServer);
	}
}
