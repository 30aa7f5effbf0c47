package com.fenmevel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.fenmevel.ui.LoginActivity;
import com.fenmevel.util.Constant;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: signs in through the real LoginActivity and waits until the user prefs hold "user_id". */
public final class SignIn {

	private SignIn() {
	}

	/** Signs in in place of whoever was: the stored account is cleared first, so the wait is for this login. */
	public static void as(String email, String password) {
		// The server properties must be set before LoginActivity reads its settings.
		StandIn.ensure();
		SharedPreferences sp = RuntimeEnvironment.getApplication()
				.getSharedPreferences(Constant.USERSHAREDPREFERENCES, Context.MODE_PRIVATE);
		// commit writes synchronously. Without this clear, an earlier user_id would end the wait
		// at once.
		sp.edit().clear().commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_email)).setText(email);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		// Login completes asynchronously, so the loop below watches the prefs instead.
		login.findViewById(R.id.btn_login).performClick();
		idleUntil(() -> sp.contains("user_id"));
		// The wait timed out without user_id appearing.
		if (!sp.contains("user_id")) {
			throw new AssertionError("not signed in as " + email);
		}
	}

	/** Idles the main looper until done holds, at most ~5 s. */
	public static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// Run queued main-looper work, such as the login callbacks, then sleep so background
			// threads can progress.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One last idle so work posted just as done turned true still runs.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
