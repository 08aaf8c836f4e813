/*
 * Exercises the trip album screen, TripPhotoListActivity, end to end under Robolectric. The screen
 * is reached either from the main tabs through AddTrip3 or by opening an album directly. From
 * there the tests add gallery and camera photos, edit album and photo text, set the cover, delete,
 * like and report, and open comments and the photo pager. Each helper builds the next screen from
 * the intent the previous one started. It hands results back with receiveResult in the order the
 * system would deliver them. Local state is checked through SerializeDataHelper's not-uploaded
 * lists and server state through requests run by AppTest.call.
 */
package com.torbelio.android.microtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.torbelio.android.microtrip.activity.AddTrip3Activity;
import com.torbelio.android.microtrip.activity.AlbumEditActivity;
import com.torbelio.android.microtrip.activity.CommentListActivity;
import com.torbelio.android.microtrip.activity.MainTabActivity;
import com.torbelio.android.microtrip.activity.PhotoEditActivity;
import com.torbelio.android.microtrip.activity.PhotoItemPickActivity;
import com.torbelio.android.microtrip.activity.PhotoViewPagerActivity;
import com.torbelio.android.microtrip.activity.TripPhotoListActivity;
import com.torbelio.android.microtrip.bean.PhotoAibum;
import com.torbelio.android.microtrip.bean.PhotoItem;
import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.bean.TripPhoto;
import com.torbelio.android.microtrip.helper.SerializeDataHelper;
import com.torbelio.android.microtrip.helper.TripAlbumSyncHelper;
import com.torbelio.android.microtrip.request.HttpRequestFactory;
import com.torbelio.android.microtrip.response.TripPhotoResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** An album's detail screen with its pickers, editors and photo pager. */
public class AlbumScreensTest extends AppTest {

