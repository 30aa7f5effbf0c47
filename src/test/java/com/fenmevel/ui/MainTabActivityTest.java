package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TabHost;

import com.fenmevel.R;
import com.fenmevel.SignIn;
import com.fenmevel.model.MessageVo;
import com.fenmevel.service.WebsocketService;
import com.fenmevel.util.Constant;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Implementation;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainTabActivityTest.TabHostKeepingSameTab.class)
public class MainTabActivityTest {

	/** Robolectric's TabHost with Android's rule that choosing the tab already shown does nothing. */
	@Implements(TabHost.class)
	public static class TabHostKeepingSameTab extends ShadowTabHost {
		@Implementation
		@Override
		protected void setCurrentTabByTag(String tag) {
			if (!tag.equals(getCurrentTabTag())) {
				super.setCurrentTabByTag(tag);
			}
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences userSp = app.getSharedPreferences(Constant.USERSHAREDPREFERENCES, Context.MODE_PRIVATE);

	@Test
	public void tabsShowTheirScreensAndUserTabAsksForLogin() {
		MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabHost host = a.getTabHost();
		assertEquals("TAB2", host.getCurrentTabTag());
		Class<?>[] screens = { FlipActivity.class, DiscoveryActivity.class, ActActivity.class, UserCenterActivity.class };
		for (int i = 0; i < 4; i++) {
			assertEquals(screens[i].getName(), content(host, "TAB" + (i + 1)));
		}
		host.setCurrentTabByTag("TAB3");
		host.setCurrentTabByTag("TAB4");
		assertEquals("TAB3", host.getCurrentTabTag());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedAccountLogsInAndStartsWebsocket() {
		userSp.edit().putString("user_mail", "daily@fenmevel.test").putString("password", "daily123").commit();
		MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertEquals(WebsocketService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		SignIn.until(() -> SignIn.userId() != null);
		assertEquals("1", SignIn.userId());
		a.getTabHost().setCurrentTabByTag("TAB4");
		assertEquals("TAB4", a.getTabHost().getCurrentTabTag());
	}

	@Test
	public void storedAnalysisAndExceptionReachTheServer() throws Exception {
		File dir = Utils.getDiskCacheDir(app, "exception");
		dir.mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, "crash1.txt"))) {
			w.write("java.lang.IllegalStateException: boom");
		}
		SharedPreferences stack = app.getSharedPreferences(Constant.STACK_PREFERENCES, Context.MODE_PRIVATE);
		stack.edit().putString("lastCallstack", "crash1.txt").commit();
		Robolectric.buildActivity(MainTabActivity.class).setup().destroy(); // leaves the session's analysis
		Robolectric.buildActivity(MainTabActivity.class).setup();
		SignIn.until(() -> stack.getBoolean("isUploaded", false) && records("analysis").contains("recommend_count"));
		assertTrue(stack.getBoolean("isUploaded", false));
		assertTrue(records("exception").contains("IllegalStateException: boom"));
		assertTrue(records("analysis").contains("recommend_count"));
	}

	private static String content(TabHost host, String tag) {
		return shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent().getComponent().getClassName();
	}

	private static String records(String kind) {
		return NetUtil.getJsonStr2Get(NetConfig.SERVER_URL + "/stand_in/records?kind=" + kind);
	}

	@Test
	public void newMessageInBackgroundNotifiesWithMsgSound() {
		MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
		MessageVo msg = new MessageVo();
		msg.setMaintype("0");
		msg.setFrom("{\"user_id\":\"2\",\"username\":\"Corner Shop\"}");
		a.sendBroadcast(new Intent("message_receive_action").putExtra("msg", msg));
		SignIn.until(() -> false == shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(2131034112, R.raw.msg);
		assertEquals("android.resource://com.fenmevel/2131034112", n.sound.toString());
	}
}
