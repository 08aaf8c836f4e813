/*
 * Drives the More screen and the screens reached from it: feedback, recommended and own apps,
 * logout, place search and the place map on an album's photos, and sharing an album to Weibo. Each
 * test launches an activity with the inherited start helper and clicks its views. It then takes
 * the next started Intent with nextStarted, so navigation is checked by the target class name or
 * the Intent data. Results from child screens are handed back by hand through
 * shadowOf(...).receiveResult, because Robolectric does not deliver them itself. Background loads
 * are awaited with idleUntil predicates on adapter counts, and networkOff switches the device
 * offline partway through a test.
 */
package com.torbelio.android.microtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rentalor.ShareTest;
import com.torbelio.android.microtrip.activity.FeedbackActivity;
import com.torbelio.android.microtrip.activity.MainTabActivity;
import com.torbelio.android.microtrip.activity.MoreActivity;
import com.torbelio.android.microtrip.activity.PoiSearchActivity;
import com.torbelio.android.microtrip.activity.RecommendAppActivity;
import com.torbelio.android.microtrip.activity.TripPhotoListActivity;
import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.bean.TripPhoto;
import com.torbelio.android.microtrip.helper.SerializeDataHelper;
import com.torbelio.android.microtrip.map.PoiMapActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpClient;
import org.junit.Test;
import org.osmdroid.http.HttpClientFactory;
import org.osmdroid.http.IHttpClientFactory;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The More page and what it joins, places on photos, sharing an album. */
public class MoreScreensTest extends AppTest {

	@Test
	public void moreOpensFromMineTab() throws Exception {
		// setup() runs create, start and resume, so the tab buttons exist and can take clicks.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.buttonMinePage).performClick();
		// The click only records a started Intent; nextStarted takes it and start launches
		// MoreActivity from it.
		main.findViewById(R.id.ibtnMore).performClick();
		MoreActivity more = start(nextStarted(main));
		more.findViewById(R.id.tvFeedback).performClick();
		// Only the target class is checked; the feedback screen is not launched here.
		assertEquals(FeedbackActivity.class.getName(), nextStarted(more).getComponent().getClassName());
		more.findViewById(R.id.tvRecommendApp).performClick();
		assertEquals(RecommendAppActivity.class.getName(), nextStarted(more).getComponent().getClassName());
	}

	@Test
	public void ownAppsGridIsLoadedAndCached() throws Exception {
		MoreActivity more = start(MoreActivity.newInstance(host()));
		// The first launch must load both entries online, so the offline launch below can only
		// fill the grid from what this one kept.
		waitCount((GridView) more.findViewById(R.id.gvQyerApp), 2);
		networkOff();
		more = start(MoreActivity.newInstance(host()));
		GridView cached = (GridView) more.findViewById(R.id.gvQyerApp);
		// Checked right after start with no waiting, so the cached entries must already be in the
		// adapter when the screen is set up.
		assertEquals(2, cached.getAdapter().getCount());
		assertEquals("出境游指南", text(cached.getAdapter().getView(0, null, cached), R.id.tvName));
		// Position 1 is the second entry, whose tap is expected to open its download link through
		// ACTION_VIEW.
		cached.performItemClick(null, 1, 1);
		Intent view = nextStarted(more);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://app.travel.example/plan.apk", view.getDataString());
	}

	@Test
	public void logOutFromMore() throws Exception {
		// Logged out, the logout button is GONE; only after loginNewUser does a fresh screen offer
		// it.
		assertEquals(View.GONE, start(MoreActivity.newInstance(host())).findViewById(R.id.btnLogout).getVisibility());
		loginNewUser();
		MoreActivity more = start(MoreActivity.newInstance(host()));
		more.findViewById(R.id.btnLogout).performClick();
		// One tap clears the stored access token and closes the screen.
		assertFalse(MicroTripApplication.hasAccessTokenResponse());
		assertTrue(more.isFinishing());
	}

	@Test
	public void feedbackIsSentAndItsDraftKept() throws Exception {
		// The random UUID makes the draft unique, so a match below cannot come from a draft saved
		// by an earlier run.
		String text = "地图页打不开 " + UUID.randomUUID();
		ActivityController<FeedbackActivity> c = Robolectric.buildActivity(
				FeedbackActivity.class, FeedbackActivity.newInstance(host(), FeedbackActivity.TYPE_FEEDBACK)).setup();
		type(c.get(), R.id.mEtCotent, text);
		// Destroying the first instance and building a new one checks that the draft outlives the
		// activity, not only its memory.
		c.pause().stop().destroy();
		c = Robolectric.buildActivity(FeedbackActivity.class,
				FeedbackActivity.newInstance(host(), FeedbackActivity.TYPE_FEEDBACK)).setup();
		FeedbackActivity act = c.get();
		assertEquals(text, text(act.getWindow().getDecorView(), R.id.mEtCotent));
		// Typing on, away to another app and back: the text stays.
		text = text + " 上传到一半就停了";
		type(act, R.id.mEtCotent, text);
		// Leaves and returns without recreating the activity, as when switching to another app and
		// back.
		c.pause().stop().restart().resume();
		assertEquals(text, text(act.getWindow().getDecorView(), R.id.mEtCotent));
		act.findViewById(R.id.exViewTitleBarRightButton).performClick();
		// Sending runs in the background, so the test waits for the screen to finish before
		// reading the toast.
		waitFinishing(act);
		assertEquals(act.getString(R.string.send_succeed), ShadowToast.getTextOfLatestToast());
		// String.valueOf turns a null held value into "null", so the contains check then fails
		// instead of throwing.
		assertTrue(String.valueOf(ShareTest.held("mFeedback")).contains(text));
	}

