/*
 * Hosts three invite tabs, for phone contacts, Sina Weibo friends and WeChat friends, and each tab
 * runs its own activity from an Intent. onCreate first inflates the tab indicators, then fills the
 * TabHost, then selects the first tab. It also wires a back button that closes the screen with a
 * zoom and slide animation, and initialises ShareSDK for the child tabs. The tab listener turns
 * the tab tag into a number from 1 to 3 and remembers the last tag.
 */
package com.fenmevel.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.fenmevel.R;
import com.fenmevel.util.Constant;

/**
 * @Description: 邀请好友
 */
public class InviteActivity extends TabActivity {

	private TabHost mTabHost;
	private Button mBack;
	private TextView mTitle;
	private TabWidget tabWidget;
	private LinearLayout tabIndicator1;
	private LinearLayout tabIndicator2;
	private LinearLayout tabIndicator3;
	private Intent tab1Intent;// 手机通讯录
	private Intent tab2Intent;// 新浪微博好友
	private Intent tab3Intent;// 微信好友
	/**
	 * Tab number from 1 to 3 for TAB1 to TAB3; it starts at 1 because tab 0 (TAB1) is selected
	 * first.
	 */
	private int CURRENT_TAB = 1;
	private String LAST_TAB = "TAB1";
	private String email;// 用户名;
	private String password;// 密码
	private  SharedPreferences userSp; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_invitetab);
		userSp = getSharedPreferences(Constant.USERSHAREDPREFERENCES, MODE_PRIVATE);
		tab1Intent = new Intent(this, InviteContactsActivity.class);
		tab2Intent = new Intent(this, InviteSinaFriendsActivity.class);
		tab3Intent = new Intent(this, InviteWechatFriendsActivity.class);
		// Has to run before setupIntent, because the tab specs use the indicator views inflated
		// here.
		findTabView();
		setupIntent();
		// Works only after setupIntent, which both assigns mTabHost and adds the tabs.
		mTabHost.setCurrentTab(0);
		mTabHost.setOnTabChangedListener(mTabChangeListener);
		mBack = (Button) findViewById(R.id.btn_back);
		mTitle = (TextView) findViewById(R.id.tv_title_name);
		mTitle.setText("邀请好友");
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_zoomin, R.anim.out_to_right);
			}
		});
		// Set up here, in the parent, so the child tab activities can share through the SDK.
		ShareSDK.initSDK(this);

	}

	private void setupIntent() {
		mTabHost = this.getTabHost();
		mTabHost.addTab(buildTabSpec("TAB1", tabIndicator1, tab1Intent));
		mTabHost.addTab(buildTabSpec("TAB2", tabIndicator2, tab2Intent));
		mTabHost.addTab(buildTabSpec("TAB3", tabIndicator3, tab3Intent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, View indicator,
			final Intent content) {
		return this.mTabHost.newTabSpec(tag).setIndicator(indicator)
				.setContent(content);

	}

	private void findTabView() {
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		// Inflated with tabWidget as parent but not attached, so the indicator gets the tab
		// strip's layout params while the TabHost adds it itself.
		tabIndicator1 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_invite_contacts, tabWidget, false);
		tabIndicator2 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_invite_sina_friends, tabWidget, false);
		tabIndicator3 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_invite_wechat, tabWidget, false);
	}

	TabHost.OnTabChangeListener mTabChangeListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			// A tag other than the three known ones leaves CURRENT_TAB at its previous value.
			if (tabId.equals("TAB1")) {
				CURRENT_TAB = 1;
			} else if (tabId.equals("TAB2")) {
				CURRENT_TAB = 2;
			} else if (tabId.equals("TAB3")) {
				CURRENT_TAB = 3;
			}
			switch (CURRENT_TAB) {
			case 1:// 手机通讯录
				mTabHost.setCurrentTabByTag("TAB1");
				LAST_TAB = tabId;
				break;
			case 2:// 新浪微博好友
				mTabHost.setCurrentTabByTag("TAB2");
				LAST_TAB = tabId;
				break;
			case 3: // 微信好友
				mTabHost.setCurrentTabByTag("TAB3");
				LAST_TAB = tabId;
				break;
			default:
				mTabHost.setCurrentTabByTag("TAB1");
				LAST_TAB = tabId;
				break;
			}
		}

	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back key event, press or release, is consumed here, so the screen closes with the
		// same animation as the title-bar back button.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_zoomin, R.anim.out_to_right);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
