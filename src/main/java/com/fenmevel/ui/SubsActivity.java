/*
 * Shows two tabs, each hosting a child activity: the first runs FollowersActivity and the second
 * FollowedActivity, and both receive the USER_ID string taken from the intent that opened this
 * screen. onCreate builds the intents, then inflates the tab indicators, then adds the tabs, so
 * indicators and intents exist before the TabHost uses them. The back button finishes the screen,
 * and onPause plays any transition pending in AnimCommon.
 */
package com.fenmevel.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.util.AnimCommon;

/**
 * 我的关注和我的粉丝
 */
public class SubsActivity extends TabActivity {

	private Intent tab1Intent;
	private Intent tab2Intent;

	private LinearLayout tabIndicator1, tabIndicator2;
	private TabWidget tabWidget;
	private TabHost mTabHost;
	private Button mBackBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_sub);

		mBackBtn = (Button) findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tab1Intent = new Intent(this, FollowersActivity.class);
		tab2Intent = new Intent(this, FollowedActivity.class);
		// The launching intent must carry extras, since getExtras() is dereferenced directly; the
		// same USER_ID value goes to both tabs.
		tab1Intent.putExtra("USER_ID", getIntent().getExtras().getString("USER_ID"));
		tab2Intent.putExtra("USER_ID", getIntent().getExtras().getString("USER_ID"));

		findTabView();
		setupIntent();
		mTabHost.setCurrentTab(0);
	}

	@SuppressWarnings("deprecation")
	private void findTabView() {

		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		// Both indicators come from the same layout; its first child is taken as the label, and
		// the left and right selectors give the pair its two ends.
		tabIndicator1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator_subs, tabWidget, false);
		TextView tvTab1 = (TextView) tabIndicator1.getChildAt(0);
		tabIndicator1.setBackgroundResource(R.drawable.selector_subs_left);
		tvTab1.setText(getString(R.string.followers));

		tabIndicator2 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator_subs, tabWidget, false);
		TextView tvTab2 = (TextView) tabIndicator2.getChildAt(0);
		tabIndicator2.setBackgroundResource(R.drawable.selector_subs_right);
		tvTab2.setText(getString(R.string.subscibe));

	}

	private void setupIntent() {

		// mTabHost is assigned here, before buildTabSpec reads it.
		this.mTabHost = getTabHost();

		mTabHost.addTab(buildTabSpec("TAB1", tabIndicator1, tab1Intent));
		mTabHost.addTab(buildTabSpec("TAB2", tabIndicator2, tab2Intent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, View indicator, final Intent content) {
		return this.mTabHost.newTabSpec(tag).setIndicator(indicator).setContent(content);
	}

	@Override
	protected void onPause() {
		// A zero id in AnimCommon means no transition is pending; once applied, clear() resets it
		// so it runs only once.
		if (AnimCommon.in!=0 && AnimCommon.out!=0) {
			super.overridePendingTransition(AnimCommon.in, AnimCommon.out);
			AnimCommon.clear();
		}
		super.onPause();
	}

}
