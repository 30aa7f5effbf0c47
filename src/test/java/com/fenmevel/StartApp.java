package com.fenmevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.fenmevel.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: launches WelcomeActivity as Android launches it, waits out each screen's
 * timer and prints every screen reached. Not a test (surefire's default names leave it out);
 * run as `mvn test -Dtest=StartApp` with the stand-in server's address in the fenmevel.* properties.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		System.out.println("screen: " + screen.getClass().getSimpleName());
		// Follow at most 6 screen changes.
		for (int i = 0; i < 6; i++) {
			Intent next = null;
			// Wait up to 40 × 250 ms = 10 s for each screen to start the next one.
			for (int t = 0; t < 40 && next == null; t++) {
				Thread.sleep(250);
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(screen).getNextStartedActivity();
				// If nothing has started after 13 polls (about 3.25 s), try the start button once.
				if (next == null && t == 12) {
					// a screen that waits for the user: press its start button, as a user would
					android.view.View start = screen.findViewById(R.id.startBtn);
					if (start != null) {
						System.out.println("press: start");
						start.performClick();
					}
				}
			}
			// This screen started nothing within the wait, so stop here.
			if (next == null) {
				break;
			}
			// Build the started activity from its own intent so it receives the same extras.
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(cls, next).setup().get();
			System.out.println("screen: " + screen.getClass().getSimpleName());
			if (screen instanceof TabActivity) {
				// Robolectric's TabHost starts no tab content: list the tabs, then open the current one
				TabHost host = ((TabActivity) screen).getTabHost();
				for (String tag : new String[] { "TAB1", "TAB2", "TAB3", "TAB4" }) {
					// Each tab's content is read as the intent it would start.
					Intent content = shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
					System.out.println("tab " + tag + ": " + content.getComponent().getShortClassName()
							+ (tag.equals(host.getCurrentTabTag()) ? " (current)" : ""));
				}
				Intent current = shadowOf(shadowOf(host).getSpecByTag(host.getCurrentTabTag())).getContentAsIntent();
				Class<? extends Activity> tab = Class.forName(current.getComponent().getClassName()).asSubclass(Activity.class);
				System.out.println("screen: " + Robolectric.buildActivity(tab, current).setup().get().getClass().getSimpleName());
				// The current tab's content is the last screen followed.
				break;
			}
		}
	}
}
