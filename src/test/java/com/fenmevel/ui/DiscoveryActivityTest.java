package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.fenmevel.SignIn;
import com.fenmevel.adplatformsdk.framework.AdPlatform;
import com.fenmevel.service.UpdateService;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.Utils;
import com.fenmevel.view.DiscoveryImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryActivityTest {

	private ActivityController<DiscoveryActivity> screen;

	private DiscoveryActivity start() {
		screen = Robolectric.buildActivity(DiscoveryActivity.class).setup();
		return screen.get();
	}

	/** Pausing stops the banner's rotation timer, whose Gallery fling never ends on a paused clock. */
	@After
	public void leave() {
		screen.pause();
	}

	private static <T extends View> List<T> find(View v, Class<T> type, List<T> found) {
		if (type.isInstance(v)) {
			found.add(type.cast(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			find(((ViewGroup) v).getChildAt(i), type, found);
		}
		return found;
	}

	private static List<DiscoveryImageView> tiles(DiscoveryActivity a) {
		return find(a.getWindow().getDecorView(), DiscoveryImageView.class, new ArrayList<DiscoveryImageView>());
	}

	@Test
	public void gridTilesOpenTheirTargetsBySkipType() {
		DiscoveryActivity a = start();
		SignIn.until(() -> tiles(a).size() == 6);
		List<String> opened = new ArrayList<String>();
		for (DiscoveryImageView tile : tiles(a)) {
			tile.performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			opened.add(next.getComponent().getShortClassName());
			if (next.hasExtra("URL")) {
				assertTrue(next.getStringExtra("URL").startsWith(NetConfig.SERVER_URL + "/info_share/cafemap?uid="));
			}
		}
		assertEquals("[.ui.GuestHomepageActivity, .ui.GuestHomepageActivity, .ui.ActDetailActivity, .ui.ArticleActivity, "
				+ ".ui.WebsiteActivity, .ui.LiveActActivity]", opened.toString());
	}

	@Test
	public void bannerShowsCachedAdsAndOpensTheAdLink() {
		Context app = RuntimeEnvironment.getApplication();
		AdPlatform.initADSdk().welcomePage(app); // as the app's start does
		File cached = new File(Utils.getDiskCacheDir(app, "ImageCache4AD"), "3202.jpg");
		SignIn.until(() -> cached.exists());
		DiscoveryActivity a = start();
		SignIn.until(() -> find(a.getWindow().getDecorView(), Gallery.class, new ArrayList<Gallery>()).size() == 1);
		Gallery banner = find(a.getWindow().getDecorView(), Gallery.class, new ArrayList<Gallery>()).get(0);
		banner.performItemClick(null, 1000, 0);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebsiteActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("URL"), web.getStringExtra("URL").endsWith("/info_share/ad/3201"));
	}

	@Test
	public void newerVersionOffersTheDownload() {
		DiscoveryActivity a = start();
		SignIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bug fixes", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SignIn.until(() -> shadowOf(a).peekNextStartedService() != null);
		Intent update = shadowOf(a).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertTrue(update.getStringExtra("downloadUrl").endsWith("/info_share/fenmevel.apk"));
	}
}
