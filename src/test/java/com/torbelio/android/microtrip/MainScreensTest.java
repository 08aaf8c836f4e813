/*
 * Robolectric tests of the main tab screen and the screens it opens, run against the test server:
 * tab switching, exit on a double back press, hot-list paging and refresh, the Mine tab's profile
 * and albums, gallery uploads of avatar and cover, album sync and delete, and the "+" picker. Each
 * test gets its screen from main(), which records it so finishMain can finish it afterwards.
 * Answers arriving later are awaited with idleUntil on an adapter condition or with waitToast. A
 * started screen is followed by taking its intent from nextStarted and starting that intent here.
 */
package com.torbelio.android.microtrip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalor.adapter.CustomizeAdapter;
import com.rentalor.view.Listview.XListView;
import com.torbelio.android.microtrip.activity.AddTrip3Activity;
import com.torbelio.android.microtrip.activity.LoginActivity;
import com.torbelio.android.microtrip.activity.MainTabActivity;
import com.torbelio.android.microtrip.activity.NonActivity;
import com.torbelio.android.microtrip.activity.TripPhotoListActivity;
import com.torbelio.android.microtrip.activity.UserPhotoAlbumPickActivity;
import com.torbelio.android.microtrip.activity.UserPhotoItemPickActivity;
import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.bean.UserInfo;
import com.torbelio.android.microtrip.dialog.ConfirmDialog;
import com.torbelio.android.microtrip.helper.SerializeDataHelper;
import com.torbelio.android.microtrip.request.HttpRequestFactory;
import com.torbelio.android.microtrip.response.AccessTokenResponse;
import com.torbelio.android.microtrip.response.UserInfoResponse;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The main tabs, the hot list, the Mine tab and the "+" button. */
public class MainScreensTest extends AppTest {

	/**
	 * The logged-in user's albums as the server lists them, looked up by uid; used to check the
	 * server side after sync and delete.
	 */
	private static List<TripAlbum> myServerAlbums() throws Exception {
		return userAlbums(MicroTripApplication.getLoginedUser().getUid());
	}

	private static List<Activity> sMains = new ArrayList<Activity>();

	private static MainTabActivity main() throws Exception {
		// NonActivity, fully set up, is the context newInstance builds the main screen's intent
		// from.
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
		// Emptied so the next test finishes only its own screens.
		sMains.clear();
	}

