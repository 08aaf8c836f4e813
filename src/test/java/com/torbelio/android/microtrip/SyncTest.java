/*
 * Tests album sync and server calls end to end. After loginNewUser, a test builds a local album
 * from generated images and pushes it through TripAlbumSyncHelper, either by clicking the sync
 * button of a TripAlbumUserAdapter row or by calling startSyncTask directly. It then reads albums
 * and photos back with HttpRequestFactory requests. waitSynced is the shared wait: it registers a
 * listener under the album's local id, idles until completion is reported and requires the last
 * progress seen to be 100. Listener turns each failure callback into an AssertionError carrying
 * the error code.
 */
package com.torbelio.android.microtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.torbelio.android.microtrip.adapter.TripAlbumUserAdapter;
import com.torbelio.android.microtrip.bean.AccessToken;
import com.torbelio.android.microtrip.bean.Push;
import com.torbelio.android.microtrip.bean.TripAlbum;
import com.torbelio.android.microtrip.bean.TripPhoto;
import com.torbelio.android.microtrip.bean.User;
import com.torbelio.android.microtrip.helper.SerializeDataHelper;
import com.torbelio.android.microtrip.helper.TripAlbumSyncHelper;
import com.torbelio.android.microtrip.request.HttpRequestFactory;
import com.torbelio.android.microtrip.response.AccessTokenResponse;
import com.torbelio.android.microtrip.response.PushExtendResponse;
import com.torbelio.android.microtrip.response.PushResponse;
import com.torbelio.android.microtrip.response.QyerResponse;
import com.torbelio.android.microtrip.response.TripAlbumResponse;
import com.torbelio.android.microtrip.response.TripPhotoResponse;
import com.torbelio.android.microtrip.response.UserInfoResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;

/** The album sync, the push calls and a refused token, against the server stand-in. */
public class SyncTest extends AppTest {

	@Test
	public void syncedAlbumIsReadBackWithItsPhotosAndCover() throws Exception {
		loginNewUser();
		SerializeDataHelper data = SerializeDataHelper.getInstance();
		TripAlbum album = localAlbum("同步测试", image("a.png", 40, 30, 0x336699), image("b.png", 20, 50, 0x996633));
		sync(album);
		// The album is read again from SerializeDataHelper after the first sync, so the copy
		// edited and synced again is the stored one, whose getTripAlbumId is then used to query
		// the server.
		TripAlbum own = data.getOwnTripAlbumList().get(0);
		own.setDescription("第一天");
		own.setNeedChangeDesc(true);
		data.updataOwnTripAlbum(own);
		sync(own);

		String id = own.getTripAlbumId();
		TripAlbum read = find(userAlbums(MicroTripApplication.getLoginedUser().getUid()), id);
		assertEquals("第一天", read.getDescription());
		// Two images went into the album when it was built, so the server must count 2, given here
		// as a string.
		assertEquals("2", read.getPhotoNum());
		ArrayList<TripPhoto> server = call(HttpRequestFactory.getTripPhotoList(id), new TripPhotoResponse()).getTripPhotos();
		assertEquals(2, server.size());
		String coverId = null;
		// Every stored photo must be uploaded by now, and the one flagged as parent album cover
		// gives the id whose server URL is looked for next.
		for (TripPhoto p : data.getOwnTripPhotoList(own)) {
			assertFalse(p.isNeedUpload());
			if (p.isParentAlbumCover()) {
				coverId = p.getTripPhotoId();
			}
		}
		String coverUrl = null;
		for (TripPhoto p : server) {
			if (p.getTripPhotoId().equals(coverId)) {
				coverUrl = p.getUrl();
			}
		}
		assertNotNull(coverUrl);
		// The recommended album list, requested with "0", must show this album with that photo's
		// URL as its cover.
		assertEquals(coverUrl, find(call(HttpRequestFactory.getRecommendAlbumList("0"), new TripAlbumResponse())
				.getTripAlbums(), id).getCoverUrl());
	}

	@Test
	public void pushAndItsDetailAreRead() throws Exception {
		// Needs no login: the first push's extend id is used to fetch its detail, whose title must
		// not be empty.
		PushResponse push = call(HttpRequestFactory.getPushRequest(), new PushResponse());
		assertTrue(push.isSuccess());
		Push first = push.getPushList().get(0);
		PushExtendResponse ext = call(HttpRequestFactory.getPushExtendRequest(first.getExtendId()), new PushExtendResponse());
		assertTrue(ext.isSuccess());
		assertTrue(ext.getPushExtend().getTitle().length() > 0);
	}

