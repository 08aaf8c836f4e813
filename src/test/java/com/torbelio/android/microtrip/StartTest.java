/*
 * Starts NonActivity under Robolectric and follows the Intents that it and the next screens start.
 * On a first run it names GuideStartActivity, whose fifth pager page has a button that opens
 * MainTabActivity and finishes the guide. On a later run it names SplashActivity, which opens
 * MainTabActivity and finishes once the main looper has advanced 1000 ms.
 */
package com.torbelio.android.microtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.torbelio.android.microtrip.activity.GuideStartActivity;
import com.torbelio.android.microtrip.activity.MainTabActivity;
import com.torbelio.android.microtrip.activity.NonActivity;
import com.torbelio.android.microtrip.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The launcher opens the guide on the first run and the splash later. */
public class StartTest extends AppTest {

	@Test
	public void firstRunShowsGuideThenMainTabs() throws Exception {
		NonActivity non = Robolectric.buildActivity(NonActivity.class).setup().get();
		Intent guide = nextStarted(non);
		assertEquals(GuideStartActivity.class.getName(), guide.getComponent().getClassName());
		GuideStartActivity act = start(guide);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) act.findViewById(R.id.guidePages);
		assertEquals(5, pager.getAdapter().getCount());
		// Index 4 is the last of the five pages counted above; idle() runs before btnStart is
		// looked up under the pager and clicked.
		pager.setCurrentItem(4);
		idle();
		pager.findViewById(R.id.btnStart).performClick();
		assertEquals(MainTabActivity.class.getName(), nextStarted(act).getComponent().getClassName());
		assertTrue(act.isFinishing());
	}

	@Test
	public void laterRunShowsSplashThenMainTabs() throws Exception {
		// Goes through one launch first, starting the guide it leads to, so the launcher built
		// next is on a later run.
		start(nextStarted(Robolectric.buildActivity(NonActivity.class).setup().get()));
		NonActivity non = Robolectric.buildActivity(NonActivity.class).setup().get();
		Intent splash = nextStarted(non);
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		SplashActivity act = start(splash);
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		MainTabActivity main = start(nextStarted(act));
		assertTrue(act.isFinishing());
		assertTrue(main.findViewById(R.id.buttonHotTrip).isShown());
	}
}
