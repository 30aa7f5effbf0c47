/*
 * Displays the app's version name and lets the user check for a newer build. Tapping the version
 * button with a network available runs a CheckVersion task with the version name and channel code.
 * A non-null result map brings up a dialog whose confirm button starts UpdateService with the
 * download URL, while a null result only shows a toast. Both the title bar back button and the
 * hardware back key finish with the same zoom-in and slide-right transition.
 */
package com.fenmevel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.service.UpdateService;
import com.fenmevel.task.CheckVersion;
import com.fenmevel.task.Itask;
import com.fenmevel.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * "关于我们"界面
 */
public class AboutActivity extends BaseActivity {

	private TextView titleName;
	private TextView version;
	/**
	 * rightBtn gets no listener and is only hidden in processLogic.
	 */
	private Button backBtn, rightBtn, newVersionsBtn;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			overridePendingTransition(R.anim.in_zoomin, R.anim.out_to_right);
			break;
		case R.id.btn_about_version:
			if (Utils.hasNetwork(this)) {
				// This local string hides the TextView field of the same name for the rest of this
				// case.
				String version = Utils.getVersionName(this);
				String channelCode = Utils.getChannelCode(this);
				new CheckVersion(new Itask() {

					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(final Object obj) {
						if (obj != null) {
							@SuppressWarnings("unchecked")
							Map<String, String> map = (HashMap<String, String>) obj;
							String newversiontips = map.get("newversiontips");
							// Declared final so the dialog's anonymous click listener can capture
							// it.
							final String downloadurl = map.get("downloadUrl");
							new AlertDialog.Builder(AboutActivity.this)
									.setTitle("提示").setMessage(newversiontips)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,int which) {
													Intent iService = new Intent(AboutActivity.this, UpdateService.class);
													iService.putExtra("downloadUrl", downloadurl);
													startService(iService);
												}
											})
									.setNegativeButton("取消", null).create()
									.show();
						} else {
							showToast("当前已经是最新版");
						}

					}
				}).execute(version, channelCode);
			} else {
				showToast(getString(R.string.net_unavailable));
			}

			break;
		}

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_about);
	}

	@Override
	protected void findViewById() {

		// Every view field is assigned only here, and setListener and processLogic dereference
		// them, so this must run before both.
		titleName = (TextView) findViewById(R.id.tv_title_name);
		version = (TextView) findViewById(R.id.tv_about_version);
		backBtn = (Button) findViewById(R.id.btn_back);
		rightBtn = (Button) findViewById(R.id.btn_right_function);
		newVersionsBtn = (Button) findViewById(R.id.btn_about_version);
	}

	@Override
	protected void setListener() {

		backBtn.setOnClickListener(this);
		newVersionsBtn.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {

		rightBtn.setVisibility(View.GONE);
		titleName.setText(getString(R.string.about_us));
		String versionName = Utils.getVersionName(this);
		version.setText("Android版" + versionName);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isTrue = false;
		// Only the back key is consumed and reports true; every other key goes to the default
		// handling and returns its result.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_zoomin, R.anim.out_to_right);
			isTrue = true;
		} else {
			isTrue = super.onKeyDown(keyCode, event);
		}
		return isTrue;
	}
}
