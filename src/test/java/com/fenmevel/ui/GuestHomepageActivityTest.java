package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.SignIn;
import com.fenmevel.model.ShopInfoVo;
import com.fenmevel.model.UserVo;
import com.fenmevel.util.Constant;
import com.fenmevel.util.NetConfig;
import com.fenmevel.util.NetUtil;
import com.fenmevel.util.RequestVo;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuestHomepageActivityTest {

	static void until(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 100 && !c.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Signs in (in place of whoever was signed in) as name@i11.test, registered on first use; its user_id. */
	static String account(String name) {
		RequestVo reg = new RequestVo();
		reg.requestUrl = NetConfig.REGISTER_URL;
		reg.requestDataMap = new HashMap<String, String>();
		reg.requestDataMap.put("username", name);
		reg.requestDataMap.put("email", name + "@i11.test");
		reg.requestDataMap.put("password", "secret1");
		NetUtil.post(reg);
		RuntimeEnvironment.getApplication().getSharedPreferences(Constant.USERSHAREDPREFERENCES, Context.MODE_PRIVATE)
				.edit().clear().commit();
		SignIn.as(name + "@i11.test", "secret1");
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.USERSHAREDPREFERENCES,
				Context.MODE_PRIVATE).getString("user_id", null);
	}

	static GuestHomepageActivity page(String userId) throws Exception {
		GuestHomepageActivity a = Robolectric.buildActivity(GuestHomepageActivity.class,
				new Intent().putExtra("user_id", userId)).setup().get();
		TextView name = a.findViewById(R.id.iv_author_name);
		until(() -> name.length() > 0);
		return a;
	}

	/** Taps the follow toggle and waits for the answer's toast. */
	static String follow(GuestHomepageActivity a) throws Exception {
		ShadowToast.reset();
		a.findViewById(R.id.iv_subscibe).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static int rows(Activity a, int tab) throws Exception {
		a.findViewById(tab).performClick();
		ListView lv = a.findViewById(android.R.id.list);
		Thread.sleep(300);
		until(() -> lv.getAdapter().getCount() > 1);
		return lv.getAdapter().getCount() - 1;
	}

	@Test
	public void showsHisTimelineGoodsAndShops() throws Exception {
		account("rater");
		RequestVo rate = new RequestVo();
		rate.requestUrl = NetConfig.FLOWERS_URL;
		rate.requestDataMap = new HashMap<String, String>();
		rate.requestDataMap.put("info_id", "3");
		rate.requestDataMap.put("score", "5");
		NetUtil.post(rate);

		GuestHomepageActivity shop = page("2");
		assertEquals("Corner Shop", ((TextView) shop.findViewById(R.id.iv_author_name)).getText().toString());
		assertEquals(1, rows(shop, R.id.layout_article_count));
		assertEquals(2, rows(shop, R.id.layout_shop_count));
		((ListView) shop.findViewById(android.R.id.list)).performItemClick(null, 2, 2);
		Intent map = shadowOf(shop).getNextStartedActivity();
		assertEquals("Corner Shop East", ((ShopInfoVo) map.getSerializableExtra("shopInfo")).getName());

		GuestHomepageActivity rater = page(RuntimeEnvironment.getApplication()
				.getSharedPreferences(Constant.USERSHAREDPREFERENCES, Context.MODE_PRIVATE).getString("user_id", null));
		assertEquals(1, rows(rater, R.id.layout_purchase_count));
	}

	@Test
	public void followUnfollowAndChatOnceMutual() throws Exception {
		String first = account("first");
		String second = account("second");
		GuestHomepageActivity a = page(first);
		assertEquals(a.getString(R.string.create_friendship_success), follow(a));
		assertEquals(a.getString(R.string.destroy_friendship_success), follow(a));
		assertEquals(a.getString(R.string.create_friendship_success), follow(a));

		a.findViewById(R.id.layout_message_count).performClick();
		assertEquals(null, shadowOf(a).getNextStartedActivity());

		account("first");
		GuestHomepageActivity b = page(second);
		follow(b);
		b.findViewById(R.id.layout_message_count).performClick();
		Intent chat = shadowOf(b).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("second", ((UserVo) chat.getSerializableExtra("to_user")).getUsername());
	}
}
