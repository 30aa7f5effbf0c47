package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.fenmevel.R;
import com.fenmevel.SignIn;
import com.fenmevel.util.Constant;
import com.fenmevel.util.Utils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/** Settings are opened from the user centre, by a signed-in user. */
	private SettingActivity open() {
		SignIn.as("play@fenmevel.test", "play123");
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@Test
	public void bindThenUnbindWeibo() {
		SettingActivity setting = open();
		ShareSDK.getPlatform(setting, "SinaWeibo").removeAccount();
		ShareSDK.offerAccount("SinaWeibo", "wb7", "tok", "Seven", null);
		TextView weibo = (TextView) setting.findViewById(R.id.tv_binding_weibo);
		weibo.performClick();
		SignIn.idleUntil(() -> "解除绑定".equals(weibo.getText().toString()));
		assertEquals("解除绑定", weibo.getText().toString());
		weibo.performClick();
		assertEquals("绑定", weibo.getText().toString());
		assertFalse(ShareSDK.getPlatform(setting, "SinaWeibo").isValid());
	}

	@Test
	public void clearCacheEmptiesThePictureCache() throws Exception {
		SettingActivity setting = open();
		File dir = Utils.getDiskCacheDir(setting, "fenmeVelCache/original");
		dir.mkdirs();
		File pic = new File(dir, "pic.jpg");
		pic.createNewFile();
		setting.findViewById(R.id.clear_cache_rellayout).performClick();
		SignIn.idleUntil(() -> !pic.exists() && "清理完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pic.exists());
		assertEquals("当前大小:0.0M", ((TextView) setting.findViewById(R.id.tv_cach_size)).getText().toString());
	}

	@Test
	public void logoutForgetsTheUserAndGoesHome() {
		SettingActivity setting = open();
		setting.findViewById(R.id.btn_cancel).performClick();
		assertFalse(LoginActivityTest.userSp().contains("user_id"));
		assertNull(Constant.mCookie);
		assertTrue(MainTabActivity.isLogout);
		assertEquals(MainTabActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertTrue(setting.isFinishing());
	}

	@Test
	public void opensUserInfoAndAbout() {
		SettingActivity setting = open();
		setting.findViewById(R.id.user_info_rellayout).performClick();
		Intent info = shadowOf(setting).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("host", info.getStringExtra("type"));
		setting.findViewById(R.id.about_rellayout).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
	}
}