	/** Feedback checks: no empty text, no network. */
	@Test
	public void feedbackNeedsTextAndNetwork() throws Exception {
		FeedbackActivity act = start(FeedbackActivity.newInstance(host(), FeedbackActivity.TYPE_FEEDBACK));
		act.findViewById(R.id.exViewTitleBarRightButton).performClick();
		// Empty text is refused with a toast before anything is sent.
		assertEquals(act.getString(R.string.please_input_feedback_content), ShadowToast.getTextOfLatestToast());
		networkOff();
		type(act, R.id.mEtCotent, "离线反馈");
		act.findViewById(R.id.exViewTitleBarRightButton).performClick();
		// Offline, the failure arrives later as a toast, and the screen stays open so the text is
		// not lost.
		waitToast(act.getString(R.string.send_failed));
		assertFalse(act.isFinishing());
	}

	/** Recommended apps, and no network. */
	@Test
	public void recommendedAppsOpenTheirLinks() throws Exception {
		RecommendAppActivity act = start(RecommendAppActivity.newInstance(host()));
		ListView list = (ListView) act.findViewById(R.id.lvRecommendApp);
		waitCount(list, 2);
		// Row 0 is the first recommended app; its link is expected as the VIEW data.
		shadowOf(list).performItemClick(0);
		Intent view = nextStarted(act);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://apps.example/offline-maps", view.getDataString());
		networkOff();
		act = start(RecommendAppActivity.newInstance(host()));
		// Offline, the screen reports the network error and hides its progress bar instead of
		// spinning.
		assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, act.findViewById(R.id.pbLoading).getVisibility());
	}

	/** Place search, on a photo of a not yet uploaded album. */
	@Test
	public void tagPhotoWithPlace() throws Exception {
		// A local album with one image, so the photo list taken from the not-uploaded store holds
		// one photo at index 0.
		TripAlbum album = localAlbum("未命名微游记", image("poi.png", 8, 6, 0));
		ArrayList<TripPhoto> photos = SerializeDataHelper.getInstance().getNotuploadTripPhotoList(album);
		TripPhotoListActivity detail = start(TripPhotoListActivity.newInstance(host(), album, photos, 0));
		// Tapping the first row's place panel starts the place search.
		clickPoiPanel(detail);
		Intent search = nextStarted(detail);
		final PoiSearchActivity act = start(search);
		type(act, R.id.poi_search_et_key, "Merlion");
		// Advances the main looper by 100 ms, so a search posted with a delay of up to that after
		// typing runs.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		final ListView list = (ListView) act.findViewById(R.id.poi_search_listview);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// True once the adapter has at least one result row beyond the header and footer
				// views.
				return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		// Adapter position 1, header views included; the expected place name belongs to the row
		// there.
		shadowOf(list).performItemClick(1);
		assertTrue(act.isFinishing());
		// The search result goes back to the photo list, which stores the place on the photo and
		// redraws its row.
		shadowOf(detail).receiveResult(search, Activity.RESULT_OK, shadowOf(act).getResultIntent());
		TripPhoto tagged = SerializeDataHelper.getInstance().getNotuploadTripPhotoList(album).get(0);
		assertEquals("鱼尾狮公园", tagged.getPoiName());
		// The photo is marked as changed so the new place is later sent with it.
		assertTrue(tagged.isNeedChangeDesc());
		assertEquals("鱼尾狮公园", text(row(detail), R.id.tvPoiInfo));
	}

	/** A reply for a key edited away before it is shown stays out of the new key's list. */
	@Test
	public void editedKeyDropsTheOldReply() throws Exception {
		PoiSearchActivity act = start(PoiSearchActivity.newInstance(host(), "1", "l1"));
		// AsyncTask's shared pool is cast to read its completed task count; the count is taken
		// before typing so the loop below sees the first search end.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long done = pool.getCompletedTaskCount();
		type(act, R.id.poi_search_et_key, "Merlion");
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Spins until the first key's background search has completed; the main looper is not
		// idled here, so its result step stays queued.
		while (pool.getCompletedTaskCount() == done) {
			Thread.sleep(10);
		}
		// The key changes while the reply for the old key is still waiting to be shown.
		type(act, R.id.poi_search_et_key, "Merlionx");
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// With everything run, the list must have no data rows and the empty view must show: the
		// old key's reply was dropped and the new key found nothing.
		settle();
		ListView list = (ListView) act.findViewById(R.id.poi_search_listview);
		assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getAdapter().getCount());
		assertEquals(View.VISIBLE, act.findViewById(R.id.poi_search_view_null).getVisibility());
	}

	/** The place map, as the album's owner: osmdroid, since the Google map is null here. */
	@Test
	public void seePlaceOnMapAndUnlinkIt() throws Exception {
		// Opened as the owner, so the map screen offers removing the place.
		TripPhotoListActivity detail = openDemoAlbum(true);
		clickPoiPanel(detail);
		Intent map = nextStarted(detail);
		// No map tiles from real hosts: osmdroid downloads only while a network is up, and a client it
		// asks for is noted and refused.
		final boolean[] tileClient = new boolean[1];
		// The factory is set process-wide; any request for a tile client flips the flag and
		// throws.
		HttpClientFactory.setFactoryInstance(new IHttpClientFactory() {
			public HttpClient createHttpClient() {
				tileClient[0] = true;
				throw new IllegalStateException("no map tiles here");
			}
		});
		// Going offline before start keeps osmdroid from downloading tiles at all.
		networkOff();
		PoiMapActivity act = start(map);
		RelativeLayout osRoot = (RelativeLayout) act.findViewById(R.id.poi_map_root);
		// The root's first child is the osmdroid MapView that the screen adds when the Google map
		// is not available.
		assertTrue(osRoot.getChildAt(0) instanceof MapView);
		act.findViewById(R.id.exViewTitleBarRightButton).performClick();
		// The title bar button asks for confirmation; btnRight confirms removing the place.
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btnRight).performClick();
		assertTrue(act.isFinishing());
		assertFalse(tileClient[0]);
		shadowOf(detail).receiveResult(map, Activity.RESULT_OK, shadowOf(act).getResultIntent());
		TripPhoto photo = (TripPhoto) map.getSerializableExtra(PoiMapActivity.MapIntent.PHOTO);
		TripPhoto unlinked = null;
		// Keeps the last photo whose id matches the one sent to the map; if none matches, unlinked
		// stays null and the asserts below throw.
		for (TripPhoto p : SerializeDataHelper.getInstance().getOwnTripPhotoList(albumOf(detail))) {
			unlinked = p.getTripPhotoId().equals(photo.getTripPhotoId()) ? p : unlinked;
		}
		// Removing the place leaves an empty name, not null, and marks the photo as changed.
		assertEquals("", unlinked.getPoiName());
		assertTrue(unlinked.isNeedChangeDesc());
	}

	/** The share dialog, Weibo login on the way, the post holds the album. */
	@Test
	public void shareAlbumToWeibo() throws Exception {
		// Opened as a visitor; sharing does not need ownership.
		TripPhotoListActivity detail = openDemoAlbum(false);
		detail.findViewById(R.id.ibShere).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnShareSina).performClick();
		Intent oauth = nextStarted(detail);
		// redirectSina completes the Weibo login on the OAuth screen; the screen it returns has
		// started the post editor, which is launched next.
		Activity edit = start(nextStarted(ShareTest.redirectSina(start(oauth), oauth)));
		// The editor's send button comes from the library's title bar, hence the library R class.
		edit.findViewById(com.rentalor.lib.R.id.viewTitleBarRight).performClick();
		waitFinishing(edit);
		assertEquals(detail.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
		// The post must carry the album title, one space, then its description.
		assertTrue(String.valueOf(ShareTest.held("mWeibos")).contains(albumOf(detail).getTitle() + " "
				+ albumOf(detail).getDescription()));
	}

	// ---- helpers ----

	private static void waitCount(final AdapterView<?> v, final int n) throws Exception {
		// Waits for exactly n adapter entries, headers included, so a list that overshoots never
		// passes.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return v.getAdapter().getCount() == n;
			}
		});
	}

	/** The first photo's row. */
	private static View row(TripPhotoListActivity detail) {
		// Row 0 is the first photo's row.
		return item((ListView) detail.findViewById(R.id.listViewTripPhoto), 0);
	}

	private static void clickPoiPanel(TripPhotoListActivity detail) {
		row(detail).findViewById(R.id.rlTripPhotoPoiPanel).performClick();
	}

	private static TripAlbum albumOf(TripPhotoListActivity detail) throws Exception {
		// Reads the private mTripAlbum field by reflection; renaming that field breaks these
		// tests.
		Field f = TripPhotoListActivity.class.getDeclaredField("mTripAlbum");
		f.setAccessible(true);
		return (TripAlbum) f.get(detail);
	}

	/** The demo user's first album (photos with places), opened as the owner or as a visitor. */
	private static TripPhotoListActivity openDemoAlbum(boolean asOwner) throws Exception {
		if (asOwner) {
			// Logging in as the demo user makes the viewer the album's owner.
			login("traveler", "travel123");
		}
		TripPhotoListActivity detail = start(TripPhotoListActivity.newInstance(host(), demoAlbum(), 1));
		final ListView list = (ListView) detail.findViewById(R.id.listViewTripPhoto);
		// Waits for the header plus at least one photo row.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// the header, then the photos
				return list.getAdapter().getCount() > 1;
			}
		});
		return detail;
	}
}