	/** "+" on the main tabs, then a new trip (row < 0) or the album in that row of AddTrip3. */
	private TripPhotoListActivity viaAddTrip(int row) throws Exception {
		// A fresh MainTabActivity is built each time, so no earlier test's screen stack is reused.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.buttonAddTrip).performClick();
		// The pick intent is kept because receiveResult pairs the result with that request.
		Intent pick = nextStarted(main);
		AddTrip3Activity add = start(pick);
		// Any negative row creates a new trip. Otherwise the test first waits for the trip list's
		// adapter, which is set asynchronously, before clicking that row.
		if (row < 0) {
			add.findViewById(R.id.btnNewTrip).performClick();
		} else {
			final ListView lv = (ListView) add.findViewById(R.id.lvTrip);
			idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return lv.getAdapter() != null;
				}
			});
			lv.performItemClick(null, row, row);
		}
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		return start(nextStarted(main));
	}

	/** Opens an album as the hot list and my albums do (from=1) and waits for its photo list. */
	private TripPhotoListActivity open(TripAlbum album) throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.startTripListActivity(album);
		final TripPhotoListActivity act = start(nextStarted(main));
		// The loading overlay covers the list until the server's list has come and been merged.
		final View loading = act.findViewById(R.id.rlLoading);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Position 0 is the header, so a count above 1 means at least one photo row has
				// arrived.
				return list(act).getAdapter().getCount() > 1 && loading.getVisibility() == View.GONE;
			}
		});
		// Pending tasks and image loads are drained so that later clicks do not race with leftover
		// responses.
		drainHost();
		return act;
	}

	/** Adds n gallery images through the pick dialog, the album picker and the photo picker. */
	private void addFromGallery(TripPhotoListActivity act, int n) throws Exception {
		String[] files = new String[n];
		for (int i = 0; i < n; i++) {
			// Widths rise with i: for n = 2, g0 is 40 pixels wide and g1 is 41.
			files[i] = image("gallery/g" + i + ".jpg", 40 + i, 30, 0);
			ExifInterface exif = new ExifInterface(files[i]);
			// Later files get earlier EXIF days. For n = 2, g0 is dated day 2 and g1 day 1, so
			// sorting by time taken puts g1 first. The single-digit day format holds only for n
			// from 1 to 9.
			exif.setAttribute(ExifInterface.TAG_DATETIME, "2014:05:0" + (n - i) + " 10:00:00");
			exif.saveAttributes();
		}
		Gallery.hold(files);
		act.findViewById(R.id.ibAdd).performClick();
		// The add button opens the pick dialog, and its album option starts the album picker.
		ShadowDialog.getLatestDialog().findViewById(R.id.rlPickFromAlbum).performClick();
		Intent albums = nextStarted(act);
		Activity albumPick = start(albums);
		((ListView) albumPick.findViewById(R.id.lvPhotoAlbum)).performItemClick(null, 0, 0);
		Intent items = nextStarted(albumPick);
		Activity itemPick = start(items);
		AdapterView<?> grid = (AdapterView<?>) itemPick.findViewById(R.id.photo_gridview);
		for (int i = 0; i < n; i++) {
			// Clicks the first n grid cells, selecting every image written above.
			grid.performItemClick(null, i, i);
		}
		itemPick.findViewById(R.id.exViewTitleBarRightImageButton).performClick();
		// Results flow back inward: the photo picker's result goes to the album picker first, and
		// only then does the album picker's result reach the album screen.
		shadowOf(albumPick).receiveResult(items, Activity.RESULT_OK, shadowOf(itemPick).getResultIntent());
		shadowOf(act).receiveResult(albums, Activity.RESULT_OK, shadowOf(albumPick).getResultIntent());
	}

	private static ListView list(Activity act) {
		return (ListView) act.findViewById(R.id.listViewTripPhoto);
	}

	/** The row of photo i, as the list builds it (the header takes list position 0). */
	private static View row(Activity act, int i) {
		// AppTest.item adds the header count, so row(act, 0) is list position 1.
		return item(list(act), i);
	}

	private static String header(Activity act, int id) {
		// Builds the header afresh at position 0 with no recycled view, so it reflects the current
		// album data.
		return text(list(act).getAdapter().getView(0, null, list(act)), id);
	}

	private static TripAlbum stored(TripAlbum a) {
		// Matches on the local album id and answers null when no not-uploaded album has it.
		for (TripAlbum t : SerializeDataHelper.getInstance().getNotuploadTripAlbumList()) {
			if (t.getLocalTripAlbumId().equals(a.getLocalTripAlbumId())) {
				return t;
			}
		}
		return null;
	}

	private static TripAlbum album(Activity act) {
		// This is the album as passed in when the screen started. Only its local id is used to
		// look up the current stored copy.
		return (TripAlbum) act.getIntent().getSerializableExtra("tripAlbum");
	}

	@Test
	public void newTripIsStoredLocallyAndOpensWithPicker() throws Exception {
		TripPhotoListActivity act = viaAddTrip(-1);
		String title = "未命名微游记" + DateFormat.format("yyyyMMdd", System.currentTimeMillis());
		assertEquals(title, header(act, R.id.tvTripTitle));
		TripAlbum saved = stored(album(act));
		assertEquals(title, saved.getTitle());
		// A newly created trip is flagged both to be created on the server and to have its content
		// uploaded.
		assertTrue(saved.isNeedUpload() && saved.isNeedCreateTripAlbum());
		// For a new trip the screen opens the photo pick dialog by itself, with a camera option
		// among its rows.
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing() && picker.findViewById(R.id.rlPickFromCamera) != null);
	}

	@Test
	public void pickingAnExistingAlbumOpensItWithItsPhotosAndPicker() throws Exception {
		TripAlbum a = new TripAlbum();
		a.setTitle("旧游记");
		a.setPhotoNum("1");
		a.setLocalTripAlbumId("local-19");
		// The album and its one photo are stored before AddTrip3 opens, so that row 0 of its trip
		// list is this album.
		SerializeDataHelper.getInstance().insertNotuploadTripAlbum(a);
		TripPhoto p = new TripPhoto();
		p.setLocalPhotoId("p19");
		p.setTripPhotoDesc("海边");
		ArrayList<TripPhoto> photos = new ArrayList<TripPhoto>();
		photos.add(p);
		SerializeDataHelper.getInstance().insertNotuploadTripPhotos(a, photos);
		TripPhotoListActivity act = viaAddTrip(0);
		assertEquals("旧游记", header(act, R.id.tvTripTitle));
		assertEquals("海边", text(row(act, 0), R.id.tvTripPhotoContent));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void demoAlbumShowsPhotosByDay() throws Exception {
		TripPhotoListActivity act = open(demoAlbum());
		assertEquals("狮城三日", header(act, R.id.tvTripTitle));
		// Three rows: the header plus the demo album's two photos.
		assertEquals(3, list(act).getAdapter().getCount());
		assertEquals("花园里的超级树", text(row(act, 0), R.id.tvTripPhotoContent));
		assertEquals("Day1", text(row(act, 0), R.id.tvDay));
		assertEquals("Day2", text(row(act, 1), R.id.tvDay));
		// Row 1 starts the second day, so its day separator is shown.
		assertEquals(View.VISIBLE, row(act, 1).findViewById(R.id.rlDay).getVisibility());
	}

	@Test
	public void galleryPhotosAreAddedAndStored() throws Exception {
		TripPhotoListActivity act = viaAddTrip(-1);
		addFromGallery(act, 2);
		// Three rows: the header plus the two gallery photos.
		assertEquals(3, list(act).getAdapter().getCount());
		ArrayList<TripPhoto> saved = SerializeDataHelper.getInstance().getNotuploadTripPhotoList(album(act));
		assertEquals(2, saved.size());
		// sorted by the time the photos were taken; the first becomes the cover
		assertEquals(41, ((TripPhoto) list(act).getAdapter().getItem(1)).getWidth());
		assertEquals("Day2", text(row(act, 1), R.id.tvDay));
		assertTrue(saved.get(0).isNeedUpload());
		// The first stored photo's local file becomes the album's cover path.
		assertEquals(saved.get(0).getLocalUri(), stored(album(act)).getLocalCoverFilePath());
	}

	/** Photo pick at 500 photos chosen: another one is refused, a chosen one can still be let go. */
	@Test
	public void pickStopsAt500AndStillDeselects() throws Exception {
		PhotoAibum aibum = new PhotoAibum("Camera");
		aibum.getBitList().add(new PhotoItem(1, image("x.png", 4, 3, 0)));
		aibum.getBitList().add(new PhotoItem(2, image("y.png", 4, 3, 0)));
		aibum.getBitList().get(0).setSelect(true);
		// The first item is preselected, and the picker is opened with 499, so the counter starts
		// at 500.
		PhotoItemPickActivity act = start(PhotoItemPickActivity.newInstance(host(), aibum, 499, null, true));
		GridView grid = (GridView) act.findViewById(R.id.photo_gridview);
		// At 500 the second item is refused with a toast and the count stays 500. Clicking the
		// selected first item still deselects it and brings the count to 499.
		shadowOf(grid).performItemClick(1);
		assertEquals("最多500张照片", ShadowToast.getTextOfLatestToast());
		assertEquals("500", text(act.getWindow().getDecorView(), R.id.photo_album_chooseNum));
		shadowOf(grid).performItemClick(0);
		assertEquals("499", text(act.getWindow().getDecorView(), R.id.photo_album_chooseNum));
	}

	@Test
	public void cameraPhotoIsAppended() throws Exception {
		// The camera option is tested with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TripPhotoListActivity act = viaAddTrip(-1);
		ShadowDialog.getLatestDialog().findViewById(R.id.rlPickFromCamera).performClick();
		Intent camera = nextStarted(act);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes a 64 by 30 image at the EXTRA_OUTPUT path, as a camera would, before
		// returning RESULT_OK with no data.
		image(out.getPath(), 64, 30, 0);
		shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
		// Two rows: the header plus the camera photo.
		assertEquals(2, list(act).getAdapter().getCount());
		ArrayList<TripPhoto> saved = SerializeDataHelper.getInstance().getNotuploadTripPhotoList(album(act));
		// Both paths are compared as File objects so that differences in string form do not
		// matter.
		assertEquals(new File(out.getPath()), new File(saved.get(0).getLocalUri()));
		assertEquals(64, saved.get(0).getWidth());
	}

	@Test
	public void albumTitleAndDescriptionAreEdited() throws Exception {
		TripPhotoListActivity act = viaAddTrip(-1);
		// Closes the pick dialog that a new trip opens, so the header's title can be clicked.
		ShadowDialog.getLatestDialog().dismiss();
		View head = list(act).getAdapter().getView(0, null, list(act));
		head.findViewById(R.id.tvTripTitle).performClick();
		Intent edit = nextStarted(act);
		AlbumEditActivity editAct = start(edit);
		type(editAct, R.id.etTitle, " 海岛 ");
		type(editAct, R.id.etDesc, "五天四夜");
		editAct.findViewById(R.id.exViewTitleBarRightImageButton).performClick();
		shadowOf(act).receiveResult(edit, Activity.RESULT_OK, shadowOf(editAct).getResultIntent());
		// The title was typed with surrounding spaces and is shown trimmed.
		assertEquals("海岛", header(act, R.id.tvTripTitle));
		assertEquals("五天四夜", header(act, R.id.tvTripDesc));
		assertEquals("五天四夜", stored(album(act)).getDescription());
	}

	@Test
	public void photoDescriptionIsEdited() throws Exception {
		TripPhotoListActivity act = viaAddTrip(-1);
		addFromGallery(act, 1);
		// The content area of the first photo row opens PhotoEditActivity.
		row(act, 0).findViewById(R.id.rlTripPhotoContentEdit).performClick();
		Intent edit = nextStarted(act);
		PhotoEditActivity editAct = start(edit);
		type(editAct, R.id.etDesc, "日落");
		editAct.findViewById(R.id.exViewTitleBarRightImageButton).performClick();
		shadowOf(act).receiveResult(edit, Activity.RESULT_OK, shadowOf(editAct).getResultIntent());
		assertEquals("日落", text(row(act, 0), R.id.tvTripPhotoContent));
		assertEquals("日落", SerializeDataHelper.getInstance().getNotuploadTripPhotoList(album(act)).get(0)
				.getTripPhotoDesc());
	}

	@Test
	public void photoIsSetAsCover() throws Exception {
		TripPhotoListActivity act = viaAddTrip(-1);
		addFromGallery(act, 2);
		row(act, 1).findViewById(R.id.ivMore).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ibSetCover).performClick();
		assertEquals("封面设置成功", ShadowToast.getTextOfLatestToast());
		// Setting the second photo as cover marks it as the album cover and moves the album's
		// cover path to its file.
		TripPhoto second = SerializeDataHelper.getInstance().getNotuploadTripPhotoList(album(act)).get(1);
		assertTrue(second.isParentAlbumCover());
		assertEquals(second.getLocalUri(), stored(album(act)).getLocalCoverFilePath());
	}

	@Test
	public void photoIsDeletedLocallyAndOnTheServer() throws Exception {
		// Logs in a new user so that the album can be synced to the server and its photo deleted
		// there.
		loginNewUser();
		TripPhotoListActivity act = viaAddTrip(-1);
		addFromGallery(act, 2);
		row(act, 0).findViewById(R.id.ivMore).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ibDel).performClick();
		// The delete needs a second dialog's confirm button before anything is removed.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		// Two rows remain, the header and one photo, and one photo is stored locally.
		assertEquals(2, list(act).getAdapter().getCount());
		assertEquals(1, SerializeDataHelper.getInstance().getNotuploadTripPhotoList(album(act)).size());
		// Synced as the album row's sync button does, then opened as one of my albums.
		final TripAlbumSyncHelper sync = TripAlbumSyncHelper.getInstance(act);
		final TripAlbum local = stored(album(act));
		sync.startSyncTask(MicroTripApplication.getAccessToken(), MicroTripApplication.getLoginedUser(),
				local.getLocalTripAlbumId(), local, SerializeDataHelper.getInstance().getNotuploadTripPhotoList(local));
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// the end of a sync is posted 300 ms late
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
				return !sync.isSyncTaskRunning(local.getLocalTripAlbumId());
			}
		});
		// After the sync the app lists the album among the user's own albums, and get(0) expects
		// it first.
		TripAlbum synced = SerializeDataHelper.getInstance().getOwnTripAlbumList().get(0);
		String id = synced.getTripAlbumId();
		// The server holds exactly the one photo left after the local delete.
		assertEquals(1, call(HttpRequestFactory.getTripPhotoList(id), new TripPhotoResponse()).getTripPhotos().size());
		TripPhotoListActivity online = open(synced);
		// The local delete above showed the same toast.
		ShadowToast.reset();
		row(online, 0).findViewById(R.id.ivMore).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ibDel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		waitToast("删除成功");
		assertEquals(1, list(online).getAdapter().getCount());
		// The server's list is now empty, so the online delete reached it.
		assertEquals(0, call(HttpRequestFactory.getTripPhotoList(id), new TripPhotoResponse()).getTripPhotos().size());
	}

	@Test
	public void likeRaisesTheCountOnTheServer() throws Exception {
		// The count is read before login, so the demo photo's count is compared before and after a
		// single like.
		int before = likes();
		loginNewUser();
		TripPhotoListActivity act = open(demoAlbum());
		row(act, 0).findViewById(R.id.rlPhotoLike).performClick();
		waitToast("喜欢成功");
		assertEquals(String.valueOf(before + 1), text(row(act, 0), R.id.tvLikeNum));
		assertEquals(before + 1, likes());
	}

	private int likes() throws Exception {
		// Looks up the demo album 1001 and finds its photo by description. It throws an
		// AssertionError when no photo matches.
		TripPhotoResponse r = call(HttpRequestFactory.getTripPhotoList("1001"), new TripPhotoResponse());
		for (TripPhoto p : r.getTripPhotos()) {
			if ("花园里的超级树".equals(p.getTripPhotoDesc())) {
				return Integer.parseInt(p.getLikeCount());
			}
		}
		throw new AssertionError("no photo");
	}

	@Test
	public void reportFromThePager() throws Exception {
		loginNewUser();
		TripPhotoListActivity act = open(demoAlbum());
		// vClicker on the first photo row opens the photo pager, whose more menu offers the report
		// action.
		row(act, 0).findViewById(R.id.vClicker).performClick();
		PhotoViewPagerActivity pager = start(nextStarted(act));
		pager.findViewById(R.id.ibMore).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ibReport).performClick();
		waitToast("举报成功");
	}

	@Test
	public void commentsOpenForThePhoto() throws Exception {
		TripPhotoListActivity act = open(demoAlbum());
		row(act, 1).findViewById(R.id.rlPhotoComment).performClick();
		Intent comments = nextStarted(act);
		assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
		// The second photo row is adapter item 2 because the header takes position 0.
		TripPhoto p = (TripPhoto) list(act).getAdapter().getItem(2);
		assertEquals(p.getTripPhotoId(), comments.getStringExtra("photo_id"));
		// The comments screen is passed the demo album owner's uid, "1000".
		assertEquals("1000", comments.getStringExtra("uid"));
	}

	@Test
	public void pagerShowsPositionSwipesAndReturnsIt() throws Exception {
		TripPhotoListActivity act = open(demoAlbum());
		row(act, 1).findViewById(R.id.vClicker).performClick();
		Intent open = nextStarted(act);
		PhotoViewPagerActivity pager = start(open);
		// Opening from row 1 shows the second of two photos, "2/2"; swiping to page 0 shows "1/2".
		assertEquals("2/2", text(pager.getWindow().getDecorView(), R.id.tvPhotoCount));
		((android.support.v4.view.ViewPager) pager.findViewById(R.id.photoPager)).setCurrentItem(0);
		assertEquals("1/2", text(pager.getWindow().getDecorView(), R.id.tvPhotoCount));
		pager.findViewById(R.id.ibtnBack).performClick();
		Intent back = shadowOf(pager).getResultIntent();
		// Back answers the current page as position 0 and the page it opened on as oldPosition 1.
		assertEquals(0, back.getIntExtra("position", -1));
		assertEquals(1, back.getIntExtra("oldPosition", -1));
		shadowOf(act).receiveResult(open, Activity.RESULT_OK, back);
		// The result selects list position 1, which is photo 0 after the header.
		assertEquals(1, list(act).getSelectedItemPosition());
	}
}
