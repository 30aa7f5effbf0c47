/*
 * Shows a welcome layout, starts the ad SDK and reads whether this is the first launch, then after
 * a two-second pause opens the next screen and finishes itself. A background thread waits and
 * posts to mHandler, which runs on the main thread and picks the destination:
 * HelpNavigatorActivity on first launch, also clearing the flag, otherwise PriCoverActivity when
 * the ad platform has a loading ad, else MainTabActivity.
 */
package com.fenmevel.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenmevel.R;
import com.fenmevel.adplatformsdk.framework.AdPlatform;
import com.fenmevel.util.Constant;

// 应用程序欢迎页
@SuppressWarnings("deprecation")
public class WelcomeActivity extends Activity {

	private transient boolean isFirstLogin = false;
	private transient SharedPreferences userSp;
	private transient AdPlatform adPlatform;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_welcome);
		adPlatform = AdPlatform.initADSdk();
		adPlatform.welcomePage(this);

		userSp = getSharedPreferences(Constant.USERSHAREDPREFERENCES, Activity.MODE_PRIVATE);
		isFirstLogin = userSp.getBoolean("user_is_first_login", true);

	}

	@Override
	protected void onResume() {
		// A new timer thread starts on every resume; the sleep runs off the main thread so the
		// layout stays responsive.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(Message.obtain());
			}
		}).start();
		super.onResume();
	}

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * may start activities.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFirstLogin) {
				Intent mIntent = new Intent(WelcomeActivity.this, HelpNavigatorActivity.class);
				WelcomeActivity.this.startActivity(mIntent);

				SharedPreferences.Editor edit = userSp.edit();
				edit.putBoolean("user_is_first_login", false);
				edit.commit();

			} else {

				boolean existAd = adPlatform.isExistLoadingAD(WelcomeActivity.this);
				if(existAd) {
					Intent mIntent = new Intent(WelcomeActivity.this, PriCoverActivity.class);
					WelcomeActivity.this.startActivity(mIntent);
				} else {
					Intent mIntent = new Intent(WelcomeActivity.this, MainTabActivity.class);
					WelcomeActivity.this.startActivity(mIntent);
				}
				WelcomeActivity.this.overridePendingTransition(R.anim.in_from_right_without_delay, R.anim.out_to_left);
			}
			WelcomeActivity.this.finish();

		}
	};

}
