package com.torbelio.android.microtrip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalor.activity.HttpTaskExecuter;
import com.rentalor.asyncimage.AsyncImageView;
import com.rentalor.http.request.HttpTaskRequest;
import com.rentalor.http.response.HttpTaskResponse;
import com.torbelio.android.microtrip.bean.PhotoItem;
import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.bean.TripPhoto;
import com.torbelio.android.microtrip.helper.SerializeDataHelper;
import com.torbelio.android.microtrip.helper.TripAlbumSyncHelper;
import com.torbelio.android.microtrip.helper.TripAlbumSyncHttpClient;
import com.torbelio.android.microtrip.request.HttpRequestFactory;
import com.torbelio.android.microtrip.response.AccessTokenResponse;
import com.torbelio.android.microtrip.response.RegistResponse;
import com.torbelio.android.microtrip.response.TripAlbumResponse;
import com.torbelio.android.microtrip.sp.SpQyer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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
		settle();
	}

	/**
	 * Waits until no task or image load runs and their answers have reached the screens, as seen
	 * twice in a row: a task that an answer starts is handed to an idle pool thread before it
	 * counts as active.
	 */
	public static void settle() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		Field f = AsyncImageView.class.getDeclaredField("sExecutor");
		f.setAccessible(true);
		ThreadPoolExecutor images = (ThreadPoolExecutor) f.get(null);
		int quiet = 0;
		for (int i = 0; i < 500 && quiet < 2; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
			quiet = pool.getActiveCount() == 0 && images.getActiveCount() == 0 && images.getQueue().isEmpty()
					&& shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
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

	/** Logs in on the stand-in and saves the answer, as LoginActivity does. */
	public static AccessTokenResponse login(String name, String pwd) throws Exception {
		AccessTokenResponse resp = call(HttpRequestFactory.getLoginRequest(name, pwd,
				MD5.getInstance().getAccountS(name, pwd)), new AccessTokenResponse());
		SerializeDataHelper.getInstance().saveAccessTokenResponse(resp);
		return resp;
	}

	private static int sUsers;

	/** Registers a new user on the stand-in and logs in as LoginActivity does. */
	public static AccessTokenResponse loginNewUser() throws Exception {
		String name = "user" + System.nanoTime() % 1000000 + (sUsers++);
		call(HttpRequestFactory.getRegistRequest(name + "@mail.example", name, "secret1",
				MD5.getInstance().getAccountS(name, "secret1")), new RegistResponse());
		return login(name, "secret1");
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a toast, letting delayed messages run too (the end of a sync is posted 300 ms late). */
	public static void waitToast(final String text) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	public static void waitFinishing(final Activity act) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return act.isFinishing();
			}
		});
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	/** The row view of the list's data item at position (after its header views). */
	public static View item(ListView lv, int position) {
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + position, null, lv);
	}

	/** Points the app at a closed loopback port, so that its requests fail until the next setting. */
	public static void serverDown() throws Exception {
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		System.setProperty("microtrip.server", "http://127.0.0.1:" + closed.getLocalPort());
	}

	public static void networkOff() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** A plain activity that starts the screens under test. */
	public static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Writes a real small image (JPEG for a ".jpg" name, else PNG) at an absolute path or in the
	 * cache directory, as a gallery or camera file would be; answers its path.
	 */
	public static String image(String name, int w, int h, int color) throws Exception {
		File f = new File(name);
		f = f.isAbsolute() ? f : new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		f.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, color);
		ImageIO.write(img, name.endsWith(".jpg") ? "jpg" : "png", f);
		return f.getPath();
	}

	/**
	 * A new album as MainTabActivity stores it, then the picked photos as TripPhotoListActivity
	 * does, the first one the cover.
	 */
	public static TripAlbum localAlbum(String title, String... paths) {
		SerializeDataHelper data = SerializeDataHelper.getInstance();
		TripAlbum album = new TripAlbum();
		album.setTitle(title);
		album.setNeedUpload(true);
		album.setCreateTime(System.currentTimeMillis());
		album.setLocalTripAlbumId(UUID.randomUUID().toString());
		album.setPhotoNum("0");
		data.insertNotuploadTripAlbum(album);
		ArrayList<PhotoItem> items = new ArrayList<PhotoItem>();
		for (int i = 0; i < paths.length; i++) {
			items.add(new PhotoItem(i + 1, paths[i]));
		}
		ArrayList<TripPhoto> photos = data.changePhotoItemToTripPhoto(items);
		data.insertNotuploadTripPhotos(album, photos);
		data.updataNotuploadTripPhotoListCover(album, photos.get(0));
		return album;
	}

	/** Creates an album with one photo of the logged-in user through the app's sync client; answers { album id, photo id }. */
	public static String[] serverAlbum(String title) throws Exception {
		TripAlbumSyncHttpClient c = new TripAlbumSyncHttpClient();
		String id = new JSONObject(c.executeTripAlbumCreate(MicroTripApplication.getAccessToken(), title, ""))
				.getJSONObject("data").getString("id");
		String upToken = new JSONObject(c.executeQiniuToken()).getJSONObject("data").getString("token");
		String photo = c.executeTripPhotoUpload(MicroTripApplication.getContext(), upToken,
				MicroTripApplication.getLoginedUser().getUid(), id, UUID.randomUUID().toString(), "1", null, null,
				"file://" + image("p.png", 4, 3, 0x336699));
		return new String[] { id, new JSONObject(photo).getJSONObject("data").getString("photoid") };
	}

	/** A user's albums as the server lists them. */
	public static List<TripAlbum> userAlbums(String uid) throws Exception {
		return call(HttpRequestFactory.getUserAlbumList(uid), new TripAlbumResponse()).getTripAlbums();
	}

	public static TripAlbum find(List<TripAlbum> albums, String id) {
		for (TripAlbum a : albums) {
			if (a.getTripAlbumId().equals(id)) {
				return a;
			}
		}
		throw new AssertionError("album " + id + " missing");
	}

	/** The demo user's album 1001 (photos with places), as the server lists it. */
	public static TripAlbum demoAlbum() throws Exception {
		return find(userAlbums("1000"), "1001");
	}
}
