package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import cn.sharesdk.framework.ShareSDK;

import com.fenmevel.R;
import com.fenmevel.SignIn;
import com.fenmevel.util.Constant;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	static SharedPreferences userSp() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.USERSHAREDPREFERENCES, Context.MODE_PRIVATE);
	}

	@Test
	public void emailLoginStoresTheAccount() {
		SignIn.as("daily@fenmevel.test", "daily123");
		assertEquals("1", userSp().getString("user_id", null));
		assertEquals("daily@fenmevel.test", userSp().getString("user_mail", null));
	}

	@Test
	public void weiboLoginSignsInThroughThePlatformAccount() {
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("name", "Weibo Wang");
		ShareSDK.offerAccount("SinaWeibo", "wb42", "tok", "Weibo Wang", info);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.layout_weibo_login).performClick();
		SignIn.idleUntil(() -> userSp().contains("user_id"));
		assertEquals("Weibo Wang", userSp().getString("username", null));
		assertTrue(userSp().getBoolean("splatform_login", false));
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordIsReported() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_email)).setText("daily@fenmevel.test");
		((EditText) login.findViewById(R.id.et_pwd)).setText("wrong123");
		login.findViewById(R.id.btn_login).performClick();
		SignIn.idleUntil(() -> "用户名或密码错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("用户名或密码错误!", ShadowToast.getTextOfLatestToast());
		assertTrue(!userSp().contains("user_id"));
	}
}
