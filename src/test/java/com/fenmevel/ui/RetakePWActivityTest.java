package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.fenmevel.R;
import com.fenmevel.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RetakePWActivityTest {

	private String send(String email) {
		RetakePWActivity retake = Robolectric.buildActivity(RetakePWActivity.class).setup().get();
		((EditText) retake.findViewById(R.id.et_email)).setText(email);
		ShadowToast.reset();
		retake.findViewById(R.id.btn_send).performClick();
		SignIn.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void resetMailIsSentForAKnownEmail() {
		RegisterActivityTest.register("forgetful", "forgetful@example.com", "secret1");
		assertEquals("发送成功，请查收邮件", send("forgetful@example.com"));
		assertEquals("发送失败", send("nobody@example.com"));
	}
}
