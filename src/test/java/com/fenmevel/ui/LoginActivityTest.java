package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenmevel.SignIn;
import com.fenmevel.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private SharedPreferences userSp() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.USERSHAREDPREFERENCES, Context.MODE_PRIVATE);
	}

	@Test
	public void emailLoginStoresTheAccount() {
		SignIn.as("daily@fenmevel.test", "daily123");
		assertEquals("1", userSp().getString("user_id", null));
		assertEquals("daily@fenmevel.test", userSp().getString("user_mail", null));
	}
}
