package com.fenmevel.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.galvizo.mobile.tracking.api.Countly;

import com.fenmevel.R;
import com.fenmevel.adplatformsdk.framework.AdPlatform;
import com.fenmevel.util.ThreadPoolManager;

/**
 * 
 * 封面
 * 
 */
@SuppressLint("HandlerLeak")
public class PriCoverActivity extends BaseActivity {
	/**
	 * Splash screen that shows an ad-platform cover image and moves to MainTabActivity after a
	 * fixed 3-second delay.
	 */
	private LinearLayout linear;
	private int flag;
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_pri_cover);
	}

	@Override
	protected void findViewById() {
		
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {
		linear=(LinearLayout)findViewById(R.id.pri_lin);
		Countly.sharedInstance().init(this);
		AdPlatform adPlatform =AdPlatform.initADSdk();
		ImageView coverIv=adPlatform.getLoadingPageImageView(this, WebsiteActivity.class ,"URL", "DIS",mHandler);
		if(coverIv!=null && linear!=null){
			linear.addView(coverIv);
		}
	}

	@Override
	protected void onResume() {
		ThreadPoolManager.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				try {
					// 开机画面时间
					Thread.sleep(3000);
					// A Handler message 101 from the ad view stores its arg1 in flag. When arg1 is
					// -1, MainTabActivity is skipped and only the splash is finished. A splash
					// already finished, by an earlier resume's task or by going back, starts
					// nothing.
					if (flag!=-1 && !isFinishing()) {
						Intent mIntent = new Intent(PriCoverActivity.this,MainTabActivity.class);
						PriCoverActivity.this.startActivity(mIntent);
					}
					// The splash always finishes after the delay, whether or not the main screen
					// was started.
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		super.onResume();
	}

	private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 101:
					flag=msg.arg1;
					break;
				default:
					break;
				}
			}
		};

}
