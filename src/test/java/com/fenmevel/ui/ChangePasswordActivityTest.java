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
public class ChangePasswordActivityTest {

	@Test
	public void newPasswordIsSavedAndSignsIn() {
		RegisterActivityTest.register("changer", "changer@example.com", "secret1");
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		((EditText) change.findViewById(R.id.et_new_password)).setText("secret2");
		((EditText) change.findViewById(R.id.et_confirm_password)).setText("secret2");
		change.findViewById(R.id.btn_preserve).performClick();
		SignIn.idleUntil(change::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("secret2", LoginActivityTest.userSp().getString("password", null));
		LoginActivityTest.userSp().edit().clear().commit();
		SignIn.as("changer@example.com", "secret2");
		assertTrue(LoginActivityTest.userSp().contains("user_id"));
	}
}
