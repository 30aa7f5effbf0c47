package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.fenmevel.R;
import com.fenmevel.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	/** Registers through the screen and returns the toast it ends with. */
	static String register(String name, String email, String password) {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) reg.findViewById(R.id.et_username)).setText(name);
		((EditText) reg.findViewById(R.id.et_email)).setText(email);
		((EditText) reg.findViewById(R.id.et_pwd)).setText(password);
		ShadowToast.reset();
		reg.findViewById(R.id.btn_register).performClick();
		SignIn.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registerSignsTheNewUserIn() {
		assertEquals("注册成功!", register("newbie", "newbie@example.com", "secret1"));
		assertEquals("newbie", LoginActivityTest.userSp().getString("username", null));
		assertTrue(LoginActivityTest.userSp().getBoolean("is_auto_login", true) == false);
	}

	@Test
	public void takenNameIsReported() {
		assertEquals("用户名已存在!", register("Play Club", "other@example.com", "secret1"));
		assertEquals("邮箱已存在!", register("someone", "play@fenmevel.test", "secret1"));
	}
}
