package com.torbelio.android.microtrip;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;

import com.rentalor.view.Listview.XListView;
import android.support.v4.view.ViewPager;

import com.torbelio.android.microtrip.activity.GuideStartActivity;
import com.torbelio.android.microtrip.activity.MainTabActivity;
import com.torbelio.android.microtrip.activity.NonActivity;
import com.torbelio.android.microtrip.bean.TripAlbum;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start in its host (README: mvn -q test -Dtest=AppStart): the launcher runs with the
 * server stand-in (after a user synced one trip), the app goes on to its main tabs, and what the
 * main screen shows is printed.
 */
public class AppStart extends AppTest {

	@Test
	public void run() throws Exception {
		System.out.println("server stand-in: " + sServer.url());
		// Earlier use of the app: a user signed in and synced a trip from the Mine tab.
		loginNewUser();
		SyncTest.sync(localAlbum("出发前同步的游记", image("start.png", 64, 48, 0x2288cc)));
		Activity act = Robolectric.buildActivity(NonActivity.class).setup().get();
		while (!(act instanceof MainTabActivity)) {
			if (act instanceof GuideStartActivity) {
				// The user swipes to the guide's last page and taps Start.
				((ViewPager) act.findViewById(R.id.guidePages)).setCurrentItem(4);
				idle();
				act.findViewById(R.id.guidePages).findViewById(R.id.btnStart).performClick();
			}
			Intent next = nextStarted(act);
			System.out.println("started " + next.getComponent().getShortClassName());
			act = start(next);
			ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		}
		final XListView list = (XListView) act.findViewById(R.id.xlvHotTrip);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		System.out.println("main screen, tab shown: "
				+ (act.findViewById(R.id.xlvHotTrip).isShown() ? "Hot" : "Mine"));
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof TripAlbum) {
				TripAlbum album = (TripAlbum) adapter.getItem(i);
				System.out.println("  album: " + album.getTitle() + " (" + album.getPhotoNum() + " photos)");
			}
		}
	}
}
