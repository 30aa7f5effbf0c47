package com.fenmevel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.fenmevel.ui.LoginActivity;
import com.fenmevel.util.Constant;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Signs in through the real LoginActivity, as a user does; returns the stored user id. */
public class SignIn {

	public static String as(String email, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_email)).setText(email);
		((EditText) a.findViewById(R.id.et_pwd)).setText(password);
		a.findViewById(R.id.btn_login).performClick();
		until(() -> userId() != null);
		return userId();
	}

	public static String userId() {
		return RuntimeEnvironment.getApplication()
				.getSharedPreferences(Constant.USERSHAREDPREFERENCES, Context.MODE_PRIVATE).getString("user_id", null);
	}

	/** Lets background work post back to the main looper until the condition holds (at most ~5 s). */
	public static void until(BooleanSupplier done) {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
