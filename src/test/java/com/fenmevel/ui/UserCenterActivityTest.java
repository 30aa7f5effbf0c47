package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;

import com.fenmevel.R;
import com.fenmevel.SignIn;
import com.fenmevel.model.InfoVo;
import com.fenmevel.util.Constant;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;
import com.fenmevel.view.PullToRefreshWithPinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

	/** Opens a tab of the own page (articles or favourites) and returns the titles it lists. */
	private static List<String> tab(UserCenterActivity a, int tabId) {
		a.findViewById(tabId).performClick();
		PullToRefreshWithPinnedHeaderListView pull = (PullToRefreshWithPinnedHeaderListView) a.findViewById(R.id.lv_article);
		SignIn.until(() -> !pull.isRefreshing());
		ListView list = pull.getRefreshableView();
		List<String> titles = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((InfoVo) list.getItemAtPosition(i)).getTitle());
		}
		return titles;
	}

	@Test
	public void ownArticlesOpenAsMine() {
		String me = SignIn.as("daily@fenmevel.test", "daily123");
		UserCenterActivity a = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		assertTrue(tab(a, R.id.layout_article_count_pin).contains("Morning coffee guide"));
		ListView list = ((PullToRefreshWithPinnedHeaderListView) a.findViewById(R.id.lv_article)).getRefreshableView();
		list.performItemClick(null, 1, 0);
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		assertTrue(article.getBooleanExtra("ARTICLE_IS_MY_ARTICLE", false));
		assertEquals(me, article.getStringExtra("ARTICLE_USER_ID"));
	}

	@Test
	public void favouritesListWhatIKept() {
		SignIn.as("play@fenmevel.test", "play123");
		RequestVo fav = new RequestVo();
		fav.requestUrl = NetConfig.CREATE_FAVORITES_URL;
		fav.requestDataMap = new HashMap<String, String>();
		fav.requestDataMap.put("info_id", "2");
		NetUtil.post(fav);
		UserCenterActivity a = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		assertEquals("[Weekend records]", tab(a, R.id.layout_collect_count_pin).toString());
	}

	@Test
	public void newProfileImageIsUploadedAndKept() {
		SignIn.as("shop@fenmevel.test", "shop123");
		UserCenterActivity a = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		a.findViewById(R.id.iv_avata).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // from the album
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		Context app = RuntimeEnvironment.getApplication();
		SignIn.until(() -> app.getSharedPreferences(Constant.USERSHAREDPREFERENCES, 0).getString("avata_url", "").contains("/media/pic/"));
		assertTrue(app.getSharedPreferences(Constant.USERSHAREDPREFERENCES, 0).getString("avata_url", "").contains("/media/pic/"));
	}

	@Test
	public void entriesOpenTheirScreens() {
		SignIn.as("daily@fenmevel.test", "daily123");
		UserCenterActivity a = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		int[] ids = { R.id.btn_back, R.id.btn_setting, R.id.layout_notification, R.id.layout_subscription_count_pin,
				R.id.layout_contact, R.id.layout_invite, R.id.layout_search };
		List<String> opened = new ArrayList<String>();
		for (int id : ids) {
			a.findViewById(id).performClick();
			opened.add(shadowOf(a).getNextStartedActivity().getComponent().getShortClassName());
		}
		assertEquals("[.ui.PublishActivity, .ui.SettingActivity, .ui.NotificationActivity, .ui.SubsActivity, "
				+ ".ui.ContactsActivity, .ui.InviteActivity, .ui.SearchResultActivity]", opened.toString());
	}
}
