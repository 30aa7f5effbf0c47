/*
 * Drives the account screens as Robolectric activities and checks the toasts, stored preferences,
 * dialogs, started activities and started services that each action ends with. Most tests first
 * sign in through SignIn.as or create a user with register, which fills in RegisterActivity and
 * submits it. submit is the common path: it types into EditTexts given as id and text pairs,
 * clicks a button and waits through SignIn.idleUntil for a toast. Each check therefore reads the
 * toast from that one click. Stored state is read back from the preferences file named by
 * Constant.USERSHAREDPREFERENCES.
 */
package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.fenmevel.R;
import com.fenmevel.SignIn;
import com.fenmevel.util.Constant;
import com.fenmevel.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screens: login, register, passwords, settings, profile, about, feedback, apply for V. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The private preferences file where the screens keep the signed-in user; tests read keys such
	 * as user_id, username and user_bio from it.
	 */
	private static SharedPreferences userSp() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.USERSHAREDPREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * setup runs the activity through create, start and resume before any view is touched; callers
	 * that need no extra pass an empty key and value.
	 */
	private static <T extends Activity> T start(Class<T> screen, String key, String value) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value)).setup().get();
	}

	/** Fills the fields (id, text, ...), clicks the button and returns the toast it ends with. */
	private static String submit(Activity a, int button, Object... fields) {
		// fields holds pairs, an Integer view id followed by its String text, so its length must
		// be even; (R.id.et_email, "a@b") sets one field.
		for (int i = 0; i < fields.length; i += 2) {
			((EditText) a.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
		// Clearing the toasts first makes the wait below end on a toast from this click, not on
		// one left by an earlier submit in the same test.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		SignIn.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Every registration uses the password secret1, which later tests rely on when they sign in or
	 * change the password.
	 */
	private static String register(String name, String email) {
		return submit(start(RegisterActivity.class, "", ""), R.id.btn_register, R.id.et_username, name, R.id.et_email, email, R.id.et_pwd, "secret1");
	}

	/**
	 * Each call consumes one started intent, so two calls in a row return two successive starts.
	 */
	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void emailLoginStoresTheAccount() {
		SignIn.as("daily@fenmevel.test", "daily123");
		assertEquals("1", userSp().getString("user_id", null));
		assertEquals("daily@fenmevel.test", userSp().getString("user_mail", null));
	}

	@Test
	public void weiboLoginSignsInThroughThePlatformAccount() {
		// The offered Weibo account, id wb42 with the name Weibo Wang, is what the login is
		// expected to store as the username.
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("name", "Weibo Wang");
		ShareSDK.offerAccount("SinaWeibo", "wb42", "tok", "Weibo Wang", info);
		LoginActivity login = start(LoginActivity.class, "", "");
		login.findViewById(R.id.layout_weibo_login).performClick();
		// The login screen finishes once the platform sign-in completes, so its finishing is the
		// signal to wait on.
		SignIn.idleUntil(login::isFinishing);
		assertEquals("Weibo Wang", userSp().getString("username", null));
		assertTrue(userSp().getBoolean("splatform_login", false) && Constant.mCookie != null);
	}

	@Test
	public void registerSignsInAndRefusesATakenName() {
		// The second and third registrations reuse a name and an email that already exist, so each
		// must end with its refusal toast instead of success.
		assertEquals("注册成功!", register("newbie", "newbie@account.test"));
		assertEquals("newbie", userSp().getString("username", null));
		assertEquals("用户名已存在!", register("Play Club", "other@account.test"));
		assertEquals("邮箱已存在!", register("someone", "play@fenmevel.test"));
	}

	@Test
	public void resetMailIsSentForAKnownEmail() {
		register("forgetful", "forgetful@account.test");
		assertEquals("发送成功，请查收邮件", submit(start(RetakePWActivity.class, "", ""), R.id.btn_send, R.id.et_email, "forgetful@account.test"));
	}

	@Test
	public void changedPasswordSignsIn() {
		register("changer", "changer@account.test");
		ChangePasswordActivity change = start(ChangePasswordActivity.class, "", "");
		// The first try uses a wrong old password with the new and confirm fields filled; the
		// retry only replaces the old password, because the other two fields keep their text.
		assertEquals("修改失败", submit(change, R.id.btn_preserve,
				R.id.et_old_password, "wrong1", R.id.et_new_password, "secret2", R.id.et_confirm_password, "secret2"));
		assertEquals("修改成功", submit(change, R.id.btn_preserve, R.id.et_old_password, "secret1"));
		// Signing in with secret2 shows that the new password took effect.
		SignIn.as("changer@account.test", "secret2");
	}

	@Test
	public void settingsBindThenUnbindWeibo() {
		SignIn.as("play@fenmevel.test", "play123");
		// Any Weibo account left on the platform is removed first, so binding starts unbound and
		// uses the account offered next.
		ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), "SinaWeibo").removeAccount();
		ShareSDK.offerAccount("SinaWeibo", "wb7", "tok", "Seven", null);
		TextView weibo = (TextView) start(SettingActivity.class, "", "").findViewById(R.id.tv_binding_weibo);
		weibo.performClick();
		// The bind completes through the main looper, so it is idled before the label is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("解除绑定", weibo.getText().toString());
		weibo.performClick();
		assertEquals("绑定", weibo.getText().toString());
	}

	@Test
	public void settingsClearThePictureCache() throws Exception {
		SignIn.as("play@fenmevel.test", "play123");
		// The file is placed in the disk cache folder fenmeVelCache/original, which clearing the
		// cache is expected to empty.
		File pic = new File(Utils.getDiskCacheDir(RuntimeEnvironment.getApplication(), "fenmeVelCache/original"), "pic.jpg");
		pic.getParentFile().mkdirs();
		pic.createNewFile();
		assertEquals("清理完成", submit(start(SettingActivity.class, "", ""), R.id.clear_cache_rellayout));
		assertFalse(pic.exists());
	}

	@Test
	public void settingsLogOutAndGoHome() {
		SignIn.as("play@fenmevel.test", "play123");
		SettingActivity setting = start(SettingActivity.class, "", "");
		setting.findViewById(R.id.btn_cancel).performClick();
		// Logging out removes user_id, starts MainTabActivity with isLogout set and finishes the
		// settings screen.
		assertFalse(userSp().contains("user_id"));
		assertEquals(MainTabActivity.class.getName(), started(setting));
		assertTrue(MainTabActivity.isLogout && setting.isFinishing());
	}

	@Test
	public void settingsOpenProfileAndAbout() {
		SignIn.as("play@fenmevel.test", "play123");
		SettingActivity setting = start(SettingActivity.class, "", "");
		// Each click starts one activity, and started reads them off in order.
		setting.findViewById(R.id.user_info_rellayout).performClick();
		assertEquals(UserInfoActivity.class.getName(), started(setting));
		setting.findViewById(R.id.about_rellayout).performClick();
		assertEquals(AboutActivity.class.getName(), started(setting));
	}

	@Test
	public void editedProfileIsSaved() {
		register("profiler", "profiler@account.test");
		// Signing in after registering loads this user's profile before the profile screen opens
		// with type host.
		SignIn.as("profiler@account.test", "secret1");
		assertEquals("修改成功!", submit(start(UserInfoActivity.class, "type", "host"), R.id.btn_preserve, R.id.et_bio, "Likes flips"));
		// The second sign-in reads the profile again, so the bio checked below comes from that
		// sign-in and not from the screen.
		SignIn.as("profiler@account.test", "secret1");
		assertEquals("Likes flips", userSp().getString("user_bio", null));
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() {
		AboutActivity about = start(AboutActivity.class, "", "");
		about.findViewById(R.id.btn_about_version).performClick();
		// The version check ends with an alert dialog carrying the update notes; its positive
		// button is expected to start UpdateService with a download URL ending in .apk.
		SignIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bug fixes", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(about).getNextStartedService();
		assertTrue(service.getComponent().getClassName().endsWith("UpdateService") && service.getStringExtra("downloadUrl").endsWith(".apk"));
	}

	@Test
	public void adviceIsSentAndEmptyAdviceRefused() {
		FeedbackActivity feedback = start(FeedbackActivity.class, "", "");
		// With the field empty, the toast is the prompt for content; the same activity is then
		// reused for the real submission.
		assertEquals("请输入反馈内容", submit(feedback, R.id.btn_preserve));
		assertEquals("反馈成功，谢谢您的意见", submit(feedback, R.id.btn_preserve, R.id.editText, "More flips, please"));
	}

	@Test
	public void applicationForVWithThreeCardsIsSent() throws Exception {
		SignIn.as("play@fenmevel.test", "play123");
		// friends_count 60 is passed in the starting intent.
		Apply4VipActivity apply = start(Apply4VipActivity.class, "friends_count", "60");
		File png = new File(apply.getCacheDir(), "card.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Each of the three slots opens a chooser and gets the same 80 by 50 PNG back as its album
		// result, so all three cards are filled before submitting.
		for (int slot : new int[] {R.id.iv_identity_auth1, R.id.iv_identity_auth2, R.id.iv_work_auth}) {
			apply.findViewById(slot).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
			shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		}
		assertEquals("申请成功，我们会尽快处理!", submit(apply, R.id.btn_preserve, R.id.et_username, "Wang Play",
				R.id.et_phone, "13800000000", R.id.et_auth_info, "Game reviewer"));
	}
}
