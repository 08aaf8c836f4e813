package com.torbelio.android.microtrip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalor.adapter.CustomizeAdapter;
import com.torbelio.android.microtrip.activity.AddTrip3Activity;
import com.torbelio.android.microtrip.activity.LoginActivity;
import com.torbelio.android.microtrip.activity.MainTabActivity;
import com.torbelio.android.microtrip.activity.NonActivity;
import com.torbelio.android.microtrip.activity.TripPhotoListActivity;
import com.torbelio.android.microtrip.activity.UserPhotoAlbumPickActivity;
import com.torbelio.android.microtrip.activity.UserPhotoItemPickActivity;
import com.torbelio.android.microtrip.bean.PhotoItem;
import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.dialog.ConfirmDialog;
import com.torbelio.android.microtrip.helper.SerializeDataHelper;
import com.torbelio.android.microtrip.helper.TripAlbumSyncHttpClient;
import com.torbelio.android.microtrip.request.HttpRequestFactory;
import com.torbelio.android.microtrip.response.TripAlbumResponse;
import com.torbelio.android.microtrip.response.UserInfoResponse;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3-6, 8, 12-17: the main tabs, the hot list, the Mine tab and the "+" button. */
public class MainScreensTest extends AppTest {

	/** The device's gallery: one image row per file, for authority "media". */
	public static class Gallery extends ContentProvider {
		static final List<String> COLUMNS = java.util.Arrays.asList(Media._ID, Media.DATA, Media.BUCKET_DISPLAY_NAME);
		static List<Object[]> sRows = new ArrayList<Object[]>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (Object[] row : sRows) {
				if (args == null || args[0].equals(String.valueOf(row[0]))) {
					Object[] out = new Object[projection.length];
					for (int i = 0; i < out.length; i++) {
						out[i] = row[COLUMNS.indexOf(projection[i])];
					}
					c.addRow(out);
				}
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static File image(String name, int rgb) throws Exception {
		BufferedImage img = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, rgb);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		ImageIO.write(img, "png", f);
		return f;
	}

	/** Puts one image into the gallery and returns its file. */
	private static File galleryImage(int rgb) throws Exception {
		File f = image("gallery" + rgb + ".png", rgb);
		Gallery.sRows.clear();
		Gallery.sRows.add(new Object[] { 7, f.getAbsolutePath(), "Camera" });
		Robolectric.setupContentProvider(Gallery.class, "media");
		return f;
	}

	/** Creates an album with one photo on the stand-in for the logged-in user; returns its id. */
	private static String serverAlbum(String title) throws Exception {
		TripAlbumSyncHttpClient c = new TripAlbumSyncHttpClient();
		String token = MicroTripApplication.getAccessToken();
		String id = new JSONObject(c.executeTripAlbumCreate(token, title, "")).getJSONObject("data").getString("id");
		String upToken = new JSONObject(c.executeQiniuToken()).getJSONObject("data").getString("token");
		c.executeTripPhotoUpload(RuntimeEnvironment.getApplication(), upToken,
				MicroTripApplication.getLoginedUser().getUid(), id, UUID.randomUUID().toString(), "1", null, null,
				"file://" + image("p.png", 0x336699).getAbsolutePath());
		return id;
	}

	/** An album made on the phone and not yet synced, with one photo. */
	private static TripAlbum localAlbum(String title) throws Exception {
		TripAlbum album = new TripAlbum();
		album.setTitle(title);
		album.setNeedUpload(true);
		album.setCreateTime(System.currentTimeMillis());
		album.setLocalTripAlbumId(UUID.randomUUID().toString());
		album.setPhotoNum("0");
		ArrayList<PhotoItem> items = new ArrayList<PhotoItem>();
		items.add(new PhotoItem(7, image("l.png", 0x993366).getAbsolutePath()));
		SerializeDataHelper.getInstance().insertNotuploadTripAlbum(album);
		SerializeDataHelper.getInstance().insertNotuploadTripPhotos(album,
				SerializeDataHelper.getInstance().changePhotoItemToTripPhoto(items));
		return album;
	}