	@SuppressWarnings("unchecked")
	private static CustomizeAdapter<TripAlbum> albums(ListView lv) {
		// The list's adapter wraps the album adapter because of its header or footer views;
		// unwrapping reaches the CustomizeAdapter that holds the albums.
		return (CustomizeAdapter<TripAlbum>) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** The Mine tab, with its list filled once the server's answers (n albums) are in. */
	private static ListView mineTab(MainTabActivity main, final int n) throws Exception {
		main.findViewById(R.id.buttonMinePage).performClick();
		final ListView lv = (ListView) main.findViewById(R.id.lvUserTripAlbum);
		// n must match exactly: a list that settles on any other count never meets this condition.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return albums(lv).getCount() == n;
			}
		});
		// Showing the tab may have asked for the list again; that answer comes in first.
		settle();
		return lv;
	}

	@Test
	public void tabsSwitchBetweenHotAndMine() throws Exception {
		MainTabActivity main = main();
		View hot = main.findViewById(R.id.xlvHotTrip);
		View mine = main.findViewById(R.id.lvUserTripAlbum);
		assertTrue(hot.isShown());
		assertFalse(mine.isShown());
		main.findViewById(R.id.buttonMinePage).performClick();
		// Idling lets the work posted by the click run before visibility is checked.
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
		// Each dispatch sends a back-key release.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals(main.getString(R.string.toast_exit_tip), ShadowToast.getTextOfLatestToast());
		// Moving the clock 2100 ms, past the two-second window, makes the next press a first press
		// again, so it only warns; the third press, right after it, finishes the screen.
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
		// 21 albums, one more than the 20-album page, leave exactly one for load-more.
		for (int i = 0; i < 21; i++) {
			ids.add(serverAlbum("热门" + i)[0]);
		}
		MainTabActivity main = main();
		final ListView lv = (ListView) main.findViewById(R.id.xlvHotTrip);
		final CustomizeAdapter<TripAlbum> hot = albums(lv);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return hot.getCount() == 20;
			}
		});
		// Newest first: the last album created, ids[20], is on top.
		assertEquals(ids.get(20), hot.getItem(0).getTripAlbumId());
		// Load-more footer: the next page starts after the last album shown.
		((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return hot.getCount() > 20;
			}
		});
		// Load-more appends the oldest album, ids[0], at position 20.
		assertEquals(ids.get(0), hot.getItem(20).getTripAlbumId());
		// Pull to refresh: the first page again, with the newest album on top.
		final String newest = serverAlbum("最新")[0];
		// Touch down at y=10, drag to y=400 and release: a pull-down gesture on the list.
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return newest.equals(hot.getItem(0).getTripAlbumId());
			}
		});
		// A refresh replaces the list with one page of 20, so the count is 20, not 22.
		assertEquals(20, hot.getCount());
		// A refresh that fails leaves the list; the next page still starts after its last album.
		serverDown();
		((XListView) lv).ForceRefresh();
		waitToast(main.getString(R.string.toast_network_failed));
		// Pointing microtrip.server back at the running server lets the next request succeed.
		System.setProperty("microtrip.server", sServer.url());
		((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return hot.getCount() > 20;
			}
		});
		// Trace: the kept page holds the newest album and ids[20] down to ids[2], so the page
		// after its last album starts with ids[1].
		assertEquals(ids.get(1), hot.getItem(20).getTripAlbumId());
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
		item(lv, 0).findViewById(R.id.vClicker).performClick();
		Intent detail = nextStarted(main);
		TripAlbum album = (TripAlbum) detail.getSerializableExtra("tripAlbum");
		assertEquals(albums(lv).getItem(0).getTripAlbumId(), album.getTripAlbumId());
		// The -1 default makes a missing "from" extra fail the check.
		assertEquals(TripPhotoListActivity.FROM_TYPE_ONLINE_TRIP, detail.getIntExtra("from", -1));
		TripPhotoListActivity act = start(detail);
		// The detail screen must accept the passed album and stay open.
		assertFalse(act.isFinishing());
	}

	@Test
	public void mineTabShowsProfileAndMergedAlbums() throws Exception {
		// One server album and one local album give the Mine tab two entries; both counts in the
		// description text are "2".
		String name = loginNewUser().getUser().getUserName();
		serverAlbum("远方");
		localAlbum("本地", image("l.png", 4, 3, 0x993366));
		MainTabActivity main = main();
		mineTab(main, 2);
		assertEquals(name, ((TextView) main.findViewById(R.id.tvUserName)).getText().toString());
		assertEquals(main.getString(R.string.user_trip_album_desc, "2", "2"),
				((TextView) main.findViewById(R.id.tvTripAlbumDesc)).getText().toString());
	}

	/** Logs in, taps the Mine tab's header image, picks the gallery photo and waits for the upload's toast; returns the image. */
	private static byte[] uploadFromGallery(int viewId, int rgb, int toast) throws Exception {
		loginNewUser();
		MainTabActivity main = main();
		ListView lv = mineTab(main, 0);
		String img = image("gallery" + rgb + ".png", 4, 3, rgb);
		// The gallery holds only this image, so the first bucket's first item is the picked file.
		Gallery.hold(img);
		((ViewGroup) lv.getAdapter().getView(0, null, lv)).findViewById(viewId).performClick();
		// The header image opens a dialog; its pick-from-album row starts the album picker.
		ShadowDialog.getLatestDialog().findViewById(R.id.rlPickFromAlbum).performClick();
		Intent albumIntent = nextStarted(main);
		UserPhotoAlbumPickActivity albumPick = start(albumIntent);
		ListView albumsLv = (ListView) albumPick.findViewById(R.id.lvPhotoAlbum);
		albumsLv.performItemClick(null, 0, 0);
		Intent itemIntent = nextStarted(albumPick);
		UserPhotoItemPickActivity itemPick = start(itemIntent);
		AbsListView grid = (AbsListView) itemPick.findViewById(R.id.photo_gridview);
		grid.performItemClick(null, 0, 0);
		// The title bar's right button confirms the choice and must finish the item picker.
		itemPick.findViewById(R.id.exViewTitleBarRightImageButton).performClick();
		assertTrue(itemPick.isFinishing());
		// Robolectric does not pass results between these activities, so each result is handed
		// back here, from item picker to album picker to the main screen.
		shadowOf(albumPick).receiveResult(itemIntent, Activity.RESULT_OK, shadowOf(itemPick).getResultIntent());
		assertTrue(albumPick.isFinishing());
		shadowOf(main).receiveResult(albumIntent, Activity.RESULT_OK, shadowOf(albumPick).getResultIntent());
		waitToast(main.getString(toast));
		// The file's bytes are returned so they can be compared with what the server serves.
		return Files.readAllBytes(new File(img).toPath());
	}

	private static UserInfo userInfo() throws Exception {
		return call(HttpRequestFactory.getUserInfoRequest(), new UserInfoResponse()).getUserInfo();
	}

	/** The server's url is the one saved and serves the picked image. */
	private static void assertServes(String url, String saved, byte[] picked) throws Exception {
		assertEquals(url, saved);
		assertArrayEquals(picked, new URL(url).openStream().readAllBytes());
	}

	@Test
	public void avatarFromGalleryIsUploaded() throws Exception {
		// Red for the avatar and green for the cover give different file names and contents.
		byte[] picked = uploadFromGallery(R.id.aivUserHead, 0xff0000, R.string.avatar_upload_success);
		assertServes(userInfo().getAvatar(), SerializeDataHelper.getInstance().getUserAvatar(), picked);
	}

	@Test
	public void coverFromGalleryIsUploaded() throws Exception {
		byte[] picked = uploadFromGallery(R.id.aivUserCover, 0x00ff00, R.string.cover_upload_success);
		assertServes(userInfo().getUserBackground(), SerializeDataHelper.getInstance().getUserBackground(), picked);
	}

	@Test
	public void myAlbumOpensOnlineOrAsNewTrip() throws Exception {
		loginNewUser();
		String id = serverAlbum("线上")[0];
		TripAlbum local = localAlbum("本地", image("l.png", 4, 3, 0x993366));
		MainTabActivity main = main();
		ListView lv = mineTab(main, 2);
		// The order of the two entries is not assumed; each is identified by its server id.
		for (int i = 0; i < 2; i++) {
			item(lv, i).findViewById(R.id.vClicker).performClick();
			Intent detail = nextStarted(main);
			TripAlbum album = (TripAlbum) detail.getSerializableExtra("tripAlbum");
			if (id.equals(album.getTripAlbumId())) {
				assertEquals(TripPhotoListActivity.FROM_TYPE_ONLINE_TRIP, detail.getIntExtra("from", -1));
			} else {
				assertEquals(local.getLocalTripAlbumId(), album.getLocalTripAlbumId());
				assertEquals(TripPhotoListActivity.FROM_TYPE_NEW_TRIP, detail.getIntExtra("from", -1));
				// A local album opens as a new trip and passes its one photo in the "tripPhotos"
				// extra.
				assertEquals(1, ((ArrayList<?>) detail.getSerializableExtra("tripPhotos")).size());
			}
			assertFalse(start(detail).isFinishing());
		}
	}

	@Test
	public void syncButtonPublishesTheAlbum() throws Exception {
		loginNewUser();
		localAlbum("同步我", image("l.png", 4, 3, 0x993366));
		MainTabActivity main = main();
		ListView lv = mineTab(main, 1);
		item(lv, 0).findViewById(R.id.btnSync).performClick();
		View syncing = item(lv, 0);
		// While syncing, the row shows a progress bar and hides the sync button.
		assertEquals(View.VISIBLE, syncing.findViewById(R.id.pbSync).getVisibility());
		assertEquals(View.GONE, syncing.findViewById(R.id.btnSync).getVisibility());
		// A syncing album neither opens nor offers deletion.
		syncing.findViewById(R.id.vClicker).performClick();
		assertEquals(main.getString(R.string.toast_tripalbum_sync_ing), ShadowToast.getTextOfLatestToast());
		syncing.findViewById(R.id.vClicker).performLongClick();
		// The long press neither starts a screen nor opens the delete confirmation.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		waitToast(main.getString(R.string.toast_tripalbum_sync_completed, "同步我"));
		assertEquals(View.GONE, item(lv, 0).findViewById(R.id.btnSync).getVisibility());
		List<TripAlbum> onServer = myServerAlbums();
		assertEquals(1, onServer.size());
		assertEquals("同步我", onServer.get(0).getTitle());
		// The server now holds the album with its title and its single photo.
		assertEquals("1", onServer.get(0).getPhotoNum());
	}

	@Test
	public void loggedOutSyncAsksForLogin() throws Exception {
		localAlbum("离线", image("l.png", 4, 3, 0x993366));
		MainTabActivity main = main();
		ListView lv = mineTab(main, 1);
		item(lv, 0).findViewById(R.id.btnSync).performClick();
		// Without a login, sync starts LoginActivity and leaves the sync button shown.
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertEquals(View.VISIBLE, item(lv, 0).findViewById(R.id.btnSync).getVisibility());
	}

	@Test
	public void longPressDeletesTheAlbum() throws Exception {
		AccessTokenResponse me = loginNewUser();
		serverAlbum("删掉");
		MainTabActivity main = main();
		final ListView lv = mineTab(main, 1);
		// The server refuses an expired token: the album stays, here and there.
		String token = me.getToken().getAccess_token();
		// The saved login now carries a token the server refuses, so the delete request fails.
		me.getToken().setAccess_token("expired");
		SerializeDataHelper.getInstance().saveAccessTokenResponse(me);
		item(lv, 0).findViewById(R.id.vClicker).performLongClick();
		// The dialog's right button confirms the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		waitToast(main.getString(R.string.toast_network_failed));
		assertEquals(1, albums(lv).getCount());
		// The real token is saved back, so both the server check and the second delete succeed.
		me.getToken().setAccess_token(token);
		SerializeDataHelper.getInstance().saveAccessTokenResponse(me);
		assertEquals(1, myServerAlbums().size());
		item(lv, 0).findViewById(R.id.vClicker).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return albums(lv).isEmpty();
			}
		});
		assertTrue(myServerAlbums().isEmpty());
	}

	/** "+", signed in with the own-album cache still empty: the server's list is saved and shown. */
	@Test
	public void addButtonLoadsOwnAlbumsWhenNotCached() throws Exception {
		loginNewUser();
		serverAlbum("已同步");
		localAlbum("未上传", image("l.png", 4, 3, 0x993366));
		// The picker is started from host() directly rather than through the main screen's "+".
		AddTrip3Activity add = start(AddTrip3Activity.newInstance(host()));
		final ListView lv = (ListView) add.findViewById(R.id.lvTrip);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is null until the list is loaded.
				return lv.getAdapter() != null && lv.getAdapter().getCount() == 2;
			}
		});
		assertEquals(View.VISIBLE, lv.getVisibility());
		// Both albums are shown, but only the server's album is stored in the own-album cache.
		assertEquals(1, SerializeDataHelper.getInstance().getOwnTripAlbumList().size());
	}

	@Test
	public void addButtonPicksAnAlbumOrANewTrip() throws Exception {
		// No login here; the list holds just this local album.
		TripAlbum local = localAlbum("已有", image("l.png", 4, 3, 0x993366));
		MainTabActivity main = main();
		main.findViewById(R.id.buttonAddTrip).performClick();
		Intent addIntent = nextStarted(main);
		AddTrip3Activity add = start(addIntent);
		idle();
		((ListView) add.findViewById(R.id.lvTrip)).performItemClick(null, 0, 0);
		// The chosen album comes back in the "tripAlbumSelced" extra.
		Intent result = shadowOf(add).getResultIntent();
		assertEquals(local.getLocalTripAlbumId(),
				((TripAlbum) result.getSerializableExtra("tripAlbumSelced")).getLocalTripAlbumId());
		// Given that result, the main screen opens the album's detail with "addPhotos" set.
		shadowOf(main).receiveResult(addIntent, Activity.RESULT_OK, result);
		Intent detail = nextStarted(main);
		assertTrue(detail.getBooleanExtra("addPhotos", false));
		assertEquals("已有", ((TripAlbum) detail.getSerializableExtra("tripAlbum")).getTitle());

		AddTrip3Activity again = start(addIntent);
		again.findViewById(R.id.btnNewTrip).performClick();
		// "New trip" returns a result with no chosen album.
		assertNull(shadowOf(again).getResultIntent().getSerializableExtra("tripAlbumSelced"));
	}
}
