/*
 * Shows the help pages in a horizontally paged layout and keeps track of the current page through
 * the OnViewChange callback. The only_finish_self extra decides what the start button and Back do.
 * When it is set, both just close this screen. Otherwise the start button opens the ad cover page
 * if the ad platform reports a loading ad, or the main tab screen if not, and then closes this
 * one.
 */
package com.fenmevel.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenmevel.R;
import com.fenmevel.adplatformsdk.framework.AdPlatform;
import com.fenmevel.iinterface.OnViewChangeListener;
import com.fenmevel.view.MyScrollLayout;

/**
 * @Description: 使用说明页面;
 */
public class HelpNavigatorActivity extends BaseActivity implements
		OnViewChangeListener {
	private MyScrollLayout mScrollLayout;
	private RelativeLayout startBtn;
	private int count;
	private int currentItem;
	private AdPlatform adPlatform;// 广告相关对象;
	/**
	 * Read from the only_finish_self extra and defaults to false, which means the screen was
	 * opened as the first-run guide rather than from somewhere else.
	 */
	private boolean flag = false;// 是否只在本页面finish

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startBtn:
			if (flag) {
				finish();
				overridePendingTransition(R.anim.in_zoomin, R.anim.out_to_right);
			} else {
				// 有加载广告时先进入广告页，否则进入主页;
				adPlatform = AdPlatform.initADSdk();
				if (adPlatform.isExistLoadingAD(HelpNavigatorActivity.this)) {
					Intent mIntent = new Intent(HelpNavigatorActivity.this,
							PriCoverActivity.class);
					startActivity(mIntent);
				} else {
					Intent mIntent = new Intent(HelpNavigatorActivity.this,MainTabActivity.class);
					startActivity(mIntent);
				}
				overridePendingTransition(R.anim.in_from_right_without_delay,
						R.anim.out_to_left);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ui_help_navigator);
	}

	@Override
	protected void findViewById() {
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		startBtn = (RelativeLayout) findViewById(R.id.startBtn);
		flag = getIntent().getBooleanExtra("only_finish_self", false);
		// Taken once, so pages added to the layout later would fall outside the range accepted by
		// setcurrentPoint.
		count = mScrollLayout.getChildCount();
		currentItem = 0;
		mScrollLayout.SetOnViewChangeListener(this);
	}

	@Override
	protected void setListener() {
		startBtn.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {

	}

	// 记录当前页位置;
	private void setcurrentPoint(int position) {
		// Positions outside 0 to count - 1, or equal to the current page, are ignored; for 3
		// pages, only 0, 1 and 2 are accepted.
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}
		currentItem = position;
	}

	// 页面切换回调;
	@Override
	public void OnViewChange(int view) {
		setcurrentPoint(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here only when flag is set; otherwise the default handling from the
		// superclass applies.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && flag) {
			finish();
			overridePendingTransition(R.anim.in_zoomin, R.anim.out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
