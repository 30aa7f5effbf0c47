package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.fenmevel.R;
import com.fenmevel.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	private String save(int field, String value) {
		Intent host = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("type", "host");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, host).setup().get();
		((EditText) info.findViewById(field)).setText(value);
		ShadowToast.reset();
		info.findViewById(R.id.btn_preserve).performClick();
		SignIn.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void editedProfileIsSaved() {
		RegisterActivityTest.register("profiler", "profiler@example.com", "secret1");
		assertEquals("修改成功!", save(R.id.et_bio, "Likes flips"));
		assertEquals("Likes flips", LoginActivityTest.userSp().getString("user_bio", null));
	}

	@Test
	public void takenNameIsRefused() {
		RegisterActivityTest.register("renamer", "renamer@example.com", "secret1");
		assertEquals("用户名已存在", save(R.id.et_username, "Corner Shop"));
		assertEquals("renamer", LoginActivityTest.userSp().getString("username", null));
	}
}
