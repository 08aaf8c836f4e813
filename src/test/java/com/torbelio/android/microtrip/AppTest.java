package com.torbelio.android.microtrip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.rentalor.activity.HttpTaskExecuter;
import com.rentalor.http.request.HttpTaskRequest;
import com.rentalor.http.response.HttpTaskResponse;
import com.torbelio.android.microtrip.helper.SerializeDataHelper;
import com.torbelio.android.microtrip.helper.TripAlbumSyncHelper;
import com.torbelio.android.microtrip.request.HttpRequestFactory;
import com.torbelio.android.microtrip.response.AccessTokenResponse;
import com.torbelio.android.microtrip.response.RegistResponse;
import com.torbelio.android.microtrip.sp.SpQyer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.MicroTripServer;

/**
 * The host's part for the app's tests: the server stand-in on a loopback port with the
 * microtrip.server setting pointing at it, once per JVM, and a fresh application per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static MicroTripServer sServer;

	@Before
	public void setUpHost() throws Exception {
		if (sServer == null) {
			sServer = MicroTripServer.start();
		}
		System.setProperty("microtrip.server", sServer.url());
		// Each test has a new Application; the app's singletons would keep the last one's.
		reset(SpQyer.class, "mSelf");
		reset(SerializeDataHelper.class, "mSelf");
		reset(TripAlbumSyncHelper.class, "mHelper");
		TripAlbumSyncHelper.getInstance(MicroTripApplication.getContext());
	}

	/** Lets requests and tasks still running finish, with what they start, within their own test. */
	@After
	public void drainHost() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
				return;
			}
			Thread.sleep(10);
		}
	}

	private static void reset(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until the condition holds (background HTTP tasks, delayed messages). */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** Waits until the activity starts another one, and returns that intent. */
	public static Intent nextStarted(final Activity act) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(act).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(act).getNextStartedActivity();
	}

	/** Starts the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Runs one request through the library's task executer and waits for its response. */
	public static <T extends HttpTaskResponse> T call(HttpTaskRequest req, T resp) throws Exception {
		final Object[] done = new Object[1];
		new HttpTaskExecuter().executeHttpTask(0, req, resp, new HttpTaskExecuter.HttpTaskCallback() {
			public void onHttpTaskPre(int what) {
			}

			public void onHttpTaskResponseInBackground(int what, HttpTaskResponse r) {
			}

			public void onHttpTaskSuccess(int what, HttpTaskResponse r) {
				done[0] = r;
			}

			public void onHttpTaskFailed(int what, int code) {
				done[0] = code;
			}

			public void onHttpTaskAborted(int what) {
			}
		});
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return done[0] != null;
			}
		});
		return resp;
	}

	private static int sUsers;

	/** Registers a new user on the stand-in and logs in as LoginActivity does; returns the name. */
	public static String loginNewUser() throws Exception {
		String name = "user" + System.nanoTime() % 1000000 + (sUsers++);
		call(HttpRequestFactory.getRegistRequest(name + "@mail.example", name, "secret1",
				MD5.getInstance().getAccountS(name, "secret1")), new RegistResponse());
		AccessTokenResponse resp = call(HttpRequestFactory.getLoginRequest(name, "secret1",
				MD5.getInstance().getAccountS(name, "secret1")), new AccessTokenResponse());
		SerializeDataHelper.getInstance().saveAccessTokenResponse(resp);
		return name;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
