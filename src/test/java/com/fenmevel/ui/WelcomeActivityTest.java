/*
 * Robolectric tests of the launch flow. A first WelcomeActivity start must open
 * HelpNavigatorActivity and store false for the first-login flag. Once the ad SDK reports a loaded
 * ad, a second start must open PriCoverActivity. A second test checks that a PriCoverActivity that
 * is stopped and resumed opens MainTabActivity once, and that one closed with back opens nothing.
 */
package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenmevel.StandIn;
import com.fenmevel.adplatformsdk.framework.AdPlatform;
import com.fenmevel.util.Constant;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@BeforeClass
	public static void server() {
		StandIn.ensure();
	}

	/**
	 * Polls up to 40 times, 100 ms apart (about 4 s). Each round drains the main looper so posted
	 * work and expired delays run, then takes the next activity the screen started. It returns the
	 * first one found, or null if none came in that time.
	 */
	private static Intent nextScreen(WelcomeActivity welcome) throws InterruptedException {
		Intent next = null;
		for (int i = 0; i < 40 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(welcome).getNextStartedActivity();
		}
		return next;
	}

	@Test
	public void firstLaunchOpensHelpThenLaterLaunchShowsCachedSplashAd() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The component is read straight off the result, so a launch that starts nothing within
		// the wait fails with a NullPointerException rather than this assertion.
		assertEquals(HelpNavigatorActivity.class.getName(), nextScreen(first).getComponent().getClassName());
		// The default is true, so a missing key fails here as well: the launch must have written
		// false.
		assertFalse(app.getSharedPreferences(Constant.USERSHAREDPREFERENCES, Context.MODE_PRIVATE)
				.getBoolean("user_is_first_login", true));

		// the first launch fetched the ad config and the splash ad from the stand-in in the background
		for (int i = 0; i < 50 && !AdPlatform.initADSdk().isExistLoadingAD(app); i++) {
			Thread.sleep(100);
		}
		assertTrue(AdPlatform.initADSdk().isExistLoadingAD(app));

		// This is a new instance reading the same preferences and ad state, so the test expects it
		// to take the path that shows the cached ad.
		WelcomeActivity later = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(PriCoverActivity.class.getName(), nextScreen(later).getComponent().getClassName());
	}

	@Test
	public void splashLeftAndResumedOpensTheMainScreenOnceAndOneBackedOutOfOpensNothing() throws Exception {
		ActivityController<PriCoverActivity> resumed = Robolectric.buildActivity(PriCoverActivity.class).setup();
		PriCoverActivity left = Robolectric.buildActivity(PriCoverActivity.class).setup().get();
		// The back press happens on a separate instance, so the final check shows that leaving
		// through back starts no screen even after the waits below.
		left.onBackPressed();
		Thread.sleep(1000);
		// This runs the full pause, stop, restart and resume cycle, which resumes the activity a
		// second time. The loop then waits up to 5 s for it to finish.
		resumed.pause().stop().restart().resume();
		for (int i = 0; i < 50 && !resumed.get().isFinishing(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(1500); // the second resume's delay ends too
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes what it returns, so this first read is MainTabActivity
		// and the next must be null, proving one start for two resumes.
		assertEquals(MainTabActivity.class.getName(), shadowOf(resumed.get()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(resumed.get()).getNextStartedActivity());
		assertNull(shadowOf(left).getNextStartedActivity());
	}
}