	private static List<TripAlbum> myServerAlbums() throws Exception {
		return call(HttpRequestFactory.getUserAlbumList(MicroTripApplication.getLoginedUser().getUid()),
				new TripAlbumResponse()).getTripAlbums();
	}

	private static List<Activity> sMains = new ArrayList<Activity>();

	private static MainTabActivity main() throws Exception {
		NonActivity non = Robolectric.buildActivity(NonActivity.class).setup().get();
		nextStarted(non);
		MainTabActivity main = start(MainTabActivity.newInstance(non));
		sMains.add(main);
		return main;
	}

	/** Requests still in flight then find their screen finishing and leave the next test alone. */
	@After
	public void finishMain() {
		for (Activity a : sMains) {
			a.finish();
		}
		sMains.clear();
	}

	@SuppressWarnings("unchecked")
	private static CustomizeAdapter<TripAlbum> albums(ListView lv) {
		return (CustomizeAdapter<TripAlbum>) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** Row view of the list at an adapter position (0 = first album). */
	private static View row(ListView lv, int pos) {
		return lv.getAdapter().getView(((HeaderViewListAdapter) lv.getAdapter()).getHeadersCount() + pos, null, lv);
	}

	/** The Mine tab, with its list filled once the server's answer (n albums) is in. */
	private static ListView mineTab(MainTabActivity main, final int n) throws Exception {
		main.findViewById(R.id.buttonMinePage).performClick();
		final ListView lv = (ListView) main.findViewById(R.id.lvUserTripAlbum);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return albums(lv).getCount() == n;
			}
		});
		return lv;
	}

	private static void waitToast(final String text) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Lets delayed messages run too (the sync's completion comes 300 ms late).
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void tabsSwitchBetweenHotAndMine() throws Exception {
		MainTabActivity main = main();
		View hot = main.findViewById(R.id.xlvHotTrip);
		View mine = main.findViewById(R.id.lvUserTripAlbum);
		assertTrue(hot.isShown());
		assertFalse(mine.isShown());
		main.findViewById(R.id.buttonMinePage).performClick();
		idle();
		assertTrue(mine.isShown());
		assertFalse(hot.isShown());
		main.findViewById(R.id.buttonHotTrip).performClick();
		idle();
		assertTrue(hot.isShown());
		assertFalse(mine.isShown());
	}

	@Test
	public void secondBackWithinTwoSecondsExits() throws Exception {
		MainTabActivity main = main();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals(main.getString(R.string.toast_exit_tip), ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		main.dispatchKeyEvent(back);
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void hotListRefreshesAndLoadsMoreBySinceId() throws Exception {
		loginNewUser();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < 21; i++) {
			ids.add(serverAlbum("热门" + i));
		}
		MainTabActivity main = main();
		final ListView lv = (ListView) main.findViewById(R.id.xlvHotTrip);
		final CustomizeAdapter<TripAlbum> hot = albums(lv);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return hot.getCount() == 20;
			}
		});
		assertEquals(ids.get(20), hot.getItem(0).getTripAlbumId());
		// Load-more footer: the next page starts after the last album shown.
		((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return hot.getCount() > 20;
			}
		});
		assertEquals(ids.get(0), hot.getItem(20).getTripAlbumId());
		// Pull to refresh: the first page again, with the newest album on top.
		final String newest = serverAlbum("最新");
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return newest.equals(hot.getItem(0).getTripAlbumId());
			}
		});
		assertEquals(20, hot.getCount());
	}

	@Test
	public void hotAlbumOpensItsDetail() throws Exception {
		MainTabActivity main = main();
		final ListView lv = (ListView) main.findViewById(R.id.xlvHotTrip);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return albums(lv).getCount() > 0;
			}
		});
		row(lv, 0).findViewById(R.id.vClicker).performClick();
		Intent detail = nextStarted(main);
		TripAlbum album = (TripAlbum) detail.getSerializableExtra("tripAlbum");
		assertEquals(albums(lv).getItem(0).getTripAlbumId(), album.getTripAlbumId());
		assertEquals(MainTabActivity.REQUEST_GET_MINE_ALBUM_LIST, detail.getIntExtra("from", -1));
		TripPhotoListActivity act = start(detail);
		assertFalse(act.isFinishing());
	}

	@Test
	public void mineTabShowsProfileAndMergedAlbums() throws Exception {
		String name = loginNewUser();
		serverAlbum("远方");
		localAlbum("本地");
		MainTabActivity main = main();
		mineTab(main, 2);
		assertEquals(name, ((TextView) main.findViewById(R.id.tvUserName)).getText().toString());
		assertEquals(main.getString(R.string.user_trip_album_desc, "2", "2"),
				((TextView) main.findViewById(R.id.tvTripAlbumDesc)).getText().toString());
	}

	/** Taps the header image, picks the gallery photo and hands the result back; returns the image. */
	private static byte[] pickFromGallery(MainTabActivity main, ListView lv, int viewId, int rgb) throws Exception {
		File img = galleryImage(rgb);
		((ViewGroup) lv.getAdapter().getView(0, null, lv)).findViewById(viewId).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rlPickFromAlbum).performClick();
		Intent albumIntent = nextStarted(main);
		UserPhotoAlbumPickActivity albumPick = start(albumIntent);
		ListView albumsLv = (ListView) albumPick.findViewById(R.id.lvPhotoAlbum);
		albumsLv.performItemClick(null, 0, 0);
		Intent itemIntent = nextStarted(albumPick);
		UserPhotoItemPickActivity itemPick = start(itemIntent);
		AbsListView grid = (AbsListView) itemPick.findViewById(R.id.photo_gridview);
		grid.performItemClick(null, 0, 0);
		itemPick.findViewById(R.id.exViewTitleBarRightImageButton).performClick();
		assertTrue(itemPick.isFinishing());
		shadowOf(albumPick).receiveResult(itemIntent, Activity.RESULT_OK, shadowOf(itemPick).getResultIntent());
		assertTrue(albumPick.isFinishing());
		shadowOf(main).receiveResult(albumIntent, Activity.RESULT_OK, shadowOf(albumPick).getResultIntent());
		return Files.readAllBytes(img.toPath());
	}

	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void avatarFromGalleryIsUploaded() throws Exception {
		loginNewUser();
		MainTabActivity main = main();
		ListView lv = mineTab(main, 0);
		byte[] picked = pickFromGallery(main, lv, R.id.aivUserHead, 0xff0000);
		waitToast(main.getString(R.string.avatar_upload_success));
		String avatar = call(HttpRequestFactory.getUserInfoRequest(), new UserInfoResponse()).getUserInfo().getAvatar();
		assertEquals(avatar, SerializeDataHelper.getInstance().getUserAvatar());
		assertArrayEquals(picked, fetch(avatar));
	}

	@Test
	public void coverFromGalleryIsUploaded() throws Exception {
		loginNewUser();
		MainTabActivity main = main();
		ListView lv = mineTab(main, 0);
		byte[] picked = pickFromGallery(main, lv, R.id.aivUserCover, 0x00ff00);
		waitToast(main.getString(R.string.cover_upload_success));
		String cover = call(HttpRequestFactory.getUserInfoRequest(), new UserInfoResponse()).getUserInfo()
				.getUserBackground();
		assertEquals(cover, SerializeDataHelper.getInstance().getUserBackground());
		assertArrayEquals(picked, fetch(cover));
	}

	@Test
	public void myAlbumOpensOnlineOrAsNewTrip() throws Exception {
		loginNewUser();
		String id = serverAlbum("线上");
		TripAlbum local = localAlbum("本地");
		MainTabActivity main = main();
		ListView lv = mineTab(main, 2);
		for (int i = 0; i < 2; i++) {
			row(lv, i).findViewById(R.id.vClicker).performClick();
			Intent detail = nextStarted(main);
			TripAlbum album = (TripAlbum) detail.getSerializableExtra("tripAlbum");
			if (id.equals(album.getTripAlbumId())) {
				assertEquals(MainTabActivity.REQUEST_GET_MINE_ALBUM_LIST, detail.getIntExtra("from", -1));
			} else {
				assertEquals(local.getLocalTripAlbumId(), album.getLocalTripAlbumId());
				assertEquals(MainTabActivity.REQUEST_GET_COMMENTED_ALBUM_LIST, detail.getIntExtra("from", -1));
				assertEquals(1, ((ArrayList<?>) detail.getSerializableExtra("tripPhotos")).size());
			}
			assertFalse(start(detail).isFinishing());
		}
	}

	@Test
	public void syncButtonPublishesTheAlbum() throws Exception {
		loginNewUser();
		localAlbum("同步我");
		MainTabActivity main = main();
		ListView lv = mineTab(main, 1);
		row(lv, 0).findViewById(R.id.btnSync).performClick();
		View syncing = row(lv, 0);
		assertEquals(View.VISIBLE, syncing.findViewById(R.id.pbSync).getVisibility());
		assertEquals(View.GONE, syncing.findViewById(R.id.btnSync).getVisibility());
		// A syncing album neither opens nor offers deletion.
		syncing.findViewById(R.id.vClicker).performClick();
		assertEquals(main.getString(R.string.toast_tripalbum_sync_ing), ShadowToast.getTextOfLatestToast());
		syncing.findViewById(R.id.vClicker).performLongClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		waitToast(main.getString(R.string.toast_tripalbum_sync_completed, "同步我"));
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.btnSync).getVisibility());
		List<TripAlbum> onServer = myServerAlbums();
		assertEquals(1, onServer.size());
		assertEquals("同步我", onServer.get(0).getTitle());
		assertEquals("1", onServer.get(0).getPhotoNum());
	}

	@Test
	public void loggedOutSyncAsksForLogin() throws Exception {
		localAlbum("离线");
		MainTabActivity main = main();
		ListView lv = mineTab(main, 1);
		row(lv, 0).findViewById(R.id.btnSync).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.btnSync).getVisibility());
	}

	@Test
	public void longPressDeletesTheAlbum() throws Exception {
		loginNewUser();
		serverAlbum("删掉");
		MainTabActivity main = main();
		final ListView lv = mineTab(main, 1);
		row(lv, 0).findViewById(R.id.vClicker).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return albums(lv).isEmpty();
			}
		});
		assertTrue(myServerAlbums().isEmpty());
	}

	@Test
	public void addButtonPicksAnAlbumOrANewTrip() throws Exception {
		TripAlbum local = localAlbum("已有");
		MainTabActivity main = main();
		main.findViewById(R.id.buttonAddTrip).performClick();
		Intent addIntent = nextStarted(main);
		AddTrip3Activity add = start(addIntent);
		idle();
		((ListView) add.findViewById(R.id.lvTrip)).performItemClick(null, 0, 0);
		Intent result = shadowOf(add).getResultIntent();
		assertEquals(local.getLocalTripAlbumId(),
				((TripAlbum) result.getSerializableExtra("tripAlbumSelced")).getLocalTripAlbumId());
		shadowOf(main).receiveResult(addIntent, Activity.RESULT_OK, result);
		Intent detail = nextStarted(main);
		assertTrue(detail.getBooleanExtra("addPhotos", false));
		assertEquals("已有", ((TripAlbum) detail.getSerializableExtra("tripAlbum")).getTitle());

		AddTrip3Activity again = start(addIntent);
		again.findViewById(R.id.btnNewTrip).performClick();
		assertNull(shadowOf(again).getResultIntent().getSerializableExtra("tripAlbumSelced"));
	}
}