	@Test
	public void badTokenIsRefused() throws Exception {
		// The saved response holds only a made-up access token and an empty User; the user info
		// request must then come back with STATUS_TOKEN_INVALID, and isToeknError must agree.
		AccessTokenResponse saved = new AccessTokenResponse();
		AccessToken token = new AccessToken();
		token.setAccess_token("bogus");
		saved.setToken(token);
		saved.setUser(new User());
		SerializeDataHelper.getInstance().saveAccessTokenResponse(saved);
		UserInfoResponse resp = call(HttpRequestFactory.getUserInfoRequest(), new UserInfoResponse());
		assertEquals(QyerResponse.STATUS_TOKEN_INVALID, resp.getStatus());
		assertTrue(resp.isToeknError());
	}

	/** A new album started with its photos counts each photo once, so the progress ends at 100. */
	@Test
	public void newAlbumStartedWithItsPhotosEndsAt100() throws Exception {
		loginNewUser();
		TripAlbum album = localAlbum("带照片同步", image("c.png", 4, 3, 0x336699));
		// startSyncTask must accept the task, which is given the photos that
		// getNotuploadTripPhotoList returns for the new album.
		assertTrue(TripAlbumSyncHelper.getInstance(null).startSyncTask(MicroTripApplication.getAccessToken(),
				MicroTripApplication.getLoginedUser(), album.getLocalTripAlbumId(), album,
				SerializeDataHelper.getInstance().getNotuploadTripPhotoList(album)));
		waitSynced(album);
	}

	/** Clicks the album row's sync button of the Mine tab's adapter and waits for completion at 100%. */
	static void sync(TripAlbum album) throws Exception {
		TripAlbumUserAdapter adapter = new TripAlbumUserAdapter();
		adapter.setData(new ArrayList<TripAlbum>(Arrays.asList(album)));
		// The listener answers true, letting the click go ahead; the row is built with no
		// convertView and a FrameLayout parent before btnSync is clicked.
		adapter.setOnItemSyncStartViewClickListener(new TripAlbumUserAdapter.OnItemSyncStartViewClickListener() {
			public boolean onItemSyncStartViewClick() {
				return true;
			}
		});
		adapter.getView(0, null, new FrameLayout(MicroTripApplication.getContext())).findViewById(R.id.btnSync).performClick();
		waitSynced(album);
	}

	private static void waitSynced(TripAlbum album) throws Exception {
		// One-element arrays let the anonymous listener write back. done takes the progress at
		// completion, so a completion with no progress update gives -1, which ends the wait and
		// then fails the check for 100.
		final int[] progress = { -1 };
		final int[] done = { 0 };
		assertTrue(TripAlbumSyncHelper.getInstance(null).registerSyncTaskListener(album.getLocalTripAlbumId(), new Listener() {
			public void onSyncTaskProgressUpdate(String key, int p) {
				progress[0] = p;
			}

			public void onSyncTaskCompleted(String key) {
				done[0] = progress[0];
			}
		}));
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return done[0] != 0;
			}
		});
		assertEquals(100, done[0]);
	}

	/**
	 * Every SyncTaskListener callback is empty here except the four failure callbacks, which
	 * throw; waitSynced overrides only progress and completion.
	 */
	private static class Listener implements TripAlbumSyncHelper.SyncTaskListener {
		public void onRegister(String key, int state, int progress) {
		}

		public void onSyncTaskProgressUpdate(String key, int progress) {
		}

		public void onTripAlbumCreateSuccess(String key, User user, String serverId) {
		}

		public void onTripAlbumCreateFailed(String key, int errCode, boolean isCancelled) {
			throw new AssertionError("create failed " + errCode);
		}

		public void onTripAlbumUpdateSuccess(String key) {
		}

		public void onTripAlbumUpdateFailed(String key, int errCode, boolean isCancelled) {
			throw new AssertionError("update failed " + errCode);
		}

		public void onTripPhotoUploadSuccess(String key, TripPhoto tripPhoto, String serverId) {
		}

		public void onTripPhotoUploadFailed(String key, TripPhoto tripPhoto, int errCode, boolean isCancelled) {
			throw new AssertionError("upload failed " + errCode);
		}

		public void onTripPhotoUpdateSuccess(String key, TripPhoto tripPhoto) {
		}

		public void onTripPhotoUpdateFailed(String key, TripPhoto tripPhoto, int errCode, boolean isCancelled) {
			throw new AssertionError("photo update failed " + errCode);
		}

		public void onSyncTaskCompleted(String key) {
		}

		public void onSyncTaskCancelled(String key) {
		}
	}
}
